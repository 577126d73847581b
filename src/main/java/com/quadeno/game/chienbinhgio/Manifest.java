/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.quadeno.game.chienbinhgio;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.quadeno.game.chienbinhgio.gcm.permission.C2D_MESSAGE";
	}
}
