/*
 * Opens the user center with and without a logged-in user. userCenter returns 200 in both cases.
 * With a user it opens UserCenterActivity, which shows the name and an avatar and can log out to
 * LoginActivity. Without a user it opens LoginActivity straight away.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.UserCenterActivity;

import org.junit.Test;

public class UserCenterTest extends SdkTestCase {

	@Test
	public void userCenterShowsUserAndLogsOut() throws Exception {
		String name = loginNewUser();
		assertEquals(200, sdk.userCenter(game));
		UserCenterActivity center = started(game, UserCenterActivity.class);
		assertEquals(name, text(center, "text_view_nickname"));
		ImageView avatar = view(center, ImageView.class, "image_view_avatar");
		// no avatar loads from the image host: the bundled one shows
		await("avatar", () -> avatar.getDrawable() != null);

		view(center, View.class, "ll_logout").performClick();
		// The last event is read without await, so the onLogout callback must have fired during
		// the click itself.
		assertEquals("logout", listener.events.get(listener.events.size() - 1));
		started(center, LoginActivity.class);
		// The center must start LoginActivity and finish itself.
		assertTrue(center.isFinishing());
	}

	@Test
	public void userCenterWithoutLoginOpensLogin() {
		assertEquals(200, sdk.userCenter(game));
		started(game, LoginActivity.class);
	}
}
