/*
 * Receives login callbacks from the user library and turns them into Handler messages for the
 * screen that started the request. That screen passes its Handler as each callback's object
 * argument. A successful password or session login triggers a user-info fetch that uses this same
 * listener, and when the info arrives a LoginTask thread starts. Failures go out as what=2 with
 * the code in arg1, and a loaded verification image goes out as what=1 with its key and bitmap in
 * the data bundle. Callbacks it does not use return false.
 */
package com.cyvolio.niux.mobilegame.sdk.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.common.member.XLHspeedCapacity;
import com.cyvolio.common.member.XLLixianCapacity;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserInfo.USERINFOKEY;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.niux.mobilegame.sdk.services.StatReporter;
import com.cyvolio.niux.mobilegame.sdk.task.LoginTask;

import java.util.List;

public class ActivityLoginListener implements XLOnUserListener {

	@Override
	public boolean onUserLogin(int ret, XLUserInfo info,
		Object object, String verifyImg, int vodEnabled) {
		// The verification image string fills the mobile parameter, so on failure it becomes
		// message.obj.
		return handleLoginResult(ret, verifyImg, info, object);
	}


	@Override
	public boolean onUserThirdLogin(int ret, XLUserInfo xlUserInfo, int type, Object object, String result, int vodEnabled) {
		return false;
	}

	@Override
	public boolean onUserTokenLogin(int ret, XLUserInfo info,
		Object object, String verifyImg, int vodEnabled) {
		
		return false;
	}

	@Override
	public boolean onUserSessionidLogin(int ret, String userId,
		XLUserInfo xlUserInfo, Object object, int vodEnabled) {
		// The user ID fills the mobile slot here, so a failed session login sends the user ID as
		// message.obj.
		return handleLoginResult(ret, userId, xlUserInfo, object);
	}

	@Override
	public boolean onUserLogout(int ret, XLUserInfo xlUserInfo, Object object, int vodEnabled) {
		return false;
	}
	
	@Override
	public boolean onUserInfoCatched(int ret, List<USERINFOKEY> changedFields,
		XLUserInfo userInfo, Object object, int vodEnabled) {
		// object must be the Handler supplied with the request; any other type throws
		// ClassCastException here.
		Handler handler = (Handler) object;
		
		if (ret != 0) {
			Message msg = new Message();
			msg.arg1 = ret;
			msg.what = 2;
			handler.sendMessage(msg);
			return false;
		}
		
		// LoginTask runs off the calling thread and receives the handler as its way to report back
		// to the screen.
		new Thread(new LoginTask(userInfo,handler)).start();
		return true;
	}

	
	@Override
	public boolean onUserActivated(int ret, XLUserInfo xlUserInfo,
		Object object, String result, int vodEnabled) {
		return false;
	}
	
	@Override
	public boolean onUserPing(int ret, Object object, String result, int vodEnabled) {
		return false;
	}
	
	/**
	 * 登入的验证码加载完成后执行
	 */
	@Override
	public boolean onUserVerifyCodeUpdated(int type, String verifyKey,
		int picSize, byte[] imgData, Object object, int vodEnabled) {

		Message msg = new Message();
		Handler handler = (Handler) object;
		// imgData must not be null. Bytes that cannot be decoded give a null bitmap, and that null
		// is still put into the bundle and sent.
		Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
		
		Bundle bundle = new Bundle();
		bundle.putString("verifyKey", verifyKey);
		bundle.putParcelable("verifyCodeBitMap", bmp);
		
		// what=1 marks a verification-image message, distinct from the what=2 failures that go to
		// the same handler.
		msg.arg1 = 1;
		msg.what = 1;
		msg.setData(bundle);
		handler.sendMessage(msg);
		return true;
	}
	
	@Override
	public boolean onUserPreVerifyedCode(int ret, Object object, String result,
		int vodEnabled) {
		return false;
	}

	@Override
	public boolean onUserVerifyedCode(int ret, Object object, String result,
		int vodEnabled) {
		return false;
	}

	@Override
	public boolean onHighSpeedCatched(int ret, XLUserInfo xlUserInfo,
		XLHspeedCapacity capacity, Object object, int vodEnabled) {
		return false;
	}

	@Override
	public boolean onLixianCatched(int ret, XLUserInfo xlUserInfo,
		XLLixianCapacity capacity, Object object, int vodEnabled) {
		return false;
	}

	@Override
	public boolean onUserSuspended(int ret) {
		return false;
	}

	@Override
	public boolean onUserResumed(int ret) {
		return false;
	}
	
	/**
	 * 处理登入返回结果
	 */
	public boolean handleLoginResult(int result, String mobile, XLUserInfo info, Object object) {
		// info is read before the result check, so it must be non-null even when the login failed.
		String userName = info.getStringValue(USERINFOKEY.UserName);
		Handler handler = (Handler)object;
		if (result != 0) {
			Message message = new Message();
			message.arg1 = result;
			message.what = 2;
			message.obj = mobile;
			// The failure is reported to statistics, with an empty first argument and the user
			// name, before the screen is notified.
			StatReporter.reportLogin("",userName,message.arg1);
			handler.sendMessage(message);
			return false;
		}

		// Success here does not finish the login. The info fetch calls back onUserInfoCatched on
		// this listener, and passing object along lets that step reach the same Handler.
		XLUserUtil.getInstance().getUserInfo(null, this, object);
		return true;
	}
}
