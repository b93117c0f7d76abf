/*
 * Device, network and package lookups sit alongside a small login store kept in the "XLUserInfo"
 * shared preferences. saveLoginUser writes "LastLoginName" and a Gson-serialized map from user
 * name to LoginUser under "AllLoginUser". getLoginUser parses that map back, and getLastLoginUser
 * feeds the stored last name into it. getPeerId writes to the same preferences file, caching the
 * id it builds so later calls can still return it when no Wi-Fi MAC is readable.
 */
package com.cyvolio.niux.mobilegame.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SdkUtils {
	
	/** 
     * 检查网络是否可用 
     */  
    public static boolean isNetworkConnected(Context context)  
    {  
        // A null connectivity manager is treated as having no network.
        ConnectivityManager manager = (ConnectivityManager) context  
                .getApplicationContext().getSystemService(  
                        Context.CONNECTIVITY_SERVICE);  
        if (null == manager)  
        {  
            return false;  
        }  
        // Returns true on the first network reported as CONNECTED, whatever its type; a null array
        // gives false.
        NetworkInfo[] info = manager.getAllNetworkInfo();  
        if (null != info)  
        {  
            for (int i = 0; i < info.length; i++)  
            {  
                if (info[i].getState() == NetworkInfo.State.CONNECTED)  
                {  
                    return true;  
                }  
            }  
        }  
        return false;  
    }  
    
    public static int dpToPx(Context context,float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5 rather than 4.
        return (int)(dp*context.getResources().getDisplayMetrics().density+0.5f); 
    }


    
    

	public static void saveLoginUser(Context context,int uid,String userName,String passWord,String checkSum,int loginType){
		// Name and password are trimmed before storing; if either is null or blank after trimming,
		// the call returns without writing anything.
		userName = userName == null ? null : userName.trim();
		passWord = passWord == null ? null : passWord.trim();
		if(userName == null || "".equals(userName) || passWord == null || "".equals(passWord)) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("XLUserInfo",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Written into the same editor as the user map, so both reach storage together in the
		// commit below.
		edit.putString("LastLoginName", userName);
		
		
		Gson gson = new Gson();
		String allLoginUser = sp.getString("AllLoginUser",null);
		Type type = new TypeToken<Map<String,LoginUser>>(){}.getType(); 
		Map<String,LoginUser> userMap = null;
		// The first save starts an empty map; otherwise the stored JSON is parsed, and a Gson
		// parse failure propagates out of this method, unlike getLoginUser which catches it.
		if(allLoginUser == null) {
			userMap = new HashMap<String,LoginUser>();
		}else{
			userMap = gson.fromJson(allLoginUser, type);
		}
		// Any earlier entry for this name is dropped and replaced by the new record, so each name
		// keeps a single entry holding the latest uid, password, checksum and login type.
		if(userMap.containsKey(userName)) {
			userMap.remove(userName);
		}
		LoginUser loginUser = new LoginUser();
		loginUser.setUid(uid);
		loginUser.setUserName(userName);
		loginUser.setPassWord(passWord);
		loginUser.setCheckSum(checkSum);
		loginUser.setLoginType(loginType);
		userMap.put(userName, loginUser);
		edit.putString("AllLoginUser", gson.toJson(userMap));
		// commit writes synchronously on the calling thread.
		edit.commit();
	}
	public static String getLastLoginName(Context context){
		SharedPreferences sp = context.getSharedPreferences("XLUserInfo",Context.MODE_PRIVATE);
		// Returns "" when nothing was saved, which getLoginUser turns into null.
		return sp.getString("LastLoginName", "");
	}
	public static LoginUser getLoginUser(Context context,String userName){
		// Null or empty names return null before storage is touched.
		if(userName == null || "".equals(userName)) {
			return null;
		}
		try{
			SharedPreferences sp = context.getSharedPreferences("XLUserInfo",Context.MODE_PRIVATE);
	        String allLoginUser = sp.getString("AllLoginUser",null);
	        if(allLoginUser == null) {
	        	return null;
	        }
	        Gson gson = new Gson();
	        Type type = new TypeToken<Map<String,LoginUser>>(){}.getType(); 
	        Map<String,LoginUser> userMap = gson.fromJson(allLoginUser, type);
	        if(!userMap.containsKey(userName)) {
	        	return null;
	        }
	        return userMap.get(userName);
		}catch(Exception e){
			Log.d(SdkUtils.class.getSimpleName(), "读取用户数据出错" + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Null when no login was saved or the last saved name has no entry in the map.
	 */
	public static LoginUser getLastLoginUser(Context context){
		String lastName = getLastLoginName(context);
		return getLoginUser(context,lastName);
	}
	
	public static boolean isAutoLogin(Context context){
		SharedPreferences sp = context.getSharedPreferences("XLUserInfo",Context.MODE_PRIVATE);
	    // Defaults to true when the "AutoLogin" flag was never stored.
	    return sp.getBoolean("AutoLogin", true);
	}
	
	/**
	 * 读取peerid：先由wifi的mac地址生成并存入缓存，如果没有则从缓存读取
	 */
	public static String getPeerId(Context context){
		String peerId = "";
		if (null != context) {
		    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    // The manager, its connection info and the MAC must all be present; otherwise the
		    // cached value below is used.
		    if(null != wifiManager && null != wifiManager.getConnectionInfo() && null != wifiManager.getConnectionInfo().getMacAddress()) {
		    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			    String mac = wifiInfo.getMacAddress();
			    // The MAC gets a fixed suffix, then ':', ',' and '.' are removed and letters
			    // upper-cased: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF004V".
			    mac = mac + "004V";
			    mac = mac.replaceAll(":", "").replaceAll(",", "").replaceAll("[.]", "").toUpperCase(Locale.US);
			    peerId = mac;
			    SharedPreferences sp = context.getSharedPreferences("XLUserInfo",Context.MODE_PRIVATE);
			    SharedPreferences.Editor edit = sp.edit();
			    // Each successful build overwrites the cached "PeerID", so the cache holds the
			    // most recent MAC-derived id.
			    edit.putString("PeerID", peerId);
			    edit.commit();
		    }
		}
		// When no MAC was read, the cached id is returned, or "" if none was ever stored.
		if(TextUtils.isEmpty(peerId)) {
			SharedPreferences sp = context.getSharedPreferences("XLUserInfo",Context.MODE_PRIVATE);
			peerId = sp.getString("PeerID", "");
		}
		return peerId;
	}

	 /**
	    * 获取手机信息
	    * @param context 上下文
	    * @return 一串数字
	    */
	public static String getDeviceId(Context context) {  
       TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
       String str = telephonyManager.getDeviceId();       
       // A null device id is mapped to "", so callers get a non-null string.
       return str == null ? "" : str;  
	}  
	
	public static String getVersionName(Context context) {
		String versionname = "";
				
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			// Flag 0 asks for basic package info, which already carries versionName.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionname = pi.versionName;
			// A null or empty version returns ""; an exception is only logged and also yields "",
			// since versionname keeps its initial value.
			if (versionname == null || versionname.length() <= 0) {
				return "";
			}

		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionname;
	}

}
