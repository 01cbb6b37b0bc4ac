/*
 * Robolectric tests of the wallet's stamps tab for the Linden Cafe card (7 of 8 stamps) and the
 * Sunrise Bakery card (12 of 10). Before each test the user is signed in and StampSync fetches the
 * stamps. The stamps tab is built from the content intent of wallet tab "1", and tip taps a row
 * and returns the popup it shows. The tests check the redeem QR of a full card and the stamp sync
 * that closing it starts, the message for a card short of stamps, the stamp grid behind the info
 * button, and search by name. NATIVE graphics gives the QR bitmap real pixels, which decoding it
 * needs.
 */
package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribevan.QRScanner.Redeem_Stamp_qr;
import com.pribevan.version.R;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.profiler.AesCipher;
import app.profiler.LoyaltyDatabase;
import app.profiler.StampSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class stampsTest extends Phone {

    /** Anna signed in with the cards of Linden Cafe (7 of 8 stamps) and Sunrise Bakery (12 of 10), stamps fetched as the sync does. */
    @Before
    public void signedInWithStamps() throws Exception {
        signInWithCards("5VG7I3L7", "K4M8Q2TZ");
        StampSync.updateStamps("U4K7P2M9Q", RuntimeEnvironment.getApplication());
    }

    /** The wallet's stamps tab, as My_Wallet hands it its content. */
    static Activity stampsTab() {
        Application app = RuntimeEnvironment.getApplication();
        My_Wallet wallet = Robolectric.buildActivity(My_Wallet.class, new Intent(app, My_Wallet.class).putExtra("selectTab", "1")).setup().get();
        Intent content = shadowOf(shadowOf(wallet.tabHost).getCurrentTabSpec()).getContentAsIntent();
        return Robolectric.buildActivity(stamps.class, content).setup().get();
    }

    /** Taps row n of the stamps list and returns the tip it shows. */
    static View tip(Activity stamps, int n) {
        ListView list = laidOut((ListView) stamps.findViewById(android.R.id.list));
        // Row n is clicked with n as both position and id, and the popup it opens is the latest
        // one on the application.
        list.performItemClick(list.getChildAt(n), n, n);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return tip.getContentView();
    }

    @Test
    public void a_fullCardShowsTheRedeemQrAndClosingItSyncsTheStamps() throws Exception {
        Activity stamps = stampsTab();
        View tip = tip(stamps, 1);
        // Sunrise Bakery has 12 stamps where 10 are needed, so its tip offers to redeem.
        assertEquals("You have 12 stamps, enough to redeem", text(tip, R.id.available));
        tip.performClick();
        Intent open = shadowOf(stamps).getNextStartedActivity();
        Redeem_Stamp_qr qr = Robolectric.buildActivity(Redeem_Stamp_qr.class, open).setup().get();
        // The QR screen heads itself with the business name in capitals.
        assertEquals("SUNRISE BAKERY", text(qr.getWindow().getDecorView(), R.id.header_text));
        // the business reads the user's code from the QR with its own key
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // Copies the bitmap's pixels row by row into one array, width times height long, for the
        // QR reader.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // RGBLuminanceSource ignores alpha, so fully transparent pixels (value 0) would read as
        // black; making them opaque white gives the dark modules a light background, as on screen.
        for (int i = 0; i < pixels.length; i++) if (pixels[i] == 0) pixels[i] = 0xFFFFFFFF; // shown on white
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertTrue(scanned, scanned.startsWith("SR:"));
        // After the "SR:" prefix the text is the user's ucid encrypted with the business ucid as
        // key, and it is trimmed before decrypting.
        assertEquals("U4K7P2M9Q", new AesCipher("K4M8Q2TZ").decrypt(scanned.substring(3).trim()));

        LoyaltyDatabase db = LoyaltyDatabase.getInstance(qr);
        db.openDatabase();
        // Stamps are set to 0 locally, so the values checked after closing can only come from the
        // sync that closing starts.
        db.execute("UPDATE stamps SET stamps_set='0'");
        qr.findViewById(R.id.close_but).performClick();
        assertTrue(Start.await(qr::isFinishing, 10000));
        assertEquals(My_Wallet.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        // The wallet opens again on the static selectedTab 1, the stamps tab.
        assertEquals(1, My_Wallet.selectedTab);
        db.openDatabase();
        // The sync restored both cards, 7 for Linden Cafe and 12 for Sunrise Bakery, which shows
        // that closing fetched the stamps again.
        assertEquals(Arrays.asList(Arrays.asList("5VG7I3L7", "7"), Arrays.asList("K4M8Q2TZ", "12")),
                db.query("SELECT business_ucid, stamps_set FROM stamps ORDER BY business_ucid", null));
    }

    @Test
    public void b_aCardShortOfStampsTellsHowManyAreNeeded() throws Exception {
        Activity stamps = stampsTab();
        View tip = tip(stamps, 0);
        // Linden Cafe has 7 of 8 stamps, so the tip gives the shortfall (8 − 7 = 1) and the reward
        // instead of a redeem offer.
        assertEquals("You have 7 stamps, 1 more needed", text(tip, R.id.available));
        assertEquals("A free cappuccino", text(tip, R.id.canRedeemValue));
        tip.performClick();
        // A short card starts no activity; a dialog gives the needed count instead.
        assertNull(shadowOf(stamps).getNextStartedActivity());
        assertEquals("You need 8 stamps to redeem.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_body));
    }

    @Test
    public void d_searchKeepsTheCardsWhoseNameStartsWithTheText() throws Exception {
        Activity stamps = stampsTab();
        ListView list = (ListView) stamps.findViewById(android.R.id.list);
        ((TextView) stamps.findViewById(R.id.searchlist)).setText("sun");
        assertEquals(1, list.getAdapter().getCount());
        // getView with no view to reuse builds row 0 of the filtered adapter without a layout
        // pass.
        assertEquals("Sunrise Bakery", text(list.getAdapter().getView(0, null, list), R.id.business_name));
        ((TextView) stamps.findViewById(R.id.searchlist)).setText("Bank");
        // With no matching card the list is hidden and the empty-state view shown.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, stamps.findViewById(R.id.noeikard).getVisibility());
        // the word "business" stands for the whole list
        ((TextView) stamps.findViewById(R.id.searchlist)).setText("business");
        // "business" brings back both cards and shows the list again.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void c_infoShowsTheStampCard() throws Exception {
        Activity stamps = stampsTab();
        ListView list = laidOut((ListView) stamps.findViewById(android.R.id.list));
        list.getChildAt(0).findViewById(R.id.info_but).performClick();
        Intent open = shadowOf(stamps).getNextStartedActivity();
        Activity card = Robolectric.buildActivity(Stamp_Redeem_Info.class, open).setup().get();
        assertEquals("STAMPS FROM LINDEN CAFE", text(card.getWindow().getDecorView(), R.id.contents_text_view));
        // The grid is laid out so its eight cells exist as children before their texts are read.
        GridView grid = laidOut((GridView) card.findViewById(R.id.grid));
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) cells.append(text(grid.getChildAt(i), R.id.grid_text)).append(' ');
        // Linden Cafe's card has 8 cells: the 7 stamps it holds are ticks and the missing one
        // shows its number, 8.
        assertEquals("✓ ✓ ✓ ✓ ✓ ✓ ✓ 8 ", cells.toString());
        // a ticked cell that the grid recycles for the last one shows its number
        assertEquals("8", text(grid.getAdapter().getView(7, grid.getChildAt(0), grid), R.id.grid_text));
        card.findViewById(R.id.close_but).performClick();
        Intent back = shadowOf(card).getNextStartedActivity();
        assertEquals(My_Wallet.class.getName(), back.getComponent().getClassName());
        // Closing returns to the wallet with "selectTab" "1", the stamps tab.
        assertEquals("1", back.getStringExtra("selectTab"));
    }
}
