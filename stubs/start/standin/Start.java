package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pribevan.MainActivity.MyAlarmReceiver;
import com.pribevan.MainActivity.flash_screen;
import com.pribevan.QRScanner.CaptureActivity;
import com.pribevan.notification.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app, as a stand-in for the phone: it runs the launcher (flash_screen) under
 * Robolectric against the stand-in server, reads steps from standard input, one a line, does the
 * device's part of each and prints the screen after it. Steps:
 * <pre>
 *   tap ID|TEXT          click the view with that id name, or the first one showing that text
 *   type ID TEXT         put TEXT into the field with that id name
 *   pick [ID] N          pick row N of the (first) list
 *   menu ID|TITLE        open an options menu item
 *   back                 press back
 *   wait MS              let MS milliseconds pass
 *   shot FILE.png        save a picture of the screen
 *   link URI             launch the app with a link (VIEW data)
 *   scan TEXT            hand a decoded text to the QR scanner
 *   location LAT LNG     set the device's location
 *   network on|off       turn the network on or off
 *   push KEY=VALUE ...   deliver a push data message
 *   token TOKEN          hand the push service its device token
 *   alarm                fire the sync alarm
 *   quit
 * </pre>
 * Run: mvn -q test-compile exec:exec@start &lt; steps.txt. Without -Dpribevan.server it starts
 * standin.StandInServer on a free port of 127.0.0.1 and points the app at it.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("pribevan.server") == null) {
            startServer();
        }
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println("! the start stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the stand-in server on a free port of 127.0.0.1, once a JVM, and points the app at it
     * (before app.profiler.MainActivity is loaded). Tests call it too.
     */
    public static synchronized String startServer() throws Exception {
        if (server == null) {
            java.net.ServerSocket probe = new java.net.ServerSocket(0);
            int port = probe.getLocalPort();
            probe.close();
            StandInServer.main(new String[]{String.valueOf(port), System.getProperty("standin.data", "stubs/standin/data.txt")});
            server = "http://127.0.0.1:" + port;
            System.setProperty("pribevan.server", server);
        }
        return server;
    }

    private static String server;

    /**
     * Lets the app work until the condition holds or timeoutMillis pass: background threads run
     * for real while the main looper runs what is due. Returns whether the condition holds.
     */
    public static boolean await(java.util.function.BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /** The phone's side that Robolectric leaves out: its media player plays the app's sounds. */
    public static void prepareDevice() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Sets the device's position: the last known location of its GPS and network providers, both turned on. */
    public static void setLocation(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    /** Turns the device's network on (a connected Wi-Fi) or off. */
    public static void setNetwork(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** The user allows the permissions the app asks for. */
    public static void grantPermissions(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private Application app;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            prepareDevice();
            launch(new Intent(app, flash_screen.class));
            print();
            settle(1000);
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.equals("quit")) {
                    break;
                }
                try {
                    step(line);
                    settle(300);
                } catch (Throwable e) {
                    System.out.println("! " + e);
                    e.printStackTrace(System.out);
                }
                print();
            }
        }

        private void step(String line) throws Exception {
            String[] w = line.split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "tap": {
                    View v = find(arg);
                    if (v == null) throw new IllegalArgumentException("no view " + arg);
                    v.performClick();
                    break;
                }
                case "type": {
                    String[] a = arg.split("\\s+", 2);
                    ((EditText) find(a[0])).setText(a.length > 1 ? a[1] : "");
                    break;
                }
                case "pick": {
                    String[] a = arg.split("\\s+");
                    AdapterView<?> list = (AdapterView<?>) (a.length > 1 ? find(a[0]) : firstOf(root(), AdapterView.class));
                    int row = Integer.parseInt(a[a.length - 1]);
                    View rowView = list.getAdapter().getView(row, null, list);
                    if (list instanceof android.widget.Spinner) list.setSelection(row); // a spinner row is chosen, not clicked
                    else list.performItemClick(rowView, row, list.getAdapter().getItemId(row));
                    break;
                }
                case "menu": {
                    Activity a = top();
                    RoboMenu menu = new RoboMenu(a);
                    a.onCreateOptionsMenu(menu);
                    a.onPrepareOptionsMenu(menu);
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        if (arg.equalsIgnoreCase(String.valueOf(item.getTitle())) || arg.equals(String.valueOf(item.getItemId()))) {
                            a.onOptionsItemSelected(item);
                            return;
                        }
                    }
                    throw new IllegalArgumentException("no menu item " + arg);
                }
                case "back":
                    Dialog d = ShadowDialog.getLatestDialog();
                    if (d != null && d.isShowing()) d.onBackPressed();
                    else {
                        // the device's back key: key down and up, as the screens' onKeyDown expects
                        top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                        top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                    }
                    break;
                case "wait":
                    settle(Long.parseLong(arg));
                    break;
                case "shot":
                    shot(arg);
                    break;
                case "link":
                    launch(new Intent(Intent.ACTION_VIEW, Uri.parse(arg), app, flash_screen.class));
                    break;
                case "scan":
                    if (top() instanceof CaptureActivity) ((CaptureActivity) top()).handleDecode(arg);
                    else launch(new Intent(app, CaptureActivity.class).putExtra("SCAN_RESULT", arg));
                    break;
                case "location": {
                    String[] a = arg.split("\\s+");
                    setLocation(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
                    break;
                }
                case "network":
                    setNetwork(!arg.equals("off"));
                    break;
                case "push": {
                    Map<String, String> data = new LinkedHashMap<>();
                    for (String pair : arg.split("\\s+")) {
                        int eq = pair.indexOf('=');
                        data.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                    Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
                    break;
                }
                case "token":
                    Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(arg);
                    break;
                case "alarm":
                    new MyAlarmReceiver().onReceive(app, new Intent(app, MyAlarmReceiver.class));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + w[0]);
            }
        }

        /** Lets time pass: the main looper runs what is due while background tasks work. */
        private void settle(long ms) throws Exception {
            long end = System.currentTimeMillis() + ms;
            await(() -> {
                try {
                    follow();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return System.currentTimeMillis() >= end;
            }, ms + 1000);
        }

        /** Opens what the app started (activities, services) and drops finished screens. */
        private void follow() throws Exception {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                if (next.getComponent() == null && asked != null) grantPermissions(asked); // the user allows
                else launch(next);
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                if (android.app.IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<? extends android.app.IntentService>) cls, next).create().handleIntent();
                }
            }
            while (!stack.isEmpty() && (top().isFinishing() || top().isDestroyed())) {
                ActivityController<? extends Activity> done = stack.pop();
                try {
                    done.pause().stop().destroy();
                } catch (Throwable ignored) {
                    // already closed
                }
                if (!stack.isEmpty()) stack.peek().restart().resume();
            }
        }

        private void launch(Intent intent) throws Exception {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty() && !top().isFinishing()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        }

        private Activity top() {
            return stack.peek().get();
        }

        /** Robolectric's TabHost starts no tab screens: the start runs the current tab's screen itself. */
        private ActivityController<? extends Activity> tabScreen;
        private Intent tabIntent;

        /** The screen the user sees: the top activity, or the current tab's screen inside it. */
        private Activity screen() throws Exception {
            View host = top().findViewById(android.R.id.tabhost);
            android.widget.TabHost.TabSpec spec = host == null ? null : shadowOf((android.widget.TabHost) host).getCurrentTabSpec();
            Intent intent = spec == null ? null : shadowOf(spec).getContentAsIntent();
            if (intent == null) return top();
            if (intent != tabIntent) {
                tabIntent = intent;
                tabScreen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            }
            return tabScreen.get();
        }

        private View root() throws Exception {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) return d.getWindow().getDecorView();
            return screen().getWindow().getDecorView();
        }

        private View find(String key) throws Exception {
            int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
            if (id == 0) id = app.getResources().getIdentifier(key, "id", "android");
            for (View root : new View[]{root(), top().getWindow().getDecorView()}) {
                if (id != 0 && root.findViewById(id) != null) return root.findViewById(id);
                View found = byText(root, key);
                if (found != null) return found;
            }
            return null;
        }

        private static View byText(View v, String text) {
            if (v.getVisibility() != View.VISIBLE) return null;
            if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) return v;
            if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = byText(((ViewGroup) v).getChildAt(i), text);
                    if (found != null) return found;
                }
            }
            return null;
        }

        private static <T> T firstOf(View v, Class<T> type) {
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    T found = firstOf(((ViewGroup) v).getChildAt(i), type);
                    if (found != null) return found;
                }
            }
            return null;
        }

        private void print() throws Exception {
            if (stack.isEmpty()) {
                System.out.println("== no screen");
                return;
            }
            System.out.println("== screen " + top().getClass().getSimpleName());
            describe(top().getWindow().getDecorView(), "  ");
            if (screen() != top()) {
                System.out.println("== tab " + screen().getClass().getSimpleName());
                describe(screen().getWindow().getDecorView(), "  ");
            }
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                System.out.println("== dialog " + d.getClass().getSimpleName());
                describe(d.getWindow().getDecorView(), "  ");
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
            }
            // the phone's text messages: the sign-in stand-in's code
            java.util.List<org.robolectric.shadows.ShadowLog.LogItem> sms = org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseAuthStandIn");
            for (int i = smsShown; i < sms.size(); i++) {
                System.out.println("== sms " + sms.get(i).msg);
            }
            smsShown = sms.size();
        }

        private int smsShown;

        private void describe(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            String name = v.getId() > 0 ? idName(v.getId()) : "";
            if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
                AdapterView<?> list = (AdapterView<?>) v;
                System.out.println(indent + "list [" + name + "] " + list.getAdapter().getCount() + " rows");
                for (int i = 0; i < Math.min(list.getAdapter().getCount(), 30); i++) {
                    StringBuilder row = new StringBuilder();
                    texts(list.getAdapter().getView(i, null, list), row);
                    System.out.println(indent + "  " + i + ":" + row);
                }
                return;
            }
            if (v instanceof WebView) {
                System.out.println(indent + "web [" + name + "] " + ((WebView) v).getUrl());
            } else if (v instanceof TextView) {
                CharSequence text = ((TextView) v).getText();
                if (text.length() == 0 && v instanceof EditText) text = "(" + ((EditText) v).getHint() + ")";
                if (text != null && text.length() > 0 || !name.isEmpty()) {
                    System.out.println(indent + v.getClass().getSimpleName() + " [" + name + "] " + text);
                }
            } else if (v.isClickable() && !name.isEmpty()) {
                System.out.println(indent + v.getClass().getSimpleName() + " [" + name + "]");
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    describe(((ViewGroup) v).getChildAt(i), indent);
                }
            }
        }

        private static void texts(View v, StringBuilder out) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" ").append(((TextView) v).getText());
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
            }
        }

        private String idName(int id) {
            try {
                return app.getResources().getResourceEntryName(id);
            } catch (Exception e) {
                return String.valueOf(id);
            }
        }

        private void shot(String file) throws Exception {
            View v = root();
            int width = v.getWidth() > 0 ? v.getWidth() : 480;
            int height = v.getHeight() > 0 ? v.getHeight() : 800;
            v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + file);
        }
    }
}
