/*
 * Keeps a server-supplied list of package names and records which of them are installed, doing the
 * work on a minimum-priority HandlerThread. The constructor queues a load of persisted data, and
 * once it is loaded prepareAppInfoData scans the stored list if it is unexpired or queues a
 * download otherwise. Each scan step runs on the worker thread and saves the remaining and
 * installed lists. It then posts to the main looper to queue the next block, and the thread is
 * quit when nothing remains.
 */
package com.ralravel.zalo.devicetrackingsdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ralravel.zalo.devicetrackingsdk.abstracts.IAppTracker;
import com.ralravel.zalo.devicetrackingsdk.model.Storage;
import com.ralravel.zalo.zalosdk.http.HttpClientRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppTracker implements IAppTracker,Handler.Callback {
   
	
	private static final int SCAN_BLOCK_SIZE = 50;
	private static final int ACT_SCAN = 4096;
	private static final int ACT_DOWNLOAD = 4097;
	private static final int ACT_LOAD = 4098;
	private Storage storage;
	private HandlerThread thread;
	private Handler handler;
	private Context context;
	/**
	 * Set on the worker thread after the persisted load and read from other threads, hence
	 * volatile; until it is set no scan or download starts.
	 */
	private volatile boolean isInitialized;
	
	public AppTracker(Context context, Storage storage) {
		this.storage = storage;
		this.context = context.getApplicationContext();
		sendMessage(ACT_LOAD, null); // loading persisted json data
	}

	@Override
	public List<String> prepareAppInfoData() {
		List<String> packageNames = null;
		if(isAppDataValid()) {
			Log.v("app data still valid no need to load");
			packageNames = storage.getPackageNames();
			scanPackageNames(packageNames);
			return storage.getInstalledPackageNames();
		} else if(isInitialized){
			// need refresh
			downloadPackageNames();
		}
		return new ArrayList<String>();
	}
	
	private boolean isAppDataValid(){
		if(!isInitialized)return false;
		long exp = storage.getPackageNamesExpiredTime();
		return exp > System.currentTimeMillis();
	}
	
	private void scanPackageNames(List<String> packageNames){
		if(packageNames == null || packageNames.size() == 0){
			Log.v("no more package name to scan, terminate app tracker thread");
			terminateHandlerThread();
			return;
		}
		int size = packageNames.size();
		// For example 120 stored names are scanned as blocks of 50, 50 and 20, each taken from the
		// head of what storage still holds.
		if(size > SCAN_BLOCK_SIZE){
			// scan in blocks
			packageNames = packageNames.subList(0, SCAN_BLOCK_SIZE);
		}
		sendMessage(ACT_SCAN, packageNames);
	}
	
	private void onScanPackageNames(List<String>packageNames){
		Log.v("finished block scan packaged name");
		scanPackageNames(packageNames);
	}
	
	private void downloadPackageNames(){
		sendMessage(ACT_DOWNLOAD, null);
	}
	
	private void onDownloadedPackageNames(List<String>packageNames){
		scanPackageNames(packageNames);
	}
	
	void onLoadPackageNames(){
		isInitialized = true;
		prepareAppInfoData();
	}
	
	/**
	 * Both this and sendMessage lock this object, so thread and handler are created and cleared
	 * together.
	 */
	private synchronized void terminateHandlerThread(){
		if(thread != null){
			thread.quit();
			thread = null;
			handler = null;
		}
	}
	
	private synchronized void sendMessage(int what, Object obj) {
		// A null handler means the thread was never started or was quit, so a new one is started
		// on demand.
		if(handler == null){
			thread = new HandlerThread("zdt-app-tracker",Thread.MIN_PRIORITY);
			thread.start();
			handler = new Handler(thread.getLooper(), this);
			Log.v("start app tracker thread");
		}
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		switch(msg.what){
		
		case ACT_DOWNLOAD: 
			doDownloadPackageNames();
			break;
		
		case ACT_LOAD: 
			doLoadPackageNames();
			break;
		
		case ACT_SCAN: 
			doScanPackageNames((List<String>)msg.obj);
			break;
			
		default: 
			ret = false;
			break;
		}
		return ret;
	}
	
	private void doLoadPackageNames(){
		storage.loadPackageNames();
		onLoadPackageNames();
	}
	
	private void doScanPackageNames(final List<String> namesToScan){
		if(namesToScan.size() == 0)return;
		// remaining is the full stored list; removing every scanned name, installed or not, is
		// what shrinks it so the block loop ends.
		final List<String> remaining = storage.getPackageNames();
		List<String> installed = storage.getInstalledPackageNames();
		Log.v("scaning package name");

		for(int i=0;i<namesToScan.size();i++){
			final String packageName = namesToScan.get(i);

			if( !installed.contains(packageName) && isPackageNameInstalled(packageName)){
				installed.add(packageName);
				Log.v("found installed app " + packageName);
			}
			remaining.remove(packageName);
		}
		storage.setPackageNames(remaining, storage.getPackageNamesExpiredTime(),installed);
		// The next block is queued from the main thread through onScanPackageNames.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){
			@Override
			public void run() {
				onScanPackageNames(remaining);
			}
		});
	}
	
	private boolean isPackageNameInstalled(String packageName) {
		return Utils.isPackageExisted(context, packageName);
	}
	
	private void doDownloadPackageNames(){
		try{
		    Log.v("downloading package name");

			String url = Constants.BASE_URL + Constants.API_TRACKING_ID_URL;
			HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.GET, url);
			request.addParams("pl","android");
			JSONObject jsonObject = request.getJSON();

			final List<String> packageNames = new ArrayList<String>();
			long expiredTime = 0;

			// A null response or a nonzero error stores an empty list with expiry 0, so the
			// following scan quits the thread and the next prepareAppInfoData downloads again.
			if (jsonObject != null) {
				int errorCode = jsonObject.getInt("error");
				if (errorCode == 0) {
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray japps = data.optJSONArray("apps");
					for (int i = 0; i < japps.length(); ++i) {
						packageNames.add(japps.getString(i));
					}
					// expiredTime is added to the current time in milliseconds, so 3600000 sets
					// expiry one hour ahead.
					expiredTime = data.optLong("expiredTime") + System.currentTimeMillis();
				}
			}

			// Storing a new list resets the installed list to empty, so detection starts over.
			storage.setPackageNames(packageNames, expiredTime,new ArrayList<String>());

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					onDownloadedPackageNames(packageNames);
				}
			});
		} catch (Exception err) {
			// An exception before storing saves and posts nothing, so no scan follows and the
			// worker thread stays running.
			Log.e(err);
		}
	}

}
