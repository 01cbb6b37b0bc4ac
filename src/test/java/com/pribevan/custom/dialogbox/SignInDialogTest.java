/*
 * Drives the sign-in dialog, an activity started from the home screen. A phone number with the +49
 * dial code requests an SMS code, the code from smsCode() is then typed in, and the test waits for
 * the dialog to start the home screen. The first test checks the own profile, the sync service and
 * the swapped sign-in and sign-out entries. The second runs with no push token delivered, and the
 * third checks three refusals. requestCode must come before typeCode, because the code's layout is
 * checked visible only after the request.
 */
package com.pribevan.custom.dialogbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pribevan.MainActivity.MySimpleService;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.notification.MyFirebaseMessagingService;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.profiler.MainActivity;
import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class SignInDialogTest extends Phone {

    @Before
    public void device() {
        Start.prepareDevice();
    }

    /** The home screen's sign-in, on a device that has its push token. */
    private static SignInDialog openSignIn() {
        // Delivering a token to the messaging service first is what separates these tests from the
        // one without a push token, which skips this call.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-sign-in");
        Activity home = Robolectric.buildActivity(first_screen.class).setup().get();
        home.findViewById(R.id.entry_sign_in).performClick();
        // The click starts SignInDialog as an activity, and next builds it from that start.
        return next(home, SignInDialog.class);
    }

    /** Types the number (dial code +49) and presses the button that asks for the SMS code. */
    private static void requestCode(SignInDialog signIn, String number) {
        ((EditText) signIn.findViewById(R.id.ucid_ed)).setText(number);
        Spinner codes = signIn.findViewById(R.id.spinner);
        // Selects the last item equal to "+49". If none matches, the spinner keeps its current
        // selection.
        for (int i = 0; i < codes.getCount(); i++) if ("+49".equals(codes.getItemAtPosition(i))) codes.setSelection(i);
        // The same install_but both requests the code and, in typeCode, submits it.
        signIn.findViewById(R.id.install_but).performClick();
    }

    private static void typeCode(SignInDialog signIn, String code) {
        EditText field = signIn.findViewById(R.id.editTextCode);
        field.setText(code);
        // Clearing the field's earlier error lets a later wait on getError tell a fresh refusal
        // from the previous attempt.
        field.setError(null);
        signIn.findViewById(R.id.install_but).performClick();
    }

    @Test
    public void signInInstallsTheOwnProfileStartsTheSyncAndOffersSignOut() throws Exception {
        SignInDialog signIn = openSignIn();
        requestCode(signIn, "15112345678");
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.pass_layout).getVisibility());
        typeCode(signIn, smsCode());
        // Verifying the code goes through the server, so the test waits up to 20 s for the dialog
        // to start its next activity.
        Start.await(() -> shadowOf(signIn).peekNextStartedActivity() != null, 20000);

        Activity home = next(signIn, first_screen.class);
        // The sync service start is recorded on the sign-in activity's shadow, not on the home
        // screen's.
        assertEquals(MySimpleService.class.getName(), shadowOf(signIn).getNextStartedService().getComponent().getClassName());
        assertEquals("U4K7P2M9Q", MainActivity.loadOwnUcid());
        assertEquals("Anna", ownProfile().get(0).get(1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.entry_sign_out).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.entry_sign_in).getVisibility());
    }

    @Test
    public void signInWithoutAPushTokenShowsNoDialogOnTheClosedScreen() throws Exception {
        // No token was delivered to the messaging service in this test.
        Activity home = Robolectric.buildActivity(first_screen.class).setup().get();
        home.findViewById(R.id.entry_sign_in).performClick();
        SignInDialog signIn = next(home, SignInDialog.class);
        requestCode(signIn, "15112345678");
        typeCode(signIn, smsCode());
        Start.await(() -> shadowOf(signIn).peekNextStartedActivity() != null, 20000);
        // This wait's result is ignored. The assert below requires that no MessageDialog appeared,
        // so the wait only gives a late dialog its 2000 ms to show up.
        Start.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, 2000);
        assertTrue(signIn.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }

    @Test
    public void anEmptyNumberAWrongCodeAndAnUnknownNumberAreRefused() throws Exception {
        SignInDialog signIn = openSignIn();
        int stored = ownProfile().size();
        requestCode(signIn, "");
        // An empty number stops at the request step with the install_own_per_emp message in the
        // dialog body.
        assertEquals(signIn.getString(R.string.install_own_per_emp), dialogText(R.id.text_body).getText().toString());

        requestCode(signIn, "1709999999");
        String code = smsCode();
        // A wrong code is built by taking whichever of "000000" and "111111" differs from the real
        // code.
        typeCode(signIn, code.equals("000000") ? "111111" : "000000");
        Start.await(() -> ((EditText) signIn.findViewById(R.id.editTextCode)).getError() != null, 5000);
        assertEquals(signIn.getString(R.string.invalid_char_valid),
                ((EditText) signIn.findViewById(R.id.editTextCode)).getError().toString());

        // The real code then passes the code check, but the server has no account for this number.
        typeCode(signIn, code);
        Start.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && "No account with this phone number".equals(dialogText(R.id.text_body).getText().toString()), 20000);
        assertEquals("No account with this phone number", dialogText(R.id.text_body).getText().toString());
        // The unchanged profile count and the absence of a started activity show that the refusal
        // stored and opened nothing.
        assertEquals(stored, ownProfile().size());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }
}
