/*
 * Keeps the game's Zalo state on top of the SDK's Storage. getAccessToken reuses the stored token
 * while it is unexpired and otherwise trades the stored OAuth code for a new one, saving it with
 * its expiry; inviteFriends and sendMessageToFriendsWithPhoto both run send, which gets a token on
 * a new thread and posts the request. Each constructor call makes the new instance the one
 * getActive returns.
 */
package vn.com.quadeno.mp.platform.zalo;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;

import com.ralravel.zalo.devicetrackingsdk.model.Storage;
import com.ralravel.zalo.zalosdk.http.HttpClientRequest;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import java.util.List;

import org.json.JSONObject;

/**
 * The game's side of Zalo: the logged-in user, the access token for the Zalo API (taken from the
 * OAuth server for the stored OAuth code and kept until it expires), the friend list and the
 * messages sent to friends. The host creates one, and getActive gives the last one created.
 */
public class ZaloManager {
	private static final String TAG = "ZaloManager";
	public static final String ACCESS_TOKEN_URL = "https://oauth.zaloapp.com/v2/access_token";
	/**
	 * A format string whose four %s slots are filled in order: access token, offset, count and
	 * uid.
	 */
	public static final String FRIEND_LIST_URL = "https://graph.zaloapp.com/v2/me/friends?access_token=%s&offset=%s&count=%s&uid=%s";
	public static final String INVITE_URL = "https://graph.zaloapp.com/v2/apprequests";
	public static final String MESSAGE_URL = "https://graph.zaloapp.com/v2/me/message";
	private static final String GA_ID = "UA-00000000-1";

	/**
	 * Replaced by each constructor call, so once a second manager is created the first is no
	 * longer returned.
	 */
	private static ZaloManager active = null;
	private final Storage storage;
	private int shareContext = 0;

	public interface OnGetAccessTokenListener {
		void onGetAccessTokenDone(String accessToken, Time accessTokenTimeExpire);
	}

	public ZaloManager(Activity activity) {
		storage = new Storage(activity);
		active = this;
	}

	public static ZaloManager getActive() {
		return active;
	}

	public String getUserId() {
		return String.valueOf(storage.getZaloId());
	}

	public void setShareContext(int shareContext) {
		this.shareContext = shareContext;
	}

	public String getGAId() {
		return GA_ID;
	}

	public int getGAResId() {
		return 0;
	}

	public String getZaloFriendListURL() {
		return FRIEND_LIST_URL;
	}

	/**
	 * Blocks while a new token is fetched, so call it off the UI thread. The listener always gets
	 * called, with an empty token when none can be had.
	 */
	public void getAccessToken(OnGetAccessTokenListener listener) {
		String token = storage.getAccessToken();
		long expire = storage.getAccessTokenExpiredTime();
		// An empty token or an expiry at or before now forces a fetch; until a fetch succeeds the
		// result stays an empty token with expiry 0.
		if (TextUtils.isEmpty(token) || expire <= System.currentTimeMillis()) {
			token = "";
			expire = 0;
			HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, ACCESS_TOKEN_URL);
			request.addParams("app_id", String.valueOf(ZaloOAuth.Instance.getAppID()));
			request.addParams("code", storage.getOAuthCode());
			JSONObject answer = request.getJSON();
			// A missing error field counts as -1, so only an explicit 0 is success.
			if (answer != null && answer.optInt("error", -1) == 0) {
				token = answer.optString("access_token");
				// expires_in is in seconds: 3600 gives an expiry one hour after now, in
				// milliseconds.
				expire = System.currentTimeMillis() + answer.optLong("expires_in") * 1000L;
				storage.setAccessToken(token, expire);
			} else {
				Log.e(TAG, "No access token for the stored OAuth code");
			}
		}
		Time time = new Time();
		time.set(expire);
		// The Time is built from expire, so a failed fetch reports time 0 ms.
		listener.onGetAccessTokenDone(token, time);
	}

	public static void submitAppUserData(String channel) {
		Log.d(TAG, "submitAppUserData, channel " + channel);
		// Sends only the display name and leaves the other three fields empty; the channel and the
		// response are only logged.
		ZaloOAuth.Instance.getDeviceTracking().submitAppUserData(ZaloOAuth.Instance.getZaloDisplayName(), "", "", "",
				new ZaloOAuth.AppUserDataCallback() {
					@Override
					public void onResult(boolean success, String response) {
						Log.d(TAG, "submitAppUserData: " + response);
					}
				});
	}

	public void inviteFriends(List<String> friendIds, String message) {
		send(INVITE_URL, friendIds, message, null);
	}

	public void sendMessageToFriendsWithPhoto(List<String> friendIds, String message, byte[] photo) {
		send(MESSAGE_URL, friendIds, message, photo);
	}

	private void send(final String url, final List<String> friendIds, final String message, final byte[] photo) {
		// A new thread because getAccessToken may block on the network.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getAccessToken(new OnGetAccessTokenListener() {
					@Override
					public void onGetAccessTokenDone(String accessToken, Time accessTokenTimeExpire) {
						HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, url);
						request.addParams("access_token", accessToken);
						// Friend ids are joined with commas, so ids 1 and 2 become 1,2.
						request.addParams("to", TextUtils.join(",", friendIds));
						request.addParams("message", message);
						// shareContext is read when the request is built on the worker thread, so
						// a setShareContext call made just after send can still change it.
						request.addParams("share_context", String.valueOf(shareContext));
						// NO_WRAP keeps the Base64 text on one line, with no line breaks.
						if (photo != null)
							request.addParams("photo", Base64.encodeToString(photo, Base64.NO_WRAP));
						Log.d(TAG, url + ": " + request.getText());
					}
				});
			}
		}).start();
	}
}
