/*
 * Static helpers with no shared state except the public package-name field, which the install
 * checks and the store-page link both read. They cover reflective lookup of generated resource
 * ids, package presence, the app's own version name and a formatted timestamp.
 */
package vn.com.quadeno.mp.platform.wegame.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeGameTools {

	public static String ZALO_PACKAGE_NAME = "com.ralravel.zalo";

	/**
	 * Reads a public field of the nested class rClassName$type, such as an R$layout entry, and
	 * parses its string form as an int. Returns 0 if any argument is null and -1 on any lookup or
	 * parse failure.
	 */
	public static int reflectResouce(String rClassName, String type, String name) {
		int resourceId;
		if (rClassName != null && type != null && name != null) {
			Class<?> typeClass;
			Field f;
			try {
				typeClass = Class.forName(rClassName + "$" + type);
				f = typeClass.getField(name);
				// An instance is created only to pass to f.get; a class without an accessible
				// no-arg constructor throws here and yields -1.
				Object obj = typeClass.newInstance();
				// The value is read through toString, so a field that is not a plain int, such as
				// an array, fails to parse and gives -1.
				resourceId = Integer.parseInt(f.get(obj).toString());
			} catch (Exception e) {
				resourceId = -1;
				e.printStackTrace();
			}
		} else {
			resourceId = 0;
		}
		return resourceId;
	}



	public static boolean isInstalledApp(Context context, String packageName) {
		try {
			// Flags 0 ask for basic info only; an unknown package throws NameNotFoundException,
			// which becomes false.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openAppStore(Context context) {
		try {
			// When no app handles the market: scheme, ActivityNotFoundException is caught and
			// logged, so callers never see it.
			context.startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ZALO_PACKAGE_NAME)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Log.e("WeGameTools", "Cannot open Play Store page for " + ZALO_PACKAGE_NAME);
		}
	}

	public static boolean isPlatformInstalled(Context context, int platformId) {
		// platformId is not consulted; the result depends only on the package-name field.
		return isInstalledApp(context, ZALO_PACKAGE_NAME);
	}
	
	public static boolean isPlatformSupportApi(Context context, int platformId) {
		return true;
	}

	public static String getVersionName(Context context) {

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		// This text is returned when the app's own package lookup throws.
		String currentVersionName = "get version failed!";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			currentVersionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return currentVersionName;
	}

	public static String getTimeInfo() {
		Calendar c = Calendar.getInstance();
		// The pattern gives local time followed by the zone offset in parentheses, for example
		// "(+0700)"; Locale.ENGLISH keeps the digits ASCII on any device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss '('Z')'", Locale.ENGLISH);
		return sdf.format(c.getTime());
	}

}
