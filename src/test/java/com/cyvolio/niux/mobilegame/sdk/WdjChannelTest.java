/*
 * Re-initializes the SDK under channel "wdj" and attaches a wdj login-finished listener, then logs
 * a new account in through LoginActivity. The listener must receive LoginType.LOGIN and a
 * WdjLoginInfo whose uid is "wdj" followed by the logged-in user's uid.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvolio.niux.mobilegame.sdk.login.model.LoginType;
import com.cyvolio.niux.mobilegame.sdk.login.model.WdjLoginInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WdjChannelTest extends SdkTestCase {

	@Test
	public void wdjListenerGetsTheServersUid() throws Exception {
		init("wdj");
		List<Object> told = new ArrayList<Object>();
		// The listener appends the type and then the info, which is why they are read back at
		// indexes 0 and 1.
		sdk.setmWdjLoginFinishedListener((type, info) -> {
			told.add(type);
			told.add(info);
		});
		String name = newName();
		createAccount(name, "secret1");
		sdk.login(game);
		// Under this channel, login must start LoginActivity with FLAG_ACTIVITY_NEW_TASK. Peeking
		// leaves the intent queued for started() to build.
		assertNotEquals(0, shadowOf(game).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		submitLogin(started(game, com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity.class), name, "secret1");
		await("login", () -> sdk.isLogin());
		assertEquals(LoginType.LOGIN, told.get(0));
		assertEquals("wdj" + sdk.getLoginUser().getUid(), ((WdjLoginInfo) told.get(1)).getUid());
	}
}
