/*
 * Collects a payment method and an amount from the logged-in user, starts a payment through
 * PayManager and routes each outcome to a dialog, a success page or a web payment page. If the
 * launching intent carries a positive "money" extra, one screen shows the method choice and submit
 * button; otherwise the user first picks a method, then presses next step to reach the amount grid
 * and free-entry field. Submitting sets processing, disables the options, starts the spinner loop
 * in WaitingViewHandler and passes ChargeProcessHandler to PayManager. Each message that handler
 * receives restores the idle state before acting on its code, and processing blocks both ways of
 * leaving the page.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.niux.mobilegame.sdk.constants.ChargeWay;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.PayManager;
import com.cyvolio.niux.mobilegame.sdk.util.DialogUtils;
import com.cyvolio.niux.mobilegame.sdk.util.pay.PayResultChecker;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ChargeCenterActivity extends Activity {
	
	/**
	 * Log tag shared by the activity and its inner classes.
	 */
	private static final String TAG = ChargeCenterActivity.class.getSimpleName();
	
    private TextView titleBarLeft;
    private TextView titleBarTitle;

	private LinearLayout exchangeLayout;
	private LinearLayout chooseMoneyLayout;
	private RelativeLayout alipayLayout;
	private RelativeLayout creditLayout;
	private RelativeLayout nextStepLayout;
	private RelativeLayout submitLayout;
	
	private TextView nicknameView;
	private TextView gameNameView;
	private TextView moneyNumView;
	private TextView resultView;
	
	private TextView money10View;
	private TextView money50View;
	private TextView money100View;
	private TextView money300View;
	private TextView money500View;
	private TextView money1000View;
	
	private EditText otherMoneyEdit;
	
	private RadioButton alipayRadio;
	private RadioButton creditRadio;
	private ImageView progressImage;
	
	private ChargeWayOnClickListener chargeWayListener;
	private ChooseMoneyClickListener chooseMoneyListener;
	
	private WaitingViewHandler waitingHandler;
	private ChargeProcessHandler chargeProcessHandler;
	
	/**
	 * Holds a ChargeWay constant; set to Alipay in initViews, changed by ChargeWayOnClickListener
	 * and copied into every intent the handler launches.
	 */
	private int chargeWay;
	/**
	 * Amount in yuan, written by the intent extra, a preset button or the free-entry field; submit
	 * only calls PayManager when it is above zero.
	 */
	private int money;
	
	private String serverId;
	private String roleId;
	/**
	 * initViews replaces this with the "PayExtParam" extra, which Intent.getStringExtra returns as
	 * null when the extra is absent.
	 */
	private String payExtParam = "";
	
	/**
	 * True from submit until ChargeProcessHandler handles a message; while set, the back key and
	 * the title-bar back view show a toast instead of closing.
	 */
	private boolean processing = false;
	/**
	 * Keeps the spinner loop in WaitingViewHandler running; each tick checks it before posting the
	 * next one.
	 */
	private boolean waiting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, views, strings, drawables and animations are all looked up by name in the
		// running package through getIdentifier, which returns 0 for a name it cannot find.
		setContentView(getResources().getIdentifier("payment_get_order", "layout", getPackageName()));
		initViews();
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
		// Runs on every destruction, whether the page closed after success, cancellation or the
		// back key, so the SDK listener always hears that the page is gone.
		NiuxMobileGame.getInstance().getListener().onAcitvityFinish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns without calling finish or super, so the page stays open while a payment is
            // in progress.
            if (processing) {
            	Toast.makeText(this, "处理中，请稍候退出。", Toast.LENGTH_SHORT).show();
            	return false;
            } else {
            	finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; both ChargeSuccessActivity and ChargeWebActivity are
		// started with request code 1, and result 1 from either closes this page as well, while
		// result 2 posts message 7 for the payment confirmation dialog.
		if (resultCode == 1) {
			int animRightIn  = getResources().getIdentifier("translate_between_interface_right_in", "anim", getPackageName());
	    	int animLeftOut = getResources().getIdentifier("translate_between_interface_left_out", "anim", getPackageName());
	    	finish();
	    	// Called right after finish so the exit uses these slide animations instead of the
	    	// default transition.
	    	overridePendingTransition(animRightIn, animLeftOut);
		} else if (resultCode == 2) {
			chargeProcessHandler.sendEmptyMessage(7);
		}
	}
	
	private void initViews() {
		titleBarLeft   = findViewById(getResources().getIdentifier("titlebar_left", "id", getPackageName()));
		titleBarTitle  = findViewById(getResources().getIdentifier("titlebar_title", "id", getPackageName()));
		
		exchangeLayout = findViewById(getResources().getIdentifier("ll_exchange", "id", getPackageName()));
		chooseMoneyLayout = findViewById(getResources().getIdentifier("ll_choose_money_box", "id", getPackageName()));
		alipayLayout      = findViewById(getResources().getIdentifier("rl_alipay", "id", getPackageName()));
		creditLayout      = findViewById(getResources().getIdentifier("rl_credit", "id", getPackageName()));
		nextStepLayout    = findViewById(getResources().getIdentifier("rl_next_step_btn", "id", getPackageName()));
		submitLayout      = findViewById(getResources().getIdentifier("rl_submit_btn", "id", getPackageName()));
		
		nicknameView      = findViewById(getResources().getIdentifier("text_view_money_exchange_nickname", "id", getPackageName()));
		gameNameView      = findViewById(getResources().getIdentifier("text_view_money_exchange_gamename", "id", getPackageName()));
		moneyNumView      = findViewById(getResources().getIdentifier("text_view_money_exchange_num", "id", getPackageName()));
		resultView        = findViewById(getResources().getIdentifier("text_view_money_exchange_result", "id", getPackageName()));
		
		money10View       = findViewById(getResources().getIdentifier("text_view_money_10", "id", getPackageName()));
		money50View       = findViewById(getResources().getIdentifier("text_view_money_50", "id", getPackageName()));
		money100View      = findViewById(getResources().getIdentifier("text_view_money_100", "id", getPackageName()));
		money300View      = findViewById(getResources().getIdentifier("text_view_money_300", "id", getPackageName()));
		money500View      = findViewById(getResources().getIdentifier("text_view_money_500", "id", getPackageName()));
		money1000View     = findViewById(getResources().getIdentifier("text_view_money_1000", "id", getPackageName()));
		
		otherMoneyEdit    = findViewById(getResources().getIdentifier("edit_text_money_other", "id", getPackageName()));
		
		alipayRadio       = findViewById(getResources().getIdentifier("radio_button_alipay", "id", getPackageName()));
		creditRadio       = findViewById(getResources().getIdentifier("radio_button_credit", "id", getPackageName()));
		progressImage     = findViewById(getResources().getIdentifier("image_view_progress", "id", getPackageName()));
		
		// Both handlers are built in onCreate, so they post to the main thread's looper and may
		// touch views.
		waitingHandler = new WaitingViewHandler(this);
		chargeProcessHandler   = new ChargeProcessHandler(this);
		
		
		chooseMoneyListener = new ChooseMoneyClickListener();
		
		// --Set Listeners Start-------------------
		chargeWayListener = new ChargeWayOnClickListener();
		alipayLayout.setOnClickListener(chargeWayListener);
		creditLayout.setOnClickListener(chargeWayListener);
		alipayRadio.setOnClickListener(chargeWayListener);
		creditRadio.setOnClickListener(chargeWayListener);
		
		money10View.setOnClickListener(chooseMoneyListener);
		money50View.setOnClickListener(chooseMoneyListener);
		money100View.setOnClickListener(chooseMoneyListener);
		money300View.setOnClickListener(chooseMoneyListener);
		money500View.setOnClickListener(chooseMoneyListener);
		money1000View.setOnClickListener(chooseMoneyListener);
		
		otherMoneyEdit.addTextChangedListener(new MoneyTextWatcher());
		
		submitLayout.setOnClickListener(new OrderSubmitClickListener());
		// --Set Listeners End---------------------
		
		alipayRadio.setChecked(true);
		creditRadio.setChecked(false);
		// Matches the default check state above, so an untouched form pays with ChargeWay.Alipay.
		chargeWay = ChargeWay.Alipay;
		User user = NiuxMobileGame.getInstance().getLoginUser();
		nicknameView.setText(user.getName());
		gameNameView.setText(NiuxMobileGame.getInstance().getGameName());
		int titleResId = getResources().getIdentifier("payment_title_choose_charge_way", "string", getPackageName());
		titleBarTitle.setText(titleResId);
		// init views end
		
		//set visibility and text for views start
		Intent data = getIntent();
		serverId = data.getStringExtra("serverid");
		roleId = data.getStringExtra("roleid");
		payExtParam = data.getStringExtra("PayExtParam");
		// A positive amount skips the amount step; 0, which is also the result when the extra is
		// missing, shows step one.
		int moneyFromIntent = data.getIntExtra("money", 0);
		if (moneyFromIntent > 0) {
			chooseMoneyLayout.setVisibility(View.GONE);
			nextStepLayout.setVisibility(View.GONE);
			exchangeLayout.setVisibility(View.VISIBLE);
			alipayLayout.setVisibility(View.VISIBLE);
			creditLayout.setVisibility(View.VISIBLE);
			submitLayout.setVisibility(View.VISIBLE);
			
			money = moneyFromIntent;
			moneyNumView.setText(money + "元");
			resultView.setText(formatAmount(money));
			
		} else {
			// Display First Interface
			money = 10;
			moneyNumView.setText(money10View.getText());
			resultView.setText(formatAmount(money));
			exchangeLayout.setVisibility(View.GONE);
			chooseMoneyLayout.setVisibility(View.GONE);
			submitLayout.setVisibility(View.GONE);
			alipayLayout.setVisibility(View.VISIBLE);
			creditLayout.setVisibility(View.VISIBLE);
			nextStepLayout.setVisibility(View.VISIBLE);
			// Step two hides the method rows and shows the amount grid, free-entry field and
			// submit button, keeping the method picked in step one.
			nextStepLayout.setOnClickListener(new View.OnClickListener() {
				/*
				 * hide interface_step1 and show interface_step2
				 */
				public void onClick(View v) {
					int titleResId = getResources().getIdentifier("payment_title_choose_money", "string", getPackageName());
					titleBarTitle.setText(titleResId);
					exchangeLayout.setVisibility(View.VISIBLE);
					chooseMoneyLayout.setVisibility(View.VISIBLE);
					submitLayout.setVisibility(View.VISIBLE);
					alipayLayout.setVisibility(View.GONE);
					creditLayout.setVisibility(View.GONE);
					nextStepLayout.setVisibility(View.GONE);
				}
			});
		}
		//set visibility and text for views end
		
		titleBarLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!processing) {
					finish();
				} else {
					Toast.makeText(ChargeCenterActivity.this, "处理中，请稍候退出。", Toast.LENGTH_SHORT).show();
				}
			};
		});
	}
	
	/**
	 * Multiplies the amount by the SDK's exchange rate and appends the unit; with an integer rate
	 * of 10, an amount of 50 yields "500" followed by the unit text.
	 */
	public String formatAmount(int money) {
		StringBuffer retval = new StringBuffer();
		retval.append(money * NiuxMobileGame.getInstance().getExchangeRate())
		      .append(NiuxMobileGame.getInstance().getExchangeUnit());
		return retval.toString();
	}

	/**
	 * The flag is set before the first tick is posted so that tick's check passes and the loop
	 * keeps posting itself every 77 ms.
	 */
	public void showWaiting() {
		waiting = true;
		waitingHandler.sendEmptyMessageDelayed(0, 77);
		progressImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clearing the flag lets the already queued tick end the loop; hiding the image happens at
	 * once.
	 */
	public void hideWaiting() {
		waiting = false;
		progressImage.setVisibility(View.GONE);
	}
	
	/**
	 * Toggles clickability of the method rows, radios, preset buttons and free-entry field
	 * together, so submit and each handler message keep them in step.
	 */
	public void setOptionsEnabled(boolean enabled) {
		alipayLayout.setClickable(enabled);
		creditLayout.setClickable(enabled);
		
		alipayRadio.setClickable(enabled);
		creditRadio.setClickable(enabled);
		
		money10View.setClickable(enabled);
		money50View.setClickable(enabled);
		money100View.setClickable(enabled);
		money300View.setClickable(enabled);
		money500View.setClickable(enabled);
		money1000View.setClickable(enabled);
		
		otherMoneyEdit.setClickable(enabled);
	}
	
	/**
	 * Restores every preset button to the unselected drawable and grey text; used before one
	 * preset is highlighted and whenever the free-entry text changes.
	 */
	public void resetMoneyButtons() {
		int moneyViewBackgroundId = getResources().getIdentifier("choose_money_unselected", "drawable", getPackageName());
		money10View.setBackgroundResource(moneyViewBackgroundId);
		money50View.setBackgroundResource(moneyViewBackgroundId);
		money100View.setBackgroundResource(moneyViewBackgroundId);
		money300View.setBackgroundResource(moneyViewBackgroundId);
		money500View.setBackgroundResource(moneyViewBackgroundId);
		money1000View.setBackgroundResource(moneyViewBackgroundId);
		
		money10View.setTextColor(Color.parseColor("#FF505050"));
		money50View.setTextColor(Color.parseColor("#FF505050"));
		money100View.setTextColor(Color.parseColor("#FF505050"));
		money300View.setTextColor(Color.parseColor("#FF505050"));
		money500View.setTextColor(Color.parseColor("#FF505050"));
		money1000View.setTextColor(Color.parseColor("#FF505050"));
	}
	
	/**
	 * Holds the activity weakly so that queued delayed ticks do not keep a destroyed activity
	 * alive.
	 */
	private static class WaitingViewHandler extends Handler{
		
		WeakReference<ChargeCenterActivity>  activityRef;
		
		
		WaitingViewHandler(ChargeCenterActivity activity) {
			this.activityRef = new WeakReference<ChargeCenterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChargeCenterActivity activity = activityRef.get();
			// The loop stops by itself once hideWaiting clears waiting or the activity is collected;
			// no message is removed.
			if (activity != null && activity.waiting) {
				// Steps the progress drawable level through 0 to 23: at level 23 the next value is
				// 24, which wraps to 0.
				int level = activity.progressImage.getDrawable().getLevel() + 1;
				activity.progressImage.getDrawable().setLevel((level == 24) ? 0 : level);
				activity.waitingHandler.sendEmptyMessageDelayed(0, 77);
			}
		}
	}
	
	/**
	 * A tap on either the row or its radio selects the same method; both radios are cleared first
	 * so only the chosen one ends up checked, and each of the four views this listener is attached
	 * to matches one of the two branches.
	 */
	private class ChargeWayOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int alipayRadioBtnId       = getResources().getIdentifier("radio_button_alipay", "id", getPackageName());
			int alipayId            = getResources().getIdentifier("rl_alipay", "id", getPackageName());
			int creditRadioBtnId       = getResources().getIdentifier("radio_button_credit", "id", getPackageName());
			int creditId            = getResources().getIdentifier("rl_credit", "id", getPackageName());
			
			// The chosen row gets the bordered background and the other row the plain one.
			int layoutChecked      = getResources().getIdentifier("white_box_bg_border", "drawable", getPackageName());
			int layoutUnchecked    = getResources().getIdentifier("white_box_bg", "drawable", getPackageName());
			
			int clickedId = v.getId();
			
			alipayRadio.setChecked(false);
			creditRadio.setChecked(false);
			
			
			if (clickedId == alipayRadioBtnId || clickedId == alipayId) {
				alipayLayout.setBackgroundResource(layoutChecked);
				creditLayout.setBackgroundResource(layoutUnchecked);
				alipayRadio.setChecked(true);
				chargeWay = ChargeWay.Alipay;
			} else if (clickedId == creditRadioBtnId || clickedId == creditId) {
				alipayLayout.setBackgroundResource(layoutUnchecked);
				creditLayout.setBackgroundResource(layoutChecked);
				creditRadio.setChecked(true);
				chargeWay = ChargeWay.BankCredits;
			}
		}
	}
	
	/**
	 * Starts a payment with the current method, amount, server, role and extra parameter; clearing
	 * processing again happens only in ChargeProcessHandler.
	 */
	private class OrderSubmitClickListener implements View.OnClickListener {
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			// Amounts of zero or less skip PayManager and post message 9 directly, e.g. after the
			// free-entry field is emptied, which sets money to 0.
			if (money > 0) {
				Log.d(TAG, "Prepare Charge {" + money + "} RMB");
				
				// The busy state is entered before pay is called, so the back paths and the
				// options are locked during the attempt.
				processing = true;
				setOptionsEnabled(false);
				showWaiting();
				PayManager payManager = new PayManager(ChargeCenterActivity.this, chargeProcessHandler);
				payManager.pay(chargeWay, money, serverId,roleId,payExtParam);
			}
			else {
				chargeProcessHandler.sendEmptyMessage(9);
			}
        }
	};
	
	/**
	 * Clears the free-entry field before highlighting, because MoneyTextWatcher calls
	 * resetMoneyButtons on each change and would otherwise wipe the highlight just applied.
	 */
	private class ChooseMoneyClickListener implements View.OnClickListener {
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			resetMoneyButtons();
			otherMoneyEdit.setText("");
			
			int moneyViewBackgroundId = getResources().getIdentifier("choose_money_selected", "drawable", getPackageName());
			
			TextView moneyView = (TextView)v;
			
			moneyView.setBackgroundResource(moneyViewBackgroundId);
			moneyView.setTextColor(Color.parseColor("#FFFFFFFF"));
			
    		String moneyStr = moneyView.getText().toString();
    		if (TextUtils.isEmpty(moneyStr)) {
    			moneyStr = "0";
    		}
    		try {
    			// Strips the yuan sign from the label, so "100元" gives 100; a label that still
    			// fails to parse is only logged and money keeps its prior value.
    			money = Integer.parseInt(moneyStr.replace("元", ""));
    			// Shows the label unchanged, e.g. "100元", while resultView shows the converted
    			// amount.
    			moneyNumView.setText(moneyStr);
    			resultView.setText(formatAmount(money));
    		} catch (NumberFormatException e) {
    			Log.e(TAG, "NumberFormatException : " + e.getMessage());
    		}
        }
	};
	
	/**
	 * Mirrors the free-entry field into money: empty text counts as 0, "25" gives money 25 and
	 * "25元", and text that cannot parse as an int is logged with money left unchanged.
	 */
	private class MoneyTextWatcher implements TextWatcher {
		/* (non-Javadoc)
		 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
		 */
		public void afterTextChanged(Editable s) {
			String moneyStr = s.toString();
			if (TextUtils.isEmpty(moneyStr)) {
    			moneyStr = "0";
    		}
    		try {
    			money = Integer.parseInt(moneyStr);
    			moneyNumView.setText(moneyStr + "元");
    			resultView.setText(formatAmount(money));
    			// Unhighlights every preset, so a typed amount never appears alongside a selected
    			// button.
    			resetMoneyButtons();
    		} catch (NumberFormatException e) {
    			Log.e(TAG, "NumberFormatException : " + e.getMessage());
    		}
		}

		/* (non-Javadoc)
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
		 */
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		/* (non-Javadoc)
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}
	
	/**
	 * Receives PayManager's outcome and the payment confirmation request posted from
	 * onActivityResult, dispatching on msg.what.
	 */
	private static class ChargeProcessHandler extends Handler {
		
		WeakReference<ChargeCenterActivity>  activityRef;
		
		ChargeProcessHandler(ChargeCenterActivity activity) {
			this.activityRef = new WeakReference<ChargeCenterActivity>(activity);
		}
		
		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			final ChargeCenterActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// The idle state is restored before the switch, so every code, including ones with no
			// case, unlocks the form and stops the spinner.
			activity.processing = false;
			activity.setOptionsEnabled(true);
			activity.hideWaiting();
			
			switch (msg.what) {
			case 0:
				try {
					// Pulls the status between "resultStatus={" and "};memo=", e.g.
					// "resultStatus={9000};memo={}" gives "9000"; if either marker is missing,
					// substring throws and the catch below shows the exception message in a
					// dialog.
					String result = (String)msg.obj;
					String resultStatus = "resultStatus={";
					if (!TextUtils.isEmpty(result)) {
						String returnedStatus = result.substring(result.indexOf("resultStatus=") + resultStatus.length(), result.indexOf("};memo="));
						PayResultChecker checker = new PayResultChecker(result, activity);
						// A check result of 1 shows the tampering dialog and skips status handling
						// entirely; any other value goes on to compare the status.
						int signCheck = checker.verifySign();
						
						if (signCheck == 1) {
							DialogUtils.alert(activity, "出错了", "您的订单信息已被非法篡改。", null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						} else {
							// "9000" opens ChargeSuccessActivity; "6001" and "4000" show the
							// cancellation dialog, and any other status shows nothing.
							if (returnedStatus.equals("9000")) {
								//status: valid
								int animRightIn  = activity.getResources().getIdentifier("translate_between_interface_right_in", "anim", activity.getPackageName());
						    	int animLeftOut = activity.getResources().getIdentifier("translate_between_interface_left_out", "anim", activity.getPackageName());
						    	
								String orderId = "";
								Bundle bundle = msg.getData();
								if (bundle != null) {
									// Bundle.getString returns null when the key is absent, so
									// orderId can reach the intent as null rather than "".
									orderId = bundle.getString("orderid");
								}
						    	
						    	Intent intent = new Intent();
						    	intent.putExtra("chargeway", activity.chargeWay);
						    	intent.putExtra("money", activity.money);
						    	intent.putExtra("orderid", orderId);
						    	intent.putExtra("serverid", activity.serverId);
						    	intent.setClass(activity, ChargeSuccessActivity.class);
						    	// Request code 1 lets onActivityResult close this page when the
						    	// success page returns result 1.
						    	activity.startActivityForResult(intent, 1);
						    	activity.overridePendingTransition(animRightIn, animLeftOut);
							} else if (returnedStatus.equals("6001") || returnedStatus.equals("4000")) {
								DialogUtils.alert(activity, "出错了", "您中途取消了订单操作。", null, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
							}
						}
					} else {
						DialogUtils.alert(activity, "出错了", "交易失败，请稍候重试。", null, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				} catch (Exception e) {
					DialogUtils.alert(activity, "出错了", "交易失败：" + e.getMessage(), null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
				break;
			// Codes 1 and 2 carry a map with the payment "url" and "orderid", a missing order id
			// becoming "", and open ChargeWebActivity with the same extras as the success page
			// plus the url.
			case 1: // fall to CASE 2
			case 2:
				int animRightIn  = activity.getResources().getIdentifier("translate_between_interface_right_in", "anim", activity.getPackageName());
		    	int animLeftOut = activity.getResources().getIdentifier("translate_between_interface_left_out", "anim", activity.getPackageName());
		    	
				@SuppressWarnings("unchecked")
				Map<String, String> payInfo = ((Map<String, String>)msg.obj);
				String url = payInfo.get("url");
				String orderId = payInfo.get("orderid") == null ? "" : payInfo.get("orderid");
				Intent payIntent = new Intent();
				payIntent.putExtra("payurl", url);
				payIntent.putExtra("chargeway", activity.chargeWay);
				payIntent.putExtra("money", activity.money);
				payIntent.putExtra("orderid", orderId);
				payIntent.putExtra("serverid", activity.serverId);
				payIntent.setClass(activity, ChargeWebActivity.class);
				
				// The SDK listener hears of the charge before the web page starts, using the
				// amount, server and order id of this attempt.
				NiuxMobileGame.getInstance().getListener().onChargeStart(activity.money, activity.serverId, orderId);
				activity.startActivityForResult(payIntent, 1);
		    	activity.overridePendingTransition(animRightIn, animLeftOut);
				break;
			case 3:
				// The button opens LoginActivity and finishes this page, since the payment cannot
				// continue without login details.
				DialogUtils.alert(activity, "出错了", "无法获取登录信息，请重新登录。", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, LoginActivity.class);
						activity.startActivity(intent);
						dialog.dismiss();
						activity.finish();
					}
				}).show();
				break;
			case 4:
				DialogUtils.alert(activity, "出错了", "未知支付方式，请重新选择。", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			case 5:
				DialogUtils.alert(activity, "出错了", "未检测到支付宝客户端，请先安装或选择其他支付方式", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			case 6:
				DialogUtils.alert(activity, "出错了", "Failure calling remote service", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			case 7:
				// The first listener only dismisses, leaving this page open to choose another
				// method; the second dismisses and finishes this page with the slide transition.
				DialogUtils.confirm(activity, "支付确认", "请在新开界面完成付款", "选择其他方式", "支付完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						int animRightIn  = activity.getResources().getIdentifier("translate_between_interface_right_in", "anim", activity.getPackageName());
				    	int animLeftOut = activity.getResources().getIdentifier("translate_between_interface_left_out", "anim", activity.getPackageName());
				    	activity.finish();
				    	activity.overridePendingTransition(animRightIn, animLeftOut);
					}
				}).show();
				break;
			case 8:
				// msg.obj is expected to be a String, and it is appended to the error text.
				DialogUtils.alert(activity, "出错了", "提交订单时出错：".concat((String)msg.obj), null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			// Posted by the submit listener when money is zero or less.
			case 9:
				DialogUtils.alert(activity, "出错了", "充值金额必须大于0", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			}
		}
	}

}
