/*
 * Draws a floating overlay button that can be dragged, expanded into a row of icons, and used to
 * open web pages. The view only changes the shared WindowManager.LayoutParams given through
 * setParams, and pushes every change through MyWindowManager, so setParams must be called before
 * any touch arrives. In small mode, a drag follows the finger and shows a remove area. Releasing
 * it over that area hides the window; otherwise it snaps to the nearest side. A release within 20
 * pixels of the press counts as a tap and expands the window. In expanded mode, a tap picks a
 * section of smallWidth pixels: the section at the docked edge collapses the window, and the
 * others open GameWebViewActivity through a jump URL built from the logged-in user's jump key.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.net.URLEncoder;

/**
 * 悬浮窗
 */
public class FloatWindowSmallView extends LinearLayout {

	/**
	 * Static and overwritten by each constructor with the small image's layout size, so it can be
	 * read without an instance.
	 */
	public static int viewWidth;
	public static int viewHeight;

	private Context context;

	private ImageView smallImage;
	private ImageView leftHalfImage;
	private ImageView rightHalfImage;
	private ImageView leftBigImage;
	private ImageView rightBigImage;

	/**
	 * These are the layout widths and heights from the XML, so they must be fixed pixel sizes.
	 * smallWidth is also the divisor that splits the expanded window into sections.
	 */
	private int smallWidth;
	private int smallHeight;
	private int bigWidth;

	/**
	 * This is the same object MyWindowManager lays out. It is null until setParams is called, and
	 * every touch path dereferences it.
	 */
	private WindowManager.LayoutParams layoutParams;

	private float pressRawX;
	private float pressRawY;		// 点击的位置
	/**
	 * Set to the press point on down and then to the latest pointer point on each small-mode move.
	 * Comparing it with pressRaw gives the drag distance.
	 */
	private float downRawX;
	private float downRawY;
	/**
	 * This is the touch offset inside the view, so that dragging keeps the same point of the
	 * button under the finger.
	 */
	private float touchX;
	private float touchY;

	/**
	 * updateViewPosition follows the finger while this is true and snaps to an edge once it is
	 * false.
	 */
	private boolean pressed;
	private boolean smallMode;

	/**
	 * Written only by expand. openSection uses it to pick which end of the row is the collapse
	 * section.
	 */
	private boolean dockedLeft = false;
	/**
	 * Read once here, while updateViewPosition reads the screen width again on every call. expand
	 * and shrink use this cached value.
	 */
	private int screenWidth;

	public FloatWindowSmallView(Context context) {
		super(context);
		this.context = context;

		View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("float_window_small", "layout", context.getPackageName()), null);
		smallImage = view.findViewById(context.getResources().getIdentifier("small_float_img", "id", context.getPackageName()));
		leftHalfImage = view.findViewById(context.getResources().getIdentifier("half_float_img_left", "id", context.getPackageName()));
		rightHalfImage = view.findViewById(context.getResources().getIdentifier("half_float_img_right", "id", context.getPackageName()));
		leftBigImage = view.findViewById(context.getResources().getIdentifier("big_float_img_left", "id", context.getPackageName()));
		rightBigImage = view.findViewById(context.getResources().getIdentifier("big_float_img_right", "id", context.getPackageName()));

		// 设置好视图相关参数
		smallWidth = smallImage.getLayoutParams().width;
		smallHeight = smallImage.getLayoutParams().height;
		bigWidth = leftBigImage.getLayoutParams().width;

		viewWidth = smallWidth;
		viewHeight = smallHeight;

		addView(view);
		screenWidth = MyWindowManager.getScreenWidth(context);
		smallMode = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			touchX = event.getX();
			touchY = event.getY();
			pressRawX = event.getRawX();
			pressRawY = event.getRawY();
			downRawX = event.getRawX();
			// On down, the press point and the latest point start out equal, so a tap with no move
			// has a distance of 0 and is treated as a click.
			downRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// pressed is cleared first so that updateViewPosition below snaps to an edge instead
			// of following the finger.
			pressed = false;

