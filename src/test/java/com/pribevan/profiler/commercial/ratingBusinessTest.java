/*
 * Robolectric tests of ratingBusiness, opened with the extras the detail screen passes. rate sets
 * the stars, optionally taps like or unlike, types both comment fields and presses submit;
 * shownMessage then waits for a MessageDialog and returns its body, where both the local prompts
 * and the server's answer appear. The first test checks the feedback record the test server
 * stored; the second covers the two local prompts and a server error for an unknown card.
 */
package com.pribevan.profiler.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;

import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.version.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.Phone;
import standin.Start;

/** Rating a business from its detail screen's Feedback menu. */
@RunWith(RobolectricTestRunner.class)
public class ratingBusinessTest extends Phone {

    /** The rating screen as the detail screen opens it, with the stars set and like or unlike tapped (null: neither). */
    private static ratingBusiness rate(String ucid, float stars, Integer likeButton) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ratingBusiness.class)
                .putExtra("foc_pos1", "0").putExtra("businessname", "Green Fork").putExtra("userid", ucid).putExtra("view", "commercial");
        ratingBusiness screen = Robolectric.buildActivity(ratingBusiness.class, intent).setup().get();
        ((RatingBar) screen.findViewById(R.id.ratingBar1)).setRating(stars);
        // A null likeButton leaves neither choice made, which the second test uses to get the
        // recommend prompt.
        if (likeButton != null) screen.findViewById(likeButton).performClick();
        ((EditText) screen.findViewById(R.id.editlike)).setText("The lentil soup");
        ((EditText) screen.findViewById(R.id.editunlike)).setText("Long queue");
        // Submit is pressed whatever was entered, so each case reaches the same checks.
        screen.findViewById(R.id.submit_layout).performClick();
        return screen;
    }

    private static String shownMessage() throws Exception {
        // The wait is for a MessageDialog in particular, so a different dialog being newest does
        // not end it early.
        assertTrue(Start.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.text_body)).getText().toString();
    }

    @Test
    public void ratingIsSentAndTheServersAnswerShown() throws Exception {
        Start.prepareDevice();
        LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        // Four stars with like_img, reported back with the server's running count of ratings.
        rate("R7D3W9XB", 4, R.id.like_img);
        assertEquals("Thank you for your feedback (1 ratings so far)", shownMessage());
        Map<String, String> stored = serverRecords("feedback").get(0);
        assertEquals("R7D3W9XB", stored.get("business"));
        assertEquals("4", stored.get("rate"));
        // like_img is stored as recommend YES, and the two text fields as mostlike and lesslike.
        assertEquals("YES", stored.get("recommend"));
        assertEquals("The lentil soup", stored.get("mostlike"));
        assertEquals("Long queue", stored.get("lesslike"));
    }

    @Test
    public void missingStarsOrLikeAreAskedForAndServerErrorsShown() throws Exception {
        LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        String askStars = RuntimeEnvironment.getApplication().getString(R.string.feedback_rat_msg);
        String askLike = RuntimeEnvironment.getApplication().getString(R.string.feedback_recom_msg);
        // Zero stars gets the feedback_rat_msg prompt even though like is chosen.
        rate("R7D3W9XB", 0, R.id.like_img);
        assertEquals(askStars, shownMessage());
        // Three stars with no like choice gets the feedback_recom_msg prompt instead.
        rate("R7D3W9XB", 3, null);
        assertEquals(askLike, shownMessage());
        // An unknown ucid passes both local checks, and the server's error text is shown as it
        // arrives.
        rate("ZZZZ9999", 2, R.id.unlike_img);
        assertEquals("Unknown business", shownMessage());
    }
}
