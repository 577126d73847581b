/*
 * Exercises the device tracking behind ZaloOAuth against the server: start and stop events are
 * stored to SQLite on the store interval and sent on the dispatch interval, the store keeps at
 * most the set number of events, installed apps are matched against a downloaded list that
 * expires, the device id is fetched once, app user data follows a login, and the log prints
 * nothing without the expected key.
 */
package com.ralravel.zalo.devicetrackingsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.ralravel.zalo.devicetrackingsdk.abstracts.IDeviceTracking;
import com.ralravel.zalo.devicetrackingsdk.event.EventSQLiteHelper;
import com.ralravel.zalo.devicetrackingsdk.model.Storage;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;
import com.tencent.pao.BreezeGame;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import testing.AppTest;

public class DeviceTrackerTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private long storedEvents() {
		SQLiteDatabase db = new EventSQLiteHelper(app).getReadableDatabase();
		// Counts rows through a fresh helper, so events added but not yet stored are not counted.
		return DatabaseUtils.queryNumEntries(db, EventSQLiteHelper.TABLE_EVENT);
	}

	private static void passTime(long millis) {
		// Advances the main looper's clock, running every timer that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void sessionEventsAreStoredThenDispatched() throws Exception {
		ActivityController<BreezeGame> game = Robolectric.buildActivity(BreezeGame.class).setup();
		// Pausing and stopping after setup gives one start and one stop event from the activity's
		// lifecycle.
		game.pause().stop();
		server.down = true;
		passTime(Constants.DEFAULT_STORE_EVENTS_INTERVAL);
		assertEquals(2, storedEvents());

		// the stand-in is down at the first dispatch: the events stay stored
		passTime(Constants.DEFAULT_DISPATCH_EVENTS_INTERVAL - Constants.DEFAULT_STORE_EVENTS_INTERVAL);
		// Waits a second of real time before counting, so the check follows the failed dispatch
		// attempt.
		Thread.sleep(1000);
		assertEquals(2, storedEvents());
		server.down = false;
		// A full dispatch interval later the server is up again, and the table is expected to
		// empty.
		passTime(Constants.DEFAULT_DISPATCH_EVENTS_INTERVAL);
		waitFor(() -> storedEvents() == 0);
		JSONArray events = new JSONArray(server.received("/sdk/mobile/android").get(0).get("events"));
		assertEquals("start", events.getJSONObject(0).getString("action"));
		assertEquals("stop", events.getJSONObject(1).getString("action"));
		assertEquals(BreezeGame.class.getName(), events.getJSONObject(0).getJSONObject("data").getString("activity"));
	}

	@Test
	public void storeKeepsTheMaximumAndIntervalsTheirMinimum() throws Exception {
		IDeviceTracking tracker = ZaloOAuth.Instance.getDeviceTracking();
		tracker.setMaxEventsStored(3);
		// Five events against a maximum of three, so the store keeps 3.
		for (int i = 0; i < 5; i++)
			tracker.addEvent("click", null);
		tracker.storeEvents();
		assertEquals(3, storedEvents());

		tracker.setMaxEventsStored(10);
		tracker.addEvent("click", null);
		// An interval of 1 is raised to MIN_STORE_EVENTS_INTERVAL, as the counts show: still 3 one
		// millisecond before the minimum, 4 at it.
		tracker.setStoreEventsInterval(1);
		passTime(Constants.MIN_STORE_EVENTS_INTERVAL - 1);
		assertEquals(3, storedEvents());
		passTime(1);
		assertEquals(4, storedEvents());
		assertEquals(Constants.VERSION, tracker.getVersion());
	}

	@Test
	public void installedAppsAreFoundInBlocksUntilTheListExpires() throws Exception {
		List<String> apps = new ArrayList<String>();
		for (int i = 0; i < 60; i++)
			apps.add("com.example.app" + i);
		server.apps = apps;
		// The downloaded list names 60 packages and expires after 1000 ms; only two of them are
		// installed.
		server.appsExpireIn = 1000;
		installPackage("com.example.app3");
		installPackage("com.example.app55");
		Storage storage = new Storage(app);
		// Empty names with expiry 0 leave the stored list already expired, so the tracker fetches
		// it.
		storage.setPackageNames(Collections.<String>emptyList(), 0, Collections.<String>emptyList());
		final AppTracker tracker = new AppTracker(app, storage);
		waitFor(() -> tracker.prepareAppInfoData().size() == 2);
		// Only the installed packages of the list come back.
		assertEquals(Arrays.asList("com.example.app3", "com.example.app55"), tracker.prepareAppInfoData());

		// once the list expires it is downloaded again
		server.apps = new ArrayList<String>(Arrays.asList("com.example.new"));
		installPackage("com.example.new");
		// 1100 ms of real time passes the 1000 ms lifetime set above.
		Thread.sleep(1100);
		waitFor(() -> tracker.prepareAppInfoData().contains("com.example.new"));
	}

	@Test
	public void deviceIdIsAskedOnceAndKept() throws Exception {
		IDeviceTracking tracker = ZaloOAuth.Instance.getDeviceTracking();
		final List<String> ids = new ArrayList<String>();
		tracker.getDeviceId(id -> ids.add(id));
		waitFor(() -> ids.size() == 1);
		assertTrue(ids.get(0).startsWith("zd-"));
		// The second call returns the kept id at once and still calls the callback with it; the
		// server saw a single id request.
		assertEquals(ids.get(0), tracker.getDeviceId(id -> ids.add(id)));
		assertEquals(ids.get(0), ids.get(1));
		assertEquals(ids.get(0), ZaloOAuth.Instance.getDeviceId());
		assertEquals(1, server.received("/id/mobile/android").size());
	}

	@Test
	public void appUserDataGoesWithTheLogin() throws Exception {
		loggedInGame();
		waitFor(() -> server.received("/oauth/mobile/android").size() == 1);
		assertEquals(String.valueOf(ZaloOAuth.Instance.getZaloId()), server.received("/oauth/mobile/android").get(0).get("uid"));
		// The login sends the user's id with GUEST as login channel.
		assertEquals("GUEST", server.received("/oauth/mobile/android").get(0).get("loginChannel"));

		final List<Boolean> answers = new ArrayList<Boolean>();
		ZaloOAuth.Instance.getDeviceTracking().submitAppUserData("An", "an@example.com", "", "", (ok, response) -> answers.add(ok));
		waitFor(() -> answers.size() == 1);
		assertTrue(answers.get(0));
		// The later explicit submit is the second request and carries the given email.
		assertEquals("an@example.com", server.received("/oauth/mobile/android").get(1).get("email"));
	}

	@Test
	public void logStaysSilentWithoutTheMatchingKey() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Log.initLogger();
		Log.e("ZDT", "no key file");
		// The key file path is private, so it is read by reflection.
		Field keyFile = Log.class.getDeclaredField("PRIVATE_KEY_FILE");
		keyFile.setAccessible(true);
		String path = (String) keyFile.get(null);
		new java.io.File(path).getParentFile().mkdirs();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// A newly generated key, so it can't be the one the logger checks for.
		RSAPrivateKey other = (RSAPrivateKey) generator.generateKeyPair().getPrivate();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
		out.writeObject(other.getModulus());
		out.writeObject(other.getPrivateExponent());
		out.close();
		Log.initLogger();
		Thread.sleep(1500);
		Log.e("ZDT", "wrong key");
		assertTrue(ShadowLog.getLogsForTag("ZDT").isEmpty());
	}
}
