/*
 * Shows the OAuth server's web login page in a dialog and watches each navigation; when one
 * reaches the redirect address, the dialog closes and the query values go to the callback, with
 * parseInt and parseLong turning absent or non-numeric values into -1000 and 0.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog with the OAuth server's web login page. The page ends by redirecting to
 * REDIRECT_URL with error, uid, code, phone and name, which go to the callback.
 */
class ZaloWebLoginGateway extends Dialog {
	static final String LOGIN_URL = "https://oauth.zaloapp.com/v2/mobile/web-login";
	static final String REDIRECT_URL = "https://oauth.zaloapp.com/v2/mobile/web-login-done";

	interface WebLoginCallback {
		void onWebLoginResult(Activity activity, int error, long uid, String oauth, String phone, String name);
	}

	private final Activity activity;
	private final WebLoginCallback callback;

	ZaloWebLoginGateway(Activity activity, WebLoginCallback callback) {
		super(activity);
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Other addresses return false so the WebView loads them itself; returning true
				// below keeps it from loading the redirect page.
				if (!url.startsWith(REDIRECT_URL))
					return false;
				Uri uri = Uri.parse(url);
				// The dialog is closed first, so it is already gone when the callback runs.
				dismiss();
				callback.onWebLoginResult(activity, parseInt(uri.getQueryParameter("error")),
						parseLong(uri.getQueryParameter("uid")), uri.getQueryParameter("code"),
						uri.getQueryParameter("phone"), uri.getQueryParameter("name"));
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(LOGIN_URL + "?app_id=" + ZaloSDKApplication.appID + "&pkg_name="
				+ Utilities.getApplicationPackageName(activity));
	}

	/**
	 * Uri.getQueryParameter gives null for a missing key, which Integer.parseInt rejects, so a
	 * redirect without error yields -1000.
	 */
	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return -1000;
		}
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
