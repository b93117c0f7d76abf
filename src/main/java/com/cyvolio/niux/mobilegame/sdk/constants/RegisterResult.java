/*
 * Maps registration result codes to Chinese messages for display.
 */
package com.cyvolio.niux.mobilegame.sdk.constants;

/**
 * 注册错误代码
 */
public class RegisterResult {
	public static final String getResultMessage(int result) {
		switch (result) {
			// -1 stands for an unavailable network rather than a server reply. Both 200 and 201
			// describe outcomes where the user can go on to log in.
			case -1: 
				return "网络连接不可用";
			case 200: 
				return "注册成功";
			case 201: 
				return "已经注册过了，可以直接登录";
			case 400: 
				return "ip被访问控制机制屏蔽";
			case 401: 
				return "同个手机发短信过于频繁";
			case 403: 
				return "ip异常";
			case 408: 
				return "签名校验不通过";
			case 600: 
				return "验证码错误";
			case 701: 
				return "密码太过简单";
			case 702: 
				return "邮箱已被注册";
			case 703: 
				return "手机已被注册";
			case 704: 
				return "帐号已被注册";
			default:
				// Any other code gets a generic error message that carries its number.
				return "发生错误 [" + result + "]";
		}
	}
}
