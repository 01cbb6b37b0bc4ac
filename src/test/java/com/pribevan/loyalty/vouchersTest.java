/*
 * Robolectric test of the wallet's voucher tab, together with static helpers that the other
 * voucher test classes reuse. walletVouchersTab opens My_Wallet on tab 2 and builds vouchers from
 * the intent the wallet holds for that tab; rowText renders one adapter row as name and type text;
 * rewardRows counts stored loyalty_program rows for a reward id. The test checks the listed row,
 * filtering through the search field, and the extras sent when a voucher is opened.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class vouchersTest extends Phone {

    static vouchers walletVouchersTab() {
        Context ctx = RuntimeEnvironment.getApplication();
        My_Wallet wallet = Robolectric.buildActivity(My_Wallet.class, new Intent(ctx, My_Wallet.class).putExtra("selectTab", "2")).setup().get();
        // the tab's content, as the wallet's TabHost would start it
        assertEquals(vouchers.class.getName(), wallet.vouchersIntent.getComponent().getClassName());
        // Robolectric does not start the tab's activity itself, so it is built here from
        // vouchersIntent.
        return Robolectric.buildActivity(vouchers.class, wallet.vouchersIntent).setup().get();
    }

    private static String rowText(ListView list, int row) {
        // getView with a null convertView inflates a fresh row, so the text is read even for rows
        // not laid out on screen.
        View view = list.getAdapter().getView(row, null, list);
        // The result joins the row's name and type with " | ", the form the test expects.
        return ((TextView) view.findViewById(R.id.business_name)).getText() + " | " + ((TextView) view.findViewById(R.id.business_type)).getText();
    }

    static int rewardRows(String rewardId) {
        // Counts matching ids through the Phone base's query helper; 0 means the reward is not
        // stored.
        return query("SELECT id from loyalty_program where reward_id=?", rewardId).size();
    }

    /** Anna signed in with the Linden Cafe card, her vouchers downloaded. */
    @Before
    public void signedInWithVouchers() throws Exception {
        signInWithCards("5VG7I3L7");
        downloadVouchers();
    }

    @Test
    public void walletTabListsTheVouchersSearchesThemAndOpensOne() throws Exception {
        vouchers screen = walletVouchersTab();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Linden Cafe | Valid until 31/03/2027", rowText(list, 0));

        EditText search = screen.findViewById(R.id.searchlist);
        // Sun matches no stored voucher, so the list is hidden and noeikard shown; the filter
        // applies as the text changes, with no submit step.
        search.setText("Sun");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noeikard).getVisibility());
        // Lowercase lin still finds the one voucher, whose name is capitalized, so matching
        // ignores case.
        search.setText("lin");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(loyalty_list_detail_screen.class.getName(), detail.getComponent().getClassName());
        assertEquals("R1", detail.getStringExtra("ucid"));
        // Opened from the wallet, the detail gets an empty bus_ucid and pageFrom MyWallet, unlike
        // the per-business list.
        assertEquals("", detail.getStringExtra("bus_ucid"));
        assertEquals("MyWallet", detail.getStringExtra("pageFrom"));
    }
}
