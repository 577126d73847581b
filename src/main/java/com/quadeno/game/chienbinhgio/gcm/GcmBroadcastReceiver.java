/*
 * Forwards each received push intent to GcmIntentService by starting that service.
 */
package com.quadeno.game.chienbinhgio.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives push messages and hands each message intent to GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		// The copy keeps the action and extras, and setting the component turns it into an
		// explicit intent aimed at GcmIntentService.
		service.setComponent(new ComponentName(context, GcmIntentService.class));
		context.startService(service);
	}
}
