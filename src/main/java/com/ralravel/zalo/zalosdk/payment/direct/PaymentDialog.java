package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the payment dialogs: a dialog without a title bar.
 */
public class PaymentDialog extends Dialog {
	public PaymentDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
