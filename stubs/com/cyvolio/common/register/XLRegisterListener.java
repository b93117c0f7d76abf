/*
 * Stand-in for the platform sign-in library's registration part (not the real library): the
 * callbacks of XLRegisterUtil.
 */
package com.cyvolio.common.register;

public interface XLRegisterListener {
	boolean onCheckBind(int reqno, String phoneNum, int result, int okCount);

	boolean onModifyPassWord(int reqno, String message, int userid);

	boolean onPhoneRegAndLogin(int reqno, String message, int result, int resultCount, String sessionId);

	boolean onCheckNeedVerifyCode(int reqno, String message, int result, int hassend);

	boolean onCheckPassWordStrength(int reqno, String message, int result, int strength);

	boolean onGetVerifyCode(int reqno, String message, int result, byte[] content, String len, String extras,
			String verifyKey, String action);

	boolean onPhoneRegister(int result, String message, int reqno, int resultCount, String sessionId);

	boolean onOldUserNameRegister(int result, String message, int reqno, int resultCount, String sessionId,
			String userName, String alias);

	boolean onEmailRegister(int reqno, String message, int result, int resultCount, String sessionId, String userName,
			String alias);

	boolean onMobileVerifyCodeAccept(String message, int result);

	boolean onSendMessage(int result, String message, int reqno, int resultCount);
}
