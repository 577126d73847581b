/*
 * Shows a full-screen, sensor-rotated web page whose address comes from the launching intent's
 * "webview_url" extra, with a close button that finishes the activity. onCreate writes 1 to the
 * system rotation setting and onDestroy writes 0. Each write happens only on releases before M, or
 * when the app may write system settings.
 */
package com.quadeno.game.chienbinhgio.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.quadeno.game.chienbinhgio.R;

public class ActivityWebviewer extends Activity {
	
	private WebView mWebView;
	private ImageButton mBtnClose;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webviewer);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this))
			Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, 1);
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		mBtnClose = (ImageButton)findViewById(R.id.webviewer_ibtnClose);
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView)findViewById(R.id.webviewer_webview);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links clicked in the page load in this same WebView instead of being handed to another
		// app.
		mWebView.setWebViewClient(new WebViewClient() {
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 view.loadUrl(url);
                 return false;
           }
		});

		Bundle extras = getIntent().getExtras();
		String strURL = extras.getString("webview_url");
		// A missing or empty URL leaves the page blank but the activity open.
		if (strURL == null || strURL.isEmpty()) return;
		mWebView.loadUrl(strURL);
	}

	@Override
	protected void onDestroy() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this))
			Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, 0);
		super.onDestroy();
	}
}
