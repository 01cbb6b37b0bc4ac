/*
 * Seeds a signed-in state with an own profile, a business card with points, a voucher and stamps.
 * It then signs out through two confirmation dialogs. After the first confirmation, the personal,
 * voucher and stamp tables must be empty and the card's points blank. After the second, the cards
 * are gone, the sync service is stopped, and a new home screen offers sign-in again. value and
 * insert are small helpers over the shared database.
 */
package com.pribevan.custom.dialogbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;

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

import app.profiler.LoyaltyDatabase;
import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest extends Phone {

    @Before
    public void device() {
        Start.prepareDevice();
    }

    private static String value(String sql) {
        // Returns the first column of the first row, so the query must return at least one row.
        return query(sql).get(0).get(0);
    }

    private static void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments alternate column, value, column, value. An odd count makes the last pass read
        // one index past the end.
        for (int i = 0; i < columnsAndValues.length; i += 2) values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        // The instance is fetched with a null context, which is why the test builds a home screen
        // before its first insert.
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(null);
        db.openDatabase();
        db.insertRow(table, null, values);
        db.close();
    }

    @Test
    public void signOutRemovesTheOwnProfileAndTheCardsAndOffersSignInAgain() throws Exception {
        // A push token is delivered first, as the sign-in tests do before the home screen opens.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-sign-out");
        Robolectric.buildActivity(first_screen.class).setup(); // prepares the database
        // signed in, with a card, its points, a voucher and stamps
        storeOwnProfile(USER);
        insert("commercial", "ucid", "K4M8Q2TZ", "profiler_status", "ACTIVE", "pos_available_points", "570");
        insert("loyalty_program", "bus_ucid", "5VG7I3L7", "reward_id", "R1");
        insert("stamps", "business_ucid", "5VG7I3L7", "stamps_set", "7");

        Activity home = Robolectric.buildActivity(first_screen.class).setup().get();
        home.findViewById(R.id.entry_sign_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button1).performClick();
        // The second question is a new ActionDialog that is not the confirmation itself, and its
        // removal work may finish late, so the test polls for it.
        Start.await(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog && ShadowDialog.getLatestDialog() != confirm, 10000);
        assertNotSame(confirm, ShadowDialog.getLatestDialog());
        assertEquals("0", value("SELECT count(*) FROM personal"));
        assertEquals("0", value("SELECT count(*) FROM loyalty_program"));
        assertEquals("0", value("SELECT count(*) FROM stamps"));
        // The card row itself survives the first step, with its points cleared to an empty string.
        assertEquals("", value("SELECT pos_available_points FROM commercial"));

        // the second question: also remove the business cards
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The second confirmation ends by starting an activity on the home screen, which the test
        // waits for.
        Start.await(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        assertEquals("0", value("SELECT count(*) FROM commercial"));
        // The stop is recorded on the home activity's shadow.
        assertEquals(MySimpleService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
        Activity after = next(home, first_screen.class);
        assertEquals(View.VISIBLE, after.findViewById(R.id.entry_sign_in).getVisibility());
        assertEquals(View.GONE, after.findViewById(R.id.entry_sign_out).getVisibility());
    }
}
