/*
 * Fixed endpoints for login verification, avatar images, order submission, statistics,
 * registration, verification images, and in-game promotion pages.
 */
package com.cyvolio.niux.mobilegame.sdk.constants;

/**
 * URL常量
 */
public class Urls {
	public static final String User_Verify = "http://websvr.gamesdk.example/appLoginGame.webGameLogin";
	/**
	 * {userid} is a literal placeholder that the caller must replace with the user's ID before
	 * requesting the image. The image size is fixed in the path.
	 */
	public static final String User_Avatar = "http://img.ucenter.portal.example/usrimg/{userid}/50x50";
	/**
	 * This endpoint names an explicit port in the URL, unlike the others here.
	 */
	public static final String Order_Submit = "http://paysvr.gamesdk.example:8090/gamepaycenter/pay";
	public static final String Stat_kkyouxi = "http://ct.gamesdk.example/r/mobigame";
	
	//用户注册相关链接
	public static final String Register = "http://api2.i.portal.example/register";
	public static final String pre_register = "http://dy.gamesdk.example/account/getPreRegisterAccount.do";
	public static final String login_check_verify = "http://login.portal.example/check";
	public static final String login_verifycode = "http://verify2.portal.example/image";
	public static final String pushad_info = "http://dy.gamesdk.example/mobile/getSDKImageLink.do";
	public static final String game_info = "http://dy.gamesdk.example/mobile/getGameInfo.do";
	/**
	 * These two page URLs already contain a query parameter, so further parameters must be joined
	 * with & rather than ?.
	 */
	public static final String activity_center = "http://mou.gamesdk.example/scoremall/activities/sdk_actlist.html?advno=201508170092944124";
	public static final String giftpackage_center = "http://mou.gamesdk.example/scoremall/gamegift/sdk/index.html?advno=201508271024314997";

}
