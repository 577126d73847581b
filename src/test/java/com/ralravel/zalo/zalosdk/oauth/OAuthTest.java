/*
 * Drives the login flows through the game: WGPlatform.WGLogin makes BreezeGame start
 * LoginActivity, a login button is pressed, and the outcome is checked on the game's screen, in
 * the stored login record and in ZaloOAuth's state. The web login is played by posting credentials
 * to the server and handing the redirect it answers with to the dialog's WebViewClient, and the
 * app login by feeding a result intent back to the form. The remaining tests cover guest accounts,
 * Zing ID passwords, the Facebook and Google hand-off, session validation and logout.
 */
package com.ralravel.zalo.zalosdk.oauth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.resource.R;
import com.tencent.pao.BreezeGame;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.ZaloServers;
import testing.AppTest;
import vn.com.quadeno.mp.platform.wegame.WeGame;
import vn.com.quadeno.mp.platform.wegame.api.LoginRet;
import vn.com.quadeno.mp.platform.wegame.api.WGPlatform;
import vn.com.quadeno.mp.platform.wegame.db.WeGameLoginRecord;

public class OAuthTest extends AppTest {
	private BreezeGame game;

	/** Starts the game and its login (WGLogin), and opens the login form that it starts. */
	private LoginActivity loginForm() {
		game = launch();
		WGPlatform.WGLogin(1);
		return openForm();
	}

