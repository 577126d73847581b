/*
 * Shows a non-cancelable retry dialog for a stored payment. When the user taps retry, it polls
 * that transaction's status URL in the background until the server reports a final state or the
 * timeout passes. setAppTranxId must be called before the retry click, because the click looks up
 * that id in the local TransactionDataSource. GetStatusTask drives the shared
 * PaymentProcessingDialog and reports the outcome to OnDialogClickListener. It deletes the stored
 * transaction once the payment succeeds or fails for good.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.zalo.devicetrackingsdk.Log;
import com.ralravel.zalo.zalosdk.common.Transaction;
import com.ralravel.zalo.zalosdk.common.TransactionDataSource;
import com.ralravel.zalo.zalosdk.http.HttpClientRequestEx;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;
import com.ralravel.zalo.zalosdk.resource.R;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRetryDialog extends PaymentDialog implements
		View.OnClickListener {

	Context context;
	TransactionDataSource dataSource;
	OnDialogClickListener listener = null;
	String appTranxId = "";
	PaymentProcessingDialog processingDlg;

	public void setAppTranxId(String tranxId) {
		this.appTranxId = tranxId;
	}

	/**
	 * Only the two-argument constructor sets context, data source and listener; built with this
	 * one, showAlert does nothing.
	 */
	public PaymentRetryDialog(Context context) {
		super(context);
	}

	interface OnDialogClickListener {
		void onClose();

		void onRetryOk(JSONObject iJSONObject);
		
		void onRetryFail(JSONObject iJSONObject);
		
	}

	public PaymentRetryDialog(Context context, OnDialogClickListener _listener) {
		super(context);
		this.context = context;
		dataSource = new TransactionDataSource(context);
		processingDlg = new PaymentProcessingDialog(context,new PaymentProcessingDialog.OnCloseListener(){

			@Override
			public void onClose() {
				PaymentRetryDialog.this.processingDlg.hideView();
			}
			
		});
		this.listener = _listener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalosdk_activity_retry);
		findViewById(R.id.zalosdk_retry_ctl).setOnClickListener(this);
		findViewById(R.id.zalosdk_close_ctl).setOnClickListener(this);
	}

	public void showAlert(final String message) {
		if (context != null) {
			// The context must be an Activity or this cast throws; posting to its UI thread lets
			// showAlert be called from any thread.
			final Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!activity.isFinishing()) {
						PaymentRetryDialog.this.show();
						TextView txtTransaction = (TextView) PaymentRetryDialog.this
								.findViewById(R.id.zalosdk_transaction_ctl);
						txtTransaction.setText(Html.fromHtml(message));
						PaymentRetryDialog.this.setCancelable(false);
					} 
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.zalosdk_close_ctl) {
			this.hide();
			if (listener != null)
				listener.onClose();
		} else if (id == R.id.zalosdk_retry_ctl) {
			// The data source is opened only for this lookup and closed straight after, before the
			// network task starts.
			dataSource.open();
			Transaction trans = dataSource.getTransaction(appTranxId);
			dataSource.close();
			if (trans != null) {
				GetStatusTask t = new GetStatusTask();
				t.transaction = trans;
				t.execute((Void[])null);
			} else {
				Toast.makeText(context, "Dữ liệu bị lỗi, vui lòng thử lại sau",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class GetStatusTask extends AsyncTask<Void, Void, JSONObject> {
		public Transaction transaction;
		/**
		 * Milliseconds of polling allowed before the loop gives up and makes its final request.
		 */
		public long timeOut = 10000;
		@Override
		public void onPreExecute() {
			
			PaymentRetryDialog.this.processingDlg.showProcessingTransactionView("Đang xử lý");
		}

		@Override
		protected JSONObject doInBackground(Void... v) {
			JSONObject jo_result = null;
			try {
				HttpClientRequestEx request = new HttpClientRequestEx(
						HttpClientRequestEx.Type.POST, URLDecoder.decode(
								transaction.statusUrl, "utf-8"));

				request.addParams("zacTranxID", transaction.zacTranxID);
				request.addParams("UDID", transaction.UDID);
				request.addParams("from", transaction.from);
				request.addParams("version", "2.0.630.1");

				String zdId = ZaloOAuth.Instance.getDeviceId();
				if (!TextUtils.isEmpty(zdId))
					request.addParams("zdId", zdId);

				long startTime = System.currentTimeMillis();
				long retryTime = 1000;
				
				// poll until the server reports a final status or the timeout passes
				while (System.currentTimeMillis() - startTime <= this.timeOut) {
					jo_result = request.getJSON();
					// A negative "e" is treated as a failed request and a "status" of 0 as still
					// pending; both wait retryTime and poll again, so with 10000 ms and 1000 ms
					// the server is asked about once a second for roughly ten seconds.
					if (jo_result.getInt("e") < 0) {
						Thread.sleep(retryTime);
					} else {
						if (jo_result.getInt("status") == 0) {
							Thread.sleep(retryTime);
						} else {
							break;
						}
					}
				}

				// One more request is sent after the loop and its answer is what is returned; an
				// exception anywhere ends polling and returns the last response held, or null if
				// none arrived.
				jo_result = request.getJSON();
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return jo_result;
		}

		@Override
		public void onPostExecute(JSONObject jo_result) {
			if (jo_result == null) {
				Toast.makeText(context, "Có lỗi xảy ra. Vui lòng thử lại sau",
						Toast.LENGTH_SHORT).show();
				PaymentRetryDialog.this.processingDlg.closeView();
			} else {
				try {
					int status = jo_result.getInt("status");
					transaction.status = status;
					if(jo_result.has("amount")){
						transaction.amount = jo_result.getLong("amount");
					}

					// The server's answer is extended with resultCode, shouldStop, channel and
					// appTranxID before it reaches the listener.
					jo_result.put("resultCode", 1);
					jo_result.put("shouldStop", true);
					// The channel is the text after the first comma of from, so "web,atm" gives
					// idx 4 and "atm". Without a comma idx is 0 and the whole string is used. With
					// a trailing comma idx equals the length and no channel is added.
					int idx = transaction.from.indexOf(",") + 1;
					if ((idx != -1) && (idx < transaction.from.length())) {
						String channel = transaction.from.substring(idx);
						Log.i(getClass().getSimpleName(), channel);
						jo_result.put("channel", channel);
					}
					jo_result.put("appTranxID", transaction.appTranxID);
					PaymentRetryDialog.this.dataSource.open();
					PaymentRetryDialog.this.processingDlg.closeView();
					// Status 1 deletes the record and reports success, while 0 keeps it so the
					// user can retry later. Any other status reports failure and then deletes it.
					if(status == 1){
						PaymentRetryDialog.this.processingDlg.showView(PaymentProcessingDialog.Status.SUCCESS);
						PaymentRetryDialog.this.dataSource.deleteTransaction(transaction.appTranxID);
						listener.onRetryOk(jo_result);
					}
					else if (status == 0) {
						PaymentRetryDialog.this.processingDlg.showUnSuccessView("Giao dịch chưa hoàn tất");
					} else {
						listener.onRetryFail(jo_result);
						PaymentRetryDialog.this.dataSource.deleteTransaction(transaction.appTranxID);
					}
					
					PaymentRetryDialog.this.dataSource.close();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
