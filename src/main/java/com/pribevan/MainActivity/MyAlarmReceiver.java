/*
 * Turns every broadcast it receives into a start of MySimpleService; nothing from the incoming
 * intent is passed on.
 */
package com.pribevan.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmReceiver extends BroadcastReceiver {

			// Starts the sync service when the alarm fires.
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent broadcastService = new Intent(context, MySimpleService.class);
		        context.startService(broadcastService);

			}
}
