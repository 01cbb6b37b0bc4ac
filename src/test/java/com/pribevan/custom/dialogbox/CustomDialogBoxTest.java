/*
 * Checks where OK on the link error dialog leads, depending on pribevan_settings.update_type.
 * okOnLinkError prepares the database, sets update_type, and opens a card link whose
 * four-character code cannot be installed. It builds flash_screen_myprofiler from the launcher's
 * next intent and clicks button1 on the CustomDialogBox that screen shows. With Manual the next
 * screen is first_screen. With Automatic it is flash_screen_update, which schedules an alarm for
 * MyAlarmReceiver and then goes on to first_screen.
 */
package com.pribevan.custom.dialogbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.profiler.LoyaltyDatabase;

import com.pribevan.MainActivity.MyAlarmReceiver;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.flash_screen;
import com.pribevan.MainActivity.flash_screen_myprofiler;
import com.pribevan.MainActivity.flash_screen_update;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogBoxTest extends Phone {

    @Before
    public void device() {
        Start.prepareDevice();
    }

    /** A card link with a code too short to install: the launcher, the link splash and its error dialog's OK. */
    private static Intent okOnLinkError(String updateType) throws Exception {
        LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        // update_type decides where OK leads, and the test below passes Manual and then Automatic.
        execute("UPDATE pribevan_settings SET update_type='" + updateType + "' WHERE id='1'");
        // AB12 has only four characters, while the codes that install elsewhere have eight.
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cards.example/AB12")));
        Activity linkSplash = Robolectric.buildActivity(flash_screen_myprofiler.class, next).setup().get();
        // The cast fails the test if the latest dialog is of any other type.
        CustomDialogBox error = (CustomDialogBox) ShadowDialog.getLatestDialog();
        error.findViewById(R.id.button1).performClick();
        Intent opened = shadowOf(linkSplash).getNextStartedActivity();
        // Both routes must carry auto_up_doo_frpg set to flash_screen.
        assertEquals("flash_screen", opened.getStringExtra("auto_up_doo_frpg"));
        return opened;
    }

    @Test
    public void automaticUpdateTypeSchedulesTheSyncAfterTheDialog() throws Exception {
        assertEquals(first_screen.class.getName(), okOnLinkError("Manual").getComponent().getClassName());

        Intent update = okOnLinkError("Automatic");
        assertEquals(flash_screen_update.class.getName(), update.getComponent().getClassName());
        Activity updateSplash = Robolectric.buildActivity(flash_screen_update.class, update).setup().get();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm removes the alarm from the shadow's list as it returns it.
        var alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent must have saved an intent aimed at MyAlarmReceiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // After scheduling, the update splash must go on to first_screen.
        assertEquals(first_screen.class.getName(), shadowOf(updateSplash).getNextStartedActivity().getComponent().getClassName());
    }
}
