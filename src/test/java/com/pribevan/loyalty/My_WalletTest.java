package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pribevan.version.R;

import app.profiler.LoyaltyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class My_WalletTest {

    /** The screen the wallet shows in its tab content. */
    static String content(My_Wallet wallet) {
        return shadowOf(shadowOf(wallet.tabHost).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
    }

    @Test
    public void opensOnTheTabItIsGivenElseOnTheLastOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoyaltyDatabase.getInstance(app).prepareDatabase();
        My_Wallet wallet = Robolectric.buildActivity(My_Wallet.class, new Intent(app, My_Wallet.class).putExtra("selectTab", "3")).setup().get();
        assertEquals(bill_history.class.getName(), content(wallet));
        // a screen that sets the static tab before it opens the wallet without the extra
        My_Wallet.selectedTab = 1;
        wallet = Robolectric.buildActivity(My_Wallet.class, new Intent(app, My_Wallet.class)).setup().get();
        assertEquals(stamps.class.getName(), content(wallet));
        // the buttons over the tabs switch them
        wallet.findViewById(R.id.Tab1).performClick();
        assertEquals(points.class.getName(), content(wallet));
        wallet.findViewById(R.id.Tab4).performClick();
        assertEquals(bill_history.class.getName(), content(wallet));
    }

    @Test
    public void theVoucherMapsFilterReachesTheVouchersTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoyaltyDatabase.getInstance(app).prepareDatabase();
        // as the voucher map reopens the wallet with its area filter on
        My_Wallet.selectedTab = 2;
        My_Wallet wallet = Robolectric.buildActivity(My_Wallet.class, new Intent(app, My_Wallet.class).putExtra("filerOn", "yes")).setup().get();
        assertEquals("yes", shadowOf(shadowOf(wallet.tabHost).getCurrentTabSpec()).getContentAsIntent().getStringExtra("filerOn"));
    }
}
