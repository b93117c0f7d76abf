/*
 * A screen that registers or logs in with a phone number and a six-digit SMS code, with the mode
 * taken from an integer intent extra. onCreate attaches a RegisterListener, built from three
 * handlers, to the shared XLRegisterUtil and then asks whether an image code is needed; onDestroy
 * detaches it. Replies flow back through those handlers: the need-code reply requests an image,
 * the image reply shows it and stores its key and type, and the register reply saves the login and
 * closes the screen or shows an error. Validation and server errors appear as a single popup tip
 * above the field concerned, removed when that field's text changes.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvolio.common.register.XLRegisterUtil;
import com.cyvolio.niux.mobilegame.sdk.constants.RegisterResult;
import com.cyvolio.niux.mobilegame.sdk.handler.ImageCodeHandler;
import com.cyvolio.niux.mobilegame.sdk.handler.RegisterResultHandler;
import com.cyvolio.niux.mobilegame.sdk.handler.RequestHandler;
import com.cyvolio.niux.mobilegame.sdk.listener.RegisterListener;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.services.StatReporter;
import com.cyvolio.niux.mobilegame.sdk.util.SdkUtils;
import com.cyvolio.niux.mobilegame.sdk.util.RegexUtils;
import com.cyvolio.niux.mobilegame.sdk.util.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * 手机注册界面的实现类
 */
public class PhoneRegisterActivity extends Activity {
	private static final String logTag = PhoneRegisterActivity.class.getSimpleName();

	/**
	 * 手机注册相关
	 */
	private EditText phoneInput, verifyCodeInput, smsCodeInput;
	private LinearLayout verifyCodeLayout, submitLayout, loginLayout;
	private Button sendCodeButton;
	private ImageView verifyCodeImage;
	private boolean needVerifyCode;
	private TextView titleBarTitle, titleText, titleBarLeft;
	private String phone,verifyKey="", verifyType="";
	
	/**
	 * 手机注册工具类和监听者
	 */
	private XLRegisterUtil registerUtil;
	private RegisterListener registerListener;

	private PopupWindow tipPopup;
	private CountDownTimer smsTimer;
	private int tipAnchorId = -1;//当前显示的tip对应的控件ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is looked up by name at runtime, so it must exist in the resources of the
		// app's package.
		int id = this.getResources().getIdentifier("xlniu_phone_register",
				"layout", getPackageName());
		this.setContentView(id);
		
		// When the extra is absent the default 0 matches neither mode, so neither submit layout is
		// made visible and only a log line is written.
		int phoneRegOrLogin = getIntent().getIntExtra("phoneRegisterOrLogin", 0);
		// The views must be looked up before bindListeners attaches listeners to them.
		initViews(phoneRegOrLogin);
		bindListeners(phoneRegOrLogin);

		needVerifyCode = false;
		
		registerUtil = XLRegisterUtil.getInstance();
		
		// 定义处理用户是否需要验证码的handler
		IsNeedVerifyCodeHandler isNeedVerifyCodeHandler = new IsNeedVerifyCodeHandler(this);
		// 定义处理验证码图片的handler
		VerifyCodeHandler verifyCodeImgHandler = new VerifyCodeHandler(this);
		// 定义处理手机注册结果的handler
		PhoneRegisterHandler phoneRegisterHandler = new PhoneRegisterHandler(this);
		// 定义监听者
		registerListener = new RegisterListener(
				isNeedVerifyCodeHandler, 
				verifyCodeImgHandler,
				phoneRegisterHandler);
		
		// 将监听绑定到注册工具类
		registerUtil.attachListener(registerListener);

