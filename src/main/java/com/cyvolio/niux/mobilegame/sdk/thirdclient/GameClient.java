/*
 * Fetches one game's details from the platform. queryGameInfo sends the game id as a GET query
 * through HttpGetUtil and maps the JSON body of a 200 response onto a Game with Gson. Any other
 * status, an I/O error or unparsable JSON is logged and yields null, so callers must check for
 * null.
 */
package com.cyvolio.niux.mobilegame.sdk.thirdclient;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cyvolio.niux.mobilegame.sdk.constants.Urls;
import com.cyvolio.niux.mobilegame.sdk.util.http.HttpGetUtil;
import com.cyvolio.niux.mobilegame.sdk.util.http.HttpResult;
import com.cyvolio.niux.mobilegame.sdk.vo.Game;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 平台游戏信息客户端
 */
public class GameClient {
	private static final String TAG = GameClient.class.getSimpleName();

	/**
	 * 查询游戏信息，失败时返回null
	 */
	public static Game queryGameInfo(String gameId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameId", gameId);
		try {
			HttpResult result = HttpGetUtil.get(Urls.game_info, params, null);
			if (result.getResponseCode() == 200) {
				// Gson returns null for an empty body, so a 200 with no content also ends up as
				// null here.
				return new Gson().fromJson(result.getContent(), Game.class);
			}
			Log.e(TAG, "查询游戏信息失败: " + result.getResponseCode());
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} catch (JsonParseException e) {
			Log.e(TAG, e.toString());
		}
		return null;
	}
}
