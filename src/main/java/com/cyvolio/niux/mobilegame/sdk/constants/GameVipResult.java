/*
 * Result codes for the points and VIP level query, and getResultMessage, which turns a code into
 * its Chinese message.
 */
package com.cyvolio.niux.mobilegame.sdk.constants;

/**
 * 积分及vip等级查询结果错误码
 */
public class GameVipResult {
	public static final int Success = 0;				//查找成功
	public static final int Missing_parameter = 1;		//用户内部ID为空或参数名不正确
	public static final int NoResponse = 2;				//查询积分服务器失败
	/**
	 * This is not a failure code: it signals that the avatar image has finished loading, on the
	 * same result channel as the query.
	 */
	public static final int AvatarLoaded = 3;			//头像加载完成
	
	public static final String getResultMessage(int result) {
		switch (result) {
			case GameVipResult.Success:
				return "查询成功";
			case GameVipResult.Missing_parameter:
				return "用户内部ID为空或参数名不正确";
			case GameVipResult.NoResponse:
				return "查询积分服务器失败";
			case GameVipResult.AvatarLoaded:
				return "头像加载完成";
			default:
				// Any unmatched code keeps its number in the text; for example, 7 yields the
				// unknown-error message ending in [7].
				return "未知错误 [" + result + "]";
			}
	}
}
