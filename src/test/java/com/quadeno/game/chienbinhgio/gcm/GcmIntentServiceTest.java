/*
 * Checks how a push message reaching GcmIntentService is shown: as the game's notice line when the
 * app's package owns the top task, and otherwise as a notification whose id goes up by one per
 * message, with the message count kept in the service's preferences.
 */
package com.quadeno.game.chienbinhgio.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.pao.BreezeGame;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

public class GcmIntentServiceTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private void inFront(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The ActivityManager shadow reports only this task, so pkg looks like the package in
		// front.
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Sends a push message as the push service does and runs the service it starts. */
	private void push(String message) throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("message", message);
		app.sendBroadcast(push);
		// Idling the main looper delivers the broadcast to the receiver, which is expected to
		// start the service.
		shadowOf(app.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the test builds the service from the
		// recorded intent and runs its start command itself.
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void messageShowsAsNoticeWhileTheGameIsInFront() throws Exception {
		final BreezeGame game = launch();
		inFront(app.getPackageName());
		push("Sự kiện mới!");
		// Waits because the notice is posted to the UI thread rather than set at once.
		waitFor(() -> "Sự kiện mới!".equals(screen(game)));
	}

	@Test
	public void messagePostsRotatingNotificationsOtherwise() throws Exception {
		inFront("com.android.launcher");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("Quà tặng");
		// The first message takes id 65537 and the second 65538, one above the last.
		waitFor(() -> shadowOf(nm).getNotification(65536 + 1) != null);
		Notification n = shadowOf(nm).getNotification(65537);
		assertEquals(app.getString(com.quadeno.game.chienbinhgio.R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Quà tặng", n.extras.getString(Notification.EXTRA_TEXT));
		// no running task at all is not the game in front either
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		push("Quà tặng 2");
		waitFor(() -> shadowOf(nm).getNotification(65538) != null);
		assertEquals(2, app.getSharedPreferences(GcmIntentService.TAG, 0).getInt(GcmIntentService.PROPERTY_PN_COUNT, 0));
	}
}
