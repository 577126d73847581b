/*
 * Share contexts, each mapped to a fixed integer type from 0 to 9, which getType returns.
 */
package vn.com.quadeno.mp.platform.wegame.api;

public enum ShareContext {
	MSG_BEST_SCORE(0),
	MSG_INVITE(1),
	MSG_HEART(2),
	MSG_FRIEND_EXCEED(3),
	MSG_HIGH_SCORE(4),
	MSG_CROWN(5),
	MSG_PVP(6),
	MSG_PVE(7),
	MSG_PVE_HELP(8),
	MSG_PVE_UNLOCK(9);
	
	private final int type;

	private ShareContext(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}
}
