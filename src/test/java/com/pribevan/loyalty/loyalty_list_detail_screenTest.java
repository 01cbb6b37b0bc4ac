/*
 * Robolectric tests of the voucher detail screen as the wallet's voucher list opens it. Before
 * each test the user is signed in with one card and the vouchers are downloaded; storeVoucher then
 * adds more vouchers of the same card with a chosen type, expiry, display flag, template and
 * message. The tests check the fields shown, that opening a voucher marks it viewed, that OK
 * returns to wallet tab 2, the full-screen coupon drawn from a server template or picture, the
 * redeem choice, refusal of an expired coupon, and a voucher without an expiry date.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pribevan.version.R;

import app.profiler.MainActivity;
import app.profiler.ProfilerWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class loyalty_list_detail_screenTest extends Phone {

    /** Anna signed in with the Linden Cafe card, her vouchers downloaded. */
    @Before
    public void signedInWithVouchers() throws Exception {
        signInWithCards("5VG7I3L7");
        downloadVouchers();
    }

    /** The detail screen as the wallet's voucher list opens it. */
    static loyalty_list_detail_screen openFromWallet(String rewardId) {
        Context ctx = RuntimeEnvironment.getApplication();
        // The extras are the reward id as "ucid", an empty "bus_ucid" and "pageFrom" set to
        // "MyWallet"; the coupon screen sends the same "ucid" and "pageFrom" back when it returns
        // here.
        return Robolectric.buildActivity(loyalty_list_detail_screen.class, new Intent(ctx, loyalty_list_detail_screen.class)
                .putExtra("ucid", rewardId).putExtra("bus_ucid", "").putExtra("pageFrom", "MyWallet")).setup().get();
    }

    /** A voucher of Linden Cafe stored as the voucher download stores one. */
    static void storeVoucher(String rewardId, String type, String expire, String flag, String template, String message) {
        // The 14 fields follow the order insertLoyaltyProgram reads them in: card ucid, start
        // date, expiry, type, title, image file, then the reward id in position 8 and its redeem
        // code (reward id plus "-CODE") in position 10, with the display flag, template and
        // message last.
        ProfilerWriter.insertLoyaltyProgram(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList("5VG7I3L7",
                "2026-12-01 00:00:00", expire, type, "Bread offer", "bread.jpg", "", "", rewardId, "", rewardId + "-CODE", flag, template, message)));
    }

    private static String text(Activity screen, int id) {
        // Reads from the window's decor view, so the shared text helper can look up views by id in
        // the whole screen.
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void walletVoucherShowsItsDetailsIsMarkedViewedAndOkGoesBack() throws Exception {
        // After the download exactly one voucher is unviewed; opening it below brings the count to
        // 0.
        assertEquals(1, MainActivity.countUnviewedLoyalty());
        loyalty_list_detail_screen detail = openFromWallet("R1");
        assertEquals("Coupon", text(detail, R.id.reward_type_val));
        // The number of days left depends on today's date, so only its form is checked.
        assertTrue(text(detail, R.id.valid_untile_val).matches("31/03/2027 \\(\\d+ days left\\)"));
        assertEquals("A free cappuccino with any cake", text(detail, R.id.description));
        // This downloaded voucher has no full-screen coupon, so the icon is hidden; the TEMPLATE
        // voucher below shows it.
        assertEquals(View.GONE, detail.findViewById(R.id.coupon_icon_view).getVisibility());
        assertEquals(0, MainActivity.countUnviewedLoyalty());

        detail.findViewById(R.id.button_ok_var).performClick();
        assertEquals(My_Wallet.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // OK starts the wallet and sets its static selectedTab to 2, the voucher tab.
        assertEquals(2, My_Wallet.selectedTab);
    }

    @Test
    public void couponOpensFullScreenAsTemplateOrPictureAndBackReturns() throws Exception {
        storeVoucher("R7", "Offer", "2027-01-31 23:59:59", "TEMPLATE", "T05", "10% off bread");
        loyalty_list_detail_screen detail = openFromWallet("R7");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.coupon_icon_view).getVisibility());
        detail.findViewById(R.id.coupon_icon_view).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(Loyalty_imv_view.class.getName(), opened.getComponent().getClassName());

        Loyalty_imv_view coupon = Robolectric.buildActivity(Loyalty_imv_view.class, opened).setup().get();
        // The latest dialog is the download progress shown while the coupon picture is fetched;
        // the test waits up to 10000 for it to close.
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(Start.await(() -> !downloading.isShowing(), 10000));
        // The coupon screen repeats the detail screen's validity text as its subtitle.
        assertEquals(text(detail, R.id.valid_untile_val), text(coupon, R.id.sub_header_text));
        // the server's template picture (96 x 96), with the message drawn on it
        Bitmap shown = ((BitmapDrawable) ((ImageView) coupon.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
        // A width of 96 shows that the server's 96 x 96 template picture was used rather than a
        // locally sized image.
        assertEquals(96, shown.getWidth());

        // Back does not just close the coupon; it starts the detail screen again with the same
        // reward id and origin.
        coupon.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(coupon).getNextStartedActivity();
        assertEquals(loyalty_list_detail_screen.class.getName(), back.getComponent().getClassName());
        assertEquals("R7", back.getStringExtra("ucid"));
        assertEquals("MyWallet", back.getStringExtra("pageFrom"));

        // tapping the coupon offers to redeem it
        Start.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        coupon.findViewById(R.id.iv_photo).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview4);
        // Position 1 in the choice list is the redeem entry, which starts Redeem_screen.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Intent redeem = shadowOf(coupon).getNextStartedActivity();
        assertEquals(Redeem_screen.class.getName(), redeem.getComponent().getClassName());
        // The redeem screen gets the voucher's code field, "R7-CODE", not its reward id.
        assertEquals("R7-CODE", redeem.getStringExtra("ucid"));

        // a CUSTOM coupon shows its own picture from the server
        storeVoucher("R9", "Offer", "2027-01-31 23:59:59", "CUSTOM", "", "");
        detail = openFromWallet("R9");
        detail.findViewById(R.id.coupon_icon_view).performClick();
        coupon = Robolectric.buildActivity(Loyalty_imv_view.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ImageView picture = coupon.findViewById(R.id.iv_photo);
        assertTrue(Start.await(() -> picture.getDrawable() != null, 10000));
        // The static couponImageUrl is built from the upload folder and the stored image name
        // "bread.jpg".
        assertTrue(loyalty_list_detail_screen.couponImageUrl.endsWith("/business/my_statistics/loyalty_upload/bread.jpg"));
    }

    @Test
    public void anExpiredCouponIsNotRedeemed() throws Exception {
        // The expiry lies before the stored start date and is expected to be already past, so
        // tapping the coupon gives an expiry message.
        storeVoucher("R8", "Coupon", "2026-01-31 23:59:59", "TEXT", "", "");
        loyalty_list_detail_screen detail = openFromWallet("R8");
        detail.findViewById(R.id.coupon_val).performClick();
        assertEquals("This Coupon has expired.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_body));
        // No activity is started for an expired coupon.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aVoucherWithoutAnExpiryDateShowsNoDate() throws Exception {
        // A null expiry must not show up as the text "null" in the validity field.
        storeVoucher("R6", "Offer", null, "TEXT", "", "");
        String validUntil = text(openFromWallet("R6"), R.id.valid_untile_val);
        assertFalse(validUntil, validUntil.contains("null"));
    }
}
