/*
 * Walks the sign-up flow from the home screen. signUpForm fills register_screen_new and returns
 * the VerifyPhoneActivity it starts, and typeCode submits a code and waits for the outcome. The
 * tests check what ends up in the own profile for a right code, a wrong code and an already
 * registered number. They also cover the order of the form's checks and the resend countdown,
 * where log entries under the verification tag count how many codes were sent.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.notification.MyFirebaseMessagingService;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends Phone {

    @Before
    public void device() {
        // Each test starts from a freshly prepared device.
        Start.prepareDevice();
    }

    /** From the home screen, fills the sign-up form and sends it; returns the verify screen. */
    static VerifyPhoneActivity signUpForm(String name, String phone) {
        Activity home = Robolectric.buildActivity(first_screen.class).setup().get();
        home.findViewById(R.id.entry_sign_up).performClick();
        register_screen_new form = next(home, register_screen_new.class);
        ((EditText) form.findViewById(R.id.first_name_ed)).setText(name);
        ((EditText) form.findViewById(R.id.phoneNo_ed)).setText(phone);
        Spinner codes = form.findViewById(R.id.spinner);
        // The spinner is set to the entry "+49", and with no such entry the default stays
        // selected; the number is then sent as "+49" followed by the typed digits.
        for (int i = 0; i < codes.getCount(); i++) if ("+49".equals(codes.getItemAtPosition(i))) codes.setSelection(i);
        ((CheckBox) form.findViewById(R.id.agree)).setChecked(true);
        form.findViewById(R.id.install_but).performClick();
        return next(form, VerifyPhoneActivity.class);
    }

    static void typeCode(Activity verify, String code) throws InterruptedException {
        ((EditText) verify.findViewById(R.id.editTextCode)).setText(code);
        ((EditText) verify.findViewById(R.id.editTextCode)).setError(null);
        verify.findViewById(R.id.buttonSignIn).performClick();
        // The wait ends on a result dialog, a new field error or 20 seconds; its result is
        // ignored, so a timeout shows up as a failing assert in the caller.
        Start.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                || ((EditText) verify.findViewById(R.id.editTextCode)).getError() != null, 20000);
    }

    @Test
    public void signUpVerifiesThePhoneRegistersAndStoresTheOwnProfile() throws Exception {
        // the push service has handed the device its token
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-sign-up");
        VerifyPhoneActivity verify = signUpForm("Max", "1701234567");
        assertEquals("+49", verify.getIntent().getStringExtra("conCode"));
        String code = smsCode();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuthStandIn").get(0).msg.contains("+491701234567"));

        // Whichever of "000000" and "111111" differs from the real code is typed, so this code is
        // always wrong; if the real code is "000000", "111111" is typed.
        typeCode(verify, code.equals("000000") ? "111111" : "000000");
        assertEquals(verify.getString(R.string.invalid_char_valid),
                ((EditText) verify.findViewById(R.id.editTextCode)).getError().toString());
        // the code can be sent again
        assertEquals(View.VISIBLE, verify.findViewById(R.id.buttonresend).getVisibility());
        assertTrue(ownProfile().isEmpty());

        typeCode(verify, code);
        assertEquals(verify.getString(R.string.reg_success_msg), dialogText(R.id.tex_title).getText().toString());
        List<ArrayList<String>> own = ownProfile();
        assertEquals(1, own.size());
        // Column 1 of the profile row holds the first name typed into the form.
        assertEquals("Max", own.get(0).get(1));

        // Tapping the success dialog's layout returns to the home screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.relaviteLayout03).performClick();
        next(verify, first_screen.class);
    }

    @Test
    public void anAlreadyRegisteredPhoneIsRefusedAndNothingIsStored() throws Exception {
        VerifyPhoneActivity verify = signUpForm("Anna", "15112345678");
        int stored = ownProfile().size();
        typeCode(verify, smsCode());
        assertEquals("This phone number is already registered", dialogText(R.id.text_body).getText().toString());
        assertEquals(stored, ownProfile().size());
    }

    @Test
    public void theCodeCanBeSentAgainOnceTheCountdownEnds() throws Exception {
        VerifyPhoneActivity verify = signUpForm("Max", "1701234567");
        View resend = verify.findViewById(R.id.buttonresend);
        // The button stays hidden while the countdown runs; idling the main looper for 61 seconds
        // lets a shorter countdown finish.
        assertEquals(View.INVISIBLE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        assertEquals(View.INVISIBLE, resend.getVisibility());
        // Two log entries: the first send and the resend.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAuthStandIn").size());
    }

    @Test
    public void theFormChecksNameThenPhoneThenTermsThenNetwork() throws Exception {
        register_screen_new form = Robolectric.buildActivity(register_screen_new.class).setup().get();
        EditText name = form.findViewById(R.id.first_name_ed), phone = form.findViewById(R.id.phoneNo_ed);
        CheckBox agree = form.findViewById(R.id.agree);
        phone.setText("1701234567");
        agree.setChecked(true);
        form.findViewById(R.id.install_but).performClick();
        // With the name empty, the name message comes first even though the phone and terms are
        // filled.
        assertEquals(form.getString(R.string.enter_name), dialogText(R.id.text_body).getText().toString());

        name.setText("Max");
        phone.setText("");
        form.findViewById(R.id.install_but).performClick();
        assertEquals(form.getString(R.string.enter_emailval), dialogText(R.id.text_body).getText().toString());
        // A phone of spaces only is refused with the same message as an empty one.
        phone.setText("   ");
        form.findViewById(R.id.install_but).performClick();
        assertEquals(form.getString(R.string.enter_emailval), dialogText(R.id.text_body).getText().toString());
        assertNull(shadowOf(form).getNextStartedActivity());

        phone.setText("1701234567");
        agree.setChecked(false);
        Dialog shown = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.install_but).performClick();
        // With the terms unchecked no new dialog appears, the phone message is still the latest,
        // and nothing starts.
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(form).getNextStartedActivity());

        agree.setChecked(true);
        // Only once all fields pass does the network check run, and offline it shows the
        // connecting message.
        Start.setNetwork(false);
        form.findViewById(R.id.install_but).performClick();
        assertTrue(dialogText(R.id.text_body).getText().toString().startsWith(form.getString(R.string.body_connecting_msg)));
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
