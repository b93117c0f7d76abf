/*
 * Drives the SDK's charge flows under Robolectric: the web charge page, the native
 * ChargeCenterActivity order, pay and finish chain, amount validation, back-key confirmation, and
 * the Alipay result helpers. Robolectric only records started Intents, so each next screen is
 * taken from the shadow and result codes are passed back by hand with receiveResult. Work that
 * goes over the network is waited for with await. Dialogs posted to the main looper need the
 * looper idled before they can be read.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyvolio.niux.mobilegame.sdk.services.ChargeFinishCallback;
import com.cyvolio.niux.mobilegame.sdk.ui.ChargeCenterActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.ChargeSuccessActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.ChargeWebActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.GameWebViewActivity;
import com.cyvolio.niux.mobilegame.sdk.util.pay.PayHelper;
import com.cyvolio.niux.mobilegame.sdk.util.pay.PayResultChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChargeTest extends SdkTestCase {

	@Test
	public void webChargeOpensPayPageWithJumpKey() throws Exception {
		loginNewUser();
		// With a logged-in user, chargeCenter returns 200 and starts GameWebViewActivity. The
		// start of the URL must carry that user's jump key and name.
		assertEquals(200, sdk.chargeCenter(game, "r1", "s1", 6));
		GameWebViewActivity page = started(game, GameWebViewActivity.class);
		String url = shadowOf(view(page, WebView.class, "web_view_charge")).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://pay.gamesdk.example/mobile/paytype.html?jump_key="
				+ sdk.getLoginUser().getJumpKey() + "&userName=" + sdk.getLoginUser().getName()));
		assertTrue(url, url.contains("&serverId=s1&roleId=r1&money=6&"));

		// The amount -5 is sent as money=0 and opens the select-money page instead of the pay-type
		// page. The null server id is sent as an empty value.
		sdk.chargeCenter(game, "r1", null, -5);
		page = started(game, GameWebViewActivity.class);
		url = shadowOf(view(page, WebView.class, "web_view_charge")).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://pay.gamesdk.example/mobile/selectmoney.html?"));
		assertTrue(url, url.contains("&serverId=&roleId=r1&money=0&"));

		// values with query characters stay whole
		sdk.chargeCenter(game, "r 1&x", "s=1", 6, "a&b=c d");
		// Reading each parameter back through Uri shows the values were percent-encoded: an
		// unencoded '&' in roleId would have split it into two parameters. The fifth argument
		// arrives as gameext.
		Uri loaded = Uri.parse(shadowOf(view(started(game, GameWebViewActivity.class), WebView.class, "web_view_charge")).getLastLoadedUrl());
		assertEquals("r 1&x", loaded.getQueryParameter("roleId"));
		assertEquals("s=1", loaded.getQueryParameter("serverId"));
		assertEquals("a&b=c d", loaded.getQueryParameter("gameext"));
	}

	@Test
	public void webChargeNeedsLogin() {
		// Without a login, the call only shows a dialog and starts no screen; its return code is
		// not checked here.
		sdk.chargeCenter(game, "r1", "s1");
		assertEquals("充值前请先登录", text(ShadowDialog.getLatestDialog(), "dlg_content"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	/**
	 * setup() runs create, start and resume, so the amount views and buttons exist before the
	 * tests click them.
	 */
	private ChargeCenterActivity chargeCenter(Intent intent) {
		return Robolectric.buildActivity(ChargeCenterActivity.class, intent).setup().get();
	}

	@Test
	public void nativeChargeOrdersPaysAndFinishes() throws Exception {
		loginNewUser();
		// A money extra of 30 is shown as 300.0 units of game currency, which is ten units per
		// money unit for the game set up in this test case.
		ChargeCenterActivity center = chargeCenter(new Intent().putExtra("serverid", "s1").putExtra("roleid", "r1")
				.putExtra("money", 30).putExtra("PayExtParam", "ext"));
		assertEquals("300.0元宝", text(center, "text_view_money_exchange_result"));
		view(center, View.class, "rl_submit_btn").performClick();
		// The order is placed in the background. The listener's "chargeStart 30" event marks it as
		// done, and only then is the pay-page Intent looked up.
		await("order", () -> listener.events.contains("chargeStart 30"));
		ChargeWebActivity web = started(center, ChargeWebActivity.class);
		WebView webView = view(web, WebView.class, "web_view_charge");
		String payUrl = shadowOf(webView).getLastLoadedUrl();
		assertTrue(payUrl, payUrl.startsWith("http://pay.gamecenter.example:8090/gamepaycenter/page?orderid="));

		// Calling onPageStarted with a URL that carries status=S and a sign acts as the pay server
		// returning after payment. The client answers by starting ChargeSuccessActivity and
		// reporting chargeFinish.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, payUrl + "&status=S&sign=1", null);
		ChargeSuccessActivity success = started(web, ChargeSuccessActivity.class);
		assertEquals("chargeFinish 30", listener.events.get(listener.events.size() - 1));
		view(success, View.class, "button_finish").performClick();
		// The finish button ends the success screen with result code 1. Each screen then passes
		// that code up, so web and centre finish in turn.
		assertEquals(1, shadowOf(success).getResultCode());
		shadowOf(web).receiveResult(new Intent(web, ChargeSuccessActivity.class), 1, null);
		assertTrue(web.isFinishing());
		shadowOf(center).receiveResult(new Intent(center, ChargeWebActivity.class), shadowOf(web).getResultCode(), null);
		assertTrue(center.isFinishing());
	}

	@Test
	public void amountChoiceAndItsErrors() throws Exception {
		loginNewUser();
		ChargeCenterActivity center = chargeCenter(new Intent().putExtra("serverid", "s1").putExtra("roleid", "r1"));
		// The next-step button reveals the amount tiles, and tapping the 50 tile shows 50 as the
		// amount.
		view(center, View.class, "rl_next_step_btn").performClick();
		view(center, View.class, "text_view_money_50").performClick();
		assertEquals("50元", text(center, "text_view_money_exchange_num"));
		// Typing 0 in the other-amount box takes precedence over the tile and is refused. The
		// error dialog is posted, so the looper is idled before reading it.
		view(center, EditText.class, "edit_text_money_other").setText("0");
		view(center, View.class, "rl_submit_btn").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("充值金额必须大于0", text(ShadowDialog.getLatestDialog(), "dlg_content"));

		// no server id: the pay server refuses the order
		Callable<Boolean> orderError = () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && text(dialog, "dlg_content").startsWith("提交订单时出错：");
		};
		// The dialog check is a Callable so that await can poll it until the background order
		// request fails and the error dialog shows.
		center = chargeCenter(new Intent().putExtra("roleid", "r1").putExtra("money", 30));
		view(center, View.class, "rl_submit_btn").performClick();
		await("order error", orderError);

		// a pay server answering 200 with no JSON: the order fails with the same error
		ShadowDialog.getLatestDialog().dismiss();
		// A local server on a free port answers every path with status 200 and the four-byte body
		// "busy".
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		busy.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("busy".getBytes());
			exchange.close();
		});
		busy.start();
		// Clients from HttpGetUtil read proxy settings from system properties, so swapping
		// http.proxyPort sends the order request to this server. The old port is restored in the
		// finally block.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
		try {
			// Unlike the first error case, this order has a server id, so the reply that is not
			// JSON is what makes it fail.
			view(chargeCenter(new Intent().putExtra("serverid", "s1").putExtra("money", 30)), View.class, "rl_submit_btn").performClick();
			await("order error", orderError);
		} finally {
			System.setProperty("http.proxyPort", port);
			// stop(0) shuts the server down at once without waiting for exchanges to finish.
			busy.stop(0);
		}
	}

	@Test
	public void backFromPayPageAsksForConfirmation() throws Exception {
		loginNewUser();
		ChargeCenterActivity center = chargeCenter(new Intent().putExtra("serverid", "s1").putExtra("money", 10));
		view(center, View.class, "rl_submit_btn").performClick();
		// Polls until the order has gone through and the pay-page Intent has been recorded.
		await("order", () -> shadowOf(center).peekNextStartedActivity() != null);
		ChargeWebActivity web = started(center, ChargeWebActivity.class);
		// The back key on the pay page ends it with result code 2. Handing that code to the centre
		// makes it ask for payment confirmation.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(web).getResultCode());
		shadowOf(center).receiveResult(new Intent(center, ChargeWebActivity.class), 2, null);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("支付确认", text(confirm, "dlg_title"));
		// The right button of the confirmation dialog closes the charge centre.
		click(confirm, "dlg_right_btn");
		assertTrue(center.isFinishing());
	}

	@Test
	public void alipayHelperAnswersUnpaid() throws Exception {
		List<Object> answers = new ArrayList<Object>();
		// Records each message as "what obj" on the main looper, which is how the pay helper
		// reports its outcome.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what + " " + msg.obj);
			}
		};
		// In this test the helper answers with what=1 and a result string that starts with
		// resultStatus={6001}.
		new PayHelper().startPay("partner=\"p\"&total_fee=\"1\"", game, handler);
		await("pay answer", () -> !answers.isEmpty());
		String answer = (String) answers.get(0);
		assertTrue(answer, answer.startsWith("1 resultStatus={6001};"));
		// substring(2) strips the "1 " prefix so the checker sees the raw result, which verifies
		// as 0.
		assertEquals(0, new PayResultChecker(answer.substring(2), game).verifySign());

		// ChargeFinishCallback reports to the game listener directly; here the order is o1 with
		// amount 2.
		new ChargeFinishCallback("o1", 2, "ext").onFinished();
		assertEquals("chargeFinish 2", listener.events.get(listener.events.size() - 1));
	}

	@Test
	public void signCheckTellsTamperedResults() {
		String content = "partner=\"p\"&out_trade_no=\"o1\"&total_fee=\"1\"&success=\"true\"";
		String rsa = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"AAAA\"}";
		// With the same dummy signature, verifySign returns 1 for sign type RSA and 2 for MD5, and
		// 0 when the string has no result part at all.
		assertEquals(1, new PayResultChecker(rsa, game).verifySign());
		String md5 = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"MD5\"&sign=\"AAAA\"}";
		assertEquals(2, new PayResultChecker(md5, game).verifySign());
		assertEquals(0, new PayResultChecker("resultStatus={9000};memo={}", game).verifySign());
		// parseQuery splits pairs on the given separator but only at the first '=', so b keeps the
		// value x=y.
		assertEquals("x=y", PayResultChecker.parseQuery("a=1&b=x=y", "&").optString("b"));
	}
}
