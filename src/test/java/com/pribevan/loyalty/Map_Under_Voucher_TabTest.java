/*
 * Opens the wallet's vouchers-tab activity directly at a set location and reads the map it builds.
 * Near the first location, the map gets at least three markers. Filtering to one category leaves a
 * single marker, tapping it shows its category, and confirming the info window's dialog obtains
 * the voucher. That opens its detail screen and stores both the voucher and an active business
 * card. At the second location, the test only waits for the dialog that reports no voucher nearby.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.profiler.LoyaltyDatabase;
import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class Map_Under_Voucher_TabTest extends Phone {
    private Application app;

    @Before
    public void device() throws Exception {
        // The inherited locatableDevice returns the application, and Start.setLocation later moves
        // its position.
        app = locatableDevice();
        storeOwnProfile(USER); // signed in as the stand-in server's user
        Start.setNetwork(true);
    }

    /** The wallet's vouchers tab when no voucher is held (Robolectric does not run tab contents). */
    private Activity openTab() {
        return Robolectric.buildActivity(Map_Under_Voucher_Tab.class,
                new Intent(app, Map_Under_Voucher_Tab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
    }

    @Test
    public void vouchersNearMeShowOnTheMapAndTheInfoWindowGetsOne() throws Exception {
        Start.setLocation(52.52, 13.40);
        Activity tab = openTab();
        // A one-element array lets the callback store the map, because a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) tab.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Markers arrive after the map callback and the location lookup, so the test polls until
        // at least three are shown.
        assertTrue(Start.await(() -> map[0] != null && map[0].getMarkers().size() >= 3, 10000));
        Spinner categories = tab.findViewById(R.id.area_val);
        assertEquals(app.getString(R.string.show_all), categories.getSelectedItem());

        // Selects the last entry equal to "Bookshop". The filter then has to narrow the map to one
        // marker.
        for (int i = 0; i < categories.getCount(); i++) if (categories.getItemAtPosition(i).equals("Bookshop")) categories.setSelection(i);
        assertTrue(Start.await(() -> map[0].getMarkers().size() == 1, 5000));
        Marker books = map[0].getMarkers().get(0);
        map[0].tapMarker(books.getId());
        assertEquals("Bookshop", ((TextView) tab.findViewById(R.id.bus_type_tv)).getText().toString());
        map[0].tapInfoWindow(books.getId());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();   // "get" confirmed

        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the consumed intent for the asserts that
        // follow.
        assertTrue(Start.await(() -> (next[0] = shadowOf(tab).getNextStartedActivity()) != null, 15000));
        assertEquals(loyalty_list_detail_screen.class.getName(), next[0].getComponent().getClassName());
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(app);
        db.openDatabase();
        // The intent's ucid extra is a reward_id, and this query must find the business the
        // obtained voucher belongs to.
        assertEquals("B2H6N5JC", db.query("SELECT bus_ucid FROM loyalty_program WHERE reward_id=?",
                new String[]{next[0].getStringExtra("ucid")}).get(0).get(0));
        // Obtaining the voucher must also leave exactly one ACTIVE commercial row for that
        // business.
        assertEquals(1, db.query("SELECT ucid FROM commercial WHERE ucid='B2H6N5JC' AND profiler_status='ACTIVE'", null).size());
    }

    @Test
    public void noVoucherAroundIsReported() throws Exception {
        Start.setLocation(-33.9, 18.4);
        Activity tab = openTab();
        String none = app.getString(R.string.no_voucher_around);
        // Waits until the latest dialog shows the no_voucher_around text, using the inherited
        // latestDialogTexts.
        assertTrue(Start.await(() -> ShadowDialog.getLatestDialog() != null && latestDialogTexts().contains(none), 10000));
    }
}
