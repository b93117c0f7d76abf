/*
 * Mutable holder for the signed-in user that game listeners receive in onLoginFinish. sessionkey,
 * customerId, customerKey and wdjUid can be set but have no getters here, so only name, nickname,
 * uid and jumpKey can be read back.
 */
package com.cyvolio.niux.mobilegame.sdk.vo;

/**
 * 登录用户信息
 */
public class User {
	private String name;
	private String nickname;
	private int uid;
	private String sessionkey;
	private String customerId;
	/**
	 * The charge and exit-dialog tests expect this value as the jump_key query parameter at the
	 * start of the pay and jump links.
	 */
	private String jumpKey;
	private String customerKey;
	private String wdjUid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getJumpKey() {
		return jumpKey;
	}

	public void setJumpKey(String jumpKey) {
		this.jumpKey = jumpKey;
	}

	public void setCustomerKey(String customerKey) {
		this.customerKey = customerKey;
	}

	public void setWdjUid(String wdjUid) {
		this.wdjUid = wdjUid;
	}
}
