/*
 * Provides one shared object that a game calls to start the SDK, log users in and out, open the
 * user centre and the charge web page, and report game events. initMobileGame must succeed first.
 * It stores the game and channel settings, sets mIsSDKInitialized and passes InitResult.Success to
 * the partner listener; until then, most guarded entry points return UIResult.SdkUninitialized.
 * Login state lives in LoginService: this class reads it and chooses which activity to start.
 * Auto-login results come back as Message objects to the nested LoginHandler, which closes the
 * waiting dialog and starts the next activity using the context that login, relogin or userCenter
 * last stored in mContext.
 */
package com.cyvolio.niux.mobilegame.sdk.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.common.register.XLRegisterUtil;
import com.cyvolio.niux.mobilegame.sdk.common.ui.XLAlarmDialog;
import com.cyvolio.niux.mobilegame.sdk.common.ui.XLCancelDialog;
import com.cyvolio.niux.mobilegame.sdk.constants.InitResult;
import com.cyvolio.niux.mobilegame.sdk.constants.LoginResult;
import com.cyvolio.niux.mobilegame.sdk.constants.UIResult;
import com.cyvolio.niux.mobilegame.sdk.listener.ActivityLoginListener;
import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileGameListener;
import com.cyvolio.niux.mobilegame.sdk.login.listener.LoginListener;
import com.cyvolio.niux.mobilegame.sdk.services.FloatWindowService;
import com.cyvolio.niux.mobilegame.sdk.services.GameInfoLoader;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.services.StatReporter;
import com.cyvolio.niux.mobilegame.sdk.ui.GameWebViewActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginingActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.PhoneRegisterActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.ThirdChannelUtil;
import com.cyvolio.niux.mobilegame.sdk.ui.UserCenterActivity;
import com.cyvolio.niux.mobilegame.sdk.util.DialogUtils;
import com.cyvolio.niux.mobilegame.sdk.util.ChannelUtils;
import com.cyvolio.niux.mobilegame.sdk.util.SdkUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.Game;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton with a private constructor, so getInstance is the only way to obtain an instance; that
 * call also wires up the login handler and the user listener.
 */
public class NiuxMobileGame {
    private final static String TAG = NiuxMobileGame.class.getSimpleName();

    /**
     * Passed to XLUserUtil in appInit, added as the sdkversion parameter of every charge URL, and
     * returned by getSDKVersion.
     */
    private static final String SDKVERSION = "v2.3.2";

    /**
     * The same business type is passed to both XLUserUtil and XLRegisterUtil in appInit.
     */
    public static final int BUSINESSTYPE = 64;

    /**
     * 单例对象
     */
    private static NiuxMobileGame mGame;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 初始化标志
     */
    private boolean mIsSDKInitialized = false;

    /**
     * 合作商游戏唯一标识ID
     */
    private String mGameID = "";
    private String mGameAlias = "";
    private String mGameName = "";

    /**
     * 兑换比率
     */
    private double mExchangeRate = 1.0;

    /**
     * 货币单位
     */
    private String mExchangeUnit = "";

    /**
     * 合作商渠道ID
     */
    private String mChannelID = "";

    /**
     * 应用版本
     */
    private String apkVersion = "";

    /**
     * 设备信息
     */
    private String deviceId = "";

    /**
     * 合作商游戏信息
     */

    private Game game;

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    /**
     * 秘钥
     */
    private String privateKey = "";

    /**
     * 当前登录用户是否显示延迟登录
     */
    private boolean mIsShowDelayLogin = false;

    /**
     * Set only by initMobileGame after its parameter check passes, so getListener returns null
     * until a successful init.
     */
    private NiuxMobileGameListener mPartnerListener;

    /**
     * Holds the dialog from the latest showWaiting call; hideWaiting dismisses it and sets it back
     * to null.
     */
    private ProgressDialog mProgressDialog;

    private XLAlarmDialog mDelayLoginDialog;

    /**
     * 登录相关
     */
    private LoginService mLoginService;
    /**
     * Filled from the cached last login user in login, or from the stored last login name in
     * relogin, before the login request is sent; read through getUserName.
     */
    private String mUserName;
    private boolean isLogin = false;
    private static AtomicInteger loginTimes = new AtomicInteger(0);
    /**
     * 登录回调
     */
    private XLOnUserListener xlOnUserListener;

