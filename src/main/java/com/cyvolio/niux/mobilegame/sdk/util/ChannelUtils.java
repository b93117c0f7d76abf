/*
 * Reads a channel id from the "channelId" key of the "xlchannelconfig" asset, parsed as a
 * properties file. It falls back to the caller's default when the asset is missing or unreadable
 * or the value is empty, and always returns a trimmed, non-null string.
 */
package com.cyvolio.niux.mobilegame.sdk.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class ChannelUtils {
	private final static String TAG = ChannelUtils.class.getSimpleName();
	public static String getChannelId(Context context,String defaultChannel){
		String channelId = "";
		try{
			
			Log.i(TAG, "开始加载渠道Id");
			String channelKey = "channelId";
			Properties props = new Properties();
			InputStream fis = context.getAssets().open("xlchannelconfig");
			props.load(fis); 
			fis.close();
			channelId = props.getProperty(channelKey);
			
		}catch(Exception e){
			Log.i(TAG, "加载渠道Id失败:" + e.toString());
		}
		// A blank-but-nonempty asset value such as "  " is kept here and only becomes "" after the
		// trim below.
		if(channelId == null || "".equals(channelId)) {
			channelId = defaultChannel;
		}
		if(channelId == null) {
			channelId = "";
		}
		channelId = channelId.trim();
		Log.i(TAG, "渠道Id:" + channelId);
		return channelId;
	 }
}
