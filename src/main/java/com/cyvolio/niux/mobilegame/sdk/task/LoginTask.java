/*
 * Turns a member-login result into a game-platform login. It gathers user fields from XLUserInfo,
 * filling a blank user name or password from the activity or game object behind the given handler.
 * It then asks LoginClient for a customer id and key and reports the outcome to the handler. Every
 * reply is a Message with what = 2. arg1 is 0 with a Bundle of login data on success, and 16 or 17
 * on the two failure paths. Login statistics are reported on success and on the 16 path only.
 */
package com.cyvolio.niux.mobilegame.sdk.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvolio.niux.mobilegame.sdk.login.model.LoginType;
import com.cyvolio.niux.mobilegame.sdk.login.model.WdjLoginInfo;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.StatReporter;
import com.cyvolio.niux.mobilegame.sdk.thirdclient.LoginClient;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.PhoneRegisterActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.RegisterActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.ThirdChannelUtil;

import java.util.Map;

/**
 * 与服端交互的request任务
 * 
 */
public class LoginTask  implements Runnable{
    private XLUserInfo userInfo;
    /**
     * Receives the result message; its concrete type also decides where a missing user name or
     * password is read from.
     */
    private Handler handler;
    
    public LoginTask(XLUserInfo userInfo, Handler handler) {
        this.userInfo = userInfo;
        this.handler = handler;
    }
    
    @Override
    public void run() {
        String retCode = "";
        String customerId = "";
        String customerKey = "";
        int userid = -1;
        String wdjUid = "";
        
        String userName = userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserName);
        String nickName = userInfo.getStringValue(XLUserInfo.USERINFOKEY.NickName);
        String encodeTel = userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserNewNo);
        // A blank user name is filled according to the handler's type: the login screen's last
        // user name, the game's user name or the phone-register screen's phone. For any other
        // handler it stays blank.
        if("".equals(userName)) {
            if (handler instanceof LoginActivity.LoginHandler) {
                userName = ((LoginActivity.LoginHandler) handler).activityRef.get().getLastUserName();
            } else if(handler instanceof NiuxMobileGame.LoginHandler) {
                userName = ((NiuxMobileGame.LoginHandler)handler).gameRef.get().getUserName();
            } else if(handler instanceof PhoneRegisterActivity.PhoneRegisterHandler) {
                userName = ((PhoneRegisterActivity.PhoneRegisterHandler)handler).activityRef.get().getPhone();
            }
        }
        
        // A name that is still blank becomes the literal "nil", which is then sent to the server,
        // used in statistics and put in the result Bundle.
        if(TextUtils.isEmpty(userName)) { 
            userName = "nil";
        }
        
        String sessionKey = userInfo.getStringValue(XLUserInfo.USERINFOKEY.SessionID);
        String password = userInfo.getStringValue(XLUserInfo.USERINFOKEY.EncryptedPassword);
        if(TextUtils.isEmpty(password)) {//尝试从注册的Activity中读取密码
            // Only the register handler supplies a fallback password, and that value may itself be
            // empty; every other handler gets "nil".
            if(handler instanceof RegisterActivity.RegisterHandler) {
                password = ((RegisterActivity.RegisterHandler)handler).activityRef.get().getPassword();
            }else{
                password = "nil";
            }
        }
        String passwordChecksum = userInfo.getStringValue(XLUserInfo.USERINFOKEY.PasswordCheckNum);
        String jumpKey = userInfo.getStringValue(XLUserInfo.USERINFOKEY.JumpKey);
        userid = userInfo.getIntValue(XLUserInfo.USERINFOKEY.UserID);

        // The game id, private key and channel id are read from the NiuxMobileGame singleton at
        // call time, and the user id is passed as a string, e.g. 12345 becomes "12345".
        Map<String, String> response = LoginClient.getCustomerInfo(sessionKey, NiuxMobileGame.getInstance().getGameID(), 
                String.valueOf(userid), 
                userName, password, nickName, NiuxMobileGame.getInstance().getPrivateKey(),
                NiuxMobileGame.getInstance().getChannelID());
        retCode = response.get("code");
        customerId = response.get("customerId");
        customerKey = response.get("customerKey");
        // Login fails when the code is missing or not "0", or when the customer id or key is
        // empty. For example, code "0" with an empty customerKey still fails with arg1 16. This
        // path reports statistics with an empty user id.
        if(retCode==null || !"0".equals(retCode) || TextUtils.isEmpty(customerId) || TextUtils.isEmpty(customerKey)) {
            // 拼装消息
            Message msg = new Message();
            msg.arg1 = 16;
            msg.what = 2;
            // 【埋点】微游戏平台登录
            StatReporter.reportLogin("", userName, msg.arg1);
            handler.sendMessage(msg);
            return;
        }
        
        wdjUid = response.get("wdjUid");
        // On the Wdj channel a missing wdjUid fails with arg1 17 and no statistics report.
        // Otherwise the channel's login-finished listener gets a WdjLoginInfo whose token is the
        // fixed prefix plus customerKey, before the handler hears of success.
        if(ThirdChannelUtil.isWdjChannel()) {
        	if((TextUtils.isEmpty(wdjUid))) {
                // 拼装消息
                Message msg = new Message();
                msg.arg1 = 17;
                msg.what = 2;
                handler.sendMessage(msg); 
                return;
        	}
        	WdjLoginInfo loginInfo = new WdjLoginInfo();
        	loginInfo.setUid(wdjUid);
        	loginInfo.setToken("WDJ3RDTK_YOUR_GAME_ID_"+customerKey);
        	NiuxMobileGame.getInstance().getmWdjLoginFinishedListener().onLoginResult(LoginType.LOGIN, loginInfo);
        }

         // 拼装消息
        Message msg = new Message();
        msg.arg1 = 0;
        msg.what = 2;
        // The Bundle gives the handler everything it needs to record the session. wdjUid comes
        // straight from the response map, so outside the Wdj channel it may be null.
        Bundle data = new Bundle();
        data.putString("username", userName);
        data.putString("password", password);
        data.putString("checkSum", passwordChecksum);
        data.putString("sessionkey", sessionKey);
        data.putString("nickname", nickName);
        data.putString("customerId", customerId);
        data.putString("customerKey", customerKey);
        data.putInt("userid", userid);
        data.putString("wdjUid", wdjUid);
        data.putString("jumpKey", jumpKey);
        msg.setData(data);
        
        // 【埋点】微游戏平台登录
        StatReporter.reportLogin(String.valueOf(userid), userName, msg.arg1);
        handler.sendMessage(msg);
    }
}
