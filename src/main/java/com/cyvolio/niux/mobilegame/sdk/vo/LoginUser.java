/*
 * Plain mutable holder for one login kept on the device. Every field has a getter and setter, and
 * none is validated. In LoginTest, a phone-number user is saved with login type 1 and an account
 * user with type 2, and an account login reads back type 2.
 */
package com.cyvolio.niux.mobilegame.sdk.vo;

/**
 * 本机保存的登录用户，由SdkUtils以JSON形式存入SharedPreferences
 */
public class LoginUser {
	private int uid;
	private String userName;
	private String passWord;
	private String checkSum;
	/** 1 手机号登录, 2 帐号登录 */
	private int loginType;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
}
