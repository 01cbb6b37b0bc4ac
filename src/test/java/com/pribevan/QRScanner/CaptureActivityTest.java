package com.pribevan.QRScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.profiler.AesCipher;
import app.profiler.LoyaltyDatabase;

import com.pribevan.profiler.commercial.commercial_list_detail_screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;
import standin.Start;

/** Adding a business card by scanning its QR code: each code form the scanner routes to the install. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends Phone {

    /** Waits for the install the scan started and returns the business the detail screen opens. */
    private static String installed(CaptureActivity scanner) throws Exception {
        assertTrue(Start.await(() -> shadowOf(scanner).peekNextStartedActivity() != null, 10000));
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(commercial_list_detail_screen.class.getName(), detail.getComponent().getClassName());
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(scanner);
        db.openDatabase();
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
        scanner.handleDecode("https://app.example/businessshare/" + token + "#BUS");
        assertEquals("City Books", installed(scanner));
    }
}
