package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.MainActivity.InstallListener;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.flash_screen;
import com.pribevan.custom.dialogbox.MessageDialog;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.profiler.LoyaltyDatabase;
import app.profiler.ProfilerInstallTask;
import app.profiler.ProfilerInstallTask2;
import app.profiler.ProfilerWriter;

/**
 * What the tests do on the phone beside the app, and read from it. Test classes that work against
 * the stand-in server extend it: it starts the server (standin.Start) once before their tests.
 */
public class Phone {

    /** Anna, the stand-in server's user. */
    public static final String USER = "U4K7P2M9Q";

    @BeforeClass
    public static void server() throws Exception {
        Start.startServer();
    }

    /** The signed-in user's own profile, stored as the app stores it after the sign-in. */
    public static void storeOwnProfile(String ucid) {
        ProfilerWriter.insertOwnPersonal(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                ucid, "OWN_PERSONAL", "1001", "Anna", "Female", "anna.weber@mail.example", "2026-11-01 18:00:00")));
    }

    /** The prepared device with its database, letting the app read the location; gives the app. */
    public static Application locatableDevice() throws Exception {
        Start.prepareDevice();
        Application app = RuntimeEnvironment.getApplication();
        LoyaltyDatabase.getInstance(app).prepareDatabase();
        Start.grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return app;
    }

    /** Anna signed in on the prepared device, with these business cards installed from the server. */
    public static void signInWithCards(String... ucids) throws Exception {
        Start.prepareDevice();
        LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        storeOwnProfile(USER);
        for (String ucid : ucids) {
            installCard(ucid);
        }
    }

    /** A business card installed from the server, as the app's install task does it. */
    public static void installCard(String ucid) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ProfilerInstallTask install = new ProfilerInstallTask(ctx);
        install.startInstall(listener, "Other", "Commercial", ucid, "", null, "", "", "", "", ctx);
        run(install);
    }

    /** Anna's vouchers downloaded from the server (Loyality), as the app does it after a voucher push. */
    public static void downloadVouchers() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ProfilerInstallTask2 download = new ProfilerInstallTask2(ctx);
        download.configure(listener, USER, "0", ctx);
        run(download);
    }

    private static int finished;
    private static final InstallListener listener = new InstallListener() {
        public void onTaskCancelled() { finished++; }
        public void updateProgress(String status) { }
    };

    private static void run(AsyncTask<Void, String, Boolean> task) throws Exception {
        int before = finished;
        task.execute();
        assertTrue(Start.await(() -> finished > before, 10000));
    }

    /** The rows of a query on the app's database. */
    public static ArrayList<ArrayList<String>> query(String sql, String... args) {
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        ArrayList<ArrayList<String>> rows = db.query(sql, args);
        db.close();
        return rows;
    }

    /** Runs SQL on the app's database. */
    public static void execute(String sql) {
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.execute(sql);
        db.close();
    }

    /** The own profile rows: ucid and first name. */
    public static ArrayList<ArrayList<String>> ownProfile() {
        return query("SELECT ucid, first_name FROM personal WHERE profiler_type = 'OWN_PERSONAL'");
    }

    /** The records of a kind that the stand-in server holds now. */
    public static List<Map<String, String>> serverRecords(String kind) {
        return new ArrayList<>(StandInServer.data.getOrDefault(kind, new ArrayList<>()));
    }

    /** The business cards of Anna that the stand-in server holds, "#"-joined. */
    public static String serverCards() {
        for (Map<String, String> user : serverRecords("user"))
            if (USER.equals(user.get("ucid"))) return user.get("cards");
        return null;
    }

    /** The launcher (flash_screen), started with the intent as the device starts it, until the screen it opens. */
    public static Intent launch(Intent intent) throws Exception {
        Activity splash = Robolectric.buildActivity(flash_screen.class, intent).setup().get();
        assertTrue(Start.await(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The launcher, as the device starts it, until the screen it opens. */
    public static Intent launch() throws Exception {
        return launch(null);
    }

    /** The home screen, as the launcher opens it. */
    public static Activity openHome() throws Exception {
        return Robolectric.buildActivity(first_screen.class, launch()).setup().get();
    }

    /** The screen the last one started, opened with the intent it sent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The verification code the Firebase stand-in last "sent" by SMS, once it has. */
    public static String smsCode() throws InterruptedException {
        Pattern code = Pattern.compile("verification code (\\d{6})");
        String[] found = new String[1];
        Start.await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuthStandIn")) {
                Matcher m = code.matcher(item.msg);
                if (m.find()) found[0] = m.group(1);
            }
            return found[0] != null;
        }, 5000);
        shadowOf(Looper.getMainLooper()).idle(); // the code reaches the phone: onCodeSent runs
        return found[0];
    }

    /** A text view of the latest dialog. */
    public static TextView dialogText(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The text of a view of the latest dialog, which is a MessageDialog. */
    public static String shownText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(MessageDialog.class, dialog.getClass());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The texts that the latest dialog shows (see texts). */
    public static String latestDialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The texts of the text views in a view, each followed by a line break. */
    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    /** The text of a text view in a view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The view measured and laid out on a 1080 x 1920 screen, so that a list makes its rows. */
    public static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** A finger swiping across a row of the list, as SwipeListener reads it. */
    public static void swipeRow(ListView list, int row) {
        long t = SystemClock.uptimeMillis();
        int y = list.getChildAt(row).getTop() + 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
    }
}
