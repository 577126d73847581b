/*
 * Signs a user in through several channels and keeps the resulting session in the shared Storage.
 * The channels are a companion app reached by intent, a web login dialog, Google accounts,
 * Facebook sessions, a username/password channel and a guest device id. Login entry points install
 * the caller's OAuthCompleteListener, then start either an activity or an AsyncTask, and each
 * successful path writes the OAuth code, user id and display name to Storage before calling
 * onGetOAuthComplete. The host activity must forward its results to onActivityResult, which
 * dispatches on request codes 64725 (app login), 64726 (permissions) and 64727 (Google account).
 * Guest certificate, account protection and guest recovery report to a separate loginFormListener.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralravel.zalo.devicetrackingsdk.model.Storage;
import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.http.HttpClientRequest;
import com.ralravel.zalo.zalosdk.net.frakbot.accounts.chooser.AccountChooser;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebLoginCallback so that ZaloWebLoginGateway, created in sendOAuthRequest with this
 * instance, hands its outcome back to onWebLoginResult.
 */
class Authenticator implements ZaloWebLoginGateway.WebLoginCallback {
	private Storage mStorage;
	private OAuthCompleteListener listener;
	private LocalizedString mLocalizedString;
	/**
	 * Set by the broadcast receiver while an app login is pending; receiveOAuthData reads it to
	 * decide whether an error 4 result retries the app login.
	 */
	private boolean bIsZaloLoginSuccessful = false;
	/**
	 * When true, receiveOAuthData ignores the returned intent entirely; it is reset to false each
	 * time a new app login request starts.
	 */
	private boolean bIsZaloOutOfDate = false;
	/**
	 * Last resultCode passed to onActivityResult; the Facebook status callback reads it to tell a
	 * user cancel (-1114) from a real failure.
	 */
	private int activityResultCode = 0;

	Authenticator(Storage storage, LocalizedString localString) {
		mStorage = storage;
		mLocalizedString = localString;
		// Gives callbacks a non-null target before any entry point installs the caller's listener.
		listener = new OAuthCompleteListener();
	}

	protected OAuthCompleteListener getOAuthCompleteListener() {
		return listener;
	}

	/**
	 * The listener is checked before it replaces the stored one, so a null argument leaves the
	 * previous listener in place and throws.
	 */
	void authenticate(Activity activity, ZaloOAuth.LoginVia loginVia, OAuthCompleteListener listener) {
		if (listener == null)
			throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		this.listener = listener;
		sendOAuthRequest(activity, loginVia);
	}

