/*
 * Stand-in for the platform sign-in library (not the real library): logs users in against the
 * accounts in XLAccounts and answers through the XLOnUserListener on the main looper, handing
 * back the userData object, with the codes that LoginResult names. Nothing answers while it is
 * not initialized.
 */
package com.cyvolio.common.member;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class XLUserUtil {
	private static final String TAG = "XLUserUtil";
	private static final XLUserUtil instance = new XLUserUtil();

	private boolean initialized;
	private String peerId = "";
	/** The account that logged in last on this device. */
	private XLAccounts.Account lastAccount;
	/** The info of the current login, as getUserInfo answers it. */
	private XLUserInfo currentInfo;

	public static XLUserUtil getInstance() {
		return instance;
	}

	public synchronized boolean Init(Context context, int businessType, String version, String peerId) {
		this.peerId = peerId;
		initialized = true;
		return true;
	}

	public synchronized void Uninit() {
		initialized = false;
	}

	public String getPeerId() {
		return peerId;
	}

	/**
	 * @param byUserId true: account is the user id and password the encrypted one with its check
	 *                 number; false: account is the user name and password the plain one
	 */
	public synchronized boolean userLogin(String account, boolean byUserId, String password, String pwdCheckNum,
			String verifyKey, String verifyCode, final XLOnUserListener listener, final Object userData) {
		if (!initialized) {
			return false;
		}
		int userId = -1;
		if (byUserId) {
			try {
				userId = Integer.parseInt(account);
			} catch (NumberFormatException e) {
				Log.d(TAG, "not a user id: " + account);
			}
		}
		XLAccounts.Account found = byUserId ? XLAccounts.find(null, null, userId) : XLAccounts.find(account, null, -1);
		final int result = found == null ? 2 : found.checkLogin(byUserId, password, pwdCheckNum, verifyKey, verifyCode);
		final XLUserInfo info = result == 0 ? signIn(found, true)
				: new XLUserInfo().put(XLUserInfo.USERINFOKEY.UserName, account);
		post(new Runnable() {
			public void run() {
				listener.onUserLogin(result, info, userData, "", 0);
			}
		});
		return true;
	}

	public synchronized boolean userLoginWithSessionid(final int userId, String sessionId, int businessType, int flag,
			final XLOnUserListener listener, final Object userData) {
		if (!initialized) {
			return false;
		}
		XLAccounts.Account found = XLAccounts.find(null, null, userId);
		final boolean known = found != null && found.getSessionId().equals(sessionId);
		final XLUserInfo info = known ? found.info(false) : new XLUserInfo();
		if (known) {
			currentInfo = info;
			lastAccount = found;
		}
		post(new Runnable() {
			public void run() {
				listener.onUserSessionidLogin(known ? 0 : 1, String.valueOf(userId), info, userData, 0);
			}
		});
		return true;
	}

	public synchronized boolean userAutoLogin(String userName, String sessionId, final XLOnUserListener listener,
			final Object userData) {
		if (!initialized) {
			return false;
		}
		final XLUserInfo info = lastAccount == null ? new XLUserInfo() : signIn(lastAccount, true);
		final int result = lastAccount == null ? 1 : 0;
		post(new Runnable() {
			public void run() {
				listener.onUserLogin(result, info, userData, "", 0);
			}
		});
		return true;
	}

	public synchronized boolean getUserInfo(final List<XLUserInfo.USERINFOKEY> fields, final XLOnUserListener listener,
			final Object userData) {
		if (!initialized) {
			return false;
		}
		final XLUserInfo info = currentInfo;
		post(new Runnable() {
			public void run() {
				listener.onUserInfoCatched(info == null ? 1 : 0, new ArrayList<XLUserInfo.USERINFOKEY>(), info, userData, 0);
			}
		});
		return true;
	}

	public synchronized boolean getVerifyCode(String type, final XLOnUserListener listener, final Object userData) {
		if (!initialized) {
			return false;
		}
		final String key = XLAccounts.newImageCode();
		final byte[] image = XLAccounts.image(key);
		post(new Runnable() {
			public void run() {
				listener.onUserVerifyCodeUpdated(0, key, image.length, image, userData, 0);
			}
		});
		return true;
	}

	private XLUserInfo signIn(XLAccounts.Account account, boolean withPassword) {
		currentInfo = account.signIn(withPassword);
		lastAccount = account;
		return currentInfo;
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
