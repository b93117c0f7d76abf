/*
 * Tests the floating ball that createFloatView adds for a logged-in user. MotionEvents are fed
 * straight into FloatWindowSmallView.onTouchEvent, and positions are read from its
 * WindowManager.LayoutParams. Every position is checked against the display size cached by
 * showBall. The tests cover tapping the ball into a six-slot bar and opening sections, dragging
 * onto the remove area and bringing the ball back with sensor events, and getting no ball without
 * a login.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.cyvolio.niux.mobilegame.sdk.ui.FloatWindowSmallView;
import com.cyvolio.niux.mobilegame.sdk.ui.GameWebViewActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.MyWindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class FloatWindowTest extends SdkTestCase {
	private int screenWidth;
	private int screenHeight;

	/**
	 * Down time, event time and meta state are all 0; only the action and the x, y point matter to
	 * these tests.
	 */
	private static void touch(FloatWindowSmallView ball, int action, int x, int y) {
		ball.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static WindowManager.LayoutParams params(FloatWindowSmallView ball) {
		return (WindowManager.LayoutParams) ball.getLayoutParams();
	}

	/**
	 * Logs a new user in first, because createFloatView shows nothing without a login. It also
	 * caches the display size that later assertions compare against.
	 */
	private FloatWindowSmallView showBall() throws Exception {
		loginNewUser();
		sdk.createFloatView(game);
		FloatWindowSmallView ball = MyWindowManager.getFloatWindow();
		assertNotNull(ball);
		WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		return ball;
	}

	@Test
	public void tapsExpandTheBallAndOpenSections() throws Exception {
		FloatWindowSmallView ball = showBall();
		int ballWidth = params(ball).width;
		assertEquals(screenWidth - ballWidth, params(ball).x);
		assertEquals(screenHeight / 2, params(ball).y);

		// a tap that wobbles a few pixels is still a tap
		touch(ball, MotionEvent.ACTION_DOWN, screenWidth - 10, screenHeight / 2 + 10);
		// The move is 5 px across and 4 px down from the down point, still treated as a tap, so
		// the UP that follows expands the bar instead of ending a drag.
		touch(ball, MotionEvent.ACTION_MOVE, screenWidth - 15, screenHeight / 2 + 14);
		touch(ball, MotionEvent.ACTION_UP, screenWidth - 15, screenHeight / 2 + 14);
		// the bar is the ball and five sections, docked right
		assertEquals(6 * ballWidth, params(ball).width);
		// The bar keeps its right edge on the screen edge, so x moves left by five ball widths.
		assertEquals(screenWidth - 6 * ballWidth, params(ball).x);

		// One and a half ball widths from the bar's left edge lands in the second slot, the gift
		// page.
		int x = params(ball).x + ballWidth + ballWidth / 2;
		touch(ball, MotionEvent.ACTION_DOWN, x, screenHeight / 2 + 10);
		touch(ball, MotionEvent.ACTION_UP, x, screenHeight / 2 + 10);
		GameWebViewActivity gift = started(null, GameWebViewActivity.class);
		assertEquals("礼包", text(gift, "titlebar_title"));
		// The page is started from outside any activity's task, so its Intent has to carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertNotEquals(0, gift.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertTrue(gift.getIntent().getStringExtra("loadurl")
				.startsWith("https://jump.example/jump/?jump_key=" + sdk.getLoginUser().getJumpKey() + "&u1="));

		// the account centre's own query stays inside the jump's target
		x = params(ball).x + ballWidth / 2;
		// Half a ball width in lands in the first slot, the account centre.
		touch(ball, MotionEvent.ACTION_DOWN, x, screenHeight / 2 + 10);
		touch(ball, MotionEvent.ACTION_UP, x, screenHeight / 2 + 10);
		// getQueryParameter decodes u1. The account centre's gameId, gameName and t parameters
		// show up inside it only if they were encoded into u1 rather than left in the outer query.
		String target = Uri.parse(started(null, GameWebViewActivity.class).getIntent().getStringExtra("loadurl")).getQueryParameter("u1");
		assertTrue(target, target.startsWith("http://portal.example/mobile/account/index.html?gameId=" + GAME_ID + "&gameName="));
		assertTrue(target, target.contains("&t="));

		// the ball's own place at the right end of the bar shrinks it again
		x = params(ball).x + 5 * ballWidth + 1;
		// 5 * ballWidth + 1 is just inside the sixth slot, where the ball itself sits.
		touch(ball, MotionEvent.ACTION_DOWN, x, screenHeight / 2 + 10);
		touch(ball, MotionEvent.ACTION_UP, x, screenHeight / 2 + 10);
		assertEquals(ballWidth, params(ball).width);

		// Removing the view clears the window that getFloatWindow returns.
		sdk.destoryFloatView(game);
		assertNull(MyWindowManager.getFloatWindow());
	}

	@Test
	public void droppingOnRemoveAreaRemovesBallAndTiltBringsItBack() throws Exception {
		// Both sensors are added before showBall, so they already exist when the ball is created.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetic);
		FloatWindowSmallView ball = showBall();

		// dropped beside the remove area: the area goes, the ball stays
		touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
		// A drag from (0,0) to (100,100) brings up the remove area without reaching it.
		touch(ball, MotionEvent.ACTION_MOVE, 100, 100);
		assertTrue(MyWindowManager.isRemoveAreaShown());
		assertFalse(MyWindowManager.isOverlapping());
		touch(ball, MotionEvent.ACTION_UP, 100, 100);
		assertFalse(MyWindowManager.isRemoveAreaShown());
		assertNotNull(MyWindowManager.getFloatWindow());

		// dragged onto the remove area at the bottom centre and dropped there
		touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
		// This point, 10 px left of the bottom centre and 40 px above the bottom edge, overlaps
		// the remove area.
		touch(ball, MotionEvent.ACTION_MOVE, screenWidth / 2 - 10, screenHeight - 40);
		assertTrue(MyWindowManager.isOverlapping());
		touch(ball, MotionEvent.ACTION_UP, screenWidth / 2 - 10, screenHeight - 40);
		assertNull(MyWindowManager.getFloatWindow());
		assertFalse(MyWindowManager.isRemoveAreaShown());

		// turned over: the ball shows again
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0, 0, -9.8f}).setTimestamp(1).build());
		// After the gravity reading along -z and then the field reading along y, the pair gives
		// the turned-over orientation, and the ball is created again.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
				.setValues(new float[] {0, 30, 0}).setTimestamp(2).build());
		assertNotNull(MyWindowManager.getFloatWindow());
		sdk.destoryFloatView(game);
	}

	@Test
	public void noBallWithoutLogin() {
		// Without a login, createFloatView adds no window.
		sdk.createFloatView(game);
		assertNull(MyWindowManager.getFloatWindow());
	}
}
