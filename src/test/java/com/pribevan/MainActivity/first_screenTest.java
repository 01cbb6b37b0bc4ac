/*
 * Checks two things the home screen does on its own. With a signed-in user and network it fetches
 * a count, shows it on the wallet entry and saves it. A push message that arrives while home is
 * shown appears there in a dialog.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pribevan.notification.MyFirebaseMessagingService;
import com.pribevan.version.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class first_screenTest extends Phone {

    @Test
    public void homeShowsTheOrderCountOfTheSignedInUser() throws Exception {
        signInWithCards();
        Start.setNetwork(true);
        Activity home = Robolectric.buildActivity(first_screen.class).setup().get();
        TextView wallet = home.findViewById(R.id.entry_wallet);
        // Anna's orders that are not delivered yet
        assertTrue(Start.await(() -> wallet.getText().toString().endsWith(" (2)"), 10000));
        assertEquals("2", home.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getString("order_count", ""));
    }

    @Test
    public void aMessagePushedWhileHomeIsShownShowsThere() throws Exception {
        Start.prepareDevice();
        Robolectric.buildActivity(first_screen.class).setup();
        // The message arrives as JSON in the "data" entry, and its "message" field becomes the
        // dialog body.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(Collections.singletonMap("data",
                "{\"title\":\"Linden Cafe\",\"id\":\"0\",\"message\":\"New autumn cakes\",\"is_background\":false,\"image\":\"\","
                        + "\"timestamp\":\"2026-12-16 10:00:00\",\"payload\":{}}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New autumn cakes", shownText(R.id.text_body));
    }
}
