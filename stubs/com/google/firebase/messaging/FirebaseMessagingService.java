// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (a push service, not rebuilt): a
// Service whose onMessageReceived(RemoteMessage) and onNewToken(String) the app overrides; a caller
// (a test, or the start script) delivers a push by calling them on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
