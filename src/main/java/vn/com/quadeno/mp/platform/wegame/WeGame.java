/*
 * A single process-wide bridge between game code and platform services. Requests such as login,
 * sharing, payment, score submission and friend-list updates are forwarded to the WeGameListener
 * given to Initialized or setWeGameListener. Results for login, share and wakeup come back through
 * the On*Notify methods. These go to a Java WGPlatformObserver when one is set, and otherwise to
 * the static methods of WGPlatformObserverForSO. Login data is kept through WeGameLoginRecord, so
 * WGLogin can restore a stored session for the same platform instead of starting a new login.
 * Initialized must run before any method that needs the activity.
 */
package vn.com.quadeno.mp.platform.wegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.mp.platform.wegame.api.LoginRet;
import vn.com.quadeno.mp.platform.wegame.api.ShareRet;
import vn.com.quadeno.mp.platform.wegame.api.TokenRet;
import vn.com.quadeno.mp.platform.wegame.api.WGPlatformObserver;
import vn.com.quadeno.mp.platform.wegame.api.WGPlatformObserverForSO;
import vn.com.quadeno.mp.platform.wegame.api.WakeupRet;
import vn.com.quadeno.mp.platform.wegame.db.WeGameLoginRecord;
import vn.com.quadeno.mp.platform.wegame.tools.ConfigManager;
import vn.com.quadeno.mp.platform.wegame.tools.Logger;
import vn.com.quadeno.mp.platform.zalo.ZaloManager;

public class WeGame 
{
    /**
     * Volatile together with the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile WeGame instance = null;
	private WeGameListener mWeGameListener;
	/**
	 * Starts empty and is replaced by OnLoginNotify and WGSetOpenID.
	 */
	private String m_openId = "";
    /**
     * While this is null, every notification goes to WGPlatformObserverForSO instead.
     */
    public WGPlatformObserver mObserver = null;
		
	/**
	 * Values for LoginRet.flag. Only eFlag_Succ is set within this class.
	 */
	public static final int eFlag_Succ = 0;
	public static final int eFlag_Error = 65535;
	public static final int eFlag_ZALO_NoAcessToken = 4096;
	public static final int eFlag_ZALO_UserCancel = 4097;
	public static final int eFlag_ZALO_LoginFail = 4098;
	public static final int eFlag_ZALO_NetworkErr = 4099;
	public static final int eFlag_ZALO_NotInstall = 4100;
	public static final int eFlag_ZALO_NotSupportApi = 4101;
	
	/**
	 * Values for TokenRet.type. WGLogin builds Code and Refresh tokens from the stored record.
	 */
	public static final int  eToken_ZALO_Access = 3;
	public static final int  eToken_ZALO_Code = 4;
	public static final int  eToken_ZALO_Refresh = 5;

    public static WeGame getInstance(){
        if (instance == null) {
            synchronized (WeGame.class) {
                if (instance == null)
                    instance = new WeGame();
            }
        }
        return instance;
    }
    
	private Activity mActivity = null;
	/**
	 * Keeps the activity and listener. The observer's Init runs only if setObserver was called
	 * before this method.
	 */
	public void Initialized(Activity act, WeGameListener wl)
	{
		mActivity = act;
		mWeGameListener = wl;
        if (mObserver != null) {
            mObserver.Init();
        }
        Log.d("WeGame", "WeGameSDK Version: " + WGGetVersion());
    }

    public void setObserver(WGPlatformObserver observer) {
        this.mObserver = observer;
    }

    public String WGGetVersion()
    {
        return "1.0.6.0";
    }
	
	public void removeListener()
	{
		mWeGameListener = null;
	}
	
	public void setWeGameListener(WeGameListener mWeGameListener) {
		this.mWeGameListener = mWeGameListener;
	}
	
	public Activity getActivity()
	{
		return mActivity;
	}
	

	public String getOpenId()
	{
		return m_openId;
	}
	
	private boolean notEmpty(String value) {
		return value != null && !"".equals(value);
	}
	
