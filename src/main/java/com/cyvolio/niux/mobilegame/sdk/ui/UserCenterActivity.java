/*
 * Shows the logged-in user's name and avatar and offers logout. Each time the screen resumes while
 * logged in, it sets the name at once and starts a background thread that downloads the avatar.
 * The thread falls back to a bundled image and posts the bitmap to a handler, which puts it into
 * the view on the main thread. If no one is logged in at creation or resume the screen finishes,
 * and when it is destroyed the game listener is told.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.niux.mobilegame.sdk.common.ui.SimpleTitleBar;
import com.cyvolio.niux.mobilegame.sdk.constants.GameVipResult;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <ul>
 * <li>显示用户信息</li>
 * <li>退出登录</li>
 * </ul>
 */
public class UserCenterActivity extends Activity {

    private final static String TAG = UserCenterActivity.class.getSimpleName();

    // 顶部导航条
    private SimpleTitleBar titleBar;

    // 用户临时信息
    private ImageView avatarView;
    private TextView nicknameView;

    // 退出登录
    private LinearLayout logoutLayout;

    // 异步刷新
    private RefreshHandler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        int layoutId = getResources().getIdentifier("userinfo", "layout", getPackageName());
        setContentView(layoutId);

        // Views and the handler are set up only for a logged-in user; otherwise the screen closes
        // before use.
        if (LoginService.getInstance().getIsLogin()) {
            initViews();

            refreshHandler = new RefreshHandler(this);
        } else {
            Log.d(TAG, "Didn't Login, finish()");
            finish();
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // Login is checked again on every resume, and the name and avatar are reloaded each time
        // it passes.
        if (LoginService.getInstance().getIsLogin()) {
            refreshUserInfo();
        } else {
            Log.d(TAG, "Didn't Login, finish()");
            finish();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Notifies the game's listener on every destroy, including when the screen closed because
        // no one was logged in.
        NiuxMobileGame.getInstance().getListener().onAcitvityFinish();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + resultCode + ", " + requestCode + ")");
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        Log.d(TAG, "initUI() -> find views");
        int id = getResources().getIdentifier("st_title", "id", getPackageName());
        titleBar = findViewById(id);
        id = getResources().getIdentifier("image_view_avatar", "id", getPackageName());
        avatarView = findViewById(id);
        id = getResources().getIdentifier("text_view_nickname", "id", getPackageName());
        nicknameView = findViewById(id);
        id = getResources().getIdentifier("ll_logout", "id", getPackageName());
        logoutLayout = findViewById(id);

        Log.d(TAG, "initUI() -> attach event listener");
        logoutLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the user change to NiuxMobileGame before closing this screen.
                NiuxMobileGame.getInstance().changeUser(UserCenterActivity.this);
                UserCenterActivity.this.finish();
            }
        });

        // 设置导航条
        int resId = getResources().getIdentifier("user_center", "string", getPackageName());
        titleBar.setTitleText(resId);
        titleBar.setBtnLeftListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserCenterActivity.this.finish();
            }
        });
    }

    private void refreshUserInfo() {
        User user = LoginService.getInstance().getUser();

        // A name of exactly "nil" is treated as missing, and the nickname is shown instead.
        String nickname = "nil".equals(user.getName()) ? user.getNickname() : user.getName();
        nicknameView.setText(nickname);

        // Each call starts a new thread, so results reach refreshHandler in the order the threads
        // finish.
        LoadAvatarThread thread = new LoadAvatarThread(this, refreshHandler);
        thread.start();
    }

    /**
     * Builds the avatar address from the current user id, downloads and decodes it, then posts the
     * resulting bitmap to the handler, using the bundled avatar drawable when download or decode
     * gives nothing.
     */
    private static class LoadAvatarThread extends Thread {
        RefreshHandler handler = null;
        Context context = null;

        public LoadAvatarThread(Context context, RefreshHandler handler) {
            this.handler = handler;
            this.context = context;
        }

        @Override
        public void run() {
            Bitmap avatar = null;
            String urlStr = "http://img.ucenter.example/usrimg/{userid}/50x50";
            urlStr = urlStr.replace("{userid}", String.valueOf(LoginService.getInstance().getUser().getUid()));
            // Appends the current milliseconds as ct so each request has a new address and a
            // cached image isn't reused.
            urlStr = urlStr.concat("?ct=" + System.currentTimeMillis()); // 避免缓存的头像

            try {
                URL url = new URL(urlStr);
                try (InputStream in = (InputStream) url.getContent()) {
                    avatar = BitmapFactory.decodeStream(in);
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException : " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "IOException : " + e.getMessage());
            }

            // decodeStream returns null for undecodable data, so a bad response falls through to
            // the same fallback as a failed download.
            if (avatar == null) {
                int avatarId = context.getResources().getIdentifier("avatar", "drawable", context.getPackageName());
                avatar = BitmapFactory.decodeResource(context.getResources(), avatarId);
            }

            // Message.obtain binds the message to the handler, so sendToTarget delivers the bitmap
            // on the handler's thread.
            Message msg = Message.obtain(handler);
            msg.obj = avatar;
            msg.what = GameVipResult.AvatarLoaded;
            msg.sendToTarget();
        }
    }

    /**
     * Holds the activity weakly so a finished screen can be collected while a download is still
     * running; messages that arrive after that are dropped.
     */
    private static class RefreshHandler extends Handler {
        WeakReference<UserCenterActivity> activityRef;

        RefreshHandler(UserCenterActivity activity) {
            activityRef = new WeakReference<UserCenterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserCenterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Only avatar messages are handled; other codes are ignored.
                case GameVipResult.AvatarLoaded:
                    Bitmap avatar = (Bitmap) msg.obj;
                    activity.avatarView.setImageBitmap(avatar);
            }
        }
    }
}
