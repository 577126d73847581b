/*
 * Shows the SDK's login form and turns each button press into a call on ZaloOAuth.Instance. Every
 * flow gets formListener, which shows progress and error text in the status view and passes
 * results on to the listener read from the SDK in onCreate. A completed login closes the form.
 * onActivityResult hands results back to the SDK, so flows that start other screens from here can
 * finish.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.resource.R;

/**
 * The login form that openLoginForm starts. Each button runs one of the SDK's flows; results go on
 * to the listener that openLoginForm set, and the form closes once a login completes.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate from the SDK; formListener forwards results to it.
	 */
	private OAuthCompleteListener listener;
	private TextView status;

	private final OAuthCompleteListener formListener = new OAuthCompleteListener() {
		@Override
		public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
			// The result is forwarded first, and then finish closes the form.
			listener.onGetOAuthComplete(uId, oauthCode, channel);
			finish();
		}

		@Override
		public void onAuthenError(int errorCode, String message) {
			status.setText(message);
			listener.onAuthenError(errorCode, message);
		}

		@Override
		public void onStartLoading() {
			// Loading is shown only in the status text and is not forwarded.
			status.setText("Đang xử lý...");
		}

		@Override
		public void onZaloNotInstalled(Activity activity) {
			status.setText("Chưa cài đặt Zalo.");
			listener.onZaloNotInstalled(activity);
		}

		@Override
		public void onZaloOutOfDate(Context context) {
			status.setText("Phiên bản Zalo đã cũ, vui lòng cập nhật Zalo.");
			listener.onZaloOutOfDate(context);
		}

		@Override
		public void onRequestAccountProtect(int errorCode, String message) {
			status.setText(message);
			listener.onRequestAccountProtect(errorCode, message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = ZaloOAuth.Instance.getOAuthCompleteListener();
		setContentView(R.layout.zalosdk_activity_login);
		status = (TextView) findViewById(R.id.zalosdk_login_status);
		// All eight ids must exist in the layout, since each findViewById result is used directly.
		int[] buttons = { R.id.zalosdk_login_zalo, R.id.zalosdk_login_guest, R.id.zalosdk_login_facebook,
				R.id.zalosdk_login_google, R.id.zalosdk_login_zing, R.id.zalosdk_guest_cert,
				R.id.zalosdk_guest_protect, R.id.zalosdk_guest_recover };
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);
	}

	/**
	 * Reads the current text of an EditText in the form.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		ZaloOAuth sdk = ZaloOAuth.Instance;
		// Each button id maps to one flow. The ZingMe, certificate, protect and recover flows read
		// their inputs from the form's text fields at click time, and certification and recovery
		// share the same email and password fields.
		if (id == R.id.zalosdk_login_zalo)
			sdk.authenticate(this, ZaloOAuth.LoginVia.APP_OR_WEB, formListener);
		else if (id == R.id.zalosdk_login_guest)
			sdk.authenticateWithGuest(this, formListener);
		else if (id == R.id.zalosdk_login_facebook)
			sdk.authenticateWithFacebook(this, formListener);
		else if (id == R.id.zalosdk_login_google)
			sdk.authenticateWithGooglePlus(this, formListener);
		else if (id == R.id.zalosdk_login_zing)
			sdk.authenticateWithZingMe(this, text(R.id.zalosdk_zing_user), text(R.id.zalosdk_zing_password), formListener);
		else if (id == R.id.zalosdk_guest_cert)
			sdk.requestCertificateGuest(this, text(R.id.zalosdk_guest_email), text(R.id.zalosdk_guest_password), formListener);
		else if (id == R.id.zalosdk_guest_protect)
			sdk.protectAcc(this, text(R.id.zalosdk_guest_id_number), formListener);
		else if (id == R.id.zalosdk_guest_recover)
			sdk.recoveryGuest(this, text(R.id.zalosdk_guest_email), text(R.id.zalosdk_guest_password), formListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result on lets the SDK finish flows that started another activity from this
		// one.
		ZaloOAuth.Instance.onActivityResult(this, requestCode, resultCode, data);
	}
}
