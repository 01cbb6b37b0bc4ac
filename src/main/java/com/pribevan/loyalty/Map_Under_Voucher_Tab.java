/*
 * Shows nearby vouchers as draggable markers on a map, lets the user filter them by category, and
 * installs and then obtains a voucher's profiler when the user confirms a tap or drops a marker on
 * a button. Start-up checks the network and location, then a VoucherLoader fetches an XML reply,
 * flattens it into one delimited string and splits that into parallel "all" lists, which also fill
 * the category spinner. Each spinner selection copies the matching entries into the filtered lists
 * and redraws the markers. Each marker's snippet is its index in those filtered lists, and every
 * marker handler parses it back. An install result reaches onInstallFinished, which starts an
 * ObtainTask on success; the three task wrappers share one progressDialog field.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.profiler.VoucherAddressTask;
import app.profiler.LocationTracker;
import app.profiler.LoyaltyTask;
import app.profiler.MainActivity;
import app.profiler.ProfilerInstallTask;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.online_profiler_installation_screen;
import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.profiler.commercial.BitmapHelper;
import com.pribevan.profiler.personal.InstallCallback;
import com.pribevan.version.R;
import com.pribevan.MainActivity.ReleaseOnCompletion;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as its own install callback, spinner listener and map-ready callback, so the map, the
 * category spinner and the install flow all report back into this one instance and its shared
 * fields.
 */
public class Map_Under_Voucher_Tab extends androidx.fragment.app.FragmentActivity implements InstallCallback, AdapterView.OnItemSelectedListener, com.google.android.gms.maps.OnMapReadyCallback{

    /**
     * Null until onMapReady assigns it; refreshMarkers, moveCamera and the listener setup all
     * dereference it, so they must run after the map is ready.
     */
    private com.google.android.gms.maps.GoogleMap map;

    Context context;

    Intent intent;

    Resources resources;

    /**
     * Scratch array for the marker being built in refreshMarkers: part 0 is the latitude text and
     * part 1 the longitude text of one "lat,lng" entry, overwritten for each marker.
     */
    String[] markerCoords;

    ImageView showHideButton, badgeImage, businessLogo;

    RelativeLayout filterLayout, topLayout;

    RelativeLayout topBgLayout;

    Animation growAnimation;

    Animation disappearAnimation;

    /**
     * Holds the sorted category list built in populateVouchers; each selection reaches
     * onItemSelected, which either refreshes the markers or leaves for the wallet screen.
     */
    Spinner areaSpinner;

    NetworkInfo networkInfo;

    /**
     * Shared by ObtainTask, InstallTask and VoucherLoader; each constructor replaces it with a
     * newly shown dialog, so later dismiss and setMessage calls act on whichever dialog was
     * created last.
     */
    public ProgressDialog progressDialog;

    private InstallTask installTask;

    private ObtainTask obtainTask;

    /**
     * Set by getInfoWindow to the marker whose window was last built; confirmHandler hides its
     * window and MarkerRefreshTask removes it after a refresh.
     */
    private com.google.android.gms.maps.model.Marker selectedMarker;

    /**
     * Maps a marker snippet to a badge image URL; when an entry exists, getInfoWindow loads that
     * URL through the image loader instead of building the badge itself. Created anew in
     * onMapReady.
     */
    private Hashtable<String, String> markerUrls;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    private com.nostra13.universalimageloader.core.DisplayImageOptions options;

    String noAddressText = "No address found";

    /**
     * Static, so every instance of this screen shares it; loadBusinessLogo replaces it with a
     * local drawable whenever no uploaded logo is named.
     */
    public static Bitmap logoBitmap;

    /**
     * Static and shared; loadBusinessLogo writes it into the user text view under the default logo
     * only when it is not blank, and clears it for the special code.
     */
    public static String businessName = "";

    /**
     * commercialUcid is copied from the install result just before startObtain and passed to
     * LoyaltyTask with userToken; selectedUcid holds the id of the marker whose info window was
     * tapped, for confirmHandler.
     */
    String pendingCount = "0", commercialUcid = "", selectedUcid = "";

    ArrayList<String> allVoucherIds = new ArrayList<String>();

    /**
     * Each voucher* list holds entries for the markers now on the map, and each allVoucher* list
     * holds every fetched voucher. refreshMarkers rebuilds the filtered lists together, so index i
     * in each of them describes the marker whose snippet is "i".
     */
    ArrayList<String> voucherIds = new ArrayList<String>();

    /**
     * First field of every record; refreshMarkers copies it into voucherIds, which the tap and
     * drag handlers hand to startInstall.
     */
    ArrayList<String> allVoucherCodes = new ArrayList<String>();

    /**
     * "lat,lng" text for each shown marker; refreshMarkers places markers from it and the drag
     * handler snaps a dragged marker back to its entry.
     */
    ArrayList<String> voucherCoords = new ArrayList<String>();

    ArrayList<String> allVoucherCoords = new ArrayList<String>();

    ArrayList<String> voucherDistances = new ArrayList<String>();

    /**
     * Holds the same coordinate text as allVoucherCoords; refreshMarkers copies it into
     * voucherDistances.
     */
    ArrayList<String> allVoucherLatLngs = new ArrayList<String>();

    ArrayList<String> voucherNames = new ArrayList<String>();

    ArrayList<String> allVoucherNames = new ArrayList<String>();

    ArrayList<String> voucherBusTypes = new ArrayList<String>();

    /**
     * Category text (sixth field) of every voucher; refreshMarkers compares it with the spinner
     * choice and getInfoWindow shows the filtered copy.
     */
    ArrayList<String> allVoucherBusTypes = new ArrayList<String>();

    ArrayList<String> voucherTimes = new ArrayList<String>();

    /**
     * Seventh field of every record; getInfoWindow passes the filtered copy to loadBusinessLogo as
     * the image extension.
     */
    ArrayList<String> allVoucherTimes = new ArrayList<String>();

    ArrayList<String> voucherLogoKeys = new ArrayList<String>();

    /**
     * Eighth field of every record; getInfoWindow passes the filtered copy to loadBusinessLogo as
     * the text colour.
     */
    ArrayList<String> allVoucherLogoKeys = new ArrayList<String>();

    ArrayList<String> voucherMetaA = new ArrayList<String>();

    /**
     * Ninth field of every record; it is copied into the filtered list and logged, but no shown
     * code reads it for display.
     */
    ArrayList<String> allVoucherMetaA = new ArrayList<String>();

    ArrayList<String> voucherImageUrls = new ArrayList<String>();

    /**
     * Second field of every record: for image vouchers loadBadgeImage appends it to the upload
     * URL, while for template vouchers it still holds the raw "code~#text" pair.
     */
    ArrayList<String> allVoucherImageUrls = new ArrayList<String>();

    ArrayList<String> voucherKinds = new ArrayList<String>();

    /**
     * Raw fourth field; getInfoWindow downloads a badge only when the filtered copy equals IMAGE
     * ignoring case, and draws a template badge for any other value.
     */
    ArrayList<String> allVoucherKinds = new ArrayList<String>();

    ArrayList<String> voucherTitles = new ArrayList<String>();

    /**
     * One template code per record, or an empty string for non-template ones, aligned with the
     * all* lists; refreshMarkers rebuilds voucherTitles from it, and getInfoWindow passes that to
     * loadTemplateBadge as the code.
     */
    ArrayList<String> voucherTitleCopies = new ArrayList<String>();

    ArrayList<String> voucherValues = new ArrayList<String>();

    /**
     * Text drawn on a template badge, or the whole second field for non-template vouchers;
     * refreshMarkers copies it into voucherValues.
     */
    ArrayList<String> allVoucherValues = new ArrayList<String>();

    /**
     * Scratch values for the record being split in populateVouchers, written and then appended to
     * the lists on each pass.
     */
    String currentImageText = "", currentTemplateName = "";

    /**
     * guideCheckedStatus mirrors the stored "voucher_chked_status" preference; fontColor is reset
     * by loadTemplateBadge on every call.
     */
    String guideCheckedStatus = "", fontColor = "";

    TextView userTextView, busTypeTextView;

    public SharedPreferences prefs;

    CheckBox dontShowCheck;

    Bitmap badgeBitmap, roundedLogo;

    ProgressBar progressBar;

    String[] profilerIds, profilerNames, profilerImages, profilerUrls;

    /**
     * webServiceStatus is the text of the first element child of the reply root, and only "OK"
     * leads to voucher parsing. It keeps its value across replies, so a reply that fails to parse
     * leaves the previous status in place.
     */
    String webServiceStatus = null, latitude, longitude, userToken, voucherName = "", voucherAddress = "",
            voucherLat = "", voucherLng = "", voucherId = "", voucherPhone = "", voucherEmail = "",
            voucherCategory = "", voucherDescription = "", voucherExpiry = "", voucherExtra = "";

    /**
     * Flattened voucher list built by onResult, with fields joined by "~#~" and records by "~~/";
     * populateVouchers splits it back apart.
     */
    String voucherRecordList = "";

    /**
     * voucherTotal counts the PROFILER elements of the last OK reply; firstSelectionDone stays 0
     * until the spinner reports its first index-0 selection.
     */
    int loadedCount = 0, voucherTotal = 0, selectedAreaIndex = 0, firstSelectionDone = 0;

    ImageButton deleteMarkerButton;

    /**
     * dragLatLng records where a drag began; the drag-end handler restores positions from
     * voucherCoords instead.
     */
    LatLng currentLatLng, dragLatLng;

    Typeface robotoTypeface, wetinTypeface;

    /**
     * filterOnFlag comes from the "filerOn" intent extra and may be null; "yes" toggles the filter
     * panel once at start-up.
     */
    String selectedArea, filterOnFlag = "no";

    /**
     * filterCategories holds the show-all label followed by every record's category, duplicates
     * included; uniqueCategories is its sorted, de-duplicated form used by the spinner.
     */
    String[] filterCategories, uniqueCategories;

    ArrayAdapter<String> areaAdapter;

    /**
     * Set by getInfoWindow to the image field of the marker being shown.
     */
    String selectedVoucherUrl;

    /** Returns true if the point lies over the given view */
    private boolean isPointInView(android.graphics.Point point, ImageView view) {
        // The accepted box spans one view width and height on each side of the view's top-left
        // screen corner, with exclusive bounds. For example, a 50x40 view at (100,200) accepts x
        // from 51 to 149 and y from 161 to 239.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Log.e("",  " ****** Img x:" + location[0] + " y:" + location[1] + "    Point x:" +  point.x + "  y:" + point.y + " Width:" + view.getWidth() + " Height:" + view.getHeight());

        return (( point.x < location[0] + view.getWidth() && (point.x > location[0] - view.getWidth()))
                && ( point.y < location[1] + view.getHeight() && (point.y > location[1] - view.getHeight())));
    }

