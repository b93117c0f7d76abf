/*
 * Passes registration callbacks from the user library to three Handlers owned by the register
 * screen: one for whether a verification code is needed, one for the code image, and one for
 * results. A successful phone or user-name registration goes straight into a session-ID login with
 * a new ActivityLoginListener. That login also uses the result Handler, which therefore receives
 * login messages too. Registration failures put the code in arg1 and the server message in obj.
 * Unused callbacks return false.
 */
package com.cyvolio.niux.mobilegame.sdk.listener;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;

import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.common.register.XLRegisterListener;
import com.cyvolio.niux.mobilegame.sdk.handler.ImageCodeHandler;
import com.cyvolio.niux.mobilegame.sdk.handler.RegisterResultHandler;
import com.cyvolio.niux.mobilegame.sdk.handler.RequestHandler;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.ui.RegisterActivity;

public class RegisterListener implements XLRegisterListener {
	private RequestHandler needVerifyHandler;
	private ImageCodeHandler verifyCodeHandler;
	private RegisterResultHandler resultHandler;
	
	/**
	 * The Handlers are stored as given. The first two receive messages only when they are
	 * RegisterActivity's own nested handler types.
	 */
	public RegisterListener(RequestHandler needVerifyHandler, ImageCodeHandler verifyCodeHandler, RegisterResultHandler registerHandler) {
		super();
		this.needVerifyHandler = needVerifyHandler;
		this.verifyCodeHandler = verifyCodeHandler;
		this.resultHandler = registerHandler;
	}
	
	@Override
	public boolean onCheckBind(int reqno, String phoneNum, int result,
		int okCount) {
		return false;
	}

	@Override
	public boolean onModifyPassWord(int reqno, String message, int userid) {
		return false;
	}

	@Override
	public boolean onPhoneRegAndLogin(int reqno, String message, int result,
		int resultCount, String sessionId) {
		return false;
	}

	/**
	 * 根据验证码判断是否需要更改注册页面
	 */
	@Override
	public boolean onCheckNeedVerifyCode(int reqno, String message, int result,
		int hassend) {
		// If the handler is any other RequestHandler subclass, or null, no message is sent and the
		// method returns true.
		if (needVerifyHandler instanceof RegisterActivity.IsNeedVerifyCodeHandler) {
			Bundle bundle = new Bundle();
			// Any hassend above zero means a code is needed: 0 gives false and 2 gives true.
			bundle.putBoolean("isNeedVerifyCode", hassend > 0);
			Message msg = new Message();
			msg.setData(bundle);
			needVerifyHandler.sendMessage(msg);
			return false;
		}
		return true;
	}

	@Override
	public boolean onCheckPassWordStrength(int reqno, String message, int result,
		int strength) {
		return false;
	}

	/**
	 * 回调验证码结果
	 */
	@Override
	public boolean onGetVerifyCode(int reqno, String message, int result,
		byte[] content, String len, String extras, String verifyKey,
		String action) {
		if (verifyCodeHandler instanceof RegisterActivity.VerifyCodeHandler) {
			Bundle bundle = new Bundle();
			bundle.putString("verifyKey", verifyKey);
			bundle.putString("verifyType", action);
			// content must not be null. Bytes that cannot be decoded put a null bitmap into the
			// bundle.
			bundle.putParcelable("verifyCodeBitMap", BitmapFactory.decodeByteArray(content, 0, content.length));
			Message msg = new Message();
			msg.setData(bundle);
			verifyCodeHandler.sendMessage(msg);
			return false;
		}
		return true;
	}

	/**
	 * 手机号注册返回结果
	 */
	@Override
	public boolean onPhoneRegister(int result, String message, int reqno,
		int resultCount, String sessionId) {

		// 201 is treated the same as 200, so a phone number that is already registered still logs
		// in straight away using resultCount and sessionId.
		if (result == 201 || result == 200) {
			XLUserUtil.getInstance().userLoginWithSessionid(resultCount, sessionId, NiuxMobileGame.BUSINESSTYPE, 0, new ActivityLoginListener(), resultHandler);
		}else {
			// what is left at 0, which keeps registration failures apart from the what=2 login
			// failures that ActivityLoginListener sends to this same handler.
			Message msg = new Message();
			msg.arg1 = result;
			msg.obj = message;
			resultHandler.sendMessage(msg);
			return false;
		}
		return true;
	}

	@Override
	public boolean onOldUserNameRegister(int result, String message, int reqno,
		int resultCount, String sessionId, String userName,
		String alias) {
		// Unlike phone registration, only 200 continues to login here; 201 goes to the failure
		// branch.
		if (result == 200) {
			XLUserUtil.getInstance().userLoginWithSessionid(resultCount, sessionId, NiuxMobileGame.BUSINESSTYPE, 0, new ActivityLoginListener(), resultHandler);
		}else {
			Message msg = new Message();
			msg.arg1 = result;
			msg.obj = message;
			resultHandler.sendMessage(msg);
			return false;
		}
		return true;
	}

	@Override
	public boolean onEmailRegister(int reqno, String message, int result,
		int resultCount, String sessionId, String userName,
		String alias) {
		return false;
	}

	@Override
	public boolean onMobileVerifyCodeAccept(String message, int result) {
		return false;
	}

	/**
	 * 发送短信结果
	 */
	@Override
	public boolean onSendMessage(int result, String message, int reqno,
		int resultCount) {
		// Only a failed send reaches the screen. A successful send returns true without sending
		// any message.
		if (result != 200) {
			Message msg = new Message();
			msg.arg1 = result;
			msg.obj = message;
			resultHandler.sendMessage(msg);
			return false;
		}
		return true;
	}

}
