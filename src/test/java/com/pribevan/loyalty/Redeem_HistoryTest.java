/*
 * Signs in with one card, fetches its points with PointsUpdater2, and opens the points tab's
 * content activity. A swipe on that activity's first row must start Redeem_History, whose header,
 * period line and three rows are checked through the text of their visible TextViews. The first
 * row's receipt view is then clicked twice. With no active network, a dialog reports the
 * connection problem; with the network restored, a ReceiptDialog shows the online order's bill.
 * visibleTexts and collect flatten a view tree into one string, so a whole row can be compared
 * with one expected value.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.custom.dialogbox.ReceiptDialog;
import com.pribevan.version.R;

import app.profiler.PointsUpdater2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class Redeem_HistoryTest extends Phone {

    /** Anna signed in with the Green Fork card, its points fetched as the sync does. */
    @Before
    public void signedInWithPoints() throws Exception {
        signInWithCards("R7D3W9XB");
        // The fetch runs for the signed-in user and card right away, so the points exist before
        // any screen opens.
        PointsUpdater2.updatePoints("U4K7P2M9Q", "R7D3W9XB", RuntimeEnvironment.getApplication());
    }

    /** The texts of the visible text views in a view, each followed by "|". */
    static String visibleTexts(View v) {
        // A row holding a visible "Restaurant" and "Amount" yields "Restaurant|Amount|".
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    static void collect(View v, StringBuilder out) {
        // Pre-order, depth first. Visibility is checked on each TextView only, so a visible text
        // inside a hidden group is still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void swipingAPointsRowShowsItsHistoryAndAnOnlineReceiptOpensTheOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Tab "0" makes the wallet's current tab the points screen, whose content intent is
        // replayed below.
        My_Wallet wallet = Robolectric.buildActivity(My_Wallet.class, new Intent(app, My_Wallet.class).putExtra("selectTab", "0")).setup().get();
        Intent content = shadowOf(shadowOf(wallet.tabHost).getCurrentTabSpec()).getContentAsIntent();
        Activity points = Robolectric.buildActivity(points.class, content).setup().get();
        // The inherited laidOut lays the list out so its child rows exist and have positions.
        ListView list = laidOut(points.findViewById(android.R.id.list));
        // The vertical middle of the first row. A row of height 120 with top 0 gives y = 60.
        int y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // A down at x 100 and an up at x 900 on the same y, 100 ms apart, make a fast horizontal
        // swipe across the first row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 900, y, 0));
        Intent open = shadowOf(points).getNextStartedActivity();
        assertEquals(Redeem_History.class.getName(), open.getComponent().getClassName());

        Activity history = Robolectric.buildActivity(Redeem_History.class, open).setup().get();
        ListView rows = history.findViewById(R.id.list_item);
        // The history rows load asynchronously, so the test waits for the adapter before laying
        // the list out.
        assertTrue(Start.await(() -> rows.getAdapter() != null, 10000));
        laidOut(rows);
        assertEquals("GREEN FORK - HISTORY", ((TextView) history.findViewById(R.id.contents_text_view)).getText().toString());
        assertEquals("from 15.11.2026 to 02.12.2026", ((TextView) history.findViewById(R.id.contents_text_view2)).getText().toString());
        assertEquals(3, rows.getChildCount());
        // the receipt's word shows only on the row whose receipt icon shows
        assertEquals("Points from purchase|Restaurant|Amount|€45.00|15.11.2026|Receipt|", visibleTexts(rows.getChildAt(0)));
        assertEquals("Points from recommendation|Restaurant|Representative|Tom Becker|18.11.2026|", visibleTexts(rows.getChildAt(1)));
        assertEquals("Points redeemed|Restaurant|02.12.2026|", visibleTexts(rows.getChildAt(2)));

        // the purchase's receipt is the online order 1001: offline it is an error, online the order's bill
        View receipt = rows.getChildAt(0).findViewById(0);
        assertEquals(View.VISIBLE, receipt.getVisibility());
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        // The current network info is kept so it can be restored after the offline click.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the receipt click fail at once with the connection dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receipt.performClick();
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Problem|Unable to connect to the server."));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        receipt.performClick();
        // Online, the order is fetched first, so the test polls up to 10 s for the ReceiptDialog.
        assertTrue(Start.await(() -> ShadowDialog.getLatestDialog() instanceof ReceiptDialog, 10000));
        View bill = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Green Fork", ((TextView) bill.findViewById(R.id.busHeader)).getText().toString());
        assertEquals("GF-1001", ((TextView) bill.findViewById(R.id.orderNo)).getText().toString());
        assertEquals("€34.50", ((TextView) bill.findViewById(R.id.totAmt)).getText().toString());
    }
}
