/*
 * Keeps at most one instance each of three overlay views (a small floating window, a removal
 * target near the bottom, and a confirmation box in the centre) and adds or removes them through
 * one cached WindowManager. Each show method builds its LayoutParams only while its view field is
 * null, and each hide method removes the view and clears the field. The small window and the
 * removal target keep their params in static fields, which isOverlapping compares, so the show
 * methods must run before overlap checks. A separate static flag records whether a close
 * confirmation is in progress.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 用于控制在屏幕上添加或移除悬浮窗的工具类。
 */
public class MyWindowManager {

	/**
	 * 小悬浮窗的实例
	 */
	private static FloatWindowSmallView floatSmallView;

	/**
	 * 取消号悬浮窗的实例
	 */
	private static CancelLauncher cancelLauncher;

	/**
	 * 确认框实例
	 */
	private static CancelFloatConfirmView cancelConfirmView;

	/**
	 * 小悬浮窗的参数
	 */
	private static LayoutParams smallParams;

	/**
	 * 取消号悬浮窗的参数
	 */
	private static LayoutParams cancelParams;
	
	/**
	 * 确认框参数
	 */
	private static LayoutParams confirmParams;

	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	private static WindowManager windowManager;
	
	/**
	 * 用于标识当前是否处于用户确认关闭悬浮球过程中，避免处理多个确认框的问题
	 */
	private static boolean cancelPending = false;

	/**
	 * 创建一个小悬浮窗。初始位置为屏幕的右部中间位置。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void showFloatWindow(Context context) {
		// getWindowManager stores the manager in the static field, so the windowManager.addView
		// call below uses this same object.
		WindowManager wm = getWindowManager(context);// 取得窗口属性

		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();

		// 如果还没有创建过，则创建一个小悬浮窗。否则什么也不做。
		if (floatSmallView == null) {
			floatSmallView = new FloatWindowSmallView(context);
			smallParams = new LayoutParams();
			smallParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			smallParams.format = PixelFormat.RGBA_8888;
			// Touches outside the window pass to the windows behind it, and the window never takes
			// key focus, so the app underneath keeps its input.
			smallParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
					| LayoutParams.FLAG_NOT_FOCUSABLE;
			smallParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
			// 以屏幕左上角为原点，设置x、y初始值
			smallParams.width = FloatWindowSmallView.viewWidth;
			smallParams.height = FloatWindowSmallView.viewHeight;
			// With left/top gravity, x and y count from the top-left corner; on a 1080x1920 screen
			// with a 100-pixel view, x=980 and y=960, so the view sits flush against the right
			// edge with its top at mid-height.
			smallParams.x = screenWidth - smallParams.width;
			smallParams.y = screenHeight / 2;
			
			// The view gets this same params object, so position changes it makes through
			// updateViewLayout are also what isOverlapping reads.
			floatSmallView.setParams(smallParams);
			windowManager.addView(floatSmallView, smallParams);
		}
	}

	/**
	 * 将小悬浮窗从屏幕上移除。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void hideFloatWindow(Context context) {
		if (floatSmallView != null) {
			WindowManager wm = getWindowManager(context);
			wm.removeView(floatSmallView);
			// Clearing the field lets the next showFloatWindow build a fresh view and params.
			floatSmallView = null;
		}
	}

	/**
	 * 创建一个取消号的悬浮窗。初始位置为屏幕底部居中。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void showCancelLauncher(Context context) {
		WindowManager wm = getWindowManager(context);// 取得窗口属性

		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();

		// 如果还没有创建过，则创建一个取消号悬浮窗。否则什么也不做。
		if (cancelLauncher == null) {
			cancelLauncher = new CancelLauncher(context);
			cancelParams = new LayoutParams();
			// Centres horizontally and rests on the bottom edge: on a 1080-pixel-wide screen with
			// a 200-pixel launcher, x = 540 - 100 = 440.
			cancelParams.x = screenWidth / 2 - CancelLauncher.width / 2;
			cancelParams.y = screenHeight - CancelLauncher.height;
			cancelParams.type = LayoutParams.TYPE_PHONE;
			cancelParams.format = PixelFormat.RGBA_8888;
			cancelParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
			cancelParams.width = CancelLauncher.width;
			cancelParams.height = CancelLauncher.height;
			windowManager.addView(cancelLauncher, cancelParams);
		}
	}
	
	/**
	 * 将取消号的悬浮窗从屏幕中移除。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void hideCancelLauncher(Context context) {
		if (cancelLauncher != null) {
			WindowManager wm = getWindowManager(context);
			wm.removeView(cancelLauncher);
			cancelLauncher = null;
		}
	}
	
	/**
	 * 显示关闭悬浮球的确认框。位置为屏幕中央。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void showCancelConfirm(Context context) {
		WindowManager wm = getWindowManager(context);// 取得窗口属性

		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();

		// 如果还没有创建过，则创建确认框
		if (cancelConfirmView == null) {
			cancelConfirmView = new CancelFloatConfirmView(context);
			confirmParams = new LayoutParams();
			// Centres on both axes; on 1080x1920 with a 600x400 box, x = 540 - 300 = 240 and y =
			// 960 - 200 = 760.
			confirmParams.x = screenWidth / 2 - CancelFloatConfirmView.width / 2;
			confirmParams.y = screenHeight/2 - CancelFloatConfirmView.height / 2;
			confirmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			confirmParams.format = PixelFormat.RGBA_8888;
			confirmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
			confirmParams.width = CancelFloatConfirmView.width;
			confirmParams.height = CancelFloatConfirmView.height;
		}
		wm.addView(cancelConfirmView, confirmParams);
	}
	
	/**
	 * 将确认框从屏幕中移除。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void hideCancelConfirm(Context context) {
		if (cancelConfirmView != null) {
			WindowManager wm = getWindowManager(context);
			wm.removeView(cancelConfirmView);
			cancelConfirmView = null;
		}
	}
	
	/**
	 * 取消号悬浮窗是否正在显示
	 */
	public static boolean isRemoveAreaShown() {
		// hideCancelLauncher clears the field, so non-null means the launcher is currently added
		// to the window.
		return cancelLauncher != null;
	}

