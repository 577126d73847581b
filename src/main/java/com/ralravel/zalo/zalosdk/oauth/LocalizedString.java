/*
 * Returns a fixed Vietnamese text for the no-network case.
 */
package com.ralravel.zalo.zalosdk.oauth;

class LocalizedString {
	String getNoNetworkMessage() {
		return "Mạng không ổn định, vui lòng thử lại sau";
	}
}
