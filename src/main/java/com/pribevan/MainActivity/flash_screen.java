/*
 * Splash activity that gets the local SQLite database ready, loads the app settings into static
 * fields, reads an incoming link and sets the app locale before handing off to the next screen.
 * onCreate creates missing tables and adds missing columns first, because the settings queries
 * after it need that schema. It then reads the settings, may mark one commercial row active from
 * the device's reverse-geocoded country, and turns the launching link into ucid and password. A
 * background thread waits, then chooses the next activity from dataUri and defaultPage. Many
 * public static fields (appContext, networkInfo, ucid, password, language, savedSize) carry state
 * between these steps and the static helpers, and onCreate must have set appContext and
 * networkInfo before those helpers run.
 */
package com.pribevan.MainActivity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import app.profiler.LocationTracker;
import app.profiler.LoyaltyDatabase;

import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class flash_screen extends AccountAuthenticatorActivity {

    /**
     * Total wait before navigating. The loop sleeps in 100 ms steps, so 500 gives five sleeps, and
     * a value that is not a multiple of 100 rounds up, e.g. 450 also waits 500 ms.
     */
    public int delayMillis = 500;
    /**
     * Non-null only when the device was online and the launching intent carried a link with at
     * least one path segment; then navigation goes to flash_screen_myprofiler instead of the
     * default page.
     */
    public Uri dataUri;
    Resources res;
    public ConnectivityManager connectivityManager;
    /**
     * Snapshot of the active network taken in onCreate; it is null when no network is active, and
     * the isConnected calls on it then throw into their catch blocks.
     */
    public static NetworkInfo networkInfo;
    String lastupdate_text = "Not yet updated";
    /**
     * The first column of the first pribevan_settings row. When it is blank, onCreate fills that
     * row with a language from the device locale. Being static, it keeps its value from an earlier
     * instance if the read fails.
     */
    public static String premiumLastUpdate = "";
    public static String defaultPage;
    /**
     * Filled from the link path or from install data, and passed on as the "ucid" extra.
     */
    public static String ucid = "";
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor settingseditor;
    public static SharedPreferences downloadPrefs;
    public static String password = "";
    public List<String> pathSegments;
    /**
     * Number of path segments in the incoming link; 2 means the link also carries a password.
     */
    public static int ucid_count;
    /**
     * Read from the "size_1" key of the "download_1" preferences in the navigation thread;
     * resetDownloadState writes this plus one back to the same key.
     */
    public static int savedSize;
    public static int nextSize;
    public static LoyaltyDatabase database;
    public static DateFormat dateFormat;
    public static Date today;
    static long rowsUpdated;
    public static ContentValues values;
    public static String lastUpdate, install_Data;
    public static String updateFrequency, updateType, language;
    /**
     * Parts of the last install data that contained a comma.
     */
    static String part[];
    /**
     * Set to this activity in onCreate. The static methods use it as their Context, and
     * installProfilerFromEmail casts it to Activity to finish it.
     */
    public static Context appContext;
    Locale myLocale = null;
    String latitudeText, longitudeText;
    public String ownProfilerUcid;
    /**
     * Set only when the personal query returns a row, so an empty result keeps the previous value.
     */
    boolean hasOwnProfiler = false;
    String firstBoot="";

    /**
     * Data with a comma is read as "ucid,password", so "AB12,pw" gives ucid "AB12" and password
     * "pw". Anything else becomes the whole ucid. "AB12," splits to a single part, so the
     * password is empty.
     */
    static void readInstallData(String installData) {
        if (installData.contains(",")) {
            String[] parts = installData.split(",");
            part = parts;
            ucid = parts[0];
            password = parts.length > 1 ? parts[1] : "";
        } else {
            ucid = installData;
        }
    }

    /**
     * Reads the data as readInstallData does. appContext must be an Activity for the cast below.
     */
    public static void installProfilerFromEmail(Context context, String installData) {

        // Stored before anything that can throw, so the raw data is kept even when no screen is
        // opened.
        install_Data = installData;

        try {

            // networkInfo is only set in onCreate, and it is null when there is no active network.
            // A call before that, or while offline, throws into the catch and nothing is opened:
            // first_screen installs the referrer that ReferrerReceiver stored at the next start.
            if (networkInfo.isConnected()) {
                // All three branches reset the download state and open first_screen; only the
                // connected branch with non-null data parses ucid and password first.
                if (installData != null) {
                    // A throw in readInstallData reaches the catch, which prints the error, and
                    // no screen is opened.
                    readInstallData(installData);
                    System.out.println("~out ucid~." + ucid);
                    resetDownloadState();
                    Intent intent = new Intent(appContext, first_screen.class);
                    appContext.startActivity(intent);
                    ((Activity) appContext).finish();

                } else {
                    resetDownloadState();
                    Intent intent = new Intent(appContext, first_screen.class);
                    appContext.startActivity(intent);
                    ((Activity) appContext).finish();
                }
            } else {
                resetDownloadState();
                Intent intent1 = new Intent(appContext, first_screen.class);
                appContext.startActivity(intent1);
                ((Activity) appContext).finish();
            }
        } catch (Exception e) {
            System.out.println("Problem to install profiler from email:" + e);
        }
    }

    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier hv =
                    HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify("service.example", session);
        }
    };
    /**
     * Picks the next screen from defaultPage: "Phonebook/Personal" in any case opens
     * commercial_list_screen, anything else opens first_screen with the flash_screen marker extra.
     * A null defaultPage throws a NullPointerException here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (defaultPage.equalsIgnoreCase("Phonebook/Personal")) {
                Intent intent = new Intent(flash_screen.this, commercial_list_screen.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(flash_screen.this, first_screen.class);
                intent.putExtra("auto_up_doo_frpg", "flash_screen");
                startActivity(intent);
            }

            flash_screen.this.finish();
            super.handleMessage(msg);
        }
    };

    /**
     * Looks up the personal row whose profiler_type is OWN_PERSONAL. The first column of the first
     * row becomes ownProfilerUcid. Errors are printed, and the helper is closed either way because
     * close sits outside the try.
     */
    private boolean checkOwnProfiler() {

        LoyaltyDatabase myDbHelper = LoyaltyDatabase.getInstance(appContext);
        System.out.println("check own profiler profiler value step1");
        try {
            myDbHelper.prepareDatabase();
            myDbHelper.openDatabase();

            String sqlQuery = "SELECT ucid FROM personal WHERE profiler_type = 'OWN_PERSONAL';";
            ArrayList<ArrayList<String>> data = myDbHelper.query(sqlQuery, null);
            // An empty result leaves hasOwnProfiler and ownProfilerUcid as they were.
            if (data.size() > 0) {
                ArrayList<String> value = data.get(0);

                if (value.size() > 0) {
                    hasOwnProfiler = true;
                    ownProfilerUcid = value.get(0);
                } else {
                    hasOwnProfiler = false;
                    ownProfilerUcid = "";
                }
            }

            System.out.println("database created:");
        } catch (Exception e) {
            System.out.println("Error in creating the database: " + e);
        }
        myDbHelper.close();
        return hasOwnProfiler;
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
        // The default FirebaseApp must exist before FirebaseAppCheck.getInstance below, which
        // looks it up.
        com.google.firebase.FirebaseApp.initializeApp(this);

// Initialize Firebase App Check instance.
        com.google.firebase.appcheck.FirebaseAppCheck firebaseAppCheck = com.google.firebase.appcheck.FirebaseAppCheck.getInstance();

        firebaseAppCheck.installAppCheckProviderFactory(com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory.getInstance());
    }

    /**
     * Opens the database file by path, read-write and without a create flag, so the file must
     * already exist or the open throws; onCreate catches that.
     */
    public void createMissingTables() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath("pribevan_database").getPath(), null, SQLiteDatabase.OPEN_READWRITE);

        if (!tableExists(db, "loyalty_program")) {
            // SQLite accepts columns without a declared type, so only id gets INTEGER here.
            db.execSQL("CREATE TABLE loyalty_program (id INTEGER PRIMARY KEY autoincrement, bus_ucid, reward_start,reward_expire,reward_type,reward_des,viewed_status,coupon_image,coupon_code);");
        }
        if (!tableExists(db, "stamps")) {
            db.execSQL("CREATE TABLE stamps (id INTEGER PRIMARY KEY autoincrement, business_ucid, personal_ucid, stamps_id, stamps_set,stamps_redeemed,record_online,stamps_type,stamps_reward,stamps_conditions);");
        }
        db.close();
    }

    /**
     * Empty override: the back key does nothing while the splash waits to navigate.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_screen);
        // initialize the Strict mode policy
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy
                    = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        // Must be set before any helper below, since they all take their Context and database path
        // from it.
        appContext = this;



        res = getResources();
        // This resource text replaces the default and is what the language seed below writes as
        // last_update.
        lastupdate_text = res.getString(R.string.upd_log_date);


        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();


        // Tables are created before columns are added, so the loyalty_program ALTER statements in
        // addMissingColumns find the table.
        try{
            createMissingTables();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try{
            addMissingColumns();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        //check default language

        try {
            // Needed before the blank check below; if it fails, premiumLastUpdate keeps its
            // earlier value.
            loadPremiumSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkOwnProfiler();


        if (checkOwnProfiler()) {
            SharedPreferences profilerPref = this.getSharedPreferences("UserDetails", MODE_PRIVATE);
            String regIDFromSharedPref = profilerPref.getString("regId", "");

            if (TextUtils.isEmpty(regIDFromSharedPref) && networkInfo != null) {
                networkInfo.isConnected();
            }
        }

        // Seeds settings row id 1 from the device locale. A locale of "de_DE" splits to "de" and
        // writes "Deutsch", "es_MX" writes "Español", and anything else, e.g. "fr_FR", writes
        // "English". This runs before loadSettings, so the language read there already reflects
        // the seed.
        if (premiumLastUpdate.trim().equalsIgnoreCase("")) {
            // This local hides the static language field; the static one is set only by
            // loadSettings below.
            String language = getResources().getConfiguration().locale.toString();
            String[] splitLang = language.split("_");
            language = splitLang[0];

            LoyaltyDatabase myDbHelper = LoyaltyDatabase.getInstance(appContext);
            try {

                if (language.equalsIgnoreCase("DE")) {
                    myDbHelper.openDatabase();
                    ContentValues values = new ContentValues();
                    values.put("language", "Deutsch");
                    values.put("last_update", lastupdate_text);
                    String[] ids = {"1"};
                    myDbHelper.updateRows("pribevan_settings", values, "id=?", ids);
                } else if (language.equalsIgnoreCase("ES")) {
                    myDbHelper.openDatabase();
                    ContentValues values = new ContentValues();
                    values.put("language", "Español");
                    values.put("last_update", lastupdate_text);
                    String[] ids = {"1"};
                    myDbHelper.updateRows("pribevan_settings", values, "id=?", ids);
                } else {
                    myDbHelper.openDatabase();
                    ContentValues values = new ContentValues();
                    values.put("language", "English");
                    values.put("last_update", lastupdate_text);
                    String[] ids = {"1"};
                    myDbHelper.updateRows("pribevan_settings", values, "id=?", ids);
                }
                // Reached only when no exception was thrown, so a failed update leaves the helper
                // open.
                myDbHelper.close();
            } catch (Exception e) {
                System.out.println("Error in creating the database: " + e);
            }
            System.out.println("~~ langauge check aug 30th. " + premiumLastUpdate + " , " + lastupdate_text);
        }


        try {
            // get location
            LocationTracker gps = new LocationTracker(appContext);

            // check if location is retrieved
            if (gps.hasLocation()) {
                latitudeText = String.valueOf(gps.getLatitude());
                longitudeText = String.valueOf(gps.getLongitude());
                System.out.println("~~~latiigs" + latitudeText + ":" + longitudeText);

            }

            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(appContext, Locale.getDefault());
            if (latitudeText != null && longitudeText != null) {
                // The coordinates are parsed back from text, and at most one address is requested.
                addresses = geocoder.getFromLocation(Double.parseDouble(latitudeText), Double.parseDouble(longitudeText), 1); // Here 1
                // represent max // location
                // result to returned

                if (addresses.size() > 0) {
                    System.out.println("~~ contry name. " + addresses.get(0).getCountryName());
                    // When the first address has country code "GB", the commercial row with the
                    // fixed ucid below is set to profiler_status ACTIVE. The row count goes into
                    // the static rowsUpdated.
                    if ("GB".equalsIgnoreCase(addresses.get(0).getCountryCode())) {
                        LoyaltyDatabase myDbHelper = LoyaltyDatabase.getInstance(this);
                        myDbHelper.openDatabase();
                        values = new ContentValues();
                        values.put("profiler_status", "ACTIVE");
                        String[] ids = {"5VG7I3L7"};
                        rowsUpdated = myDbHelper.updateRows("commercial", values, "ucid=?", ids);
                        myDbHelper.close();
                    }
                }

            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fills defaultPage and language, which the locale switch below and the navigation thread
        // read.
        loadSettings();
        // Handling the incoming email
        try {
            // A link path of exactly two segments gives ucid and password, so "/AB12/pw" gives
            // "AB12" and "pw". Otherwise the first segment is the ucid, with no password. A link
            // with an empty path is ignored and dataUri is left null. Offline, the link is ignored
            // and dataUri stays null.
            if (networkInfo.isConnected()) {
                dataUri = getIntent().getData();
                if (dataUri != null && dataUri.getPathSegments().isEmpty()) {
                    dataUri = null;
                }
                if (dataUri != null) {
                    pathSegments = dataUri.getPathSegments();
                    ucid_count = pathSegments.size();
                    if (ucid_count == 2) {
                        ucid = pathSegments.get(0); // "ucid"
                        password = pathSegments.get(1); // "password"
                    } else {
                        ucid = pathSegments.get(0); // "ucid"
                        password = "";
                    }
                    System.out.println("count UCID :" + ucid_count);
                    System.out.println("UCID :" + ucid);
                }
            }
        } catch (Exception e) {
            System.out.println("Problem to install profiler from email:" + e);
        }

        // Same preference file that resetDownloadState and the navigation thread use for the size
        // counter.
        downloadPrefs = appContext.getSharedPreferences("download_1", appContext.MODE_PRIVATE);
        res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        // The stored name picks the locale: "Deutsch" gives German, "Español" gives "es", any
        // other value gives English. A null language leaves the configuration unchanged.
        if (language != null) {
            if (language.equalsIgnoreCase("Deutsch")) {
                Locale.setDefault(Locale.GERMAN);
                conf.locale = Locale.GERMAN;
            } else if (language.equalsIgnoreCase("Español")) {
                myLocale = new Locale("es");
                Locale.setDefault(myLocale);
                conf.locale = myLocale;
            } else {
                Locale.setDefault(Locale.ENGLISH);
                conf.locale = Locale.ENGLISH;


            }
        }

        // Applied to the application resources, so later screens load strings in the chosen
        // locale.
        appContext.getApplicationContext().getResources().updateConfiguration(conf, null);

        // Load the Font type face.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/pribevan_font.ttf");

        // Started last, because the thread reads dataUri, ucid, password and defaultPage set
        // above.
        startDelayedNavigation();

    }

    /**
     * Bumps the size counter, e.g. savedSize 3 writes 4 under "size_1". In a fresh process where
     * the navigation thread has not yet read it, savedSize is 0 and 1 is written. It then sets
     * last_update of settings row 1 to "Not updated". appContext must be set first.
     */
    public static void resetDownloadState() {
        nextSize = savedSize + 1;
        settingseditor = appContext.getApplicationContext().getSharedPreferences("download_1", Context.MODE_PRIVATE).edit().putInt("size_1", nextSize);
        // commit writes synchronously, so the new counter is stored before the database work and
        // the next screen start.
        settingseditor.commit();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        today = new Date();
        database = null;
        database = LoyaltyDatabase.getInstance(appContext);
        LoyaltyDatabase myDbHelper = database;
        // Failures while preparing are only printed, and opening is still tried afterwards.
        try {
            myDbHelper.prepareDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        database.openDatabase();
        values = new ContentValues();
        values.put("last_update", "Not updated");
        String[] ids = {"1"};
        rowsUpdated = database.updateRows("pribevan_settings", values, "id=?", ids);
        System.out.println("update: " + rowsUpdated);
        database.close();
    }

    /**
     * Waits on a background thread, then opens the next screen and finishes this one. The
     * navigation sits in finally, so it still happens if the sleep is interrupted.
     */
    private void startDelayedNavigation() {
        Thread mythread = new Thread() {
            @Override
            public void run() {
                try {
                    super.run();
                    int elapsedTime = 0;
                    while (elapsedTime < delayMillis) {
                        sleep(100);
                        elapsedTime = elapsedTime + 100;
                    }
                } catch (Exception e) {
                    System.out.println("EXc=" + e);
                } finally {

                    // Reads the counter here so resetDownloadState, when called later, builds on
                    // the stored value.
                    prefs = appContext.getSharedPreferences("download_1", appContext.MODE_PRIVATE);
                    settingseditor = prefs.edit();
                    savedSize = prefs.getInt("size_1", 0);

                    System.out.println("ss value1: " + savedSize);

                    System.out.println("## 11." + savedSize);


                    // A link wins over the default page: its ucid and password go to
                    // flash_screen_myprofiler as extras.
                    if (dataUri != null) {

                        Intent intent0 = new Intent(flash_screen.this, flash_screen_myprofiler.class);
                        intent0.putExtra("ucid", ucid);
                        intent0.putExtra("password", password);
                        startActivity(intent0);
                    } else {
                        // A defaultPage of "Business" in any case opens the business list. Any
                        // other value, null or empty, opens first_screen with the
                        // "auto_up_doo_frpg" extra set to "flash_screen".
                        if (defaultPage != null && !defaultPage.equalsIgnoreCase("")) {

                            if (defaultPage.equalsIgnoreCase("Business")) {
                                Intent intent1 = new Intent(flash_screen.this, commercial_list_screen.class);
                                startActivity(intent1);
                            } else {
                                Intent intent2 = new Intent(flash_screen.this, first_screen.class);
                                intent2.putExtra("auto_up_doo_frpg", "flash_screen");
                                startActivity(intent2);
                            }

                        } else {

                            Intent intent2 = new Intent(flash_screen.this, first_screen.class);
                            intent2.putExtra("auto_up_doo_frpg", "flash_screen");
                            startActivity(intent2);
                        }
                    }
                    // Finishing removes the splash from the back stack whichever screen was
                    // opened.
                    flash_screen.this.finish();
                }
            }
        };
        mythread.start();
    }

    /**
     * A table exists when sqlite_master lists it by name with type 'table'.
     */
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + tableName + "'", null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Reads the first settings row. Column 0 becomes premiumLastUpdate, and column 1 is only
     * printed. With no rows, data.get(0) throws and the catch leaves premiumLastUpdate unchanged.
     */
    private void loadPremiumSettings() {
        System.out.println("database Access1");
        LoyaltyDatabase myDbHelper = LoyaltyDatabase.getInstance(appContext);
        try {

            myDbHelper.openDatabase();

            String sqlQuery = "SELECT last_update,ucids from pribevan_settings;";
            ArrayList<ArrayList<String>> data = myDbHelper.query(sqlQuery, null);
            ArrayList<String> value = data.get(0);

            premiumLastUpdate = value.get(0);
            System.out.println("~prem Last update: " + premiumLastUpdate + "~" + value.get(1));
        } catch (Exception e) {
            System.out.println("Error in creating the database: " + e);
        }
        myDbHelper.close();
    }

    /**
     * Brings older database files up to the current schema. Each step adds columns only when a
     * marker column is missing, so later launches skip work already done. In some groups one
     * marker stands for several columns: hint_per_reg for seven settings columns, recomend for
     * nine commercial columns, stamps_type for three. A failing ALTER throws to onCreate, which
     * prints it.
     */
    private void addMissingColumns() {

        System.out.println("check with alert yes1");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath("pribevan_database").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (!columnExists(db, "personal", "personal_id")) {
            db.execSQL("ALTER TABLE personal ADD COLUMN personal_id TEXT");
        }
        if (columnExists(db, "pribevan_settings", "hint_per_reg")) {
            System.out.println("hint_per_reg Field Exist uner Settings Table!");
        } else {
            db.execSQL("ALTER TABLE pribevan_settings ADD COLUMN hint_per_reg TEXT");
            db.execSQL("ALTER TABLE pribevan_settings ADD COLUMN hint_photo TEXT");
            db.execSQL("ALTER TABLE pribevan_settings ADD COLUMN hint_active_own_pribevan TEXT");
            db.execSQL("ALTER TABLE pribevan_settings ADD COLUMN hint_pull_down TEXT");
            db.execSQL("ALTER TABLE pribevan_settings ADD COLUMN hint_bus_swipe TEXT");
            db.execSQL("ALTER TABLE pribevan_settings ADD COLUMN hint_interest_select TEXT");
            db.execSQL("ALTER TABLE pribevan_settings ADD COLUMN hint_add_more_info TEXT");
        }

        if (columnExists(db, "commercial", "recomend")) {
            System.out.println("check with alert");
        } else {
            // DEFAULT '' gives existing rows an empty string instead of NULL in the new columns.
            db.execSQL("ALTER TABLE commercial ADD COLUMN recomend TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE commercial ADD COLUMN otherbr TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE commercial ADD COLUMN pos_points_customer TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE commercial ADD COLUMN pos_points_recommend TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE commercial ADD COLUMN pos_minimum_redeem TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE commercial ADD COLUMN pos_currency TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE commercial ADD COLUMN pos_temp_points TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE commercial ADD COLUMN pos_available_points TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE commercial ADD COLUMN pos_last_update TEXT DEFAULT ''");
        }
        if (columnExists(db, "commercial", "create_order_page")) {
            System.out.println("check with alert");
        } else {
            // Existing rows get '0' in this new column.
            db.execSQL("ALTER TABLE commercial ADD COLUMN create_order_page TEXT DEFAULT '0'");
        }
        if (columnExists(db, "commercial", "stamps_type")) {
            System.out.println("check with alert");
        } else {
            db.execSQL("ALTER TABLE commercial ADD COLUMN stamps_type TEXT");
            db.execSQL("ALTER TABLE commercial ADD COLUMN stamps_reward TEXT");
            db.execSQL("ALTER TABLE commercial ADD COLUMN stamps_conditions TEXT");
        }
        if (columnExists(db, "loyalty_program", "coupon_code")) {
            System.out.println("check with alert");
        } else {
            db.execSQL("ALTER TABLE loyalty_program ADD COLUMN coupon_code TEXT");
        }
        if (columnExists(db, "loyalty_program", "reward_id")) {
            System.out.println("check with alert");
        } else {
            db.execSQL("ALTER TABLE loyalty_program ADD COLUMN reward_id TEXT");
        }
        if (columnExists(db, "loyalty_program", "discount_code")) {
            System.out.println("check with alert");
        } else {
            db.execSQL("ALTER TABLE loyalty_program ADD COLUMN discount_code TEXT");
        }
        if (columnExists(db, "loyalty_program", "voucher_code")) {
            System.out.println("check with alert");
        } else {
            db.execSQL("ALTER TABLE loyalty_program ADD COLUMN voucher_code TEXT");
        }
        if (columnExists(db, "loyalty_program", "temp_code")) {
            System.out.println("check with alert");
        } else {
            db.execSQL("ALTER TABLE loyalty_program ADD COLUMN temp_code TEXT");
        }

        if (columnExists(db, "loyalty_program", "temp_msg")) {
            System.out.println("check with alert");
        } else {
            db.execSQL("ALTER TABLE loyalty_program ADD COLUMN temp_msg TEXT");
        }

        if (columnExists(db, "loyalty_program", "flag")) {
            System.out.println("check with alert");
        } else {
            db.execSQL("ALTER TABLE loyalty_program ADD COLUMN flag TEXT");
        }

        db.close();
    }

    /**
     * A LIMIT 0 query returns no rows, but the cursor still lists every column name;
     * getColumnIndex gives -1 for an absent name. A missing table makes the query throw, which
     * counts as false.
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            boolean columnExists = cursor.getColumnIndex(columnName) != -1;
            cursor.close();
            return columnExists;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the first settings row into the static fields in column order: last_update,
     * update_frequency, update_type, default_page, language. With no row, the catch leaves every
     * field as it was, so defaultPage and language can still be null in a fresh process.
     */
    private void loadSettings() {
        System.out.println("database Access1");
        LoyaltyDatabase myDbHelper = LoyaltyDatabase.getInstance(appContext);

        try {

            myDbHelper.openDatabase();

            String sqlQuery = "SELECT last_update,update_frequency,update_type,default_page,language from pribevan_settings;";
            ArrayList<ArrayList<String>> data = myDbHelper.query(sqlQuery, null);
            ArrayList<String> value = data.get(0);

            lastUpdate = value.get(0);
            updateFrequency = value.get(1);
            updateType = value.get(2);
            defaultPage = value.get(3);
            language = value.get(4);

            System.out.println("Update date value in the Database: " + lastUpdate);
            System.out.println("Update frequency  value in the Database: " + updateFrequency);
            System.out.println("Update type value in the Database: " + updateType);

        } catch (Exception e) {
            System.out.println("Error in creating the database: " + e);
        }
        myDbHelper.close();
    }

}
