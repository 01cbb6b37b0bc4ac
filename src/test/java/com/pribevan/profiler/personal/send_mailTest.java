/*
 * Reaches send_mail the way a user does. The user signs in as one own profile, installs a card by
 * typing its code, and picks the last choice in the card's Recommend dialog. Contacts is
 * registered under the contacts authority with READ_CONTACTS granted, so email_phonebook lists
 * exactly one address. Sending runs SendEmailTask, and the test reads its static result, emails
 * and ucid fields after the click. send clears result first, so the wait ends only on this send's
 * answer.
 */
package com.pribevan.profiler.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.online_profiler_installation_screen;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.profiler.SendEmailTask;
import standin.Phone;
import standin.Start;

/** Sending a business card by e-mail: the card's Recommend menu, send_mail, email_phonebook, SendEmail. */
@RunWith(RobolectricTestRunner.class)
public class send_mailTest extends Phone {

    /** The phone's contacts: one person with an e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets the same one-row cursor with columns _id and data1, whatever the
            // URI, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "data1"});
            cursor.addRow(new Object[] {"1", "lena.hoffmann@mail.example"});
            return cursor;
        }

        /**
         * Returning true lets Robolectric finish creating the provider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The write operations change nothing and report no rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void device() {
        Start.prepareDevice();
        // Registering under "com.android.contacts" routes the app's contact queries to Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Start.grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private static send_mail openFromTheCard(String ownUcid) throws Exception {
        Robolectric.buildActivity(first_screen.class).setup(); // prepares the database
        // signed in (alone)
        execute("DELETE FROM personal");
        // The stored ucid is the only own profile, and it becomes the sender that SendEmailTask
        // reports.
        storeOwnProfile(ownUcid);
        Robolectric.buildActivity(first_screen.class).setup(); // home checks the own profile
        online_profiler_installation_screen add = Robolectric.buildActivity(online_profiler_installation_screen.class).setup().get();
        ((EditText) add.findViewById(R.id.ed_ucid)).setText("K4M8Q2TZ");
        add.onRunButtonClick(null);
        // peek waits for a started activity without taking it off the queue, so next can still
        // take it.
        Start.await(() -> shadowOf(add).peekNextStartedActivity() != null, 10000);
        Activity detail = next(add, commercial_list_detail_screen.class);
        detail.onOptionsItemSelected(new RoboMenuItem(4)); // Recommend
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview4);
        // The e-mail route is the last row of the recommend dialog.
        choices.performItemClick(null, choices.getCount() - 1, 0);
        return next(detail, send_mail.class);
    }

    private static void send(send_mail mail) throws InterruptedException {
        // Clearing the static result means a value left by an earlier send cannot end the wait
        // early.
        SendEmailTask.result = null;
        mail.findViewById(R.id.mail_send).performClick();
        // The outcome of the wait is not asserted here; each caller checks SendEmailTask.result
        // itself.
        Start.await(() -> SendEmailTask.result != null, 10000);
    }

    @Test
    public void theCardIsMailedToATypedAddressAndOneFromThePhonebook() throws Exception {
        send_mail mail = openFromTheCard("U4K7P2M9Q");
        // The card's code reaches send_mail in the "DATA" extra.
        assertEquals("K4M8Q2TZ", mail.getIntent().getStringExtra("DATA"));
        ((EditText) mail.findViewById(R.id.mail_address)).setText("tom.becker@mail.example");
        mail.findViewById(R.id.mail_add).performClick();

        mail.findViewById(R.id.mail_phonebook).performClick();
        email_phonebook phonebook = next(mail, email_phonebook.class);
        ListView contacts = phonebook.findViewById(R.id.mainListView);
        // The adapter fills later, so the wait lasts until it holds the provider's one contact.
        Start.await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1, 10000);
        // email_send hands the phonebook address back to the mail screen, which then lists two
        // addresses.
        phonebook.findViewById(R.id.email_send).performClick();
        assertEquals(2, ((ListView) mail.findViewById(R.id.mail_list)).getAdapter().getCount());

        send(mail);
        assertEquals("OK", SendEmailTask.result);
        // The addresses go out comma-joined in the order they were added: the typed one first,
        // then the phonebook's.
        assertEquals("tom.becker@mail.example,lena.hoffmann@mail.example", SendEmailTask.emails);
        // The sender is the own profile's ucid, not the ucid of the mailed card.
        assertEquals("U4K7P2M9Q", SendEmailTask.ucid);
        assertEquals(mail.getString(R.string.send_mail_sent), ShadowToast.getTextOfLatestToast());
        // A successful send shows a toast and also closes the screen.
        assertTrue(mail.isFinishing());
    }

    @Test
    public void aWrongAddressIsNotTakenAndARefusedMailingIsShown() throws Exception {
        send_mail mail = openFromTheCard("U0UNKNOWN0"); // an own profile the server does not know
        EditText address = mail.findViewById(R.id.mail_address);
        // An address with nothing after the "@" is refused on send: the field gets an error and
        // the list stays empty.
        address.setText("tom.becker@");
        mail.findViewById(R.id.mail_send).performClick();
        assertEquals(mail.getString(R.string.send_mail_invalid), address.getError().toString());
        assertEquals(0, ((ListView) mail.findViewById(R.id.mail_list)).getAdapter().getCount());

        address.setText("tom.becker@mail.example");
        send(mail);
        // The server refuses the unknown sender, and the failure shows in a dialog body rather
        // than in a toast.
        assertEquals(mail.getString(R.string.send_mail_failed), dialogText(R.id.text_body).getText().toString());
    }
}
