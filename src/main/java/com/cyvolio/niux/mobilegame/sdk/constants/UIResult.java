/*
 * Result codes for opening SDK UI screens, with a message lookup that labels unknown codes by
 * number.
 */
package com.cyvolio.niux.mobilegame.sdk.constants;

/**
 * 调用UI错误码
 */
public class UIResult {
	/**
	 * These values are the same as StatResult's success, missing-parameter and uninitialized
	 * codes, so a bare number does not show which table it came from.
	 */
	public static final int Success = 200;				//UI 加载成功
	public static final int SdkUninitialized = 500;		//SDK 未初始化
	public static final int Missing_Parameter = 404;	//缺少必要的参数
	
	public static final String getResultMessage(int result) {
		switch (result) {
			case UIResult.Success:
				return "UI 加载成功";
			case UIResult.Missing_Parameter:
				return "缺少必要的参数";
			case UIResult.SdkUninitialized:
				return "SDK 未初始化";
		}
		return "未知错误 [" + result + "]";
	}
}
