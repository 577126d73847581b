/*
 * Resolves a channel identifier string by reading the CHANNEL key from a properties asset, using
 * "0" when the key is absent, then prefixing any positive long saved under "referrer" in the app's
 * private preferences. If the asset cannot be opened or read, the result is "0".
 */
package vn.com.quadeno.mp.platform.wegame.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigManager {
	private static final String CHANNEL_ID_KEY = "CHANNEL";
	private static final String CHANNEL_ID_FILE = "channel.ini";

	private static final String DEFAULT_CHANNEL = "0";
	private static String TAG = ConfigManager.class.getSimpleName();

	public static String readChannelFromIni(Context ctx) {
		String channelId;
		try {

			AssetManager am = ctx.getResources().getAssets();
			InputStream in = am.open(CHANNEL_ID_FILE);
			Properties props = new Properties();
			try {
				props.load(in);
			} finally {
				// The stream is closed even when load throws, and that IOException then reaches
				// the outer catch.
				in.close();
			}

			channelId = props.getProperty(CHANNEL_ID_KEY, DEFAULT_CHANNEL);

			// get additionalChannelId from Shared Preferences
			SharedPreferences appSettings = ctx.getApplicationContext().getSharedPreferences(
					"com.quadeno.game.chienbinhgio.APP_SETTINGS", Context.MODE_PRIVATE);
			// The default of 0 means no prefix unless a positive value was stored.
			long additionalChannelId = appSettings.getLong("referrer", 0);
			Log.e(TAG, "****** additionalChannelId: " + additionalChannelId);
			if (additionalChannelId > 0) {
				Log.e(TAG, "****** Channel Id: " + additionalChannelId + channelId);
				// This joins strings rather than adding numbers: 12 and "5" give "125".
				channelId = additionalChannelId + channelId;
			}

		} catch (IOException e) {
			e.printStackTrace();
			channelId = DEFAULT_CHANNEL;
			Log.e("WeGame", "CHANNEL ID ERROR");
		}

		return channelId;
	}
}
