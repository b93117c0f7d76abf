/*
 * Shows a title bar and a WebView filled from the launching Intent: the loadtitle extra becomes
 * the title and the loadurl extra is loaded with JavaScript on. Layout and view ids are resolved
 * by name through getIdentifier, so payment_to_web must contain titlebar_left, titlebar_title and
 * web_view_charge.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 游戏网页界面：充值中心、悬浮窗和退出对话框打开的网页
 */
public class GameWebViewActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("payment_to_web", "layout", getPackageName()));

		TextView leftButton = findViewById(getResources().getIdentifier("titlebar_left", "id", getPackageName()));
		TextView titleView = findViewById(getResources().getIdentifier("titlebar_title", "id", getPackageName()));
		WebView webView = findViewById(getResources().getIdentifier("web_view_charge", "id", getPackageName()));

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left title-bar button just closes the screen; it does not step back through
				// the page's history first.
				finish();
			}
		});
		titleView.setText(getIntent().getStringExtra("loadtitle"));

		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("loadurl"));
	}
}
