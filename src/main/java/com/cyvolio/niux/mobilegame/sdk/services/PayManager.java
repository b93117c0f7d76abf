/*
 * Starts a payment for the logged-in user by sending a pay request on a background thread, then
 * relays the outcome to a caller-supplied Handler. pay stores the order details, checks
 * LoginService for a user and picks credits or WAP payment; each builds request parameters and
 * starts a PayRequestThread. The thread parses the JSON reply into a result map and posts it to
 * the private PayHandler, which dispatches on the message's what value on its own thread. The
 * handle methods turn the map into messages for the outer handler: what 1 or 2 with the map on
 * success, what 8 with a text on failure.
 */
package com.cyvolio.niux.mobilegame.sdk.services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.util.StringDeserializer;
import com.cyvolio.niux.mobilegame.sdk.util.http.HttpGetUtil;
import com.cyvolio.niux.mobilegame.sdk.util.http.HttpResult;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付管理器
 * 
 */
public class PayManager {
	private static final String TAG = PayManager.class.getSimpleName();
	private PayHandler payHandler;
	private Context context;
	private Handler handler;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs PayManager, and result handling runs there instead of on the request thread.
	 */
	private static class PayHandler extends Handler {
		PayManager manager = null;

		PayHandler(PayManager manager) {
			this.manager = manager;
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			Map<String, Object> result = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 1: {
				manager.handlePayNotice(result);
				break;
			}
			case 2: {
				manager.handleWapPayResult(result);
				break;
			}
			case 3: {
				manager.handleCreditsPayResult(result);
				break;
			}
			default: {
				break;
			}
			}
		}

	}

	/**
	 * Performs one pay request and always posts a result map to the PayHandler with what set to
	 * payType. The map is left empty when the request fails or the status is not 200.
	 */
	private static class PayRequestThread extends Thread {
		Map<String, String> params = null;// 参数
		int payType = 0;
		PayHandler handler = null;

		public PayRequestThread(Map<String, String> params, int payType,
				PayHandler handler) {
			super();
			this.params = params;
			this.payType = payType;
			this.handler = handler;
		}

		public void run() {
			Map<String, Object> rtn = new HashMap<String, Object>();

			try {
				// 发送请求
				HttpResult returnJSON = HttpGetUtil.get(
						"http://pay.gamecenter.example:8090/gamepaycenter/pay",
						params, null);

				if (returnJSON != null
						&& returnJSON.getResponseCode() == 200) {

					Log.d(TAG, returnJSON.getContent());
					String jsonString = returnJSON.getContent();
					// Keeps only the text from the first '{' to the last '}'. With no braces this
					// is substring(-1, 0), which throws and is caught below.
					String returnValueStrings = jsonString.substring(
							jsonString.indexOf('{'),
							jsonString.lastIndexOf('}') + 1);
					Gson gson = new GsonBuilder().registerTypeAdapter(
							String.class, new StringDeserializer()).create();
					if (returnValueStrings != null
							&& !"".equals(returnValueStrings)) {
						Type jsonType = new TypeToken<Map<String, String>>() {
						}.getType();
						Map<String, String> jsonMap = gson.fromJson(
								returnValueStrings, jsonType);
						// Any parsed reply is recorded as success with rtn "0"; the server's
						// orderid and rurl become orderid and url.
						rtn.put("rtn", "0");
						rtn.put("msg", "msg");
						rtn.put("orderid", jsonMap.get("orderid"));
						rtn.put("url", jsonMap.get("rurl"));
					}
					// For chargeType N1 the returned url is fetched and the text between <ext> and
					// </ext> is stored. Without those tags the indexes are 4 and -1, and substring
					// throws.
					if (params.get("chargeType").equals("N1")) {
						String xmlString = HttpGetUtil.get(
								(String) rtn.get("url"),
								new HashMap<String, String>(),
								new HashMap<String, String>()).getContent();
						int extBeginIndex = xmlString.indexOf("<ext>") + 5;
						int extEndIndex = xmlString.indexOf("</ext>");
						String ext = xmlString.substring(extBeginIndex,
								extEndIndex);
						Log.i(TAG, "响应：" + ext);
						rtn.put("ext", ext);
					}

				}

			} catch (IOException | IndexOutOfBoundsException | JsonParseException e) {
				Log.e(TAG, e.toString());
			}

			// Message.obtain(handler) targets the PayHandler, so sendToTarget delivers on that
			// handler's thread.
			Message msg = Message.obtain(handler);
			msg.obj = rtn;
			msg.what = payType;
			msg.sendToTarget();
		}

	}

	/**
	 * handler receives every outcome message. The constructing thread needs a Looper, or creating
	 * PayHandler throws.
	 */
	public PayManager(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.payHandler = new PayHandler(this);
	}

	private int unitPrice;
	private String serverId;
	private String roleId;
	/**
	 * Read back by both start methods when they build the gameext parameter.
	 */
	private String gameExt;
	private String userId;

	/**
	 * 支付入口
	 * 
	 * @param payType
	 *            1=点卡支付, 2=信用卡支付, 其他=未知方式
	 * @param unit
	 *            单价
	 * @param serverId
	 *            游戏服务器Id
	 * @param roleId
	 *            游戏角色Id
	 */
	public void pay(int payType, int unit, String serverId, String roleId,
			String gameext) {
		this.unitPrice = unit;
		this.serverId = serverId;
		this.roleId = roleId;
		this.gameExt = gameext;

		// check logon
		User loginUser = LoginService.getInstance().getUser();
		if (loginUser == null) {
			handler.sendEmptyMessage(3);
			return;
		}
		String userId = String.valueOf(loginUser.getUid());
		this.userId = userId;

		// For example, pay(1, 10, ...) starts a credits request with unitPrice "10". An unknown
		// type sends what 4 and no request.
		switch (payType) {
		case 1:
			this.startCreditsPay(userId, unit, serverId, roleId);
			break;
		case 2:
			this.startWapPay(userId, unit, serverId, roleId);
			break;
		default:
			handler.sendEmptyMessage(4);
			break;
		}
	}

	/**
	 * 处理一卡通支付结果
	 */
	private void handleCreditsPayResult(Map<String, Object> result) {
		// An empty map from a failed request has rtn null, so it fails with the text "code[null]".
		String code = (String) result.get("rtn");
		String msg = (String) result.get("msg");

		if ("0".equals(code)) {
			Message message = Message.obtain(handler);
			message.obj = result;
			message.what = 2;
			message.sendToTarget();
			Log.d(TAG, "MSG(CreditsPayFinished) send");
		} else {
			msg = msg == null ? "code[" + code + "]" : msg;
			// Code 103 replaces any server text with a fixed message saying the account has never
			// played the game.
			if ("103".equals(code)) {
				msg = "该账户还未进行过游戏，无法充值";
			}
			// 调用失败
			Message message = Message.obtain(handler);
			message.obj = msg;
			message.what = 8;
			message.sendToTarget();
		}
	}

	/**
	 * 处理wap支付结果
	 * 
	 * @param result
	 *            包含连接等片段的结果
	 */
	private void handleWapPayResult(Map<String, Object> result) {
		String code = (String) result.get("rtn");
		String msg = (String) result.get("msg");

		// Success hands the whole result map, with orderid and url, to the outer handler as what
		// 1. Failure sends what 8, as for credits results.
		if ("0".equals(code)) {
			Message message = Message.obtain(handler);
			message.obj = result;
			message.what = 1;
			message.sendToTarget();
			Log.d(TAG, "MSG(WapPayFinished) send");
		} else {
			msg = msg == null ? "code[" + code + "]" : msg;
			if ("103".equals(code)) {
				msg = "该账户还未进行过游戏，无法充值";
			}
			// 调用失败
			Message message = Message.obtain(handler);
			message.obj = msg;
			message.what = 8;
			message.sendToTarget();
		}
	}

	/**
	 * 处理支付结果通知
	 */
	private void handlePayNotice(Map<String, Object> result) {
	}

	/**
	 * 发起一卡通(点卡)支付
	 */
	private void startCreditsPay(String userId, int unit, String serverId,
			String roleId) {

		Map<String, String> params = new HashMap<String, String>();
		User loginUser = NiuxMobileGame.getInstance().getLoginUser();
		params.put("action", "newpay");
		params.put("paybiz", "0");
		params.put("unitPrice", String.valueOf(unit));

		params.put("goodstimes", "1");
		params.put("chargeType", "N2");
		String gameId = NiuxMobileGame.getInstance().getGameID();
		// Only the last five characters of the game id are sent. For example, "1000123" becomes
		// "00123"; shorter ids are sent as they are.
		gameId = gameId.length() > 5 ? gameId
				.substring(gameId.length() - 5) : gameId;
		params.put("gameid", gameId);
		params.put("getUsername", loginUser.getName());
		params.put("serverid", serverId);
		params.put("advNo", NiuxMobileGame.getInstance().getChannelID());
		// Null roleId and gameExt are sent as empty strings.
		params.put("roleId", roleId == null ? "" : roleId);
		params.put("gameext", gameExt == null ? "" : gameExt);

		// Result type 2 makes PayHandler pass the reply to handleWapPayResult.
		PayRequestThread t = new PayRequestThread(params, 2, payHandler);
		t.start();
	}

	/**
	 * 发起WAP支付
	 */
	private void startWapPay(String userId, int unit, String serverId,
			String roleId) {

		Map<String, String> params = new HashMap<String, String>();
		User loginUser = NiuxMobileGame.getInstance().getLoginUser();
		params.put("action", "newpay");
		params.put("paybiz", "0");
		params.put("unitPrice", String.valueOf(unit));

		// other1=CREDITCARD is the only parameter that differs from the credits request.
		params.put("other1", "CREDITCARD");
		params.put("goodstimes", "1");
		params.put("chargeType", "N2");
		String gameId = NiuxMobileGame.getInstance().getGameID();
		gameId = gameId.length() > 5 ? gameId
				.substring(gameId.length() - 5) : gameId;
		params.put("gameid", gameId);
		params.put("getUsername", loginUser.getName());
		params.put("serverid", serverId);
		params.put("advNo", NiuxMobileGame.getInstance().getChannelID());
		params.put("roleId", roleId == null ? "" : roleId);
		params.put("gameext", gameExt == null ? "" : gameExt);

		// Result type 3 makes PayHandler pass the reply to handleCreditsPayResult.
		PayRequestThread t = new PayRequestThread(params, 3, payHandler);
		t.start();
	}

}
