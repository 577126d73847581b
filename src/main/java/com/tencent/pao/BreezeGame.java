/*
 * On creation the activity records itself as the running instance, creates the ZaloManager, shows
 * the engine's view and registers with WeGame as listener. WeGame's requests then arrive through
 * the listener methods: login and session restore go through ZaloOAuth and end in
 * WeGame.OnLoginNotify, sharing goes to Facebook when the scene's low byte is 1 and to the friend
 * list otherwise, and payment goes through ZaloPaymentUtils with its outcome shown as a notice.
 * The lifecycle methods pass each stage on to the Facebook helper and to the Zalo device tracking.
 */
package com.tencent.pao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.UiLifecycleHelper;
import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService;

import vn.com.quadeno.mp.platform.facebook.FacebookManager;
import vn.com.quadeno.mp.platform.wegame.WeGame;
import vn.com.quadeno.mp.platform.wegame.WeGameListener;
import vn.com.quadeno.mp.platform.wegame.api.LoginRet;
import vn.com.quadeno.mp.platform.wegame.api.TokenRet;
import vn.com.quadeno.mp.platform.wegame.api.WGPlatform;
import vn.com.quadeno.mp.platform.wegame.db.WeGameLoginRecord;
import vn.com.quadeno.mp.platform.zalo.FriendListActivity;
import vn.com.quadeno.mp.platform.zalo.ZaloManager;

/**
 * The launcher activity and the host of the platform layer: it carries out what WeGame asks
 * through the Zalo SDK, the friend list, Facebook and payment, and shows the game on its screen.
 */
