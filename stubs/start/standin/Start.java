package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.i18n.phonenumbers.PhoneNumberUtil;
import com.google.android.gms.maps.GoogleMap;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app, as a stand-in for the phone: it runs the launcher (flash_screen) under
 * Robolectric against the stand-in server, reads steps from standard input, one a line, does the
 * device's part of each and prints the screen after it. Steps:
 * <pre>
 *   tap ID|TEXT          click the view with that id name, or the first one showing that text
 *                        (or the view around or beside it that takes taps; a link inside a text is
 *                        followed; a view that takes no clicks gets a touch down and up at its
 *                        middle; a disabled view does nothing)
 *   type ID TEXT         put TEXT into the field with that id name (@sms: the last text message's code)
 *   pick [ID] N [VIEW]   pick row N of the (first) list, or tap the view VIEW inside that row as shown
 *   swipe ID|TEXT [N] left|right|up|down   swipe a view, or row N of a list (from a part of the row
 *                        that no view taking taps covers), with touch events
 *   hold ID|TEXT [N]     long-press a view, or row N of a list
 *   rate ID STARS        touch a rating bar at that many stars
 *   marker M / window M  tap the map's marker M (m0, m1, ...) / its open info window
 *   drag M ID|TEXT       drag the map's marker M onto a view
 *   notification N       tap notification N (sends its content intent)
 *   menu ID|TITLE        open an options menu item
 *   back                 press back (to the open dialog of the screen shown, else to its popup
 *                        that takes keys, else to the screen)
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
 * The device by itself: it hands the push service a token at the start, answers permission requests
 * with a grant (onRequestPermissionsResult), a picture picker or crop with a picture file it makes,
 * and the Geocoder from the stand-in server's data; its WebViews report each page to their client
 * (onPageStarted, onPageFinished); it scrolls a list to the row a step names; it prints other apps'
 * intents, the map's markers and new notifications with the screen.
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

    /**
     * The device's geocoder: it answers from the stand-in server's data. An address text gives the
     * businesses whose address words it holds, coordinates the businesses nearest to them.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
            try {
                name = URLDecoder.decode(name, "UTF-8");
            } catch (IllegalArgumentException e) {
                // not encoded
            }
            Set<String> words = new HashSet<>(Arrays.asList(name.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
            List<Address> found = new ArrayList<>();
            for (Map<String, String> b : businesses()) {
                if (words.containsAll(Arrays.asList(StandInServer.v(b, "address").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")))) {
                    found.add(address(b));
                }
            }
            return found.subList(0, Math.min(maxResults, found.size()));
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            List<Map<String, String>> near = new ArrayList<>(businesses());
            double scale = Math.cos(Math.toRadians(latitude));
            near.sort(Comparator.comparingDouble(b -> Math.pow(Double.parseDouble(b.get("lat")) - latitude, 2)
                    + Math.pow((Double.parseDouble(b.get("lng")) - longitude) * scale, 2)));
            List<Address> found = new ArrayList<>();
            for (Map<String, String> b : near.subList(0, Math.min(maxResults, near.size()))) found.add(address(b));
            return found;
        }

        private static List<Map<String, String>> businesses() throws IOException {
            if (StandInServer.all("business").isEmpty()) {
                StandInServer.load(System.getProperty("standin.data", "stubs/standin/data.txt"));
            }
            return StandInServer.all("business");
        }

        /** A business's address: its address lines, then the country of its country calling code. */
        private static Address address(Map<String, String> b) {
            Address address = new Address(Locale.getDefault());
            String[] lines = StandInServer.v(b, "address").split("~/");
            String region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(StandInServer.num(StandInServer.v(b, "countrycode")));
            address.setCountryCode(region);
            address.setCountryName(new Locale("", region).getDisplayCountry());
            for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
            address.setAddressLine(lines.length, address.getCountryName());
            address.setLocality(lines[lines.length - 1].replaceAll("[0-9]", "").trim());
            address.setLatitude(Double.parseDouble(b.get("lat")));
            address.setLongitude(Double.parseDouble(b.get("lng")));
            return address;
        }
    }

    /**
     * The device's WebView: each page it is told to load comes in, and its WebViewClient hears
     * onPageStarted and then onPageFinished with the page's URL, as a phone's does. What a page
     * draws is left out.
     */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {

        @Implementation
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url, additionalHttpHeaders);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {DeviceGeocoder.class, DeviceWebView.class})
    public static class Session {

        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private Application app;
        /** The last byte written to the output, so that a screen starts on a line of its own. */
        private int lastByte = '\n';

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            System.setOut(new PrintStream(new FilterOutputStream(System.out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    if (len > 0) lastByte = b[off + len - 1];
                }
            }, true, "UTF-8"));
            prepareDevice();
            // the platform hands the messaging service its token when the app first starts
            Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("device-" + Long.toHexString(new java.util.Random().nextLong()));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            // a first step "referrer TEXT": the store hands the install referrer over before the app is first opened
            in.mark(8192);
            if ((line = in.readLine()) != null && line.trim().startsWith("referrer ")) {
                System.out.println((lastByte != '\n' ? "\n> " : "> ") + line.trim());
                app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", line.trim().substring(9)));
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                in.reset();
            }
            launch(new Intent(app, flash_screen.class));
            print();
            settle(1000);
            print();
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
                    CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
                    ClickableSpan[] links = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
                    if (!v.isEnabled()) break; // a disabled view takes no taps
                    if (links.length > 0 && !v.hasOnClickListeners()) links[0].onClick(v); // a link inside the text
                    else if (v.isClickable() || v.hasOnClickListeners()) v.performClick();
                    else finger(v, v.getWidth() / 2f, v.getHeight() / 2f, 0, 0, -1); // a view that listens for touches: down and up
                    break;
                }
                case "type": {
                    String[] a = arg.split("\\s+", 2);
                    ((EditText) find(a[0])).setText(a.length > 1 && a[1].equals("@sms") ? smsCode() : a.length > 1 ? a[1] : "");
                    break;
                }
                case "pick": {
                    String[] a = arg.split("\\s+");
                    int n = 0;
                    while (!a[n].matches("\\d+")) n++;
                    AdapterView<?> list = (AdapterView<?>) (n > 0 ? find(String.join(" ", Arrays.copyOfRange(a, 0, n))) : firstOf(root(), AdapterView.class));
                    int row = Integer.parseInt(a[n]);
                    if (list instanceof android.widget.Spinner) { // a spinner row is chosen, not clicked
                        list.setSelection(row);
                        break;
                    }
                    View rowView = row(list, row);
                    if (n + 1 < a.length) { // a view inside the row
                        View inner = in(rowView, String.join(" ", Arrays.copyOfRange(a, n + 1, a.length)));
                        if (inner == null) throw new IllegalArgumentException("no view " + arg);
                        inner.performClick();
                    } else list.performItemClick(rowView, row, list.getAdapter().getItemId(row));
                    break;
                }
                case "swipe":
                case "hold": {
                    String[] a = arg.split("\\s+");
                    int end = w[0].equals("hold") ? a.length : a.length - 1;
                    String way = w[0].equals("hold") ? "" : a[end];
                    View v;
                    float[] at;
                    if (a[end - 1].matches("\\d+")) { // row N of a list on the screen
                        AdapterView<?> list = (AdapterView<?>) (end > 1 ? find(String.join(" ", Arrays.copyOfRange(a, 0, end - 1))) : firstOf(root(), AdapterView.class));
                        v = row(list, Integer.parseInt(a[end - 1]));
                        at = bare(v);
                    } else {
                        v = find(String.join(" ", Arrays.copyOfRange(a, 0, end)));
                        if (v == null) throw new IllegalArgumentException("nothing on the screen at " + arg);
                        at = new float[]{v.getWidth() / 2f, v.getHeight() / 2f};
                    }
                    float far = 0.6f * v.getRootView().getWidth();
                    finger(v, at[0], at[1], way.equals("left") ? -far : way.equals("right") ? far : 0,
                            way.equals("up") ? -far : way.equals("down") ? far : 0, way.isEmpty() ? ViewConfiguration.getLongPressTimeout() + 200 : 0);
                    break;
                }
                case "rate": {
                    String[] a = arg.split("\\s+");
                    RatingBar bar = (RatingBar) find(a[0]);
                    int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
                    // the middle of the last star wanted, as a finger touches it
                    finger(bar, bar.getPaddingLeft() + track * (Float.parseFloat(a[1]) - 0.5f) / bar.getNumStars(), bar.getHeight() / 2f, 0, 0, 0);
                    break;
                }
                case "marker":
                    map().tapMarker(arg);
                    break;
                case "window":
                    map().tapInfoWindow(arg);
                    break;
                case "drag": {
                    String[] a = arg.split("\\s+", 2);
                    View to = find(a[1]);
                    int[] at = new int[2];
                    to.getLocationOnScreen(at);
                    map().dragMarker(a[0], map().getProjection().fromScreenLocation(new Point(at[0] + to.getWidth() / 2, at[1] + to.getHeight() / 2)));
                    break;
                }
                case "notification": {
                    NotificationManager nm = app.getSystemService(NotificationManager.class);
                    StatusBarNotification posted = shadowOf(nm).getActiveNotifications()[Integer.parseInt(arg)];
                    posted.getNotification().contentIntent.send();
                    if ((posted.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(posted.getTag(), posted.getId());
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
                    Dialog d = dialog();
                    android.widget.PopupWindow popup = popup();
                    if (d != null) d.onBackPressed();
                    else if (popup != null && popup.isFocusable()) popup.dismiss(); // a popup that takes keys
                    else {
                        // the device's back key: key down and up, as the screens' onKeyDown expects, to the
                        // screen shown (a tab's screen); one that closes closes its tabs too (finishFromChild)
                        Activity shown = screen();
                        shown.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                        shown.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                        if (shown != top() && shown.isFinishing()) top().finish();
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
                    for (String pair : arg.split("\\s+(?=[\\w.-]+=)")) { // a value may hold spaces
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
                if (next.getComponent() != null) launch(next);
                else if (next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES") == null) otherApp(next);
            }
            // the user allows what a screen asks for, and the screen hears so
            for (Activity a : stack.isEmpty() ? new Activity[0] : new Activity[]{screen(), top()}) {
                ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
                if (asked != null && answered.add(asked)) {
                    grantPermissions(asked.requestedPermissions);
                    a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                }
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                if (android.app.IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService((Class<? extends android.app.IntentService>) cls, next).create().handleIntent();
                }
            }
            // a covered screen that finished is destroyed where it stands (it is stopped already)
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c != stack.peek() && c.get().isFinishing() && !c.get().isDestroyed()) {
                    stack.remove(c);
                    c.destroy();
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

        private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());

        /**
         * An intent for another app: a picture picker or crop gets a picture file that the device
         * makes, anything else (dial, SMS, mail, browser, share) is printed as one line.
         */
        private void otherApp(Intent next) throws Exception {
            Intent wanted = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
            String action = wanted.getAction();
            if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action) || "com.android.camera.action.CROP".equals(action)) {
                File picture = new File(app.getCacheDir(), "picture" + System.nanoTime() + ".png");
                Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(30, 136, 229));
                try (OutputStream out = new FileOutputStream(picture)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                shadowOf(screen()).receiveResult(next, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            } else {
                System.out.println("== other app " + action + " " + (wanted.getData() != null ? wanted.getData() : wanted.getType()));
            }
        }

        /**
         * A finger down at (x, y) of the view, held holdMs, moved by (dx, dy) and lifted, through the
         * view's window; a holdMs below 0 is a tap: down and up at once, with no move between.
         */
        private void finger(View v, float x, float y, float dx, float dy, long holdMs) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            x += at[0];
            y += at[1];
            View window = v.getRootView();
            long down = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(holdMs, 0)));
            long t = SystemClock.uptimeMillis();
            for (int i = 1; i <= 10 && holdMs >= 0; i++) {
                window.dispatchTouchEvent(MotionEvent.obtain(down, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(down, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        }

        /** Row N of a list as the screen shows it, the list scrolled to it first as a finger would. */
        private View row(AdapterView<?> list, int n) {
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            if (row == null || row.getTop() < 0 || row.getBottom() > list.getHeight()) {
                list.setSelection(n);
                shadowOf(Looper.getMainLooper()).idle();
                row = list.getChildAt(n - list.getFirstVisiblePosition());
            }
            if (row == null) throw new IllegalArgumentException("no row " + n + " on the screen");
            return row;
        }

        /**
         * A point of the row that no view taking taps covers, as a thumb on the card finds: the
         * middle, else the first along its middle line.
         */
        private static float[] bare(View row) {
            int[] at = new int[2];
            row.getLocationInWindow(at);
            for (int i = 0; i <= 20; i++) {
                float x = row.getWidth() * (i == 0 ? 0.5f : (i - 0.5f) / 20);
                if (!takesTaps(row, at[0] + x, at[1] + row.getHeight() / 2f)) return new float[]{x, row.getHeight() / 2f};
            }
            return new float[]{row.getWidth() / 2f, row.getHeight() / 2f};
        }

        /** Whether v, or a view inside it, takes taps at (x, y) of the window. */
        private static boolean takesTaps(View v, float x, float y) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return false;
            if (v.isClickable() || v.isLongClickable()) return true;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                if (takesTaps(((ViewGroup) v).getChildAt(i), x, y)) return true;
            }
            return false;
        }

        /** The map on the screen (the Maps stand-in's view carries it). */
        private GoogleMap map() throws Exception {
            GoogleMap map = firstOf(screen().getWindow().getDecorView(), GoogleMap.class);
            if (map == null) throw new IllegalArgumentException("no map on the screen");
            return map;
        }

        /** The code of the last text message. */
        private static String smsCode() {
            String code = "";
            for (org.robolectric.shadows.ShadowLog.LogItem sms : org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseAuthStandIn")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("code (\\d+)").matcher(sms.msg);
                if (m.find()) code = m.group(1);
            }
            return code;
        }

        private void launch(Intent intent) throws Exception {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // the screen on top pauses, the new one opens over it, and then it stops; one that
            // finished as it opened the new one is destroyed next in follow(), as on a phone
            ActivityController<? extends Activity> covered = stack.peek();
            if (covered != null) covered.pause();
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            if (covered != null) covered.stop();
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

        /**
         * The open dialog on top: the last one shown that still shows (one closing uncovers the one
         * below) and belongs to the screen shown; a covered or closed screen's dialogs don't show.
         */
        private Dialog dialog() throws Exception {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && ofScreenShown(shown.get(i).getContext())) return shown.get(i);
            }
            return null;
        }

        /** The open popup window of the screen shown (a wallet tip, a feature's name), or null. */
        private android.widget.PopupWindow popup() throws Exception {
            android.widget.PopupWindow p = shadowOf(app).getLatestPopupWindow();
            return p != null && p.isShowing() && ofScreenShown(p.getContentView().getContext()) ? p : null;
        }

        /** Whether a window made from this context shows: made from no screen, or from the screen shown. */
        private boolean ofScreenShown(android.content.Context owner) throws Exception {
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) owner = ((android.content.ContextWrapper) owner).getBaseContext();
            return !(owner instanceof Activity) || !stack.isEmpty() && (owner == top() || owner == screen());
        }

        private View root() throws Exception {
            Dialog d = dialog();
            android.widget.PopupWindow popup = popup();
            if (d != null) return d.getWindow().getDecorView();
            if (popup != null) return popup.getContentView().getRootView();
            return screen().getWindow().getDecorView();
        }

        private View find(String key) throws Exception {
            for (View root : new View[]{root(), top().getWindow().getDecorView()}) {
                View found = in(root, key);
                if (found != null) return found;
            }
            return null;
        }

        /** The view inside root with that id name, or the first one showing that text. */
        private View in(View root, String key) {
            int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
            if (id == 0) id = app.getResources().getIdentifier(key, "id", "android");
            if (id != 0 && root.findViewById(id) != null) return root.findViewById(id);
            View shown = byText(root, key);
            // a finger on a text lands on the view around it that takes taps, else on the one beside it that it labels
            for (View v = shown; v != null; v = v != root && v.getParent() instanceof View ? (View) v.getParent() : null) if (v.isClickable()) return v;
            ViewGroup beside = shown != null && shown.getParent() instanceof ViewGroup ? (ViewGroup) shown.getParent() : null;
            for (int i = 0; beside != null && i < beside.getChildCount(); i++) {
                if (beside.getChildAt(i).isClickable() && beside.getChildAt(i).getVisibility() == View.VISIBLE) return beside.getChildAt(i);
            }
            return shown;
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

        /** The first view of that type, or the first view's tag of that type. */
        private static <T> T firstOf(View v, Class<T> type) {
            if (type.isInstance(v)) return type.cast(v);
            if (type.isInstance(v.getTag())) return type.cast(v.getTag());
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    T found = firstOf(((ViewGroup) v).getChildAt(i), type);
                    if (found != null) return found;
                }
            }
            return null;
        }

        private void print() throws Exception {
            if (lastByte != '\n') System.out.println();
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
            Dialog d = dialog();
            if (d != null) {
                System.out.println("== dialog " + d.getClass().getSimpleName());
                describe(d.getWindow().getDecorView(), "  ");
            }
            android.widget.PopupWindow popup = popup();
            if (popup != null) {
                System.out.println("== popup");
                describe(popup.getContentView(), "  ");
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
            StatusBarNotification[] posted = shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications();
            for (int i = 0; i < posted.length; i++) {
                android.os.Bundle shown = posted[i].getNotification().extras;
                CharSequence text = shown.getCharSequence(Notification.EXTRA_BIG_TEXT, shown.getCharSequence(Notification.EXTRA_TEXT));
                if (notified.add(posted[i].getNotification())) System.out.println("== notification " + i + " " + shown.getCharSequence(Notification.EXTRA_TITLE) + ": " + text);
            }
        }

        private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());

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
                    System.out.println(indent + v.getClass().getSimpleName() + " [" + name + "] " + String.valueOf(text).replace("\n", "\n" + indent + "  "));
                }
            } else if (v instanceof RatingBar) {
                System.out.println(indent + "RatingBar [" + name + "] " + ((RatingBar) v).getRating() + " of " + ((RatingBar) v).getNumStars());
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
            View v = screen().getWindow().getDecorView();
            int width = v.getWidth() > 0 ? v.getWidth() : 480;
            int height = v.getHeight() > 0 ? v.getHeight() : 800;
            v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
            android.widget.PopupWindow popup = popup();
            if (popup != null) { // an open popup where it was shown, as its window's place gives it
                View p = popup.getContentView().getRootView();
                android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) p.getLayoutParams();
                canvas.save();
                canvas.translate(at.x, at.y);
                p.draw(canvas);
                canvas.restore();
            }
            Dialog d = dialog();
            if (d != null) { // an open dialog, as wide as the screen, over the dimmed screen
                View dv = d.getWindow().getDecorView();
                canvas.drawColor(0x99000000);
                dv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                dv.layout(0, 0, width, dv.getMeasuredHeight());
                canvas.translate(0, (height - dv.getMeasuredHeight()) / 2f);
                dv.draw(canvas);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + file);
        }
    }
}
