/*
 * Robolectric tests of the wallet's points tab for two cards, Green Fork and Sunrise Bakery,
 * listed in that order by name. Before each test the user is signed in and PointsUpdater2 fetches
 * the points of both cards, passed as one '#'-joined string. NAME_ASCENDING runs the methods by
 * name, so the a_, b_ and c_ tests all run before the redeem test, while the bakery still has its
 * points on the server. Helpers open the points tab from the wallet, lay out its lists so rows can
 * be read, and collect every text of the latest dialog into one string.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribevan.version.R;

import app.profiler.LoyaltyDatabase;
import app.profiler.PointsUpdater2;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class pointsTest extends Phone {

    /** Anna signed in with the cards of Sunrise Bakery and Green Fork, their points fetched as the sync does. */
    @Before
    public void signedInWithPoints() throws Exception {
        signInWithCards("K4M8Q2TZ", "R7D3W9XB");
        PointsUpdater2.updatePoints("U4K7P2M9Q", "K4M8Q2TZ#R7D3W9XB", RuntimeEnvironment.getApplication());
    }

    /** The wallet's points tab, as My_Wallet hands it its content. */
    static Activity pointsTab() {
        Application app = RuntimeEnvironment.getApplication();
        // The "selectTab" extra "0" opens the wallet on the points tab; the points activity is
        // built from that tab's content intent.
        My_Wallet wallet = Robolectric.buildActivity(My_Wallet.class, new Intent(app, My_Wallet.class).putExtra("selectTab", "0")).setup().get();
        Intent content = shadowOf(shadowOf(wallet.tabHost).getCurrentTabSpec()).getContentAsIntent();
        return Robolectric.buildActivity(points.class, content).setup().get();
    }

    static ListView list(Activity a) {
        return list(a, android.R.id.list);
    }

    static ListView list(Activity a, int id) {
        // The list is passed through laidOut before tests read rows from it with getChildAt.
        return laidOut((ListView) a.findViewById(id));
    }

    static String dialogText() {
        // Messages can sit in different views of a dialog, so all its texts are joined with '|'
        // and searched as one string.
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View v, StringBuilder out) {
        // Walks the tree depth first; buttons are TextViews too, so their labels are collected as
        // well.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void b_infoShowsTheBusinessesStoredPointFigures() throws Exception {
        Activity points = pointsTab();
        // Row 1 is Sunrise Bakery; its info button opens Redeem_Info for that business.
        list(points).getChildAt(1).findViewById(R.id.info_but).performClick();
        Intent open = shadowOf(points).getNextStartedActivity();
        assertEquals(Redeem_Info.class.getName(), open.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(Redeem_Info.class, open).setup().get();
        ListView rows = list(info, R.id.list_item);
        assertEquals("POINTS FROM SUNRISE BAKERY", text(info.getWindow().getDecorView(), R.id.contents_text_view));
        // Each row pairs a label with a value; row 0 is not checked.
        assertEquals("TEMPORARY POINTS 180", text(rows.getChildAt(1), R.id.business_name) + " " + text(rows.getChildAt(1), R.id.info_val));
        assertEquals("AVAILABLE POINTS 570", text(rows.getChildAt(2), R.id.business_name) + " " + text(rows.getChildAt(2), R.id.info_val));
        assertEquals("MINIMUM POINTS TO REDEEM 500", text(rows.getChildAt(3), R.id.business_name) + " " + text(rows.getChildAt(3), R.id.info_val));
    }

    // runs before the redeem below, while the bakery still has its points on the server
    @Test
    public void a_belowTheMinimumOrOfflineNothingIsRedeemed() throws Exception {
        Activity points = pointsTab();
        ListView list = list(points);
        // Green Fork: 250 of 1000 points
        list.getChildAt(0).findViewById(R.id.sales_but).performClick();
        assertTrue(dialogText(), dialogText().contains("You need at least 1000 points to redeem."));
        // A null active network makes the phone offline, so the bakery, which has enough points,
        // gets the connection message instead.
        shadowOf(points.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        list.getChildAt(1).findViewById(R.id.sales_but).performClick();
        assertTrue(dialogText(), dialogText().contains("Unable to connect to the server."));
        // The condition is never true, so this only lets 500 pass, giving any background work time
        // to start an activity before the check below.
        Start.await(() -> false, 500);
        assertEquals(null, shadowOf(points).getNextStartedActivity());
    }

    @Test
    public void c_aBusinessWithoutACurrencyStillShowsItsTip() throws Exception {
        // With an empty currency the tip keeps the space before the amount: " 5.00" instead of "€
        // 5.00".
        execute("UPDATE commercial SET pos_currency='' WHERE ucid='K4M8Q2TZ'");
        ListView list = list(pointsTab());
        list.performItemClick(list.getChildAt(1), 1, 1);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(" 5.00", text(tip.getContentView(), R.id.canRedeemValue));
    }

    @Test
    public void redeemGivesTheServersCodeAndClosingItRefreshesThePoints() throws Exception {
        Activity points = pointsTab();
        ListView list = list(points);
        // rows by name: Green Fork, Sunrise Bakery
        View bakery = list.getChildAt(1);
        assertEquals("Sunrise Bakery", text(bakery, R.id.business_name));
        assertEquals("570", text(bakery, R.id.available_pt_val_val));
        assertEquals("180", text(bakery, R.id.temp_pt));
        // Tapping the row shows a popup tip on the application with the value the points can
        // redeem.
        list.performItemClick(bakery, 1, 1);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("€ 5.00", text(tip.getContentView(), R.id.canRedeemValue));
        // Tapping the tip asks the server for a code, so the next activity is polled for up to
        // 10000.
        tip.getContentView().performClick();
        assertTrue(Start.await(() -> shadowOf(points).peekNextStartedActivity() != null, 10000));
        Intent code = shadowOf(points).getNextStartedActivity();
        assertEquals(Redeem_screen.class.getName(), code.getComponent().getClassName());
        String redeemCode = code.getStringExtra("ucid");
        // The code from the server begins with "K4M8", the same four characters that start the
        // bakery's ucid.
        assertTrue(redeemCode, redeemCode.startsWith("K4M8"));
        // the code screen's manual tab shows it; closing it refreshes the points before the wallet opens
        Redeem_screen screen = Robolectric.buildActivity(Redeem_screen.class, code).setup().get();
        // Tab3 selects the manual-code tab; its content intent is then built as its own activity.
        screen.findViewById(R.id.Tab3).performClick();
        Intent manual = shadowOf(shadowOf(screen.tabHost).getCurrentTabSpec()).getContentAsIntent();
        Activity codeText = Robolectric.buildActivity(Redeem_Manual_Code.class, manual).setup().get();
        assertEquals(redeemCode, text(codeText.getWindow().getDecorView(), R.id.contents_text_view_head));
        codeText.findViewById(R.id.close_but).performClick();
        // Closing refreshes the points before the wallet opens, so the test waits for the screen
        // to finish first.
        assertTrue(Start.await(codeText::isFinishing, 10000));
        assertEquals(My_Wallet.class.getName(), shadowOf(codeText).getNextStartedActivity().getComponent().getClassName());
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(codeText);
        db.openDatabase();
        // After the refresh the bakery's available points are 0 while its 180 temporary points
        // remain.
        assertEquals(Arrays.asList("180", "0"), db.query("SELECT pos_temp_points, pos_available_points FROM commercial WHERE ucid='K4M8Q2TZ'", null).get(0));
    }
}
