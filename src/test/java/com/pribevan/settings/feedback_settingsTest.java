package com.pribevan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class feedback_settingsTest extends Phone {

    @Before
    public void device() {
        // This runs before each test, so every test starts from the prepared device.
        Start.prepareDevice();
    }

    /** The launcher, home, then Feedback in the feedback dialog, as a user goes. */
    private static feedback_settings openFeedback() throws Exception {
        Activity home = openHome();
        home.findViewById(R.id.entry_feedback).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.feed_layout).performClick();
        // This takes the intent that the dialog's tap made home start. The form is then built from
        // it, carrying the extras the app set.
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals("settings_screen", form.getStringExtra("view"));
        // setup() runs create, start and resume, so the form's views exist before they are
        // clicked.
        return Robolectric.buildActivity(feedback_settings.class, form).setup().get();
    }

    @Test
    public void feedbackIsStoredOnTheServerAndItsReplyShown() throws Exception {
        feedback_settings form = openFeedback();
        // The count before submitting indexes the new record and predicts the reply. With 3
        // records before, the new one is get(3) and the reply says "4 ratings so far".
        int before = serverRecords("feedback").size();
        ((RatingBar) form.findViewById(R.id.ratingBar1)).setRating(4);
        form.findViewById(R.id.like_img).performClick();
        ((EditText) form.findViewById(R.id.editlike)).setText("The stamp cards");
        ((EditText) form.findViewById(R.id.editunlike)).setText("Slow start");
        form.findViewById(R.id.submit_layout).performClick();

        // Submitting is asynchronous, so the test polls for up to 10000 ms until the latest dialog
        // is the MessageDialog reply.
        assertTrue(Start.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, 10000));
        assertEquals(form.getString(R.string.feedback_success_msg), shownText(R.id.tex_title));
        assertEquals("Thank you for your feedback (" + (before + 1) + " ratings so far)", shownText(R.id.text_body));
        Map<String, String> stored = serverRecords("feedback").get(before);
        assertEquals("PRIBEVAN12", stored.get("business"));
        assertEquals("4", stored.get("rate"));
        // The single like press is stored as YES.
        assertEquals("YES", stored.get("recommend"));
        // The anonymous option was never touched, so NO is stored.
        assertEquals("NO", stored.get("anonymous"));
        assertEquals("The stamp cards", stored.get("mostlike"));
        assertEquals("Slow start", stored.get("lesslike"));
    }

    @Test
    public void feedbackNeedsRatingRecommendationAndNetwork() throws Exception {
        feedback_settings form = openFeedback();
        int before = serverRecords("feedback").size();
        form.findViewById(R.id.submit_layout).performClick();
        // With no rating, the rating alert comes first.
        assertEquals(form.getString(R.string.eikardfb_ratealrt), shownText(R.id.text_body));

        ((RatingBar) form.findViewById(R.id.ratingBar1)).setRating(3);
        form.findViewById(R.id.submit_layout).performClick();
        // Once a rating is set, the missing recommendation is the next alert.
        assertEquals(form.getString(R.string.eikardfb_recomalrt), shownText(R.id.text_body));

        // like pressed twice is no choice again
        form.findViewById(R.id.like_img).performClick();
        form.findViewById(R.id.like_img).performClick();
        form.findViewById(R.id.submit_layout).performClick();
        assertEquals(form.getString(R.string.eikardfb_recomalrt), shownText(R.id.text_body));

        // A recommendation is now chosen, so only the network remains to stop the send.
        form.findViewById(R.id.unlike_img).performClick();
        Start.setNetwork(false);
        form.findViewById(R.id.submit_layout).performClick();
        // startsWith is used because the body may carry more text after the connecting message.
        assertTrue(shownText(R.id.text_body).startsWith(form.getString(R.string.body_connecting_msg)));
        // Idling runs the main-thread work still queued, so the count below is read after the send
        // attempt ends.
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the rejected submits nor the offline one added a record.
        assertEquals(before, serverRecords("feedback").size());
    }
}
