/*
 * Checks that prepareDatabase creates the database file where none existed, and that a row changed
 * through updateRows reads back through query next to a value that came with the prepared file.
 */
package app.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyDatabaseTest {

    @Test
    public void preparedDatabaseIsTheAssetAndKeepsWrittenRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        assertFalse(LoyaltyDatabase.databaseExists());
        db.prepareDatabase();
        assertTrue(LoyaltyDatabase.databaseExists());

        db.openDatabase();
        ContentValues values = new ContentValues();
        values.put("language", "Deutsch");
        // One changed row is expected: the settings row with id 1.
        assertEquals(1, db.updateRows("pribevan_settings", values, "id=?", new String[]{"1"}));
        ArrayList<ArrayList<String>> rows = db.query("SELECT language, default_page from pribevan_settings;", null);
        db.close();

        assertEquals(1, rows.size());
        assertEquals("Deutsch", rows.get(0).get(0));
        // default_page was never written here, so "Main" came with the prepared database.
        assertEquals("Main", rows.get(0).get(1));
    }
}
