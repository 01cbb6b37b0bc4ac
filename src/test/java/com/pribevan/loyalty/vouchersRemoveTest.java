/*
 * Robolectric tests that remove a voucher from the wallet's voucher tab by a swipe and its confirm
 * dialog, then check the list, the noeikard view and the local loyalty_program rows. Each test
 * starts from the sign-in and download of the @Before method, opens the tab and counts rows
 * through vouchersTest's static helpers, and waits on the screen's progress dialog before reading
 * any result.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.version.R;

import app.profiler.ProfilerWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Phone;
import standin.Start;

/** Removing a voucher from the wallet's list (the server's state lasts for this class's tests). */
@RunWith(RobolectricTestRunner.class)
public class vouchersRemoveTest extends Phone {

    /** Anna signed in with the Linden Cafe card, her vouchers downloaded. */
    @Before
    public void signedInWithVouchers() throws Exception {
        signInWithCards("5VG7I3L7");
        downloadVouchers();
    }

    @Test
    public void swipeRemovesTheVoucherOnTheServerAndFromTheWallet() throws Exception {
        vouchers screen = vouchersTest.walletVouchersTab();
        ListView list = screen.findViewById(android.R.id.list);
        // Row 0 is the only voucher after the download, so removing it should leave the list
        // empty.
        swipeRow(list, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to remove Linden Cafe?", ((TextView) confirm.findViewById(R.id.text_body)).getText().toString());
        confirm.findViewById(R.id.button1).performClick();
        // The wait needs progressDialog to exist and be hidden; checking isShowing alone could
        // pass before the request has even begun.
        assertTrue(Start.await(() -> screen.progressDialog != null && !screen.progressDialog.isShowing(), 10000));

        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noeikard).getVisibility());
        // Zero rows for R1 shows the local copy was deleted, not just dropped from the adapter.
        assertEquals(0, vouchersTest.rewardRows("R1"));
        // the server no longer hands it out: downloading again brings nothing back
        downloadVouchers();
        assertEquals(0, vouchersTest.rewardRows("R1"));
    }

    @Test
    public void aRemovalTheServerRefusesIsShownAndKeepsTheVoucher() throws Exception {
        // a voucher the server does not hold for this user
        ProfilerWriter.insertLoyaltyProgram(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList("5VG7I3L7",
                "2026-12-01 00:00:00", "2027-02-01 00:00:00", "Offer", "Old offer", "", "", "", "R99", "", "X-1", "TEXT", "", "")));
        vouchers screen = vouchersTest.walletVouchersTab();
        ListView list = screen.findViewById(android.R.id.list);
        int rows = list.getAdapter().getCount();
        // The row is found by its reward id in vouchers.rewardIdValues rather than taken as 0,
        // because the inserted voucher now shares the list with the downloaded one.
        swipeRow(list, Arrays.asList(vouchers.rewardIdValues).indexOf("R99"));
        // After the swipe the newest dialog is the confirm, and button1 accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(Start.await(() -> screen.progressDialog != null && !screen.progressDialog.isShowing(), 10000));

        // After a refusal the newest dialog is the error box, not the confirm clicked before.
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("error#Voucher not found", ((TextView) error.findViewById(R.id.text_body)).getText().toString());
        // Both the adapter count and the stored row for R99 stay as they were, so a refused
        // removal changes neither the list nor the database.
        assertEquals(rows, list.getAdapter().getCount());
        assertEquals(1, vouchersTest.rewardRows("R99"));
    }
}
