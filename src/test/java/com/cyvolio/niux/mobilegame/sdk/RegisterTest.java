/*
 * Drives the SDK's sign-up screens under Robolectric against the platform server that SdkTestCase
 * starts. It covers name registration opened from LoginActivity, the tips shown for bad input, and
 * phone registration followed by a later phone login with SMS codes. Every widget is looked up by
 * its resource name. Each server answer arrives asynchronously, so the tests wait for it with
 * await, which keeps idling the main looper. The static phones counter gives each test its own
 * phone number. getSmsCode reads the SMS code from the last log line under the tag XLRegisterUtil.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvolio.niux.mobilegame.sdk.constants.RegisterResult;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.PhoneRegisterActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.RegisterActivity;
import com.cyvolio.niux.mobilegame.sdk.util.SdkUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class RegisterTest extends SdkTestCase {
	/**
	 * Seeded from the clock, then multiplied by ten, and shared by every test in the class. A
	 * clock ending in 1234567 seeds 12345670, and the first newPhone call takes 12345671.
	 */
	private static final AtomicLong phones = new AtomicLong(System.currentTimeMillis() % 10000000L * 10);

	/**
	 * Uses peek, which leaves the started intent in the queue so that started() can still take it
	 * and build RegisterActivity from it. The request code must be 10000.
	 */
	private RegisterActivity openRegister(LoginActivity login) {
		view(login, View.class, "layout_phone_regist").performClick();
		ShadowActivity.IntentForResult request = shadowOf(login).peekNextStartedActivityForResult();
		assertEquals(10000, request.requestCode);
		return started(login, RegisterActivity.class);
	}

	@Test
	public void registerByNameLogsTheNewAccountIn() throws Exception {
		sdk.login(game);
		LoginActivity login = started(game, LoginActivity.class);
		RegisterActivity register = openRegister(login);
		String name = text(register, "xlniu_register_et_username");
		assertTrue(name.matches("niu\\d{11}"));
		assertFalse(text(register, "xlniu_register_et_userpwd").isEmpty());
		view(register, View.class, "xlniu_register_ll_submit").performClick();
		await("registered", () -> register.isFinishing());
		assertEquals(10000, shadowOf(register).getResultCode());
		Intent result = shadowOf(register).getResultIntent();
		assertEquals(name, result.getStringExtra("username"));

		// Robolectric matches this request intent against the earlier start-for-result to recover
		// its request code, then delivers the result to LoginActivity's onActivityResult.
		shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), 10000, result);
		await("login", () -> sdk.isLogin());
		assertEquals(name, listener.user.getName());
		assertEquals(name, SdkUtils.getLastLoginName(game));
	}

	@Test
	public void badOrTakenNameShowsTip() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText name = view(register, EditText.class, "xlniu_register_et_username");
		EditText password = view(register, EditText.class, "xlniu_register_et_userpwd");
		View submit = view(register, View.class, "xlniu_register_ll_submit");
		name.setText("ab1");
		submit.performClick();
		assertEquals("帐号由6-15位数字或字母组成", tip());
		name.setText(newName());
		password.setText("a b c d");
		submit.performClick();
		assertEquals("密码由6到15位字符组成", tip());

		String taken = newName();
		createAccount(taken, "secret1");
		name.setText(taken);
		password.setText("secret2");
		submit.performClick();
		// The server answer comes later, so the test waits for the tip to equal the RegisterResult
		// message for 704, and the screen must then still be open.
		await("taken tip", () -> RegisterResult.getResultMessage(704).equals(tip()));
		assertFalse(register.isFinishing());
	}

	private String newPhone() {
		// Counter 12345671 gives "13" plus "012345671", which is "13012345671". The modulo keeps
		// the zero-padded part at nine digits, so the number always has 11 digits.
		return "13" + String.format("%09d", phones.incrementAndGet() % 1000000000L);
	}

	/** Asks for the SMS code and reads it where the stand-in sends it: the log. */
	private String getSmsCode(PhoneRegisterActivity screen, String phone) throws Exception {
		view(screen, EditText.class, "xlniu_phoneregister_et_phone").setText(phone);
		Button send = view(screen, Button.class, "xlniu_phoneregister_btn_getsmsverifycode");
		send.performClick();
		// A one-second idle lets the send request run. After it, the button must be disabled and
		// show its countdown text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(send.isClickable());
		assertTrue(send.getText().toString().endsWith("s后重新发送"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("XLRegisterUtil");
		String sms = logs.get(logs.size() - 1).msg;
		assertTrue(sms.contains(phone));
		// The code is the text after the last space of the newest log line, and that line must
		// contain the phone number.
		return sms.substring(sms.lastIndexOf(' ') + 1);
	}

	@Test
	public void phoneRegisterThenPhoneLogin() throws Exception {
		String phone = newPhone();
		PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class,
				new Intent().putExtra("phoneRegisterOrLogin", 1)).setup().get();
		assertEquals(View.VISIBLE, view(register, View.class, "xlniu_phoneregister_ll_submit").getVisibility());
		view(register, EditText.class, "xlniu_phoneregister_et_smsverifycode").setText(getSmsCode(register, phone));
		view(register, View.class, "xlniu_phoneregister_ll_submit").performClick();
		await("login", () -> sdk.isLogin());
		assertTrue(register.isFinishing());
		LoginUser saved = SdkUtils.getLastLoginUser(game);
		assertEquals(phone, saved.getUserName());
		assertEquals(1, saved.getLoginType());
		// Advances the main looper clock 120 seconds so that delayed work from the first code
		// request runs before the logout and the second request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		sdk.logout(game);

		// text_view_phone_login opens PhoneRegisterActivity in login mode, where layout_login is
		// visible, and the same phone then signs in with a fresh code.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		view(login, View.class, "text_view_phone_login").performClick();
		PhoneRegisterActivity phoneLogin = started(login, PhoneRegisterActivity.class);
		assertEquals(View.VISIBLE, view(phoneLogin, View.class, "layout_login").getVisibility());
		view(phoneLogin, EditText.class, "xlniu_phoneregister_et_smsverifycode").setText(getSmsCode(phoneLogin, phone));
		view(phoneLogin, View.class, "layout_login").performClick();
		await("login", () -> sdk.isLogin());
		assertEquals(1, SdkUtils.getLastLoginUser(game).getLoginType());
	}

	@Test
	public void badPhoneOrWrongCodeShowsTip() throws Exception {
		PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class,
				new Intent().putExtra("phoneRegisterOrLogin", 1)).setup().get();
		EditText phone = view(register, EditText.class, "xlniu_phoneregister_et_phone");
		EditText code = view(register, EditText.class, "xlniu_phoneregister_et_smsverifycode");
		phone.setText("2380000000");
		view(register, View.class, "xlniu_phoneregister_btn_getsmsverifycode").performClick();
		assertEquals("手机号码格式不正确", tip());
		phone.setText("");
		view(register, View.class, "xlniu_phoneregister_ll_submit").performClick();
		assertEquals("手机号不能为空", tip());

		String sms = getSmsCode(register, newPhone());
		code.setText("12345");
		view(register, View.class, "xlniu_phoneregister_ll_submit").performClick();
		assertEquals("验证码由6位数字组成", tip());
		// Picks a six-digit code that differs from the real one: if the SMS code were 999999,
		// 999998 is sent instead.
		code.setText(sms.equals("999999") ? "999998" : "999999");
		view(register, View.class, "xlniu_phoneregister_ll_submit").performClick();
		await("wrong code tip", () -> RegisterResult.getResultMessage(600).equals(tip()));
		// After the server's 600 answer, focus must return to the code field and no login may have
		// happened.
		assertTrue(code.hasFocus());
		assertFalse(sdk.isLogin());
	}
}
