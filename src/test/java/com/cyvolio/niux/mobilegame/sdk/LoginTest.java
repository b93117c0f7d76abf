/*
 * Walks the login flows with the platform servers running. It covers account login and saving the
 * user, form checks and server error tips, the image code after repeated wrong passwords, and
 * auto-login through LoginingActivity. It also covers relogin online and offline, changeUser,
 * choosing the screen by saved login type, and how SdkUtils stores saved users. Outcomes are read
 * from the recording listener's last event, from started activities, and from dialogs, toasts and
 * logs. Background network work is waited for with await or by idling the main looper.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.niux.mobilegame.sdk.common.ui.AnimationDot;
import com.cyvolio.niux.mobilegame.sdk.constants.LoginResult;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginingActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.PhoneRegisterActivity;
import com.cyvolio.niux.mobilegame.sdk.util.SdkUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class LoginTest extends SdkTestCase {

	@Test
	public void accountLoginTellsGameAndSavesUser() throws Exception {
		String name = newName();
		createAccount(name, "secret1");
		LoginActivity login = loginWithAccount(name, "secret1");
		assertEquals("login 0", listener.events.get(listener.events.size() - 1));
		assertEquals(name, listener.user.getName());
		assertTrue(login.isFinishing());
		LoginUser saved = SdkUtils.getLastLoginUser(game);
		assertEquals(name, saved.getUserName());
		// An account login saves login type 2.
		assertEquals(2, saved.getLoginType());
	}

	@Test
	public void emptyFieldsShowRedHintsAndWrongPasswordShowsTip() throws Exception {
		sdk.login(game);
		LoginActivity login = started(game, LoginActivity.class);
		EditText nameEdit = view(login, EditText.class, "edit_text_user_name");
		EditText pwdEdit = view(login, EditText.class, "edit_text_user_pwd");
		// Empty fields are caught on the screen itself, and the field's hint is replaced by the
		// error text.
		submitLogin(login, "", "secret1");
		assertEquals("帐号不能为空", nameEdit.getHint().toString());
		submitLogin(login, "someone1", "");
		assertEquals("密码不能为空", pwdEdit.getHint().toString());

		String name = newName();
		createAccount(name, "secret1");
		submitLogin(login, name, "wrong1");
		// Wrong password gives tip code 3 and an unknown account gives 2. The tips arrive after a
		// server round trip, so the test polls for them.
		await("error tip", () -> LoginResult.getResultMessage(3).equals(tip()));
		submitLogin(login, "nobody" + name, "secret1");
		await("error tip", () -> LoginResult.getResultMessage(2).equals(tip()));
		assertFalse(sdk.isLogin());
	}

	@Test
	public void typedPasswordReplacesTheSavedOne() throws Exception {
		String name = loginNewUser();
		sdk.logout(game);
		sdk.showLoginByLastLoginType(game);
		LoginActivity login = started(game, LoginActivity.class);
		// For a saved user, the password box holds ten asterisks instead of the saved password.
		// The typed wrong password must replace it, which is why this login is refused.
		assertEquals("**********", text(login, "edit_text_user_pwd"));
		submitLogin(login, name, "wrong1");
		await("error tip", () -> LoginResult.getResultMessage(3).equals(tip()));
		assertFalse(sdk.isLogin());
	}

	@Test
	public void eachLoggingInDotAnimatesItself() {
		// Both dots share the main looper. Stopping first must neither stop nor reset the ticking
		// of second, which goes from "." to "..".
		AnimationDot first = new AnimationDot(game);
		AnimationDot second = new AnimationDot(game);
		second.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(".", second.getText().toString());
		first.stop();
		second.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("..", second.getText().toString());
		assertEquals("", first.getText().toString());
	}

	@Test
	public void thirdWrongPasswordAsksForImageCode() throws Exception {
		String name = newName();
		createAccount(name, "secret1");
		sdk.login(game);
		LoginActivity login = started(game, LoginActivity.class);
		View codeRow = view(login, View.class, "layout_login_verifycode");
		ImageView codeImage = view(login, ImageView.class, "imageview_verifycode");
		// Each wrong attempt is submitted and the looper idled. After the third, the image-code
		// row appears with tip 6.
		for (int i = 0; i < 3; i++) {
			submitLogin(login, name, "wrong1");
			shadowOf(Looper.getMainLooper()).idle();
		}
		await("image code", () -> codeRow.getVisibility() == View.VISIBLE && codeImage.getDrawable() != null);
		assertEquals(LoginResult.getResultMessage(6), tip());

		// without the code the login is refused, and a new image comes
		int images = ShadowLog.getLogsForTag("XLAccounts").size();
		submitLogin(login, name, "secret1");
		await("error tip", () -> LoginResult.getResultMessage(403).equals(tip()));
		await("new image", () -> ShadowLog.getLogsForTag("XLAccounts").size() > images);

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("XLAccounts");
		String logged = logs.get(logs.size() - 1).msg;
		// The last word of the latest XLAccounts line is the code for the current image, typed in
		// so the login passes.
		view(login, EditText.class, "edit_text_verifycode").setText(logged.substring(logged.lastIndexOf(' ') + 1));
		submitLogin(login, name, "secret1");
		await("login", () -> sdk.isLogin());
	}

	/** Logs the user out, then in again: the saved user takes the auto-login path. */
	private LoginingActivity logoutAndLoginAgain() throws Exception {
		assertEquals(200, sdk.logout(game));
		assertFalse(sdk.isLogin());
		assertEquals("logout", listener.events.get(listener.events.size() - 1));
		sdk.login(game);
		// With a saved user, login goes through background work before starting LoginingActivity,
		// so the test polls for the started Intent.
		await("auto login", () -> shadowOf(game).peekNextStartedActivity() != null);
		return started(game, LoginingActivity.class);
	}

	@Test
	public void savedUserLogsInAutomatically() throws Exception {
		String name = loginNewUser();
		LoginingActivity logining = logoutAndLoginAgain();
		assertEquals(name, text(logining, "text_view_username"));
		// Idling three seconds of main-looper time runs the screen's delayed login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(sdk.isLogin());
		assertEquals("login 0", listener.events.get(listener.events.size() - 1));
		assertTrue(logining.isFinishing());
	}

	@Test
	public void changeAccountOnLoginingScreenOpensLogin() throws Exception {
		loginNewUser();
		LoginingActivity logining = logoutAndLoginAgain();
		// Choosing another account opens LoginActivity, and the pending auto-login must not
		// complete after that.
		view(logining, View.class, "text_view_changeaccount").performClick();
		started(logining, LoginActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(sdk.isLogin());
	}

	@Test
	public void failedAutoLoginToastsAndOpensLogin() throws Exception {
		loginNewUser();
		sdk.logout(game);
		// With the servers stopped, the saved user's auto-login fails. A toast says so and the
		// login screen opens.
		platform.stop();
		platform = null;
		sdk.login(game);
		await("login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		started(game, LoginActivity.class);
		assertEquals("自动登陆失败，请手动登陆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reloginEndsSessionAndLogsSavedUserIn() throws Exception {
		loginNewUser();
		// Clearing the events makes index 0 relogin's own first event, the logout.
		listener.events.clear();
		assertEquals(200, sdk.relogin(game));
		assertEquals("logout", listener.events.get(0));
		// A waiting dialog shows until the background relogin starts LoginingActivity, and is
		// dismissed by then.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		await("logining screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		assertFalse(waiting.isShowing());
		started(game, LoginingActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(sdk.isLogin());
	}

	@Test
	public void offlineReloginAlertsThenOpensLogin() throws Exception {
		SdkUtils.saveLoginUser(game, 1, newName(), "pwd", "1", 2);
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, relogin shows an alert instead of sending a request, and the
		// alert's bottom button opens the login screen.
		shadowOf(cm).setDefaultNetworkActive(false);
		sdk.relogin(game);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("当前网络不可用,请检查网络设置", text(alert, "dlg_content"));
		click(alert, "dlg_bottom_btn");
		started(game, LoginActivity.class);
	}

	@Test
	public void changeUserLogsOutAndOpensLogin() throws Exception {
		loginNewUser();
		assertEquals(200, sdk.changeUser(game));
		assertEquals("logout", listener.events.get(listener.events.size() - 1));
		assertFalse(sdk.isLogin());
		started(game, LoginActivity.class);
	}

	@Test
	public void lastLoginTypeChoosesTheScreen() {
		// With no saved user, LoginActivity opens. A type-1 user opens PhoneRegisterActivity with
		// phoneRegisterOrLogin set to 2, and a type-2 user opens LoginActivity.
		sdk.showLoginByLastLoginType(game);
		started(game, LoginActivity.class);
		SdkUtils.saveLoginUser(game, 7, "13900000001", "nil", "", 1);
		sdk.showLoginByLastLoginType(game);
		PhoneRegisterActivity phone = started(game, PhoneRegisterActivity.class);
		assertEquals(2, phone.getIntent().getIntExtra("phoneRegisterOrLogin", 0));
		SdkUtils.saveLoginUser(game, 8, "player8", "pwd", "1", 2);
		sdk.showLoginByLastLoginType(game);
		started(game, LoginActivity.class);
	}

	@Test
	public void savedUsersKeepOneEntryPerName() {
		// An entry with an empty password and checksum is not kept, so there is still no last
		// user.
		SdkUtils.saveLoginUser(game, 1, "player1", "", "", 2);
		assertNull(SdkUtils.getLastLoginUser(game));
		SdkUtils.saveLoginUser(game, 1, "player1", "old", "1", 2);
		SdkUtils.saveLoginUser(game, 2, "player2", "pwd2", "2", 2);
		// Saving player1 again replaces its entry: the password becomes "new" and it becomes the
		// last login name, while player2 keeps its own entry.
		SdkUtils.saveLoginUser(game, 1, "player1", "new", "3", 2);
		assertEquals("player1", SdkUtils.getLastLoginName(game));
		assertEquals("new", SdkUtils.getLoginUser(game, "player1").getPassWord());
		assertNotNull(SdkUtils.getLoginUser(game, "player2"));
		assertNull(SdkUtils.getLoginUser(game, "player3"));
	}
}
