/*
 * Runs the launcher the way a device does and checks where it leads. startApp builds flash_screen
 * and polls for the first screen it starts. The tests expect first_screen both on a first run and
 * for a signed-in user offline. The last test taps every home entry and checks that each one opens
 * the expected activity or dialog.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.pribevan.custom.dialogbox.FeedbackDialog;
import com.pribevan.custom.dialogbox.PopupDialog;
import com.pribevan.custom.dialogbox.SignInDialog;
import com.pribevan.loyalty.My_Wallet;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.settings.impressum_screen;
import com.pribevan.version.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher, as the device starts it, until the screen it navigates to. */
    private static Intent startApp() throws InterruptedException {
        // Polls at most 100 times with 50 ms pauses, about five seconds, idling the main looper
        // each round so that posted work can run.
        Activity splash = Robolectric.buildActivity(flash_screen.class).setup().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                // The launcher must finish itself when it hands over.
                assertTrue(splash.isFinishing());
                return next;
            }
        }
        throw new AssertionError("flash_screen opened nothing");
    }

    @Test
    public void launcherPreparesTheDatabaseAndOpensHome() throws Exception {
        Intent home = startApp();
        assertEquals(first_screen.class.getName(), home.getComponent().getClassName());
        assertEquals("flash_screen", home.getStringExtra("auto_up_doo_frpg"));
        // first run: the language was chosen from the device locale
        assertEquals("English", app.profiler.MainActivity.loadLanguage());
    }

    @Test
    public void aSignedInUserStartingOfflineGetsHome() throws Exception {
        // The own profile is stored before launch and the network is cut, so the signed-in path is
        // taken offline.
        Phone.storeOwnProfile(Phone.USER);
        Start.setNetwork(false);
        assertEquals(first_screen.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void eachHomeEntryOpensItsScreen() throws Exception {
        Intent start = startApp();
        Activity home = Robolectric.buildActivity(first_screen.class, start).setup().get();
        // LinkedHashMap keeps the taps in this order.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.entry_business, commercial_list_screen.class);
        screens.put(R.id.entry_wallet, My_Wallet.class);
        screens.put(R.id.entry_help, help_videos.class);
        screens.put(R.id.entry_sign_up, register_screen_new.class);
        screens.put(R.id.entry_sign_in, SignInDialog.class);
        screens.put(R.id.entry_about, About.class);
        screens.put(R.id.entry_impressum, impressum_screen.class);
        screens.put(R.id.entry_qr_slider, qr_slider.class);
        screens.put(R.id.entry_add_card, ProfileChoiceDialog.class);
        screens.put(R.id.entry_language, PopupDialog.class);
        screens.put(R.id.entry_feedback, FeedbackDialog.class);
        // getNextStartedActivity consumes the intent, so each round sees only the screen its own
        // tap started.
        for (Map.Entry<Integer, Class<?>> entry : screens.entrySet()) {
            home.findViewById(entry.getKey()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (Dialog.class.isAssignableFrom(entry.getValue())) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertEquals(entry.getValue(), dialog.getClass());
                assertTrue(dialog.isShowing());
                // Dismissed so that the next tap reaches home and the next latest dialog is a new
                // one.
                dialog.dismiss();
                continue;
            }
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(entry.getValue().getName(), opened.getComponent().getClassName());
            // The started screen is built from the intent it was given and must have a content
            // view.
            Activity screen = Robolectric.buildActivity(entry.getValue().asSubclass(Activity.class), opened).setup().get();
            assertNotNull(screen.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }
}
