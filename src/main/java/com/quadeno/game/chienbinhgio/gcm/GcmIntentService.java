package com.quadeno.game.chienbinhgio.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.tencent.pao.BreezeGame;
import com.quadeno.game.chienbinhgio.R;

import java.util.List;

public class GcmIntentService extends IntentService {
	public static final String TAG = "GcmIntentService";

	public static final int NOTIFICATION_OTHER_ID = 1002;
	private static final int RESERVE_IDS = 65536;


	public static final String PROPERTY_PN_COUNT = "pn_count";

	public static final int MAX_NOTIFICATION = 5;
	public GcmIntentService() {
        super(TAG);
    }
    
    public GcmIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	String msg = intent.getStringExtra("message");
    	Context context = this.getApplicationContext();

		// check is game running
		ActivityManager am = (ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE);

		// The first in the list of RunningTasks is always the foreground task.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

		if (!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName()
				.equalsIgnoreCase(context.getPackageName()))
		{// game is running foreground
			BreezeGame.AddMarqueeNotice(msg);
		}
		else
		{
			// count notifications shown so far
			SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
			int pnCount = prefs.getInt(PROPERTY_PN_COUNT, 0);
			pnCount++;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(PROPERTY_PN_COUNT, pnCount);
			editor.commit();

			// rotate through MAX_NOTIFICATION ids above RESERVE_IDS
			int notificationId = RESERVE_IDS + pnCount % MAX_NOTIFICATION;
			// send game notice
			showNotification(this, notificationId, msg);
		}
    }
    
    int simpleHash(String str)
    {
    	int hash = 5381;
		int n = str.length();

		for(int i=0; i<n; i++) {
			char c = str.charAt (i);
			hash = ((hash << 5) + hash) + c; /* hash*33 + c */
		}
		return hash;  
    }
   
	public static void showNotification(Context ctx, int mId, String msg) {
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(ctx).setAutoCancel(true)
						.setSmallIcon(R.drawable.icon)
						.setContentTitle(ctx.getString(R.string.app_name))
						.setContentText(msg);
// Creates an Intent for the Activity
		Intent resultIntent = new Intent(ctx, BreezeGame.class);
		resultIntent.setAction(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
// Creates the PendingIntent
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(BreezeGame.class);
// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(mId, mBuilder.build());
	}
}
