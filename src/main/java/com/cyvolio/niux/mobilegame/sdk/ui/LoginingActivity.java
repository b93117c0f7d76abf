/*
 * Shows the last saved user's name for three seconds, then marks LoginService as logged in with
 * the extras this screen was started with, and closes. Back or the change-account text cancels the
 * countdown, logs out and opens LoginActivity instead, so the finish step runs only if the user
 * waits.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.util.SdkUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;

/**
 * 正在登录的画面提示
 */
public class LoginingActivity extends Activity {

    private static final String logTag = LoginingActivity.class.getSimpleName();
    //私有化变量声明
    private TextView userNameText;
    private TextView changeAccountText;
    /**
     * Cancelled in onDestroy, onKeyDown and switchAccount, so its onFinish does not mark the user
     * logged in after the screen is left.
     */
    private CountDownTimer redirectTimer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getResources().getIdentifier("logining", "layout", this.getPackageName()));
        initViews();
        bindListeners();
        LoginUser lastUser = SdkUtils.getLastLoginUser(this);
        // With no saved user the name view keeps its layout text, and the countdown still runs.
        if (lastUser == null) {
            Log.e(logTag, "获取上一次登录用户数据失败");
        } else {
            userNameText.setText(lastUser.getUserName());
        }
        // The extras are captured once for onFinish; they are null when the starting Intent
        // carried none.
        final Bundle bundle = getIntent().getExtras();
        // 3000 ms in total with 1000 ms ticks; the ticks do nothing and only onFinish acts.
        redirectTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                LoginService.getInstance().setIsLogin(true);
                LoginService.getInstance().setLoginUserInfo(bundle);
                Toast.makeText(LoginingActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }.start();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        redirectTimer.cancel();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Cancelled here and again in switchAccount; the second cancel has no further effect.
            redirectTimer.cancel();
            switchAccount();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * UI初始化
     */
    private void initViews() {
        changeAccountText = findViewById(this.getResources().getIdentifier("text_view_changeaccount", "id", this.getPackageName()));
        userNameText = findViewById(this.getResources().getIdentifier("text_view_username", "id", this.getPackageName()));
    }

    /**
     * 事件监听器的绑定
     */
    private void bindListeners() {
        changeAccountText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchAccount();
            }
        });
    }

    /**
     * 切换帐号
     */
    private void switchAccount() {
        redirectTimer.cancel();
        LoginService.getInstance().logout();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
