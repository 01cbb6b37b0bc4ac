/*
 * Drives the background sync end to end. alarm() delivers the alarm broadcast, checks that it
 * started MySimpleService, runs that service and waits for it to stop itself. The tests then read
 * results back through rows or the Phone helpers. The tests run in name order.
 */
package com.pribevan.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Phone;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the fresh process first
public class MySimpleServiceTest extends Phone {

    /** The sync alarm fires: its broadcast starts the service, which runs until it stops itself. */
    private static void alarm() throws Exception {
        // The receiver is called directly, and the service intent it started is taken from the
        // shadow application and then run by Robolectric.
        Application app = RuntimeEnvironment.getApplication();
        new MyAlarmReceiver().onReceive(app, new Intent(app, MyAlarmReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MySimpleService.class.getName(), started.getComponent().getClassName());
        MySimpleService service = Robolectric.buildIntentService(MySimpleService.class, started).create().handleIntent().get();
        // The service must stop itself within 30 seconds; a run that hangs or ends without
        // stopSelf fails here.
        assertTrue(Start.await(() -> shadowOf(service).isStoppedBySelf(), 30000));
    }

    /** Rows of a query on the app's database file, each row's columns joined by "|". */
    private static List<String> rows(File file, String sql) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // A null column is appended as the text "null", so a card with no business name
                // reads "5VG7I3L7|null|0|0".
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : "|").append(c.getString(i));
                out.add(row.toString());
            }
        }
        db.close();
        return out;
    }

    @Test
    public void alarmInAFreshProcessSyncsTheWalletFromTheServer() throws Exception {
        // the database an earlier run left: signed in as the stand-in's user, a card with an old
        // stamp, a current one that was saved offline again (its stamp matches, so it stays as
        // stored), and a new card saved offline
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("pribevan_database");
        file.getParentFile().mkdirs();
        // Files.copy fails if the file already exists, so the asset is copied before anything in
        // the test opens the app's database.
        try (InputStream asset = app.getAssets().open("pribevan_database")) {
            Files.copy(asset, file.toPath());
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO personal (ucid, profiler_type, profiler_status, date_stamp, first_name) VALUES ('U4K7P2M9Q', 'OWN_PERSONAL', 'ACTIVE', '2026-01-01 00:00:00', 'A')");
        db.execSQL("INSERT INTO commercial (ucid, profiler_type, profiler_status, date_stamp, picture_date_stamp) VALUES ('K4M8Q2TZ', 'BUSINESS', 'ACTIVE', '2026-01-01 00:00:00', '2026-01-01 00:00:00')");
        db.execSQL("INSERT INTO commercial (ucid, profiler_type, profiler_status, date_stamp, picture_date_stamp) VALUES ('5VG7I3L7', 'BUSINESS', 'ACTIVE', '2026-11-02 10:00:00', '2026-11-02 10:00:00')");
        // The settings list two ucids separated by "#", one already stored as a card and one not;
        // after the sync both are in commercial and the list is empty.
        db.execSQL("UPDATE pribevan_settings SET ucids='5VG7I3L7#R7D3W9XB', last_update='2026-12-01 00:00:00'");
        db.close();

        alarm();

        // The own profile row now carries first and last name from the server in place of the
        // one-letter name written above.
        assertEquals("[Anna|Weber]", rows(file, "SELECT first_name, last_name FROM personal").toString());
        // The card whose stamp matches keeps its null business name, the card with the old stamp
        // gets its name and points, and the pending card is added.
        assertEquals("[5VG7I3L7|null|0|0, K4M8Q2TZ|Sunrise Bakery|0|750, R7D3W9XB|Green Fork|0|250]", rows(file,
                "SELECT ucid, business_name, pos_temp_points, pos_available_points FROM commercial ORDER BY ucid").toString());
        assertEquals("[]", rows(file, "SELECT ucids FROM pribevan_settings WHERE ucids <> ''").toString());
        assertEquals("[R1|5VG7I3L7|V1-9QX1]", rows(file, "SELECT reward_id, bus_ucid, voucher_code FROM loyalty_program").toString());
        assertEquals("[5VG7I3L7|7|0, K4M8Q2TZ|12|0]", rows(file,
                "SELECT business_ucid, stamps_set, stamps_redeemed FROM stamps ORDER BY business_ucid").toString());

        // offline the next alarm stops the service before any call
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE commercial SET pos_available_points='0'");
        db.close();
        Start.setNetwork(false);
        alarm();
        // The pause gives any write that followed the stop time to land before all three points
        // are read back still at zero.
        Thread.sleep(500);
        assertEquals("[0, 0, 0]", rows(file, "SELECT pos_available_points FROM commercial").toString());
    }

    @Test
    public void alarmKeepsACardThatWasRemovedAndAddedAgain() throws Exception {
        signInWithCards("K4M8Q2TZ");
        // removed offline, as the card list marks it: the next alarm removes it on the server
        execute("UPDATE commercial SET profiler_status='REMOVED' WHERE ucid='K4M8Q2TZ'");
        alarm();
        assertFalse(serverCards().contains("K4M8Q2TZ"));

        // Installing the same ucid again must be sent as an add on the next alarm and leave the
        // local row ACTIVE.
        installCard("K4M8Q2TZ");
        alarm();
        assertTrue(serverCards().contains("K4M8Q2TZ"));
        assertEquals("ACTIVE", query("SELECT profiler_status FROM commercial WHERE ucid=?", "K4M8Q2TZ").get(0).get(0));
    }

    @Test
    public void alarmRemovesAVoucherThatTheServerRemovedSinceTheLastAlarm() throws Exception {
        signInWithCards("5VG7I3L7");
        alarm();
        assertEquals("[[R1]]", query("SELECT reward_id FROM loyalty_program").toString());
        Map<String, String> voucher = serverRecords("reward").stream().filter(r -> "R1".equals(r.get("id"))).findFirst().get();
        voucher.put("status", "REMOVED");
        try {
            alarm();
        } finally {
            // Restored in finally so the record is left ACTIVE even when the alarm fails.
            voucher.put("status", "ACTIVE");
        }
        assertEquals("[]", query("SELECT reward_id FROM loyalty_program").toString());
    }
}
