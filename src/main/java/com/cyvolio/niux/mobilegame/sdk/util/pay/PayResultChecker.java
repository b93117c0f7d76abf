package com.cyvolio.niux.mobilegame.sdk.util.pay;

import android.content.Context;

import org.json.JSONObject;

public class PayResultChecker {
	
	String response;
	Context context;
	public PayResultChecker(String str,Context context) {
		this.response = str;
		this.context = context;

	}

	/**
	 * 
	 * @return 1 签名类型为RSA且验签未通过,2 其他情况,0 解析失败
	 */
	public int verifySign() {
		// The first and last characters of result are stripped before it is split on &. If
		// &sign_type= is absent, index is -1 and substring throws, so 0 is returned.
		int ret = 2;

		try {
			JSONObject objResult = parseQuery(response, ";");
			String result = objResult.getString("result");
			result = result.substring(1, result.length() - 1);

			int index = result.indexOf("&sign_type=");
			String sign = "";

			String signContent = result.substring(0, index);
			JSONObject objContent = parseQuery(result, "&");
			String signType = objContent.getString("sign_type").replace("\"",
					"");
			sign = objContent.getString("sign").replace("\"", "");

			String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDUu7OUXWTvgqV34TLOMdzG5H3Xv77RKd5lY07 SYavBCtB9KNoE8Vb55RAzWr72u++7m5vE5iEMyx2juQbd1y9zKFbR5zsMDj1zBmEQw6uZYdP+vrj dtrnD+7WuXl5kEcU6MQAYA90Soh9d8HGKT/1eOAFdlWZFXFhpcnHREO3xwIDAQAB";
			// Only RSA is verified; any other sign_type leaves ret at 2.
			if (signType.equalsIgnoreCase("RSA")) {
				// 验证签名
				if (!RsaVerifier.verify(signContent, sign, publicKey)) {
					ret = 1;
				}
			}
		} catch (Exception e) {
			ret = 0;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 
	 * parseQuery(String query, String sep), parse parameter string, you split
	 * them as the flag <p/>
	 * Example：<p/>
	 * "key=11&key2=22&key3=333" <p/>
	 * parseQuery(query,"&") results in the key/value pair <p/>
	 * key:11 key2:22 key3:333 <p/>
	 * @param query
	 * @param sep
	 * @return JSONObject
	 */
	public static JSONObject parseQuery(String query, String sep) {
		// sep is a regular expression. The value keeps any later = signs, so a=b=c gives a to b=c.
		// A part without = throws, which stops parsing and returns the pairs read so far.
		JSONObject jo = new JSONObject();
		String temp = null;
		try{
			String[] kv = query.split(sep);
			for (int i = 0; i < kv.length; i++) {
				String[] ss = kv[i].split("=");
				temp = kv[i].substring(ss[0].length() + 1);	
				jo.put(ss[0], temp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return jo;
	}
}
