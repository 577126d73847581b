package com.ralravel.zalo.zalosdk.oauth;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's Application: reads the Zalo app id from the manifest's meta-data and sets the SDK up.
 */
public class ZaloSDKApplication extends Application {
	public static final String APP_ID_META_DATA = "com.ralravel.zalo.zalosdk.appID";
	public static long appID;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			appID = Long.parseLong(String.valueOf(metaData.get(APP_ID_META_DATA)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ZaloOAuth.Instance.initialize(this);
	}
}
