/*
 * Drives the home screen's settings menus under Robolectric. Each menu opens a popup whose
 * ListView rows are read back as labels, with the ticked row marked, and then a row is clicked.
 * The tests then check the stored setting, the server's device records, the restarted home
 * activity and the launcher's target. openMenu, rows and pick all work on the latest dialog and
 * idle the main looper, so a menu must be opened before its rows are read or picked.
 */
package com.pribevan.custom.dialogbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;

import com.pribevan.MainActivity.MySimpleService;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class PopupDialogTest extends Phone {

    /** The settings row as the asset ships it (the tests of this class share the database). */
    @Before
    public void device() throws Exception {
        // The device is prepared before the database, and the UPDATE runs last, so it overwrites
        // whatever an earlier test stored in row id 1.
        Start.prepareDevice();
        LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        // All four columns are reset because every expected tick depends on them, for example
        // "English*" in the language menu and "Every Week*" in the frequency menu.
        execute("UPDATE pribevan_settings SET language='English', update_type='Manual', update_frequency='Every Week', default_page='Main' WHERE id='1'");
    }

    /**
     * Clicks the entry and then idles the main looper so the click's posted work runs and the
     * popup is shown. The list is then taken from the latest dialog, so the entry must open a
     * dialog that holds listview4.
     */
    private static ListView openMenu(Activity home, int entry) {
        home.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview4);
    }

    /** The row labels, the ticked one marked with "*". */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Each row is built fresh through getView with no recycled view, so the labels follow the
        // adapter's current data.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row labelled Deutsch whose image_tick is VISIBLE yields "Deutsch*". An INVISIBLE
            // or GONE tick adds nothing.
            out.add(((TextView) row.findViewById(R.id.tv)).getText()
                    + (row.findViewById(R.id.image_tick).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return out;
    }

    private static void pick(ListView list, int row) {
        // The position is passed both as the row index and as its id. The looper is idled
        // afterwards so the click handler's posted work, such as storing the value or starting an
        // activity, has run before the caller asserts.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedLanguageIsStoredSentToTheServerAndHomeRestartsInIt() throws Exception {
        Activity home = openHome();
        ListView languages = openMenu(home, R.id.entry_language);
        assertEquals(Arrays.asList("English*", "Deutsch", "Español"), rows(languages));

        // Row 1 is Deutsch, in the order asserted just above.
        pick(languages, 1);
        assertEquals("Deutsch", MainActivity.loadLanguage());
        // The server update happens off the test thread, so the test polls for up to 5000 ms for a
        // device record whose lang is "de".
        assertTrue(Start.await(() -> serverRecords("device").stream().anyMatch(d -> "de".equals(d.get("lang"))), 5000));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(first_screen.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());

        // The restart intent is replayed into a new home activity to check that the stored
        // language reached its resources and its own menu.
        Activity again = Robolectric.buildActivity(first_screen.class, restart).setup().get();
        assertEquals(Locale.GERMAN, again.getResources().getConfiguration().locale);
        assertEquals("de", MainActivity.detectLanguageCode());
        assertEquals(Arrays.asList("English", "Deutsch*", "Español"), rows(openMenu(again, R.id.entry_language)));
    }

    @Test
    public void offlineTheLanguageIsStoredWithoutTellingTheServer() throws Exception {
        Activity home = openHome();
        // The network is turned off after the home screen opened, so only the language change
        // happens offline.
        Start.setNetwork(false);
        int before = serverRecords("device").size();
        pick(openMenu(home, R.id.entry_language), 2);
        assertEquals("Español", MainActivity.loadLanguage());
        assertEquals("es", MainActivity.detectLanguageCode());
        // A fixed half-second pause gives any background send time to show up before the record
        // count is compared, and the count must be unchanged.
        Thread.sleep(500);
        assertEquals(before, serverRecords("device").size());
        assertEquals(first_screen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsMenusStoreTheirValueAndTheLauncherFollowsThem() throws Exception {
        Activity home = openHome();
        ListView update = openMenu(home, R.id.entry_update);
        assertEquals(Arrays.asList("Manual*", "Automatic"), rows(update));
        // Row 1 switches updates to Automatic. Reopening the frequency menu after row 2 is picked
        // confirms that "Every Month" was stored.
        pick(update, 1);
        ListView frequency = openMenu(home, R.id.entry_update_frequency);
        assertEquals(Arrays.asList("Every day", "Every Week*", "Every Month"), rows(frequency));
        pick(frequency, 2);
        assertEquals(Arrays.asList("Every day", "Every Week", "Every Month*"), rows(openMenu(home, R.id.entry_update_frequency)));
        // the third row of a settings menu leaves the language alone
        assertEquals("English", MainActivity.loadLanguage());

        // Automatic: the home the launcher opens starts the sync
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // launch() is an inherited helper. Here its intent must name the home screen, and it is
        // replayed below.
        Intent next = launch();
        assertEquals(first_screen.class.getName(), next.getComponent().getClassName());
        Activity home2 = Robolectric.buildActivity(first_screen.class, next).setup().get();
        // Started services were cleared just before, so this service comes from the new home
        // activity's setup.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MySimpleService.class.getName(), sync.getComponent().getClassName());

        // Business: the launcher opens the business list
        ListView page = openMenu(home2, R.id.entry_default_page);
        assertEquals(Arrays.asList("Main*", "Business"), rows(page));
        // Row 1 is Business, so the next launch must target the business list instead of the home
        // screen.
        pick(page, 1);
        assertEquals(commercial_list_screen.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void inGermanTheFrequencyMenuShowsGermanWordsAndTicksTheStoredValue() throws Exception {
        // Only the language is overwritten after @Before has reset the row, so the frequency is
        // still "Every Week" and its German label carries the tick.
        execute("UPDATE pribevan_settings SET language='Deutsch' WHERE id='1'");
        ListView frequency = openMenu(openHome(), R.id.entry_update_frequency);
        assertEquals(Arrays.asList("Täglich", "Wöchentlich*", "Monatlich"), rows(frequency));
        pick(frequency, 0);
        // The database keeps the English value "Every day" even though the menu showed the German
        // label for row 0.
        assertEquals("Every day", query("SELECT update_frequency FROM pribevan_settings").get(0).get(0));
    }
}
