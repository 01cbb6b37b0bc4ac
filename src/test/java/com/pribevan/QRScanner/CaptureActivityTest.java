/*
 * Tests how CaptureActivity handles scanned text. The installed helper waits for the detail screen
 * a scan opens and reads that card's business name from LoyaltyDatabase, so each install form is
 * judged by its stored ACTIVE row. Install tests pass the code either as a SCAN_RESULT extra at
 * creation or through handleDecode on an open scanner. The forms tested are a plain code, a card
 * link, an encrypted share link and a P- product code. The remaining tests sign in with cards
 * through inherited helpers. They check swap, receipt and stamp codes by the result dialog's text
 * and by the server-side records read through records.
 */
package com.pribevan.QRScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import app.profiler.AesCipher;
import app.profiler.LoyaltyDatabase;

import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.Phone;
import standin.Start;

/**
 * Scanning QR codes: each code form of a business card routes to the install; a swap code, a
 * receipt code and a stamp code of the signed-in user give their results.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends Phone {

    /** Waits for the install the scan started and returns the business the detail screen opens. */
    private static String installed(CaptureActivity scanner) throws Exception {
        // Installs finish in the background, so up to 10 s is allowed.
        assertTrue(Start.await(() -> shadowOf(scanner).peekNextStartedActivity() != null, 10000));
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(commercial_list_detail_screen.class.getName(), detail.getComponent().getClassName());
        // The database is opened for this one query and closed afterwards, so each call leaves it
        // closed.
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(scanner);
        db.openDatabase();
        // The detail intent's userid selects the row, and a missing or inactive row makes get(0)
        // throw.
        String name = db.query("SELECT business_name FROM commercial WHERE ucid=? AND profiler_status='ACTIVE'",
                new String[]{detail.getStringExtra("userid")}).get(0).get(0);
        db.close();
        return name;
    }

    @Test
    public void eachScannedCodeFormInstallsItsBusiness() throws Exception {
        Start.prepareDevice();
        LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        // the plain code, handed to the scanner as it opens (ProfileChoiceDialog's "from")
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("from", "i_icon").putExtra("SCAN_RESULT", "G5T8V2LM");
        assertEquals("Green Fork Mitte", installed(Robolectric.buildActivity(CaptureActivity.class, scan).setup().get()));

        // the card link, decoded while the scanner is open
        scan.removeExtra("SCAN_RESULT");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        scanner.handleDecode("https://app.example/card/R7D3W9XB");
        assertEquals("Green Fork", installed(scanner));

        // the share link a signed-in user's detail screen makes: AES("BUS", business#sharer)#BUS
        String token = new AesCipher("BUS").encrypt("B2H6N5JC#U4K7P2M9Q").trim();
        scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // In the share form, the link path holds the token and the text ends in #BUS.
        scanner.handleDecode("https://app.example/businessshare/" + token + "#BUS");
        assertEquals("City Books", installed(scanner));
    }

    @Test
    public void aScannedProductCodeInstallsItsBusiness() throws Exception {
        Start.prepareDevice();
        LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        // The scanner is opened with no result and is then fed the product code.
        CaptureActivity scanner = scanner();
        scanner.handleDecode("P-SUNRISEB");
        assertEquals("Sunrise Bakery", installed(scanner));
    }

    /** The scanner as the home screen's "Add a card" opens it. */
    private static CaptureActivity scanner() {
        return Robolectric.buildActivity(CaptureActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("from", "i_icon")).setup().get();
    }

    /** Waits for the result dialog of a scan and gives its text. */
    private static String result() throws Exception {
        // The MessageDialog appears once the scan's request has been answered, and its body is
        // read through the inherited shownText.
        assertTrue(Start.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, 10000));
        return shownText(R.id.text_body);
    }

    private static List<Map<String, String>> records(String kind, String field, String value) {
        List<Map<String, String>> found = serverRecords(kind);
        // Only records whose given field equals value are kept; value is never null here, so
        // equals is safe to call on it.
        found.removeIf(r -> !value.equals(r.get(field)));
        return found;
    }

    @Test
    public void aSwapCodeSharesTheBusinessCardsOnOkAndNothingOnCancel() throws Exception {
        signInWithCards("5VG7I3L7");
        // A swap code carries the user code and a name joined by #, encrypted with the SWAP
        // cipher, with #SWAP appended.
        String code = "https://qrshare.example/cards/" + new AesCipher("SWAP").encrypt(USER + "#Anna Weber").trim() + "#SWAP";
        CaptureActivity scanner = scanner();
        scanner.handleDecode(code);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(ActionDialog.class, question.getClass());
        // button2 cancels the swap question.
        question.findViewById(R.id.button2).performClick();
        // The condition is never true, so this simply waits 500 ms for any late dialog or request.
        Start.await(() -> false, 500);
        // After a cancel, no new dialog may appear and no swap record may exist for this user.
        assertEquals(question, ShadowDialog.getLatestDialog());
        assertTrue(records("swap", "source", USER).isEmpty());

        scanner.handleDecode(code);
        // button1 accepts, and the swap record must then list the signed-in user's card.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(scanner.getString(R.string.swap_cards_done), result());
        assertTrue(records("swap", "source", USER).get(0).get("cards").contains("5VG7I3L7"));
    }

    @Test
    public void aReceiptCodeCollectsItsPointsOnce() throws Exception {
        signInWithCards("K4M8Q2TZ");
        CaptureActivity scanner = scanner();
        // Fields are separated by #, among them the business code, the receipt number K-2001 and
        // the amount 12.50.
        scanner.handleDecode("VC:K4M8Q2TZ#2026-12-16#10:00#K-2001#12.50##4711");
        assertEquals(scanner.getString(R.string.points_collected), result());
        Map<String, String> points = records("points", "number", "K-2001").get(0);
        // An amount of 12.50 is recorded as 125 points, and the record is marked pending.
        assertEquals("125", points.get("points"));
        assertEquals("1", points.get("pending"));
        // The local card's pos_temp_points must read 305 after this receipt.
        assertEquals("305", query("SELECT pos_temp_points FROM commercial WHERE ucid='K4M8Q2TZ'").get(0).get(0));

        // the same receipt again: the server's message is shown
        ShadowDialog.getLatestDialog().dismiss();
        scanner = scanner();
        scanner.handleDecode("VC:K4M8Q2TZ#2026-12-16#10:00#K-2001#12.50##4711");
        // A repeated receipt shows the server's reply text and adds no second record.
        assertEquals("Already scanned!", result());
        assertEquals(1, records("points", "number", "K-2001").size());
    }

    @Test
    public void aShortReceiptCodeOrAnUnreadableSwapCodeIsAnsweredAsAnUnreadableCode() throws Exception {
        signInWithCards();
        CaptureActivity scanner = scanner();
        // A receipt code with too few fields and a swap code whose token is not valid must both
        // get the invalid-code message.
        for (String code : new String[]{"VC:K4M8Q2TZ#2026-12-16", "notacode#SWAP"}) {
            scanner.handleDecode(code);
            assertEquals(scanner.getString(R.string.invalid_char_valid), shownText(R.id.text_body));
            // The dialog stays showing and the scanner stays open, so the user can scan again.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void aStampCodeOfABusinessCollectsAStamp() throws Exception {
        signInWithCards("5VG7I3L7");
        // card is read again after the scan, so the check relies on this same map receiving the
        // new count.
        Map<String, String> card = records("stamp", "business", "5VG7I3L7").get(0);
        int before = Integer.parseInt(card.get("set"));
        CaptureActivity scanner = scanner();
        scanner.handleDecode("SR:5VG7I3L7");
        assertEquals(scanner.getString(R.string.stamp_collected), result());
        // One scan must add exactly one stamp: before + 1.
        assertEquals(String.valueOf(before + 1), card.get("set"));
    }
}
