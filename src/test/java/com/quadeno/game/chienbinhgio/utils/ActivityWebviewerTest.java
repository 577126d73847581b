/*
 * Opens ActivityWebviewer with a page address in the webview_url extra and checks that it loads
 * the page, that its close button finishes it, that it opens even when writing system settings is
 * refused, and that an empty address loads nothing.
 */
package com.quadeno.game.chienbinhgio.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.webkit.WebView;

import com.quadeno.game.chienbinhgio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

public class ActivityWebviewerTest extends AppTest {
	private ActivityWebviewer open(String url) {
		Intent intent = new Intent().putExtra("webview_url", url);
		// setup takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(ActivityWebviewer.class, intent).setup().get();
	}

	@Test
	public void loadsThePageAndCloses() {
		ActivityWebviewer viewer = open("http://static.publisher.example/news.html");
		WebView web = (WebView) viewer.findViewById(R.id.webviewer_webview);
		assertEquals("http://static.publisher.example/news.html", shadowOf(web).getLastLoadedUrl());
		viewer.findViewById(R.id.webviewer_ibtnClose).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void opensWithoutTheWriteSettingsGrant() {
		AppOpsManager ops = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
		// The app op for writing settings is set to errored for this app, so any attempt to write
		// system settings is refused.
		shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
		open("http://static.publisher.example/news.html");
		// USER_ROTATION stays at 0, the default passed to getInt, so nothing was written.
		assertEquals(0, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.USER_ROTATION, 0));
	}

	@Test
	public void emptyUrlLoadsNothingAndStaysOpen() {
		ActivityWebviewer viewer = open("");
		assertNull(shadowOf((WebView) viewer.findViewById(R.id.webviewer_webview)).getLastLoadedUrl());
		assertFalse(viewer.isFinishing());
	}
}
