/*
 * Checks SDK start-up. A normal initMobileGame reports 200 at once, then loads the game info and
 * sends an active report with the channel id in the background. An empty game name makes init
 * report 404; afterwards six entry points answer 500 and userCenter answers 404. appUnInit
 * releases the register library.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvolio.common.register.XLRegisterUtil;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

public class InitTest extends SdkTestCase {

	@Test
	public void initLoadsGameInfoAndReportsActive() throws Exception {
		RecordingListener fresh = new RecordingListener();
		// The callback comes synchronously, so the listener already holds "init 200" when
		// initMobileGame returns.
		sdk.initMobileGame(GAME_ID, "测试游戏", 10, "元宝", "ch02", "appkey01", fresh, game);
		assertEquals("[init 200]", fresh.events.toString());
		await("game info", () -> sdk.getGame() != null);
		assertEquals("测试游戏", sdk.getGame().getGameName());
		await("active report", () -> platform.reports().stream()
				.anyMatch(r -> "active".equals(r.get("op")) && "ch02".equals(r.get("adv_no"))));
		// no channel config in the assets: the given channel id stands
		assertEquals("ch02", sdk.getChannelID());
		assertEquals(200, sdk.setDelayLogin(true));
	}

	@Test
	public void emptyFieldAnswers404AndEntryPointsStayClosed() throws Exception {
		// Setting the static mGame to null through reflection makes getInstance build a new,
		// uninitialized SDK. Otherwise the instance initialized earlier in this test case would
		// carry over.
		Field single = NiuxMobileGame.class.getDeclaredField("mGame");
		single.setAccessible(true);
		single.set(null, null);
		NiuxMobileGame fresh = NiuxMobileGame.getInstance();
		RecordingListener told = new RecordingListener();
		fresh.initMobileGame(GAME_ID, "", 10, "元宝", "ch01", "appkey01", told, game);
		assertEquals("[init 404]", told.events.toString());
		assertEquals(500, fresh.login(game));
		assertEquals(500, fresh.relogin(game));
		assertEquals(500, fresh.chargeCenter(game, "r", "s"));
		assertEquals(500, fresh.changeUser(game));
		assertEquals(500, fresh.logout(game));
		assertEquals(500, fresh.setDelayLogin(true));
		assertEquals(404, fresh.userCenter(game));
	}

	@Test
	public void appUnInitReleasesTheSignInLibrary() {
		// checkIsNeedVerifyCode answers true before appUnInit and false after it.
		assertTrue(XLRegisterUtil.getInstance().checkIsNeedVerifyCode());
		sdk.appUnInit();
		assertFalse(XLRegisterUtil.getInstance().checkIsNeedVerifyCode());
	}
}
