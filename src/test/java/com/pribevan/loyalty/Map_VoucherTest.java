/*
 * Follows the voucher list's map link to Map_Voucher. The started intent's lat_longi extra holds
 * one entry per offer, separated by "~~/", and the map must show that many markers. The category
 * spinner then narrows the map to one cafe marker and is switched back and forth a hundred times,
 * each time still showing one marker. Finally, the cafe marker is dragged onto the delete-marker
 * button, which must open the detail screen for voucher R1 and store it against its business.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.profiler.LoyaltyDatabase;
import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class Map_VoucherTest extends Phone {
    private Application app;

    @Before
    public void device() throws Exception {
        app = locatableDevice();
        storeOwnProfile(USER); // signed in as the stand-in server's user
        Start.setNetwork(true);
    }

    @Test
    public void vouchersAroundOpenTheirMapAndADropOnTheButtonGetsOne() throws Exception {
        Start.setLocation(52.52, 13.40);
        vouchers list = Robolectric.buildActivity(vouchers.class).setup().get();
        list.findViewById(R.id.map_link).performClick();
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent. One without a component does not end the wait,
        // and the next poll moves past it.
        assertTrue(Start.await(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null && next[0].getComponent() != null, 10000));
        assertEquals(Map_Voucher.class.getName(), next[0].getComponent().getClassName());
        // A value such as "a~~/b~~/c" splits into three pieces, so three markers are expected.
        int offers = next[0].getStringExtra("lat_longi").split("~~/").length;

        // The captured intent is replayed to build the map screen with the same offers.
        Activity screen = Robolectric.buildActivity(Map_Voucher.class, next[0]).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertTrue(Start.await(() -> map[0] != null && map[0].getMarkers().size() == offers, 5000));
        Spinner categories = screen.findViewById(R.id.area_val);
        assertEquals(app.getString(R.string.show_all), categories.getSelectedItem());
        for (int i = 0; i < categories.getCount(); i++) if (categories.getItemAtPosition(i).equals("Cafe")) categories.setSelection(i);
        assertTrue(Start.await(() -> map[0].getMarkers().size() == 1, 5000));
        // switching between two filters again and again: the new markers' numbers pass 100
        int cafe = categories.getSelectedItemPosition();
        LatLng cafeAt = map[0].getMarkers().get(0).getPosition();
        for (int n = 1; n <= 100; n++) {
            // Even n selects the cafe, and odd n the entry just before it. With the cafe at
            // position 3, n=1 picks 2 and n=2 picks 3, so the cafe must not be the first entry.
            categories.setSelection(n % 2 == 0 ? cafe : cafe - 1);
            // Computed outside the lambda so it can be captured as an effectively final value.
            // Each step needs exactly one marker, at the cafe's position exactly when the cafe is
            // selected.
            boolean atCafe = n % 2 == 0;
            assertTrue(Start.await(() -> map[0].getMarkers().size() == 1 && map[0].getMarkers().get(0).getPosition().equals(cafeAt) == atCafe, 5000));
        }

        // the user holds the cafe's voucher on the server: dropping its marker on the button gets it
        View button = screen.findViewById(R.id.ibDeleteMarker);
        // getLocationOnScreen fills x then y of the button's top-left corner, and the projection
        // turns that pixel into the map position where the marker is dropped.
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        map[0].dragMarker(map[0].getMarkers().get(0).getId(), map[0].getProjection().fromScreenLocation(new Point(at[0], at[1])));
        // The drop triggers a server request, so the test polls up to 15 s for the detail screen
        // to be started.
        assertTrue(Start.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 15000));
        assertEquals(loyalty_list_detail_screen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("R1", next[0].getStringExtra("ucid"));
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(app);
        db.openDatabase();
        // The voucher R1 must now be stored locally under its business.
        assertEquals("5VG7I3L7", db.query("SELECT bus_ucid FROM loyalty_program WHERE reward_id='R1'", null).get(0).get(0));
    }
}
