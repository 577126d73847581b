/*
 * Static facade over the WeGame singleton, so callers need no instance. Login and logout, WeChat
 * and QQ sharing, event reporting, payment, network and pf queries are forwarded to WeGame or
 * WGPfManager. Login records, SMS, the app store and platform checks go to WeGameLoginRecord,
 * WeGameTools or the Android system. The activity given to Initialized is handed to WeGame, and
 * each helper here that needs a context reads WeGame's activity back. Sharing to WeChat with a
 * context first records that context on the active ZaloManager.
 */
package vn.com.quadeno.mp.platform.wegame.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

import vn.com.quadeno.mp.platform.consts.EPlatform;
import vn.com.quadeno.mp.platform.wegame.WeGame;
import vn.com.quadeno.mp.platform.wegame.db.WeGameLoginRecord;
import vn.com.quadeno.mp.platform.wegame.pf.WGPfManager;
import vn.com.quadeno.mp.platform.wegame.tools.WeGameTools;
import vn.com.quadeno.mp.platform.zalo.ZaloManager;

public class WGPlatform {
	public static void Initialized(Activity act) {
		WeGame.getInstance().Initialized(act,null);
	}

	public static void SetObserver(WGPlatformObserver o) {
		WeGame.getInstance().setObserver(o);
	}
	
	public static void handleCallback(Intent intent) {
		WeGame.getInstance().handleCallback(intent);
	}
	
	public static void WGSetPermisson(int permissions) {
	}
	
	public static void WGSetQzonePermisson(int permissions) {
		WeGame.getInstance().WGSetQzonePermisson(permissions);
	}
	
	public static String WGGetVersion() {
		return WeGame.getInstance().WGGetVersion();
	}
	
	/**
	 * Loads the saved login into ret. Only when it holds at least one token is that session
	 * restored in WeGame. The load's return code is passed through unchanged.
	 */
	public static int WGGetLoginRecord(LoginRet ret) {
		int iRet = WeGameLoginRecord.getInstance().loadLoginRecord(ret);
		if(ret != null && ret.token.size() > 0) {
			WeGame.getInstance().restoreSession(ret);
		}
		return iRet;
	}
	
	/**
	 * Loads the saved login like WGGetLoginRecord but never restores the session; it only logs the
	 * open id.
	 */
	public static int WGGetLoginRecordForCBG(LoginRet ret) {
		int iRet = WeGameLoginRecord.getInstance().loadLoginRecord(ret);
		Log.d("WeGame", "openid:" + ret.open_id);
		return iRet;
	}
	
	public static boolean WGLogout(boolean type) {
		return WeGame.getInstance().logout(type);
	}
	
	/**
	 * Same as WGLogout(true).
	 */
	public static boolean WGLogout() {
		return WeGame.getInstance().logout(true);
	}

	public static void WGLogin(int platform)
	{
		WeGame.getInstance().WGLogin(platform);
	}

	/**
	 * Passes the enum's val() on as the integer platform.
	 */
	public static void WGLogin(EPlatform platform)
	{
		WeGame.getInstance().WGLogin(platform.val());
	}
	
	
	public static void WGLoginWithLocalInfo() {
		WeGame.getInstance().loginWithLocalInfo();
	}
	
	public static void WGSendToWeixin(int to, String title, String desc, String url, String mediaTagName, byte[] thumbData, int thumbDataLen) {
		// mediaTagName must be the exact name of a ShareContext constant. valueOf throws
		// IllegalArgumentException for any other text and NullPointerException for null, before
		// anything is sent. For example, "MSG_INVITE" sets share context 1 on the active
		// ZaloManager, and then the share goes out.
		ShareContext sc = ShareContext.valueOf(mediaTagName);
		ZaloManager.getActive().setShareContext(sc.getType());
		WeGame.getInstance().WGSendToWeixin(to, title, desc, url, mediaTagName, thumbData, thumbDataLen);
	}
	public static void WGSendToWeixinWithPhoto(int to, String photoTitle, byte[] thumbData, int thumbDataLen) {
		// Here the photo title doubles as the ShareContext name, with the same valueOf rules as
		// WGSendToWeixin.
		ShareContext sc = ShareContext.valueOf(photoTitle);
		ZaloManager.getActive().setShareContext(sc.getType());
		WeGame.getInstance().WGSendToWeixinWithPhoto(to, photoTitle, thumbData, thumbDataLen);
	}
	
	/**
	 * 分享图片，不设置分享上下文
	 */
	public static void WGSendToWeixinWithPhotoForCBG(int to, String photoTitle, byte[] thumbData, int thumbDataLen){
		WeGame.getInstance().WGSendToWeixinWithPhoto(to, photoTitle, thumbData, thumbDataLen);
	}

	public static void WGSendToQQ(String url, String photoTitle, String message, String mediaTagName, int type)
	{
		WeGame.getInstance().WGSendToQQ(url, photoTitle, message, mediaTagName, type);
	}
	
