/*
 * Result codes for statistics reporting and the message for each.
 */
package com.cyvolio.niux.mobilegame.sdk.constants;

/**
 * 统计上报错误码
 */
public class StatResult {
	public static final int Success = 200;				//统计包发送成功
	public static final int SkdUninitialized = 500;		//SDK 未初始化
	public static final int Missing_Parameter = 404;		//缺少必要的统计项目
	public static final int ReportFailed = 300;			//上报失败
	
	/**
	 * The cases are listed in a different order from the constants. A switch matches by value
	 * only, so reordering them changes nothing.
	 */
	public static final String getResultMessage(int result) {
		switch (result) {
			case StatResult.Success:
				return "统计包发送成功";
			case StatResult.Missing_Parameter:
				return "缺少必要的统计项目";
			case StatResult.SkdUninitialized:
				return "SDK 未初始化";
			case StatResult.ReportFailed:
				return "上报失败";
		}
		// The switch has no default, so unknown codes are labelled here with their number.
		return "未知错误 [" + result + "]";
	}
}
