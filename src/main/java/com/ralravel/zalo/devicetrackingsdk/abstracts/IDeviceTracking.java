/*
 * Declares the public surface of the device tracker: setup through initialize, activity lifecycle
 * hooks with optional extra data, and event recording with separate store and dispatch steps and
 * their intervals. It also covers device-id lookup with or without a listener and submission of
 * user profile fields with a callback. It holds no state or logic of its own.
 */
package com.ralravel.zalo.devicetrackingsdk.abstracts;

import android.app.Activity;
import android.content.Context;

import com.ralravel.zalo.devicetrackingsdk.DeviceTracker;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

import java.util.Map;

public interface IDeviceTracking {
  public void initialize(Context context);

  public void onStart(Activity activity);

  public void onStart(Activity activity, Map<String,String> data);

  public void onStop(Activity activity);

  public void onStop(Activity activity,  Map<String,String> data);

  public void addEvent(String action, Map<String, String> data);

  public void storeEvents();

  public void dispatchEvents();

  public void setStoreEventsInterval(long millisecond);

  public void setDispatchEventsInterval(long millisecond);

  public void setMaxEventsStored(int max);

  public String getVersion();

  public String getDeviceId(DeviceTracker.GetDeviceIdListener listener);

  public String getDeviceId();

  public void submitAppUserData(String name,
                                String email,
                                String phone,
                                String gender,
                                ZaloOAuth.AppUserDataCallback callback);
}
