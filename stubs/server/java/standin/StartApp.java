/*
 * Starts the app as its host does here: Robolectric launches BreezeGame with the servers' stand-in
 * running, presses the buttons named in -Dpress (comma-separated, in order) and prints what the
 * screen shows after each step. Run: mvn -q test -Dtest=StartApp [-Dpress=...]
 */
package standin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.pao.BreezeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testing.AppTest;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		ZaloServers.start();
		Activity game = Robolectric.buildActivity(BreezeGame.class).setup().get();
		print("start", game.getWindow().getDecorView());
		for (String label : System.getProperty("press", "").split(",")) {
			if (label.isEmpty())
				continue;
			AppTest.press(game, label.trim());
			for (int i = 0; i < 50; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
			print(label, game.getWindow().getDecorView());
			android.content.Intent started = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
			if (started != null)
				System.out.println("started: " + started.getComponent().getShortClassName() + " " + started.getExtras());
		}
	}

	private static void print(String step, View root) {
		System.out.println("== screen after: " + step);
		print(root, "");
	}

	private static void print(View view, String indent) {
		if (view instanceof TextView)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
