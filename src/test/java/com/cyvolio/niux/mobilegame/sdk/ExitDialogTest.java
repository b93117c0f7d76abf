/*
 * Opens the exit dialog for a logged-in user and checks each of its entries. The gift and activity
 * entries start GameWebViewActivity with their titles and a jump link that carries the user's jump
 * key. The push-ad entry links to its target as an encoded u1 value. The negative button logs the
 * user out and reports finish to the listener.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.cyvolio.niux.mobilegame.sdk.ui.GameWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExitDialogTest extends SdkTestCase {

	@Test
	public void exitDialogOpensEntriesAndExits() throws Exception {
		loginNewUser();
		sdk.showExitDialog(game);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		click(dialog, "dialog_giftpackage");
		GameWebViewActivity gift = started(game, GameWebViewActivity.class);
		assertEquals("礼包", text(gift, "titlebar_title"));
		assertTrue(gift.getIntent().getStringExtra("loadurl")
				.startsWith("https://jump.portal.example/jump/?jump_key=" + sdk.getLoginUser().getJumpKey() + "&u1="));
		click(dialog, "dialog_activity");
		assertEquals("活动", text(started(game, GameWebViewActivity.class), "titlebar_title"));
		// the push ad links where the push-ad server said, once its answer has come
		View pushAd = dialog.findViewById(id("dialog_push_ad"));
		// The click listener is attached only after the background push-ad request returns, so the
		// test polls for it instead of clicking at once.
		await("push ad", () -> shadowOf(pushAd).getOnClickListener() != null);
		click(dialog, "dialog_push_ad");
		assertTrue(started(game, GameWebViewActivity.class).getIntent().getStringExtra("loadurl")
				.endsWith("&u1=http%3A%2F%2Fmall.portal.example%2Fscoremall%2Fgamecenter%2F"));

		click(dialog, "negativeButton");
		assertFalse(sdk.isLogin());
		assertEquals("finish", listener.events.get(listener.events.size() - 1));
	}
}
