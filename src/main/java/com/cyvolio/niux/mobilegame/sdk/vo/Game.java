/*
 * Gson fills gameId and gameName from the platform's JSON by field name. Only getters exist.
 */
package com.cyvolio.niux.mobilegame.sdk.vo;

/**
 * 平台返回的合作商游戏信息
 */
public class Game {
	private String gameId;
	private String gameName;

	public String getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}
}
