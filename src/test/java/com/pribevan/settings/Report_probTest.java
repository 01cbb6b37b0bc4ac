/*
 * Walks through the problem report. The user goes from the home's feedback dialog to Report_prob
 * and may attach a picture through a gallery pick followed by a crop. They then choose an area in
 * the spinner, type a description and submit. The results are checked on screen through the texts
 * of the MessageDialog, and on the server through serverRecords, against a ticket count taken
 * before submitting. The form refuses a missing area, a blank description or a lost network, each
 * with its own message, and sends no ticket.
 */
package com.pribevan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class Report_probTest extends Phone {

    @Before
    public void device() {
        Start.prepareDevice();
    }

    /** The launcher, home, then "Report problem" in the feedback dialog, as a user goes. */
    private static Report_prob openReport() throws Exception {
        Activity home = openHome();
        home.findViewById(R.id.entry_feedback).performClick();
        // The report row in the feedback dialog starts the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.report_layout).performClick();
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(Report_prob.class.getName(), form.getComponent().getClassName());
        return Robolectric.buildActivity(Report_prob.class, form).setup().get();
    }

    @Test
    public void reportWithPictureMakesATicketAndShowsItsNumber() throws Exception {
        Report_prob form = openReport();
        // With the count taken first, the new ticket is the record at index before.
        int before = serverRecords("ticket").size();
        // the gallery hands back a picture, the crop screen its 200x200 bitmap
        form.findViewById(R.id.upload_but).performClick();
        ShadowActivity shadow = shadowOf(form);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Request code 3 is the gallery pick; answering it with a picture URI makes the form start
        // the crop screen.
        assertEquals(3, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        ((Spinner) form.findViewById(R.id.area_val)).setSelection(7);
        ((EditText) form.findViewById(R.id.text_val)).setText("Points do not show after scanning");
        form.findViewById(R.id.submit_layout).performClick();

        // Submitting works in the background, so the test waits until the latest dialog is a
        // MessageDialog.
        assertTrue(Start.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, 10000));
        assertEquals(form.getString(R.string.fb_report_pribevan), shownText(R.id.tex_title));
        Map<String, String> ticket = serverRecords("ticket").get(before);
        // The dialog body shows the id the server gave the ticket.
        assertEquals("Your ticket number is " + ticket.get("id"), shownText(R.id.text_body));
        // Spinner row 7 becomes the ticket's subject, the points text.
        assertEquals(form.getString(R.string.points_txt), ticket.get("subject"));
        assertEquals("Points do not show after scanning", ticket.get("description"));
        // The file name is "droid_", eight digits, a "T", six digits and then ".jpg".
        assertTrue(ticket.get("file").matches("droid_\\d{8}T\\d{6}\\.jpg"));
        // The picture is uploaded as a separate record under the same file name that the ticket
        // stores.
        assertTrue(serverRecords("upload").stream().anyMatch(u -> u.get("file").equals(ticket.get("file"))));
        // the upload's "Please wait" closes as well as the ticket's
        assertTrue(Start.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 10000));
    }

    @Test
    public void reportNeedsAreaDescriptionAndNetwork() throws Exception {
        Report_prob form = openReport();
        int before = serverRecords("ticket").size();
        ((EditText) form.findViewById(R.id.text_val)).setText("Crash");
        form.findViewById(R.id.submit_layout).performClick();
        // Without a chosen area, a description on its own is refused.
        assertEquals(form.getString(R.string.no_area_pribevan_report), shownText(R.id.text_body));

        ((Spinner) form.findViewById(R.id.area_val)).setSelection(2);
        ((EditText) form.findViewById(R.id.text_val)).setText("   ");
        form.findViewById(R.id.submit_layout).performClick();
        // A description made only of spaces counts as missing.
        assertEquals(form.getString(R.string.no_decp_pribevan_report), shownText(R.id.text_body));

        ((EditText) form.findViewById(R.id.text_val)).setText("Crash");
        Start.setNetwork(false);
        form.findViewById(R.id.submit_layout).performClick();
        // startsWith lets more text follow the connecting message.
        assertTrue(shownText(R.id.text_body).startsWith(form.getString(R.string.body_connecting_msg)));
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the looper has run all queued work, the ticket count must be unchanged.
        assertEquals(before, serverRecords("ticket").size());

        // a picked picture whose crop is cancelled stays out of the ticket
        Start.setNetwork(true);
        form.findViewById(R.id.upload_but).performClick();
        ShadowActivity shadow = shadowOf(form);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The crop is cancelled with no data, so the picked picture is dropped.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        form.findViewById(R.id.submit_layout).performClick();
        assertTrue(Start.await(() -> serverRecords("ticket").size() > before, 10000));
        // A ticket sent without a picture has no file name.
        assertEquals("", serverRecords("ticket").get(before).get("file"));
    }
}
