/*
 * Starts a payment for the active user through the payment service and reports the outcome through
 * a flag on a fresh listener. pay writes the user id into the given info, logs any exception from
 * the service, and then reads the flag.
 */
package com.tencent.pao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentListener;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentWraper;

import vn.com.quadeno.mp.platform.zalo.ZaloManager;

public class ZaloPaymentUtils {

    public static boolean pay(final Activity activity, ZaloPaymentService.PaymentMethodType payChanel, ZaloPaymentInfo info) {


        PaymentListener listener = new PaymentListener();
        info.appUser = ZaloManager.getActive().getUserId();
        try {
            ZaloPaymentService.Instance.pay(activity, payChanel, info, listener);
        } catch (Exception e) {
            Log.e("ZaloPaymentUtils", "ERROR: ZaloPaymentService.Instance.pay failed. " + e.toString());
        }
        // This is true only if onComplete saw the success code before pay returned; a result
        // delivered later leaves the returned value false.
        return listener.isSuccess;
    }

    public static class PaymentListener implements ZaloPaymentListener {

        public boolean isSuccess = false;

        @SuppressLint("DefaultLocale")
        @Override
        public void onComplete(final ZaloPaymentWraper paymentWraper) {
            // Any other result code, as well as onCancel and onSMSCallBack, leaves isSuccess
            // false.
            switch (paymentWraper.code) {
                case ZAC_RESULTCODE_SUCCESS:
                    isSuccess = true;
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onSMSCallBack(final String appTranxID) {
        }

    }
}
