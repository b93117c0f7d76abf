/*
 * Sends usage statistics as fire-and-forget HTTP GETs, each on its own ReportThread. Every report
 * carries common fields gathered when the thread is built: time, game id, OS release, device id,
 * APK version and channel. Each public method adds event fields such as op, user and role. The
 * outcome is only logged, never returned or retried. Login and registration codes are normalised
 * so that their success value becomes "ok".
 */
package com.cyvolio.niux.mobilegame.sdk.services;

import android.os.Build;
import android.util.Log;

import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.util.http.HttpGetUtil;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 统计信息收集器
 */
public class StatReporter {
	private static final String TAG = StatReporter.class.getSimpleName();

	private StatReporter() {
	}

	/**
	 * The common fields are read on the calling thread when a ReportThread is constructed, not
	 * when it runs.
	 */
	private static class ReportThread extends Thread {
		Map<String, String> params = null;// 参数

		public ReportThread(Map<String, String> params) {
			super();
			this.params = new HashMap<String, String>();
			this.params.put("ptime", "" + System.currentTimeMillis());
			this.params.put("game_id", NiuxMobileGame.getInstance().getGameID());
			this.params.put("os", "android" + Build.VERSION.RELEASE);
			this.params.put("peer_id", NiuxMobileGame.getInstance().getDeviceId());
			this.params.put("version_code", NiuxMobileGame.getInstance().getApkVersion());
			this.params.put("adv_no", NiuxMobileGame.getInstance().getChannelID());

			// The caller's params are added last, so a caller key overrides the common field with
			// the same name.
			this.params.putAll(params);

		}

		@Override
		public void run() {
			// A null response is only logged as "no response"; otherwise the HTTP status code is
			// logged.
			HttpResponse response = HttpGetUtil.executeGet("http://stats.gamecenter.example/r/mobigame", params);

			if (response != null) {
				Log.d(TAG, "Report { " + params.get("op") + " } "
						+ response.getStatusLine().getStatusCode());
			} else {
				Log.d(TAG, "Report { " + params.get("op") + " } no response");
			}

		}

	}

	/**
	 * 活跃统计
	 */
	public static final void reportActive() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "active");
		ReportThread reportThread = new ReportThread(params);
		reportThread.start();
	}

	/**
	 * 注册统计
	 * 
	 * @param code
	 *            200 记为成功("ok"), 其他值原样上报
	 */
	public static final void reportRegister(String userId, String userName,
			int code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("xl_user_id", userId == null ? "" : userId);// XL用户Id
		params.put("op", "reg");
		params.put("xl_user_name", userName);// XL用户name
		// Success here is code 200: 200 sends "ok", and 500 sends "500".
		params.put("ret_code", code == 200 ? "ok" : "" + code);
		ReportThread reportThread = new ReportThread(params);
		reportThread.start();
	}

	/**
	 * 登录统计
	 * 
	 * @param code
	 *            0 记为成功("ok"), 其他值原样上报
	 */
	public static final void reportLogin(String userId, String userName,
			int code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("xl_user_id", userId == null ? "" : userId);// XL用户Id
		params.put("op", "login");
		params.put("xl_user_name", userName);// XL用户name
		// Success here is 0, unlike reportRegister. LoginService reports a missing verify code as
		// 403.
		params.put("ret_code", code == 0 ? "ok" : "" + code);
		ReportThread reportThread = new ReportThread(params);
		reportThread.start();
	}

	/**
	 * 角色创建
	 * 
	 * @param server
	 *            - 服务器ID
	 * @param character
	 *            - 角色ID
	 * @param extend
	 *            - 扩展参数
	 */
	public static final void reportCreateRole(String server, String character,
			String extend) {
		// A logged-in user is a precondition, because its uid and name are read directly.
		User loginUser = NiuxMobileGame.getInstance().getLoginUser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "create_role");
		params.put("xl_user_id", String.valueOf(loginUser.getUid()));// XL用户Id
		params.put("xl_user_name", loginUser.getName());// XL用户name
		params.put("game_svr_id", server == null ? "" : server); // 游戏服务器id
		params.put("role", character == null ? "" : character); // 游戏角色号
		ReportThread reportThread = new ReportThread(params);
		reportThread.start();
	}

	/**
	 * 进入游戏
	 * 
	 * @param server
	 *            - 服务器ID
	 * @param character
	 *            - 角色ID
	 * @param extend
	 *            - 扩展参数
	 */
	public static final void reportEnterGame(String server, String character,
			String extend) {
		// Needs a logged-in user too; sends the same fields as reportCreateRole but with op
		// "enter_game".
		User loginUser = NiuxMobileGame.getInstance().getLoginUser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "enter_game");
		params.put("xl_user_id", String.valueOf(loginUser.getUid()));// XL用户Id
		params.put("xl_user_name", loginUser.getName());// XL用户name
		params.put("game_svr_id", server == null ? "" : server); // 游戏服务器id
		params.put("role", character == null ? "" : character); // 游戏角色id
		ReportThread reportThread = new ReportThread(params);
		reportThread.start();
	}

}
