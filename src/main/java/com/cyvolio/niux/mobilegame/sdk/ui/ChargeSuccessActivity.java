/*
 * Shows the charge-success screen and reports the finished charge to the game. onCreate loads the
 * layout by resource name, then initViews binds the views and wires the close handlers, then
 * fillData fills the nickname, amount and game name and calls the game listener's onChargeFinish.
 * The back key, the title bar's left button and the finish button each set result 1, finish, and
 * play the same slide-out animation. ChargeWebActivity treats result 1 as success and closes
 * itself too.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolio.niux.mobilegame.sdk.common.ui.SimpleTitleBar;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;

/**
 * 充值成功
 */
public class ChargeSuccessActivity extends Activity {

	private static final String TAG = ChargeSuccessActivity.class.getSimpleName();

	private SimpleTitleBar titleBar;		// 标题栏

	private TextView nicknameView;		// 昵称
	private TextView moneyView;			// 充值金额
	private TextView gameNameView;		// 游戏名

	private Button finishButton;			// 完成按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置ContentView
		int layoutId = getResources().getIdentifier("payment_success", "layout", getPackageName());
		// Resource ids are looked up by name through getIdentifier rather than through R, so the
		// layout, view and animation names used here must exist in the packaged resources.
		setContentView(layoutId);
		initViews();
		// initViews must run first, because fillData writes into the views that initViews finds.
		fillData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 按下返回键时执行,动画切换
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int animationShowId = getResources().getIdentifier("translate_between_interface_left_in", "anim", getPackageName());
			int animationHideId = getResources().getIdentifier("translate_between_interface_right_out", "anim", getPackageName());

			// Result 1 is the code that ChargeWebActivity.onActivityResult checks before closing
			// itself as well.
			setResult(1);		// 表示充值成功
			finish();
			// overridePendingTransition is called right after finish so that the left-in/right-out
			// pair replaces the default exit animation.
			overridePendingTransition(animationShowId, animationHideId);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化视图组件，包括：标题栏，充值界面的一些信息，完成按钮
	 */
	private void initViews() {
		titleBar = findViewById(getResources().getIdentifier("charge_title", "id", getPackageName()));
		nicknameView = findViewById(getResources().getIdentifier("text_view_account_nickname", "id", getPackageName()));
		moneyView = findViewById(getResources().getIdentifier("text_view_money_num", "id", getPackageName()));
		gameNameView = findViewById(getResources().getIdentifier("text_view_game_name", "id", getPackageName()));
		finishButton = findViewById(getResources().getIdentifier("button_finish", "id", getPackageName()));

		titleBar.setTitleText("充值成功");
		// The title bar's left button repeats the back-key exit, so it also reports success rather
		// than cancel.
		titleBar.setBtnLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int animationShowId = getResources().getIdentifier("translate_between_interface_left_in", "anim", getPackageName());
				int animationHideId = getResources().getIdentifier("translate_between_interface_right_out", "anim", getPackageName());

				setResult(1);		// 表示充值成功
				finish();
				overridePendingTransition(animationShowId, animationHideId);
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int animationShowId = getResources().getIdentifier("translate_between_interface_left_in", "anim", getPackageName());
				int animationHideId = getResources().getIdentifier("translate_between_interface_right_out", "anim", getPackageName());

				setResult(1);		// 表示充值成功
				finish();
				overridePendingTransition(animationShowId, animationHideId);
			}
		});
	}

	/**
	 * 填充视图，主要包括：昵称，充值面额，游戏名
	 */
	private void fillData() {
		// If the extra is missing, money defaults to 0, and serverId and orderId are null. All
		// three are passed unchanged to onChargeFinish.
		int money = getIntent().getIntExtra("money", 0);
		String serverId = getIntent().getStringExtra("serverid");
		String orderId = getIntent().getStringExtra("orderid");

		nicknameView.setText(LoginService.getInstance().getUser().getName());			// 昵称
		moneyView.setText(String.valueOf(money));								// 充值面额
		// fillData runs from onCreate, so onChargeFinish fires each time onCreate runs for this
		// screen, before the user presses any button.
		gameNameView.setText(NiuxMobileGame.getInstance().getGameName());		// 游戏名

		// 将充值信息回调给游戏客户端
		NiuxMobileGame.getInstance().getListener().onChargeFinish(money, serverId, orderId);
	}
}
