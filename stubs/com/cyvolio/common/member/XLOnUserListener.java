/*
 * Stand-in for the platform sign-in library (not the real library): the callbacks of XLUserUtil.
 * Each hands back the userData object the request was made with.
 */
package com.cyvolio.common.member;

import java.util.List;

public interface XLOnUserListener {
	boolean onUserLogin(int ret, XLUserInfo info, Object userData, String verifyImg, int vodEnabled);

	boolean onUserThirdLogin(int ret, XLUserInfo info, int type, Object userData, String result, int vodEnabled);

	boolean onUserTokenLogin(int ret, XLUserInfo info, Object userData, String verifyImg, int vodEnabled);

	boolean onUserSessionidLogin(int ret, String userId, XLUserInfo info, Object userData, int vodEnabled);

	boolean onUserLogout(int ret, XLUserInfo info, Object userData, int vodEnabled);

	boolean onUserInfoCatched(int ret, List<XLUserInfo.USERINFOKEY> changedFields, XLUserInfo info, Object userData, int vodEnabled);

	boolean onUserActivated(int ret, XLUserInfo info, Object userData, String result, int vodEnabled);

	boolean onUserPing(int ret, Object userData, String result, int vodEnabled);

	boolean onUserVerifyCodeUpdated(int type, String verifyKey, int picSize, byte[] imgData, Object userData, int vodEnabled);

	boolean onUserPreVerifyedCode(int ret, Object userData, String result, int vodEnabled);

	boolean onUserVerifyedCode(int ret, Object userData, String result, int vodEnabled);

	boolean onHighSpeedCatched(int ret, XLUserInfo info, XLHspeedCapacity capacity, Object userData, int vodEnabled);

	boolean onLixianCatched(int ret, XLUserInfo info, XLLixianCapacity capacity, Object userData, int vodEnabled);

	boolean onUserSuspended(int ret);

	boolean onUserResumed(int ret);
}
