/*
 * Shared string keys: the SharedPreferences file name and the keys for entries in that file, plus
 * the extra names that Intents use to carry login, user and charge data between screens.
 */
package com.cyvolio.niux.mobilegame.sdk.constants;

/**
 * SharePreference的名字和储存key，设定intent统一key
 */
public class GlobalKey {
	//设定预存的SharePreference名字和key
	public static final String SP_NAME = "XLUserInfo";
	/**
	 * These keys live inside the file named by SP_NAME. A reader must use the same file name and
	 * key as the writer, so renaming either one leaves values already saved on a device
	 * unreachable.
	 */
	public static final String SP_KEY_LastLoginName = "LastLoginName";
	public static final String SP_KEY_AllLoginUser = "AllLoginUser";
	public static final String SP_KEY_AutoLogin = "AutoLogin";
	public static final String SP_KEY_Peerid = "PeerID";
	
	//设定intent使用的key
	public static final String IE_IsLeavePlatform = "isLeavePlatform";
	/**
	 * Intent extras match only by exact, case-sensitive string. If a sender and a receiver use
	 * different values, the receiver simply finds the extra missing and gets no error.
	 */
	public static final String IE_UserData = "userData";
	public static final String IE_Charge = "charge";
	public static final String IE_UserID = "userid";
	public static final String IE_SessionKey = "sessionkey";
	
	//用户信息
	public static final String IE_UserName = "username";
	public static final String IE_Password = "password";
	public static final String IE_CheckSum = "checkSum";
	public static final String IE_NickName = "nickname";
	public static final String IE_CID = "cid";
	public static final String IE_VIP = "vip";
	public static final String IE_Credits = "credits";
	
	//充值信息
	public static final String IE_ChargeWay = "chargeway";
	public static final String IE_Money = "money";
	public static final String IE_ServerID = "serverid";
	public static final String IE_RoleID = "roleid";
	public static final String IE_OrderID = "orderid";
	public static final String IE_PayUrl = "payurl";

	/**
	 * These extras have no group comment and mix naming styles, such as customerId and usernewno.
	 * Always refer to them through the constants, never by retyping the strings.
	 */
	public static final String IE_CustomerId = "customerId";
	public static final String IE_CustomerKey = "customerKey";
	public static final String IE_JUMPKEY = "jumpKey";
	public static final String IE_USERNEWNO = "usernewno";

	/**
	 * The value starts with a capital letter, unlike most keys here, so it must be matched exactly
	 * as written.
	 */
	public static final String IE_PayExtParam = "PayExtParam";

	public static final String IE_WdjUid = "wdjUid";
}
