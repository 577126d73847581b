/*
 * STAND-IN for the Zalo billing service, which is not rebuilt here. pay() never charges: it answers
 * unpaid, keeps the attempt as a pending Transaction whose status URL is the payment status
 * stand-in, and shows PaymentRetryDialog for it, so the retry and its status polling run. The
 * dialog's retry, ok, fail and close reach the ZaloPaymentListener.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;

import com.ralravel.zalo.zalosdk.common.Transaction;
import com.ralravel.zalo.zalosdk.common.TransactionDataSource;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

public class ZaloPaymentService {
	public static final ZaloPaymentService Instance = new ZaloPaymentService();
	public static final String STATUS_URL = "https://payment.zaloapp.com/v2/mobile/status";

	public enum PaymentMethodType {
		ZALO, SMS, CARD, ATM
	}

	public void pay(Activity activity, PaymentMethodType type, ZaloPaymentInfo info, final ZaloPaymentListener listener)
			throws Exception {
		final Transaction transaction = new Transaction();
		transaction.appTranxID = info.appTranxID;
		transaction.zacTranxID = UUID.randomUUID().toString();
		transaction.UDID = ZaloOAuth.Instance.getDeviceId();
		transaction.from = info.appUser + "," + type.ordinal();
		transaction.statusUrl = URLEncoder.encode(STATUS_URL, "utf-8");
		transaction.amount = info.amount;
		TransactionDataSource dataSource = new TransactionDataSource(activity);
		dataSource.open();
		dataSource.addTransaction(transaction);
		dataSource.close();

		PaymentRetryDialog dialog = new PaymentRetryDialog(activity, new PaymentRetryDialog.OnDialogClickListener() {
			public void onClose() {
				listener.onCancel();
			}

			public void onRetryOk(JSONObject result) {
				listener.onComplete(wrap(result, ZaloPaymentResultCode.ZAC_RESULTCODE_SUCCESS,
						ZaloPaymentStatus.ZAC_TRANXSTATUS_SUCCESS, transaction));
			}

			public void onRetryFail(JSONObject result) {
				listener.onComplete(wrap(result, ZaloPaymentResultCode.ZAC_RESULTCODE_FAIL,
						ZaloPaymentStatus.ZAC_TRANXSTATUS_FAIL, transaction));
			}
		});
		dialog.setAppTranxId(transaction.appTranxID);
		dialog.showAlert("Giao dịch <b>" + transaction.appTranxID + "</b> (" + info.amount
				+ ") chưa được thanh toán. Chọn Thử lại để kiểm tra.");
	}

	private static ZaloPaymentWraper wrap(JSONObject result, ZaloPaymentResultCode code, ZaloPaymentStatus status,
			Transaction transaction) {
		ZaloPaymentWraper wraper = new ZaloPaymentWraper();
		wraper.code = code;
		wraper.status = status;
		wraper.amount = result.optLong("amount", transaction.amount);
		wraper.appTranxID = result.optString("appTranxID");
		wraper.channel = result.optInt("channel");
		return wraper;
	}
}
