/*
 * Robolectric test of the per-business voucher list that a stored card opens from its options
 * menu. cardVouchers builds the card's detail screen, fills a RoboMenu by calling
 * onCreateOptionsMenu, selects item 1 and starts vouchersSingleBus from the intent the card fired,
 * so every check runs on the screen as the menu launches it. The test opens the one voucher's
 * detail, then, on a freshly opened list, removes that voucher and expects the screen to finish
 * and restart the card.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.Start;

/**
 * Each test starts signed in with one card and its downloaded vouchers, so the card's list holds a
 * single voucher.
 */
@RunWith(RobolectricTestRunner.class)
public class vouchersSingleBusTest extends Phone {

    /** Anna signed in with the Linden Cafe card, her vouchers downloaded. */
    @Before
    public void signedInWithVouchers() throws Exception {
        signInWithCards("5VG7I3L7");
        downloadVouchers();
    }

    /** The Linden Cafe card's "Vouchers (1)" menu item, and the list it opens. */
    private static vouchersSingleBus cardVouchers() {
        Context ctx = RuntimeEnvironment.getApplication();
        Activity card = Robolectric.buildActivity(commercial_list_detail_screen.class, new Intent(ctx, commercial_list_detail_screen.class)
                .putExtra("userid", "5VG7I3L7").putExtra("view", "commercial").putExtra("foc_pos1", "0")).setup().get();
        RoboMenu menu = new RoboMenu(card);
        // The menu is filled by calling onCreateOptionsMenu on a RoboMenu directly, so its items
        // can be read and selected with no toolbar.
        card.onCreateOptionsMenu(menu);
        // The title carries the voucher count, 1 after the download, and ends in a space that the
        // expected text must match.
        assertEquals("Vouchers (1) ", menu.findItem(1).getTitle().toString());
        card.onOptionsItemSelected(menu.findItem(1));
        // The card's next started activity is the intent the menu item fired, so the list gets
        // exactly the extras the app would pass.
        return Robolectric.buildActivity(vouchersSingleBus.class, shadowOf(card).getNextStartedActivity()).setup().get();
    }

    @Test
    public void cardMenuListsTheBusinessVouchersOpensOneAndRemovesTheLast() throws Exception {
        vouchersSingleBus screen = cardVouchers();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Linden Cafe", ((TextView) list.getChildAt(0).findViewById(R.id.business_name)).getText().toString());

        // performItemClick is given getChildAt(0), which relies on setup having laid the list out.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(loyalty_list_detail_screen.class.getName(), detail.getComponent().getClassName());
        assertEquals("R1", detail.getStringExtra("ucid"));
        assertEquals("5VG7I3L7", detail.getStringExtra("bus_ucid"));
        // Here bus_ucid is the card's id and pageFrom is businessDetaildScreen, whereas the wallet
        // tab in vouchersTest sends an empty bus_ucid and MyWallet.
        assertEquals("businessDetaildScreen", detail.getStringExtra("pageFrom"));

        // swipe and confirm: removed on the server and here, and with no voucher left, back to the card
        vouchersSingleBus again = cardVouchers();
        // The swipe runs on a new screen because the first one has already started the detail
        // activity.
        swipeRow(again.findViewById(android.R.id.list), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // Completion is the screen finishing, since with no voucher left it closes rather than
        // showing an empty list.
        assertTrue(Start.await(again::isFinishing, 10000));
        assertEquals(0, vouchersTest.rewardRows("R1"));
        // The card is restarted with its id under ucid, although cardVouchers first opened it with
        // userid.
        Intent back = shadowOf(again).getNextStartedActivity();
        assertEquals(commercial_list_detail_screen.class.getName(), back.getComponent().getClassName());
        assertEquals("5VG7I3L7", back.getStringExtra("ucid"));
    }
}
