package com.pribevan.myprofiler;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevan.notification.NotificationHelper;

/**
 * The count of unseen notifications shown as the app's badge, kept in the preferences "badge".
 * NotificationHelper raises it with each notification; start() clears it when the user opens
 * what a notification leads to.
 */
public class ProfilerSession {

	public void updateBadgeCount(Context context, int count) {
		prefs(context).edit().putInt("count", count).apply();
	}

	public static void start(Context context) {
		NotificationHelper.notificationCount = 0;
		prefs(context).edit().putInt("count", 0).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("badge", Context.MODE_PRIVATE);
	}
}
