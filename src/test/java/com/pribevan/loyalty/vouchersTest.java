package com.pribevan.loyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.MainActivity.InstallListener;
import com.pribevan.version.R;

import app.profiler.LoyaltyDatabase;
import app.profiler.ProfilerInstallTask;
import app.profiler.ProfilerInstallTask2;
import app.profiler.ProfilerWriter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class vouchersTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.startServer();
    }

    /** Anna (the server's user) signed in, with the Linden Cafe card installed. */
    public static void signIn() throws Exception {
        Start.prepareDevice();
        Context ctx = RuntimeEnvironment.getApplication();
        LoyaltyDatabase.getInstance(ctx).prepareDatabase();
        ProfilerWriter.insertOwnPersonal(ctx, new ArrayList<>(Arrays.asList("U4K7P2M9QX", "", "1001", "Anna", "Female", "anna.weber@mail.example", "2026-11-01 18:00:00")));
        ProfilerInstallTask install = new ProfilerInstallTask(ctx);
        install.startInstall(listener, "Other", "Commercial", "5VG7I3L7", "", null, "", "", "", "", ctx);
        run(install);
    }

    /** Her vouchers downloaded from the server (Loyality), as the app does it after a voucher push. */
    public static void downloadVouchers() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ProfilerInstallTask2 download = new ProfilerInstallTask2(ctx);
        download.configure(listener, "U4K7P2M9QX", "0", ctx);
        run(download);
    }

    private static int finished;
    private static final InstallListener listener = new InstallListener() {
        public void onTaskCancelled() { finished++; }
        public void updateProgress(String status) { }
    };

    private static void run(android.os.AsyncTask<Void, String, Boolean> task) throws Exception {
        int before = finished;
        task.execute();
        assertTrue(Start.await(() -> finished > before, 10000));
    }

    /** A finger swiping across a row of the list, as SwipeListener reads it. */
    public static void swipeRow(ListView list, int row) {
        long t = SystemClock.uptimeMillis();
        int y = list.getChildAt(row).getTop() + 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
    }

    static vouchers walletVouchersTab() {
        Context ctx = RuntimeEnvironment.getApplication();
        My_Wallet wallet = Robolectric.buildActivity(My_Wallet.class, new Intent(ctx, My_Wallet.class).putExtra("selectTab", "2")).setup().get();
        // the tab's content, as the wallet's TabHost would start it
        assertEquals(vouchers.class.getName(), wallet.vouchersIntent.getComponent().getClassName());
        return Robolectric.buildActivity(vouchers.class, wallet.vouchersIntent).setup().get();
    }

    private static String rowText(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.business_name)).getText() + " | " + ((TextView) view.findViewById(R.id.business_type)).getText();
    }

    static int rewardRows(String rewardId) {
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        int rows = db.query("SELECT id from loyalty_program where reward_id=?", new String[]{rewardId}).size();
        db.close();
        return rows;
    }

    @Before
    public void signedInWithVouchers() throws Exception {
        signIn();
        downloadVouchers();
    }

    @Test
    public void walletTabListsTheVouchersSearchesThemAndOpensOne() throws Exception {
        vouchers screen = walletVouchersTab();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Linden Cafe | Valid until 31/03/2027", rowText(list, 0));

        EditText search = screen.findViewById(R.id.searchlist);
        search.setText("Sun");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noeikard).getVisibility());
        search.setText("lin");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(loyalty_list_detail_screen.class.getName(), detail.getComponent().getClassName());
        assertEquals("R1", detail.getStringExtra("ucid"));
        assertEquals("", detail.getStringExtra("bus_ucid"));
        assertEquals("MyWallet", detail.getStringExtra("pageFrom"));
    }
}
