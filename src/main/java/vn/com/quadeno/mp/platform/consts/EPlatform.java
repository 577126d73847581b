package vn.com.quadeno.mp.platform.consts;

/**
 * Login platforms; val() is the id stored as PLATFORMID in the login record.
 */
public enum EPlatform {
	ePlatform_None(0),
	ePlatform_Zalo(1);

	private final int value;

	private EPlatform(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}
}