    /**
     * Reuses the stored login record when it belongs to the requested platform. For example, a
     * stored platform "2" with WGLogin(2) restores that session, while WGLogin(1) asks the
     * listener for a fresh login. No record also leads to a fresh login.
     */
    public void WGLogin(int platform) {
    	Log.d("Zalo", "WeGame::WGLogin()");
    	JSONObject json = WeGameLoginRecord.getInstance().loadLoginRecordFromDb();
    	if (json == null)
    	{
	    	mWeGameListener.onLogin(platform);
    	} else	    	
    	{
			LoginRet loginRet = new LoginRet();
			try {
				int lastPlatform = Integer.parseInt(json.getString(WeGameLoginRecord.PLATFORM_ID));
				if (lastPlatform == platform)
				{
					loginRet.flag = eFlag_Succ;
					loginRet.platform = lastPlatform;
					loginRet.open_id = json.getString(WeGameLoginRecord.OPEN_ID);
					String refreshToken = json.getString(WeGameLoginRecord.TOKEN_WX_REFRESH);
					// Exactly one token is attached: the refresh token when it is non-null and
					// non-empty, otherwise the code token. Each expiry is read as a string and
					// parsed to a long.
					if (notEmpty(refreshToken))
					{
						TokenRet wxRefresh = new TokenRet();
						wxRefresh.type = WeGame.eToken_ZALO_Refresh;
						wxRefresh.value = refreshToken;
						wxRefresh.expiration = Long.parseLong(json.getString(WeGameLoginRecord.TOKEN_WX_REFRESH_EXPIRE));
						loginRet.token.add(wxRefresh);
					}
					else
					{
						TokenRet wxCode = new TokenRet();
						wxCode.type = WeGame.eToken_ZALO_Code;
						wxCode.value = json.getString(WeGameLoginRecord.TOKEN_WX_CODE);
						wxCode.expiration = Long.parseLong(json.getString(WeGameLoginRecord.TOKEN_WX_CODE_EXPIRE));
						loginRet.token.add(wxCode);
					}
					loginRet.user_id = json.getString(WeGameLoginRecord.USER_ID);			
					loginRet.desc = json.getString(WeGameLoginRecord.DESC);					
					Log.d("WeGame", "> loginRet.open_id: " + loginRet.open_id);
					// The session is handed to the listener, not to OnLoginNotify, so m_openId is
					// left unchanged on this path.
					restoreSession(loginRet);
					Log.d("WeGame", ">> Login from stored login record");
				}
				else
					mWeGameListener.onLogin(platform);
			} catch (JSONException e) {
				// An unreadable record falls back to a fresh login for the requested platform.
				Log.e("Zalo", "JSONException in WeGame WGLogin" + e.toString() );
		    	mWeGameListener.onLogin(platform);
			}
		}
    	Log.d("WeGame", "~WeGame::WGLogin()");
    }

    /**
     * Fills a LoginRet from the stored record and restores it without comparing any platform.
     */
    public void loginWithLocalInfo() {
        Logger.d("WeGame : loginWithLocalInfo => mActivity : " + mActivity);
        LoginRet ret = new LoginRet();
        WeGameLoginRecord.getInstance().loadLoginRecord(ret);
        restoreSession(ret);
    }


	public void restoreSession(LoginRet ret)
	{
		mWeGameListener.onRestoreSession(ret);
	}

	/**
	 * With clearRecord set, the stored login is deleted and its database closed before the
	 * listener hears of the logout. The result is always true.
	 */
	public boolean logout(boolean clearRecord)
	{
		if (clearRecord) {
            WeGameLoginRecord.getInstance().DeleteOldRecord();
            WeGameLoginRecord.getInstance().closeDb();
		}
		
		if (mWeGameListener != null)
			mWeGameListener.onLogout(clearRecord);
		return true;
	}
	
	/**
	 * Forwards the request only when a listener is set; otherwise it is dropped silently.
	 */
	public void WGSendToWeixin(int scene, String title, String msg, String url, String mediaTagName, byte[] picture, int pictureSize)
	{
		if (mWeGameListener != null)
			mWeGameListener.onSendMessage(scene, title, msg, url, mediaTagName, picture, pictureSize);
	}
	
	public void WGSendToWeixinWithPhoto(int scene, String mediaTagName, byte[] picture, int pictureSize)
	{
		if (mWeGameListener != null)
			mWeGameListener.onSharePhoto(scene, mediaTagName, picture, pictureSize);
	}
    
	/**
	 * The true result does not depend on whether a listener existed. submitScore behaves the same
	 * way.
	 */
	public boolean feedback(String game, String txt) {
		if (mWeGameListener != null)
			mWeGameListener.onFeedback(game, txt);
		
		return true;
	}
	
	public boolean submitScore(int score) {
		if (mWeGameListener != null)
			mWeGameListener.onSubmitScore(score);
		
		return true;
	}
	
    public void enableCrashReport(boolean quterReport, boolean reportMta) {
    }

    public boolean isQQSupportBigBmp() {
    	return false;
    }
    
    
	/**
	 * Updates both the in-memory open id and the one in the stored login record.
	 */
	public void WGSetOpenID(String open_id)
	{
		LoginRet lr = new LoginRet();
		WeGameLoginRecord.getInstance().loadLoginRecord(lr);
		
		m_openId = open_id;
		WeGameLoginRecord.getInstance().updateOpenId(open_id);
	}
	
    public void WGReportEvent(String name, String extraJson, boolean bRealTime)
    {

    }
    
    public void WGReportKVEvent(String statEvent)
    {

    }
    
    public void WGReportCustomBeginKVEvent(String statEvent)
    {

    }
    