		// 检查是否需要输入验证码
		XLRegisterUtil.getInstance().checkIsNeedVerifyCode();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching stops later replies from reaching the views of a destroyed activity.
		registerUtil.dettachListener(registerListener);
		dismissTip();
		// The cooldown timer may still be running; cancelling it stops further ticks from touching
		// the button.
		if (smsTimer != null) {
			smsTimer.cancel();
		}
	}
	
	@Override
	protected void onResume() {                                       
		super.onResume();
    }	

	/**
	 * 初始化视图
	 */
	private void initViews(int phoneRegOrLogin) {
		
		phoneInput = ViewUtils.findViewByNameAs(EditText.class,
				"xlniu_phoneregister_et_phone", this);
		
		verifyCodeLayout = ViewUtils.findViewByNameAs(LinearLayout.class,
				"xlniu_phoneregister_ll_verifycode", this);
		
		verifyCodeInput = ViewUtils.findViewByNameAs(EditText.class,
				"xlniu_phoneregister_et_verifycode", this);
		
		smsCodeInput = ViewUtils.findViewByNameAs(EditText.class,
				"xlniu_phoneregister_et_smsverifycode", this);
		
		verifyCodeImage = ViewUtils.findViewByNameAs(ImageView.class,
				"xlniu_phoneregister_iv_verifycode", this);
		
		submitLayout = ViewUtils.findViewByNameAs(LinearLayout.class,
				"xlniu_phoneregister_ll_submit", this);
		loginLayout = ViewUtils.findViewByNameAs(LinearLayout.class,
				"layout_login", this);
		sendCodeButton = ViewUtils.findViewByNameAs(Button.class,
				"xlniu_phoneregister_btn_getsmsverifycode", this);

		titleText = ViewUtils.findViewByNameAs(TextView.class,
				"xlniu_phoneregister_tv_title", this);
		titleBarTitle = ViewUtils.findViewByNameAs(TextView.class,
				"titlebar_title", this);
		titleBarLeft = ViewUtils.findViewByNameAs(TextView.class,
				"titlebar_left", this);
		// Mode 2 shows the login layout and mode 1 shows the submit layout; both layouts run the
		// same submitPhoneRegister.
		if (phoneRegOrLogin == 2) {
			// 登录
			titleBarTitle.setText("手机号登录(无需注册)");
			titleText.setText("手机号登录(无需注册)");
			loginLayout.setVisibility(View.VISIBLE);
		} else if (phoneRegOrLogin == 1) {
			// 注册
			titleBarTitle.setText("手机号注册");
			titleText.setText("手机号注册");
			submitLayout.setVisibility(View.VISIBLE);
		} else {
			Log.d(logTag,"phoneRegisterOrLogin传参出错");
		}
	}

	/**
	 * 绑定监听
	 */
	private void bindListeners (int phoneRegOrLogin) {
		phoneInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a tip anchored to this field is dismissed, so typing here leaves a tip on
				// another field in place.
				dismissTipIfAnchored(phoneInput.getId());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		smsCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dismissTipIfAnchored(smsCodeInput.getId());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		smsCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is the action id reported for the Enter key, so a hardware Enter
				// submits as well as the Done key.
				if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) {
					return false;
				}
				submitPhoneRegister();
				return true;
			}

		});
		verifyCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				dismissTipIfAnchored(verifyCodeInput.getId());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		verifyCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Unlike the SMS field, this field also submits on the Next action.
				if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL
						&& actionId != EditorInfo.IME_ACTION_NEXT) {
					return false;
				}
				submitPhoneRegister();
				return true;
			}
		});
		verifyCodeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (needVerifyCode) {
					// A new image is requested only after the server has said a code is needed.
					XLRegisterUtil.getInstance().getVerifyCode("m");
				}

			}
		});
		submitLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPhoneRegister();
			}
		});
		loginLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPhoneRegister();
			}
		});
		titleBarLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When validation fails no request is sent, the button stays clickable and no
				// timer starts.
				if (!sendVerifyCode()) {
					return;
				}
				sendCodeButton.setClickable(false);

				// 设置120s冷却时间
				smsTimer = new CountDownTimer(120000, 1000) {
					int value = 120;

					@Override
					public void onTick(long millisUntilFinished) {
						sendCodeButton.setText(value-- + "s后重新发送");
					}

					@Override
					public void onFinish() {
						sendCodeButton.setText("获取验证码");
						sendCodeButton.setClickable(true);
					}
				}.start();
			}
		});
	}

	/**
	 * 用户提交注册
	 */
	private void submitPhoneRegister() {
		// This local variable shadows the field; the field is set only after both checks pass.
		String phone = phoneInput.getText().toString().trim();
		
		if(!validatePhoneNumber(phone)) {
			return;
		}
		
		String mobileCode = smsCodeInput.getText().toString().trim();
		// Requires exactly six digits: "012345" passes, while "12345" and "1234567" show the tip.
		if (!RegexUtils.matches(mobileCode, "^\\d{6}$")) {
			showTip("验证码由6位数字组成", smsCodeInput);
			return;
		}

		verifyCodeInput.getText().toString().trim();
		
		this.phone=phone ;
		// The result comes back asynchronously through PhoneRegisterHandler.
		XLRegisterUtil.getInstance().phoneRegister(phone, mobileCode);
	}

	/** 手机注册，发送并获取验证码 */
	private boolean sendVerifyCode() {
		String phone = phoneInput.getText().toString().trim();
		
		if(!validatePhoneNumber(phone)) {
			return false;
		}

		XLRegisterUtil.getInstance().sendPhoneMessage(phone, 1);
		
		return true;
	}
	
	/**
	 * 如果目前显示tip的控件与传入的控件ID一致，则取消tip显示
	 * @param resId 输入框之类的资源ID
	 */
	private void dismissTipIfAnchored(int resId) {
		// With no tip showing, tipAnchorId is -1 and tipPopup is null, so dismissTip returns at
		// once.
		if (resId == tipAnchorId) {
			dismissTip();
		}
	} 

	private void dismissTip() {
		if (tipPopup == null) {
			return;
		}
		try {
			if (tipPopup.isShowing()) {
				tipPopup.dismiss();
			}
			// Both fields are reset so that no later text change matches the old anchor.
			tipPopup = null;
			tipAnchorId = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTip(String errMsg, View anchor) {
		try {
			// Removing any earlier tip first keeps at most one tip on screen.
			dismissTip();

			int resId = getResources().getIdentifier("login_error_tip", "layout", getPackageName());
			View tip = LayoutInflater.from(this).inflate(resId, null);
			TextView tipView = tip.findViewById(getResources().getIdentifier("tip", "id", getPackageName()));
			tipView.setText(errMsg);

			int[] location = new int[2];
			anchor.getLocationInWindow(location); // 取得控件左上点的坐标
			// Example: an anchor whose top is at y=500 with measured height 80 gives y=420,
			// placing the tip just above the field.
			location[1] -= anchor.getMeasuredHeight(); // 向上偏移一个输入框大小

			// The popup is not focusable, so the input field keeps keyboard focus while the tip
			// shows.
			tipPopup = new PopupWindow(tip, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			tipPopup.setOutsideTouchable(true);
			tipPopup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, location[0], location[1]);
			tipAnchorId = anchor.getId();
			// Moving focus puts the cursor in the field the message refers to.
			anchor.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断用户是否需要验证码的Handler
	 */
	public static class IsNeedVerifyCodeHandler extends RequestHandler {
		/**
		 * A strong reference to the activity, unlike the weak reference PhoneRegisterHandler
		 * keeps.
		 */
		PhoneRegisterActivity activity;
		
		public IsNeedVerifyCodeHandler (PhoneRegisterActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleMessage (Message msg) {
			try {
				Bundle retData = msg.getData();
				// Bundle.getBoolean returns false for a missing key, so then no image is requested
				// and the code row stays hidden.
				activity.needVerifyCode = retData.getBoolean("isNeedVerifyCode");
				if (activity.needVerifyCode) {
					// The image reply arrives at VerifyCodeHandler.
					XLRegisterUtil.getInstance().getVerifyCode("m");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 验证码
	 */
	public static class VerifyCodeHandler extends ImageCodeHandler {
		 
		PhoneRegisterActivity activity;
		
		public VerifyCodeHandler(PhoneRegisterActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle retData = msg
						.getData();
				Bitmap verifyCodeBitmap =  retData.getParcelable("verifyCodeBitMap");
				// The row holding the code becomes visible only after the image and its key and
				// type are stored.
				activity.verifyCodeImage.setImageBitmap(verifyCodeBitmap);
				activity.verifyKey = retData.getString("verifyKey");
				activity.verifyType = retData.getString("verifyType");	
				activity.verifyCodeLayout.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 手机注册对应的Handler
	 */
	public static class PhoneRegisterHandler extends RegisterResultHandler {
		public WeakReference<PhoneRegisterActivity> activityRef;
		
		public PhoneRegisterHandler (PhoneRegisterActivity activity) {
			activityRef = new WeakReference<PhoneRegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// The reference is null once the activity has been collected; any exception from
				// that or later steps is caught and logged.
				PhoneRegisterActivity activity = activityRef.get();
				
				int retcode = msg.arg1;
				Bundle data = msg.getData();
				String username = data.getString("username");
				
				// Reported for each reply, success or failure; getInt gives 0 when the reply has
				// no user id.
				StatReporter.reportRegister(String.valueOf(data.getInt("userid")), "", retcode);
				
				// Code 0 marks the user as logged in, stores the returned user data and
				// credentials, and closes the screen.
				if (retcode == 0) {
					LoginService.getInstance().setIsLogin(true);
					LoginService.getInstance().setLoginUserInfo(data);
					SdkUtils.saveLoginUser(activity, data.getInt("userid"), username,
							data.getString("password"), 
							data.getString("checkSum"), 1);
					activity.finish();
					return;
				}
				// Code 600 puts its message under the SMS code field; every other code uses the
				// phone field, with the text from RegisterResult.
				if (retcode == 600) {
					activity.showTip(RegisterResult
							.getResultMessage(retcode),
							activity.smsCodeInput);
				} else {
					activity.showTip(RegisterResult
							.getResultMessage(retcode), activity.phoneInput);
				}
				
				
			} catch (Exception e) {
				Log.e(logTag, "手机注册失败" + e);
			}
		}
	}
	
	private boolean validatePhoneNumber(String phone) {	
		// TextUtils.isEmpty treats both null and "" as empty.
		if(TextUtils.isEmpty(phone)) {
			showTip("手机号不能为空", phoneInput);
			return false;
		}
		// Needs 11 digits starting with 1: "12345678901" passes, while "22345678901" or a 10-digit
		// string fails.
		if (!RegexUtils.matches(phone, "^1\\d{10}$")) {
			showTip("手机号码格式不正确", phoneInput);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Holds the last phone number that passed validation in submitPhoneRegister, or null before
	 * any submit.
	 */
	public String getPhone() {
		return phone;
	}
}
