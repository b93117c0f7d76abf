/*
 * Runs the account-and-password registration screen: it prefills a generated account and password,
 * asks the shared registration utility whether a picture code is needed, and submits the form
 * through that same utility. Replies arrive asynchronously through three handlers bundled in one
 * RegisterListener. The first records whether a code is needed and requests one. The second shows
 * the code image and keeps its key and type for the next submit. The third either closes the
 * screen with the account data or shows an error popup on the relevant field. The listener is
 * attached in onCreate before the check is made and detached in onDestroy.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.common.register.XLRegisterUtil;
import com.cyvolio.niux.mobilegame.sdk.handler.ImageCodeHandler;
import com.cyvolio.niux.mobilegame.sdk.handler.RegisterResultHandler;
import com.cyvolio.niux.mobilegame.sdk.handler.RequestHandler;
import com.cyvolio.niux.mobilegame.sdk.constants.RegisterResult;
import com.cyvolio.niux.mobilegame.sdk.listener.RegisterListener;
import com.cyvolio.niux.mobilegame.sdk.services.StatReporter;
import com.cyvolio.niux.mobilegame.sdk.util.RegexUtils;
import com.cyvolio.niux.mobilegame.sdk.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

public class RegisterActivity extends Activity {

	private final static String TAG = RegisterActivity.class.getSimpleName();
	private EditText usernameInput;
	private EditText passwordInput;
	/**
	 * Password read by the most recent submitRegister call; null until the first submit, and
	 * returned by getPassword.
	 */
	private String password;
	private LinearLayout verifyCodeLayout;
	private EditText verifyCodeInput;
	private ImageView verifyCodeImage;
	/**
	 * Key and type that came with the last code image; both are sent with every registration
	 * request and replaced each time a new image arrives.
	 */
	private String verifyKey = "";
	private String verifyType = "";
	private LinearLayout submitLayout;
	private PopupWindow errorPopup;
	/**
	 * View id of the field the error popup currently points at, or -1 when no popup is shown; the
	 * text watchers compare against it so typing clears the popup only on its own field.
	 */
	private int errorAnchorId = -1;
	private TextView titleText;
	private TextView leftButton;
	private TextView bottomTipView;
	private XLRegisterUtil registerUtil;
	private RegisterListener registerListener;
	/**
	 * Set from the server's answer to the code check; until that answer arrives it stays false, so
	 * tapping the code image does nothing.
	 */
	private boolean needVerifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by resource name at run time, so renaming those
		// resources breaks this screen without a compile error.
		setContentView(getResources().getIdentifier("xlniu_register", "layout", getPackageName()));
		initViews();
		bindListeners();
		needVerifyCode = false;

		registerUtil = XLRegisterUtil.getInstance();
		// Each handler receives one kind of reply; the listener bundles all three so the shared
		// utility can route code-check, code-image and registration replies to this screen.
		IsNeedVerifyCodeHandler isNeedVerifyCodeHandler = new IsNeedVerifyCodeHandler(this);
		VerifyCodeHandler imageCodeHandler = new VerifyCodeHandler(this);
		RegisterHandler registerHandler = new RegisterHandler(this);
		registerListener = new RegisterListener(isNeedVerifyCodeHandler, imageCodeHandler, registerHandler);
		// Attaching before the check below ensures the reply to that check has a listener to
		// reach.
		registerUtil.attachListener(registerListener);
		XLRegisterUtil.getInstance().checkIsNeedVerifyCode();

		// Runs after bindListeners, so setting the text fires the watchers; with no popup shown
		// they change nothing.
		fillDefaultAccount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		registerUtil.dettachListener(registerListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		usernameInput = ViewUtils.findViewByNameAs(EditText.class, "xlniu_register_et_username", this);
		passwordInput = ViewUtils.findViewByNameAs(EditText.class, "xlniu_register_et_userpwd", this);
		verifyCodeLayout = ViewUtils.findViewByNameAs(LinearLayout.class, "xlniu_register_ll_verifycode", this);
		verifyCodeInput = ViewUtils.findViewByNameAs(EditText.class, "xlniu_register_et_verifycode", this);
		verifyCodeImage = ViewUtils.findViewByNameAs(ImageView.class, "xlniu_register_iv_verifycode", this);
		submitLayout = ViewUtils.findViewByNameAs(LinearLayout.class, "xlniu_register_ll_submit", this);
		titleText = ViewUtils.findViewByNameAs(TextView.class, "titlebar_title", this);
		leftButton = ViewUtils.findViewByNameAs(TextView.class, "titlebar_left", this);
		titleText.setText("星河注册");
		bottomTipView = ViewUtils.findViewByNameAs(TextView.class, "text_view_bottom_tip", this);
	}

	private void bindListeners() {
		usernameInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		usernameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing here clears the error popup only when the popup is anchored on this
				// field.
				dismissErrorTipIfFocused(usernameInput.getId());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dismissErrorTipIfFocused(passwordInput.getId());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwordInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is what an Enter key press reports, so both Done and Enter submit the
				// form.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					submitRegister();
					return true;
				} else {
					return false;
				}
			}
		});

		verifyCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dismissErrorTipIfFocused(verifyCodeInput.getId());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		verifyCodeInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Unlike the password field, Next also submits from the code field.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT) {
					submitRegister();
					return true;
				} else
					return false;
			}
		});

		verifyCodeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Refreshes only after the server said a code is required; the new image arrives
				// through VerifyCodeHandler.
				if (needVerifyCode)
					XLRegisterUtil.getInstance().getVerifyCode("m"); // 点击图片刷新验证码
			}
		});

		submitLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				submitRegister();
			}
		});

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});

		bottomTipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPhoneRegister();
			}
		});
	}

	/**
	 * Opens the phone registration screen with flag 1 under request code 10000 and closes this
	 * one.
	 */
	private void gotoPhoneRegister() {
		Intent intent = new Intent(RegisterActivity.this, PhoneRegisterActivity.class);
		intent.putExtra("phoneRegisterOrLogin", 1);
		this.startActivityForResult(intent, 10000);
		RegisterActivity.this.finish();
	}

	/**
	 * Validates the account and then the password, stopping at the first failure with a popup on
	 * that field. Only when both pass does it send them, the typed code, the stored key and type,
	 * and the peer id to the registration utility, whose answer arrives in RegisterHandler.
	 */
	private void submitRegister() {
		// The account is trimmed and lowercased before checking, so " User123 " becomes "user123",
		// which matches the pattern.
		String username = usernameInput.getText().toString().trim().toLowerCase();
		if (!RegexUtils.matches(username, "^[0-9a-z]{6,15}$")) // 6-15位数字或字母
		{
			showErrorTip("帐号由6-15位数字或字母组成", usernameInput);
			return;
		}
		// Writes the normalised account back so the field shows exactly what is sent.
		usernameInput.setText(username);

		password = passwordInput.getText().toString();
		// The password is not trimmed, and a space is not in the allowed set, so any space makes
		// it fail.
		if (!RegexUtils.matches(password, "^[0-9a-zA-Z-`=;',./~!@#$%^&*()_+|{}:\"<>?]{6,15}$")) // 6-15位字符
		{
			showErrorTip("密码由6到15位字符组成", passwordInput);
			return;
		}
		// The code, key and type are passed on every submit, whether or not a code was requested.
		String verifyCode = verifyCodeInput.getText().toString().trim();
		XLRegisterUtil.getInstance().userNameRegister(username, password, verifyCode, verifyKey, verifyType,
				XLUserUtil.getInstance().getPeerId());
	}

	private void dismissErrorTipIfFocused(int viewId) {
		if (viewId == errorAnchorId)
			dismissErrorTip();
	}

	/**
	 * Resets both the popup and the anchor id so a later showErrorTip starts fresh; does nothing
	 * when no popup exists.
	 */
	private void dismissErrorTip() {
		if (errorPopup == null)
			return;

		try {
			if (errorPopup.isShowing())
				errorPopup.dismiss();
			errorPopup = null;
			errorAnchorId = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any popup already shown and inflates the tip layout by resource name. It places the
	 * tip one anchor height above the anchor's window position; for example, an anchor at (40,
	 * 400) with height 48 puts the tip at (40, 352). It then records the anchor id and moves focus
	 * to that field; any failure is only printed.
	 */
	private void showErrorTip(String errMsg, View anchorView) {
		try {
			dismissErrorTip();
			int layoutId = getResources().getIdentifier("login_error_tip", "layout", getPackageName());
			View tip = LayoutInflater.from(this).inflate(layoutId, null);
			int tipId = getResources().getIdentifier("tip", "id", getPackageName());
			TextView tvMessage = tip.findViewById(tipId);
			tvMessage.setText(errMsg);
			// 手动计算 errorTip的位置
			int[] loc = new int[2];
			anchorView.getLocationInWindow(loc);
			loc[1] -= anchorView.getMeasuredHeight();
			// Created non-focusable so focus and the keyboard stay with the anchor field.
			errorPopup = new PopupWindow(tip, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			errorPopup.setOutsideTouchable(true);
			errorPopup.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, loc[0], loc[1]);
			errorAnchorId = anchorView.getId();
			anchorView.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives the answer to checkIsNeedVerifyCode: stores the flag on the activity and, when it
	 * is true, immediately asks for the first code image.
	 */
	public static class IsNeedVerifyCodeHandler extends RequestHandler {
		RegisterActivity activity;

		public IsNeedVerifyCodeHandler(RegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle data = msg.getData();
				activity.needVerifyCode = data.getBoolean("isNeedVerifyCode");
				if (activity.needVerifyCode)
					XLRegisterUtil.getInstance().getVerifyCode("m");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the received code image, keeps its key and type for the next submit, and makes the
	 * code row visible.
	 */
	public static class VerifyCodeHandler extends ImageCodeHandler {
		RegisterActivity activity;

		public VerifyCodeHandler(RegisterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle data = msg.getData();
				Bitmap bitmap = data.getParcelable("verifyCodeBitMap");
				activity.verifyCodeImage.setImageBitmap(bitmap);
				activity.verifyKey = data.getString("verifyKey");
				activity.verifyType = data.getString("verifyType");
				activity.verifyCodeLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Handles the registration answer: msg.arg1 is the status code and the bundle carries the
	 * account fields. Status and user id go to StatReporter for every answer, before the branch on
	 * status.
	 */
	public static class RegisterHandler extends RegisterResultHandler {
		public WeakReference<RegisterActivity> activityRef;

		RegisterHandler(RegisterActivity activity) {
			activityRef = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				RegisterActivity activity = activityRef.get();
				int statusCode = msg.arg1;
				Bundle data = msg.getData();
				String sessionKey = data.getString("sessionkey");
				int userId = data.getInt("userid");
				String password = data.getString("password");
				String checkSum = data.getString("checkSum");
				String username = data.getString("username");
				StatReporter.reportRegister(String.valueOf(userId), "", statusCode);

				// Status 0 returns the account fields to the calling activity with result code
				// 10000 and closes the screen.
				if (statusCode == 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("userid", userId);
					bundle.putString("sessionkey", sessionKey);
					bundle.putString("password", password);
					bundle.putString("checkSum", checkSum);
					bundle.putString("username", username);

					intent.putExtras(bundle);

					activity.setResult(10000, intent);
					activity.finish();
				} else {
					// On failure a fresh code is fetched when the code row is showing or the
					// status is 600, but only if the server said a code is needed.
					if (activity.verifyCodeLayout.getVisibility() == View.VISIBLE || statusCode == 600)
						if (activity.needVerifyCode)
							XLRegisterUtil.getInstance().getVerifyCode("m");

					String resultMsg = RegisterResult.getResultMessage(statusCode);
					// The popup goes on the username field by default, on the password field for
					// status 701 and on the code field for status 600; its text comes from
					// RegisterResult.
					EditText anchorView = activity.usernameInput;
					if (statusCode == 701)
						anchorView = activity.passwordInput;
					else if (statusCode == 600)
						anchorView = activity.verifyCodeInput;
					activity.showErrorTip(resultMsg, anchorView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Prefills an account made of "niu" and the current milliseconds without their first two
	 * digits, plus an 8-character random password. For example, 1234567890123 gives
	 * "niu34567890123", 14 characters and within the 6-15 account rule.
	 */
	private void fillDefaultAccount() {
		String usernameStr = "niu" + String.valueOf(System.currentTimeMillis()).substring(2);
		String password = randomPassword(8);
		usernameInput.setText(usernameStr);
		passwordInput.setText(password);
	}

	/**
	 * Draws each character uniformly from the 62 digits and ASCII letters with SecureRandom. For
	 * lengths 6 to 15 the result therefore passes the password pattern in submitRegister.
	 */
	private static String randomPassword(int length) {
		String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	public String getPassword() {
		return password;
	}

}
