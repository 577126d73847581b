/*
 * Plain holder of one payment request's transaction id, user, amount and description.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public class ZaloPaymentInfo {
	public String appTranxID;
	public String appUser;
	public long amount;
	public String description;
}
