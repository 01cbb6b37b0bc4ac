/*
 * Covers the screen a voucher notification opens. tapRewardPush starts flash_layolity_update with
 * the reward id and waits for the screen it hands over to. Online it downloads the vouchers and
 * opens the voucher's detail; offline a stored voucher still opens, and an unknown one leads home.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pribevan.loyalty.loyalty_list_detail_screen;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class flash_layolity_updateTest extends Phone {

    /** Anna signed in with the Linden Cafe card. */
    @Before
    public void signedInWithTheCard() throws Exception {
        signInWithCards("5VG7I3L7");
    }

    /** The screen a tap on a voucher push notification opens, until it starts the next one. */
    private static Intent tapRewardPush(String rewardId) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Activity update = Robolectric.buildActivity(flash_layolity_update.class, new Intent(ctx, flash_layolity_update.class)
                .putExtra("message", "A new voucher").putExtra("ucid", rewardId).putExtra("NotificationID", 4242)).setup().get();
        // Waits up to ten seconds for the started screen without taking it, then takes it.
        assertTrue(Start.await(() -> shadowOf(update).peekNextStartedActivity() != null, 10000));
        return shadowOf(update).getNextStartedActivity();
    }

    private static ArrayList<ArrayList<String>> rewards() {
        // Columns are reward id, business ucid, voucher code, flag and viewed status, so index 4
        // is the viewed status.
        return query("SELECT reward_id, bus_ucid, voucher_code, flag, viewed_status from loyalty_program");
    }

    @Test
    public void rewardPushTapDownloadsTheVouchersAndOpensTheVoucher() throws Exception {
        Intent next = tapRewardPush("R1");
        assertEquals(loyalty_list_detail_screen.class.getName(), next.getComponent().getClassName());
        assertEquals("R1", next.getStringExtra("ucid"));
        assertEquals("NotificationTap", next.getStringExtra("pageFrom"));
        // only the active voucher is stored (R2 was redeemed)
        assertEquals("[[R1, 5VG7I3L7, V1-9QX1, TEXT, NO]]", rewards().toString());

        Activity detail = Robolectric.buildActivity(loyalty_list_detail_screen.class, next).setup().get();
        assertEquals("A free cappuccino with any cake", ((TextView) detail.findViewById(R.id.description)).getText().toString());
        // Opening the detail screen turns viewed_status from "NO" to "YES".
        assertEquals("YES", rewards().get(0).get(4));
    }

    @Test
    public void offlineAStoredRewardStillOpensAndAnUnknownOneGoesHome() throws Exception {
        // The vouchers are downloaded while online, so R1 is stored before the network is cut.
        downloadVouchers();
        Start.setNetwork(false);

        Intent next = tapRewardPush("R1");
        assertEquals(loyalty_list_detail_screen.class.getName(), next.getComponent().getClassName());
        assertEquals("R1", next.getStringExtra("ucid"));
        assertEquals(first_screen.class.getName(), tapRewardPush("R5").getComponent().getClassName());
        // Offline no voucher was added, so the unknown R5 is not stored.
        assertEquals(1, rewards().size());
    }
}
