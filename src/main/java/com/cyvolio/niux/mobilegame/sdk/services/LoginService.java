/*
 * Lazily created singleton holding the SDK's login state: the current User, a login flag, a
 * verify-code requirement, and the Handler and XLOnUserListener that login results go to.
 * setHandler and setXlOnUserListener must be called before login, because validation failures are
 * posted to the handler and the real login is given both. setLoginUserInfo fills the User from a
 * result bundle and notifies the SDK listener. logout clears the user and the flag.
 */
package com.cyvolio.niux.mobilegame.sdk.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.niux.mobilegame.sdk.constants.LoginResult;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

public class LoginService {
	private static final String TAG = LoginService.class.getSimpleName();
	private User user;
	private XLOnUserListener xlOnUserListener;
	private static LoginService loginService;
	private static Context context;
	private boolean isLogin;

	private Handler handler;
	private boolean isNeedVerifyCode = false;

	private LoginService() {
	}

	public static LoginService getInstance() {
		synchronized (new Object()) {
			if (loginService == null) {
				loginService = new LoginService();
			}
		}
		return loginService;
	}

	public void login(String userId, String account, String password,
			String checkSum, String verifyKey, String verifyCode) {
		Log.d(TAG, "帐号：" + account);
		// Missing account, password or game id goes to the handler as what=2 with arg1 =
		// LoginResult.Missing_parameter, and the login service is never contacted.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(NiuxMobileGame.getInstance().getGameID())) {
			Message message = new Message();
			message.arg1 = LoginResult.Missing_parameter;
			message.what = 2;
			handler.sendMessage(message);
			return;
		}

		// When a verify code is required but absent, arg1 is 403. This failure is also sent to the
		// login statistics with an empty user id.
		if (this.getIsNeedVerifyCode() && TextUtils.isEmpty(verifyCode)) {
			Message message = new Message();
			message.arg1 = 403;
			message.what = 2;
			StatReporter.reportLogin("", account, message.arg1);
			handler.sendMessage(message);
			return;
		}

		// An empty checksum means a password login keyed by account. Any other checksum, null
		// included, logs in by userId with the flag set to true.
		if ("".equals(checkSum)) {
			XLUserUtil.getInstance().userLogin(account, false, password, checkSum,
					verifyKey, verifyCode, xlOnUserListener, handler);
		} else {
			XLUserUtil.getInstance().userLogin(userId, true, password, checkSum,
					verifyKey, verifyCode, xlOnUserListener, handler);
		}
	}

	/**
	 * 迅雷自动登录
	 */
	public void autoLogin(String vhid, String key, XLOnUserListener listener,
			Object userData) {
		XLUserUtil.getInstance().userAutoLogin("", "", listener, userData);
	}

	/**
	 * 设置登录的user信息
	 */
	public void setLoginUserInfo(Bundle userInfoBundle) {
		if (user == null) {
			// The User object is reused across logins and is created only when none exists, for
			// example after logout.
			user = new User();
		}
		String username = userInfoBundle.getString("username");
		String nickname = userInfoBundle.getString("nickname");
		// A username of "nil" is replaced by the nickname. For example, username "nil" with
		// nickname N stores N as the name.
		username = "nil".equals(username) ? nickname : username;
		user.setName(username);
		user.setNickname(nickname);
		user.setUid(userInfoBundle.getInt("userid"));
		user.setSessionkey(userInfoBundle.getString("sessionkey"));
		user.setCustomerId(userInfoBundle.getString("customerId"));
		user.setJumpKey(userInfoBundle.getString("jumpKey"));
		user.setCustomerKey(userInfoBundle.getString("customerKey"));
		user.setWdjUid(userInfoBundle.getString("wdjUid"));

		Log.d(TAG, "Login Success Callback");
		// Always reports result code 0 to the SDK listener.
		NiuxMobileGame.getInstance().getListener()
				.onLoginFinish(0, user);
	}

	/**
	 * 获取user信息
	 */
	public User getUser() {
		return user;
	}

	/**
	 * 注销账号,并回调Listener
	 */
	public void logoutWithNotify() {
		// State is cleared before onLogout, so the listener already sees no user.
		logout();
		NiuxMobileGame.getInstance().getListener().onLogout();
	}

	/**
	 * 注销账号
	 */
	public void logout() {
		// With user null, getUser returns null and PayManager.pay answers with what 3 instead of
		// paying.
		this.isLogin = false;
		if (user != null) {
			user = null;
		}
	}

	public boolean isLogin() {
		return this.isLogin;
	}

	public boolean getIsNeedVerifyCode() {
		return isNeedVerifyCode;
	}

	public void setIsNeedVerifyCode(boolean isNeedVerifyCode) {
		this.isNeedVerifyCode = isNeedVerifyCode;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public static void setContext(Context context) {
		LoginService.context = context;
	}

	public void setXlOnUserListener(XLOnUserListener xlOnUserListener) {
		this.xlOnUserListener = xlOnUserListener;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean getIsLogin() {
		return this.isLogin;
	}

}
