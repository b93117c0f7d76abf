/*
 * Fetches game info for the SDK's current game id on a new background thread and stores it in the
 * SDK singleton. A null result leaves the previously stored game unchanged.
 */
package com.cyvolio.niux.mobilegame.sdk.services;

import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.thirdclient.GameClient;
import com.cyvolio.niux.mobilegame.sdk.vo.Game;

public class GameInfoLoader {
	
	public void loadGameInfo(){
		Thread thread = new Thread() {
			public void run() {
				Game apiGame = GameClient.queryGameInfo(NiuxMobileGame
						.getInstance().getGameID());
				if (apiGame != null) {
					NiuxMobileGame.getInstance().setGame(apiGame);
				}
			}
		};
		thread.start();
	}
}
