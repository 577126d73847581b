/*
 * Collects app events and ships them to a tracking server in two timed stages. addEvent and the
 * onStart and onStop helpers put rows into an in-memory queue. storeTask runs on the main looper
 * every storeInterval and moves the queue into the event table, up to maxEventsStored rows.
 * dispatchTask starts a thread every dispatchInterval that posts all stored rows, together with
 * AppTracker's package list, and deletes them only when the server answers error 0. initialize
 * must run first, because it creates the storage, database helper and handler that every other
 * method uses.
 */
package com.ralravel.zalo.devicetrackingsdk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ralravel.zalo.devicetrackingsdk.abstracts.IDeviceTracking;
import com.ralravel.zalo.devicetrackingsdk.event.EventSQLiteHelper;
import com.ralravel.zalo.devicetrackingsdk.model.Storage;
import com.ralravel.zalo.zalosdk.http.HttpClientRequest;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues events in memory, writes them to session.db every store interval and sends the stored
 * ones, with AppTracker's installed packages, to the tracking server every dispatch interval;
 * rows are deleted once the server accepts them. Also keeps the device id the server gives.
 */
public class DeviceTracker implements IDeviceTracking {
	/**
	 * Receives the id from getDeviceId; an empty string means the server gave none.
	 */
	public interface GetDeviceIdListener {
		void onComplete(String deviceId);
	}

	private Context context;
	private Storage storage;
	private EventSQLiteHelper dbHelper;
	private AppTracker appTracker;
	private Handler handler;
	/**
	 * Holds events until the next storeEvents call; its lock lets addEvent run on other threads
	 * while storeEvents drains it.
	 */
	private final List<ContentValues> queue = new ArrayList<ContentValues>();
	private long storeInterval = Constants.DEFAULT_STORE_EVENTS_INTERVAL;
	private long dispatchInterval = Constants.DEFAULT_DISPATCH_EVENTS_INTERVAL;
	private int maxEventsStored = Constants.DEFAULT_MAX_EVENTS_STORED;

	/**
	 * Re-posts itself after each run, so one store cycle stays scheduled until an interval setter
	 * replaces it.
	 */
	private final Runnable storeTask = new Runnable() {
		@Override
		public void run() {
			storeEvents();
			handler.postDelayed(this, storeInterval);
		}
	};

	private final Runnable dispatchTask = new Runnable() {
		@Override
		public void run() {
			dispatchEvents();
			handler.postDelayed(this, dispatchInterval);
		}
	};

	@Override
	public void initialize(Context context) {
		this.context = context.getApplicationContext();
		storage = new Storage(this.context);
		dbHelper = new EventSQLiteHelper(this.context);
		appTracker = new AppTracker(this.context, storage);
		Log.initLogger();
		handler = new Handler(Looper.getMainLooper());
		// Both tasks first run one full interval after initialize, not at once.
		handler.postDelayed(storeTask, storeInterval);
		handler.postDelayed(dispatchTask, dispatchInterval);
	}

	@Override
	public void onStart(Activity activity) {
		onStart(activity, null);
	}

	@Override
	public void onStart(Activity activity, Map<String, String> data) {
		addEvent("start", withActivity(activity, data));
	}

	@Override
	public void onStop(Activity activity) {
		onStop(activity, null);
	}

	@Override
	public void onStop(Activity activity, Map<String, String> data) {
		addEvent("stop", withActivity(activity, data));
	}

	private static Map<String, String> withActivity(Activity activity, Map<String, String> data) {
		// Copies data so the caller's map is left unchanged; a null map starts empty, and any
		// existing "activity" key is overwritten.
		Map<String, String> all = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
		all.put("activity", activity.getClass().getName());
		return all;
	}

	@Override
	public void addEvent(String action, Map<String, String> data) {
		ContentValues event = new ContentValues();
		event.put(EventSQLiteHelper.COLUMN_TIME, System.currentTimeMillis());
		event.put(EventSQLiteHelper.COLUMN_ACTION, action);
		// A null map is stored as "{}"; the values are kept as JSON object text and parsed back in
		// sendStoredEvents.
		event.put(EventSQLiteHelper.COLUMN_DATA, new JSONObject(data == null ? new HashMap<String, String>() : data).toString());
		synchronized (queue) {
			queue.add(event);
		}
	}

	@Override
	public void storeEvents() {
		synchronized (queue) {
			if (queue.isEmpty())
				return;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The cap counts rows already in the table plus those inserted in this pass. Example:
			// with maxEventsStored 100, 98 stored rows and 5 queued events, two are inserted,
			// three are logged and dropped, and the queue is emptied.
			long stored = DatabaseUtils.queryNumEntries(db, EventSQLiteHelper.TABLE_EVENT);
			for (ContentValues event : queue) {
				if (stored >= maxEventsStored) {
					Log.w("event store is full, dropping " + event.getAsString(EventSQLiteHelper.COLUMN_ACTION));
					continue;
				}
				db.insert(EventSQLiteHelper.TABLE_EVENT, null, event);
				stored++;
			}
			// The queue is cleared even of dropped events, so they are never retried.
			queue.clear();
		}
	}

