/*
 * Base class for the SDK tests, sharing state across them through static fields: the
 * PlatformServer, the names counter, and the LoginService and NiuxMobileGame singletons. Before
 * each test it resets LoginService, builds a bare game Activity and initializes the SDK with a
 * RecordingListener under channel "XL". After each test, appUnInit undoes the setup. Its helpers
 * find views by resource name, read the showing error tip, pump the main looper until a condition
 * holds and drive a typed login. These helpers rely on startGame having run first.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvolio.common.member.XLAccounts;
import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileGameListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity;
import com.cyvolio.niux.mobilegame.sdk.util.ViewUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.PlatformServer;

/** Starts the servers' stand-in once, and for each test a game Activity with the SDK initialized. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	/**
	 * Registered with the server on first start and passed to initMobileGame, so both sides share
	 * one game id.
	 */
	protected static final String GAME_ID = "20001";
	/**
	 * Appended by newName so that names made in the same millisecond still differ.
	 */
	private static final AtomicInteger names = new AtomicInteger();
	/**
	 * Static and set only while null, so the first test starts the server and the later tests
	 * reuse it.
	 */
	protected static PlatformServer platform;

	protected NiuxMobileGame sdk;
	protected Activity game;
	/**
	 * JUnit creates a new test instance per test, so each test gets an empty listener.
	 */
	protected RecordingListener listener = new RecordingListener();

	/**
	 * Records every SDK callback as a string in the order it arrives, so tests can check the last
	 * event, such as "logout".
	 */
	public static class RecordingListener extends NiuxMobileGameListener {
		public final List<String> events = new ArrayList<String>();
		public User user;

		@Override
		public void onSDKInitialized(int result) {
			events.add("init " + result);
		}

		@Override
		public void onLoginFinish(int result, User user) {
			// Keeps the user from the latest login so tests can compare its name.
			this.user = user;
			events.add("login " + result);
		}

		@Override
		public void onChargeStart(int result, String way, String money) {
			events.add("chargeStart " + result);
		}

		@Override
		public void onChargeFinish(int status, String way, String money) {
			events.add("chargeFinish " + status);
		}

		@Override
		public void onSDKFinish() {
			events.add("finish");
		}

		@Override
		public void onLogout() {
			events.add("logout");
		}
	}

	@Before
	public void startGame() throws Exception {
		if (platform == null) {
			platform = PlatformServer.start();
			platform.addGame(GAME_ID, "测试游戏");
		}
		// LoginService is a singleton that lives across tests, so it is logged out and its
		// verify-code flag is turned off before each test.
		LoginService.getInstance().logout();
		LoginService.getInstance().setIsNeedVerifyCode(false);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = NiuxMobileGame.getInstance();
		sdk.appInit(game);
		// Defaults to channel "XL"; a subclass can call init again with another flag, as the wdj
		// test does.
		init("XL");
	}

	protected void init(String channelFlag) {
		sdk.initMobileGame(GAME_ID, "测试游戏", 10, "元宝", "ch01", "appkey01", listener, game, channelFlag);
	}

	@After
	public void stopGame() {
		sdk.appUnInit();
	}

	/** A fresh lower-case account name of 6 to 15 letters and digits. */
	protected static String newName() {
		// With a clock value mod 10^8 of 12345678 and a counter of 3, this gives "u123456783".
		return "u" + (System.currentTimeMillis() % 100000000) + names.incrementAndGet();
	}

	/** Seeds the sign-in service's stand-in with an account. */
	protected static void createAccount(String name, String password) {
		XLAccounts.create(name, "", password);
	}

	/** Runs the main looper until the condition holds, giving the SDK's threads time. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		// Polls up to 500 times. Each round idles the main looper to run what background threads
		// posted, checks the condition, then sleeps 10 ms, giving roughly five seconds before the
		// test fails with the named event.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Builds the Activity that the given one (or the application, for null) started last. */
	protected static <T extends Activity> T started(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so the next call sees the
		// following start. The class name must match before setup builds the activity with that
		// intent.
		Intent intent = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				: shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends View> T view(Activity activity, Class<T> type, String id) {
		T view = ViewUtils.findViewByNameAs(type, id, activity);
		assertNotNull(id, view);
		return view;
	}

	protected static String text(Activity activity, String id) {
		return view(activity, TextView.class, id).getText().toString();
	}

	/** The text of the error tip that is showing, or null. */
	protected static String tip() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null when no popup was shown or the latest one was dismissed. The popup's
		// content view is read as a TextView.
		return popup == null || !popup.isShowing() ? null : ((TextView) popup.getContentView()).getText().toString();
	}

	protected static String text(Dialog dialog, String id) {
		return ((TextView) dialog.findViewById(id(id))).getText().toString();
	}

	protected static void click(Dialog dialog, String id) {
		dialog.findViewById(id(id)).performClick();
	}

	protected static int id(String name) {
		Context app = RuntimeEnvironment.getApplication();
		// getIdentifier returns 0 for a name not found in the application package.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** Logs a new account in; returns its name. */
	protected String loginNewUser() throws Exception {
		String name = newName();
		createAccount(name, "secret1");
		loginWithAccount(name, "secret1");
		return name;
	}

	/** Logs in through LoginActivity, as a player types it. */
	protected LoginActivity loginWithAccount(String name, String password) throws Exception {
		// sdk.login from the game Activity must start LoginActivity. The activity is returned so
		// callers can inspect it after the login.
		sdk.login(game);
		LoginActivity login = started(game, LoginActivity.class);
		submitLogin(login, name, password);
		await("login", () -> sdk.isLogin());
		return login;
	}

	/**
	 * Only types and clicks; callers wait for the login themselves.
	 */
	protected static void submitLogin(LoginActivity login, String name, String password) {
		view(login, TextView.class, "edit_text_user_name").setText(name);
		view(login, TextView.class, "edit_text_user_pwd").setText(password);
		view(login, View.class, "layout_login").performClick();
	}
}
