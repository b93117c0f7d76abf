import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileGameListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PlatformServer;

/**
 * The example: plays a game's part under Robolectric, the host here. It starts the platform
 * servers' stand-in, builds a game Activity, initializes the SDK, asks it to log in and prints
 * each callback and the screen that opened. Run: mvn -B -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void play() throws Exception {
		// The platform server must be up before initMobileGame, which loads the game's info from
		// it and sends it an activity report.
		PlatformServer platform = PlatformServer.start();
		// Registers the same id and name that initMobileGame is given below.
		platform.addGame("10086", "示例游戏");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		NiuxMobileGame sdk = NiuxMobileGame.getInstance();
		// appInit comes before initMobileGame. appUnInit at the end releases what it set up.
		sdk.appInit(game);
		sdk.initMobileGame("10086", "示例游戏", 10, "元宝", "example", "example-app-key", new NiuxMobileGameListener() {
			@Override
			public void onSDKInitialized(int result) {
				System.out.println("onSDKInitialized(" + result + ")");
			}

			@Override
			public void onLoginFinish(int result, User user) {
				System.out.println("onLoginFinish(" + result + ", " + user.getName() + ")");
			}

			@Override
			public void onLogout() {
				System.out.println("onLogout()");
			}
		}, game);

		// login returns a status code. Any screen it opens is read from the Activity's shadow, and
		// getNextStartedActivity gives null when nothing was started.
		System.out.println("login() = " + sdk.login(game));
		Intent opened = shadowOf(game).getNextStartedActivity();
		System.out.println("opened: " + (opened == null ? "nothing" : opened.getComponent().getClassName()));

		// Tear down in reverse order: the SDK first, then the server it talks to.
		sdk.appUnInit();
		platform.stop();
	}
}
