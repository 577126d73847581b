/*
 * Launches BreezeGame and drives the WGPlatform calls against it. These cover the saved login
 * record, login and logout routing, the web page viewer, share error alerts, and answers drawn
 * from device state: channel id, network type, SMS and installed apps. Each test first builds the
 * activity so that WeGame holds it; the static WGPlatform calls then act on that activity.
 */
package com.tencent.pao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quadeno.game.chienbinhgio.utils.ActivityWebviewer;
import com.ralravel.zalo.zalosdk.oauth.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import testing.AppTest;
import vn.com.quadeno.mp.platform.wegame.WeGame;
import vn.com.quadeno.mp.platform.wegame.api.LoginRet;
import vn.com.quadeno.mp.platform.wegame.api.WGPlatform;
import vn.com.quadeno.mp.platform.wegame.db.WeGameLoginRecord;
import vn.com.quadeno.zalogame.R;

public class BreezeGameTest extends AppTest {
	/**
	 * Application context whose package manager, shared preferences and system services the tests
	 * change before querying.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensBreezeGameWithTheEngineScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher entry must resolve to BreezeGame itself.
		assertEquals(BreezeGame.class.getName(), launch.getComponent().getClassName());
		BreezeGame game = Robolectric.buildActivity(BreezeGame.class, launch).setup().get();
		// Building the activity registers it with the WeGame singleton that the platform calls
		// use.
		assertSame(game, WeGame.getInstance().getActivity());
		assertEquals("Sẵn sàng", screen(game));
		find(game, "Đăng nhập");
	}

	@Test
	public void loginRecordIsRestoredUpdatedAndDeleted() {
		BreezeGame game = launch();
		// Saves a record for open id 1000 with token "code-a". The next two calls replace the open
		// id and the code token, so the reads below must return the newer values.
		WeGameLoginRecord.getInstance().SaveLoginRecord("1000", 1, "", 0, "", 0, "", 0, "code-a", 0, "", 0, "1000", "An");
		WGPlatform.WGSetOpenID("2000");
		WGPlatform.WGSetToken("2000", WeGame.eToken_ZALO_Code, "code-b", 0);
		// The token value must never appear in the log output.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains("code-b"));

		LoginRet ret = new LoginRet();
		// A return of 1 means a record exists; the code token sits at index 1 of the token list.
		assertEquals(1, WGPlatform.WGGetLoginRecord(ret));
		assertEquals("2000", ret.open_id);
		assertEquals("code-b", ret.token.get(1).value);
		LoginRet local = new LoginRet();
		WeGameLoginRecord.getInstance().loadLoginRecord(local);
		assertEquals("2000", local.open_id);

		// the saved platform restores the session without a login form; another asks for a login
		WGPlatform.WGLogin(1);
		assertNull(shadowOf(game).getNextStartedActivity());
		WGPlatform.WGLogin(0);
		assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		WGPlatform.WGLogout(true);
		// Logging out with `true` removes the stored record entirely.
		assertNull(WeGameLoginRecord.getInstance().loadLoginRecordFromDb());
	}

	@Test
	public void emptyRecordIsNotRestored() {
		BreezeGame game = launch();
		// On a fresh install there is no record: the call returns 0 and the screen still reads
		// "Sẵn sàng".
		assertEquals(0, WGPlatform.WGGetLoginRecord(new LoginRet()));
		assertEquals("Sẵn sàng", screen(game));
	}

	@Test
	public void webPageButtonOpensTheViewer() {
		BreezeGame game = launch();
		press(game, "Tin tức");
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(ActivityWebviewer.class.getName(), started.getComponent().getClassName());
		// The page address travels in the "webview_url" extra.
		assertEquals(GameEngineStandIn.WEB_PAGE_URL, started.getStringExtra("webview_url"));
	}

	@Test
	public void facebookShareNeedsTheAppAndItsShareDialog() {
		BreezeGame game = launch();
		// With the share app's package not installed, this share shows the missing-app alert.
		WGPlatform.WGSendToWeixin(1, "Lên cấp", "Tôi đã lên cấp 5", "http://static.publisher.example/", "MSG_INVITE", null, 0);
		shadowOf(game.getMainLooper()).idle();
		assertEquals(game.getString(R.string.zalogame_err_no_facebook), alertText());
		// Dismissing the alert with its negative button reports errCode -1 back to the game
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(game.getMainLooper()).idle();
		assertEquals("Chia sẻ: errCode -1", screen(game));

		// Once the package exists, the share still fails, now with the unsupported-share-dialog
		// message.
		installPackage("com.facebook.katana");
		WGPlatform.WGSendToWeixin(1, "Lên cấp", "Tôi đã lên cấp 5", "http://static.publisher.example/", "MSG_INVITE", null, 0);
		shadowOf(game.getMainLooper()).idle();
		assertEquals(game.getString(R.string.zalogame_err_facebook_share_not_supported), alertText());
	}

	@Test
	public void platformQueriesAnswerFromTheDeviceState() {
		BreezeGame game = launch();
		assertEquals("1", WGPlatform.WGGetChannelId());
		app.getSharedPreferences("com.quadeno.game.chienbinhgio.APP_SETTINGS", 0).edit().putLong("referrer", 12).commit();
		// The stored referrer goes in front of the default channel: referrer 12 and channel "1"
		// give "121".
		assertEquals("121", WGPlatform.WGGetChannelId());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// Wi-Fi answers 0 and mobile data answers 1.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertEquals(0, WGPlatform.WGGetCurrentNetworkType());
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertEquals(1, WGPlatform.WGGetCurrentNetworkType());
		assertTrue(WGPlatform.WGIsNetworkAvailable());
		shadowOf(cm).setActiveNetworkInfo(null);
		// Clears both the active network and the network list, so that neither query finds a
		// connection and the type becomes -1.
		shadowOf(cm).clearAllNetworks();
		assertEquals(-1, WGPlatform.WGGetCurrentNetworkType());
		assertFalse(WGPlatform.WGIsNetworkAvailable());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		// A device with no phone radio cannot send SMS.
		assertFalse(WGPlatform.isSmsAvailable());
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		assertTrue(WGPlatform.isSmsAvailable());
		// Sending starts an activity that carries the number in "address" and the text in
		// "sms_body".
		assertTrue(WGPlatform.sendSms("0901234567", "Chào"));
		Intent sms = shadowOf(game).getNextStartedActivity();
		assertEquals("0901234567", sms.getStringExtra("address"));
		assertEquals("Chào", sms.getStringExtra("sms_body"));

		assertFalse(WGPlatform.WGIsPlatformInstalled(1));
		installPackage("com.ralravel.zalo");
		// Platform 1 counts as installed once its package is present.
		assertTrue(WGPlatform.WGIsPlatformInstalled(1));
		WGPlatform.WGOpenAppStore();
		assertEquals("market://details?id=com.ralravel.zalo", shadowOf(game).getNextStartedActivity().getDataString());
	}
}