    /**
     * 第三方渠道标识
     */
    private String thirdChannelFlag = "";

    public String getPrivateKey() {
        return privateKey;
    }

    private NiuxMobileGame() {
        mIsSDKInitialized = false;
    }

    private LoginListener mWdjLoginFinishedListener;

    /**
     * The first call creates the instance. It attaches a LoginHandler, built with the no-argument
     * Handler constructor and therefore bound to the calling thread's Looper, and an
     * ActivityLoginListener that login and relogin hand to LoginService.
     */
    public static NiuxMobileGame getInstance() {
        synchronized (new Object()) {
            if (mGame == null) {
                mGame = new NiuxMobileGame();
                mGame.mLoginHandler = new LoginHandler(mGame);
                mGame.xlOnUserListener = new ActivityLoginListener();

            }
            return mGame;
        }
    }

    public Context getMContext() {
        return mContext;
    }

    /**
     * Initialises the user library and the register library with the business type. This does not
     * set mIsSDKInitialized, so initMobileGame is still required; appUnInit undoes both.
     */
    public void appInit(Context context) {
        XLUserUtil.getInstance().Init(context, NiuxMobileGame.BUSINESSTYPE, SDKVERSION, SdkUtils.getPeerId(context));
        // 注册功能初始化
        XLRegisterUtil.getInstance().init(context, BUSINESSTYPE, "niux_sdk");
    }

    /**
     * Tears down in the same order appInit set up: user functions first, then registration.
     */
    public void appUnInit() {
        // 注销初始化用户功能
        XLUserUtil.getInstance().Uninit();
        // 注销初始化注册
        XLRegisterUtil.getInstance().uninit();
    }

    /**
     * 初始化游戏SDK
     *
     * @param gameID       合作商游戏唯一标识ID
     * @param gameName     合作商游戏名称
     * @param exchangeRate 货币兑换比率
     * @param exchangeUnit 货币单位
     * @param channelID    合作商渠道
     * @param appKey       合作商秘钥
     * @param listener     游戏回调接口
     * @param context      上下文对象
     */
    public void initMobileGame(String gameID, String gameName, double exchangeRate, String exchangeUnit, String channelID, String appKey, NiuxMobileGameListener listener, Context context) {
        // Same as the nine-argument form, with the third-channel flag fixed to "XL".
        initMobileGame(gameID, gameName, exchangeRate, exchangeUnit, channelID, appKey, listener, context, "XL");
    }

    /**
     * 初始化游戏SDK
     *
     * @param gameID        合作商游戏唯一标识ID
     * @param gameName      合作商游戏名称
     * @param exchangeRate  货币兑换比率
     * @param exchangeUnit  货币单位
     * @param channelID     合作商渠道
     * @param appKey        合作商秘钥
     * @param listener      游戏回调接口
     * @param context       上下文对象
     * @param thirdChannelFlag 第三方渠道登录
     */
    public void initMobileGame(String gameID, String gameName, double exchangeRate, String exchangeUnit, String channelID, String appKey, NiuxMobileGameListener listener, Context context, String thirdChannelFlag) {
        // exchangeRate and thirdChannelFlag are not checked. On failure no field changes and
        // mIsSDKInitialized keeps its earlier value. The listener is called on this path, so it
        // must be non-null.
        if (TextUtils.isEmpty(gameID) || TextUtils.isEmpty(gameName) || TextUtils.isEmpty(exchangeUnit)
                || TextUtils.isEmpty(channelID) || TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "gameID,gameName, exchangeUnit,channelID, appKey 中存在空值");
            listener.onSDKInitialized(InitResult.Missing_Parameter);
            return;
        }
        this.mGameID = gameID;
        this.mGameName = gameName;
        this.mExchangeRate = exchangeRate;
        this.mExchangeUnit = exchangeUnit;
        // The stored channel ID is the value ChannelUtils resolves from the context and the passed
        // ID, so it may differ from the argument.
        this.mChannelID = ChannelUtils.getChannelId(context,channelID);
        privateKey = appKey;
        deviceId = SdkUtils.getDeviceId(context);
        apkVersion = SdkUtils.getVersionName(context);
        this.thirdChannelFlag = thirdChannelFlag;
        GameInfoLoader gameInfoLoader = new GameInfoLoader();
        gameInfoLoader.loadGameInfo();

