/*
 * Follows a card's address row to Mapnew_mainActivity, then its route button to Map_draw_route,
 * then an options item to Map_route_instructions. DeviceGeocoder is registered through @Config as
 * a Robolectric shadow of Geocoder, so every address and reverse lookup in the test gets one fixed
 * address at 52.489, 13.395. With the device at 52.52, 13.40, the route polyline must run from the
 * device to that point. The step list must also survive the activity being recreated.
 */
package com.pribevan.profiler.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Map_draw_routeTest.DeviceGeocoder.class)
public class Map_draw_routeTest extends Phone {

    /** The device's geocoder, which Robolectric lacks: every place is at Bergmannstrasse 5. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * A reverse lookup ignores the coordinates and answers with the same single address as a
         * name lookup.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return getFromLocationName("", max);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address address = new Address(Locale.GERMANY);
            address.setAddressLine(0, "Bergmannstrasse 5");
            address.setAddressLine(1, "10961 Berlin");
            address.setLatitude(52.489);
            address.setLongitude(13.395);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void device() throws Exception {
        // The call is needed for its effect on the device; the test body fetches the application
        // again for itself.
        Application app = locatableDevice();
        // This position becomes the first point of the route.
        Start.setLocation(52.52, 13.40);
    }

    @Test
    public void addressMapRoutesToTheBusinessAndListsTheSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installs the card, opens its detail screen and taps the address row there.
        Intent open = Map_baranchesTest.tapRow(Map_baranchesTest.installedCard(app, "R7D3W9XB"), app.getString(R.string.contact_add));
        assertEquals(Mapnew_mainActivity.class.getName(), open.getComponent().getClassName());
        FragmentActivity address = Robolectric.buildActivity(Mapnew_mainActivity.class, open).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) address.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        Marker business = map[0].getMarkers().get(0);
        assertEquals("Green Fork", business.getTitle());
        // The business marker sits at the geocoder's latitude of 52.489.
        assertEquals(52.489, business.getPosition().latitude, 1e-9);

        address.findViewById(R.id.route_button).performClick();
        FragmentActivity route = Robolectric.buildActivity(Map_draw_route.class, shadowOf(address).getNextStartedActivity()).setup().get();
        ((SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.map_route)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The polyline only appears after the directions request answers, so the test waits for
        // it.
        assertTrue(Start.await(() -> !map[0].getPolylines().isEmpty(), 10000));
        Polyline line = map[0].getPolylines().get(0);
        // from the device's position to the business, as the directions service drew it
        assertEquals(Arrays.asList(new LatLng(52.52, 13.40), new LatLng(52.489, 13.395)), line.getPoints());
        assertEquals(0xff00b3fd, line.getColor());

        // Menu item id 3 is the one that opens the list of route steps.
        route.onOptionsItemSelected(new RoboMenuItem(3));
        Intent steps = shadowOf(route).getNextStartedActivity();
        assertEquals(Map_route_instructions.class.getName(), steps.getComponent().getClassName());
        ActivityController<Map_route_instructions> stepsScreen = Robolectric.buildActivity(Map_route_instructions.class, steps).setup();
        // a turned phone builds the screen again, and the steps stay
        ListView list = stepsScreen.recreate().get().findViewById(R.id.direct_list);
        assertEquals(1, list.getCount());
        // The single step's text names the destination's coordinates.
        assertEquals("Head to 52.489,13.395", list.getItemAtPosition(0).toString());
    }
}
