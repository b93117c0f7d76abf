/*
 * Stand-in for the platform sign-in library (not the real library): the signed-in user's values,
 * read by key. A value that was not set reads as "" or 0.
 */
package com.cyvolio.common.member;

import java.util.EnumMap;
import java.util.Map;

public class XLUserInfo {
	public enum USERINFOKEY {
		UserID, UserName, NickName, UserNewNo, SessionID, EncryptedPassword, PasswordCheckNum, JumpKey
	}

	private final Map<USERINFOKEY, Object> values = new EnumMap<USERINFOKEY, Object>(USERINFOKEY.class);

	XLUserInfo put(USERINFOKEY key, Object value) {
		values.put(key, value);
		return this;
	}

	public String getStringValue(USERINFOKEY key) {
		Object value = values.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public int getIntValue(USERINFOKEY key) {
		Object value = values.get(key);
		return value instanceof Integer ? (Integer) value : 0;
	}
}
