/*
 * Result codes of a payment: success, failure or still processing.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public enum ZaloPaymentResultCode {
	ZAC_RESULTCODE_SUCCESS, ZAC_RESULTCODE_FAIL, ZAC_RESULTCODE_PROCESSING
}
