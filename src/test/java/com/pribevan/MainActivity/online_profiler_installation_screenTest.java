/*
 * Covers installing a business card by typing its code on online_profiler_installation_screen.
 * Each test starts from a prepared device and database. It builds the screen with the extras
 * first_screen passes, types the code into ed_ucid, clicks close_but, and waits for the detail
 * screen or an error dialog. Results are checked in the commercial and pribevan_settings tables
 * through the inherited query helper. Besides a plain install, the tests cover a repeat of a
 * stored code, the duplicate and sync dialogs, an unknown code, an offline code saved for later,
 * and codes with the P- prefix.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;

import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.Phone;
import standin.Start;

/** Adding a business card by typing its code (first_screen, ProfileChoiceDialog "Enter manually"). */
@RunWith(RobolectricTestRunner.class)
public class online_profiler_installation_screenTest extends Phone {

    @Before
    public void device() throws Exception {
        Start.prepareDevice();
        // Readies the app database so that the commercial and pribevan_settings tables read below
        // exist for every test.
        LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
    }

    /** The screen as ProfileChoiceDialog opens it, with the code typed and Get pressed. */
    private static online_profiler_installation_screen typeCode(String code) {
        Application app = RuntimeEnvironment.getApplication();
        // Both from_screen and from are set to first_screen, the values this flow opens the screen
        // with.
        Intent intent = new Intent(app, online_profiler_installation_screen.class)
                .putExtra("from_screen", "first_screen").putExtra("from", "first_screen");
        online_profiler_installation_screen screen = Robolectric.buildActivity(online_profiler_installation_screen.class, intent).setup().get();
        // The two-argument overload does the typing, so it can also be reused on a screen that is
        // already open.
        typeCode(screen, code);
        return screen;
    }

    /** The code typed on the screen and Get pressed. */
    private static void typeCode(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.ed_ucid)).setText(code);
        // close_but is the Get button here, and clicking it starts the lookup.
        screen.findViewById(R.id.close_but).performClick();
    }

    @Test
    public void typedCodeInstallsTheCardAndOpensItsDetails() throws Exception {
        // The code is typed in lower case, yet the detail intent and the stored row carry it
        // upper-cased.
        Activity screen = typeCode("k4m8q2tz");
        assertTrue(Start.await(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(commercial_list_detail_screen.class.getName(), detail.getComponent().getClassName());
        assertEquals("K4M8Q2TZ", detail.getStringExtra("userid"));
        // The detail intent's view extra must be commercial.
        assertEquals("commercial", detail.getStringExtra("view"));

        // Exactly one row is expected, so an install must not duplicate the card.
        ArrayList<ArrayList<String>> rows = query("SELECT business_name, profiler_status, address FROM commercial WHERE ucid=?", "K4M8Q2TZ");
        assertEquals(1, rows.size());
        assertEquals("Sunrise Bakery", rows.get(0).get(0));
        assertEquals("ACTIVE", rows.get(0).get(1));
        // The stored address joins street and city with ~/, and only this prefix is compared.
        assertTrue(rows.get(0).get(2).startsWith("Oranienstrasse 40~/10999 Berlin"));

        // the same code again opens the stored card without asking the server
        Activity again = typeCode("K4M8Q2TZ");
        // This is checked right away without waiting, because a stored card opens without another
        // server round trip.
        assertEquals(commercial_list_detail_screen.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // OK on the duplicate question of a personal profile goes home
        new ActionDialog(again, null, "", "", "Sduplicate_personal:" + USER, null).findViewById(R.id.button1).performClick();
        assertEquals(first_screen.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCodeShowsTheServerErrorAndOfflineCodeIsSavedForLater() throws Exception {
        // The server rejects an unknown code, and its error text arrives in a MessageDialog.
        Activity screen = typeCode("ZZZZ9999");
        assertTrue(Start.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, 10000));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("No business card with this code", ((TextView) error.findViewById(R.id.text_body)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Nothing is stored for a code the server rejected.
        assertTrue(query("SELECT ucid FROM commercial WHERE ucid=?", "ZZZZ9999").isEmpty());

        // With the network off, the screen offers to store the code instead of looking it up.
        Start.setNetwork(false);
        typeCode("R7D3W9XB");
        Dialog store = ShadowDialog.getLatestDialog();
        assertTrue(store instanceof ActionDialog);
        // Confirming stores the code and then shows a MessageDialog.
        store.findViewById(R.id.button1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // The code is saved into pribevan_settings.ucids rather than as a commercial row.
        assertEquals("R7D3W9XB", query("SELECT ucids FROM pribevan_settings WHERE id=1").get(0).get(0));
        // No commercial row is created for a code that was only saved for later.
        assertTrue(query("SELECT ucid FROM commercial WHERE ucid=?", "R7D3W9XB").isEmpty());

        // the sync variant saves first_screen's code beside it, and its confirmation goes home
        first_screen.upcCode = "K4M8Q2TZ";
        new ActionDialog(screen, null, "", "", "qrcode_store_syc", null).findViewById(R.id.button1).performClick();
        // The new code is appended after a # separator, so R7D3W9XB followed by K4M8Q2TZ gives
        // R7D3W9XB#K4M8Q2TZ.
        assertEquals("R7D3W9XB#K4M8Q2TZ", query("SELECT ucids FROM pribevan_settings WHERE id=1").get(0).get(0));
        // relaviteLayout03 is the area of the confirmation dialog whose tap leads home.
        ShadowDialog.getLatestDialog().findViewById(R.id.relaviteLayout03).performClick();
        assertEquals(first_screen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typedProductCodeInstallsItsCard() throws Exception {
        // The P- product code resolves to its card's ucid, 5VG7I3L7, which is what the query below
        // looks up.
        Activity screen = typeCode("P-LINDENCF");
        assertTrue(Start.await(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
        assertEquals("Linden Cafe", query("SELECT business_name FROM commercial WHERE ucid=?", "5VG7I3L7").get(0).get(0));
    }

    @Test
    public void codeAfterAProductCodeInstallsItsCard() throws Exception {
        // The product code is entered first, and the same screen is then reused for a plain code.
        Activity screen = typeCode("P-LINDEN");
        typeCode(screen, "B2H6N5JC");
        assertTrue(Start.await(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
        // The detail screen must open for the plain code typed second.
        assertEquals("B2H6N5JC", shadowOf(screen).getNextStartedActivity().getStringExtra("userid"));
    }
}
