/*
 * Opens the redeem screen as the voucher detail screen's coupon tap does. Each tab's content
 * activity is then built from the intents the screen exposes as fields. Native graphics mode lets
 * the QR and barcode images be drawn and read back with ZXing, while the manual tab's text is
 * compared directly, and all three carry the same voucher code. The second test checks where
 * leaving goes. Opened from the wallet, back on the redeem screen does not finish it, and the
 * manual tab's close opens My_Wallet at tab 2. Opened from a business's list, back returns to
 * vouchersSingleBus with the same business and source.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pribevan.QRScanner.Redeem_coupon_Bar;
import com.pribevan.QRScanner.Redeem_coupon_qr;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Redeem_screenTest extends Phone {

    /** Anna signed in with the Linden Cafe card, her vouchers downloaded. */
    @Before
    public void signedInWithVouchers() throws Exception {
        // Signs in with one card and then downloads its vouchers, so the detail screen can find
        // voucher R1.
        signInWithCards("5VG7I3L7");
        downloadVouchers();
    }

    /** The redeem screen as a tap on the detail screen's coupon opens it. */
    private static Redeem_screen redeemFrom(String busUcid, String pageFrom) {
        Context ctx = RuntimeEnvironment.getApplication();
        // ucid names voucher R1. bus_ucid and pageFrom decide where leaving the code returns to.
        Activity detail = Robolectric.buildActivity(loyalty_list_detail_screen.class, new Intent(ctx, loyalty_list_detail_screen.class)
                .putExtra("ucid", "R1").putExtra("bus_ucid", busUcid).putExtra("pageFrom", pageFrom)).setup().get();
        detail.findViewById(R.id.coupon_val).performClick();
        // The detail screen's coupon tap must have started an activity, and its intent builds the
        // redeem screen.
        return Robolectric.buildActivity(Redeem_screen.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /** What a scanner held across the code the tab shows reads (transparent pixels are the white screen behind it). */
    private static Result scan(Activity tab) throws Exception {
        Bitmap turned = ((BitmapDrawable) ((ImageView) tab.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        Matrix quarter = new Matrix();
        quarter.postRotate(90);
        // A quarter turn over the whole bitmap. For a 90-degree rotation, createBitmap returns a
        // bitmap whose width and height are swapped.
        Bitmap shown = Bitmap.createBitmap(turned, 0, 0, turned.getWidth(), turned.getHeight(), quarter, true);
        // ARGB ints in row-major order, with the row stride equal to the width.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // The unsigned shift leaves only the alpha byte. A fully transparent pixel such as
        // 0x00000000 would read as black, so it becomes opaque white 0xffffffff, while any pixel
        // with alpha above 0 is kept.
        for (int i = 0; i < pixels.length; i++) pixels[i] = pixels[i] >>> 24 == 0 ? 0xffffffff : pixels[i];
        // ZXing's reader throws if it finds no code, so a failed read fails the test with that
        // exception.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels))));
    }

    private static void pressBack(Activity screen) {
        // Only the down event is delivered, straight to onKeyDown, without going through dispatch.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void couponTapShowsTheVoucherCodeAsQrBarcodeAndText() throws Exception {
        // An empty bus_ucid and "MyWallet" mark a voucher opened from the wallet.
        Redeem_screen redeem = redeemFrom("", "MyWallet");
        assertEquals("LINDEN CAFE", ((TextView) redeem.findViewById(R.id.header_text)).getText().toString());

        // each tab's content, as the TabHost starts it
        Activity qr = Robolectric.buildActivity(Redeem_coupon_qr.class, redeem.qrIntent).setup().get();
        Result code = scan(qr);
        // Text and format are joined with a space, so one assert checks both the code and the
        // symbology.
        assertEquals("V1-9QX1 QR_CODE", code.getText() + " " + code.getBarcodeFormat());

        redeem.findViewById(R.id.Tab2).performClick();
        // The second tab's mark is polled because it may turn visible only after the click's
        // follow-up work.
        assertTrue(Start.await(() -> redeem.tab2Mark.getVisibility() == View.VISIBLE, 5000));
        Activity barcode = Robolectric.buildActivity(Redeem_coupon_Bar.class, redeem.barIntent).setup().get();
        code = scan(barcode);
        assertEquals("V1-9QX1 CODE_128", code.getText() + " " + code.getBarcodeFormat());

        redeem.findViewById(R.id.Tab3).performClick();
        // The third tab's mark is checked at once, with no polling.
        assertEquals(View.VISIBLE, redeem.tab3Mark.getVisibility());
        Activity manual = Robolectric.buildActivity(Redeem_Manual_Code.class, redeem.manualIntent).setup().get();
        assertEquals("V1-9QX1", ((TextView) manual.findViewById(R.id.contents_text_view_head)).getText().toString());
    }

    @Test
    public void leavingTheCodeReturnsToWhereTheVoucherWasOpened() throws Exception {
        Redeem_screen redeem = redeemFrom("", "MyWallet");
        pressBack(redeem);
        // On the redeem screen, back does not finish the activity.
        assertFalse(redeem.isFinishing());
        Activity manual = Robolectric.buildActivity(Redeem_Manual_Code.class, redeem.manualIntent).setup().get();
        manual.findViewById(R.id.close_but).performClick();
        assertEquals(My_Wallet.class.getName(), shadowOf(manual).getNextStartedActivity().getComponent().getClassName());
        // selectedTab is static, so the close button must have set it to 2 before the wallet
        // opens.
        assertEquals(2, My_Wallet.selectedTab);

        // opened from the business card's voucher list: back to that list
        redeem = redeemFrom("5VG7I3L7", "businessDetaildScreen");
        Activity qr = Robolectric.buildActivity(Redeem_coupon_qr.class, redeem.qrIntent).setup().get();
        pressBack(qr);
        // From the business's list, back on the QR tab starts vouchersSingleBus with the same
        // business and source, and then finishes the tab.
        Intent list = shadowOf(qr).getNextStartedActivity();
        assertEquals(vouchersSingleBus.class.getName(), list.getComponent().getClassName());
        assertEquals("5VG7I3L7", list.getStringExtra("ucid"));
        assertEquals("businessDetaildScreen", list.getStringExtra("pageFrom"));
        assertTrue(qr.isFinishing());
    }
}
