/*
 * Plain holder of a payment's result code, status, amount, transaction id and channel.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public class ZaloPaymentWraper {
	public ZaloPaymentResultCode code;
	public ZaloPaymentStatus status;
	public long amount;
	public String appTranxID;
	public int channel;
}
