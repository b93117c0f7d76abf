/*
 * Lets a user sign in with an account name and password, or move to the register and phone flows,
 * and shows the outcome. User actions lead to attemptLogin, which checks the network and the
 * fields, then asks the shared LoginService either to auto-login or to log in with the typed
 * password. Results come back as Messages to LoginHandler, which restores the idle UI, then either
 * saves the user and finishes, or shows an error popup and may fetch a captcha through
 * VerifyCodeHandler. Fields such as pwdMasked, verifyKey, noNetwork and lastUserName carry state
 * between these steps. onCreate runs initViews before fillSavedUser, because the prefill relies on
 * the views and their text watchers already being in place.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.niux.mobilegame.sdk.common.ui.AnimationDot;
import com.cyvolio.niux.mobilegame.sdk.constants.LoginResult;
import com.cyvolio.niux.mobilegame.sdk.listener.ActivityLoginListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.util.SdkUtils;
import com.cyvolio.niux.mobilegame.sdk.util.ViewUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginActivity extends Activity {

    private static final String logTag = LoginActivity.class.getSimpleName();
    //用户名输入框
    private EditText userNameEdit;
    // 密码输入框
    private EditText pwdEdit;

    private FrameLayout userNameLayout;
    private FrameLayout pwdLayout;
    //登录按钮
    private LinearLayout loginLayout;
    //标题栏左侧按钮
    private TextView titleLeftText;
    //标题说明信息
    private TextView titleText;

    private LinearLayout phoneRegistLayout;
    //操作区的说明信息
    private TextView bottomTip;
    private AnimationDot loginDot;
    private AnimationDot registDot;
    private Button clearUserButton;
    private Button clearPwdButton;
    //是否是注册模式
    private boolean registerMode;

    /**
     * Set in onDestroy and cleared in onResume; LoginHandler drops any message that arrives while
     * it is true.
     */
    private boolean destroyed;

    private TextView loginText;

    private boolean userNameError;
    private boolean pwdError;
    /**
     * True only while the password field holds the mask from a saved user. A click on the field or
     * any change to its text clears it, and attemptLogin then sends the typed password instead of
     * auto-login.
     */
    private boolean pwdMasked;
    /**
     * Set by showNoNetHint. attemptLogin uses it to blink the tip instead of showing it again, and
     * resetHints clears it once the network is back.
     */
    private boolean noNetwork;

    /**
     * Static, so it is shared by all instances of this screen; set true in onActivityResult when a
     * registration result starts a login.
     */
    private static AtomicBoolean registerSucceeded = new AtomicBoolean(false);

    private PopupWindow errorPopup;

    private TextView phoneLoginText;

    private ImageView verifyCodeImage;

    private TextView verifyCodeEdit;

    //验证码
    private String verifyKey = "";

    private FrameLayout verifyCodeLayout;

    private LoginService loginService;

    private Handler handler;

    private VerifyCodeHandler verifyCodeHandler;

    /**
     * Trimmed, lower-cased name from the latest attempt; LoginHandler saves it when the success
     * reply carries an empty username.
     */
    private String lastUserName;

    private XLOnUserListener userListener;

    /**
     * Results of logins started through the service are posted to LoginHandler, and captcha images
     * to VerifyCodeHandler; both handlers hold this activity only weakly.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(this.getResources().getIdentifier("login", "layout", this.getPackageName()));
        initViews();
        userListener = new ActivityLoginListener();
        handler = new LoginHandler(this);
        loginService = LoginService.getInstance();
        loginService.setHandler(handler);
        loginService.setXlOnUserListener(userListener);
        verifyCodeHandler = new VerifyCodeHandler(this);
        // Runs last, so the views, their watchers and registerMode are ready before the name and
        // password mask may be filled in.
        fillSavedUser();
    }

    protected void onResume() {
        Log.d(logTag, "onResume()");
        super.onResume();
        destroyed = false;
    }

    protected void onDestroy() {
        Log.d(logTag, "onDestroy()");
        NiuxMobileGame niuxMobileGame = NiuxMobileGame.getInstance();
        // Tells the platform listener that the screen is closing, before the popup and window go
        // away.
        niuxMobileGame.getListener().onAcitvityFinish();
        // The error popup is anchored to this window, so it is dismissed before the window is torn
        // down.
        dismissErrorTip();
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Back in register mode only returns to the login form. Otherwise, if the service is not
     * logged in, logout clears any partial session before the screen finishes. The key event is
     * then still passed on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (registerMode) {
                switchToLogin();
            } else {
                if (!LoginService.getInstance().getIsLogin()) {
                    LoginService.getInstance().logout();
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every widget is looked up by resource name at runtime; a layout that lacks one of these
     * names leaves that field null.
     */
    private void initViews() {
        Log.d(logTag, "initUI() -> find views");
        registerMode = false;
        userNameEdit = findViewById(this.getResources().getIdentifier("edit_text_user_name", "id", this.getPackageName()));
        pwdEdit = findViewById(this.getResources().getIdentifier("edit_text_user_pwd", "id", this.getPackageName()));
        userNameLayout = findViewById(this.getResources().getIdentifier("layout_login_name", "id", this.getPackageName()));
        pwdLayout = findViewById(this.getResources().getIdentifier("layout_login_pwd", "id", this.getPackageName()));
        //登录按钮
        loginLayout = findViewById(this.getResources().getIdentifier("layout_login", "id", this.getPackageName()));
        loginText = findViewById(this.getResources().getIdentifier("text_view_login", "id", this.getPackageName()));
        phoneRegistLayout = findViewById(this.getResources().getIdentifier("layout_phone_regist", "id", this.getPackageName()));
        bottomTip = findViewById(this.getResources().getIdentifier("text_view_bottom_tip", "id", this.getPackageName()));

        clearUserButton = findViewById(this.getResources().getIdentifier("btn_clear_user_name", "id", this.getPackageName()));
        clearPwdButton = findViewById(this.getResources().getIdentifier("btn_clear_user_pwd", "id", this.getPackageName()));

        loginDot = findViewById(this.getResources().getIdentifier("animation_dot_login", "id", this.getPackageName()));
        registDot = findViewById(this.getResources().getIdentifier("animation_dot_regist", "id", this.getPackageName()));
        //标题栏左侧按钮
        titleLeftText = findViewById(this.getResources().getIdentifier("titlebar_left", "id", this.getPackageName()));
        //手机登录入口
        phoneLoginText = findViewById(this.getResources().getIdentifier("text_view_phone_login", "id", this.getPackageName()));
        //标题说明信息
        titleText = findViewById(this.getResources().getIdentifier("titlebar_title", "id", this.getPackageName()));

        // ViewUtils performs the same by-name lookup for the captcha row, whose visibility the
        // handlers change later.
        verifyCodeImage = (ImageView) ViewUtils.findViewByName("imageview_verifycode", this);
        verifyCodeEdit = (TextView) ViewUtils.findViewByName("edit_text_verifycode", this);
        verifyCodeLayout = (FrameLayout) ViewUtils.findViewByName("layout_login_verifycode", this);
        //绑定事件并添加监听器
        verifyCodeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Requests a new captcha image; the reply arrives as message 1 on
                // VerifyCodeHandler, which swaps in the image and verifyKey.
                XLUserUtil.getInstance().getVerifyCode("MEA", userListener, verifyCodeHandler);

            }
        });


        Log.d(logTag, "initUI() -> attach event listener");
        //绑定事件并添加监听器
        titleLeftText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same rule as the back key: leave register mode first, otherwise log out an
                // unfinished session and close.
                if (registerMode) {
                    switchToLogin();
                } else {
                    if (!LoginService.getInstance().getIsLogin()) {
                        LoginService.getInstance().logout();
                    }
                    finish();
                }
            }
        });


        int usernameLoginStr = this.getResources().getIdentifier("usernamelogin", "string", this.getPackageName());
        titleText.setText(usernameLoginStr);

        clearUserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                userNameEdit.setText("");
                userNameEdit.requestFocus();
            }
        });

        clearPwdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pwdEdit.setText("");
                pwdEdit.requestFocus();
            }
        });
        userNameEdit.addTextChangedListener(new LoginTextWatcher(clearUserButton));
        // Focus switches to the hover icon and shows the clear button only when the field has
        // text; losing focus restores the plain icon and hides the button. setBounds is needed
        // because setCompoundDrawables draws with the bounds already set on the drawable.
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Only one clear button is visible at a time, so the password one is hidden
                    // when the name gains focus.
                    clearPwdButton.setVisibility(View.INVISIBLE);
                    clearUserButton.setVisibility(userNameEdit.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                    int imageViewId = getResources().getIdentifier("login_user_hover", "drawable", getPackageName());
                    Drawable imageViewIcon = getResources().getDrawable(imageViewId);
                    imageViewIcon.setBounds(0, 0, imageViewIcon.getMinimumWidth(),
                            imageViewIcon.getMinimumHeight());
                    userNameEdit.setCompoundDrawables(imageViewIcon, null, null, null);
                } else {
                    clearUserButton.setVisibility(View.INVISIBLE);

                    int imageViewId = getResources().getIdentifier("login_user", "drawable", getPackageName());
                    Drawable imageViewIcon = getResources().getDrawable(imageViewId);
                    imageViewIcon.setBounds(0, 0, imageViewIcon.getMinimumWidth(),
                            imageViewIcon.getMinimumHeight());
                    userNameEdit.setCompoundDrawables(imageViewIcon, null, null, null);
                }
            }
        });
        userNameEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any click on the name field clears the error hints and popup left by the
                // previous attempt.
                resetHints();
                userNameEdit.requestFocus();
            }
        });

        pwdEdit.addTextChangedListener(new LoginTextWatcher(clearPwdButton));
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearPwdButton.setVisibility(pwdEdit.length() > 0 ? View.VISIBLE : View.INVISIBLE);

                    int imageViewId = getResources().getIdentifier("login_password_hover", "drawable", getPackageName());
                    Drawable imageViewIcon = getResources().getDrawable(imageViewId);
                    imageViewIcon.setBounds(0, 0, imageViewIcon.getMinimumWidth(),
                            imageViewIcon.getMinimumHeight());
                    pwdEdit.setCompoundDrawables(imageViewIcon, null, null, null);
                } else {
                    clearPwdButton.setVisibility(View.INVISIBLE);

                    int imageViewId = getResources().getIdentifier("login_password", "drawable", getPackageName());
                    Drawable imageViewIcon = getResources().getDrawable(imageViewId);
                    imageViewIcon.setBounds(0, 0, imageViewIcon.getMinimumWidth(), imageViewIcon.getMinimumHeight());
                    pwdEdit.setCompoundDrawables(imageViewIcon, null, null, null);
                }
            }
        });
        pwdEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetHints();
                // Clicking a masked password wipes the mask so the user types a real one. The
                // password watcher also clears pwdMasked on this setText, so the next login sends
                // the typed text.
                if (pwdMasked) {
                    pwdEdit.setText("");
                    pwdMasked = false;
                }
                pwdEdit.requestFocus();
            }
        });
        phoneLoginText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPhoneRegister();
            }
        });
        userNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // IME_NULL also covers Enter from a hardware keyboard, which moves focus on to the
                // password.
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_NULL) {
                    pwdEdit.requestFocus();
                    return true;
                }
                return false;
            }
        });
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                    // Done on the password keyboard acts as the main button of the current mode.
                    if (!registerMode) {
                        attemptLogin();
                    } else {
                        openRegister();
                    }
                    return true;
                }
                return false;
            }
        });
        //加入事件侦听器
        loginLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptLogin();
            }
        });


        //加入事件侦听器
        phoneRegistLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openRegister();
            }
        });

    }

    //==========================
    // 以下是业务逻辑代码
    //==========================

    private void attemptLogin() {
        // Starts from clean hints, so errors from the previous attempt never remain while the new
        // one runs.
        resetHints();
        // Offline, the first try shows the no-network tip. A repeat clears the tip and posts
        // message 3 after 500 ms, so LoginHandler shows it again, and the user sees it blink; that
        // message also runs setIdleState.
        if (!SdkUtils.isNetworkConnected(this)) {
            if (noNetwork) {
                clearBottomTip();
                handler.sendEmptyMessageDelayed(3, 500);
            } else {
                showNoNetHint();
            }
            return;
        }
        showNoAccountHint();
        // Names are used trimmed and lower-cased, and the field is rewritten with that form, e.g.
        // " Alice " becomes "alice"; the rewrite fires the name watcher, which resets the hints
        // again.
        String username = userNameEdit.getText().toString().trim().toLowerCase();
        userNameEdit.setText(username);
        String password = pwdEdit.getText().toString().trim();
        String checkSum = "";
        String id = "";
        // The name is checked before the password, so when both are empty only the name hint turns
        // red.
        if (TextUtils.isEmpty(username)) {
            showEmptyUserNameHint();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showEmptyPwdHint();
            return;
        }
        String loginedName = SdkUtils.getLastLoginName(this);
        LoginUser loginUser = SdkUtils.getLoginUser(this, loginedName);
        lastUserName = username;
        // 与上次登录的用户一致且密码未改动时自动登录
        if (pwdMasked && null != loginUser && loginedName.equals(username)) {
            loginService.autoLogin("", "", userListener, handler);
        } else {
            loginService.login(id, username, password, checkSum, verifyKey, verifyCodeEdit.getText().toString());
        }
        // The form stays locked until LoginHandler receives a reply and calls setIdleState.
        setLoggingInState();
    }

    private void openRegister() {
        Intent registIntent = new Intent(this, RegisterActivity.class);
        // Request code 10000 is the one onActivityResult matches, together with result code 10000,
        // to log in with the new account.
        this.startActivityForResult(registIntent, 10000);
    }

    private void openPhoneRegister() {
        Intent phoneRegisterIntent = new Intent(this, PhoneRegisterActivity.class);
        // The extra value 2 is passed on as it is; this screen finishes right after, so the phone
        // flow takes its place.
        phoneRegisterIntent.putExtra("phoneRegisterOrLogin", 2);
        startActivityForResult(phoneRegisterIntent, 10000);
        this.finish();
    }

    /**
     * Restores the default grey hints and right padding on both fields and closes the error popup.
     * When noNetwork is set but the network is back, the bottom tip returns to the no-account
     * text.
     */
    private void resetHints() {
        dismissErrorTip();
        userNameError = false;
        userNameEdit.setHintTextColor(Color.parseColor("#888888"));
        int userAccountRegisterEditHintId = this.getResources().getIdentifier("user_account_regist_edit_hint", "string", this.getPackageName());

        int accountNameHintId = this.getResources().getIdentifier("user_account_edit_hint", "string", this.getPackageName());

        userNameEdit.setHint(registerMode ? userAccountRegisterEditHintId : accountNameHintId);
        // The right padding is 35 dp here, while setIdleState and showErrorTip use 40 dp.
        userNameEdit.setPadding(0, 0, SdkUtils.dpToPx(this, 35), 0);
        pwdError = false;
        pwdEdit.setHintTextColor(Color.parseColor("#888888"));
        pwdEdit.setHint("密码");
        pwdEdit.setPadding(0, 0, SdkUtils.dpToPx(this, 35), 0);
        if (noNetwork && SdkUtils.isNetworkConnected(this)) {
            noNetwork = false;
            showNoAccountHint();
        }
    }

    private void showEmptyUserNameHint() {
        // The text is cleared first because setText fires the watcher's resetHints, which would
        // undo a red hint set earlier. For example, a name of only spaces trims to empty and is
        // wiped here.
        userNameEdit.setText("");
        userNameEdit.setHintTextColor(Color.parseColor("#e36767"));
        int emptyUserHintId = this.getResources().getIdentifier("user_account_name_empty_hint", "string", this.getPackageName());

        userNameEdit.setHint(emptyUserHintId);
        userNameEdit.requestFocus();
        userNameError = true;
    }

    private void showEmptyPwdHint() {
        pwdEdit.setText("");
        pwdEdit.setHintTextColor(Color.parseColor("#e36767"));
        int emptyPwdHintId = this.getResources().getIdentifier("user_account_pwd_empty_hint", "string", this.getPackageName());

        pwdEdit.setHint(emptyPwdHintId);
        pwdError = true;
        pwdEdit.requestFocus();
    }

    private void showNoNetHint() {
        // noNetwork lets a repeated attempt blink this tip instead of rebuilding it.
        noNetwork = true;
        int bottomHintId = this.getResources().getIdentifier("user_account_no_net_hint", "string", this.getPackageName());
        bottomTip.setText(bottomHintId);
        int bottomIconId = this.getResources().getIdentifier("accelerate_fail_icon", "drawable", this.getPackageName());
        bottomTip.setCompoundDrawablesWithIntrinsicBounds(bottomIconId, 0, 0, 0);
    }

    private void showNoAccountHint() {
        int bottomHintId = this.getResources().getIdentifier("user_no_account_hint", "string", this.getPackageName());

        bottomTip.setText(bottomHintId);
        bottomTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void clearBottomTip() {
        bottomTip.setText("");
        bottomTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Locks the form while a request is pending: both fields are disabled and grey, the buttons
     * cannot be clicked, and the dot animation for the current mode runs. setIdleState undoes each
     * step and stops the dot for whatever mode is current at that time.
     */
    private void setLoggingInState() {
        clearUserButton.setVisibility(View.INVISIBLE);
        clearPwdButton.setVisibility(View.INVISIBLE);
        loginLayout.setClickable(false);
        int loginingHintId = this.getResources().getIdentifier("logining", "string", this.getPackageName());
        loginText.setText(loginingHintId);
        if (registerMode) {
            registDot.start();
        } else {
            loginDot.start();
        }
        userNameEdit.setTextColor(Color.GRAY);
        userNameEdit.setFocusable(false);
        userNameEdit.setEnabled(false);
        phoneRegistLayout.setClickable(false);
        pwdEdit.setTextColor(Color.GRAY);
        pwdEdit.setFocusable(false);
        pwdEdit.setEnabled(false);
    }

    /**
     * setFocusable(false) in setLoggingInState also cleared focus-in-touch-mode, so it is turned
     * back on here explicitly.
     */
    private void setIdleState() {
        loginLayout.setClickable(true);
        int loginHintId = this.getResources().getIdentifier("login_ok_button", "string", this.getPackageName());

        loginText.setText(loginHintId);
        userNameEdit.setTextColor(Color.BLACK);
        userNameEdit.setEnabled(true);
        userNameEdit.setFocusableInTouchMode(true);
        userNameEdit.setPadding(0, 0, SdkUtils.dpToPx(this, 40), 0);
        if (registerMode) {
            registDot.stop();
        } else {
            loginDot.stop();
        }
        phoneRegistLayout.setClickable(true);
        pwdEdit.setTextColor(Color.BLACK);
        pwdEdit.setEnabled(true);
        pwdEdit.setFocusableInTouchMode(true);
        pwdEdit.setPadding(0, 0, SdkUtils.dpToPx(this, 40), 0);
    }

    /**
     * Leaves register mode: the title, name hint and next-focus target return to the login form,
     * the saved user is refilled, and the bottom tip goes back to the no-account text.
     */
    private void switchToLogin() {
        int loginStrId = this.getResources().getIdentifier("login", "string", this.getPackageName());

        titleText.setText(loginStrId);
        pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        fillSavedUser();
        int accountNameHintId = this.getResources().getIdentifier("user_account_edit_hint", "string", this.getPackageName());

        userNameEdit.setHint(accountNameHintId);
        int loginLayoutID = this.getResources().getIdentifier("layout_login", "id", this.getPackageName());
        // Moving focus down from the password goes to the login button.
        pwdEdit.setNextFocusDownId(loginLayoutID);
        loginLayout.setVisibility(View.VISIBLE);
        registerMode = false;
        showNoAccountHint();
    }


    /**
     * Prefills the form from the last saved login. With no saved name, only the name gets focus.
     * Otherwise the name is filled in, and then either the empty password gets focus or the mask
     * is shown.
     */
    private void fillSavedUser() {
        if (registerMode) {
            return;
        }
        String loginedName = SdkUtils.getLastLoginName(this);
        LoginUser savedUser = SdkUtils.getLoginUser(this, loginedName);
        String savedPwd = "";
        if (savedUser != null) {
            // 登录类型为1或用户名为nil时不填充，只设置焦点
            if (savedUser.getLoginType() == 1 || "nil".equals(savedUser.getUserName())) {
                userNameEdit.requestFocus();
                return;
            }
            savedPwd = savedUser.getPassWord();
        }
        if (TextUtils.isEmpty(loginedName)) {
            userNameEdit.requestFocus();
        } else {
            userNameEdit.setText(loginedName);
            clearUserButton.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(savedPwd)) {
                pwdEdit.requestFocus();
                pwdMasked = false;
            } else {
                // A fixed mask stands in for a stored password. While pwdMasked is set, a login with
                // the same name goes the autoLogin path.
                pwdEdit.setText("**********");
                // Set after setText, because the password watcher clears pwdMasked on every
                // change, including this one.
                pwdMasked = true;
            }
        }
    }

    /**
     * 获取错误浮层的出现位置
     *
     * @return int[]
     */
    private int[] getPopupPosition() {
        // Takes the name row's position in window coordinates and moves it up by the row's
        // measured height, so the popup sits one row above it; e.g. a row at y=300 with height 120
        // gives y=180.
        int[] location = new int[2];
        View v = findViewById(this.getResources().getIdentifier("layout_login_name", "id", this.getPackageName()));
        v.getLocationInWindow(location);
        location[1] -= v.getMeasuredHeight();
        return location;
    }

    /**
     * Any open popup is dismissed first, so at most one error popup is held at a time. The new one
     * does not take focus, so typing continues in the fields.
     */
    private void showErrorTip(String tipText) {
        dismissErrorTip();
        int errorLayoutId = this.getResources().getIdentifier("login_error_tip", "layout", this.getPackageName());
        View errorLayout = LayoutInflater.from(this).inflate(errorLayoutId, null);
        TextView tipTextView = errorLayout.findViewById(this.getResources().getIdentifier("tip", "id", this.getPackageName()));
        tipTextView.setText(tipText);
        int[] position = getPopupPosition();
        errorPopup = new PopupWindow(errorLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        errorPopup.setOutsideTouchable(true);
        errorPopup.showAtLocation(userNameEdit, Gravity.LEFT | Gravity.TOP, position[0], position[1]);
        userNameEdit.setPadding(0, 0, SdkUtils.dpToPx(this, 40), 0);
        userNameError = true;
    }

    /**
     * Can be called any number of times: with no popup it returns early, and the reference is
     * dropped after dismissal. Exceptions thrown while dismissing are printed and swallowed.
     */
    private void dismissErrorTip() {
        if (errorPopup == null) {
            return;
        }
        try {
            if (errorPopup.isShowing()) {
                errorPopup.dismiss();
            }
            errorPopup = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance per field, told apart by the clear button it was given. A change shows that
     * button when there is text and resets the hints; a password change also hides the name's
     * clear button and drops the mask flag.
     */
    private class LoginTextWatcher implements TextWatcher {

        Button button;

        LoginTextWatcher(Button button) {
            this.button = button;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Compares by identity with the field's button to know that this instance watches the
            // password.
            if (button == clearPwdButton) {
                clearUserButton.setVisibility(View.INVISIBLE);
                pwdMasked = false;
            }

        }

        public void afterTextChanged(Editable s) {
            button.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            // Because resetHints runs here, any error popup closes as soon as the user edits
            // either field.
            resetHints();
        }
    }

    /**
     * Holds the activity weakly, like LoginHandler. A message that arrives after the activity is
     * collected is dropped.
     */
    private static class VerifyCodeHandler extends Handler {
        WeakReference<LoginActivity> activityRef;

        public VerifyCodeHandler(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        /**
         * Only what == 1 is handled; it carries the captcha Bitmap and its key. The key replaces
         * verifyKey, so the next login sends it along with the typed code, and the captcha row is
         * made visible.
         */
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    Bitmap bmp = data.getParcelable("verifyCodeBitMap");
                    activity.verifyCodeImage.setImageBitmap(bmp);
                    activity.verifyKey = data.getString("verifyKey");
                    activity.verifyCodeLayout.setVisibility(View.VISIBLE);

                    break;
            }

        }
    }

    /**
     * A registration screen that returns result 10000 for request 10000 hands back a name,
     * password and checksum, and the login with them starts at once; the reply reaches
     * LoginHandler like any other login. If data or its extras is null, the exception is caught
     * and printed before anything changes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 10000 && resultCode == 10000) {
                Bundle bundle = data.getExtras();
                String password = bundle.getString("password");
                String checkSum = bundle.getString("checkSum");
                String userName = bundle.getString("username");
                // Clearing both fields runs their watchers, which reset the hints and clear
                // pwdMasked.
                userNameEdit.setText("");
                pwdEdit.setText("");
                XLUserUtil.getInstance().userLogin(userName, false, password, checkSum, "", "", userListener, handler);
                setLoggingInState();
                registerSucceeded.set(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录的回调，处理所有登录后的响应事件
     */
    public static class LoginHandler extends Handler {

        public WeakReference<LoginActivity> activityRef;

        LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        /**
         * Messages are ignored once the activity is collected or destroyed. Every other message
         * first restores the idle UI, so message 3 also unlocks the form.
         */
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyedState()) {
                return;
            }
            activity.setIdleState();
            switch (msg.what) {
                case 2:
                    int code = msg.arg1;
                    Log.d(logTag, LoginResult.getResultMessage(code));
                    // 登录成功
                    if (code == 0) {
                        Bundle bundle = msg.getData();
                        if (activity.loginService != null) {
                            Log.d(logTag, "Start Save User");
                            LoginService.getInstance().setIsLogin(true);
                            LoginService.getInstance().setLoginUserInfo(bundle);
                        }
                        String userName = bundle.getString("username");
                        // If the reply has an empty username, the name typed last is saved
                        // instead, e.g. "alice"; if no attempt was made here, an empty name is
                        // saved.
                        if ("".equals(userName)) {
                            userName = activity.lastUserName == null ? "" : activity.lastUserName;
                        }
                        // Saved with login type 2; fillSavedUser skips the prefill only for type
                        // 1, so this user is prefilled next time.
                        SdkUtils.saveLoginUser(activity,
                                bundle.getInt("userid"),
                                userName,
                                bundle.getString("password"),
                                bundle.getString("checkSum"),
                                2);
                        activity.finish();
                    } else {
                        // 登录失败
                        String msgString = LoginResult.getResultMessage(code);
                        activity.showErrorTip(msgString);
                        // Places the cursor at the end of the password so the user can correct it.
                        String password = activity.pwdEdit.getText().toString();
                        if (password != null) {
                            activity.pwdEdit.setSelection(password.length());
                        }
                        // The typed code is read first; then the field and verifyKey are emptied
                        // so a later login does not resend them.
                        String verifyCode = activity.verifyCodeEdit.getText().toString();
                        activity.verifyCodeEdit.setText("");
                        activity.verifyKey = "";

                        // 6 shows the captcha row and marks the service as needing a code
                        // before a new one is fetched.
                        if (code == 6) {

                            activity.verifyCodeLayout.setVisibility(View.VISIBLE);
                            activity.loginService.setIsNeedVerifyCode(true);
                            XLUserUtil.getInstance().getVerifyCode("MEA", activity.userListener, activity.verifyCodeHandler);
                            activity.verifyCodeEdit.requestFocus();
                        }
                        // 403 always fetches a new image; otherwise a new one is fetched only when
                        // the user had typed a code not starting with "!". For example, failure
                        // code 3 with the typed code "ab12" fetches a new image, then focus moves
                        // on to the password.
                        if (code == 403) {
                            XLUserUtil.getInstance().getVerifyCode("MEA", activity.userListener, activity.verifyCodeHandler);
                            activity.verifyCodeEdit.requestFocus();
                        } else if (!TextUtils.isEmpty(verifyCode) && !verifyCode.startsWith("!")) {

                            XLUserUtil.getInstance().getVerifyCode("MEA", activity.userListener, activity.verifyCodeHandler);
                            activity.verifyCodeEdit.requestFocus();
                        }
                        if (code == 3) {
                            activity.pwdEdit.requestFocus();
                        }
                    }
                    break;
                // Posted by attemptLogin after 500 ms so the no-network tip reappears.
                case 3:
                    activity.showNoNetHint();
                    break;
                default:
                    break;
            }
        }
    }

    public String getLastUserName() {
        return lastUserName;
    }

    /**
     * LoginHandler reads this to drop results that arrive after onDestroy.
     */
    public boolean isDestroyedState() {
        return destroyed;
    }
}
