/*
 * Shows one message at a time in a dialog that the back key can't cancel; each show call sets the
 * text and whether the close control is visible, and a press on that control only reaches the
 * listener, so the owner decides whether to hide or dismiss.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.resource.R;

/**
 * Shows a transaction's state: processing (no close control), success or not finished, each with
 * its message.
 */
public class PaymentProcessingDialog extends PaymentDialog {
	public interface OnCloseListener {
		void onClose();
	}

	public enum Status {
		SUCCESS, FAIL
	}

	private final OnCloseListener listener;
	private TextView message;
	private View close;

	public PaymentProcessingDialog(Context context, OnCloseListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zalosdk_processing);
		setCancelable(false);
		message = (TextView) findViewById(R.id.zalosdk_processing_message);
		close = findViewById(R.id.zalosdk_processing_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClose();
			}
		});
	}

	/**
	 * show() comes first because on the first call it runs onCreate, which sets message and close;
	 * touching them before that would throw.
	 */
	private void showMessage(String text, boolean closable) {
		show();
		message.setText(text);
		close.setVisibility(closable ? View.VISIBLE : View.GONE);
	}

	public void showProcessingTransactionView(String text) {
		showMessage(text, false);
	}

	public void showUnSuccessView(String text) {
		showMessage(text, true);
	}

	public void showView(Status status) {
		showMessage(status == Status.SUCCESS ? "Giao dịch thành công" : "Giao dịch thất bại", true);
	}

	/**
	 * hide keeps the dialog for reuse by a later show call, while closeView dismisses it.
	 */
	public void hideView() {
		hide();
	}

	public void closeView() {
		dismiss();
	}
}
