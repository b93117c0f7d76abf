/*
 * Initialization result codes and the Chinese message for each.
 */
package com.cyvolio.niux.mobilegame.sdk.constants;

/**
 * 初始化错误码
 */
public class InitResult {
	public static final int Success = 200;				//SDK 初始化成功
	public static final int Missing_Parameter = 404;	//缺少必要的参数
	public static final int Oauth_Failed = 500;			//授权失败
	/**
	 * The codes look like HTTP statuses but are not ordered by severity: a network failure is 300,
	 * below missing-parameter 404.
	 */
	public static final int Network_Failed = 300;		//申请授权时网络错误
	
	public static final String getResultMessage(int result) {
		switch (result) {
			case InitResult.Success:
				return "SDK 初始化成功";
			case InitResult.Missing_Parameter:
				return "缺少必要的参数";
			case InitResult.Oauth_Failed:
				return "授权失败";
			case InitResult.Network_Failed:
				return "申请授权时网络错误";
		}
		// The switch has no default, so every unmatched code falls through to here with its number
		// in brackets.
		return "未知错误 [" + result + "]";
	}
}