    /**
     * Returns true only when Play services report success, which is code 0. For an error the user
     * cannot recover from, it shows a message and finishes the activity; for a recoverable one, it
     * just returns false.
     */
    private boolean checkPlayServices(){
        int checkPlayService = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (checkPlayService != 0) {
            if (!com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(checkPlayService)) {
                Dialog messageDialog = new MessageDialog( context,  null,"Processing Problem",
                        "This device doesn't support Play services, App will not work normally",
                        "Error");
                messageDialog.show();
                messageDialog.setCancelable(true);
                ((Activity)Map_Under_Voucher_Tab.this.context).finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Wraps the LoyaltyTask that runs after a successful install. The constructor shows a
     * non-cancelable progress dialog, and startTask passes this wrapper to the task as its
     * listener so progress and cancellation come back here.
     */
    public class ObtainTask implements com.pribevan.MainActivity.InstallListener, Map_Voucher.ProgressListener {

        private final InstallCallback listener;
        private LoyaltyTask task;

        /**
         * The context parameter is not read; the dialog is built on the activity's context field
         * and becomes the shared progressDialog.
         */
        public ObtainTask(Context context, InstallCallback listener) {
            this.listener = listener;
            progressDialog = ProgressDialog.show(Map_Under_Voucher_Tab.this.context, Map_Under_Voucher_Tab.this.context.getApplicationContext()
                    .getString(R.string.loading_wait_var),Map_Under_Voucher_Tab.this.context.getApplicationContext()
                    .getString(R.string.msg_obtaining));
            // The custom layout is set after the dialog is already shown, replacing its content.
            Map_Under_Voucher_Tab.this.progressDialog.setContentView(R.layout.process_rec_voc);
            progressDialog.setCancelable(false);
        }

        /**
         * Dismisses the shared dialog, hands the finished task to onObtainDone and then clears the
         * reference, so the same task object is not used again.
         */
        @Override
        public void onTaskCancelled() {
            progressDialog.dismiss();
            Map_Under_Voucher_Tab.this.onObtainDone(task);
            task = null;
        }

        /**
         * Re-shows the dialog if it was hidden before setting the message, so any progress update
         * brings it back on screen.
         */
        @Override
        public void updateProgress(String message) {
            if (!progressDialog.isShowing())
                progressDialog.show();
            progressDialog.setMessage(message);
        }

        /**
         * Acts only when given a LoyaltyTask: it adopts that task and calls setup with all four
         * arguments null; any other object is ignored.
         */
        public void attachTask(Object object)
        {
            if (object instanceof LoyaltyTask)
            {
                task = (LoyaltyTask) object;
                task.setup(null, null, null, null);
            }
        }

        /**
         * The task is set up before execute, and userToken and commercialUcid are read at this
         * moment, so commercialUcid must be assigned first, as onInstallFinished does.
         */
        public void startTask(LoyaltyTask task)
        {
            this.task= task;
            System.out.println("~~ final ws val send." +userToken +", "+commercialUcid);
            task.setup(this, userToken,
                    commercialUcid, Map_Under_Voucher_Tab.this.context);
            task.execute();
        }
    }

    public void onObtainDone(LoyaltyTask task)
    {
        boolean canceled = task.isCancelled();
    }

    /**
     * Creating the wrapper shows its dialog. attachTask ignores anything but a LoyaltyTask, so
     * only the fresh task passed to startTask is run.
     */
    public void startObtain(){
        obtainTask = new ObtainTask(context, null);
        obtainTask.attachTask(context);
        obtainTask.startTask(new LoyaltyTask(context));
    }

    /**
     * Sizes the memory cache at one eighth of the app's memory class in MiB, with integer
     * division. A 64 MB class gives 8 MiB (8388608 bytes) and a 60 MB class gives 7 MiB.
     */
    private void initImageLoader() {
        int memoryCacheSize;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = am.getMemoryClass();
            memoryCacheSize = memoryClass / 8 * 1024 * 1024;
        } else {
            // Fixed 2 MiB for platform levels older than the version check.
            memoryCacheSize = 2 * 1024 * 1024;
        }
        // Uses five loader threads at priority 3. The most recently queued request is served first
        // (LIFO), only one cached size is kept per image URI, and disk-cache file names are MD5
        // hashes of the URI. The frequency-limited cache is capped 1000000 bytes below the total,
        // so a 64 MB memory class gives 7388608 bytes.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config =
                new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this).threadPoolSize(5).threadPriority(3)
                        .memoryCacheSize(memoryCacheSize)
                        .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(memoryCacheSize -1000000)).denyCacheImageMultipleSizesInMemory()
                        .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO).writeDebugLogs().build();

