/*
 * Drives the nearby-business map through Robolectric. The list screen's map links check network
 * and location, then open Map_Near_Business with a "lat_longi" extra. On that screen the markers,
 * the area spinner, the info windows and the delete-marker button lead either to the detail screen
 * or to a dialog. Each test sets the device's position and network through Start before clicking,
 * because the checks happen at click time: the third test flips the network between clicks and
 * gets different dialogs. Screens opened are read off the shadow activity's started-activity queue
 * by next, and mapOf needs the main looper drained before the map callback has run.
 */
package com.pribevan.profiler.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.profiler.LoyaltyDatabase;
import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class Map_Near_BusinessTest extends Phone {
    /**
     * Set before every test, and used to read string resources and to open the database.
     */
    private Application app;

    @Before
    public void device() throws Exception {
        app = locatableDevice();
        // The network is on by default so the map links reach the server; only the third test
        // turns it off, to get the connecting dialog.
        Start.setNetwork(true);
    }

    /** The next screen the activity opens (the permission request it also makes is skipped). */
    private static Intent next(Activity from) throws InterruptedException {
        // A one-slot array lets the lambda store the intent it polls, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Each poll takes an intent off the queue, so implicit intents with no component are
        // dropped on the way to the first explicit one; the assertion fails if none turns up
        // within 10000 ms.
        assertTrue(Start.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null, 10000));
        return next[0];
    }

    /**
     * getMapAsync hands the map over through a callback, so the map is caught in an array.
     */
    private static GoogleMap mapOf(Map_Near_Business screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Idling the main looper runs the posted callback; without it map[0] would still be null
        // when returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void businessesNearMeShowOnTheMapAndTheInfoWindowInstallsOne() throws Exception {
        // The device is placed near the businesses this test expects the server to report.
        Start.setLocation(52.52, 13.40);
        commercial_list_screen list = Robolectric.buildActivity(commercial_list_screen.class).setup().get();
        list.findViewById(R.id.map_link).performClick();
        Intent open = next(list);
        assertEquals(Map_Near_Business.class.getName(), open.getComponent().getClassName());
        // Records in the extra are joined by "~~/", so the split count is the business count; two
        // records give 2.
        int businesses = open.getStringExtra("lat_longi").split("~~/").length;

        Map_Near_Business screen = Robolectric.buildActivity(Map_Near_Business.class, open).setup().get();
        GoogleMap map = mapOf(screen);
        // the map opens on "show all": one marker a business
        assertTrue(Start.await(() -> map.getMarkers().size() == businesses, 5000));
        Spinner areas = screen.findViewById(R.id.area_val);
        assertEquals(app.getString(R.string.show_all), areas.getSelectedItem());

        // Selects the spinner row with that category; if none matched, the spinner would stay on
        // show all and the next wait would fail.
        for (int i = 0; i < areas.getCount(); i++) if (areas.getItemAtPosition(i).equals("Restaurant")) areas.setSelection(i);
        // Filtering by the category leaves two markers, the business and its branch, which are
        // checked by title below.
        assertTrue(Start.await(() -> map.getMarkers().size() == 2, 5000));
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        assertTrue(titles.contains("Green Fork") && titles.contains("Green Fork Mitte"));

        // The titles list was built in marker order, so an index into titles finds the matching
        // marker.
        Marker fork = map.getMarkers().get(titles.indexOf("Green Fork"));
        // The marker is tapped first to open its info window, the way a user would, before the
        // window itself is tapped.
        map.tapMarker(fork.getId());
        map.tapInfoWindow(fork.getId());
        Intent detail = next(screen);
        assertEquals(commercial_list_detail_screen.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the business's ucid under the "userid" extra.
        assertEquals("R7D3W9XB", detail.getStringExtra("userid"));
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(app);
        db.openDatabase();
        // Tapping the info window also installed the card, leaving an ACTIVE commercial row for
        // that ucid.
        assertEquals("Green Fork", db.query("SELECT business_name FROM commercial WHERE ucid='R7D3W9XB' AND profiler_status='ACTIVE'", null).get(0).get(0));
    }

    @Test
    public void theNearestMarkerAtTheAppsOwnCardsPlaceOpensACard() throws Exception {
        // This position is near the place of the app's own card, which the test expects to be the
        // first marker.
        Start.setLocation(52.5219, 13.4132);
        commercial_list_screen list = Robolectric.buildActivity(commercial_list_screen.class).setup().get();
        list.findViewById(R.id.map_link).performClick();
        Map_Near_Business screen = Robolectric.buildActivity(Map_Near_Business.class, next(list)).setup().get();
        GoogleMap map = mapOf(screen);
        // Any marker at all shows that the map has loaded its businesses.
        assertTrue(Start.await(() -> !map.getMarkers().isEmpty(), 5000));
        // The test relies on "m0" being the id of the first marker added, the one at the card's
        // place.
        map.tapMarker("m0");
        map.tapInfoWindow("m0");
        Activity card = Robolectric.buildActivity(commercial_list_detail_screen.class, next(screen)).setup().get();
        // The card must open, stay open and list at least one row.
        assertTrue(!card.isFinishing() && ((android.widget.ListView) card.findViewById(android.R.id.list)).getCount() > 0);
    }

    @Test
    public void nearbyLookupNeedsNetworkAndAFixAndReportsNothingAround() throws Exception {
        commercial_list_screen list = Robolectric.buildActivity(commercial_list_screen.class).setup().get();
        Start.setNetwork(false);
        list.findViewById(R.id.map_link).performClick();
        // With the network off, the click shows the connecting message instead of starting a
        // lookup.
        assertTrue(latestDialogTexts().contains(app.getString(R.string.body_connecting_msg)));

        Start.setNetwork(true);
        // A (0, 0) position is what this test uses to get the enable-location dialog from the
        // second map link.
        Start.setLocation(0, 0);
        list.findViewById(R.id.map_link1).performClick();
        assertTrue(latestDialogTexts().contains("Enable location!"));

        // far from every business: the server answers NOT_OK
        Start.setLocation(-33.9, 18.4);
        list.findViewById(R.id.map_link).performClick();
        String around = app.getString(R.string.no_business_around);
        assertTrue(Start.await(() -> latestDialogTexts().contains(around), 10000));
        // Drains every started intent: none may name a component, so no screen was opened after
        // the empty answer.
        for (Intent i; (i = shadowOf(list).getNextStartedActivity()) != null; ) assertEquals(null, i.getComponent());
    }

    @Test
    public void aRefusedInstallIsShownAndDroppingOnTheButtonInstalls() throws Exception {
        // Each record is ucid~/name~/category~/address~/lat,lng; the first record carries a code
        // that has no card behind it.
        Intent open = new Intent(app, Map_Near_Business.class).putExtra("view", "commercial_list")
                .putExtra("lat_longi", "ZZ0000ZZ~/Gone Shop~/Shop~/Nowhere 1~/52.5,13.4~~/K4M8Q2TZ~/Sunrise Bakery~/Bakery~/Oranienstrasse 40~/52.523,13.411");
        Map_Near_Business screen = Robolectric.buildActivity(Map_Near_Business.class, open).setup().get();
        GoogleMap map = mapOf(screen);
        assertTrue(Start.await(() -> map.getMarkers().size() == 2, 5000));
        // The markers come in record order, so the unknown code is first and the bakery second.
        Marker gone = map.getMarkers().get(0), bakery = map.getMarkers().get(1);
        map.tapMarker(gone.getId());
        map.tapInfoWindow(gone.getId());
        // Tapping the unknown code's info window fails the install, and the refusal appears as a
        // dialog.
        assertTrue(Start.await(() -> latestDialogTexts().contains("No business card with this code"), 10000));

        // a drop beside the button only puts the marker back
        View button = screen.findViewById(R.id.ibDeleteMarker);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // An offset of 400 px in each direction keeps the drop point off the button; 52.523 is the
        // latitude from the extra.
        map.dragMarker(bakery.getId(), map.getProjection().fromScreenLocation(new android.graphics.Point(at[0] + 400, at[1] - 400)));
        assertEquals(52.523, bakery.getPosition().latitude, 1e-9);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // A drop on the button's top-left screen point installs the bakery's card and opens its
        // detail screen with its ucid.
        map.dragMarker(bakery.getId(), map.getProjection().fromScreenLocation(new android.graphics.Point(at[0], at[1])));
        assertEquals("K4M8Q2TZ", next(screen).getStringExtra("userid"));
    }

    @Test
    public void showAllAgainReopensTheWholeMapAndBackReturnsToTheList() throws Exception {
        Intent open = new Intent(app, Map_Near_Business.class).putExtra("view", "commercial_list")
                .putExtra("lat_longi", "R7D3W9XB~/Green Fork~/Restaurant~/Bergmannstrasse 5~/52.489,13.395~~/B2H6N5JC~/City Books~/Bookshop~/Friedrichstrasse 100~/52.509,13.389");
        Map_Near_Business screen = Robolectric.buildActivity(Map_Near_Business.class, open).setup().get();
        Spinner areas = screen.findViewById(R.id.area_val);
        // Picking a category and then row 0, show all, makes the screen restart itself with a new
        // intent and finish; each idle lets the selection listener run.
        areas.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        areas.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = next(screen);
        assertTrue(screen.isFinishing());

        Map_Near_Business whole = Robolectric.buildActivity(Map_Near_Business.class, again).setup().get();
        // mapOf is called inside the poll, so each attempt fetches the restarted screen's map
        // again.
        assertTrue(Start.await(() -> mapOf(whole).getMarkers().size() == 2, 5000));
        // Back is sent straight to onKeyDown, and the screen answers it by starting the list
        // screen.
        whole.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(commercial_list_screen.class.getName(), next(whole).getComponent().getClassName());
    }
}
