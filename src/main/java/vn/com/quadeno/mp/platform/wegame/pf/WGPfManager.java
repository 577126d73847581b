package vn.com.quadeno.mp.platform.wegame.pf;

import vn.com.quadeno.mp.platform.wegame.WeGame;

/**
 * Builds the pf (platform) string that payment requests carry: the type, the channel id and the
 * OS, joined by dashes.
 */
public class WGPfManager {
	private static WGPfManager instance = null;

	public static synchronized WGPfManager getInstance() {
		if (instance == null)
			instance = new WGPfManager();
		return instance;
	}

	public String getPf(String type) {
		return type + "-" + WeGame.getInstance().getChannelId() + "-android";
	}
}