	/**
	 * 小悬浮窗在取消号之外松开时，移除取消号悬浮窗。
	 */
	public static void resetRemoveArea(Context context) {
		hideCancelLauncher(context);
	}

	/**
	 * 更新取消号的悬浮窗显示。如果小浮窗与取消号重叠，则显示为高亮等。
	 */
	public static void updateCancelLauncher() {
		if (cancelLauncher != null) {
			// Recomputes the overlap from the current params on each call, so it must follow each
			// move of the small window to keep the highlight in step.
			cancelLauncher.setCancelState(isOverlapping());
		}
	}
	
	/**
	 * 判断小浮窗和取消号是否有重叠部分
	 * 
	 * @return true为有重叠。
	 */
	public static boolean isOverlapping(){
		// cancelParams keeps its last values after the launcher is hidden, so this check stops
		// stale values from reporting an overlap.
		if (cancelLauncher == null) return false;
		// The two rectangles overlap when each starts before the other ends, on both axes; windows
		// that only touch at an edge do not overlap.
		if (smallParams.x < cancelParams.x + cancelParams.width
				&& smallParams.x + smallParams.width > cancelParams.x
				&& smallParams.y < cancelParams.y + cancelParams.height
				&& smallParams.y + smallParams.height > cancelParams.y) {
			// Example: small window x=600, width 100 and launcher x=440, width 200 give 600<640
			// and 700>440, so the x test passes; at x=640 it fails, because the edges only touch.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing until a show method or metric getter has obtained the manager.
	 */
	public static void updateViewLayout(View view, LayoutParams params) {
		if (null == windowManager) {
			return;
		}
		windowManager.updateViewLayout(view, params);
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		if (windowManager == null) {
			// Only the first context passed is used; later calls return the cached manager
			// whatever context they receive.
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @param context
	 *            context
	 * @return 返回屏幕宽
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindowManager(context);
		// Fills the metrics from the default display; getScreenWidth takes the width in pixels and
		// getScreenDensity the density scale factor.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕密度
	 */
	public static float getScreenDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindowManager(context);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	
	/**
	 * 设置cancelPending标志
	 *   
	 * @param isPending true标识为正在请求用户是否关闭，false为初始值
	 */
	public static void setCancelPending(boolean isPending){
		// Only stores the flag; this class never reads it except in isCancelPending.
		cancelPending = isPending;
	}
	
	/**
	 * 判断当前是否正在处于请求用户是否关闭悬浮球流程中。以避免多个确认框的问题
	 * 
	 * @return true为正在请求用户确认
	 */
	public static boolean isCancelPending(){
		return cancelPending;
	}
	
	/**
	 * 返回小悬浮窗对象
	 *  
	 * @return 小悬浮窗，未创建时为null
	 */
	public static FloatWindowSmallView getFloatWindow(){
		return floatSmallView;
	}
	

}