public class BreezeGame extends Activity implements WeGameListener {
	private static final String TAG = "BreezeGame";
	/**
	 * Set in onCreate and cleared in onDestroy; the static AddMarqueeNotice reaches the activity
	 * only through it.
	 */
	private static BreezeGame instance = null;
	private UiLifecycleHelper uiHelper;
	private GameEngineStandIn engine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Created with a null callback; the lifecycle methods below and onActivityResult all pass
		// through to it.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		new ZaloManager(this);
		engine = new GameEngineStandIn(this);
		setContentView(engine.getView());
		WGPlatform.SetObserver(engine);
		WeGame.getInstance().Initialized(this, this);
	}

	/**
	 * Shows a push message as the notice line of the game's screen.
	 */
	public static void AddMarqueeNotice(final String msg) {
		// Read once into a local, so an onDestroy that clears instance meanwhile can't make the
		// later call see null; the update runs on the UI thread because the caller may be on any
		// thread.
		final BreezeGame game = instance;
		if (game != null) {
			game.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					game.engine.showNotice(msg);
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ZaloOAuth.Instance.getDeviceTracking().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		uiHelper.onStop();
		ZaloOAuth.Instance.getDeviceTracking().onStop(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// Only the activity that registered itself clears the field, so destroying an older
		// activity after a newer one was created leaves the newer one reachable.
		if (instance == this)
			instance = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookManager.onActivityResult(this, uiHelper, requestCode, resultCode, data);
	}

	/**
	 * Maps the SDK's error codes to WeGame login flags: -1114 gives the user-cancel flag, -1019
	 * the no-access-token flag, and any other code, for example -1000, the generic failure flag.
	 */
	static int loginFlag(int errorCode) {
		if (errorCode == -1114)
			return WeGame.eFlag_ZALO_UserCancel;
		if (errorCode == -1019)
			return WeGame.eFlag_ZALO_NoAcessToken;
		return WeGame.eFlag_ZALO_LoginFail;
	}

	private static void notifyLoginError(int platform, int flag, String desc) {
		LoginRet ret = new LoginRet();
		ret.platform = platform;
		ret.flag = flag;
		// A null description becomes an empty string, so WeGame never receives null here.
		ret.desc = desc == null ? "" : desc;
		WeGame.getInstance().OnLoginNotify(ret);
	}

	@Override
	public void onLogin(final int platform) {
		ZaloOAuth.Instance.openLoginForm(this, new Bundle(), new OAuthCompleteListener() {
			@Override
			public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
				String openId = String.valueOf(uId);
				String name = ZaloOAuth.Instance.getZaloDisplayName();
				// The login record is saved before WeGame is notified, keeping the OAuth code and
				// display name together with the open id.
				WeGameLoginRecord.getInstance().SaveLoginRecord(openId, platform, "", 0, "", 0, "", 0, oauthCode, 0, "",
						0, openId, name);
				LoginRet ret = new LoginRet();
				ret.flag = WeGame.eFlag_Succ;
				ret.platform = platform;
				ret.open_id = openId;
				ret.user_id = openId;
				ret.desc = name;
				TokenRet code = new TokenRet();
				code.type = WeGame.eToken_ZALO_Code;
				code.value = oauthCode;
				// The OAuth code travels to WeGame as a token of the Zalo code type.
				ret.token.add(code);
				WeGame.getInstance().OnLoginNotify(ret);
			}

			@Override
			public void onAuthenError(int errorCode, String message) {
				notifyLoginError(platform, loginFlag(errorCode), message);
			}

			@Override
			public void onZaloNotInstalled(Activity activity) {
				notifyLoginError(platform, WeGame.eFlag_ZALO_NotInstall, "");
			}

			@Override
			public void onZaloOutOfDate(android.content.Context context) {
				notifyLoginError(platform, WeGame.eFlag_ZALO_NotSupportApi, "");
			}
		});
	}

	@Override
	public void onRestoreSession(final LoginRet loginRet) {
		ZaloOAuth.Instance.isAuthenticate(new ZaloOAuth.ValidateOAuthCodeCallback() {
			@Override
			public void onValidateComplete(boolean validated, int errorCode, long userId, String oauthCode) {
				// Only the flag changes; the rest of the LoginRet goes back exactly as WeGame
				// supplied it.
				loginRet.flag = validated ? WeGame.eFlag_Succ : loginFlag(errorCode);
				WeGame.getInstance().OnLoginNotify(loginRet);
			}
		});
	}

	@Override
	public void onLogout(boolean clearRecord) {
		ZaloOAuth.Instance.unauthenticate();
	}

	private void openFriendList(String cmd, int scene, String msg, String tag, byte[] photo) {
		Intent intent = new Intent(this, FriendListActivity.class);
		intent.putExtra(FriendListActivity.EXTRA_CMD, cmd);
		intent.putExtra(FriendListActivity.EXTRA_MESSAGE, msg);
		intent.putExtra(FriendListActivity.EXTRA_PHOTO_DATA, photo);
		intent.putExtra("scene", scene);
		intent.putExtra("tag", tag);
		startActivity(intent);
	}

	@Override
	public void onSendMessage(int scene, String msgTitle, String msgContent, String msgUrl, String mediaTagName,
			byte[] mediaData, int mediaDataLen) {
		// Only the low byte picks the target: scene 257 (0x101) has low byte 1 and goes to
		// Facebook, while scene 2 goes to the friend list.
		if ((scene & 0xff) == 1)
			FacebookManager.ShowFBShare(this, uiHelper, msgContent, msgUrl);
		else
			openFriendList(FriendListActivity.COMMAND_MESSAGE, scene, msgContent, mediaTagName, mediaData);
	}

	@Override
	public void onSharePhoto(int scene, String mediaTagName, byte[] mediaData, int mediaDataLen) {
		// mediaDataLen bounds the bitmap decode; the friend-list branch passes the tag name as
		// both message and tag.
		if ((scene & 0xff) == 1)
			FacebookManager.ShowFBPhotoShare(this, uiHelper, BitmapFactory.decodeByteArray(mediaData, 0, mediaDataLen));
		else
			openFriendList(FriendListActivity.COMMAND_PHOTO, scene, mediaTagName, mediaTagName, mediaData);
	}

	@Override
	public void onLaunchPay(int diamonds, String userId, String userKey, String pf, String pfKey, String productId) {
		ZaloPaymentInfo info = new ZaloPaymentInfo();
		// The id joins the user id and the current time in milliseconds, so user u1 at 12345 ms
		// gives u1_12345.
		info.appTranxID = userId + "_" + System.currentTimeMillis();
		info.amount = diamonds;
		info.description = productId;
		// The boolean from pay picks which of the two outcome texts the notice shows on the game's
		// screen.
		boolean paid = ZaloPaymentUtils.pay(this, ZaloPaymentService.PaymentMethodType.ZALO, info);
		engine.showNotice("Thanh toán " + info.appTranxID + ": " + (paid ? "thành công" : "chưa thanh toán"));
	}

	@Override
	public void addPlayingFriend(String userId, String userName, String avatarUrl) {
		FriendListActivity.addPlayingFriend(userId, userName, avatarUrl);
	}

	@Override
	public void clearFriendlistCache() {
		FriendListActivity.clearFriendlistCache();
	}

	@Override
	public void onFeedback(String game, String txt) {
		Log.d(TAG, "onFeedback " + game + ": " + txt);
	}

	@Override
	public void onSubmitScore(int score) {
		Log.d(TAG, "onSubmitScore " + score);
	}

	@Override
	public void onGetDiamondPrices() {
		Log.d(TAG, "onGetDiamondPrices");
	}

	@Override
	public void onBuyDiamond(int diamond) {
		Log.d(TAG, "onBuyDiamond " + diamond);
	}
}
