package com.ralravel.zalo.zalosdk.oauth;

/**
 * The result codes the SDK reports; a server code that is not one of them becomes
 * RESULTCODE_UNEXPECTED_ERROR.
 */
public enum ZaloOAuthResultCode {
	RESULTCODE_SUCCESSFUL(0),
	RESULTCODE_UNEXPECTED_ERROR(-1000),
	RESULTCODE_INVALID_OAUTH_CODE(-1019),
	RESULTCODE_FACEBOOK_LOGIN_FAILED(-1105),
	RESULTCODE_NO_DATA(-1111),
	RESULTCODE_USER_CANCEL(-1114),
	RESULTCODE_GOOGLE_LOGIN_FAILED(-1205);

	private final int id;

	private ZaloOAuthResultCode(int id) {
		this.id = id;
	}

	public static int findById(int id) {
		for (ZaloOAuthResultCode code : values()) {
			if (code.id == id)
				return id;
		}
		return RESULTCODE_UNEXPECTED_ERROR.id;
	}
}
