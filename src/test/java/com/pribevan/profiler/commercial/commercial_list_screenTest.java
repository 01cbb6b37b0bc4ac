/*
 * Robolectric tests of the business card list, driven as a user would drive it. Cards are
 * installed by running CaptureActivity with a scan result, the screen is rebuilt whenever fresh
 * state is needed, and rows are read back from the adapter, skipping the pull header at position
 * 0. Removal goes through a row's long-press options and the confirm dialog, and a refresh is
 * triggered by calling the list's private refresh listener through reflection. Effects on the test
 * server are checked with serverCards and serverRecords from the Phone base, and the @Before
 * method empties the tables so cards from one test never show in another.
 */
package com.pribevan.profiler.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;

import com.pribevan.QRScanner.CaptureActivity;
import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.profiler.personal.ListPopupDialog;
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
import java.util.Map;

import standin.Phone;
import standin.Start;

/** The business card list: its rows, search, row actions, removing a card and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class commercial_list_screenTest extends Phone {

    @Before
    public void device() throws Exception {
        Start.prepareDevice();
        LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        // the tests of a class share the database: each starts with no cards and no sign-in
        execute("DELETE FROM commercial");
        execute("DELETE FROM personal");
    }

    /** Installs a card as the QR scanner does. */
    private static void install(String ucid) throws Exception {
        // The card's ucid is passed as SCAN_RESULT, the way a scan delivers it.
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("SCAN_RESULT", ucid);
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Each install waits for the scanner to move on, so later steps find the card stored.
        assertTrue(Start.await(() -> shadowOf(scanner).getNextStartedActivity() != null, 10000));
    }

    private static commercial_list_screen openList() {
        // Each call builds a new activity that loads the list again, which is why tests reopen it
        // to see changes.
        return Robolectric.buildActivity(commercial_list_screen.class).setup().get();
    }

    /** The business names the list shows, in order (position 0 is the pull header). */
    private static List<String> names(commercial_list_screen screen) {
        ListView list = screen.getListView();
        List<String> names = new ArrayList<>();
        // A hidden list yields no names, which is how a search with no match reads as an empty
        // list.
        if (list.getVisibility() != View.VISIBLE) return names;
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.business_name)).getText().toString());
        return names;
    }

    @Test
    public void listShowsTheStoredCardsSearchesThemAndOpensTheirDetails() throws Exception {
        install("R7D3W9XB");
        install("B2H6N5JC");
        install("5VG7I3L7");
        commercial_list_screen screen = openList();
        // Rows come out in alphabetical order of name, not in the order the three cards were
        // installed.
        assertEquals(Arrays.asList("City Books", "Green Fork", "Linden Cafe"), names(screen));

        EditText search = screen.findViewById(R.id.searchlist);
        // A two-letter lowercase query keeps the one matching card, and clearing the text brings
        // all three back.
        search.setText("gr");
        assertEquals(Arrays.asList("Green Fork"), names(screen));
        search.setText("nothing like it");
        assertEquals(Arrays.asList(), names(screen));
        search.setText("");
        assertEquals(Arrays.asList("City Books", "Green Fork", "Linden Cafe"), names(screen));

        // a tap on the second row opens that card's details
        ListView list = screen.getListView();
        // Position 2 is the second card, because position 0 is the pull header; here that is the
        // card installed first.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(commercial_list_detail_screen.class.getName(), detail.getComponent().getClassName());
        assertEquals("R7D3W9XB", detail.getStringExtra("ucid"));

        // a long press on the first row offers its options; "View" opens its details
        screen = openList();
        list = screen.getListView();
        // The long-click listener is called directly with position 1, the first card.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof ListPopupDialog);
        ListView rows = options.findViewById(R.id.listview4);
        // Option 2 of the ListPopupDialog is View, so the detail intent carries the first row's
        // ucid.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("B2H6N5JC", detail.getStringExtra("ucid"));
    }

    /** Removes the card through its row's options, as a user does, and returns the list screen. */
    private static commercial_list_screen remove(String name) {
        commercial_list_screen screen = openList();
        // One is added to the index from names for the header row; a name not shown gives indexOf
        // -1 and so row 0, the header.
        int row = names(screen).indexOf(name) + 1;
        ListView list = screen.getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listview4);
        // Option 0 of the row menu is removal, which raises an ActionDialog whose button1
        // confirms.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ActionDialog);
        confirm.findViewById(R.id.button1).performClick();
        // The screen is returned so callers can see what it started after the confirm.
        return screen;
    }

    /** Pulls the list down far enough to refresh it. */
    private static void pull(commercial_list_screen screen) throws Exception {
        RefreshableListView list = (RefreshableListView) screen.getListView();
        // refreshListener is private, so reflection reads it and calls onRefresh as a finished
        // pull would; the name must match the field exactly.
        java.lang.reflect.Field listener = RefreshableListView.class.getDeclaredField("refreshListener");
        listener.setAccessible(true);
        ((RefreshableListView.OnRefreshListener) listener.get(list)).onRefresh(list);
    }

    private static boolean serverHas(String ucid) {
        // True while the test server still lists the ucid among the ids serverCards reports.
        return serverCards().contains(ucid);
    }

    @Test
    public void removingACardDeletesItHereAndOnTheServer() throws Exception {
        storeOwnProfile(USER);
        install("K4M8Q2TZ");
        install("R7D3W9XB");
        commercial_list_screen screen = remove("Sunrise Bakery");
        // Removal on the server completes asynchronously, so it is awaited before the local row is
        // checked.
        assertTrue(Start.await(() -> !serverHas("K4M8Q2TZ"), 10000));
        assertTrue(query("SELECT ucid FROM commercial WHERE ucid=?", "K4M8Q2TZ").isEmpty());
        // After a removal the screen starts commercial_list_screen again, its next started
        // activity.
        assertEquals(commercial_list_screen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(names(openList()).contains("Sunrise Bakery"));

        // offline the card is only marked removed; the next pull to refresh removes it on the server
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection; the original NetworkInfo is kept
        // so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        remove("Green Fork");
        // Offline the row stays with profiler_status REMOVED, yet a fresh list already hides it
        // and the server still has the card.
        assertEquals("REMOVED", query("SELECT profiler_status FROM commercial WHERE ucid=?", "R7D3W9XB").get(0).get(0));
        assertFalse(names(openList()).contains("Green Fork"));
        assertTrue(serverHas("R7D3W9XB"));
        shadowOf(cm).setActiveNetworkInfo(network);
        pull(openList());
        assertTrue(Start.await(() -> !serverHas("R7D3W9XB"), 10000));
    }

    @Test
    public void pullToRefreshUpdatesTheCardsThatChanged() throws Exception {
        storeOwnProfile(USER);
        install("G5T8V2LM");
        // the stored card is older than the server's
        execute("UPDATE commercial SET business_name='Old name', date_stamp='2020-01-01 00:00:00' WHERE ucid='G5T8V2LM'");
        commercial_list_screen screen = openList();
        assertTrue(names(screen).contains("Old name"));

        pull(screen);
        // names is polled on the same screen, so the refresh must reload the shown list without it
        // being reopened.
        assertTrue(Start.await(() -> names(screen).contains("Green Fork Mitte"), 10000));
        assertFalse(names(screen).contains("Old name"));
        // The stored date_stamp takes the server's value, showing the newer record was written
        // back.
        assertEquals("2026-12-01 12:00:00", query("SELECT date_stamp FROM commercial WHERE ucid=?", "G5T8V2LM").get(0).get(0));
    }

    @Test
    public void recommendingACardMailsItThroughTheServer() throws Exception {
        storeOwnProfile(USER);
        install("5VG7I3L7");
        Robolectric.buildActivity(com.pribevan.MainActivity.first_screen.class).setup();
        commercial_list_screen screen = openList();
        ListView list = screen.getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listview4);
        // Option 1 of the row menu opens a second list dialog; its row 1 starts send_mail with the
        // card's ucid as DATA.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        ListView recommend = ShadowDialog.getLatestDialog().findViewById(R.id.listview4);
        recommend.performItemClick(recommend.getAdapter().getView(1, null, recommend), 1, 1);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals("5VG7I3L7", mail.getStringExtra("DATA"));

        // send_mail is built from the captured intent so it gets the DATA extra the list passed.
        com.pribevan.profiler.personal.send_mail send = Robolectric.buildActivity(com.pribevan.profiler.personal.send_mail.class, mail).setup().get();
        ((EditText) send.findViewById(R.id.mail_address)).setText("friend@mail.example");
        send.findViewById(R.id.mail_send).performClick();
        // Sending ends with the activity finishing and the send_mail_sent toast.
        assertTrue(Start.await(send::isFinishing, 10000));
        assertEquals(send.getString(R.string.send_mail_sent), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The first mail record on the test server must name the card, the typed address and the
        // signed-in user.
        Map<String, String> sent = serverRecords("mail").get(0);
        assertEquals("5VG7I3L7", sent.get("profile"));
        assertEquals("friend@mail.example", sent.get("to"));
        assertEquals(USER, sent.get("from"));
    }
}
