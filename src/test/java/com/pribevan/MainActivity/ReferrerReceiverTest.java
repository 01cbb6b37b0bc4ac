/*
 * Follows an install referrer of the form "ucid%2Cpassword" from the broadcast to a stored card.
 * The receiver keeps the decoded text in the "referrer" preferences. first_screen splits it into
 * the ucid and password extras for flash_screen_myprofiler, and that screen installs the card and
 * opens its detail screen. The second test sends the referrer before the launcher has run and
 * checks that it is acted on at the next start and not again.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.profiler.LoyaltyDatabase;

import com.pribevan.profiler.commercial.commercial_list_detail_screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest extends Phone {

    @Test
    public void referrerOfABusinessCardInstallsIt() throws Exception {
        Start.prepareDevice();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher runs first and its next screen is awaited, so the referrer arrives in a
        // started app.
        Robolectric.buildActivity(flash_screen.class).setup();
        assertTrue(Start.await(() -> shadowOf(app).getNextStartedActivity() != null, 5000));

        // Play hands the link's referrer over once the app is installed
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "5VG7I3L7%2Clinden"));
        // The broadcast is delivered on the main looper, which is idled before the stored value is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // "%2C" is a percent-encoded comma, so the value is stored as "5VG7I3L7,linden".
        assertEquals("5VG7I3L7,linden", app.getSharedPreferences("referrer", 0).getString("referrer", null));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(first_screen.class.getName(), home.getComponent().getClassName());

        Robolectric.buildActivity(first_screen.class, home).setup();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The text before the comma becomes the ucid and the rest becomes the password.
        assertEquals(flash_screen_myprofiler.class.getName(), install.getComponent().getClassName());
        assertEquals("5VG7I3L7", install.getStringExtra("ucid"));
        assertEquals("linden", install.getStringExtra("password"));

        Activity splash = Robolectric.buildActivity(flash_screen_myprofiler.class, install).setup().get();
        assertTrue(Start.await(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(commercial_list_detail_screen.class.getName(), card.getComponent().getClassName());
        assertEquals("5VG7I3L7", card.getStringExtra("userid"));
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(splash);
        db.openDatabase();
        assertEquals("Linden Cafe", db.query("SELECT business_name FROM commercial WHERE ucid='5VG7I3L7'", null).get(0).get(0));
        assertEquals("Not updated", db.query("SELECT last_update FROM pribevan_settings", null).get(0).get(0));
        db.close();
    }

    @Test
    public void referrerBeforeTheFirstStartIsInstalledOnceAtTheNextStart() throws Exception {
        Start.prepareDevice();
        // Clearing these statics makes flash_screen look as if it never ran in this process.
        flash_screen.appContext = null; // a fresh process: the launcher has not run yet
        flash_screen.networkInfo = null;
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "K4M8Q2TZ%2Csunrise"));
        shadowOf(Looper.getMainLooper()).idle();

        Robolectric.buildActivity(first_screen.class, launch()).setup();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(flash_screen_myprofiler.class.getName(), install.getComponent().getClassName());
        assertEquals("K4M8Q2TZ", install.getStringExtra("ucid"));
        assertEquals("sunrise", install.getStringExtra("password"));

        Robolectric.buildActivity(first_screen.class, launch()).setup();
        // The second start opens nothing, so the stored referrer was used up by the first.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
