/*
 * Checks that picking a language in the home screen's dialog restarts first_screen in that
 * language, and that screens opened from the restarted home follow it. chooseLanguage returns the
 * home started by the choice, so each later check reads the newest home; rows 1 and 2 of the
 * dialog give German and Spanish labels. walletTabs opens My_Wallet from a home and joins two of
 * its tab labels.
 */
package com.pribevan.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.loyalty.My_Wallet;
import com.pribevan.version.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class LocaleSwitcherTest extends Phone {

    /** Picks a row of the home's language dialog and opens the home that it restarts. */
    private static Activity chooseLanguage(Activity home, int row) {
        home.findViewById(R.id.entry_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview4);
        // The row's view is built from the adapter, so the click listener gets a real view,
        // position and id for that row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The restarted home is built and returned, so later checks read labels in the new
        // language.
        return next(home, first_screen.class);
    }

    private static String label(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The wallet opened from the home: its tabs' labels. */
    private static String walletTabs(Activity home) {
        home.findViewById(R.id.entry_wallet).performClick();
        My_Wallet wallet = next(home, My_Wallet.class);
        // Only the first and third tabs are read, joined with a slash.
        return label(wallet, R.id.Tab1) + "/" + label(wallet, R.id.Tab3);
    }

    @Test
    public void chosenLanguageRelaunchesHomeAndItsScreensInIt() throws Exception {
        Start.prepareDevice();
        Activity german = chooseLanguage(openHome(), 1);
        assertEquals("Visitenkarten", label(german, R.id.entry_business));
        assertEquals("Sprache", label(german, R.id.entry_language));
        assertEquals("Punkte/Gutscheine", walletTabs(german));
        german.findViewById(R.id.entry_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening the dialog shows its cancel button in the chosen language as well.
        assertEquals("Abbrechen", dialogText(R.id.cancel_button).getText().toString());

        // The switch is made from the restarted German home, which checks that a second change
        // works too.
        Activity spanish = chooseLanguage(german, 2);
        assertEquals("Tarjetas de visita", label(spanish, R.id.entry_business));
        assertEquals("Idioma", label(spanish, R.id.entry_language));
        assertEquals("Puntos/Cupones", walletTabs(spanish));
    }
}
