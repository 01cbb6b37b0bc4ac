/*
 * Covers the branches map reached from an installed card's detail screen. installedCard installs a
 * card through ProfilerInstallTask and opens commercial_list_detail_screen for it; tapRow finds a
 * row by its label, clicks it and returns the intent it starts, which opens Map_baranches. The
 * markers come from the "lat_longi" extra. Tapping a marker fills the title and snippet views, and
 * dragging one onto the delete-marker button installs that branch and opens its detail screen.
 * Both helpers are static and package-visible, and Map_draw_routeTest reuses them.
 */
package com.pribevan.profiler.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profiler.LoyaltyDatabase;
import app.profiler.ProfilerInstallTask;
import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class Map_baranchesTest extends Phone {
    private Application app;

    /**
     * Every test starts from a prepared device and database, with the network on so the install
     * task can reach the server.
     */
    @Before
    public void device() throws Exception {
        Start.prepareDevice();
        app = RuntimeEnvironment.getApplication();
        LoyaltyDatabase.getInstance(app).prepareDatabase();
        Start.setNetwork(true);
    }

    /** Taps the detail screen's row whose texts start with the given label; returns the screen it opens. */
    static Intent tapRow(commercial_list_detail_screen detail, String label) {
        // Rows are found by their text rather than by position, so group and child views are built
        // from the adapter only to be read.
        ExpandableListView list = detail.getExpandableListView();
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // A group with no children is never checked, because the inner loop does not run for it.
        for (int g = 0; g < rows.getGroupCount(); g++) {
            for (int c = 0; c < rows.getChildrenCount(g); c++) {
                // The label plus "\n" must begin a row's texts, so a label that is only a prefix
                // of a longer first line does not match.
                boolean group = texts(rows.getGroupView(g, true, null, list)).startsWith(label + "\n");
                // When the group header matches, the match happens with c at 0, so that group's
                // first child is the one clicked.
                if (group || texts(rows.getChildView(g, c, false, null, list)).startsWith(label + "\n")) {
                    // A child has a flat list position only while its group is expanded, so the
                    // group is expanded before the click.
                    list.expandGroup(g);
                    shadowOf(Looper.getMainLooper()).idle();
                    // getPackedPositionForChild packs the group and child indices;
                    // getFlatListPosition turns them into the list index that performItemClick
                    // needs.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    // Gives null if the click started no activity.
                    return shadowOf(detail).getNextStartedActivity();
                }
            }
        }
        // Reached only when no row in any group begins with the label.
        throw new AssertionError("no row " + label);
    }

    /** A business card as the app installs it from the server, opened on its detail screen. */
    static commercial_list_detail_screen installedCard(Application app, String ucid) throws Exception {
        // The listener ignores progress and cancellation; the ucid argument picks the card, and
        // the other string arguments are left empty.
        ProfilerInstallTask install = new ProfilerInstallTask(app);
        install.startInstall(new com.pribevan.MainActivity.InstallListener() {
            public void updateProgress(String message) {
            }

            public void onTaskCancelled() {
            }
        }, "others", "commercial", ucid, "", null, "", "", "", "", app);
        install.execute();
        // The detail screen is built only after the AsyncTask status reaches FINISHED, so the card
        // is already in the database.
        assertTrue(Start.await(() -> install.getStatus() == AsyncTask.Status.FINISHED, 10000));
        return Robolectric.buildActivity(commercial_list_detail_screen.class, new Intent(app, commercial_list_detail_screen.class)
                .putExtra("ucid", ucid).putExtra("view", "commercial").putExtra("foc_pos1", "0").putExtra("exp_pos", "0")).setup().get();
    }

    @Test
    public void branchesMapShowsTheBranchesAndADropOnTheButtonInstallsOne() throws Exception {
        commercial_list_detail_screen detail = installedCard(app, "R7D3W9XB");
        // The recommend row is tapped on a second screen built from the same intent, which leaves
        // detail free for the branch row.
        Intent recommended = tapRow(Robolectric.buildActivity(commercial_list_detail_screen.class, detail.getIntent()).setup().get(),
                app.getString(R.string.werecommend));
        assertEquals(Map_baranches.class.getName(), recommended.getComponent().getClassName());
        // The recommended list's first record starts with its ucid and name, with fields joined by
        // "~/".
        assertTrue(recommended.getStringExtra("lat_longi").startsWith("5VG7I3L7~/Linden Cafe~/"));

        Intent open = tapRow(detail, app.getString(R.string.branchadd));
        assertEquals(Map_baranches.class.getName(), open.getComponent().getClassName());
        Map_baranches screen = Robolectric.buildActivity(Map_baranches.class, open).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The card has a single branch, so exactly one marker is drawn.
        assertEquals(1, map[0].getMarkers().size());
        Marker branch = map[0].getMarkers().get(0);
        assertEquals(52.524, branch.getPosition().latitude, 0.0011);
        map[0].tapMarker(branch.getId());
        // The tap fills the screen's own title and snippet views; the snippet holds the street on
        // one line and the postcode and city on the next.
        assertEquals("Green Fork Mitte", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("Oranienburger Strasse 20\n10178 Berlin", ((TextView) screen.findViewById(R.id.snippet)).getText().toString());

        View button = screen.findViewById(R.id.ibDeleteMarker);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // A drop on the button's top-left screen point counts as a drop on the button.
        map[0].dragMarker(branch.getId(), map[0].getProjection().fromScreenLocation(new Point(at[0], at[1])));
        Intent[] next = new Intent[1];
        assertTrue(Start.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000));
        assertEquals(commercial_list_detail_screen.class.getName(), next[0].getComponent().getClassName());
        // The detail screen gets the branch's own ucid, not the parent card's.
        assertEquals("G5T8V2LM", next[0].getStringExtra("userid"));
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(app);
        db.openDatabase();
        // Exactly one ACTIVE row for the branch shows that it was installed, and only once.
        assertEquals(1, db.query("SELECT ucid FROM commercial WHERE ucid='G5T8V2LM' AND profiler_status='ACTIVE'", null).size());
    }

    @Test
    public void aBranchWhoseAddressIsNotFoundLeavesTheOthersTheirOwnNames() throws Exception {
        // The first branch's address is one that is not found, so it gets no marker; the remaining
        // marker must keep its own title instead of taking the first record's name.
        Intent open = new Intent(app, Map_baranches.class).putExtra("view", "commercial").putExtra("userid", "R7D3W9XB")
                .putExtra("lat_longi", "X1X1X1X1~/Old Fork~/Restaurant~/Nowhere Lane 1~/0.0,0.0~~/G5T8V2LM~/Green Fork Mitte~/Restaurant~/Oranienburger Strasse 20~/52.524,13.398");
        Map_baranches screen = Robolectric.buildActivity(Map_baranches.class, open).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map[0].getMarkers().size());
        assertEquals("Green Fork Mitte", map[0].getMarkers().get(0).getTitle());
    }
}
