/*
 * Callbacks for a payment: completed with its result, cancelled, or SMS-notified.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public interface ZaloPaymentListener {
	void onComplete(ZaloPaymentWraper paymentWraper);

	void onCancel();

	void onSMSCallBack(String appTranxID);
}