	void setOAuthCompleteListener(OAuthCompleteListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts LoginActivity with the given bundle under the "bundle" extra; a null listener throws
	 * before the activity is started.
	 */
	void openLoginForm(Activity activity, Bundle loginType, OAuthCompleteListener listener) {
		Intent intent = new Intent(activity, LoginActivity.class);
		if (listener == null)
			throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		this.listener = listener;
		intent.putExtra("bundle", loginType);
		activity.startActivity(intent);
	}

	/**
	 * APP and APP_OR_WEB first try the companion app; any other mode goes straight to the web
	 * dialog. For example, APP_OR_WEB with the package missing sets bIsWebLogin back to true and
	 * falls through to the web dialog, while APP with the package missing reports
	 * onZaloNotInstalled and stops.
	 */
	private void sendOAuthRequest(Activity activity, ZaloOAuth.LoginVia loginVia) {
		boolean bIsWebLogin = true;
		if (loginVia == ZaloOAuth.LoginVia.APP || loginVia == ZaloOAuth.LoginVia.APP_OR_WEB) {
			bIsWebLogin = false;
			if (Utilities.isPackageExists(activity, "com.ralravel.zalo")) {
				try {
					isGetZaloOAuth = true;
					bIsZaloOutOfDate = false;
					// Unregistering first avoids a second registration of the same receiver; if it
					// was not registered the platform throws, and that is ignored here.
					try {
						activity.unregisterReceiver(receiver);
					} catch (Exception e) {
					}
					// The app broadcasts this action after its own login, so an error 4 result can
					// tell whether retrying is worthwhile.
					IntentFilter intentFilter = new IntentFilter("com.ralravel.zalo.action.ZALO_LOGIN_SUCCESSFUL_FOR_AUTHORIZATION_APP");
					activity.registerReceiver(receiver, intentFilter);
					Intent i = new Intent("com.ralravel.zalo.intent.action.THIRD_PARTY_APP_AUTHORIZATION");
					i.setPackage("com.ralravel.zalo");
					// The SDK app id travels as EXTRA_UID; the answer comes back through
					// onActivityResult with request code 64725 and ends in receiveOAuthData.
					i.putExtra(Intent.EXTRA_UID, ZaloSDKApplication.appID);
					activity.startActivityForResult(i, 64725);
				} catch (ActivityNotFoundException e) {
					activity.unregisterReceiver(receiver);
					isGetZaloOAuth = false;
					// Once this flag is set, receiveOAuthData skips all result handling until the
					// next app login starts.
					bIsZaloOutOfDate = true;
					listener.onZaloOutOfDate(activity);
				} catch (SecurityException e) {
					activity.unregisterReceiver(receiver);
					isGetZaloOAuth = false;
					bIsZaloOutOfDate = true;
					listener.onZaloOutOfDate(activity);
				}

			} else {
				if (loginVia == ZaloOAuth.LoginVia.APP) {
					isGetZaloOAuth = false;
					listener.onZaloNotInstalled(activity);
				} else {
					bIsWebLogin = true;
				}

			}

		}

		// Reached for web logins and for APP_OR_WEB without the app; when offline, only a toast is
		// shown and the listener gets no callback.
		if (bIsWebLogin) {
			if (Utilities.isOnline(activity)) {
				ZaloWebLoginGateway zaloWebDialog = new ZaloWebLoginGateway(activity, this);
				zaloWebDialog.show();
			} else {
				Toast.makeText(activity, mLocalizedString.getNoNetworkMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Signs out locally at once and tells the server in the background; the server reply is parsed
	 * and discarded, so local state is cleared whatever the logout request returns.
	 */
	void unauthenticate() {
		try {
			UnauthenticateTask task = new UnauthenticateTask();
			// The code must be read before the storage fields are cleared below, otherwise the
			// logout request would carry an empty code.
			task.oauthCode = mStorage.getOAuthCode();
			if (!TextUtils.isEmpty(task.oauthCode))
				task.execute();

			mStorage.setAccessToken("");
			mStorage.setOAuthCode("", "");
			mStorage.setZaloId(0);
			mStorage.setZaloDisplayName("");
			try {
				// Probes for the Facebook SDK so that an open Facebook session is closed and its
				// token dropped only when the SDK is on the class path.
				Class.forName("com.facebook.Session");
				com.facebook.Session session = com.facebook.Session.getActiveSession();
				if (session != null)
					session.closeAndClearTokenInformation();
			} catch (ClassNotFoundException cnfe) {
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Returns true only because a code is stored locally; whether the server still accepts it is
	 * reported later through the callback. With no code the callback gets (false, -1019, -1, null)
	 * at once; with a code and a null callback no request is made and true is returned.
	 */
	boolean isAuthenticate(ZaloOAuth.ValidateOAuthCodeCallback callback) {
		boolean ret = false;
		String code = mStorage.getOAuthCode();
		if (code == null || code.length() == 0) {
			if (callback != null)
				callback.onValidateComplete(false, -1019, -1, null);
		} else {
			if (callback != null) {
				ValidateOAuthCodeTask task = new ValidateOAuthCodeTask(callback);
				task.execute();
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Registered only for the duration of an app login; it records the loginSuccessful extra,
	 * which defaults to false when absent.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.ralravel.zalo.action.ZALO_LOGIN_SUCCESSFUL_FOR_AUTHORIZATION_APP".equals(intent.getAction())) {
				bIsZaloLoginSuccessful = intent.getBooleanExtra("loginSuccessful", false);
			}
		}
	};

	/**
	 * @return whether the request code was handled (for Facebook, the session's own result)
	 */
	boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		boolean result = false;
		// Stored before dispatch because the Facebook status callback may run inside
		// session.onActivityResult and needs this value.
		activityResultCode = resultCode;
		if (requestCode == com.facebook.Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			try {
				Class.forName("com.facebook.Session");
				com.facebook.Session session = com.facebook.Session.getActiveSession();
				result = session.onActivityResult(activity, requestCode, resultCode, data);
			} catch (ClassNotFoundException cnfe) {
			}
		} else if (requestCode == 64725) {
			receiveOAuthData(activity, data);
			result = true;
		} else if (requestCode == 64726) {
			receivePermissionData(activity, data);
			result = true;
		} else if (requestCode == 64727) {
			if (data != null) {
				// The account chooser returns the picked account name; a token for it is then
				// fetched off the UI thread by GetAccessTokenGooglePlusTask.
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				// GoogleAuthUtil.getToken takes an "oauth2:" prefix followed by space-separated
				// scope URLs.
				String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
				GetAccessTokenGooglePlusTask task = new GetAccessTokenGooglePlusTask(activity, accountName, SCOPE);
				task.execute();
				result = true;
			} else {
				// With no data, RESULT_CANCELED is reported as -1114. The result stays false in
				// this branch.
				if (resultCode == Activity.RESULT_CANCELED)
					listener.onAuthenError(-1114, "");
				else
					listener.onAuthenError(-1205, "Không thể đăng nhập Google.");
			}
		}

		return result;
	}

	/**
	 * Handles the companion app's result. Error 0 stores the code and id and reports success;
	 * error 4 retries only if the login broadcast arrived; any other code is mapped through
	 * ZaloOAuthResultCode; a null intent reports -1111.
	 */
	void receiveOAuthData(Activity activity, Intent data) {
		isGetZaloOAuth = false;
		try {
			// The receiver is no longer needed once the app has answered; the catch covers the
			// case where it was already unregistered.
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		if (!bIsZaloOutOfDate) {
			// Any previous access token is dropped before the new result is applied, since it
			// belonged to the old code.
			mStorage.setAccessToken("");
			if (data != null) {
				int error = data.getIntExtra("error", 0);
				if (error == 0) {
					long id = data.getLongExtra("uid", 0);
					String oauth = data.getStringExtra("code");
					mStorage.setOAuthCode(ZaloOAuth.ZALO_LOGIN_CHANNEL.ZALO.toString(), oauth);
					mStorage.setZaloId(id);
					try {
						String jsData = data.getStringExtra("data");
						// The display name sits two levels deep: the "data" extra is a JSON string
						// whose own "data" object holds display_name and zprotect. A parse failure
						// is only logged and success is still reported with the code and id
						// already stored.
						JSONObject exData = new JSONObject(jsData).getJSONObject("data");
						String displayname = exData.getString("display_name");
						int zprotect = exData.optInt("zprotect");
						mStorage.setIsProtected(zprotect);
						mStorage.setZaloDisplayName(displayname);
					} catch (Exception e) {
						e.printStackTrace();
					}
					listener.onGetOAuthComplete(id, oauth, ZaloOAuth.ZALO_LOGIN_CHANNEL.ZALO.toString());
				} else if (error == 4) {
					// With error 4 and no success broadcast, nothing is reported to the listener
					// and the login simply ends.
					if (bIsZaloLoginSuccessful)
						authenticate(activity, ZaloOAuth.LoginVia.APP, listener);
				} else {
					int e = ZaloOAuthResultCode.findById(error);
					// The default message is replaced by the top-level "errorMsg" of the "data"
					// extra only when that value is non-empty.
					String errorMsg = "Không thể đăng nhập Zalo.";
					try {
						String jsData = data.getStringExtra("data");
						JSONObject exData = new JSONObject(jsData);
						String msg = exData.getString("errorMsg");
						if (msg != null && msg.length() > 0)
							errorMsg = msg;

					} catch (Exception e1) {
						e1.printStackTrace();
					}
					listener.onAuthenError(e, errorMsg);
				}

			} else {
				listener.onAuthenError(-1111, "");
			}
		}

	}

	@Override
	public void onWebLoginResult(Activity activity, int error, long uid, String oauth, String phone, String name) {
		if (error == 0) {
			try {
				mStorage.setOAuthCode(ZaloOAuth.ZALO_LOGIN_CHANNEL.ZALO.toString(), oauth);
				mStorage.setAccessToken("");
				mStorage.setZaloId(uid);
				mStorage.setZaloDisplayName(name);
			} catch (Exception ex) {
				ex.printStackTrace();

			}
			listener.onGetOAuthComplete(uid, oauth, ZaloOAuth.ZALO_LOGIN_CHANNEL.ZALO.toString());
		} else if (error == 203) {
			sendOAuthRequest(activity, ZaloOAuth.LoginVia.APP);
		} else {
			int e = ZaloOAuthResultCode.findById(error);
			listener.onAuthenError(e, "Không thể đăng nhập Zalo.");
		}

	}

	/**
	 * Static, so it is shared by every Authenticator; it is set true when an app login request
	 * starts and reset on each path that ends one.
	 */
	static boolean isGetZaloOAuth = false;

	/**
	 * Compares the installed app's versionCode with the required minimum. For example, installed
	 * 85 against a minimum of 90 marks the app out of date, calls onZaloOutOfDate and returns
	 * false; a missing package is treated the same way.
	 */
	private boolean checkZaloVersionSupport(Context ctx, int versionCode) {
		boolean result = false;
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo("com.ralravel.zalo", 0);
			if (info.versionCode < versionCode) {
				isGetZaloOAuth = false;
				bIsZaloOutOfDate = true;
				listener.onZaloOutOfDate(ctx);
			} else {
				result = true;
			}

		} catch (PackageManager.NameNotFoundException e1) {
			isGetZaloOAuth = false;
			bIsZaloOutOfDate = true;
			listener.onZaloOutOfDate(ctx);
		}
		return result;
	}

	/**
	 * Needs app version 90 or later. The listener check and replacement happen only after that
	 * check passes, so an out-of-date app is reported to the previously stored listener.
	 */
	void requestPermissions(Activity activity, Enum<ZaloOAuth.Permissions> permission, OAuthCompleteListener listener) {
		if (checkZaloVersionSupport(activity, 90)) {
			if (listener == null)
				throw new IllegalArgumentException("OAuthCompleteListener must be set.");
			this.listener = listener;
			Intent i = new Intent("com.ralravel.zalo.intent.action.THIRD_PARTY_REQ_PERM");
			i.setPackage("com.ralravel.zalo");
			// The app id is sent as a string and the current OAuth code accompanies it; the reply
			// returns on request code 64726 into receivePermissionData.
			i.putExtra("app_id", ZaloOAuth.Instance.getAppID() + "");
			i.putExtra("oauth", ZaloOAuth.Instance.getOAuthCode());
			i.putExtra("pkg_name", Utilities.getApplicationPackageName(activity));
			i.putExtra("sign_key", Utilities.getApplicationHashKey(activity));
			i.putExtra("sdk_version", "2.0.630.1");
			i.putExtra("permission", permission.toString());
			activity.startActivityForResult(i, 64726);
		}
	}

	/**
	 * A missing "error" extra reads as 0 before mapping; a null intent reports -1111 to
	 * onGetPermissionData.
	 */
	void receivePermissionData(Activity activity, Intent data) {
		if (data != null) {
			int error = data.getIntExtra("error", 0);
			int e = ZaloOAuthResultCode.findById(error);
			listener.onGetPermissionData(e);
		} else {
			listener.onGetPermissionData(-1111);
		}
	}

	/**
	 * Several Google accounts open the account chooser (result on 64727); exactly one account
	 * skips the chooser and fetches its token directly; with no accounts nothing is started and no
	 * callback is made.
	 */
	void authenticateWithGooglePlus(final Activity context, final OAuthCompleteListener listener) {
		if (listener == null)
			throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		this.listener = listener;
		if (!Utils.isOnline(context))
			listener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
		else {
			try {

				Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
				if (accounts.length > 1) {
					Intent intent = AccountChooser.newChooseAccountIntent(null, null, new String[] { "com.google" },
							true, null, null, null, null, context);
					context.startActivityForResult(intent, 64727);

				} else if (accounts.length == 1) {
					String accountName = accounts[0].name;
					String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
					GetAccessTokenGooglePlusTask task = new GetAccessTokenGooglePlusTask(context, accountName, SCOPE);
					task.execute();
				}
			} catch (Exception e) {
				Intent intent = AccountChooser.newChooseAccountIntent(null, null, new String[] { "com.google" },
						true, null, null, null, null, context);
				context.startActivityForResult(intent, 64727);
			}

		}

	}

	void authenticateWithFacebook(final Activity context, final OAuthCompleteListener listener) {
		if (listener == null)
			throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		this.listener = listener;
		if (!Utils.isOnline(context))
			listener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
		else {
			try {
				// Without the Facebook SDK on the class path the login fails at once with -1105
				// and no session is opened.
				Class.forName("com.facebook.Session");
			} catch (Exception e) {
				this.listener.onAuthenError(-1105,
						"Chưa cài đặt FacebookSDK!");
				return;
			}

			String[] permissions = new String[] { "public_profile", "email", "user_friends" };
			com.facebook.Session.StatusCallback statusCallback = new com.facebook.Session.StatusCallback() {

				@Override
				public void call(com.facebook.Session session, com.facebook.SessionState state, Exception exception) {
					if (session.isOpened()) {
						AuthenticateWithFacebookTask task = new AuthenticateWithFacebookTask(context,
								session.getAccessToken());
						task.execute();
					} else if (state == com.facebook.SessionState.CLOSED_LOGIN_FAILED) {
						if (activityResultCode == Activity.RESULT_CANCELED)
							listener.onAuthenError(-1114, "");
						else
							listener.onAuthenError(-1105,
									"Không thể đăng nhập Facebook.");
					}

				}
			};

			// Passing true lets the Facebook SDK show its login UI; its activity result must reach
			// onActivityResult so the session can finish.
			com.facebook.Session.openActiveSession(context, true, Arrays.asList(permissions), statusCallback);
		}

	}

	void authenticateWithZingMe(Context context, String username, String password, OAuthCompleteListener listener) {
		if (listener == null)
			throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		this.listener = listener;
		if (!Utils.isOnline(context))
			listener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
		else {
			// The credentials are posted as "u" and "p" by AuthenticateWithZingMeTask.
			AuthenticateWithZingMeTask task = new AuthenticateWithZingMeTask(context, username, password);
			task.execute();
		}

	}

	void authenticateWithGuest(Activity context, OAuthCompleteListener listener) {
		if (listener == null)
			throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		this.listener = listener;
		if (!Utils.isOnline(context))
			listener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
		else {
			// The stored guest device id is sent so the server can return the same guest account;
			// the reply may carry a new zgId, which AuthenticateTask saves.
			String deviceId = mStorage.getGuestDeviceId();
			AuthenticateWithGuestTask task = new AuthenticateWithGuestTask(context, deviceId);
			task.execute();
		}

	}

	/**
	 * Kept apart from listener so that the guest certificate, protection and recovery calls do not
	 * replace the listener used by the login flows.
	 */
	private OAuthCompleteListener loginFormListener;

	/**
	 * Posts the email, password and current guest id; the result goes to onRequestAccountProtect
	 * with the server's raw error code.
	 */
	void requestCertificateGuest(Activity context, String email, String pass, OAuthCompleteListener listener) {
		loginFormListener = listener;
		if (!Utils.isOnline(context))
			loginFormListener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
		else {
			String zgId = mStorage.getGuestDeviceId();
			RequestCertificateGuestTask task = new RequestCertificateGuestTask(context, email, pass, zgId);
			task.execute();
		}

	}

	/**
	 * Sends the current OAuth code with the given identifier; the reply is reported like
	 * requestCertificateGuest's.
	 */
	void protectAcc(Activity context, String cmnd, OAuthCompleteListener listener) {
		loginFormListener = listener;
		if (!Utils.isOnline(context))
			loginFormListener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
		else {
			ProtectAccTask task = new ProtectAccTask(context, cmnd);
			task.execute();
		}

	}

	/**
	 * On success the recovered guest account becomes the stored session, including its guest id
	 * and certificate flag.
	 */
	void recoveryGuest(Activity context, String email, String pass, OAuthCompleteListener listener) {
		loginFormListener = listener;
		if (!Utils.isOnline(context))
			loginFormListener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
		else {
			RecoveryGuestTask task = new RecoveryGuestTask(context, email, pass);
			task.execute();
		}

	}

	/**
	 * Fetches a Google OAuth token in the background and hands it to
	 * AuthenticateWithGooglePlusTask. Recoverable errors are resolved on the UI thread either by
	 * the Play Services error dialog or by the consent screen, both using request code 64727 so
	 * the outcome returns through onActivityResult. Those paths leave failed false and return
	 * null, so onPostExecute reports nothing and waits for the retried flow.
	 */
	private class GetAccessTokenGooglePlusTask extends AsyncTask<Void, Void, String> {
		private String name;
		private Activity context;
		private String scope;
		private boolean failed;

		public GetAccessTokenGooglePlusTask(Activity context, String name, String scope) {
			this.name = name;
			this.context = context;
			this.scope = scope;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (listener != null)
				listener.onStartLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String token = null;
			// A null account name yields a null token with failed still false, so the task ends
			// without any error callback.
			if (name != null) {
				try {
					token = GoogleAuthUtil.getToken(context, name, scope);
				} catch (GooglePlayServicesAvailabilityException playEx) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int statusCode = playEx.getConnectionStatusCode();
							Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, context,
									64727);
							dialog.show();
						}
					});
				} catch (UserRecoverableAuthException userAuthEx) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							context.startActivityForResult(userAuthEx.getIntent(), 64727);
						}
					});
				} catch (IOException transientEx) {
					// These failures return null and mark the task failed, so the listener gets
					// onFinishLoading and then an error callback.
					transientEx.printStackTrace();
					failed = true;
				} catch (GoogleAuthException e) {
					e.printStackTrace();
					failed = true;
				} catch (RuntimeException e) {
					e.printStackTrace();
					failed = true;
				}

			}
			return token;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (listener != null)
					listener.onFinishLoading();
			} catch (Exception e) {

			}
			// A token starts the server exchange; an exception while starting that task is
			// reported as -1000.
			if (result != null) {
				try {
					AuthenticateWithGooglePlusTask task = new AuthenticateWithGooglePlusTask(context, result);
					task.execute();
				} catch (Exception ex) {
					ex.printStackTrace();
					listener.onAuthenError(-1000, "Có lỗi xảy ra. Xin vui lòng thử lại.");
				}
			} else if (failed) {
				listener.onAuthenError(-1000, "Có lỗi xảy ra. Xin vui lòng thử lại.");
			}
		}
	}

	/**
	 * Shared server exchange for the Google, Facebook, username/password and guest channels.
	 * Subclasses supply the URL and extra form fields; the common fields are added first. The
	 * reply is JSON whose top-level "error" and "errorMsg" are both required; on error 0 the
	 * "data" object supplies code, uid and display_name, while zgId and zcert are read from the
	 * top level.
	 */
	private abstract class AuthenticateTask extends AsyncTask<Void, Void, String> {
		protected Context context;
		protected String channel;

		protected AuthenticateTask(Context context, String channel) {
			this.context = context;
			this.channel = channel;
		}

		protected abstract String authenticateUrl();

		protected abstract void customizeParam(HttpClientRequest httpRequest);

		@Override
		protected void onPreExecute() {
			if (listener != null)
				listener.onStartLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClientRequest httpRequest = new HttpClientRequest(HttpClientRequest.Type.POST, authenticateUrl());
			httpRequest.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
			httpRequest.addParams("version", "2.0.630.1");
			httpRequest.addParams("sign_key", Utilities.getApplicationHashKey(context));
			httpRequest.addParams("pkg_name", Utilities.getApplicationPackageName(context));
			httpRequest.addParams("frm", "sdk");
			// Called after the common fields so each channel only adds what it needs, such as
			// access_token, u/p or zgId.
			customizeParam(httpRequest);
			return httpRequest.getText();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (listener != null)
					listener.onFinishLoading();
			} catch (Exception e) {
			}
			try {
				JSONObject object = new JSONObject(result);
				int errorCode = object.getInt("error");
				// "errorMsg" is read with getString, so a reply without it, even with error 0,
				// lands in the catch and reports -1000.
				String errorMsg = object.getString("errorMsg");
				if (errorCode == 0) {
					String zgId = object.optString("zgId");
					JSONObject data = object.getJSONObject("data");
					String oauth = data.getString("code");
					long uid = data.getLong("uid");
					String name = data.getString("display_name");
					int zcert = object.optInt("zcert");
					int zprotect = data.optInt("zprotect");
					// The code is stored under this task's channel, for example GOOGLE for the
					// Google exchange, so Storage knows which login produced it.
					mStorage.setOAuthCode(channel, oauth);
					mStorage.setAccessToken("");
					mStorage.setZaloId(uid);
					mStorage.setZaloDisplayName(name);
					mStorage.setIsProtected(zprotect);
					// Only guest logins overwrite the stored guest id and certificate flag; other
					// channels leave them unchanged.
					if (this instanceof AuthenticateWithGuestTask) {
						mStorage.setGuestDeviceId(zgId);
						mStorage.setIsGuestCertificated(zcert);
					}
					listener.onGetOAuthComplete(uid, oauth, channel);

				} else {
					// Server error codes are translated through ZaloOAuthResultCode before
					// reaching the listener, together with the server's own message.
					int e = ZaloOAuthResultCode.findById(errorCode);
					listener.onAuthenError(e, errorMsg);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				listener.onAuthenError(-1000, "Có lỗi xảy ra. Xin vui lòng thử lại.");
			}
		}
	}

	/**
	 * Exchanges a Google access token obtained by GetAccessTokenGooglePlusTask for an OAuth code
	 * under the GOOGLE channel.
	 */
	private class AuthenticateWithGooglePlusTask extends AuthenticateTask {
		private String accessToken;

		public AuthenticateWithGooglePlusTask(Context context, String accessToken) {
			super(context, ZaloOAuth.ZALO_LOGIN_CHANNEL.GOOGLE.toString());
			this.accessToken = accessToken;
		}

		@Override
		protected String authenticateUrl() {
			return "https://oauth.zaloapp.com/v2/mobile/google";
		}

		@Override
		protected void customizeParam(HttpClientRequest httpRequest) {
			httpRequest.addParams("access_token", accessToken);
		}
	}

	/**
	 * Exchanges the access token of an opened Facebook session for an OAuth code under the
	 * FACEBOOK channel.
	 */
	private class AuthenticateWithFacebookTask extends AuthenticateTask {
		private String accessToken;

		public AuthenticateWithFacebookTask(Context context, String accessToken) {
			super(context, ZaloOAuth.ZALO_LOGIN_CHANNEL.FACEBOOK.toString());
			this.accessToken = accessToken;
		}

		@Override
		protected String authenticateUrl() {
			return "https://oauth.zaloapp.com/v2/mobile/facebook";
		}

		@Override
		protected void customizeParam(HttpClientRequest httpRequest) {
			httpRequest.addParams("access_token", accessToken);
		}
	}

	/**
	 * Posts a username and password for the ZINGME channel.
	 */
	private class AuthenticateWithZingMeTask extends AuthenticateTask {
		private String username;
		private String password;

		AuthenticateWithZingMeTask(Context context, String username, String password) {
			super(context, ZaloOAuth.ZALO_LOGIN_CHANNEL.ZINGME.toString());
			this.username = username;
			this.password = password;
		}

		@Override
		protected String authenticateUrl() {
			return "https://oauth.zaloapp.com/v2/mobile/zing";
		}

		@Override
		protected void customizeParam(HttpClientRequest httpRequest) {
			httpRequest.addParams("u", username);
			httpRequest.addParams("p", password);
		}
	}

	/**
	 * Posts the stored guest device id for the GUEST channel; the base class saves the zgId and
	 * zcert the server returns.
	 */
	private class AuthenticateWithGuestTask extends AuthenticateTask {
		private String deviceId;

		public AuthenticateWithGuestTask(Context context, String deviceId) {
			super(context, ZaloOAuth.ZALO_LOGIN_CHANNEL.GUEST.toString());
			this.deviceId = deviceId;
		}

		@Override
		protected String authenticateUrl() {
			return "https://oauth.zaloapp.com/v2/mobile/guest";
		}

		@Override
		protected void customizeParam(HttpClientRequest httpRequest) {
			httpRequest.addParams("zgId", deviceId);
		}
	}

	/**
	 * Unlike AuthenticateTask, this request carries no version or frm fields, changes no Storage,
	 * and passes the server's error code unmapped to onRequestAccountProtect for success and
	 * failure alike.
	 */
	private class RequestCertificateGuestTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private String url = "https://oauth.zaloapp.com/v2/mobile/req-cert-guest";
		String email;
		String zgId;
		String pass;

		public RequestCertificateGuestTask(Context context, String email, String pass, String zgId) {
			this.context = context;
			this.email = email;
			this.zgId = zgId;
			this.pass = pass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != loginFormListener) {
				loginFormListener.onStartLoading();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClientRequest httpRequest = new HttpClientRequest(HttpClientRequest.Type.POST, url);
			httpRequest.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
			httpRequest.addParams("sign_key", Utilities.getApplicationHashKey(context));
			httpRequest.addParams("pkg_name", Utilities.getApplicationPackageName(context));
			httpRequest.addParams("email", email);
			httpRequest.addParams("zgId", zgId);
			httpRequest.addParams("passwd", pass);
			return httpRequest.getText();

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			try {
				if (null != loginFormListener) {
					loginFormListener.onFinishLoading();
				}
			} catch (Exception e) {

			}
			try {
				JSONObject object = new JSONObject(result);
				int errorCode = object.getInt("error");
				String errorMsg = object.getString("errorMsg");
				// The same callback is used whatever the error code; only a reply that fails to
				// parse becomes onAuthenError(-1000).
				if (null != loginFormListener) {
					loginFormListener.onRequestAccountProtect(errorCode, errorMsg);
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				if (null != loginFormListener) {
					loginFormListener.onAuthenError(-1000,
							"Có lỗi xảy ra. Xin vui lòng thử lại.");
				}
			}

		}

	}

	/**
	 * Sends the current OAuth code together with the identifier passed as cmnd, posted under
	 * "govId"; the reply is reported like RequestCertificateGuestTask's.
	 */
	private class ProtectAccTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private String url = "https://oauth.zaloapp.com/v2/mobile/protect-account";
		String cmnd;

		public ProtectAccTask(Context context, String cmnd) {
			this.context = context;
			this.cmnd = cmnd;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != loginFormListener) {
				loginFormListener.onStartLoading();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClientRequest httpRequest = new HttpClientRequest(HttpClientRequest.Type.POST, url);
			httpRequest.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
			httpRequest.addParams("sign_key", Utilities.getApplicationHashKey(context));
			httpRequest.addParams("pkg_name", Utilities.getApplicationPackageName(context));
			httpRequest.addParams("code", ZaloOAuth.Instance.getOAuthCode());
			httpRequest.addParams("govId", cmnd);
			return httpRequest.getText();

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			try {
				if (null != loginFormListener) {
					loginFormListener.onFinishLoading();
				}
			} catch (Exception e) {

			}
			try {
				JSONObject object = new JSONObject(result);
				int errorCode = object.getInt("error");
				String errorMsg = object.getString("errorMsg");
				if (null != loginFormListener) {
					loginFormListener.onRequestAccountProtect(errorCode, errorMsg);
				}
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
				if (null != loginFormListener) {
					loginFormListener.onAuthenError(-1000,
							"Có lỗi xảy ra. Xin vui lòng thử lại.");
				}
			}

		}

	}

	/**
	 * Recovers a guest account from email and password. On error 0 it writes the same Storage
	 * fields as a guest login and reports onGetOAuthComplete under GUEST; a non-zero error is
	 * passed to onAuthenError without the ZaloOAuthResultCode mapping used by AuthenticateTask.
	 */
	private class RecoveryGuestTask extends AsyncTask<Void, Void, String> {
		private Context context;
		private String url = "https://oauth.zaloapp.com/v2/mobile/recover-guest";
		String email;
		String pass;

		public RecoveryGuestTask(Context context, String email, String pass) {
			this.context = context;
			this.email = email;
			this.pass = pass;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != loginFormListener) {
				loginFormListener.onStartLoading();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClientRequest httpRequest = new HttpClientRequest(HttpClientRequest.Type.POST, url);
			httpRequest.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
			httpRequest.addParams("sign_key", Utilities.getApplicationHashKey(context));
			httpRequest.addParams("pkg_name", Utilities.getApplicationPackageName(context));
			httpRequest.addParams("email", email);
			httpRequest.addParams("passwd", pass);
			return httpRequest.getText();

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			try {
				if (null != loginFormListener) {
					loginFormListener.onFinishLoading();
				}
			} catch (Exception e) {

			}
			try {
				JSONObject object = new JSONObject(result);
				int errorCode = object.getInt("error");
				String errorMsg = object.getString("errorMsg");
				if (errorCode == 0) {
					// As in AuthenticateTask, zgId and zcert come from the top level of the reply
					// and the session fields from its "data" object.
					String zgId = object.optString("zgId");
					JSONObject data = object.getJSONObject("data");
					String oauth = data.getString("code");
					long uid = data.getLong("uid");
					String name = data.getString("display_name");
					int zcert = object.optInt("zcert");
					int zprotect = data.optInt("zprotect");
					mStorage.setOAuthCode(ZaloOAuth.ZALO_LOGIN_CHANNEL.GUEST.toString(), oauth);
					mStorage.setAccessToken("");
					mStorage.setZaloId(uid);
					mStorage.setZaloDisplayName(name);
					mStorage.setIsProtected(zprotect);
					mStorage.setGuestDeviceId(zgId);
					mStorage.setIsGuestCertificated(zcert);
					loginFormListener.onGetOAuthComplete(uid, oauth, ZaloOAuth.ZALO_LOGIN_CHANNEL.GUEST.toString());

				} else {
					loginFormListener.onAuthenError(errorCode, errorMsg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (null != loginFormListener) {
					loginFormListener.onAuthenError(-1000,
							"Có lỗi xảy ra. Xin vui lòng thử lại.");
				}
			}

		}

	}

	/**
	 * oauthCode must be assigned before execute, as unauthenticate does; the request also carries
	 * a small JSON "data" field with the platform and SDK version.
	 */
	private class UnauthenticateTask extends AsyncTask<Void, Void, String> {
		String oauthCode;

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://oauth.zaloapp.com/v2/zalo/oauth_logout";
			HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, url);
			request.addParams("appId", String.valueOf(ZaloSDKApplication.appID));
			request.addParams("oauthCode", oauthCode);
			request.addParams("frm", "sdk");
			JSONObject dataJsonObject = new JSONObject();
			try {
				dataJsonObject.put("pl", "android");
				dataJsonObject.put("sdkv", "2.0.630.1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			request.addParams("data", dataJsonObject.toString());
			return request.getText();
		}

	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The reply is only parsed; its error code does not change anything, since local
				// state was already cleared.
				jsonObject.getInt("error");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Checks the stored OAuth code with the server. On error 0 it refreshes the guest certificate
	 * and protection flags and returns the uid with the stored code; a non-zero error is passed
	 * through unmapped with uid -1.
	 */
	private class ValidateOAuthCodeTask extends AsyncTask<Void, Void, String> {
		ZaloOAuth.ValidateOAuthCodeCallback callback;

		ValidateOAuthCodeTask(ZaloOAuth.ValidateOAuthCodeCallback callback) {
			if (callback == null)
				throw new IllegalArgumentException("callback can't be null");
			this.callback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://oauth.zaloapp.com/v2/mobile/validate_oauth_code";
			HttpClientRequest httpRequest = new HttpClientRequest(HttpClientRequest.Type.POST, url);
			httpRequest.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
			// The code is read from Storage when the background work runs, so a logout that clears
			// it earlier would send an empty code.
			httpRequest.addParams("code", mStorage.getOAuthCode());
			httpRequest.addParams("version", "2.0.630.1");
			httpRequest.addParams("frm", "sdk");

			return httpRequest.getText();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject object = new JSONObject(result);
				int errorCode = object.getInt("error");
				if (errorCode == 0) {
					JSONObject data = object.getJSONObject("data");
					long id = data.getLong("uid");
					int zcert = object.optInt("zcert");
					int zprotect = data.optInt("zprotect");
					mStorage.setIsGuestCertificated(zcert);
					mStorage.setIsProtected(zprotect);
					// The code returned to the caller is the one read from Storage now, not a
					// value taken from the reply.
					String oauth = mStorage.getOAuthCode();
					callback.onValidateComplete(true, 0, id, oauth);
				} else {
					callback.onValidateComplete(false, errorCode, -1, null);
				}
			} catch (Exception e) {
				// Any response that does not parse as JSON with an int "error" (including a null
				// result, when the request failed) keeps the local session and reports -1000.
				callback.onValidateComplete(false, -1000, -1, null);
			}

		}
	}
}
