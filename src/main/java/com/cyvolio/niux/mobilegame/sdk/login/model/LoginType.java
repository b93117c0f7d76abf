/*
 * Kinds of login, registration or cancel reported to a LoginListener.
 */
package com.cyvolio.niux.mobilegame.sdk.login.model;

public enum LoginType {
	
	AUTO_LOGIN,
	
	LOGIN,
	
	TEL_REGISTER,
	
	EMAIL_REGISTER,
	
	QQ_LOGIN,
	
	SINA_LOGIN,
	
	RENREN_LOGIN,
	
	CANCEL,

}
