/*
 * Receives push messages and new push tokens. The JSON of a data message goes through
 * handlePushData. That method reads the fields, picks a target screen from a prefix in the message
 * text, strips the prefix and hands the intent to NotificationHelper for a plain or image
 * notification. A notification-only payload is just broadcast locally, with a sound, while the app
 * is in the foreground. A new token is saved to shared preferences and announced by a local
 * broadcast, so screens registered for those actions learn of it.
 */
package com.pribevan.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.flash_layolity_update;
import com.pribevan.loyalty.My_Wallet;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Starts at 9001, but handlePushData overwrites it with a random id for each push, so separate
	 * pushes usually get separate tray entries.
	 */
	int notificationId = 9001;
	private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
	private NotificationHelper notificationHelper;


	private void handlePushData(final JSONObject json) {
		Log.e(TAG, "push json: " + json.toString());
		try {
			// Every one of these keys must be present with the right type; a missing one throws
			// JSONException, which is logged below, and then no notification is shown.
			JSONObject dataObj = json.getJSONObject("data");
			String title = dataObj.getString("title");
			final String id = dataObj.getString("id");
			String pushMessage = dataObj.getString("message");
			boolean isBackground = dataObj.getBoolean("is_background");
			final String imageUrl = dataObj.getString("image");
			String timestamp = dataObj.getString("timestamp");
			final JSONObject payloadObj = dataObj.getJSONObject("payload");
			Log.e(TAG, "title: " + title);
			Log.e(TAG, "id: " + id);
			Log.e(TAG, "message: " + pushMessage);
			Log.e(TAG, "isBackground: " + isBackground);
			Log.e(TAG, "payload: " + payloadObj.toString());
			Log.e(TAG, "imageUrl: " + imageUrl);
			Log.e(TAG, "timestamp: " + timestamp);
			Intent resultIntent = null;

			//  Generate different notification id
			final Random random = new Random();
			// nextInt(8999) yields 0 to 8998, so ids fall in 1000 to 9998; two pushes can still
			// draw the same id, and the later one then replaces the earlier one in the tray.
			notificationId = random.nextInt(9999 - 1000) + 1000;

			// replace removes every occurrence, not just the leading one; for example the text
			// ["REWARD#Free coffee"] becomes Free coffee, and the push id is passed on as ucid.
			if(pushMessage.startsWith("REWARD#")|| pushMessage.startsWith("[\"REWARD#")) {
				pushMessage=pushMessage.replace("[\"REWARD#","").replace("REWARD#","").replace("\"]","");
				resultIntent = new Intent(this, flash_layolity_update.class);
				resultIntent.putExtra("message", pushMessage);
				resultIntent.putExtra("ucid", id);
				int NotificationID=notificationId;
				resultIntent.putExtra("NotificationID", NotificationID);
			}  else if(pushMessage.startsWith("POINTS#")) {
				// POINTS# and ORDER# both open My_Wallet and differ only in the tab they select, 0
				// or 3; for example POINTS#You earned 50 is shown as You earned 50.
				resultIntent = new Intent(this, My_Wallet.class);
				resultIntent.putExtra("selectTab", "0");
				pushMessage = pushMessage.replace("POINTS#", "");
				int NotificationID=notificationId;
				resultIntent.putExtra("NotificationID", NotificationID);
				resultIntent.putExtra("message", pushMessage);
			}
			else if(pushMessage.startsWith("ORDER#")) {
				resultIntent = new Intent(this, My_Wallet.class);
				resultIntent.putExtra("selectTab", "3");
				pushMessage = pushMessage.replace("ORDER#", "");
				int NotificationID=notificationId;
				resultIntent.putExtra("NotificationID", NotificationID);
				resultIntent.putExtra("message", pushMessage);
			} else if(pushMessage.startsWith("BUSINESS_INFO#")) {
				pushMessage = pushMessage.replace("BUSINESS_INFO#", "");
				resultIntent = new Intent(this, first_screen.class);
				resultIntent.putExtra("NotificationPREFIX","BUSINESS_INFO");
				resultIntent.putExtra("message", pushMessage);
				int NotificationID=notificationId;
				resultIntent.putExtra("NotificationID", NotificationID);
			} else {
				// Text with no known prefix opens first_screen with the message unchanged.
				resultIntent = new Intent(this, first_screen.class);

				resultIntent.putExtra("message", pushMessage);
				int NotificationID=notificationId;
				resultIntent.putExtra("NotificationID", NotificationID);
			}

			// An empty image field gives a text-only notification; any other value is checked
			// again in NotificationHelper before a download is tried.
			if (TextUtils.isEmpty(imageUrl)) {
				showPlainNotification(getApplicationContext(), notificationId, title, pushMessage, timestamp, resultIntent);
			} else {
				// image is present, show notification with image
				showImageNotification(getApplicationContext(), notificationId, title, pushMessage, timestamp, resultIntent, imageUrl);
			}

			// The local broadcast carries the prefix-stripped text and goes out only while the app
			// counts as foreground.
			if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
				// app is in foreground, broadcast the push message
				Intent pushNotification = new Intent("pushNotification");
				pushNotification.putExtra("message", pushMessage);
				LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Json Exception: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
	}

	/**
	 * Receiving push message
	 */
	private void showNotificationFromBody(String message) {

		// While the app is in the background this method takes no action.
		if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
			// app is in foreground, broadcast the push message
			Intent pushNotification = new Intent("pushNotification");
			pushNotification.putExtra("message", message);
			LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

			// play notification sound
			NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
			notificationHelper.playNotificationSound();
		}
	}

	/**
	 * Showing notification with text only
	 */
	private void showPlainNotification(Context context, int notificationID, String title, String message, String timeStamp, Intent intent) {
		// A new helper is made on each call and kept in the field; its context is the application
		// context that handlePushData passes in.
		notificationHelper = new NotificationHelper(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationHelper.showSimpleNotification(title, notificationID, message, timeStamp, intent);

	}

	/**
	 * showing notification with text and image
	 */
	private void showImageNotification(Context context, int notificationID, String title, String message, String timeStamp, Intent intent, String imageUrl) {
		notificationHelper = new NotificationHelper(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationHelper.showNotification(title, notificationID, message, timeStamp, intent, imageUrl);

	}

	private void saveRegistrationId(final String registrationId) {
		System.out.print("print testing token");

		// An empty or null token is not stored, which leaves any earlier regId in place; apply
		// writes to disk asynchronously.
		if (!TextUtils.isEmpty(registrationId)) {
			SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("UserDetails",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("regId", registrationId);
			editor.apply();
		}
	}


	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.e(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
			showNotificationFromBody(remoteMessage.getNotification().getBody());
		}

		if (remoteMessage.getData().size() > 0) {
			Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

			try {
				// The string form of the data map is parsed as JSON and handed on; handlePushData
				// then looks for a nested data object inside it.
				JSONObject pushJSON = new JSONObject(remoteMessage.getData().toString());
				handlePushData(pushJSON);
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
	}

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);

		Log.d("TOKEN", "new token received");
		// The token is saved before the broadcast, so a receiver that reads regId from preferences
		// finds the new value.
		saveRegistrationId(s);

		Intent local_registration = new Intent("registrationComplete");
		String token = s;

		local_registration.putExtra("token", token);
		LocalBroadcastManager.getInstance(this).sendBroadcast(local_registration);
	}
}