        /* 回调监听器 */
        setListener(listener);
        /* 初始化完成标识 */
        mIsSDKInitialized = true;
        // The partner listener is notified synchronously inside this call, before the activation
        // report is sent.
        getListener().onSDKInitialized(InitResult.Success);

        // 点亮流量统计
        Log.d(TAG, "上报激活APP");
        StatReporter.reportActive();

    }

    public String getApkVersion() {
        return apkVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public static String getSDKVersion() {
        return SDKVERSION;
    }

    public String getGameID() {
        return mGameID;
    }

    public String getGameAlias() {
        return mGameAlias;
    }

    public String getChannelID() {
        return mChannelID;
    }

    /**
     * 获取游戏名称
     *
     * @return 游戏名称
     */
    public String getGameName() {
        return mGameName;
    }

    /**
     * 获取兑换比例
     *
     * @return 兑换比例
     */
    public double getExchangeRate() {
        return mExchangeRate;
    }

    /**
     * 获取兑换单位
     *
     * @return 交换单位
     */
    public String getExchangeUnit() {
        return mExchangeUnit;
    }

    /**
     * 显示延迟登录，通常在应用启动初始化处调用
     *
     * @param state true or false
     * @return 200 成功
     * @return 500 SDK未初始化，请调用initMobileGmae
     */
    public int setDelayLogin(boolean state) {
        // The flag is stored only after a successful init; otherwise nothing changes and
        // SdkUninitialized is returned.
        if (mIsSDKInitialized) {
            this.mIsShowDelayLogin = state;
            return UIResult.Success;
        } else {
            return UIResult.SdkUninitialized;
        }
    }

    /**
     * 登录
     *
     * @param context activity上下文
     */
    public int login(Context context) {
        // Has three outcomes: an already logged-in user is sent to the user centre, a cached user
        // triggers auto-login, and anyone else sees LoginActivity.
        if (!mIsSDKInitialized) {
            return UIResult.SdkUninitialized;
        }

        // The logged-in branch leaves mContext to userCenter, which sets it itself.
        if (LoginService.getInstance().getIsLogin()) {
            userCenter(context);
            return UIResult.Success;
        } else {
            mContext = context;
        }

        // mContext was set just above because LoginHandler, which receives the auto-login result
        // through mLoginHandler, starts its activities from mContext.
        LoginUser lastLoginUser = SdkUtils.getLastLoginUser(context);
        if (lastLoginUser != null) {
            mUserName = lastLoginUser.getUserName();
            // Auto-login is started with empty strings for the first two arguments; the result
            // arrives at mLoginHandler, not as a return value.
            LoginService.getInstance().autoLogin("", "", xlOnUserListener, mLoginHandler);
        } else {
            showLogin(context);
        }
        return UIResult.Success;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for third channels. Android requires that flag whenever
     * the starting context is not an Activity.
     */
    private void showLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (ThirdChannelUtil.isThirdChannel()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 根据缓存的用户类型跳转不同的活动
     *
     * @param context
     */
    public void showLoginByLastLoginType(Context context) {
        // Without a cached user this opens LoginActivity directly, without the third-channel task
        // flag that showLogin adds.
        LoginUser lastLoginUser = SdkUtils.getLastLoginUser(context);
        if (null == lastLoginUser) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }

        final int loginType = lastLoginUser.getLoginType();
        Intent intent = null;
        // Type 2 opens LoginActivity and type 1 opens PhoneRegisterActivity with
        // phoneRegisterOrLogin set to 2. Any other type is logged and falls back to LoginActivity.
        if (loginType == 2) {
            intent = new Intent(context, LoginActivity.class);
        } else if (loginType == 1) {
            intent = new Intent(context, PhoneRegisterActivity.class);
            intent.putExtra("phoneRegisterOrLogin", 2);
        } else {
            Log.e(TAG, "loginType:" + loginType + "未定义");
            intent = new Intent(context, LoginActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * 重新登录
     *
     * @param context activity上下文
     */
    public int relogin(Context context) {
        if (!mIsSDKInitialized) {
            return UIResult.SdkUninitialized;
        }

        // A logged-in user is first logged out with notification, so the partner hears of the
        // logout before any new login result.
        if (LoginService.getInstance().getIsLogin()) {
            LoginService.getInstance().logoutWithNotify();
        }

        boolean autoLogin = SdkUtils.isAutoLogin(context);
        String userName = SdkUtils.getLastLoginName(context);

        String password = "";
        String checkSum = "";
        String uid = "";

        Log.d(TAG, "isAutoLogin:" + autoLogin + ";username=" + userName);
        mContext = context;
        // The handler, listener and context are given to LoginService before the login call so
        // that its result is routed to LoginHandler.
        mLoginService = LoginService.getInstance();
        mLoginService.setHandler(mLoginHandler);
        mLoginService.setXlOnUserListener(xlOnUserListener);
        LoginService.setContext(mContext);
        // A direct login is attempted only when auto-login is enabled and a last name is stored.
        // Otherwise control falls back to login(context), which may auto-login a cached user or
        // show LoginActivity.
        if (autoLogin && !"".equals(userName)) {
            final LoginUser loginUser = SdkUtils.getLoginUser(mContext, userName);
            // If no record exists for the name, password, checksum and uid stay empty strings and
            // the login is still sent.
            if (loginUser != null) {
                password = loginUser.getPassWord();
                checkSum = loginUser.getCheckSum();
                uid = String.valueOf(loginUser.getUid());
            }

            // When offline, no login is attempted and Success is still returned; pressing the
            // alert button dismisses it and opens the login screen.
            if (!SdkUtils.isNetworkConnected(mContext)) {
                DialogUtils.alert(mContext, null,
                        "当前网络不可用,请检查网络设置",
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showLogin(mContext);
                            }
                        }).show();
                return UIResult.Success;
            } else {
                mUserName = userName;
                // The waiting dialog is shown after the request is issued; LoginHandler calls
                // hideWaiting when the result message arrives.
                mLoginService.login(uid, userName, password, checkSum, "", "");
                showWaiting(mContext, "正在登录");
            }
        } else {
            login(context);
        }

        return UIResult.Success;
    }

    /**
     * 获取用户个人中心
     *
     * @param context activity上下文
     */
    public int userCenter(Context context) {
        // When the SDK is not initialised this returns 404 and leaves mContext unchanged.
        if (!mIsSDKInitialized) {
            return 404;
        } else {
            mContext = context;
        }

        // A user who is not logged in is sent to LoginActivity instead of the user centre; both
        // paths return Success.
        if (!LoginService.getInstance().getIsLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            mContext.startActivity(intent);
            return UIResult.Success;
        } else {
            context.startActivity(new Intent(context, UserCenterActivity.class));
            return UIResult.Success;
        }
    }

    /**
     * 获取充值中心
     *
     * @param roleID   角色ID
     * @param serverID 服务器ID
     * @param context  activity上下文
     */
    public int chargeCenter(Context context, String roleID, String serverID) {
        // Uses money 0, so the amount-selection page opens instead of going straight to payment.
        return chargeCenter(context, roleID, serverID, 0);
    }

    /**
     * 获取充值中心
     *
     * @param roleID   角色ID
     * @param money    充值数量,正整数,若小于等于零，则不强制跳转充值中心
     * @param serverID 服务器ID
     * @param context  activity上下文
     */
    public int chargeCenter(Context context, String roleID, String serverID, int money) {
        return chargeCenter(context, roleID, serverID, money, "");
    }

    /**
     * 获取充值中心
     *
     * @param roleID    角色ID
     * @param money     充值数量,正整数,若小于等于零，则不强制跳转充值中心
     * @param serverID  服务器ID
     * @param gameExtra 透传参数
     * @param context   activity上下文
     */
    public int chargeCenter(Context context, String roleID, String serverID, int money, String gameExtra) {
        // Returns SdkUninitialized before init. After init it returns Success whether the page
        // opened or only the login alert was shown.
        if (!mIsSDKInitialized) {
            return UIResult.SdkUninitialized;
        }

        if (isLogin()) {
            // A negative amount is clamped to 0, so it selects the amount-choice page; for example
            // -5 becomes 0 and money=0 is sent.
            if (money < 0) {
                money = 0;
            }
            // A null server ID becomes an empty string before it is encoded into the URL and
            // stored as the serverId extra.
            if (serverID == null) {
                serverID = "";
            }
            Intent intent = new Intent(context, GameWebViewActivity.class);
            final String gameExtraActual = gameExtra == null ? "" : gameExtra;
            final String gameId = getGameID();
            // getLoginUser is dereferenced here, so it relies on LoginService returning a user
            // whenever isLogin() is true.
            final String userName = getLoginUser().getName();
            final String jumpKey = getLoginUser().getJumpKey();
            // Each value is URL encoded. For example, jumpKey "k", user "a", game "g1", server "s1",
            // role "r 1" and money 6 give
            // "jump_key=k&userName=a&gameId=g1&serverId=s1&roleId=r%201&money=6&gameext=&sdkversion=v2.3.2&_=<millis>".
            // The trailing timestamp makes every URL distinct.
            final String urlParams = "jump_key=" + Uri.encode(jumpKey) + "&userName=" + Uri.encode(userName) + "&gameId="
                    + Uri.encode(gameId) + "&serverId=" + Uri.encode(serverID) + "&roleId=" + Uri.encode(roleID) + "&money=" + money +
                    "&gameext=" + Uri.encode(gameExtraActual) + "&sdkversion=" + SDKVERSION + "&_=" + System.currentTimeMillis();
            // jump_key 不写入日志
            Log.d(TAG, "Start Urlparams: " + urlParams.substring(urlParams.indexOf("&userName=")));
            String loadUrl = "";
            // A positive amount goes straight to the payment-type page. Zero goes to the
            // amount-selection page; both pages receive the same parameters.
            if (money > 0) {
                loadUrl = "https://pay.gamesdk.example/mobile/paytype.html?" + urlParams;
            } else {
                loadUrl = "https://pay.gamesdk.example/mobile/selectmoney.html?" + urlParams;
            }
            // GameWebViewActivity receives the full URL together with loadType "charge", the
            // clamped money and the normalised serverId.
            intent.putExtra("loadurl", loadUrl);
            intent.putExtra("loadType", "charge");
            intent.putExtra("money", money);
            intent.putExtra("serverId", serverID);
            context.startActivity(intent);
        } else {
            // Without a login only an alert is shown, and its button just dismisses it; no login
            // screen is opened.
            DialogUtils.alert(context, null, "充值前请先登录",
                    null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        return UIResult.Success;
    }

    /**
     * 切换用户
     *
     * @param context activity上下文
     * @return 200
     * @return 500
     */
    public int changeUser(Context context) {
        // Logs out with notification whether or not anyone was logged in, then always opens the
        // login screen.
        if (!mIsSDKInitialized) {
            return UIResult.SdkUninitialized;
        }

        LoginService.getInstance().logoutWithNotify();
        showLogin(context);
        return UIResult.Success;
    }

    /**
     * Only logs out with notification; unlike changeUser it starts no activity.
     */
    public int logout(Context context) {
        Log.i(TAG, "call logout method");
        if (!mIsSDKInitialized) {
            return UIResult.SdkUninitialized;
        }

        LoginService.getInstance().logoutWithNotify();
        return UIResult.Success;
    }

    /**
     * 获取登录的用户信息
     */
    public User getLoginUser() {
        return LoginService.getInstance().getUser();
    }

    /**
     * 进入游戏上报
     *
     * @param context
     * @param roleId
     * @param serverId
     */
    public int enterGame(Context context, String roleId, String serverId, String roleName) {
        // Reports without checking initialisation and always returns 0; createRole below works the
        // same way.
        StatReporter.reportEnterGame(serverId, roleId, roleName);
        return 0;
    }

    /**
     * 创建角色上报
     *
     * @param context
     * @param roleId
     * @param serverId
     */
    public int createRole(Context context, String roleId, String serverId, String roleName) {
        StatReporter.reportCreateRole(serverId, roleId, roleName);
        return 0;
    }

    /**
     * Reads LoginService state, not the isLogin field that setIsLogin writes.
     */
    public boolean isLogin() {
        return LoginService.getInstance().getIsLogin();
    }

    public NiuxMobileGameListener getListener() {
        return mPartnerListener;
    }

    public void createFloatView(Activity activity) {
        FloatWindowService.getInstance().createFloat(activity);
    }

    public void destoryFloatView(Activity activity) {
        FloatWindowService.getInstance().destroyFloat(activity);
    }

    /**
     * 退出游戏
     *
     * @param activity
     */
    public void showExitDialog(Activity activity) {
        // The negative button logs out through plain logout, not logoutWithNotify, and then calls
        // onSDKFinish. getListener must therefore be non-null, which requires a successful
        // initMobileGame.
        XLCancelDialog.Builder xlCancelDialogBuilder = new XLCancelDialog.Builder(activity);
        xlCancelDialogBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 退出登录
                if (NiuxMobileGame.getInstance().isLogin()) {
                    LoginService.getInstance().logout();
                }
                // 展示SDK关闭事件
                NiuxMobileGame.getInstance().getListener().onSDKFinish();
            }
        });
        XLCancelDialog xlCancelDialog = xlCancelDialogBuilder.create();
        // 设置Dialog 透明度
        Window window = xlCancelDialog.getWindow();
        // The window attributes are copied, changed to 0.9 alpha and written back with
        // setAttributes before show, because changing the copy alone has no effect on the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.9f;

        window.setAttributes(lp);
        xlCancelDialog.show();
    }

    private void setListener(NiuxMobileGameListener listener) {
        this.mPartnerListener = listener;
    }

    /**
     * 更新登录界面
     */
    private LoginHandler mLoginHandler;

    /**
     * A static nested class holding only a weak reference, so queued messages do not keep a strong
     * reference to the outer instance.
     */
    public static class LoginHandler extends Handler {

        public WeakReference<NiuxMobileGame> gameRef;

        LoginHandler(NiuxMobileGame game) {
            gameRef = new WeakReference<>(game);
        }

        @Override
        public void handleMessage(Message msg) {
            final NiuxMobileGame niuxMobileGame = gameRef.get();
            switch (msg.what) {
                // Only this message code is handled. arg1 is the login result code, and 0 takes
                // the success path.
                case 2:
                    niuxMobileGame.hideWaiting();

                    int loginFlag = msg.arg1;
                    Log.d(TAG, LoginResult.getResultMessage(loginFlag));
                    if (loginFlag == 0) {
                        // The message's data bundle is forwarded unchanged as extras to
                        // LoginingActivity.
                        Bundle bundle = msg.getData();
                        Intent intent = new Intent(niuxMobileGame.mContext, LoginingActivity.class);
                        intent.putExtras(bundle);
                        if (ThirdChannelUtil.isThirdChannel()) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        niuxMobileGame.mContext.startActivity(intent);

                    } else {
                        // On failure the toast appears only outside third channels, but
                        // LoginActivity opens in both cases, with the new-task flag only for third
                        // channels.
                        if (!ThirdChannelUtil.isThirdChannel()) {
                            Toast.makeText(niuxMobileGame.mContext, "自动登陆失败，请手动登陆", Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent(niuxMobileGame.mContext, LoginActivity.class);
                        if (ThirdChannelUtil.isThirdChannel()) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        niuxMobileGame.mContext.startActivity(intent);
                    }
                    break;
                // Any other message code is ignored, and in that case the waiting dialog stays
                // open.
                default:
                    break;
            }
        }
    }

    public static int getBusinesstype() {
        return BUSINESSTYPE;
    }

    /**
     * A separate flag from LoginService state; isLogin() does not consult it.
     */
    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean getIsLogin() {
        return isLogin;
    }

    public String getUserName() {
        return mUserName;
    }

    /**
     * The dialog cannot be cancelled by Back or by an outside tap, so only hideWaiting closes it.
     */
    public void showWaiting(Context context, String message) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Checks for null before dismissing, so calling it with nothing shown, or calling it twice,
     * does nothing.
     */
    public void hideWaiting() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mDelayLoginDialog != null) {
            mDelayLoginDialog.dismiss();
            mDelayLoginDialog = null;
        }
    }

    /**
     * Empty until initMobileGame succeeds; the eight-argument init sets it to "XL".
     */
    public String getThirdChannelFlag() {
        return thirdChannelFlag;
    }

    public LoginListener getmWdjLoginFinishedListener() {
        return mWdjLoginFinishedListener;
    }

    public void setmWdjLoginFinishedListener(LoginListener mWdjLoginFinishedListener) {
        this.mWdjLoginFinishedListener = mWdjLoginFinishedListener;
    }
}
