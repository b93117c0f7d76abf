/*
 * Carries the Wdj channel uid and token built by LoginTask after a successful login.
 */
package com.cyvolio.niux.mobilegame.sdk.login.model;

/**
 * 豌豆荚渠道登录成功后回传的用户信息
 * @see {@link LoginType}
 */
public class WdjLoginInfo implements LoginInfo {
	
	private String uid;
	private String token;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
