/*
 * Reads and writes the SDK's saved state in one private SharedPreferences file. Every setter
 * commits synchronously before returning, and every getter falls back to "" or 0 when its key was
 * never written. The two package lists are also cached in memory under the instance lock. They
 * start empty, loadPackageNames fills them from preferences, and setPackageNames replaces both the
 * cache and the saved copies.
 */
package com.ralravel.zalo.devicetrackingsdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The SDK's saved state in SharedPreferences: the login (OAuth code, access token, Zalo id and
 * name, guest flags), the device id, and AppTracker's package lists, which are held in memory
 * after loadPackageNames.
 */
public class Storage {
	private static final String PREFS = "zacPref";
	private final SharedPreferences prefs;
	private List<String> packageNames = new ArrayList<String>();
	private List<String> installedPackageNames = new ArrayList<String>();

	public Storage(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String getOAuthCode() {
		return prefs.getString("oauthCode", "");
	}

	public String getLoginChannel() {
		return prefs.getString("loginChannel", "");
	}

	/**
	 * The channel and the code are written in one commit, so they always change together.
	 */
	public void setOAuthCode(String channel, String code) {
		prefs.edit().putString("loginChannel", channel).putString("oauthCode", code).commit();
	}

	public String getAccessToken() {
		return prefs.getString("accessToken", "");
	}

	public long getAccessTokenExpiredTime() {
		return prefs.getLong("accessTokenExpiredTime", 0);
	}

	public void setAccessToken(String token) {
		// Stores an expiry time of 0, the same value getAccessTokenExpiredTime returns when
		// nothing was saved.
		setAccessToken(token, 0);
	}

	public void setAccessToken(String token, long expiredTime) {
		prefs.edit().putString("accessToken", token).putLong("accessTokenExpiredTime", expiredTime).commit();
	}

	public long getZaloId() {
		return prefs.getLong("zaloId", 0);
	}

	public void setZaloId(long id) {
		prefs.edit().putLong("zaloId", id).commit();
	}

	public String getZaloDisplayName() {
		return prefs.getString("zaloDisplayName", "");
	}

	public void setZaloDisplayName(String name) {
		prefs.edit().putString("zaloDisplayName", name).commit();
	}

	public int getIsProtected() {
		return prefs.getInt("isProtected", 0);
	}

	public void setIsProtected(int isProtected) {
		prefs.edit().putInt("isProtected", isProtected).commit();
	}

	public String getGuestDeviceId() {
		return prefs.getString("guestDeviceId", "");
	}

	public void setGuestDeviceId(String id) {
		prefs.edit().putString("guestDeviceId", id).commit();
	}

	public int getIsGuestCertificated() {
		return prefs.getInt("isGuestCertificated", 0);
	}

	public void setIsGuestCertificated(int certificated) {
		prefs.edit().putInt("isGuestCertificated", certificated).commit();
	}

	public String getDeviceId() {
		return prefs.getString("deviceId", "");
	}

	public void setDeviceId(String id) {
		prefs.edit().putString("deviceId", id).commit();
	}

	/**
	 * Until this runs, the list getters return empty lists even when saved lists exist.
	 */
	public synchronized void loadPackageNames() {
		packageNames = readList("packageNames");
		installedPackageNames = readList("installedPackageNames");
	}

	/** A copy of the names still to scan; setPackageNames keeps what is left. */
	public synchronized List<String> getPackageNames() {
		return new ArrayList<String>(packageNames);
	}

	/**
	 * Returns a copy, so callers can change it without touching the cache.
	 */
	public synchronized List<String> getInstalledPackageNames() {
		return new ArrayList<String>(installedPackageNames);
	}

	public long getPackageNamesExpiredTime() {
		return prefs.getLong("packageNamesExpiredTime", 0);
	}

	public synchronized void setPackageNames(List<String> names, long expiredTime, List<String> installed) {
		// Copies the lists so later changes by the caller do not reach the cache; all three keys
		// are committed together.
		packageNames = new ArrayList<String>(names);
		installedPackageNames = new ArrayList<String>(installed);
		prefs.edit().putString("packageNames", new JSONArray(names).toString())
				.putString("installedPackageNames", new JSONArray(installed).toString())
				.putLong("packageNamesExpiredTime", expiredTime).commit();
	}

	private List<String> readList(String key) {
		List<String> list = new ArrayList<String>();
		try {
			// A missing key parses as "[]" and gives an empty list; if the saved text is not a
			// JSON array of strings, the exception is swallowed and whatever was read before it is
			// returned.
			JSONArray array = new JSONArray(prefs.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++)
				list.add(array.getString(i));
		} catch (Exception e) {
		}
		return list;
	}
}