        // Installs the configuration on the library's shared singleton, which onMapReady then
        // fetches with getInstance.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

    }

    /**
     * Downloads a badge from MainActivity.loyaltyUploadUrl followed by the given id, blocking the
     * calling thread until the stream is read, then shows it stretched to the view. The previous
     * badgeBitmap is recycled first, and any failure is only printed.
     */
    private void loadBadgeImage(String badgeUcid){
        try{
            URL url = new URL(MainActivity.loyaltyUploadUrl+badgeUcid);
            System.out.println("~~~abcdefghijklj2."+url.toString());
            if(badgeBitmap!=null){
                badgeBitmap.recycle();
                badgeBitmap = null;
            }
            // The try-with-resources closes the stream even if decoding throws; decodeStream
            // returns null for data it cannot decode, which leaves the image view empty.
            try (java.io.InputStream badgeStream = url.openConnection().getInputStream()) {
                badgeBitmap = BitmapFactory.decodeStream(badgeStream);
            }
            badgeImage.setImageBitmap(badgeBitmap);
            badgeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }catch (Exception e) {   // Catch the download exception
            e.printStackTrace();
        }
    }

    /**
     * Ignores markerView and decodes the points_marker drawable afresh on each call, so every
     * marker gets the same icon.
     */
    public static Bitmap createMarkerBitmap(Context ctx, View markerView) {
        Bitmap markerBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.points_marker);
        return markerBitmap;
    }

    /**
     * Builds the badge for template vouchers. It downloads the template image named by the code,
     * draws the voucher text onto a copy with drawTextOnBitmap and shows the result. For example,
     * code T05 fetches /business/images/posTemplate/T05.jpg under the host. fontColor is passed
     * on, but drawTextOnBitmap picks its colour from the code instead.
     */
    private void loadTemplateBadge(String textImageCode, String textImg) {
        String urlString = app.profiler.MainActivity.host("https://loyalty.example") + "/business/images/posTemplate/"+textImageCode+".jpg";
        // Loaded from assets on every call, and reused as the typeface for the drawn text.
        wetinTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WetinCaroWant.ttf");
        fontColor = "#d34040";
        System.out.print("Sam rivers testing"+urlString);
        try{
            java.net.URL myFileUrl =new java.net.URL(urlString);
            // The connection is opened and read on the calling thread, and any failure goes to the
            // catch below, which only prints it and leaves the badge view as it was.
            HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            Bitmap bitmap;
            try (java.io.InputStream templateStream = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(templateStream);
            }
            if(badgeBitmap!=null){
                badgeBitmap = null;
            }
            // The drawn bitmap becomes the new badgeBitmap, so a later loadBadgeImage or
            // loadBusinessLogo call will recycle this one.
            badgeBitmap = drawTextOnBitmap(context, bitmap, textImg, wetinTypeface,
                    fontColor, textImageCode);
            badgeImage.setImageBitmap(badgeBitmap);
            badgeImage.setVisibility(View.VISIBLE);
            badgeImage.setScaleType(ImageView.ScaleType.FIT_XY);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a new mutable copy of imgBitmap with the text drawn on it, leaving imgBitmap
     * untouched. The template code picks the text colour, may narrow the wrapping width, and picks
     * the position. Codes outside T01 to T144 keep the paint's default colour and are centred
     * vertically by the final else.
     */
    private Bitmap drawTextOnBitmap(Context gContext, Bitmap imgBitmap, String text,
                                    Typeface typeface, String fontColor, String templateCode) {

        System.out.println("~ tomdsfls."+text+", "+typeface.toString()+", "+
                fontColor+", "+templateCode);

        Resources resources = gContext.getResources();
        // Display density converts dp to pixels; for example, 2.0 on a screen where 1 dp is two
        // pixels.
        float scale = resources.getDisplayMetrics().density;
        Bitmap.Config bitmapConfig = imgBitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            // getConfig can return null for bitmaps whose format has no public config, and copy
            // needs a real one, so ARGB_8888 is used then.
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        Bitmap bitmap = imgBitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        android.text.TextPaint paint=new android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        // text size in dp
        int textSize = 30;
        // text width is the canvas width minus 12dp padding
        int padding = (int) (12 * scale);
        // For example, at scale 2.0 the padding is 24 px, so a 600 px wide template leaves a 576
        // px wrapping width before any template narrowing.
        int textWidth = canvas.getWidth() - padding;
        // template specific text colour, some templates also narrow the text width
        if(templateCode.equalsIgnoreCase("T01")){
            paint.setColor(Color.parseColor("#341f17"));
            // With the narrowing below, T01 wraps at 576 - 576/4 = 432 px in the example, and its
            // 12 dp text becomes 24 px at scale 2.0.
            textSize = 12;
            textWidth = textWidth - (textWidth/4);
        }else if(templateCode.equalsIgnoreCase("T02")){
            paint.setColor(Color.parseColor("#ab152a"));
            // Halving with integer division: 576 becomes 288 px, and an odd width such as 577
            // becomes 577 - 288 = 289.
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T03")){
            paint.setColor(Color.parseColor("#6e3c58"));
        }else if(templateCode.equalsIgnoreCase("T04")){
            paint.setColor(Color.parseColor("#e5174d"));
        }else if(templateCode.equalsIgnoreCase("T05")){
            paint.setColor(Color.parseColor("#ffffff"));
            textWidth = textWidth - (textWidth/4);
        }else if(templateCode.equalsIgnoreCase("T06")){
            paint.setColor(Color.parseColor("#c11656"));
        }else if(templateCode.equalsIgnoreCase("T07")){
            paint.setColor(Color.parseColor("#ffea00"));
        }else if(templateCode.equalsIgnoreCase("T08")){
            paint.setColor(Color.parseColor("#ec284c"));
        }else if(templateCode.equalsIgnoreCase("T09")){
            paint.setColor(Color.parseColor("#db5131"));
        }else if(templateCode.equalsIgnoreCase("T10")){
            paint.setColor(Color.parseColor("#cc2626"));
        }else if(templateCode.equalsIgnoreCase("T11")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T12")){
            paint.setColor(Color.parseColor("#7e23a4"));
        }else if(templateCode.equalsIgnoreCase("T13")){
            paint.setColor(Color.parseColor("#db166e"));
        }else if(templateCode.equalsIgnoreCase("T14")){
            paint.setColor(Color.parseColor("#ffea3d"));
            // Narrowing by a third: 576 becomes 576 - 192 = 384 px.
            textWidth = textWidth - (textWidth/3);
        }else if(templateCode.equalsIgnoreCase("T15")){
            paint.setColor(Color.parseColor("#f8ff2c"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T16")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T17")){
            paint.setColor(Color.parseColor("#db5131"));
        }else if(templateCode.equalsIgnoreCase("T18")){
            paint.setColor(Color.parseColor("#b33922"));
        }else if(templateCode.equalsIgnoreCase("T19")){
            paint.setColor(Color.parseColor("#ffffff"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T20")){
            paint.setColor(Color.parseColor("#dbe12b"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T21")){
            paint.setColor(Color.parseColor("#ffd02c"));
        }else if(templateCode.equalsIgnoreCase("T22")){
            paint.setColor(Color.parseColor("#b70000"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T23")){
            paint.setColor(Color.parseColor("#159b54"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T24")){
            paint.setColor(Color.parseColor("#600300"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T25")){
            paint.setColor(Color.parseColor("#bd3b3b"));
        }else if(templateCode.equalsIgnoreCase("T26")){
            paint.setColor(Color.parseColor("#3b0e1e"));
        }else if(templateCode.equalsIgnoreCase("T27")){
            paint.setColor(Color.parseColor("#eeb722"));
        }else if(templateCode.equalsIgnoreCase("T28")){
            paint.setColor(Color.parseColor("#e8fff1"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T29")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T30")){
            paint.setColor(Color.parseColor("#2a2a2a"));
        }else if(templateCode.equalsIgnoreCase("T31")){
            paint.setColor(Color.parseColor("#1a2627"));
        }else if(templateCode.equalsIgnoreCase("T32")){
            paint.setColor(Color.parseColor("#ffffff"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T33")){
            paint.setColor(Color.parseColor("#d0975c"));
        }else if(templateCode.equalsIgnoreCase("T34")){
            paint.setColor(Color.parseColor("#fefb01"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T35")){
            paint.setColor(Color.parseColor("#ffea60"));
        }else if(templateCode.equalsIgnoreCase("T36")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T37")){
            paint.setColor(Color.parseColor("#212121"));
        }else if(templateCode.equalsIgnoreCase("T38")){
            paint.setColor(Color.parseColor("#fe6648"));
        }else if(templateCode.equalsIgnoreCase("T39")){
            paint.setColor(Color.parseColor("#363e45"));
        }else if(templateCode.equalsIgnoreCase("T40")){
            paint.setColor(Color.parseColor("#19a377"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T41")){
            paint.setColor(Color.parseColor("#218e57"));
        }else if(templateCode.equalsIgnoreCase("T42")){
            paint.setColor(Color.parseColor("#c0175a"));
        }else if(templateCode.equalsIgnoreCase("T43")){
            paint.setColor(Color.parseColor("#1daf7a"));
        }else if(templateCode.equalsIgnoreCase("T44")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T45")){
            paint.setColor(Color.parseColor("#2f2f2f"));
        }else if(templateCode.equalsIgnoreCase("T46")){
            paint.setColor(Color.parseColor("#c34422"));
        }else if(templateCode.equalsIgnoreCase("T47")){
            paint.setColor(Color.parseColor("#b92343"));
        }else if(templateCode.equalsIgnoreCase("T48")){
            paint.setColor(Color.parseColor("#2c2c2c"));
        }else if(templateCode.equalsIgnoreCase("T49")){
            paint.setColor(Color.parseColor("#ae3a3d"));
        }else if(templateCode.equalsIgnoreCase("T50")){
            paint.setColor(Color.parseColor("#e31772"));
        }else if(templateCode.equalsIgnoreCase("T51")){
            paint.setColor(Color.parseColor("#ff5104"));
        }else if(templateCode.equalsIgnoreCase("T52")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T53")){
            paint.setColor(Color.parseColor("#a730ce"));
        }else if(templateCode.equalsIgnoreCase("T54")){
            paint.setColor(Color.parseColor("#c53158"));
        }else if(templateCode.equalsIgnoreCase("T55")){
            paint.setColor(Color.parseColor("#ffa626"));
        }else if(templateCode.equalsIgnoreCase("T56")){
            paint.setColor(Color.parseColor("#292929"));
        }else if(templateCode.equalsIgnoreCase("T57")){
            paint.setColor(Color.parseColor("#37543c"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T58")){
            paint.setColor(Color.parseColor("#3780c4"));
        }else if(templateCode.equalsIgnoreCase("T59")){
            paint.setColor(Color.parseColor("#a61e50"));
        }else if(templateCode.equalsIgnoreCase("T60")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T61")){
            paint.setColor(Color.parseColor("#866544"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T62")){
            paint.setColor(Color.parseColor("#d25515"));
        }else if(templateCode.equalsIgnoreCase("T63")){
            paint.setColor(Color.parseColor("#00ff9c"));
        }else if(templateCode.equalsIgnoreCase("T64")){
            paint.setColor(Color.parseColor("#292929"));
        }else if(templateCode.equalsIgnoreCase("T65")){
            paint.setColor(Color.parseColor("#ffea00"));
        }else if(templateCode.equalsIgnoreCase("T66")){
            paint.setColor(Color.parseColor("#343434"));
        }else if(templateCode.equalsIgnoreCase("T67")){
            paint.setColor(Color.parseColor("#cf1d54"));
            textWidth = textWidth - (textWidth/2);
        }else if(templateCode.equalsIgnoreCase("T68")){
            paint.setColor(Color.parseColor("#fff000"));
        }else if(templateCode.equalsIgnoreCase("T69")){
            paint.setColor(Color.parseColor("#b71616"));
        }else if(templateCode.equalsIgnoreCase("T70")){
            paint.setColor(Color.parseColor("#cd3309"));
        }else if(templateCode.equalsIgnoreCase("T71")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T72")){
            paint.setColor(Color.parseColor("#c2421b"));
        }else if(templateCode.equalsIgnoreCase("T73")){
            paint.setColor(Color.parseColor("#fcff00"));
        }else if(templateCode.equalsIgnoreCase("T74")){
            paint.setColor(Color.parseColor("#2f2f2e"));
        }else if(templateCode.equalsIgnoreCase("T75")){
            paint.setColor(Color.parseColor("#fff600"));
        }else if(templateCode.equalsIgnoreCase("T76")){
            paint.setColor(Color.parseColor("#d8ff00"));
        }else if(templateCode.equalsIgnoreCase("T77")){
            paint.setColor(Color.parseColor("#1c855c"));
        }else if(templateCode.equalsIgnoreCase("T78")){
            paint.setColor(Color.parseColor("#47ab61"));
        }else if(templateCode.equalsIgnoreCase("T79")){
            paint.setColor(Color.parseColor("#47ab61"));
        }else if(templateCode.equalsIgnoreCase("T80")){
            paint.setColor(Color.parseColor("#6c7600"));
        }else if(templateCode.equalsIgnoreCase("T81")){
            paint.setColor(Color.parseColor("#2f2e2e"));
        }else if(templateCode.equalsIgnoreCase("T82")){
            paint.setColor(Color.parseColor("#2f2e2e"));
        }else if(templateCode.equalsIgnoreCase("T83")){
            paint.setColor(Color.parseColor("#113f42"));
        }else if(templateCode.equalsIgnoreCase("T84")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T85")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T86")){
            paint.setColor(Color.parseColor("#d02a55"));
        }else if(templateCode.equalsIgnoreCase("T87")){
            paint.setColor(Color.parseColor("#27ffbf"));
        }else if(templateCode.equalsIgnoreCase("T88")){
            paint.setColor(Color.parseColor("#575e05"));
        }else if(templateCode.equalsIgnoreCase("T89")){
            paint.setColor(Color.parseColor("#475761"));
        }else if(templateCode.equalsIgnoreCase("T90")){
            paint.setColor(Color.parseColor("#475761"));
        }else if(templateCode.equalsIgnoreCase("T91")){
            paint.setColor(Color.parseColor("#37a4ae"));
        }else if(templateCode.equalsIgnoreCase("T92")){
            paint.setColor(Color.parseColor("#ffc443"));
        }else if(templateCode.equalsIgnoreCase("T93")){
            paint.setColor(Color.parseColor("#870cba"));
        }else if(templateCode.equalsIgnoreCase("T94")){
            paint.setColor(Color.parseColor("#a5102f"));
        }else if(templateCode.equalsIgnoreCase("T95")){
            paint.setColor(Color.parseColor("#269b84"));
        }else if(templateCode.equalsIgnoreCase("T96")){
            paint.setColor(Color.parseColor("#503d1a"));
        }else if(templateCode.equalsIgnoreCase("T97")){
            paint.setColor(Color.parseColor("#475761"));
        }else if(templateCode.equalsIgnoreCase("T98")){
            paint.setColor(Color.parseColor("#475761"));
        }else if(templateCode.equalsIgnoreCase("T99")){
            paint.setColor(Color.parseColor("#37a4ae"));
        }else if(templateCode.equalsIgnoreCase("T100")){
            paint.setColor(Color.parseColor("#ffc443"));
        }else if(templateCode.equalsIgnoreCase("T101")){
            paint.setColor(Color.parseColor("#870cba"));
        }else if(templateCode.equalsIgnoreCase("T102")){
            paint.setColor(Color.parseColor("#a5102f"));
        }else if(templateCode.equalsIgnoreCase("T103")){
            paint.setColor(Color.parseColor("#269b84"));
        }else if(templateCode.equalsIgnoreCase("T104")){
            paint.setColor(Color.parseColor("#503d1a"));
        }else if(templateCode.equalsIgnoreCase("T105")){
            paint.setColor(Color.parseColor("#b0322a"));
        }else if(templateCode.equalsIgnoreCase("T106")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T107")){
            paint.setColor(Color.parseColor("#385a79"));
        }else if(templateCode.equalsIgnoreCase("T108")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T109")){
            paint.setColor(Color.parseColor("#42555f"));
        }else if(templateCode.equalsIgnoreCase("T110")){
            paint.setColor(Color.parseColor("#e12525"));
        }else if(templateCode.equalsIgnoreCase("T111")){
            paint.setColor(Color.parseColor("#bc1358"));
        }else if(templateCode.equalsIgnoreCase("T112")){
            paint.setColor(Color.parseColor("#cb2228"));
        }else if(templateCode.equalsIgnoreCase("T113")){
            paint.setColor(Color.parseColor("#2a2a2a"));
        }else if(templateCode.equalsIgnoreCase("T114")){
            paint.setColor(Color.parseColor("#db2f35"));
        }else if(templateCode.equalsIgnoreCase("T115")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T116")){
            paint.setColor(Color.parseColor("#bc2958"));
        }else if(templateCode.equalsIgnoreCase("T117")){
            paint.setColor(Color.parseColor("#282828"));
        }else if(templateCode.equalsIgnoreCase("T118")){
            paint.setColor(Color.parseColor("#ffde00"));
        }else if(templateCode.equalsIgnoreCase("T119")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T120")){
            paint.setColor(Color.parseColor("#d27e1c"));
        }else if(templateCode.equalsIgnoreCase("T121")){
            paint.setColor(Color.parseColor("#353535"));
        }else if(templateCode.equalsIgnoreCase("T122")){
            paint.setColor(Color.parseColor("#981940"));
        }else if(templateCode.equalsIgnoreCase("T123")){
            paint.setColor(Color.parseColor("#981940"));
        }else if(templateCode.equalsIgnoreCase("T124")){
            paint.setColor(Color.parseColor("#434343"));
        }else if(templateCode.equalsIgnoreCase("T125")){
            paint.setColor(Color.parseColor("#1c9675"));
        }else if(templateCode.equalsIgnoreCase("T126")){
            paint.setColor(Color.parseColor("#de2156"));
        }else if(templateCode.equalsIgnoreCase("T127")){
            paint.setColor(Color.parseColor("#444444"));
        }else if(templateCode.equalsIgnoreCase("T128")){
            paint.setColor(Color.parseColor("#be6116"));
        }else if(templateCode.equalsIgnoreCase("T129")){
            paint.setColor(Color.parseColor("#2a2a2a"));
        }else if(templateCode.equalsIgnoreCase("T130")){
            paint.setColor(Color.parseColor("#375f90"));
        }else if(templateCode.equalsIgnoreCase("T131")){
            paint.setColor(Color.parseColor("#1b9e62"));
        }else if(templateCode.equalsIgnoreCase("T132")){
            paint.setColor(Color.parseColor("#d48d1d"));
        }else if(templateCode.equalsIgnoreCase("T133")){
            paint.setColor(Color.parseColor("#1c9675"));
        }else if(templateCode.equalsIgnoreCase("T134")){
            paint.setColor(Color.parseColor("#cc2665"));
        }else if(templateCode.equalsIgnoreCase("T135")){
            paint.setColor(Color.parseColor("#3c4345"));
        }else if(templateCode.equalsIgnoreCase("T136")){
            paint.setColor(Color.parseColor("#000000"));
        }else if(templateCode.equalsIgnoreCase("T137")){
            paint.setColor(Color.parseColor("#2f2f2f"));
        }else if(templateCode.equalsIgnoreCase("T138")){
            paint.setColor(Color.parseColor("#ffea00"));
        }else if(templateCode.equalsIgnoreCase("T139")){
            paint.setColor(Color.parseColor("#383838"));
        }else if(templateCode.equalsIgnoreCase("T140")){
            paint.setColor(Color.parseColor("#383838"));
        }else if(templateCode.equalsIgnoreCase("T141")){
            paint.setColor(Color.parseColor("#c23e3f"));
        }else if(templateCode.equalsIgnoreCase("T142")){
            paint.setColor(Color.parseColor("#ffffff"));
        }else if(templateCode.equalsIgnoreCase("T143")){
            paint.setColor(Color.parseColor("#ac602e"));
        }else if(templateCode.equalsIgnoreCase("T144")){
            paint.setColor(Color.parseColor("#ffffff"));
        }
        // The dp size is multiplied by density and truncated to whole pixels; for example, 30 dp
        // at 1.5 gives 45 px, and at 1.33 gives 39 px instead of 39.9.
        paint.setTextSize((int) (textSize * scale));
        // Adds a 1 px white shadow offset one pixel down behind every glyph, whatever text colour
        // the template chose.
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        // init StaticLayout for text
        android.text.StaticLayout textLayout =
                new android.text.StaticLayout(text, paint, textWidth, android.text.Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // get height of multiline text
        int textHeight = textLayout.getHeight();
        // get position of text's top left corner
        float x = (bitmap.getWidth() - textWidth)/2;
        // Both defaults divide integers before widening to float. For a 600x400 bitmap with
        // textWidth 576 and a layout height of 90, x is 12 and y is 310/3 = 103. Text taller than
        // the bitmap gives a negative y and starts above the top edge.
        float y = (bitmap.getHeight() - textHeight)/3;
        System.out.println("~~ picture radies."+bitmap.getWidth()+","+textWidth+", "+bitmap.getHeight());
        System.out.println("~~ textWidth, x, y."+textWidth+", "+x+", "+y);
        // template specific text position, empty branches keep the default third of the height
        if(templateCode.equalsIgnoreCase("T01")){
            x = (bitmap.getWidth() - textWidth)/2;
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T02")){
            // Shifts 20 px right of the centred x and sets y to a seventh of the free height; in
            // the example, x 12 becomes 32 and y becomes 310/7 = 44.
            x = x+20;
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T03")){
            y = (bitmap.getHeight() - textHeight)/4;
        }else if(templateCode.equalsIgnoreCase("T04")){

        }else if(templateCode.equalsIgnoreCase("T05")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T06")){

        }else if(templateCode.equalsIgnoreCase("T07")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T08")){

        }else if(templateCode.equalsIgnoreCase("T09")){

        }else if(templateCode.equalsIgnoreCase("T10")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T11")){

        }else if(templateCode.equalsIgnoreCase("T12")){

        }else if(templateCode.equalsIgnoreCase("T13")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T14")){

        }else if(templateCode.equalsIgnoreCase("T15")){
            // Centred and then pushed 100 px lower; in the example, y = 155 + 100 = 255.
            y = (bitmap.getHeight() - textHeight)/2 + 100;
        }else if(templateCode.equalsIgnoreCase("T16")){
            y = (bitmap.getHeight() - textHeight)/3 + 40;
        }else if(templateCode.equalsIgnoreCase("T17")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T18")){
            y = (bitmap.getHeight() - textHeight)/6;
        }else if(templateCode.equalsIgnoreCase("T19")){
            x = x+20;
            // Bottom-aligned 20 px above the bottom edge; in the example, y = 400 - 90 - 20 = 290,
            // with x moved 20 px right.
            y = bitmap.getHeight() - textHeight - 20;
        }else if(templateCode.equalsIgnoreCase("T20")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T21")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T22")){
            // Moves the block 50 px left of centre; with a halved wrapping width that still keeps
            // the text over the image in the example, since x = (600-288)/2 - 50 = 106.
            x = x-50;
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T23")){
            x = x-50;
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T24")){
            x = x-50;
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T25")){

        }else if(templateCode.equalsIgnoreCase("T26")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T27")){

        }else if(templateCode.equalsIgnoreCase("T28")){
            x = x-50;
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T29")){

        }else if(templateCode.equalsIgnoreCase("T30")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T31")){
            y = (bitmap.getHeight() - textHeight)/6;
        }else if(templateCode.equalsIgnoreCase("T32")){
            x = x-50;
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T33")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T34")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T35")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T36")){
            y = bitmap.getHeight() - textHeight - 60;
        }else if(templateCode.equalsIgnoreCase("T37")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T38")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T39")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T40")){
            x = x-60;
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T41")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T42")){
            y = (bitmap.getHeight() - textHeight)/2 + 20;
        }else if(templateCode.equalsIgnoreCase("T43")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T44")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T45")){
            y = bitmap.getHeight() - textHeight - 50;
        }else if(templateCode.equalsIgnoreCase("T46")){
            y = bitmap.getHeight() - textHeight - 50;
        }else if(templateCode.equalsIgnoreCase("T47")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T48")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T49")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T50")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T51")){

        }else if(templateCode.equalsIgnoreCase("T52")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T53")){

        }else if(templateCode.equalsIgnoreCase("T54")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T55")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T56")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T57")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T58")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T59")){
            y = (bitmap.getHeight() - textHeight)/5;
        }else if(templateCode.equalsIgnoreCase("T60")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T61")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T62")){

        }else if(templateCode.equalsIgnoreCase("T63")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T64")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T65")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T66")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T67")){
            x = x-30;
            y = (bitmap.getHeight() - textHeight)/5;
        }else if(templateCode.equalsIgnoreCase("T68")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T69")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T70")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T71")){
            y = bitmap.getHeight() - textHeight - 60;
        }else if(templateCode.equalsIgnoreCase("T72")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T73")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T74")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T75")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T76")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T77")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T78")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T79")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T80")){

        }else if(templateCode.equalsIgnoreCase("T81")){
            y = bitmap.getHeight() - textHeight - 120;
        }else if(templateCode.equalsIgnoreCase("T82")){
            y = bitmap.getHeight() - textHeight - 40;
        }else if(templateCode.equalsIgnoreCase("T83")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T84")){
            y = (bitmap.getHeight() - textHeight)/4;
        }else if(templateCode.equalsIgnoreCase("T85")){
            y = bitmap.getHeight() - textHeight - 40;
        }else if(templateCode.equalsIgnoreCase("T86")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T87")){
            y = bitmap.getHeight() - textHeight - 40;
        }else if(templateCode.equalsIgnoreCase("T88")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T89")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T90")){
            y = (bitmap.getHeight() - textHeight)/5;
        }else if(templateCode.equalsIgnoreCase("T91")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T92")){
            y = bitmap.getHeight() - textHeight - 100;
        }else if(templateCode.equalsIgnoreCase("T93")){

        }else if(templateCode.equalsIgnoreCase("T94")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T95")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T96")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T97")){

        }else if(templateCode.equalsIgnoreCase("T98")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T99")){
            y = bitmap.getHeight() - textHeight - 200;
        }else if(templateCode.equalsIgnoreCase("T100")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T101")){

        }else if(templateCode.equalsIgnoreCase("T102")){
            y = (bitmap.getHeight() - textHeight)/5;
        }else if(templateCode.equalsIgnoreCase("T103")){
            y = bitmap.getHeight() - textHeight - 150;
        }else if(templateCode.equalsIgnoreCase("T104")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T105")){

        }else if(templateCode.equalsIgnoreCase("T106")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T107")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T108")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T109")){
            y = bitmap.getHeight() - textHeight - 50;
        }else if(templateCode.equalsIgnoreCase("T110")){

        }else if(templateCode.equalsIgnoreCase("T111")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T112")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T113")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T114")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T115")){
            y = bitmap.getHeight() - textHeight - 150;
        }else if(templateCode.equalsIgnoreCase("T116")){
            y = (bitmap.getHeight() - textHeight)/4;
        }else if(templateCode.equalsIgnoreCase("T117")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T118")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T119")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T120")){

        }else if(templateCode.equalsIgnoreCase("T121")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T122")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T123")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T124")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T125")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T126")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T127")){

        }else if(templateCode.equalsIgnoreCase("T128")){
            y = (bitmap.getHeight() - textHeight)/5;
        }else if(templateCode.equalsIgnoreCase("T129")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T130")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T131")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T132")){
            y = (bitmap.getHeight() - textHeight)/6;
        }else if(templateCode.equalsIgnoreCase("T133")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T134")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T135")){
            y = (bitmap.getHeight() - textHeight)/5;
        }else if(templateCode.equalsIgnoreCase("T136")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T137")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T138")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T139")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T140")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T141")){
            y = (bitmap.getHeight() - textHeight)/2;
        }else if(templateCode.equalsIgnoreCase("T142")){
            y = (bitmap.getHeight() - textHeight)/6;
        }else if(templateCode.equalsIgnoreCase("T143")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else if(templateCode.equalsIgnoreCase("T144")){
            y = (bitmap.getHeight() - textHeight)/7;
        }else{
            // Any code not matched above, including those written in another format, is centred
            // vertically while keeping the default centred x.
            y = (bitmap.getHeight() - textHeight)/2;
        }
        // draw text at the computed position
        canvas.save();
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Jumps straight to latLng at zoom 15, then queues a one-level zoom-in animation followed by a
     * 2000 ms animation to zoom 15.
     */
    private void moveCamera(LatLng latLng) {
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 15));
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomIn());
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(15), 2000, null);
    }

    /**
     * Registers the info-window click handler, the marker drag handler and the info-window
     * adapter. The handlers read the marker snippet as an index into the filtered lists, so they
     * rely on refreshMarkers having set snippets. The catch only covers the registration steps run
     * here: if a later step throws, the earlier registrations stay in place.
     */
    public void setupMapListeners() {
        try{
            System.out.println("~~ marker clicked. 2");
            map.setOnInfoWindowClickListener(new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                    // Markers made by refreshMarkers carry their list index as the snippet; for
                    // example, "3" selects voucherIds.get(3) as the id to install.
                    String markerId = marker.getSnippet();
                    int activity_val = Integer.parseInt(markerId);
                    System.out.println("~activity_val: "+activity_val);
                    System.out.println("~~ marker ucid."+voucherIds.get(activity_val));
                    selectedUcid = "";
                    selectedUcid = voucherIds.get(activity_val);
                    // Only an active, connected network with Play services available opens the
                    // confirm dialog, whose choice reaches confirmHandler. With no active network
                    // a connection error is shown, and an active but disconnected network shows
                    // nothing.
                    ConnectivityManager connMgr = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    Map_Under_Voucher_Tab.this.networkInfo = connMgr.getActiveNetworkInfo();
                    if (Map_Under_Voucher_Tab.this.networkInfo != null) {
                        if(Map_Under_Voucher_Tab.this.networkInfo.isConnected()){
                            if(!checkPlayServices()){
                                return;
                            }
                            String alertTitle = context.getResources().getString(R.string.get_var);
                            String alertMesg = context.getResources().getString(R.string.u_want_this_voc);
                            Dialog messageDialog = new ActionDialog(context, null, alertTitle, alertMesg,
                                    "get_business_pribevan", confirmHandler);
                            messageDialog.show();
                            messageDialog.setCancelable(true);
                        }
                    }else{
                        String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
                        String alertMesg = context.getResources().getString(R.string.body_connecting_msg)
                                +'\n'+context.getResources().getString(R.string.body_connecting_msgs);
                        Dialog messageDialog = new MessageDialog(context, null, alertTitle, alertMesg, "error");
                        messageDialog.show();
                        messageDialog.setCancelable(true);
                    }
                }
            });
            map.setOnMarkerDragListener(new com.google.android.gms.maps.GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
                    System.out.println("~~ marker clicked. 0");
                    // Converts the drop position to screen pixels so it can be compared with the
                    // drop button's on-screen box; a drop over the button starts the install for
                    // this marker's voucher.
                    android.graphics.Point clickPos = map.getProjection().toScreenLocation(marker.getPosition());
                    String markerId = marker.getSnippet();
                    int activity_val = Integer.parseInt(markerId);
                    if (isPointInView(clickPos, deleteMarkerButton)) {
                        // Marker dropped on the button: install this voucher's profiler
                        System.out.println("Find the ucid id "+voucherIds.get(activity_val));
                        startInstall(voucherIds.get(activity_val));
                    }
                    // Whether or not an install started, the marker is moved back to its stored
                    // "lat,lng" entry, so dragging never relocates a voucher; for example,
                    // "12.5,77.6" gives LatLng(12.5, 77.6).
                    String mVal = voucherCoords.get(activity_val);
                    String[] coordVal = mVal.split(",");
                    System.out.println("latidue and long "+coordVal[0]+" : "+coordVal[1]);
                    LatLng mCoords = new LatLng(Double.parseDouble(coordVal[0]), Double.parseDouble(coordVal[1]));
                    marker.setPosition(mCoords);
                }

                @Override
                public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
                    System.out.println("~~ marker clicked. 1");
                    Log.d("System out", "onMarkerDragStart..."+marker.getPosition().latitude+"..."+marker.getPosition().longitude+
                            marker.getPosition());
                    // Only recorded at drag start; the drag-end handler uses voucherCoords
                    // instead.
                    dragLatLng = marker.getPosition();
                }

                @Override
                public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {
                    // Runs on every drag step and swaps the drop button image, showing whether the
                    // marker is currently over it.
                    android.graphics.Point clickPos = map.getProjection().toScreenLocation(marker.getPosition());
                    if (isPointInView(clickPos, deleteMarkerButton)) {
                        deleteMarkerButton.setImageResource(R.drawable.circlelayol);
                    } else {
                        deleteMarkerButton.setImageResource(R.drawable.circlelayol_b);
                    }
                }

            });
            // Installs the custom info-window adapter, then adds an extra marker titled with the
            // value at selectedMarker's index and zooms toward currentLatLng. These later steps
            // need selectedMarker and currentLatLng to be set; if a lookup throws, the catch skips
            // the rest and the adapter stays installed.
            if (map != null) {
                map.setInfoWindowAdapter(new VoucherInfoWindowAdapter());
                String typeVal = allVoucherValues.get(Integer.parseInt(selectedMarker.getSnippet())).toString();
                com.google.android.gms.maps.model.MarkerOptions optVal = new com.google.android.gms.maps.model.MarkerOptions()
                        .title(typeVal);
                com.google.android.gms.maps.model.Marker marker = map.addMarker(optVal);
                markerUrls.put(marker.getSnippet(), "drawable/male");
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(10), 2000, null);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the window for a marker into one view inflated when the adapter is created. Every
     * marker reuses that view, and getInfoWindow refills it on each call.
     */
    private class VoucherInfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

        private View infoView;

        public VoucherInfoWindowAdapter() {
            infoView = getLayoutInflater().inflate(R.layout.map_voucher_offer, null);
        }

        @Override
        public View getInfoWindow(final com.google.android.gms.maps.model.Marker marker) {
            // Recorded so confirmHandler can hide this window and MarkerRefreshTask can remove the
            // marker later.
            selectedMarker = marker;
            String urlString = null;
            // A URL is used only when markerUrls has a non-null entry for the snippet; the text
            // "null" or an empty string is treated as missing further down.
            if (marker.getSnippet()!=null && markerUrls != null && markerUrls.size() > 0) {
                if (markerUrls.get(marker.getSnippet()) != null &&
                        markerUrls.get(marker.getSnippet()) != null) {
                    urlString = markerUrls.get(marker.getSnippet());
                    System.out.println("~activity_val.url. "+urlString);
                }
            }

            badgeImage = ((ImageView) infoView.findViewById(R.id.badge));

            busTypeTextView =  ((TextView)infoView.findViewById(R.id.bus_type_tv));

            topBgLayout = ((RelativeLayout)infoView.findViewById(R.id.top_bg_layout));

            // The default logo is reset on every call, so a previous voucher's logo is not shown
            // while the new one loads. This also replaces badgeBitmap.
            badgeBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                    R.drawable.default_logo));

            roundedLogo = BitmapHelper.getRoundedBitmap(badgeBitmap);

            progressBar = ((ProgressBar)infoView.findViewById(R.id.t_progress));

            businessLogo = ((ImageView)infoView.findViewById(R.id.business_logo));

            businessLogo.setImageBitmap(roundedLogo);

            userTextView = ((TextView) infoView.findViewById(R.id.user_tv));
            System.out.println("~~tomhale...iiitom. "+marker.getSnippet());
            // The snippet index must match the lists as rebuilt by refreshMarkers for the markers
            // now on the map; otherwise get(index) is out of range or describes another voucher.
            int activity_val = Integer.parseInt(marker.getSnippet());
            System.out.println("~~tomhale...iiitom. "+voucherBusTypes.size() + "  -" +
                    activity_val);
            System.out.println("~~bustypeArrayVal. "+activity_val+" - "+activity_val+
                    " - "+voucherBusTypes.get(activity_val).toString()+" - "+voucherBusTypes.get(activity_val).toString());
            busTypeTextView.setText(voucherBusTypes.get(activity_val).toString());
            selectedVoucherUrl = voucherImageUrls.get(activity_val);
            // Runs synchronously during window creation. It passes the seventh field as the
            // extension, the id, and the eighth field as the colour.
            loadBusinessLogo(voucherTimes.get(activity_val).toString(),
                    voucherIds.get(activity_val).toString(),
                    voucherLogoKeys.get(activity_val).toString());

            // Without a URL, an IMAGE voucher downloads its badge by the image field, and any
            // other kind draws the voucher text on its template image.
            if (urlString == null ||urlString.equalsIgnoreCase("null") || urlString.equalsIgnoreCase("")) {
                int activity_valInfo = Integer.parseInt(marker.getSnippet());
                System.out.println("samrivers_bugfind. "+activity_valInfo+"  -" + activity_valInfo);
                System.out.println("~~ tom image check. "+voucherKinds.get(activity_valInfo)
                        +" - "+voucherValues.get(activity_valInfo).toString());
                if (voucherKinds.get(activity_valInfo).equalsIgnoreCase("IMAGE")) {
                    System.out.println("~~tomhale...i " + voucherIds.get(activity_valInfo)
                            +" - "+voucherNames.get(activity_valInfo)+" - "+voucherBusTypes.get(activity_valInfo)
                            +" - "+voucherTimes.get(activity_valInfo)+" - "+voucherKinds.get(activity_valInfo)
                            +" - "+voucherLogoKeys.get(activity_valInfo)+" - "+activity_valInfo+
                            " - "+voucherKinds.size()+" - "+voucherTitles.get(activity_valInfo)
                            +" - "+voucherValues.get(activity_valInfo));
                    loadBadgeImage(voucherImageUrls.get(activity_valInfo).toString());
                    ViewGroup.LayoutParams params = badgeImage.getLayoutParams();
                    // WRAP_CONTENT lets the downloaded badge keep its own height in the window
                    // layout.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    badgeImage.setLayoutParams(params);
                    badgeImage.setVisibility(View.VISIBLE);
                } else {
                    loadTemplateBadge(voucherTitles.get(activity_valInfo),
                            voucherValues.get(activity_valInfo));
                    wetinTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WetinCaroWant.ttf");
                }
            } else {
                // The map draws an info window once from the returned view, so when the
                // asynchronous load completes, getInfoContents hides and re-shows the window to
                // draw it again with the image.
                imageLoader.displayImage(urlString, badgeImage, options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        VoucherInfoWindowAdapter.this.getInfoContents(marker);
                    }
                });
            }
            return infoView;
        }

        /**
         * Returns null, and the map calls it only when getInfoWindow returns null, which this
         * adapter never does. So it runs only from the image-load listener, and refreshes the
         * window only if that marker's window is still open.
         */
        @Override
        public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
            if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();
                selectedMarker.showInfoWindow();
            }
            return null;
        }
    }


    // what == 1: the user confirmed getting the voucher
    private Handler confirmHandler = new Handler() {
        // Hides the open window and installs selectedUcid, which the info-window click set before
        // opening the dialog; what 0 and any other value do nothing.
        public void handleMessage(Message msg) {
            int result = msg.what;
            System.out.println("return valeus." + result);
            switch (result) {
                case 0:
                    break;
                case 1:
                    System.out.println("return valeus. start get acmecard here");
                    selectedMarker.hideInfoWindow();
                    startInstall(selectedUcid);
                    break;
                default:
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the screen up in order. First comes an optional acceleration flag, then the layout
        // and the asynchronous map request, then the guide overlay. After that, network and
        // location checks start the voucher fetch, and the filter panel toggle is wired last. The
        // voucher fetch and onMapReady may complete in either order; markers are drawn only after
        // a spinner selection.
        try{
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            Log.e("MyActivity", "manufacturer " + manufacturer
                    + " \n model " + model + " \n version " + version
                    + " \n versionRelease " + versionRelease);
            // Hardware acceleration is forced only for one manufacturer at platform level 23,
            // before super.onCreate and setContentView; any failure is printed and start-up
            // continues.
            if (manufacturer.equalsIgnoreCase("Xiaomi")) {
                if (version == 23) {
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity_main_map_vocuher);
        context = this;
        resources = getResources();
        // Uses the platform fragment manager to find the map fragment, and the map arrives later
        // through onMapReady.
        MapFragment mapFragment = (MapFragment) (this).getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        robotoTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular.ttf");
        filterLayout = (RelativeLayout)findViewById(R.id.type_filter_layout);
        showHideButton = (ImageView)findViewById(R.id.showHide);
        growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottomleft_to_topright);
        disappearAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear);
        areaSpinner = (Spinner)findViewById(R.id.area_val);
        areaSpinner.setOnItemSelectedListener(this);
        String languageCode = MainActivity.detectLanguageCode();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default preferences assigned just above are replaced at once by the private
        // "VOUCHER_GUIDE_CHECK" file. The guide overlay stays hidden when its stored status is
        // "checked" or when the language code is "de".
        prefs = this.context
                .getSharedPreferences("VOUCHER_GUIDE_CHECK",
                        Context.MODE_PRIVATE);
        guideCheckedStatus = prefs.getString("voucher_chked_status", "");
        System.out.println("~ chkbox status."+guideCheckedStatus);
        if (guideCheckedStatus.equalsIgnoreCase("checked") ||
                languageCode.equalsIgnoreCase("de")) {
            topLayout = (RelativeLayout) findViewById(R.id.top_layout);
            topLayout.setVisibility(View.INVISIBLE);
        } else {
            topLayout = (RelativeLayout) findViewById(R.id.top_layout);
            topLayout.setVisibility(View.VISIBLE);
            dontShowCheck = (CheckBox) findViewById(R.id.dont_show_chk);
            final TextView slideText = (TextView) findViewById(R.id.slid_i_botton);
            // The same view as the checkbox, read as a TextView, which CheckBox extends, only to
            // set its typeface.
            final TextView dontShowText = (TextView) findViewById(R.id.dont_show_chk);
            slideText.setTypeface(robotoTypeface);
            dontShowText.setTypeface(robotoTypeface);
            dontShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton dontShowCheck, boolean isChecked) {
                    // Only checking the box stores "checked"; unchecking stores nothing, so the
                    // choice cannot be undone here. commit writes it synchronously before the
                    // overlay is removed with GONE.
                    if (isChecked) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        prefs = Map_Under_Voucher_Tab.this.context
                                .getSharedPreferences("VOUCHER_GUIDE_CHECK",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("voucher_chked_status", "checked");
                        editor.commit();
                        topLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        deleteMarkerButton = (ImageButton) findViewById(R.id.ibDeleteMarker);
        intent = this.getIntent();
        // The extra key is spelled "filerOn", and onItemSelected uses the same spelling when it
        // reopens the wallet.
        filterOnFlag = intent.getStringExtra("filerOn");
        userToken = MainActivity.loadOwnUcid();

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.isConnected()) {
                // The coordinates are compared as text, so a fix of exactly 0.0,0.0 counts as no
                // location and shows the enable-location message instead of fetching vouchers.
                LocationTracker service = new LocationTracker(context);
                if (service.hasLocation()) {
                    latitude = String.valueOf(service.getLatitude());
                    longitude = String.valueOf(service.getLongitude());
                    System.out.println("~~~latiigs" + latitude+":"+longitude);
                    if (latitude == null && longitude == null
                            || (latitude.equalsIgnoreCase("0.0") && longitude.equalsIgnoreCase("0.0"))) {
                        String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
                        String alertMessage = context.getResources().getString(R.string.enable_lcation);
                        Dialog messageDialog = new MessageDialog(context, null, alertTitle,
                                alertMessage, "error");
                        messageDialog.show();
                        messageDialog.setCancelable(true);
                    } else {
                        // startLocationFetch reads the latitude and longitude fields assigned just
                        // above.
                        startLocationFetch();
                    }
                } else {
                    String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
                    Dialog messageDialog = new MessageDialog(context, null, alertTitle,
                            "Enable location!",
                            "error");
                    messageDialog.show();
                    messageDialog.setCancelable(true);
                }
            } else {
                String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
                String alertMessage = context.getResources().getString(R.string.body_connecting_msg)
                        + '\n' + context.getResources().getString(R.string.body_connecting_msgs);
                Dialog messageDialog = new MessageDialog(context, null, alertTitle, alertMessage,
                        "error");
                messageDialog.show();
                messageDialog.setCancelable(true);
            }

        } else {
            String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
            String alertMessage = context.getResources().getString(R.string.body_connecting_msg)
                    + '\n' + context.getResources().getString(R.string.body_connecting_msgs);
            Dialog messageDialog = new MessageDialog(context, null, alertTitle, alertMessage, "error");
            messageDialog.show();
            messageDialog.setCancelable(true);
        }
        // Toggles the filter panel: a visible panel plays the disappear animation and becomes
        // INVISIBLE, and a hidden one plays the grow animation and becomes VISIBLE.
        showHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterLayout.getVisibility() == View.VISIBLE){
                    filterLayout.startAnimation(disappearAnimation);
                    filterLayout.setVisibility(View.INVISIBLE);
                }
                else{
                    filterLayout.startAnimation(growAnimation);
                    filterLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Applies the same toggle once at start-up, so whether the panel opens or closes depends
        // on its visibility in the layout.
        if(filterOnFlag!=null && filterOnFlag.equalsIgnoreCase("yes")){
            if (filterLayout.getVisibility() == View.VISIBLE){
                filterLayout.startAnimation(disappearAnimation);
                filterLayout.setVisibility(View.INVISIBLE);
            }
            else{
                filterLayout.startAnimation(growAnimation);
                filterLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a rounded business logo: either a bundled drawable or one downloaded synchronously
     * from the upload folder. The progress bar is visible only while downloading, and the catch
     * hides it again after any failure.
     */
    public void loadBusinessLogo(String imageExtension, String ucidFile, String color){
        try{
            String urlString = "";
            // An extension of "NO" or a blank one means no logo was uploaded. The code
            // "PRIBEVAN12" gets its own drawable and clears businessName, and every other code
            // gets the default logo.
            if(imageExtension.trim().equalsIgnoreCase("NO") || imageExtension.trim().equalsIgnoreCase("")){
                if(ucidFile.equalsIgnoreCase("PRIBEVAN12")){
                    logoBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                            R.drawable.pribevan12));
                    businessName = "";
                }else{
                    logoBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                            R.drawable.default_logo));
                    if(!businessName.trim().equals("")){
                        userTextView.setText(businessName);
                        // Color.parseColor throws IllegalArgumentException for text it cannot
                        // parse; the catch below prints that and hides the progress bar.
                        userTextView.setTextColor(Color.parseColor(color));
                    }
                }
                Bitmap rounded = BitmapHelper.getRoundedBitmap(logoBitmap);
                businessLogo.setImageBitmap(rounded);
                businessLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            }else{
                progressBar.setVisibility(View.VISIBLE);
                // For example, the extension "png" and the code "ABC" give baseUrl +
                // "/business/my_profiler/upload/ABC.png".
                urlString = MainActivity.baseUrl+"/business/my_profiler/upload/"+ucidFile+"."+imageExtension;
                System.out.println("~~map voc img url."+urlString);
                URL FileUrl = new URL(urlString);
                Bitmap mBitmap;
                try (java.io.InputStream logoStream = FileUrl.openConnection().getInputStream()) {
                    mBitmap = BitmapFactory.decodeStream(logoStream);
                }

                // The info window's current badgeBitmap is recycled once the logo has downloaded.
                if(badgeBitmap!=null){
                    badgeBitmap.recycle();
                    badgeBitmap = null;
                }

                Bitmap rounded = BitmapHelper.getRoundedBitmap(mBitmap);
                businessLogo.setImageBitmap(rounded);
                businessLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onInstallFinished(ProfilerInstallTask task){

        // Handles the install result only when the task was not cancelled and a result message
        // exists. The outcome is read from the static fields ProfilerInstallTask.resultMessage and
        // commercialUcid, not from the value returned by get.
        if(!task.isCancelled() && ProfilerInstallTask.resultMessage!=null) {
            Boolean result = null;
            try {
                result = task.get();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                System.out.println("commercial ucid for install:" +ProfilerInstallTask.commercialUcid);
            }catch(Exception e){
                System.out.println("Exception while getting parser status:" + e);
            }
            // The success message plays a short sound before the obtain step;
            // IllegalStateException from the player is printed and ignored.
            if(ProfilerInstallTask.resultMessage!=null && ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler installed successfully")){
                try {
                    System.out.println("tomhale~player executed1");
                    MediaPlayer mp = MediaPlayer.create(context, R.raw.android_pro);
                    mp.setOnCompletionListener(ReleaseOnCompletion.INSTANCE);
                    mp.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("testing to commercial");
            // When an id is present, both "installed successfully" and "already exist" copy it
            // into commercialUcid and start the obtain step. Any other message with an id shows
            // nothing.
            if(ProfilerInstallTask.commercialUcid!=null){
                System.out.println("testing to commercial1");
                if(ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler installed successfully")){
                    System.out.println("testing to commercial000"+ProfilerInstallTask.commercialUcid+
                            ", "+ProfilerInstallTask.resultMessage);
                    // commercialUcid has to be assigned before startObtain, because
                    // ObtainTask.startTask reads it when it sets up the task.
                    commercialUcid = ProfilerInstallTask.commercialUcid;
                    startObtain();
                }else if(ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler already exist")){
                    System.out.println("testing to commercial111"+ProfilerInstallTask.commercialUcid+
                            ", "+ProfilerInstallTask.resultMessage);
                    commercialUcid = ProfilerInstallTask.commercialUcid;
                    startObtain();
                }
            }else{
                Dialog messageDialog = null;
                // Without an id, "error#" messages show the text between the first and second '#'.
                // For example, "error#Invalid code" shows "Invalid code", and the other prefixes
                // show a generic title.
                if(ProfilerInstallTask.resultMessage.startsWith("error#")){
                    String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
                    String errorDesc = ProfilerInstallTask.resultMessage.split("#")[1];
                    messageDialog = new MessageDialog(context, null, alertTitle, errorDesc, "error");
                }else if(ProfilerInstallTask.resultMessage.startsWith("error1#")){
                    // "error1#" is seven characters long, so substring(7) logs only the text after
                    // the prefix.
                    System.out.println("unknown exception error:  "+ProfilerInstallTask.resultMessage
                            .substring(7,ProfilerInstallTask.resultMessage.length()));
                    String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
                    String alertsubTitle = context.getResources().getString(R.string.msg_proces_problem);
                    messageDialog = new MessageDialog(context, null, alertTitle,
                            alertsubTitle, "error");
                }else if(ProfilerInstallTask.resultMessage.startsWith("unknown exception")){
                    String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
                    String alertsubTitle = context.getResources().getString(R.string.msg_proces_problem);
                    messageDialog = new MessageDialog(context, null, alertTitle,
                            alertsubTitle, "error");
                }else{
                    System.out.println("unknown exception error:  "+ProfilerInstallTask.resultMessage
                            .substring(7,ProfilerInstallTask.resultMessage.length()));
                    String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
                    String alertsubTitle = context.getResources().getString(R.string.msg_proces_problem);
                    messageDialog = new MessageDialog(context, null, alertTitle,
                            alertsubTitle, "error");
                }
                messageDialog.show();
                messageDialog.setCancelable(true);
            }
        }
    }

    /**
     * Creates the wrapper with this activity as both context and callback. attachTask adopts only
     * a retained ProfilerInstallTask, and a fresh task then installs the given id.
     */
    public void startInstall(String ucid)
    {
        System.out.println("wat is going on hereqa");
        installTask = new InstallTask( this, this);
        installTask.attachTask(getLastNonConfigurationInstance());
        installTask.startInstallTask(new ProfilerInstallTask(context), ucid  );
    }

    /**
     * Wraps a ProfilerInstallTask behind a cancelable progress dialog. Cancelling the dialog
     * cancels the task and reports at once through the listener, and onInstallFinished then skips
     * that task because it is marked cancelled.
     */
    public final class InstallTask implements DialogInterface.OnCancelListener, com.pribevan.MainActivity.InstallListener{
        private ProfilerInstallTask installerTask;
        private final InstallCallback listener;
        public InstallTask(Context context, InstallCallback listener) {
            this.listener = listener;
            progressDialog = ProgressDialog.show( Map_Under_Voucher_Tab.this.context, "",
                    Map_Under_Voucher_Tab.this.context.getResources().getString(R.string.blue_installing_var));
            progressDialog.setContentView(R.layout.progress_dialog1);
            progressDialog.setCancelable(true);
            // Registers this wrapper as the dialog's cancel listener, so cancelling the dialog
            // lands in onCancel.
            progressDialog.setOnCancelListener(this);
        }



        @Override
        public void onTaskCancelled() {
            // Dismisses the shared dialog, reports the task to onInstallFinished, and then drops
            // the reference.
            progressDialog.dismiss();
            Map_Under_Voucher_Tab.this.onInstallFinished(installerTask);
            installerTask = null;
        }
        @Override
        public void updateProgress(String message) {
            if (!progressDialog.isShowing())
                progressDialog.show();
            progressDialog.setMessage(message);
        }

        public void attachTask(Object object)
        {
            if (object instanceof ProfilerInstallTask)
            {
                // A retained task is re-bound with this wrapper as its listener and every other
                // argument null.
                installerTask = (ProfilerInstallTask) object;
                installerTask.startInstall(this,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
            }
        }

        public void startInstallTask(ProfilerInstallTask task, String ucid )
        {
            installerTask = task;
            final String name = null;
            System.out.println("the values for installing  are: "+ucid+"  "+name);
            // Sends the fixed values "others" and "commercial" with the voucher id, empty or null
            // for the remaining arguments, and the activity's context last; execute then starts
            // the task.
            installerTask.startInstall(this, "others", "commercial",
                    ucid, "", null, "",
                    "", "", "",
                    Map_Under_Voucher_Tab.this.context);
            installerTask.execute();
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            // cancel(true) also interrupts the running background work; the listener given to the
            // constructor, this activity in startInstall, is then told right away.
            installerTask.cancel(true);
            listener.onInstallFinished(installerTask);
            installerTask = null;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // The selected text becomes the filter for refreshMarkers. A non-zero position refreshes
        // the markers, and so does the first position-0 selection, such as the one reported after
        // the adapter is set. A later position-0 selection reopens the wallet on tab 2 with the
        // filter extra and finishes this screen.
        selectedArea = parent.getItemAtPosition(position).toString();
        selectedAreaIndex = position;
        if(selectedAreaIndex!=0){
            new MarkerRefreshTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            if(firstSelectionDone==0){
                firstSelectionDone = 1;
                new MarkerRefreshTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                Intent nxtIntent = new Intent(context, My_Wallet.class);
                nxtIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nxtIntent.putExtra("filerOn", "yes");
                // The wallet's static selectedTab is set before the activity starts.
                My_Wallet.selectedTab = 2;
                startActivity(nxtIntent);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the first screen and finishes this one. The event is still passed to super
        // afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK ) {
            intent = new Intent(context, first_screen.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        // Clears markers and the filtered lists if a map was already set, but keeps the all*
        // lists, so a later refresh can rebuild from them.
        if (map != null) {
            map.clear();
        }

        voucherIds.clear();
        voucherCoords.clear();
        voucherDistances.clear();
        voucherNames.clear();
        voucherBusTypes.clear();
        voucherTimes.clear();
        voucherLogoKeys.clear();
        voucherMetaA.clear();
        voucherTitles.clear();
        voucherValues.clear();
        voucherKinds.clear();

        map = googleMap;
        try {
            map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
            // setMyLocationEnabled throws SecurityException without location permission; the catch
            // then skips the image loader, markerUrls and listener setup below.
            map.setMyLocationEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setRotateGesturesEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);
            initImageLoader();

            // A new table drops every snippet-to-URL entry from a previous map.
            markerUrls = new Hashtable<String, String>();
            imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            setupMapListeners();
        } catch (SecurityException error) {
            System.out.println("Error"+error);
        }
    }

    /**
     * Rebuilds the filtered lists from the all* lists for the selected category and redraws every
     * marker, so all handlers see the same indexes. The map is cleared first, which also removes
     * any marker added by setupMapListeners.
     */
    public void refreshMarkers(){
        map.clear();
        voucherIds.clear();
        voucherCoords.clear();
        voucherDistances.clear();
        voucherNames.clear();
        voucherBusTypes.clear();
        voucherTimes.clear();
        voucherLogoKeys.clear();
        voucherMetaA.clear();
        voucherTitles.clear();
        voucherValues.clear();
        voucherKinds.clear();
        voucherImageUrls.clear();

        System.out.println("~~tomhaledsf. "+selectedAreaIndex+
                " - "+allVoucherBusTypes.size()+" - "+selectedArea);
        for(int i=0;i<allVoucherBusTypes.size();i++){
            System.out.println("Samrivers testing "+allVoucherCodes.get(i)+","+allVoucherNames.get(i)+","
                    +allVoucherBusTypes.get(i)+","+allVoucherTimes.get(i)+","+allVoucherLogoKeys.get(i)
                    +", "+allVoucherMetaA.get(i)+","+allVoucherLatLngs.get(i)+","+allVoucherCoords.get(i)
                    +","+allVoucherKinds.get(i));
            System.out.println("Samrivers testing "+voucherTitleCopies.get(i)+","+allVoucherValues.get(i)
                    +","+allVoucherImageUrls.get(i));
            // A voucher matches when its category equals the selection exactly (case-sensitive),
            // or when the selection equals the show-all label ignoring case, which keeps every
            // voucher.
            String franchiseSAll = context.getResources().getString(R.string.show_all);
            if((allVoucherBusTypes.get(i).toString().equals(selectedArea) && !selectedArea.equalsIgnoreCase(franchiseSAll))
                    || selectedArea.equalsIgnoreCase(franchiseSAll)){
                voucherIds.add(allVoucherCodes.get(i));
                voucherNames.add(allVoucherNames.get(i));
                voucherBusTypes.add(allVoucherBusTypes.get(i));
                voucherTimes.add(allVoucherTimes.get(i));
                voucherLogoKeys.add(allVoucherLogoKeys.get(i));
                voucherMetaA.add(allVoucherMetaA.get(i));
                voucherDistances.add(allVoucherLatLngs.get(i));
                voucherCoords.add(allVoucherCoords.get(i));
                voucherKinds.add(allVoucherKinds.get(i));
                voucherTitles.add(voucherTitleCopies.get(i));
                voucherValues.add(allVoucherValues.get(i));
                voucherImageUrls.add(allVoucherImageUrls.get(i));
            }
            System.out.println("~~tomhale. "+allVoucherBusTypes.get(i)
                    +" - "+ allVoucherNames.get(i)+ " - "+allVoucherImageUrls.get(i)+
                    " - "+ allVoucherCodes.get(i)+" - "+ allVoucherNames.get(i)+
                    " - "+ allVoucherBusTypes.get(i)+ " - "+ allVoucherTimes.get(i)+
                    " - "+ allVoucherLogoKeys.get(i));
        }
        System.out.println("globalVal total :"+voucherCoords.size());
        for(int i=0;i<voucherCoords.size();i++){
            markerCoords = null;
            // Each coordinate entry must hold two numbers separated by a comma; parseDouble throws
            // on anything else.
            markerCoords = voucherCoords.get(i).split(",");
            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions()
                    .position(new LatLng(Double.parseDouble(markerCoords[0])
                            , Double.parseDouble(markerCoords[1])));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View markerView = inflater.inflate(R.layout.voucher_marker_layout, null);
            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(
                    Map_Under_Voucher_Tab.createMarkerBitmap(context, markerView)));
            options.draggable(true);
            // The snippet is the marker's index in the rebuilt lists. For example, the third
            // matching voucher gets "2", which every handler parses back.
            String userString= Integer.toString(i);
            options.snippet(userString);
            map.addMarker(options);
            // Only the first marker moves the camera, so the view centres on the first matching
            // voucher.
            if(i==0){
                double lat = Double.parseDouble(markerCoords[0]);
                double lng = Double.parseDouble(markerCoords[1]);
                LatLng latLng = new LatLng(lat, lng);
                moveCamera(latLng);
            }
        }
    }

    /**
     * The background step does nothing. onPostExecute runs on the main thread, so the refresh
     * happens on a later turn of that thread, after onItemSelected has returned.
     */
    private class MarkerRefreshTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... urls) {

                return "Executed";
            }

            @Override
            protected void onPostExecute(String result) {

                refreshMarkers();
                if (selectedMarker != null) {
                    selectedMarker.remove();
                    selectedMarker.setVisible(false);
                }
            }
        }

    /**
     * Wraps the VoucherAddressTask that searches around the current coordinates. The constructor
     * shows a non-cancelable dialog, and onResult parses the XML reply into voucherRecordList and
     * then fills the lists and the spinner.
     */
    public class VoucherLoader implements com.pribevan.loyalty.TaskCallback
    {
        private VoucherAddressTask task;

        public VoucherLoader(Context context) {
            Map_Under_Voucher_Tab.this.progressDialog = ProgressDialog.show(Map_Under_Voucher_Tab.this.context, Map_Under_Voucher_Tab.this.context.getResources()
                    .getString(R.string.loading_wait_var),Map_Under_Voucher_Tab.this.context.getResources()
                    .getString(R.string.points_txt));
            Map_Under_Voucher_Tab.this.progressDialog.setContentView(R.layout.progress_voucher_around);
            progressDialog.setCancelable(false);
        }

        @Override
        public void onResult() {
            System.out.println("~~~history_service.webservice_resp."+VoucherAddressTask.result);
            System.out
                    .println("output value:  " + VoucherAddressTask.result);
            // A null result skips all parsing; the dialog is still dismissed and populateVouchers
            // still runs, using whatever webServiceStatus was before.
            if(VoucherAddressTask.result!=null){
                try {
                    DocumentBuilderFactory factoryT = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder builderT;
                    builderT = factoryT.newDocumentBuilder();
                    Document statusDoc = builderT.parse(new InputSource(
                            new StringReader(VoucherAddressTask.result)));
                    // The status is the text of the child that vouchers.elementChild returns for
                    // index 0 under the first document node; parse errors are printed and leave
                    // the previous status.
                    Node rootStatus = statusDoc.getFirstChild();
                    Node firstChild = vouchers.elementChild(rootStatus, 0);
                    webServiceStatus = firstChild.getTextContent();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                }

                // The same reply text is parsed a second time, this time to read the voucher
                // entries.
                if ("OK".equalsIgnoreCase(webServiceStatus)) {
                    DocumentBuilderFactory dbf = null;
                    DocumentBuilder db = null;
                    Document doc = null;
                    Element rootEl1 = null;
                    Node nodeRoot = null;
                    try {
                        dbf = DocumentBuilderFactory.newInstance();
                        db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(new StringReader(VoucherAddressTask.result)));
                        rootEl1 = doc.getDocumentElement();
                        nodeRoot = doc.getFirstChild();

                        // getElementsByTagName finds PROFILER elements at any depth below the
                        // root, in document order.
                        NodeList nodes = rootEl1.getElementsByTagName("PROFILER");
                        voucherTotal = 0;
                        voucherTotal = nodes.getLength();
                        System.out.println("~total length: "+nodes.getLength());
                        profilerIds = new String[nodes.getLength()];
                        profilerNames = new String[nodes.getLength()];
                        profilerImages = new String[nodes.getLength()];
                        profilerUrls = new String[nodes.getLength()];
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Node node = nodes.item(i);
                            Node child;
                            // Children are read by position: 0 is the id, 1 the name, 2 the
                            // address, 3 and 4 the coordinates, 5 the phone, 6 the email, 7 the
                            // category, 8 the description, 9 the expiry and 10 the extra field.
                            child = vouchers.elementChild(node, 0);
                            voucherId = child.getTextContent();
                            child = vouchers.elementChild(node, 1);
                            voucherName = child.getTextContent();
                            child = vouchers.elementChild(node, 2);
                            voucherAddress = child.getTextContent();
                            child = vouchers.elementChild(node, 3);
                            voucherLat = child.getTextContent();
                            child = vouchers.elementChild(node, 4);
                            voucherLng = child.getTextContent();
                            child = vouchers.elementChild(node, 5);
                            voucherPhone = child.getTextContent();
                            child = vouchers.elementChild(node, 6);
                            voucherEmail = child.getTextContent();
                            child = vouchers.elementChild(node, 7);
                            voucherCategory = child.getTextContent().toString().trim();
                            // A blank category becomes "Other", so every record has a label to
                            // filter by.
                            if(voucherCategory.equalsIgnoreCase("")){
                                voucherCategory = "Other";
                            }
                            child = vouchers.elementChild(node, 8);
                            voucherDescription = child.getTextContent();
                            child = vouchers.elementChild(node, 9);
                            voucherExpiry = child.getTextContent();
                            child = vouchers.elementChild(node, 10);
                            voucherExtra = child.getTextContent();

                            // Records are joined in the order name, phone, "lat,lng", id, email,
                            // category, description, expiry, extra. So field 0 in populateVouchers
                            // is the name child and field 3 is the id child. Two records give
                            // "n1~#~p1~#~1.0,2.0~#~...~~/n2~#~...". A value that itself contains
                            // "~#~" or "~~/" would shift the fields.
                            if(i==0){
                                voucherRecordList = voucherName+"~#~"+voucherPhone+"~#~"+
                                        voucherLat+","+voucherLng+"~#~"+voucherId+"~#~"+
                                        voucherEmail+"~#~"+voucherCategory+"~#~"+
                                        voucherDescription+"~#~"+voucherExpiry+"~#~"+voucherExtra;
                            }else{
                                voucherRecordList = voucherRecordList+"~~/"+voucherName+"~#~"+voucherPhone+"~#~"+
                                        voucherLat+","+voucherLng+"~#~"+voucherId+"~#~"+
                                        voucherEmail+"~#~"+voucherCategory+"~#~"+
                                        voucherDescription+"~#~"+voucherExpiry+"~#~"+voucherExtra;
                            }
                            if(i==nodes.getLength()-1){
                                System.out.println("~~ lopp val is rec_count."+voucherRecordList);
                            }
                        }
                    }catch (ParserConfigurationException pce) {
                        pce.printStackTrace();
                    } catch (SAXException se) {
                        se.printStackTrace();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }else if ("NOT_OK".equalsIgnoreCase(webServiceStatus)) {
                    // A NOT_OK reply closes the dialog and reports that no vouchers are around;
                    // populateVouchers below then does nothing for this status.
                    progressDialog.dismiss();
                    String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
                    String alertMesg = context.getResources().getString(R.string.no_voucher_around);
                    Dialog messageDialog = new MessageDialog(context, null, alertTitle, alertMesg,
                            "error");
                    messageDialog.show();
                    messageDialog.setCancelable(true);
                }
            }
            System.out.println("~~ final val."+Arrays.toString(profilerIds));
            progressDialog.dismiss();
            // Runs after the dialog is dismissed, whatever the status, and the task reference is
            // cleared after that.
            populateVouchers(task);
            task = null;
        }

        @Override
        public void onProgress(String update) {
            if (!progressDialog.isShowing())
                progressDialog.show();
            progressDialog.setMessage(update);
        }

        public void attachTask(Object object)
        {
            if (object instanceof VoucherAddressTask)
            {
                task = (VoucherAddressTask) object;
                task.startSearch(null,
                        null, null, null);
            }
        }

        public void populateVouchers(VoucherAddressTask task)
        {
            // Works only for a non-cancelled task with status OK and at least one voucher;
            // otherwise it may show the no-vouchers message or do nothing.
            if (!task.isCancelled() && webServiceStatus!=null)
            {
                if(webServiceStatus.equalsIgnoreCase("OK")){
                    if(voucherTotal>0){
                        System.out.println("~ lat long from Map screen: "+voucherRecordList);
                        // Splits the flattened list back into records, then each record into its
                        // fields.
                        String[] groups = voucherRecordList.split("~~/");
                        System.out.println("~~adds0."+ groups.length);
                        // One slot per record plus the show-all label in slot 0.
                        filterCategories = new String[groups.length+1];
                        filterCategories[0] = context.getResources().getString(R.string.show_all);
                        for(int i=0;i< groups.length;i++) {
                            // The indexes used below run up to 8. String.split drops trailing
                            // empty strings, so the last field has to be non-empty for index 8 to
                            // exist.
                            String[] groupDetails = groups[i].split("~#~");
                            voucherIds.add(groupDetails[0].toString());
                            voucherCoords.add(groupDetails[2].toString());
                            System.out.println("~~ val val."+groupDetails[1]);
                            // For a TEMPLATE record, field 1 is split on "~#" into a template code
                            // and the text; for example, "T05~#Grand opening" gives code "T05" and
                            // text "Grand opening". Other records use the whole field as text with
                            // an empty code.
                            if (groupDetails[3].equalsIgnoreCase("TEMPLATE")) {
                                String[] valRes = groupDetails[1].split("~#");
                                currentImageText = valRes[1];
                                currentTemplateName = valRes[0];
                                voucherTitles.add(valRes[0]);
                                voucherKinds.add("TEMPLATE");
                            } else {
                                currentImageText = groupDetails[1];
                                voucherTitles.add(groupDetails[1]);
                                currentTemplateName = "";
                                voucherKinds.add("IMAGE");
                            }
                            System.out.println("~~ tommtestt."+groupDetails[0].toString()+" - "+
                                    groupDetails[5].toString());
                            // Copies the fields into the all* lists: 0 as the code, 2 as the
                            // coordinates twice, 4 as the name, 5 as the category, 6 and 7 for the
                            // logo, 8 as extra data, 1 as the image field and 3 as the kind.
                            allVoucherCodes.add(groupDetails[0].toString());
                            allVoucherCoords.add(groupDetails[2].toString());
                            allVoucherLatLngs.add(groupDetails[2].toString());
                            allVoucherNames.add(groupDetails[4].toString());
                            allVoucherBusTypes.add(groupDetails[5].toString());
                            allVoucherTimes.add(groupDetails[6].toString());
                            allVoucherLogoKeys.add(groupDetails[7].toString());
                            allVoucherMetaA.add(groupDetails[8].toString());
                            allVoucherImageUrls.add(groupDetails[1].toString());
                            allVoucherKinds.add(groupDetails[3].toString());
                            System.out.println("~~ sn each val."+currentImageText);
                            voucherTitles.add(currentTemplateName);
                            // voucherTitleCopies gets exactly one entry per record, staying
                            // aligned with the all* lists that refreshMarkers rebuilds from.
                            voucherTitleCopies.add(currentTemplateName);
                            allVoucherValues.add(currentImageText);
                            voucherValues.add(currentImageText);
                            if(groupDetails.length>0){
                                filterCategories[i+1] = groupDetails[5].toString();
                            }
                            if(groupDetails[(groupDetails.length)-1]!=null){
                                if(!groupDetails[(groupDetails.length)-1].equalsIgnoreCase("")){

                                }
                            }
                            // Placeholder coordinates; refreshMarkers overwrites the filtered list
                            // with allVoucherLatLngs.
                            voucherDistances.add("0.0,0.0");
                        }
                        List<String> list = Arrays.asList(filterCategories);
                        // TreeSet sorts the labels in natural String order and removes duplicates;
                        // for example, "Food", "Cafe", "Food" become "Cafe", "Food".
                        TreeSet<String> mySet = new TreeSet<String>(list);
                        uniqueCategories = new String[mySet.size()];
                        uniqueCategories = mySet.toArray(uniqueCategories);
                        System.out.println("~~ unique tom test. "+mySet);
                        areaAdapter = new ArrayAdapter<String>(context,
                                android.R.layout.simple_spinner_item, uniqueCategories);
                        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Setting the adapter leads the spinner to report a selection, which is
                        // what first triggers refreshMarkers through onItemSelected.
                        areaSpinner.setAdapter(areaAdapter);
                        areaAdapter.notifyDataSetChanged();
                    }else{
                        String alertTitle = context.getResources().getString(R.string.msg_proces_problem);
                        String alertMesg = context.getResources().getString(R.string.no_voucher_around);
                        Dialog messageDialog = new MessageDialog(context, null, alertTitle, alertMesg,
                                "error");
                        messageDialog.show();
                        messageDialog.setCancelable(true);
                    }
                }
            }
        }

        public void startTask( VoucherAddressTask task)
        {
            // The search uses the latitude and longitude fields as they are now, so they must be
            // set before this runs, as onCreate does.
            this.task= task;
            task.startSearch(this, latitude, longitude, context);
            task.execute();
        }
    }

    public void startLocationFetch(){
        // The loader constructor shows the dialog. attachTask adopts only a retained
        // VoucherAddressTask, and a fresh task then runs the search.
        voucherLoader = new VoucherLoader(this);
        voucherLoader.attachTask(getLastNonConfigurationInstance());
        voucherLoader.startTask(new VoucherAddressTask(context));
    }

    /**
     * Holds the loader created by the most recent startLocationFetch.
     */
    VoucherLoader voucherLoader;

}
