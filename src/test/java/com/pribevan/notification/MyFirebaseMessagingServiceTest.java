/*
 * Robolectric tests that feed pushes to MyFirebaseMessagingService and check the notifications,
 * started intents, preferences and broadcasts that result. push clears the NotificationManager,
 * calls onMessageReceived on a freshly set-up service and returns the first posted notification or
 * null; the string overloads wrap text, id and image into the JSON data field, and tap reads the
 * intent saved in a notification's content PendingIntent. Because every push first cancels all
 * notifications, the one returned is always the one that push produced. The tests cover token
 * storage, badge counting and sync start, prefix routing of the message text, dropped pushes and
 * picture loading.
 */
package com.pribevan.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.profiler.LoyaltyDatabase;

import com.google.firebase.messaging.RemoteMessage;
import com.pribevan.MainActivity.MySimpleService;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.flash_layolity_update;
import com.pribevan.loyalty.My_Wallet;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends Phone {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void device() {
        Start.prepareDevice();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a push as FCM hands it to the service; returns the posted notification or null. */
    private Notification push(Map<String, String> message) {
        notifications.cancelAll();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    private Notification push(String text, String id) {
        return push(text, id, "");
    }

    private Notification push(String text, String id, String image) {
        Map<String, String> message = new HashMap<>();
        // Text and image are inserted into the JSON unescaped, so a caller passing quotes must
        // escape them itself, as the wrapped reward case does.
        message.put("data", "{\"title\":\"Linden Cafe\",\"id\":\"" + id + "\",\"message\":\"" + text + "\",\"is_background\":false,\"image\":\""
                + image + "\",\"timestamp\":\"2026-12-16 10:00:00\",\"payload\":{}}");
        return push(message);
    }

    private static Intent tap(Notification notification) {
        // getSavedIntent gives the Intent the PendingIntent was built from, so where a tap leads
        // is checked without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newTokenIsStoredThenAnnounced() {
        List<String> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // regId is read when the broadcast arrives, so a pair of equal values shows the
                // token was saved before it was announced.
                announced.add(intent.getStringExtra("token") + "/"
                        + app.getSharedPreferences("UserDetails", 0).getString("regId", null));
            }
        }, new IntentFilter("registrationComplete"));

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        // LocalBroadcastManager delivers on the main looper, so the looper is idled before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fcm-token-1/fcm-token-1]", announced.toString());

        // an empty token keeps the stored one
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("");
        assertEquals("fcm-token-1", app.getSharedPreferences("UserDetails", 0).getString("regId", null));
    }

    @Test
    public void pushOfASignedInUserStartsTheSyncAndCountsTheBadge() throws Exception {
        LoyaltyDatabase.getInstance(app).prepareDatabase();
        storeOwnProfile(USER);
        // The count is compared with its value before the push rather than with 1, so only the
        // increment is checked.
        int before = app.getSharedPreferences("badge", 0).getInt("count", 0);

        push("POINTS#180 points from Sunrise Bakery", "0");
        // The push starts MySimpleService through the application, which records it as the next
        // started service.
        assertEquals(MySimpleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(before + 1, app.getSharedPreferences("badge", 0).getInt("count", 0));
    }

    @Test
    public void eachPrefixOpensItsScreenWithTheBareText() {
        Notification reward = push("REWARD#A free cappuccino for you", "R1");
        // The REWARD# prefix is stripped from the shown text, and the push's id becomes the ucid
        // extra of the flash_layolity_update intent.
        assertEquals("A free cappuccino for you", shadowOf(reward).getContentText().toString());
        assertEquals(flash_layolity_update.class.getName(), tap(reward).getComponent().getClassName());
        assertEquals("R1", tap(reward).getStringExtra("ucid"));
        // POINTS# opens My_Wallet on tab 0, with the bare text as the message extra.
        Intent points = tap(push("POINTS#180 points from Sunrise Bakery", "0"));
        assertEquals(My_Wallet.class.getName(), points.getComponent().getClassName());
        assertEquals("0", points.getStringExtra("selectTab"));
        assertEquals("180 points from Sunrise Bakery", points.getStringExtra("message"));

        // a reward text may come wrapped as a JSON array string
        Notification wrapped = push("[\\\"REWARD#A free dessert\\\"]", "R7");
        // The escaped quotes arrive as a bracketed, quoted string, and the shown text has
        // brackets, quotes and prefix all removed.
        assertEquals("A free dessert", shadowOf(wrapped).getContentText().toString());
        assertEquals("R7", tap(wrapped).getStringExtra("ucid"));

        // ORDER# opens My_Wallet too, but on tab 3.
        Intent order = tap(push("ORDER#Your order GF-1023 is ready", "0"));
        assertEquals(My_Wallet.class.getName(), order.getComponent().getClassName());
        assertEquals("3", order.getStringExtra("selectTab"));

        // Kept for later, since push cancels all notifications while the saved intent stays
        // readable.
        Notification infoNotification = push("BUSINESS_INFO#New autumn cakes", "0");
        // Text with no known prefix opens first_screen with the message and no NotificationPREFIX
        // extra.
        Intent plain = tap(push("Welcome to the wallet", "0"));
        assertEquals(first_screen.class.getName(), plain.getComponent().getClassName());
        assertEquals("Welcome to the wallet", plain.getStringExtra("message"));
        assertNull(plain.getStringExtra("NotificationPREFIX"));

        // the earlier notification still opens its own message
        Intent info = tap(infoNotification);
        assertEquals(first_screen.class.getName(), info.getComponent().getClassName());
        assertEquals("BUSINESS_INFO", info.getStringExtra("NotificationPREFIX"));
        // first_screen built from the saved intent shows a dialog; texts, from the Phone base,
        // gathers its text so both the message and the bus_pribevan string can be found.
        Robolectric.buildActivity(first_screen.class, info).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(texts(shown.getWindow().getDecorView()).contains("New autumn cakes"));
        assertTrue(texts(shown.getWindow().getDecorView()).contains(app.getString(R.string.bus_pribevan)));
    }

    @Test
    public void incompleteOrNotificationOnlyPushPostsNothing() {
        Map<String, String> noPayload = new HashMap<>();
        noPayload.put("data", "{\"title\":\"T\",\"id\":\"0\",\"message\":\"Hi\",\"is_background\":false,\"image\":\"\",\"timestamp\":\"2026-12-16 10:00:00\"}");
        // A data JSON without a payload key posts nothing.
        assertNull(push(noPayload));

        Map<String, String> bodyOnly = new HashMap<>();
        bodyOnly.put("gcm.notification.body", "Hi");
        // A push with only a notification body and no data field posts nothing.
        assertNull(push(bodyOnly));

        // A known prefix with empty text after it posts nothing either.
        assertNull(push("REWARD#", "R1"));
    }

    @Test
    public void pushWithAnImageShowsThePicture() throws Exception {
        // startServer gives the test server's base address, which serves the picture for the
        // download.
        String image = Start.startServer() + "/business/my_profiler/upload/5VG7I3L7.png";
        Notification notification = push("New autumn cakes", "0", image);
        // EXTRA_PICTURE is where a big-picture style keeps its bitmap, so a Bitmap there shows the
        // image was fetched and attached.
        assertTrue(notification.extras.get(Notification.EXTRA_PICTURE) instanceof android.graphics.Bitmap);
        assertEquals(first_screen.class.getName(), tap(notification).getComponent().getClassName());

        // an image value that is no web address still posts the text
        Notification withoutPicture = push("New autumn cakes", "0", "none");
        assertEquals("New autumn cakes", shadowOf(withoutPicture).getContentText().toString());
    }
}
