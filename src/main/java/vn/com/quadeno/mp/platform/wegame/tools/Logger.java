/*
 * Writes debug messages to the Android log, always under the tag WeGame.
 */
package vn.com.quadeno.mp.platform.wegame.tools;

import android.util.Log;

public class Logger {
	public static void d(String msg) {
		Log.d("WeGame", msg);
	}
}
