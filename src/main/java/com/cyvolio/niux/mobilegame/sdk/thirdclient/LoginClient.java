/*
 * Checks a signed-in platform user against the platform for one game and returns the platform's
 * answer as a flat string map. getCustomerInfo puts all eight arguments into the GET query and, on
 * a 200 response, parses the body with Gson, using StringDeserializer for each String value. A
 * non-200 answer, an I/O error, bad JSON and a body that parses to null all give an empty map.
 * Callers therefore tell failure by a missing or non-"0" code, never by null.
 */
package com.cyvolio.niux.mobilegame.sdk.thirdclient;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.cyvolio.niux.mobilegame.sdk.constants.Urls;
import com.cyvolio.niux.mobilegame.sdk.util.StringDeserializer;
import com.cyvolio.niux.mobilegame.sdk.util.http.HttpGetUtil;
import com.cyvolio.niux.mobilegame.sdk.util.http.HttpResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 平台登录验证客户端
 */
public class LoginClient {
	private static final String TAG = LoginClient.class.getSimpleName();

	/**
	 * 向平台验证登录用户，获取该用户在游戏中的帐号
	 * @return 包含code("0"为成功)、customerId、customerKey和wdjUid的结果，请求失败时不含"0"的code
	 */
	public static Map<String, String> getCustomerInfo(String sessionKey, String gameId, String userId, String userName,
			String password, String nickName, String appKey, String channelId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionKey", sessionKey);
		params.put("gameId", gameId);
		params.put("userId", userId);
		params.put("userName", userName);
		params.put("password", password);
		params.put("nickName", nickName);
		params.put("appKey", appKey);
		params.put("channelId", channelId);
		try {
			HttpResult result = HttpGetUtil.get(Urls.User_Verify, params, null);
			if (result.getResponseCode() == 200) {
				Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new StringDeserializer()).create();
				Map<String, String> response = gson.fromJson(result.getContent(),
						new TypeToken<Map<String, String>>() {
						}.getType());
				// An empty or whitespace-only body parses to null. That case falls through, logs
				// the 200 status as a failure and returns the empty map below.
				if (response != null) {
					return response;
				}
			}
			Log.e(TAG, "登录验证失败: " + result.getResponseCode());
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} catch (JsonParseException e) {
			Log.e(TAG, e.toString());
		}
		return new HashMap<String, String>();
	}
}
