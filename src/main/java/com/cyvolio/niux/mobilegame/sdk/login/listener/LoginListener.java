/*
 * Callback that receives a login outcome as a LoginType plus platform-specific LoginInfo.
 */
package com.cyvolio.niux.mobilegame.sdk.login.listener;

import com.cyvolio.niux.mobilegame.sdk.login.model.LoginInfo;
import com.cyvolio.niux.mobilegame.sdk.login.model.LoginType;

public interface LoginListener {
	
	public void onLoginResult(LoginType loginType, LoginInfo loginInfo);
}
