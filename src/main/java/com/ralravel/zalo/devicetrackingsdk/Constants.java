/*
 * Holds the endpoint hosts and paths that are joined to build request addresses, such as BASE_URL
 * plus API_TRACKING_ID_URL in AppTracker, along with a log tag and event settings.
 */
package com.ralravel.zalo.devicetrackingsdk;

public class Constants {
	static final String BASE_URL = "http://centralized.zaloapp.com";
	static final String BASE_URL_HTTPS = "https://centralized.zaloapp.com";
	static final String API_HARDWARE_ID_URL = "/id/mobile/android";
	static final String API_TRACKING_ID_URL = "/apps/mobile/android";
	static final String API_SDK_ID_URL = "/sdk/mobile/android";
	static final String API_OAUTH_STATS = "/oauth/mobile/android";
	static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String LOG_TAG = "ZDT";
    public static final String VERSION = "2.0.630.1";
    /**
     * Intervals are in milliseconds, so 30 * 1000 is 30000.
     */
    public static final long DEFAULT_STORE_EVENTS_INTERVAL = 30 * 1000; // 30 secs
    public static final long MIN_STORE_EVENTS_INTERVAL = 10 * 1000; // 10 secs
    
    public static final long DEFAULT_DISPATCH_EVENTS_INTERVAL = 60 * 1000; // 60 secs
    public static final long MIN_DISPATCH_EVENTS_INTERVAL = 10 * 1000; // 10 secs
    
    public static final int DEFAULT_MAX_EVENTS_STORED = 1000;
}
