// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push built from the key/value map it is
// handed, read as FCM fills it: "from" is the sender, "gcm.notification.body" the notification's
// body, and every other key (none starting "gcm.") the data payload.
package com.google.firebase.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new LinkedHashMap<>();

    public RemoteMessage(Map<String, String> message) {
        from = message.get("from");
        String body = message.get("gcm.notification.body");
        notification = body == null ? null : new Notification(body);
        for (Map.Entry<String, String> entry : message.entrySet()) {
            if (!entry.getKey().equals("from") && !entry.getKey().startsWith("gcm.")) {
                data.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
