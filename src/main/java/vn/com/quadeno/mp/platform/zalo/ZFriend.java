/*
 * Holder for one friend row: display name, avatar, user id and whether the friend uses the app.
 */
package vn.com.quadeno.mp.platform.zalo;

public class ZFriend {
	public String fname = "";
	public String avatar = "";
	public String id = "";
	public boolean isPlayedGame = false;
}
