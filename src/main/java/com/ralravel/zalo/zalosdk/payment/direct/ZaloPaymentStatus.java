/*
 * Transaction states: succeeded, failed or still processing.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public enum ZaloPaymentStatus {
	ZAC_TRANXSTATUS_SUCCESS, ZAC_TRANXSTATUS_FAIL, ZAC_TRANXSTATUS_PROCESSING
}