	//返回QQ是否支持大图分享
	public static boolean WGIsSupportQQWithPhoto()	{
		return WeGame.getInstance().isQQSupportBigBmp(); 
	} 
	public static void WGSendToQQWithPhoto(int type, String photoTitle, String message)	{
		// Without big-image support nothing is sent; only a debug log line is written.
		if (WeGame.getInstance().isQQSupportBigBmp())	{
			WeGame.getInstance().WGSendToQQWithPhoto(type, photoTitle, message);	
		}else{
			Log.d("WeGame", "WGSendToQQWithPhoto not support big bmp");
		}
	}
	
	public static boolean WGFeedback(String title, String content) {
		return WeGame.getInstance().feedback(title, content);
	}
	
	public static void WGSubmitScore(int score) {
		WeGame.getInstance().submitScore(score);
	}
	
	public static int WGGetCurrentNetworkType() {
		return WeGame.getInstance().getCurrentNetworkType();
	}
	
	public static boolean  WGIsNetworkAvailable() {
		return WeGame.getInstance().IsNetworkAvailable();
	}
	
	public static void launchView(int viewId, String openId, String openKey, String pf, String pfKey, String extra) {
		// Opens payment through launchPay with price 0 and an empty account id.
		WeGame.getInstance().launchPay(0, openId, openKey, pf, pfKey, "");
	}
	
	public static void launchPay(int price, String openId, String openKey, String pf, String pfKey, String accountId) {
		WeGame.getInstance().launchPay(price, openId, openKey, pf, pfKey, accountId);
	}
	
	public static void setAccountInfo(String name , int level) {
		
	}
	
	public static void toggleConnectPlatform(boolean show) {
		
	}
	
	public static void WGSetToken(String openId, int type, String value, int expiration){
		WeGame.getInstance().setToken(openId, type, value, expiration);
	}
	
	public static void WGSetOpenID(String openID) {
		WeGame.getInstance().WGSetOpenID(openID);
	}
	
	public static void WGEnableCrashReport(boolean handlerException, boolean isUploadLog) {
		WeGame.getInstance().enableCrashReport(handlerException, isUploadLog);
	}
	
	public static void WGReportKVEvent(String keyValueJson) {
		WeGame.getInstance().WGReportKVEvent(keyValueJson);
	}
	
	public static void WGReportCustomBeginKVEvent(String eventId) {
		WeGame.getInstance().WGReportCustomBeginKVEvent(eventId);
	}
	
	public static void WGReportCustomEndKVEvent(String eventId, String keyValueJson) {
		WeGame.getInstance().WGReportCustomEndKVEvent(eventId, keyValueJson);
	}
	
	public static void WGReportEvent(String type, String jsonExternParam, boolean iRealtime) {
		WeGame.getInstance().WGReportEvent(type, jsonExternParam, iRealtime);
	}
	
	public static void WGTestSpeed(ArrayList<String> deviceNameList)
	{
		WeGame.getInstance().testSpeed(deviceNameList);
	}
	
	public static String WGGetChannelId()
	{
		return WeGame.getInstance().getChannelId();
	}
	
	/**
	 * Uses WeGame's current activity as the context, as do the two platform checks below.
	 */
	public static void WGOpenAppStore() {
		WeGameTools.openAppStore(WeGame.getInstance().getActivity());
	}
	
	public static boolean WGIsPlatformInstalled(int pf) {
		return WeGameTools.isPlatformInstalled(WeGame.getInstance().getActivity(), pf);
	}
	
	public static boolean WGIsPlatformSupportApi(int pf) {
		return WeGameTools.isPlatformSupportApi(WeGame.getInstance().getActivity(), pf);
	}
	
	public static boolean isSmsAvailable()
	{
		// True only when the telephony service reports a phone type other than none. Any
		// exception, such as a null activity or a missing service, gives false.
		boolean bAvailable = false;
		try
		{
			Activity aty = WeGame.getInstance().getActivity();
			TelephonyManager mgr = (TelephonyManager)aty.getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			{
				bAvailable = true;
			}
		}
		catch (Exception e)
		{
			bAvailable = false;
		}

		return bAvailable;
	}
	public static boolean sendSms(String number, String body)
	{
		boolean bSupport = false;
		try
		{
			// Opens the system messaging screen filled in with number and body instead of sending
			// directly. True means the activity was started. Any exception, such as no app
			// handling the intent, is printed and yields false.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);  
			smsIntent.setData(Uri.parse("smsto:"));
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("address"  , number); //手机号
			smsIntent.putExtra("sms_body"  , body); //内容
			Activity a = WeGame.getInstance().getActivity();
			a.startActivity(smsIntent);
			bSupport = true;
		}catch(Exception e)
		{
			e.printStackTrace();
			bSupport = false;
		}

		return bSupport;
	}
	public static String WGGetPf(String type) {
		return WGPfManager.getInstance().getPf(type);
	}
	
	/**
	 * Implemented in native code; calling either before its library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void nativeProductDetailSucess(ArrayList<String> items);
	public static native void nativeProductDetailFailure();

	public static boolean getDiamondPrices() {
		return WeGame.getInstance().getDiamondPrices();
	}
	
	public static boolean buyDiamond(int productId) {
		 return WeGame.getInstance().buyDiamond(productId);
	}
	
	public static void addPlayingFriend(String id, String name, String url) {
		WeGame.getInstance().addPlayingFriend(id, name, url);
	}
	
	public static void clearFriendlistCache() {
		WeGame.getInstance().clearFriendlistCache();
	}
}
