package testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.oauth.LoginActivity;
import com.tencent.pao.BreezeGame;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ZaloServers;
import vn.com.quadeno.mp.platform.zalo.FriendListActivity;

/**
 * Base of the tests: the servers' stand-in running and emptied, and helpers to start BreezeGame as
 * the launcher does, press what a user presses and wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ZaloServers server;

	@Before
	public void startServers() throws Exception {
		server = ZaloServers.start();
		FriendListActivity.clearFriendlistCache();
	}

	public static void installPackage(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	protected static BreezeGame launch() {
		return Robolectric.buildActivity(BreezeGame.class).setup().get();
	}

	/** Starts the game and logs in as a guest through its login form, as a new player would. */
	protected static BreezeGame loggedInGame() throws Exception {
		BreezeGame game = launch();
		press(game, "Đăng nhập");
		final LoginActivity form = Robolectric
				.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		press(form, "Chơi ngay (khách)");
		waitFor(() -> form.isFinishing());
		return game;
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** The view showing that text in the activity's window. */
	public static View find(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		return view;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public static void press(Activity activity, String text) {
		find(activity, text).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The message of the alert shown last. */
	public static String alertText() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** The engine stand-in's text line on BreezeGame's screen. */
	public static String screen(BreezeGame game) {
		ViewGroup engine = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) engine.getChildAt(0)).getText().toString();
	}
}