			if (smallMode) {
				if (MyWindowManager.isRemoveAreaShown()) {
					if (MyWindowManager.isOverlapping()) {
						removeFloatWindow();
					} else {
						MyWindowManager.resetRemoveArea(context);
					}
				} else {
					updateViewPosition();
					MyWindowManager.hideCancelLauncher(context);
				}

				// For example, a press at (100, 200) and a last move at (115, 210) give distances
				// of 15 and 10, so this is a tap and the window expands. This test runs after the
				// remove or snap handling above.
				if ((int) Math.abs(downRawX - pressRawX) <= 20 && (int) Math.abs(downRawY - pressRawY) <= 20) {	// 抬起的位置在按下位置的20像素之内，表示是单击
					switchMode();
				}
			} else {
				int xOffset = (int) (downRawX - layoutParams.x);
				// Integer division picks the section. For example, with smallWidth 60, window x 0
				// and a touch at raw x 130, xOffset is 130 and the section is 2.
				openSection(xOffset / smallWidth);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored in expanded mode, so the big window cannot be dragged.
			if (smallMode) {
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				
				int dx = (int) Math.abs(downRawX - pressRawX);
				int dy = (int) Math.abs(downRawY - pressRawY);
				// Moves under 20 pixels on both axes are ignored, so slight jitter during a tap
				// does not start a drag or show the remove area.
				boolean isActionMove = dx > 20 || dy > 20;
				if (isActionMove) {
					updateRemoveArea();	// 移动悬浮框
					updateViewPosition();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}

	/**
	 * 根据按下状态显示或隐藏移除区域
	 */
	private void updateRemoveArea() {
		if (pressed) {
			MyWindowManager.showCancelLauncher(context);
		} else {
			MyWindowManager.hideCancelLauncher(context);
		}
	}

	/**
	 * 修正小悬浮窗位置
	 */
	public void updateViewPosition() {
		int width = MyWindowManager.getScreenWidth(context);
		if (pressed) {
			layoutParams.x = (int) (downRawX - touchX);
			layoutParams.y = (int) (downRawY - touchY);
		} else {
			// 修正位置
			layoutParams.x = layoutParams.x > width / 2 ? (width - layoutParams.width) : 0;	// 修正左右位置
		}
		MyWindowManager.updateViewLayout(this, layoutParams);
		MyWindowManager.updateCancelLauncher();
	}

	private void removeFloatWindow() {
		try {
			// Any exception from hiding is printed and swallowed, so a release over the remove
			// area never crashes the touch handler.
			MyWindowManager.hideFloatWindow(context);
			MyWindowManager.hideCancelLauncher(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击悬浮框后进入大悬浮框或缩小回小悬浮框
	 */
	private void switchMode() {
		if (smallMode) {
			expand();
			smallMode = false;
		} else {
			shrink();
			smallMode = true;
		}
		MyWindowManager.updateViewLayout(this, layoutParams);	// 修改位置后需要更新布局
	}

	/**
	 * 小悬浮窗变大
	 */
	private void expand() {
		smallImage.setVisibility(View.GONE);
		// 小悬浮窗在左半边
		if (layoutParams.x <= screenWidth / 2) {
			layoutParams.width = bigWidth;
			leftBigImage.setVisibility(View.VISIBLE);
			dockedLeft = true;
		} else {	// 小悬浮窗在右半边，大悬浮窗贴靠右边显示
			layoutParams.width = bigWidth;
			// On the right half, x moves so that the wider window's right edge meets the screen
			// edge, which is screenWidth minus bigWidth.
			layoutParams.x = screenWidth - layoutParams.width;
			rightBigImage.setVisibility(View.VISIBLE);
			dockedLeft = false;
		}
	}

	/**
	 * 大悬浮窗变回小悬浮窗
	 */
	private void shrink() {
		layoutParams.width = smallWidth;
		// Any x above 0 is treated as right-docked and moved to screenWidth minus smallWidth, so a
		// window left of center but not at 0 also jumps right.
		if (layoutParams.x > 0) {	// 不在左边时贴靠右边
			layoutParams.x = screenWidth - layoutParams.width;
		}
		smallImage.setVisibility(View.VISIBLE);
		leftBigImage.setVisibility(View.GONE);
		rightBigImage.setVisibility(View.GONE);
	}

	/**
	 * 点击悬浮框的各个图标后的响应事件
	 */
	private void openSection(int section) {
		int item = 0;
		// When docked left, section 0 collapses the window and sections 1 to 5 map to items 0 to
		// 4. When docked right, section 5 collapses it and sections 0 to 4 map directly. An item
		// outside 0 to 4 matches no case, so title and loadUrl stay empty strings.
		if (dockedLeft) {
			if (section == 0) {
				switchMode();
				return;
			} else {
				item = section - 1;
			}
		} else {
			if (section == 5) {
				switchMode();
				return;
			} else {
				item = section;
			}
		}

		String title = "";
		String loadUrl = "";
		String jumpKeyUrl = "";
		User user = null;
		switch (item) {
		case 0:	// 帐号中心
			title = "帐号中心";
			// The account page gets the game id, the URL-encoded game name and the current time in
			// milliseconds as t. The service page below gets only the id and the time.
			loadUrl = "http://portal.example/mobile/account/index.html?gameId=" + NiuxMobileGame.getInstance().getGameID() + "&gameName=" + URLEncoder.encode(NiuxMobileGame.getInstance().getGameName()) + "&t=" + System.currentTimeMillis();
			break;
		case 1:			// 礼包
			title = "礼包";
			loadUrl = "http://mall.example/scoremall/gamegift/sdk/index.html?advno=201508271024314997";
			break;
		case 2:		// 活动
			title = "活动";
			loadUrl = "http://mall.example/scoremall/activities/sdk_actlist.html?advno=201508170092944124";
			break;
		case 3:			// 游戏列表
			title = "游戏中心";
			loadUrl = "http://mall.example/scoremall/gamecenter/sdk/index.html?advno=201508273917261287";
			break;
		case 4:		// 客服中心
			title = "客服中心";
			loadUrl = "http://portal.example/mobile/kf/index.html?gameId=" + NiuxMobileGame.getInstance().getGameID() + "&t=" + System.currentTimeMillis();
			break;
		}
		// 添加登录跳转信息
		user = NiuxMobileGame.getInstance().getLoginUser();
		// The target page URL is itself URL-encoded as the u1 parameter of the jump URL, next to
		// the user's jump key. This needs getLoginUser to return a user.
		jumpKeyUrl = "https://jump.example/jump/?jump_key=" + user.getJumpKey() + "&u1=" + URLEncoder.encode(loadUrl);
		
		// 启动游戏窗口
		Intent intent = new Intent(context, GameWebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		// 非Activity的Context启动Activity需要加这个标签
		// The page opens under the keys loadurl and loadtitle, and the floating window stays in
		// its current mode.
		intent.putExtra("loadurl", jumpKeyUrl);
		intent.putExtra("loadtitle", title);
		context.startActivity(intent);
	}
}
