/*
 * Single entry point for the SDK: a shared Instance whose methods hand each call to one of three
 * objects built in initialize. These are the Authenticator for login flows, the Storage for saved
 * login data and a DeviceTracker for device tracking. initialize must run before any other method,
 * since until then those fields are null; ZaloSDKApplication calls it from its onCreate.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralravel.zalo.devicetrackingsdk.DeviceTracker;
import com.ralravel.zalo.devicetrackingsdk.abstracts.IDeviceTracking;
import com.ralravel.zalo.devicetrackingsdk.model.Storage;

/**
 * The SDK's public face: each member hands on to the Authenticator, the Storage or the device
 * tracker that ZaloSDKApplication set up.
 */
public class ZaloOAuth {
	/**
	 * Created once when the class loads and shared by all callers.
	 */
	public static final ZaloOAuth Instance = new ZaloOAuth();

	public enum LoginVia {
		APP, APP_OR_WEB, WEB
	}

	public enum ZALO_LOGIN_CHANNEL {
		ZALO, GOOGLE, FACEBOOK, ZINGME, GUEST
	}

	public enum Permissions {
	}

	public interface ValidateOAuthCodeCallback {
		void onValidateComplete(boolean validated, int errorCode, long userId, String oauthCode);
	}

	public interface AppUserDataCallback {
		void onResult(boolean success, String response);
	}

	private Storage storage;
	private Authenticator authenticator;
	private IDeviceTracking deviceTracking;

	void initialize(Context context) {
		storage = new Storage(context);
		// The Authenticator and the tracker each get their own Storage over the same preferences
		// file, so each sees what the other commits.
		authenticator = new Authenticator(storage, new LocalizedString());
		deviceTracking = new DeviceTracker();
		// The tracker starts its store and dispatch timers here.
		deviceTracking.initialize(context);
	}

	public IDeviceTracking getDeviceTracking() {
		return deviceTracking;
	}

	public long getAppID() {
		// Reads the id that ZaloSDKApplication parsed from the manifest; it stays 0 if that
		// parsing failed.
		return ZaloSDKApplication.appID;
	}

	public String getOAuthCode() {
		return storage.getOAuthCode();
	}

	public long getZaloId() {
		return storage.getZaloId();
	}

	public String getZaloDisplayName() {
		return storage.getZaloDisplayName();
	}

	public String getDeviceId() {
		// Returns only the kept id, or "" if there is none, without asking the server.
		return deviceTracking.getDeviceId();
	}

	public OAuthCompleteListener getOAuthCompleteListener() {
		// LoginActivity reads this to learn where to send results.
		return authenticator.getOAuthCompleteListener();
	}

	public void authenticate(Activity activity, LoginVia loginVia, OAuthCompleteListener listener) {
		authenticator.authenticate(activity, loginVia, listener);
	}

	public void openLoginForm(Activity activity, Bundle loginType, OAuthCompleteListener listener) {
		authenticator.openLoginForm(activity, loginType, listener);
	}

	public void unauthenticate() {
		authenticator.unauthenticate();
	}

	public boolean isAuthenticate(ValidateOAuthCodeCallback callback) {
		return authenticator.isAuthenticate(callback);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Returns the Authenticator's answer unchanged.
		return authenticator.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void authenticateWithGooglePlus(Activity activity, OAuthCompleteListener listener) {
		authenticator.authenticateWithGooglePlus(activity, listener);
	}

	public void authenticateWithFacebook(Activity activity, OAuthCompleteListener listener) {
		authenticator.authenticateWithFacebook(activity, listener);
	}

	public void authenticateWithZingMe(Context context, String username, String password, OAuthCompleteListener listener) {
		authenticator.authenticateWithZingMe(context, username, password, listener);
	}

	public void authenticateWithGuest(Activity activity, OAuthCompleteListener listener) {
		authenticator.authenticateWithGuest(activity, listener);
	}

	public void requestCertificateGuest(Activity activity, String email, String pass, OAuthCompleteListener listener) {
		authenticator.requestCertificateGuest(activity, email, pass, listener);
	}

	public void protectAcc(Activity activity, String cmnd, OAuthCompleteListener listener) {
		authenticator.protectAcc(activity, cmnd, listener);
	}

	public void recoveryGuest(Activity activity, String email, String pass, OAuthCompleteListener listener) {
		authenticator.recoveryGuest(activity, email, pass, listener);
	}
}