	@Override
	public void dispatchEvents() {
		// The send does network work, so it runs on a new thread; because sendStoredEvents is
		// synchronized, overlapping dispatches wait for one another.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendStoredEvents();
			}
		}).start();
	}

	private synchronized void sendStoredEvents() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			JSONArray events = new JSONArray();
			// Rows are read in rowid order, so lastRow ends as the highest rowid that was sent.
			long lastRow = 0;
			Cursor c = db.query(EventSQLiteHelper.TABLE_EVENT, new String[] { "rowid", EventSQLiteHelper.COLUMN_TIME,
					EventSQLiteHelper.COLUMN_ACTION, EventSQLiteHelper.COLUMN_DATA }, null, null, null, null, "rowid");
			while (c.moveToNext()) {
				lastRow = c.getLong(0);
				events.put(new JSONObject().put("time", c.getLong(1)).put("action", c.getString(2))
						.put("data", new JSONObject(c.getString(3))));
			}
			c.close();
			// Nothing is sent when the table is empty.
			if (events.length() == 0)
				return;
			HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST,
					Constants.BASE_URL + Constants.API_SDK_ID_URL);
			request.addParams("pl", "android");
			request.addParams("appId", String.valueOf(ZaloOAuth.Instance.getAppID()));
			request.addParams("zdId", storage.getDeviceId());
			request.addParams("sdkv", Constants.VERSION);
			request.addParams("events", events.toString());
			// Each dispatch also carries whatever package list AppTracker has found so far.
			request.addParams("apps", new JSONArray(appTracker.prepareAppInfoData()).toString());
			JSONObject answer = request.getJSON();
			// A missing "error" field reads as -1, so only an explicit 0 removes rows; on any
			// other answer the rows stay and are sent again at the next dispatch.
			if (answer != null && answer.optInt("error", -1) == 0) {
				// Deleting only up to lastRow keeps events stored after the query, because they
				// get higher rowids.
				db.delete(EventSQLiteHelper.TABLE_EVENT, "rowid <= ?", new String[] { String.valueOf(lastRow) });
				Log.v("dispatched " + events.length() + " events");
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	@Override
	public void setStoreEventsInterval(long millisecond) {
		// Values below the minimum are raised to it. Removing the pending callback before posting
		// keeps a single store cycle, which then restarts a full interval from now.
		storeInterval = Math.max(millisecond, Constants.MIN_STORE_EVENTS_INTERVAL);
		handler.removeCallbacks(storeTask);
		handler.postDelayed(storeTask, storeInterval);
	}

	@Override
	public void setDispatchEventsInterval(long millisecond) {
		// Same clamping and restart as setStoreEventsInterval, applied to dispatchTask.
		dispatchInterval = Math.max(millisecond, Constants.MIN_DISPATCH_EVENTS_INTERVAL);
		handler.removeCallbacks(dispatchTask);
		handler.postDelayed(dispatchTask, dispatchInterval);
	}

	@Override
	public void setMaxEventsStored(int max) {
		// Takes effect at the next storeEvents; rows already above a lowered cap stay, and only
		// new inserts are refused.
		maxEventsStored = max;
	}

	@Override
	public String getVersion() {
		return Constants.VERSION;
	}

	/**
	 * Gives the kept id at once; otherwise asks the server once, keeps its answer and gives it to
	 * the listener on the main thread.
	 */
	@Override
	public String getDeviceId(final GetDeviceIdListener listener) {
		// With no kept id the stored value is "", and the method returns it at once while a thread
		// asks the server.
		final String id = storage.getDeviceId();
		if (id.length() > 0) {
			// For a kept id the listener runs on the caller's thread, before the method returns.
			if (listener != null)
				listener.onComplete(id);
			return id;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST,
						Constants.BASE_URL_HTTPS + Constants.API_HARDWARE_ID_URL);
				request.addParams("pl", "android");
				request.addParams("appId", String.valueOf(ZaloOAuth.Instance.getAppID()));
				request.addParams("model", Build.MODEL);
				request.addParams("sdkv", Constants.VERSION);
				JSONObject answer = request.getJSON();
				// Any answer other than error 0 yields "", which goes to the listener but is not
				// stored, so a later call asks the server again.
				final String newId = answer == null || answer.optInt("error", -1) != 0 ? ""
						: answer.optJSONObject("data").optString("deviceId");
				if (newId.length() > 0)
					storage.setDeviceId(newId);
				// The listener runs on the main looper whether or not the request succeeded.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onComplete(newId);
					}
				});
			}
		}).start();
		return id;
	}

	@Override
	public String getDeviceId() {
		return storage.getDeviceId();
	}

	@Override
	public void submitAppUserData(final String name, final String email, final String phone, final String gender,
			final ZaloOAuth.AppUserDataCallback callback) {
		// Sends the given profile fields together with the kept device id, user id and login
		// channel.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST,
						Constants.BASE_URL_HTTPS + Constants.API_OAUTH_STATS);
				request.addParams("appId", String.valueOf(ZaloOAuth.Instance.getAppID()));
				request.addParams("zdId", storage.getDeviceId());
				request.addParams("uid", String.valueOf(storage.getZaloId()));
				request.addParams("loginChannel", storage.getLoginChannel());
				request.addParams("name", name);
				request.addParams("email", email);
				request.addParams("phone", phone);
				request.addParams("gender", gender);
				final JSONObject answer = request.getJSON();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// success needs error 0 in the reply; response is the raw JSON text, or
						// null when no JSON object came back.
						if (callback != null)
							callback.onResult(answer != null && answer.optInt("error", -1) == 0,
									answer == null ? null : answer.toString());
					}
				});
			}
		}).start();
	}
}
