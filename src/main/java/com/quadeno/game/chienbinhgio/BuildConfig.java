package com.quadeno.game.chienbinhgio;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