    public void WGReportCustomEndKVEvent(String statEvent, String customProp)
    {

    }
    
	/**
	 * Persists the token for open_id through WeGameLoginRecord and does nothing else with it.
	 */
	public void setToken(String open_id, int type, String value, int expiration) {
		Log.d("WeGame", "WeGame::setToken()");
		Log.d("WeGame", "- token_type: " + type);
		WeGameLoginRecord.getInstance().updateToken(open_id, type, value, expiration);
    	Log.d("WeGame", "~WeGame::setToken()");
	}
	
    public void testSpeed(ArrayList<String> hostList)
    {
    }
	
	public void launchPay(int diamonds, String userId, String userKey, String pf, String pfKey, String productId) 
	{
		if (mWeGameListener != null)
			mWeGameListener.onLaunchPay(diamonds, userId, userKey, pf, pfKey, productId);
	}

    public void handleCallback(Intent data)
    {

    }

    public void WGSetQzonePermisson(int value)
    {

    }

    public void WGSendToQQ(String title, String summary, String targetUrl, String imageUrl, int shareType)
    {

    }

    public void WGSendToQQWithPhoto(int scene, String imgFilePath, String gameName)
    {
        
    }
    
    /**
     * Reads the channel through ConfigManager using the activity from Initialized. The static
     * overload accepts any Context.
     */
    public String getChannelId()
    {
    	return ConfigManager.readChannelFromIni(mActivity);
    }
    
    public static String getChannelId(Context act)
    {
    	return ConfigManager.readChannelFromIni(act);
    }

    /**
     * Stores the open id before dispatching the result. Afterwards it always submits app user data
     * with the channel id, whichever observer receives the result.
     */
    public void OnLoginNotify(LoginRet loginRet)
    {
        Log.d("WeGame", "OnLoginNotify");
        m_openId = loginRet.open_id;
        if (mObserver == null) {
        	Log.d("WeGame", "WeGame OnLoginNotify C++ OnLoginNotify");
            WGPlatformObserverForSO.OnLoginNotify(loginRet);
        } else {
        	Log.d("WeGame", "WeGame OnLoginNotify Java OnLoginNotify");
            mObserver.OnLoginNotify(loginRet);
        }
        
        ZaloManager.submitAppUserData(getChannelId());
    }

    /**
     * Routed the same way as OnLoginNotify: to the Java observer if set, otherwise to
     * WGPlatformObserverForSO.
     */
    public void OnShareNotify(ShareRet shareRet)
    {
        Log.d("WeGame", "OnShareNotify");
        if (mObserver == null) {
            WGPlatformObserverForSO.OnShareNotify(shareRet);
        } else {
            mObserver.OnShareNotify(shareRet);
        }
    }

    public void OnWakeupNotify(WakeupRet wakeupRet)
    {
        Log.d("WeGame", "OnWakeupNotify Platform: " + wakeupRet.platform + "OpenId: " + wakeupRet.open_id);
        if (mObserver == null) {
            WGPlatformObserverForSO.OnWakeupNotify(wakeupRet);
        } else {
            mObserver.OnWakeupNotify(wakeupRet);
        }
    }

    /**
     * Returns 0 for TYPE_WIFI and 1 for TYPE_MOBILE. Any other type, or no active network, gives
     * -1. getActivity must be non-null, so Initialized must have run.
     */
    public int getCurrentNetworkType()
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager != null)
      {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null)
        {
          int type = networkInfo.getType();
          if (type == ConnectivityManager.TYPE_WIFI)
            return 0;
          if (type == ConnectivityManager.TYPE_MOBILE)
            return 1;
        }
      }
      return -1;
    }
    

    // Without a connectivity service the network is assumed to be available
    public boolean IsNetworkAvailable()
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
      boolean available = true;
      NetworkInfo[] networkInfos;
      if (connectivityManager != null)
      {
        // Once the service exists, the result starts as false, and any single CONNECTED entry
        // makes it true. For example, Wi-Fi disconnected with mobile connected gives true.
        available = false;
        networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null)
          for (int i = 0; i < networkInfos.length; i++)
            if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED)
              available = true;
      }
      return available;
    }
    
	/**
	 * The prices reach the host through the listener, not through the return value, which is
	 * always true. buyDiamond works the same way.
	 */
	public boolean getDiamondPrices()
	{
		mWeGameListener.onGetDiamondPrices();
		return true;
	}
    
    public boolean buyDiamond(int diamond)
    {
        mWeGameListener.onBuyDiamond(diamond);
        return true;
    }
    
    /**
     * Passes the friend's details straight to the listener.
     */
    public void addPlayingFriend(String userId, String userName, String avatarUrl) {
    	mWeGameListener.addPlayingFriend(userId, userName, avatarUrl);
    }
    
	public void clearFriendlistCache()
	{
		mWeGameListener.clearFriendlistCache();
	}
    
}
