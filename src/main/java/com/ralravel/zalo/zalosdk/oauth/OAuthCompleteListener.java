package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;

/**
 * Receives the outcome of a login flow. Every callback does nothing until overridden.
 */
public class OAuthCompleteListener {
	public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
	}

	public void onAuthenError(int errorCode, String message) {
	}

	public void onStartLoading() {
	}

	public void onFinishLoading() {
	}

	public void onZaloNotInstalled(Activity activity) {
	}

	public void onZaloOutOfDate(Context context) {
	}

	public void onGetPermissionData(int code) {
	}

	public void onRequestAccountProtect(int errorCode, String message) {
	}
}
