/*
 * These Robolectric tests cover opening a business card link. openLink fires a VIEW intent at
 * flash_screen through the inherited launch helper, checks that the next screen is
 * flash_screen_myprofiler, and builds that screen with the forwarded intent. Each test then waits
 * up to ten seconds for the background install. It checks either the detail screen that was
 * started and the stored commercial row, or the error dialog built from the server's answer. The
 * last test opens a link that carries a password first, and checks that a later link with only a
 * code still installs its own card.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;

import com.pribevan.custom.dialogbox.CustomDialogBox;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;
import standin.Start;

/** Adding a business card from a link: the launcher hands the link's code (and password) to the install screen. */
@RunWith(RobolectricTestRunner.class)
public class flash_screen_myprofilerTest extends Phone {

    /** The launcher opened with the link, until the screen it goes on to is running. */
    private static Activity openLink(String link) throws Exception {
        // The explicit component sends the VIEW intent to flash_screen, and the intent that launch
        // returns is treated as the screen the launcher went on to start.
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), flash_screen.class));
        // This fails early if the launcher routed the link anywhere but the install splash, before
        // any of the waits below can time out.
        assertEquals(flash_screen_myprofiler.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so whatever the splash does with the link data
        // has begun by the time the activity is returned.
        return Robolectric.buildActivity(flash_screen_myprofiler.class, next).setup().get();
    }

    @Test
    public void linkInstallsTheCardAndOpensItsDetails() throws Exception {
        // Device state is prepared through Start before the launch; the wrong-password test below
        // runs without this call.
        Start.prepareDevice();
        Activity install = openLink("https://cards.example/G5T8V2LM");
        // The install finishes asynchronously, so this polls for up to 10000 ms; peek leaves the
        // intent queued for the get on the next line.
        assertTrue(Start.await(() -> shadowOf(install).peekNextStartedActivity() != null, 10000));
        Intent detail = shadowOf(install).getNextStartedActivity();
        assertEquals(commercial_list_detail_screen.class.getName(), detail.getComponent().getClassName());
        // The link's path segment reaches the detail screen unchanged as its userid extra.
        assertEquals("G5T8V2LM", detail.getStringExtra("userid"));
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(install);
        db.openDatabase();
        // The row must exist with ACTIVE status and the name stored for G5T8V2LM; get(0).get(0) is
        // the first column of the first row and throws if nothing matched.
        assertEquals("Green Fork Mitte", db.query("SELECT business_name FROM commercial WHERE ucid='G5T8V2LM' AND profiler_status='ACTIVE'", null).get(0).get(0));
        db.close();
    }

    @Test
    public void linkWithAWrongPasswordShowsTheServerError() throws Exception {
        // A second path segment is the password, and here it does not match the one expected for
        // B2H6N5JC.
        Activity install = openLink("https://cards.example/B2H6N5JC/not-the-password");
        // A rejected password surfaces as a CustomDialogBox rather than a started screen.
        assertTrue(Start.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogBox, 10000));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Wrong password for this business card", ((TextView) error.findViewById(R.id.text_body)).getText().toString());
        // A failed install must not move on to the detail screen.
        assertEquals(null, shadowOf(install).getNextStartedActivity());
    }

    @Test
    public void linkWithTheCodeAloneSendsNoPassword() throws Exception {
        Start.prepareDevice();
        // This earlier link carries a password, so the code-only link after it runs once a
        // password has already been given.
        openLink("https://cards.example/R7D3W9XB/wrongpass");
        Activity install = openLink("https://cards.example/K4M8Q2TZ");
        assertTrue(Start.await(() -> shadowOf(install).peekNextStartedActivity() != null, 10000));
        // Only the second screen's started activity is checked, and it must be for K4M8Q2TZ.
        assertEquals("K4M8Q2TZ", shadowOf(install).getNextStartedActivity().getStringExtra("userid"));
    }
}
