/*
 * Turns login result codes into Chinese messages.
 */
package com.cyvolio.niux.mobilegame.sdk.constants;

/**
 * 登入错误代码
 */
public class LoginResult {
	public static final int Missing_parameter = 101;			//缺少参数
	
	/**
	 * The switch matches bare numeric literals, not constants. Only 101 also exists as the named
	 * constant Missing_parameter, so a new code needs its own case here to get a message.
	 */
	public static final String getResultMessage(int result) {
		switch (result) {
			case 0: 
				return "登录成功";
			case 1: 
				return "Session不合法";
			case 2: 
				return "帐号不合法";
			case 3: 
				return "密码错误";
			case 4: 
				return "帐号已在其他地方登录";
			case 5: 
				return "Session超时";
			case 6: 
				return "帐号异常";
			case 7: 
				return "操作频繁，请5分钟后重新登录";
			case 11: 
				return "应用名称不匹配";
			case 101: 
				return "缺少参数";
			case 400: 
				return "VERIFY_KEY长度错误";
			case 403: 
				return "验证码错误";
			case 404: 
				return "验证码重复验证";
			case 405: 
				return "验证码超时";
			case 406: 
				return "VERIFY_KEY错误";
			case 411: 
				return "禁止访问";
		}
		// Unlisted codes fall through to here; for example, 8 gives the unknown-error text ending
		// in [8].
		return "未知错误 [" + result + "]";
	}
}
