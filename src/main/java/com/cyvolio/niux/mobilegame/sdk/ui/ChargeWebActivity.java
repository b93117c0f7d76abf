/*
 * Shows a third-party payment page in a WebView and turns its result into an activity result.
 * onCreate calls initViews, which binds the views, wires the cancel button and starts loading the
 * pay URL, and then readIntentExtras, which stores the charge data and sets the title. The
 * WebViewClient uses the loading flag to switch between the tips panel and the page. Any page
 * start whose URL contains "status" is passed to checkPayResult. When that status is S and the
 * activity is resumed, it opens ChargeSuccessActivity; when that screen returns result 1, this
 * activity also sets result 1 and finishes. The back key and the cancel button set result 2
 * instead.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvolio.niux.mobilegame.sdk.constants.ChargeWay;

import java.net.URLDecoder;

/**
 * 充值界面，显示三方支付界面的地方
 */
public class ChargeWebActivity extends Activity {

	private static final String TAG = ChargeWebActivity.class.getSimpleName();

	private TextView leftButton;			// 标题栏-取消按钮
	private TextView titleView;			// 标题栏-文字标签

	private WebView webView;				// 充值网页
	private ProgressBar progressBar;		// 读取进度条
	private LinearLayout tipsLayout;		// 读取信息的视图
	private LinearLayout webLayout;		// 充值页面

	private boolean loading = false;		// 页面是否在读取中
	/**
	 * This flag gates checkPayResult, so the success screen is started only while this activity is
	 * in the foreground. It becomes true in onResume and false in onStop.
	 */
	private boolean resumed = false;		// Activity是否已经进入Resume状态

	// 支付信息
	private int chargeWay;
	/**
	 * Filled in readIntentExtras and forwarded to ChargeSuccessActivity under the same extra keys.
	 */
	private int money;
	private String serverId;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置ContentView
		int layoutId = getResources().getIdentifier("payment_to_web", "layout", getPackageName());
		setContentView(layoutId);
		initViews();
		// loadPayUrl has already run inside initViews. The WebView callbacks that read these
		// fields are delivered on the main thread after onCreate returns, so by then the fields
		// are set.
		readIntentExtras();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The flag is cleared in onStop rather than onPause, so a paused activity that is still
		// visible still counts as resumed.
		resumed = false;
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

			// Result 2 tells the caller that the charge was cancelled; success uses 1.
			setResult(2);		// 取消充值
			finish();
			overridePendingTransition(animationShowId, animationHideId);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 充值成功之后进入到此界面
	 * 此界面应关闭，并将activity的返回值改成正常
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");

		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1, which ChargeSuccessActivity always sets when it closes, makes this page
		// close too. The request code is not checked, and any other result leaves the payment page
		// open.
		if(resultCode == 1) {
			// 成功执行，此界面应关闭
			int animationShowId = getResources().getIdentifier("translate_between_interface_left_in", "anim", getPackageName());
			int animationHideId = getResources().getIdentifier("translate_between_interface_right_out", "anim", getPackageName());

			setResult(1);		// 表示充值成功
			finish();
			overridePendingTransition(animationShowId, animationHideId);
		}
	}

	/**
	 * 初始化视图组件，包括：标题栏，网页view，读取进度条view
	 */
	private void initViews() {
		leftButton = findViewById(getResources().getIdentifier("titlebar_left", "id", getPackageName()));
		titleView = findViewById(getResources().getIdentifier("titlebar_title", "id", getPackageName()));

		webView = findViewById(getResources().getIdentifier("web_view_charge", "id", getPackageName()));
		progressBar = findViewById(getResources().getIdentifier("pb_charge_tips", "id", getPackageName()));
		tipsLayout = findViewById(getResources().getIdentifier("ll_charge_tips", "id", getPackageName()));
		webLayout = findViewById(getResources().getIdentifier("ll_charge_web", "id", getPackageName()));

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int animationShowId = getResources().getIdentifier("translate_between_interface_left_in", "anim", getPackageName());
				int animationHideId = getResources().getIdentifier("translate_between_interface_right_out", "anim", getPackageName());

				setResult(2);		// 取消充值
				finish();
				overridePendingTransition(animationShowId, animationHideId);
			}
		});

		// The load starts here, before readIntentExtras has run; see onCreate.
		loadPayUrl();
	}

	/**
	 * 读取外部传值
	 */
	private void readIntentExtras() {
		// If the extra is missing, the charge way defaults to ChargeWay.Alipay and money to 0. The
		// charge way only picks the title text and is forwarded as an extra.
		chargeWay = getIntent().getIntExtra("chargeway", ChargeWay.Alipay);
		money = getIntent().getIntExtra("money", 0);

		titleView.setText(ChargeWay.getWayName(chargeWay));		// 充值方式名

		// 支付信息
		serverId = getIntent().getStringExtra("serverid");
		orderId = getIntent().getStringExtra("orderid");
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadPayUrl() {
		String payUrl = getIntent().getStringExtra("payurl");

		WebSettings webSettings = webView.getSettings();
		// JavaScript is turned on for every page this WebView loads, including pages reached
		// through redirects.
		webSettings.setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(TAG, "Start Url : " + url);
				// A redirect chain can start several pages before one finishes. The loading flag
				// makes sure the tips panel is shown only once and hidden only once. For example,
				// start A shows it, start B does nothing, and finish B hides it.
				if (!loading) {
					showLoading();
					webLayout.setVisibility(View.GONE);
					view.requestFocus();
				}

				// The test matches "status" anywhere in the URL, so checkPayResult still has to
				// read the real status parameter.
				if (url.contains("status")) {
					checkPayResult(url);
				}
				
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "Finish Url : " + url);
				if (loading) {
					hideLoading();
					webLayout.setVisibility(View.VISIBLE);
					view.requestFocus();
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
        webSettings.setLoadWithOverviewMode(true);  
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
		webView.requestFocus();
		webView.loadUrl(payUrl);
	}

	/**
	 * 获取充值的返回值，并进行处理!
	 * @param payResult 带有status参数的页面地址，status为S表示成功
	 */
	public void checkPayResult(String payResult) {
		// The whole URL is decoded first, so a fully encoded redirect such as "...%3Fstatus%3DS"
		// becomes "...?status=S" and getQueryParameter can find the parameter.
		payResult = URLDecoder.decode(payResult);	// 解码
		String statusCode = Uri.parse(payResult).getQueryParameter("status");		// 响应码
		// A missing parameter gives null and fails the equals test. Any status other than exactly
		// "S", or a paused activity, leaves the page showing with no result set.
		if("S".equals(statusCode) && resumed) {
			// 充值成功，跳转到成功界面
			int animationShowId = getResources().getIdentifier("translate_between_interface_right_in", "anim", getPackageName());
			int animationHideId = getResources().getIdentifier("translate_between_interface_left_out", "anim", getPackageName());
			Intent intent = new Intent();
			intent.putExtra("chargeway", chargeWay);
			intent.putExtra("money", money);
			intent.putExtra("serverid", serverId);
			intent.putExtra("orderid", orderId);
			intent.setClass(this, ChargeSuccessActivity.class);

			// Request code 1 is not checked in onActivityResult; only the child's result code
			// matters there.
			startActivityForResult(intent, 1);
			overridePendingTransition(animationShowId, animationHideId);
		}
	}

	/**
	 * 显示等待界面
	 */
	public void showLoading() {
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		tipsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏等待界面
	 */
	public void hideLoading() {
		loading = false;
		progressBar.setVisibility(View.GONE);
		tipsLayout.setVisibility(View.GONE);
	}
}
