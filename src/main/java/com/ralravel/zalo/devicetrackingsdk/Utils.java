/*
 * Checks whether a package is installed on the device.
 */
package com.ralravel.zalo.devicetrackingsdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
	public static boolean isPackageExisted(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra details; a NameNotFoundException is taken to mean the
			// package is not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
