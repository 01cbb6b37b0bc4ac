/*
 * Checks flash_screen_update in one pass. Built with a message extra, it must start first_screen
 * tagged as coming from the splash, show the message as a toast, and leave exactly one repeating
 * RTC_WAKEUP alarm. Firing that alarm and draining the main looper must then start
 * MySimpleService, which links the splash to the sync service through the alarm.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class flash_screen_updateTest {

    @Test
    public void updateSplashSchedulesTheSyncAlarmAndGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        // The message extra is the text the toast must show.
        Intent start = new Intent(app, flash_screen_update.class).putExtra("message", "Cards updated");
        Activity splash = Robolectric.buildActivity(flash_screen_update.class, start).setup().get();

        // getNextStartedActivity pops the first intent the splash started during setup().
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(first_screen.class.getName(), home.getComponent().getClassName());
        // The home intent must carry auto_up_doo_frpg set to flash_screen.
        assertEquals("flash_screen", home.getStringExtra("auto_up_doo_frpg"));
        assertEquals("Cards updated", ShadowToast.getTextOfLatestToast());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm is allowed, so scheduling the same sync twice would fail here.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The repeat interval is 50000 ms, that is 50 seconds.
        assertEquals(50000, alarm.getIntervalMs());

        // when it goes off, the manifest's receiver starts the sync service
        alarms.fireAlarm(alarm);
        // The alarm's broadcast is delivered on the main looper, which must be idled before the
        // started services are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MySimpleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