	private LoginActivity openForm() {
		// The form is started by the game, so the test builds it from that recorded intent to keep
		// its extras.
		Intent form = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), form.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, form).setup().get();
	}

	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static String status(Activity form) {
		return ((TextView) form.findViewById(R.id.zalosdk_login_status)).getText().toString();
	}

	private void assertLoggedIn(final LoginActivity form, long uid) throws Exception {
		waitFor(() -> form.isFinishing());
		// The game's screen is expected to show flag 0 and the uid as open id.
		assertEquals("Đăng nhập: flag 0, open_id " + uid, screen(game));
		LoginRet record = new LoginRet();
		assertEquals(1, WeGameLoginRecord.getInstance().loadLoginRecord(record));
		assertEquals(String.valueOf(uid), record.open_id);
		// The stored record carries the OAuth code as its second token.
		assertEquals(ZaloOAuth.Instance.getOAuthCode(), record.token.get(1).value);
		assertEquals(uid, ZaloOAuth.Instance.getZaloId());
	}

	/** What the web login page answers when a user posts its form: the final redirect. */
	private static String postWebLogin(String user, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ZaloWebLoginGateway.LOGIN_URL).openConnection();
		// Redirects are not followed, so the 302 answer and its Location header, the address the
		// page would go to next, stay visible.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("u=" + user + "&p=" + password).getBytes("UTF-8"));
		out.close();
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	/** The web login dialog's page goes to url. */
	private static void redirect(String url) {
		WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ZaloWebLoginGateway.LOGIN_URL));
		// true means the client recognized the address as the redirect and handed its values on.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		// Searches depth first; the loop condition rechecks ViewGroup so a leaf view ends it at
		// once, and null comes back when no WebView exists.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	private LoginActivity guestLogin() throws Exception {
		LoginActivity form = loginForm();
		press(form, "Chơi ngay (khách)");
		waitFor(() -> form.isFinishing());
		return form;
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, which the form reports as an unstable connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void zaloWebLoginStoresTheCodeAndSavesTheRecord() throws Exception {
		// The account is registered on the server before the credentials are posted to it.
		ZaloServers.Account minh = server.addAccount("0901234567", "mk123", "Minh");
		LoginActivity form = loginForm();
		// With no Zalo app installed, this button opens the web login dialog.
		press(form, "Đăng nhập bằng Zalo");
		redirect(postWebLogin("0901234567", "mk123"));
		assertLoggedIn(form, minh.uid);
		assertEquals("Minh", ZaloOAuth.Instance.getZaloDisplayName());
	}

	@Test
	public void zaloWebLoginErrorsNotifyFailures() throws Exception {
		LoginActivity form = loginForm();
		press(form, "Đăng nhập bằng Zalo");
		redirect(postWebLogin("nobody", "x"));
		// Unknown credentials end in the generic failure flag and an empty open id.
		assertEquals("Đăng nhập: flag " + WeGame.eFlag_ZALO_LoginFail + ", open_id ", screen(game));

		// 203 switches to the Zalo app, which is not installed here
		press(form, "Đăng nhập bằng Zalo");
		redirect(ZaloWebLoginGateway.REDIRECT_URL + "?error=203");
		assertEquals("Đăng nhập: flag " + WeGame.eFlag_ZALO_NotInstall + ", open_id ", screen(game));
		// Neither failure stores an OAuth code.
		assertEquals("", ZaloOAuth.Instance.getOAuthCode());
	}

	@Test
	public void zaloAppLoginResultStoresTheCode() throws Exception {
		installPackage("com.ralravel.zalo");
		LoginActivity form = loginForm();
		// an app that can't take the request is out of date; the next app login is not
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		press(form, "Đăng nhập bằng Zalo");
		assertEquals("Đăng nhập: flag " + WeGame.eFlag_ZALO_NotSupportApi + ", open_id ", screen(game));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		press(form, "Đăng nhập bằng Zalo");
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		// Expects request code 64725 addressed to the installed app's package.
		assertEquals(64725, request.requestCode);
		assertEquals("com.ralravel.zalo", request.intent.getPackage());
		// The result carries error 0, uid 77, the code and a JSON data field whose display_name
		// becomes the stored name.
		Intent result = new Intent().putExtra("error", 0).putExtra("uid", 77L).putExtra("code", "app-code")
				.putExtra("data", "{\"data\":{\"display_name\":\"Lan\"}}");
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertLoggedIn(form, 77);
		assertEquals("app-code", ZaloOAuth.Instance.getOAuthCode());
		assertEquals("Lan", ZaloOAuth.Instance.getZaloDisplayName());
	}

	@Test
	public void guestKeepsItsAccountOnThisDevice() throws Exception {
		LoginActivity form = guestLogin();
		long uid = ZaloOAuth.Instance.getZaloId();
		assertLoggedIn(form, uid);
		WGPlatform.WGLogout(true);
		// Logging out resets the id to 0.
		assertEquals(0, ZaloOAuth.Instance.getZaloId());

		LoginActivity again = guestLogin();
		// A second guest login on the same device gives back the same uid.
		assertLoggedIn(again, uid);
	}

	@Test
	public void zingIdLoginChecksThePassword() throws Exception {
		ZaloServers.Account an = server.addAccount("an.nguyen", "bimat", "An");
		LoginActivity form = loginForm();
		type(form, R.id.zalosdk_zing_user, "an.nguyen");
		type(form, R.id.zalosdk_zing_password, "sai");
		press(form, "Đăng nhập Zing ID");
		// The status is awaited; a wrong password keeps the form open and stores no code.
		waitFor(() -> status(form).startsWith("Sai"));
		assertEquals("Sai tên đăng nhập hoặc mật khẩu", status(form));
		assertEquals("", ZaloOAuth.Instance.getOAuthCode());
		assertFalse(form.isFinishing());

		type(form, R.id.zalosdk_zing_password, "bimat");
		press(form, "Đăng nhập Zing ID");
		assertLoggedIn(form, an.uid);
	}

	@Test
	public void guestCertificateProtectAndRecover() throws Exception {
		guestLogin();
		long uid = ZaloOAuth.Instance.getZaloId();
		// Built directly, with no launching intent.
		final LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(form, R.id.zalosdk_guest_email, "khach@example.com");
		type(form, R.id.zalosdk_guest_password, "matkhau");
		press(form, "Cấp chứng nhận tài khoản khách");
		waitFor(() -> status(form).equals("Đã chứng nhận tài khoản khách"));
		type(form, R.id.zalosdk_guest_id_number, "012345678");
		press(form, "Bảo vệ tài khoản");
		waitFor(() -> status(form).equals("Tài khoản đã được bảo vệ"));
		// The id number reaches the server as govId.
		assertEquals("012345678", server.received("/v2/mobile/protect-account").get(0).get("govId"));

		// on another device: no local session, then recover with the certified email and password
		ZaloOAuth.Instance.unauthenticate();
		// Clearing the session and the zacPref preferences leaves no local trace of the guest, as
		// on another device.
		RuntimeEnvironment.getApplication().getSharedPreferences("zacPref", 0).edit().clear().commit();
		type(form, R.id.zalosdk_guest_password, "sai");
		press(form, "Khôi phục tài khoản khách");
		waitFor(() -> status(form).equals("Email hoặc mật khẩu không đúng"));
		type(form, R.id.zalosdk_guest_password, "matkhau");
		press(form, "Khôi phục tài khoản khách");
		// Recovery with the certified email and the right password logs in and restores the
		// original uid.
		waitFor(() -> form.isFinishing());
		assertEquals(uid, ZaloOAuth.Instance.getZaloId());
	}

	@Test
	public void facebookAndGoogleStartTheirOwnLogin() throws Exception {
		LoginActivity form = loginForm();
		press(form, "Đăng nhập bằng Facebook");
		ShadowActivity.IntentForResult facebook = shadowOf(form).getNextStartedActivityForResult();
		// Facebook login starts the Facebook SDK's authorize activity with its default request
		// code.
		assertEquals(com.facebook.Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, facebook.requestCode);

		AccountManager accounts = AccountManager.get(form);
		// With two Google accounts present, the Google button starts an activity for result with
		// code 64727.
		shadowOf(accounts).addAccount(new Account("a@gmail.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("b@gmail.com", "com.google"));
		press(form, "Đăng nhập bằng Google");
		assertEquals(64727, shadowOf(form).getNextStartedActivityForResult().requestCode);

		offline();
		press(form, "Đăng nhập bằng Facebook");
		assertEquals("Mạng không ổn định, vui lòng thử lại sau", status(form));
		((TextView) form.findViewById(R.id.zalosdk_login_status)).setText("");
		press(form, "Đăng nhập bằng Google");
		assertEquals("Mạng không ổn định, vui lòng thử lại sau", status(form));
		// The game also saw the generic failure flag from the offline attempts.
		assertEquals("Đăng nhập: flag " + WeGame.eFlag_ZALO_LoginFail + ", open_id ", screen(game));
	}

	@Test
	public void restoredSessionIsValidatedWithTheServer() throws Exception {
		guestLogin();
		String uid = String.valueOf(ZaloOAuth.Instance.getZaloId());
		// Clears the game's notice line so the wait below can only match the new login message.
		BreezeGame.AddMarqueeNotice("");
		WGPlatform.WGLogin(1);
		waitFor(() -> screen(game).equals("Đăng nhập: flag 0, open_id " + uid));
		// With a stored session, WGLogin validates the stored code with the server instead of
		// opening the form.
		assertEquals(ZaloOAuth.Instance.getOAuthCode(), server.received("/v2/mobile/validate_oauth_code").get(0).get("code"));

		// With the server forgetting all codes, validation fails with the no-access-token flag but
		// the local code is kept.
		server.codes.clear();
		WGPlatform.WGLogin(1);
		waitFor(() -> screen(game).startsWith("Đăng nhập: flag " + WeGame.eFlag_ZALO_NoAcessToken));
		assertFalse(ZaloOAuth.Instance.getOAuthCode().isEmpty());

		// a failed request keeps the session
		server.down = true;
		// With the server down, the flag is the generic failure and the code still stays.
		WGPlatform.WGLogin(1);
		waitFor(() -> screen(game).startsWith("Đăng nhập: flag " + WeGame.eFlag_ZALO_LoginFail));
		assertFalse(ZaloOAuth.Instance.getOAuthCode().isEmpty());
	}

	@Test
	public void logoutTellsTheServerAndClearsTheSession() throws Exception {
		guestLogin();
		final String code = ZaloOAuth.Instance.getOAuthCode();
		// The game's logout button leads to the server logout call with the current code.
		find(game, "Đăng xuất").performClick();
		waitFor(() -> !server.received("/v2/zalo/oauth_logout").isEmpty());
		assertEquals(code, server.received("/v2/zalo/oauth_logout").get(0).get("oauthCode"));
		assertEquals("", ZaloOAuth.Instance.getOAuthCode());
		assertEquals(0, ZaloOAuth.Instance.getZaloId());
		assertEquals("", ZaloOAuth.Instance.getZaloDisplayName());
		// After logout the code, id and name are empty and no login record remains in the
		// database.
		assertNull(WeGameLoginRecord.getInstance().loadLoginRecordFromDb());
	}
}
