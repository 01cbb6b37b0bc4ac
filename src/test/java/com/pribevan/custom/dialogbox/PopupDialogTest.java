package com.pribevan.custom.dialogbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;

import com.pribevan.MainActivity.MySimpleService;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.flash_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class PopupDialogTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.startServer();
    }

    /** The settings row as the asset ships it (the tests of this class share the database). */
    @Before
    public void device() throws Exception {
        Start.prepareDevice();
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.prepareDatabase();
        db.openDatabase();
        db.execute("UPDATE pribevan_settings SET language='English', update_type='Manual', update_frequency='Every Week', default_page='Main' WHERE id='1'");
        db.close();
    }

    /** The launcher, as the device starts it, until the screen it opens. */
    private static Intent launch() throws Exception {
        Activity splash = Robolectric.buildActivity(flash_screen.class).setup().get();
        assertTrue(Start.await(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static ListView openMenu(Activity home, int entry) {
        home.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview4);
    }

    /** The row labels, the ticked one marked with "*". */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv)).getText()
                    + (row.findViewById(R.id.image_tick).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return out;
    }

    private static void pick(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> serverRecords(String kind) throws Exception {
        Field data = Class.forName("standin.StandInServer").getDeclaredField("data");
        data.setAccessible(true);
        return new ArrayList<>(((Map<String, List<Map<String, String>>>) data.get(null)).getOrDefault(kind, new ArrayList<>()));
    }

    @Test
    public void pickedLanguageIsStoredSentToTheServerAndHomeRestartsInIt() throws Exception {
        Activity home = Robolectric.buildActivity(first_screen.class, launch()).setup().get();
        ListView languages = openMenu(home, R.id.entry_language);
        assertEquals(Arrays.asList("English*", "Deutsch", "Español"), rows(languages));

        pick(languages, 1);
        assertEquals("Deutsch", MainActivity.loadLanguage());
        assertTrue(Start.await(() -> {
            try {
                return serverRecords("device").stream().anyMatch(d -> "de".equals(d.get("lang")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5000));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(first_screen.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());

        Activity again = Robolectric.buildActivity(first_screen.class, restart).setup().get();
        assertEquals(Locale.GERMAN, again.getResources().getConfiguration().locale);
        assertEquals("de", MainActivity.detectLanguageCode());
        assertEquals(Arrays.asList("English", "Deutsch*", "Español"), rows(openMenu(again, R.id.entry_language)));
    }

    @Test
    public void offlineTheLanguageIsStoredWithoutTellingTheServer() throws Exception {
        Activity home = Robolectric.buildActivity(first_screen.class, launch()).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = serverRecords("device").size();
        pick(openMenu(home, R.id.entry_language), 2);
        assertEquals("Español", MainActivity.loadLanguage());
        assertEquals("es", MainActivity.detectLanguageCode());
        Thread.sleep(500);
        assertEquals(before, serverRecords("device").size());
        assertEquals(first_screen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsMenusStoreTheirValueAndTheLauncherFollowsThem() throws Exception {
        Activity home = Robolectric.buildActivity(first_screen.class, launch()).setup().get();
        ListView update = openMenu(home, R.id.entry_update);
        assertEquals(Arrays.asList("Manual*", "Automatic"), rows(update));
        pick(update, 1);
        ListView frequency = openMenu(home, R.id.entry_update_frequency);
        assertEquals(Arrays.asList("Every day", "Every Week*", "Every Month"), rows(frequency));
        pick(frequency, 2);
        assertEquals(Arrays.asList("Every day", "Every Week", "Every Month*"), rows(openMenu(home, R.id.entry_update_frequency)));
        // the third row of a settings menu leaves the language alone
        assertEquals("English", MainActivity.loadLanguage());

        // Automatic: the home the launcher opens starts the sync
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Intent next = launch();
        assertEquals(first_screen.class.getName(), next.getComponent().getClassName());
        Activity home2 = Robolectric.buildActivity(first_screen.class, next).setup().get();
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MySimpleService.class.getName(), sync.getComponent().getClassName());

        // Business: the launcher opens the business list
        ListView page = openMenu(home2, R.id.entry_default_page);
        assertEquals(Arrays.asList("Main*", "Business"), rows(page));
        pick(page, 1);
        assertEquals(commercial_list_screen.class.getName(), launch().getComponent().getClassName());
    }
}
