/*
 * Package-private helpers for the login code. The connectivity and package checks delegate to the
 * shared Utils classes, and the other helpers give the app's package name and its
 * signing-certificate hash.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

import com.ralravel.zalo.zalosdk.common.Utils;

class Utilities {
	static boolean isOnline(Context context) {
		return Utils.isOnline(context);
	}

	static boolean isPackageExists(Context context, String packageName) {
		return com.ralravel.zalo.devicetrackingsdk.Utils.isPackageExisted(context, packageName);
	}

	/**
	 * The SHA-1 of the app's first signing certificate in Base64, or "" when it can't be read.
	 */
	@SuppressWarnings("deprecation")
	static String getApplicationHashKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0)
				return "";
			// NO_WRAP leaves out the line break that Base64 encoding adds by default; any failure,
			// such as a missing algorithm, makes the result an empty string.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signatures[0].toByteArray());
			return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	static String getApplicationPackageName(Context context) {
		return context.getPackageName();
	}
}
