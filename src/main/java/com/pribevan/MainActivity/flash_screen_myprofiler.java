/*
 * Shows a splash screen that sets the UI locale from the stored language, reads a profiler id and
 * password from the launching intent, and then either opens an installed commercial profiler or
 * installs it. An 8-character id is checked for non-word characters, underscores and network
 * availability, and each failed check shows an error dialog. An id already stored with a status
 * other than REMOVED opens the commercial detail screen; any other id starts the inner
 * ProfilerInstaller. ProfilerInstaller owns a progress dialog, passes its parameters to a
 * ProfilerInstallTask and runs it. The result comes back through handleAction, which reads the
 * task's static result fields to play a sound, open the detail screen or show an error. The fields
 * ucid, ownership, ownProfilerId and ownPersonalUcid are filled by onCreate and the load methods
 * before the installer reads them.
 */
package com.pribevan.MainActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;

import app.profiler.MainActivity;
import app.profiler.LocationTracker;
import app.profiler.LoyaltyDatabase;
import app.profiler.ProfilerInstallTask;
import app.profiler.ProfilerInstallTask2;
import app.profiler.ProfilerInstallTask3;
import app.profiler.ProfilerSyncTask;
import app.profiler.SyncCallback;

import com.pribevan.custom.dialogbox.CustomDialogBox;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class flash_screen_myprofiler extends Activity  implements  app.profiler.SyncCallback{
    Context context;
    /**
     * Parallel arrays: index i of each id, type and status array comes from row i of the last
     * query run by the matching load method.
     */
    public String[] personalIds,personalTypes,profilerIds,profilerTypes,profilerStatuses;
    /**
     * Static and "0" by default, so the install task receives "0" coordinates when the tracker has
     * no fix.
     */
    public static String latitude = "0", longitude="0";
    Locale locale=null;
    Resources resources;
    String  ucid, profilerType, userPassword, specialCharacter, password,
            language,profilerQuery, ownProfilerId;
    /**
     * Set only by loadProfilers, when ownership is "Own" and a row has type OWN_PERSONAL.
     */
    public boolean alreadyInstalled;
    String[] existingIds;
    /**
     * This class only ever sets it to true. Because it is static, a true value from one launch is
     * still visible to later instances in the same process.
     */
    public static boolean ownPersonalFound = false;

    ProgressDialog progressDialog;
    private static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    /**
     * Defaults to "Own" and becomes "Other" when the password extra is empty. It gates the
     * OWN_PERSONAL scan in loadProfilers, the progress layout and the per-length reload in
     * startTask.
     */
    String ownership = "Own";
    boolean profilerIdExists;

    boolean networkConnected = false;
    String personalType = "personal";
    String personalLabel = "personal";
    String corporateType = "corporate";
    String personalStatus = "personal";
    String corporateStatus = "corporate";
    /**
     * Stays "" until loadPersonalProfilers finds an OWN_PERSONAL row. It is passed unchanged to
     * the install task.
     */
    String ownPersonalUcid = "", unusedUcid="";
    int statusCode = 0;

    /*Called when the activity is first created.*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.flash_screen);
        context = this;

        resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // getLanguage expects the settings table to have at least one row. Any value other than
        // the two matched names falls back to English.
        language = getLanguage();
        Configuration conf = new Configuration();
        if(language.equalsIgnoreCase("Deutsch")){
            conf.locale=Locale.GERMAN;
            Locale.setDefault(Locale.GERMAN);
        }else if(language.equalsIgnoreCase("Español")){
            MainActivity appconf = new MainActivity();
            // The choice depends on the stored sex: "Female" selects the locale "aa", and anything
            // else selects "es".
            if(appconf.loadPersonalSex().equalsIgnoreCase("Female")){
                locale = new Locale("aa");
            }else{
                locale = new Locale("es");
            }
            conf.locale=locale;
            Locale.setDefault(locale);
        }else{
            conf.locale=Locale.ENGLISH;
            Locale.setDefault(Locale.ENGLISH);
        }
        // Both the base context resources and the activity's own resources are updated, so every
        // later getString call in this activity uses the chosen locale.
        getBaseContext().getResources().updateConfiguration(conf,
                getBaseContext().getResources().getDisplayMetrics());
        resources.updateConfiguration(conf, dm);

        /*
         * Read the profiler id and password passed by the launching app.*/

            Intent intent = getIntent(); // gets the previously created intent


            // Both extras must be present, because profilerTypeOf and the password check call
            // methods on them.
            ucid = intent.getStringExtra("ucid");
            password = intent.getStringExtra("password");

            // This is "Commercial" for 8-character ids and null otherwise. It is later used as the
            // table name in the existence query.
            profilerType = profilerTypeOf(ucid);
        LocationTracker locationTracker= new LocationTracker(context);
        if (locationTracker.hasLocation()) {
            // save coordinates
            latitude = String.valueOf(locationTracker.getLatitude());
            longitude = String.valueOf(locationTracker.getLongitude());
            System.out.println("latiigs " + latitude + ":" + longitude);
        }
            // An empty password means someone else's profiler is being installed. ownership
            // becomes "Other" and userPassword stays null for the install task.
            if(password.equalsIgnoreCase("") || password == "")
            {
                ownership = "Other";

            }else{
                userPassword = password;
            }
            // This must run before any installation, because it fills ownPersonalUcid, which
            // startTask passes on.
            loadPersonalProfilers();
        System.out.println("value of personal is " + personalStatus);
        System.out.println("value of corporate is " + corporateStatus);

            Dialog dlg ;
                System.out.println("install button clicked.....");
                 // Only 8-character ids go through the checks. Every other length falls to the
                 // final branch and gets the invalid-character dialog.
                 if (ucid.length() == 8)
                {
                               if (ucid.length() == 8)
                                profilerQuery = "SELECT ucid, profiler_type, profiler_status from commercial";

                        // This loads the commercial table. With ownership "Own", it also sets
                        // alreadyInstalled and ownProfilerId if a row has type OWN_PERSONAL.
                        loadProfilers(profilerQuery);
                // Example: "AB12-CD3" contains '-', which \W matches, so the error dialog is built
                // and shown below.
                if (hasSpecialCharacter(ucid)) {
                   String title =  resources.getString(R.string.msg_proces_problem);
                    String userText =  resources.getString(R.string.invalid_char_valid);
                    dlg = new CustomDialogBox(context, null, title, userText, "error");
                }
				
			/*
			 * Underscores are not accepted in a profiler id.*/
                else if(ucid.contains("_")) {
                    String title =  resources.getString(R.string.msg_proces_problem);
                    String userText =  resources.getString(R.string.invalid_char_valid);

                    dlg = new CustomDialogBox(context, null, title, userText, "error");
                }else if (!isNetworkAvailable()){
                    String title =  resources.getString(R.string.msg_proces_problem);
                    String message = resources.getString(R.string.body_connecting_msg)+"\n"+resources.getString(R.string.body_connecting_msgs);

                    dlg = new CustomDialogBox(context, null, title, message, "error");
                }
                else if (checkProfilerExists("SELECT ucid,profiler_status,profiler_type from " + profilerType + " where profiler_status <> 'REMOVED'", ucid)) {
                    Intent commercialListViewIntent = new Intent(context, commercial_list_detail_screen.class);
                    commercialListViewIntent.putExtra("userid",ucid);
                    commercialListViewIntent.putExtra("view","commercial");
                    commercialListViewIntent.putExtra("foc_pos1","0");
                    startActivity(commercialListViewIntent);
                    finish();
                    // This returns before dlg.show, because dlg is not assigned on this path.
                    return;
                } else {
                    // The install outcome arrives later through handleAction. The return skips the
                    // dialog code, which has no dialog to show here.
                    startInstallation();
                    return;
                }
            }
                    else {
                     String title =  resources.getString(R.string.msg_proces_problem);
                    String userText =  resources.getString(R.string.invalid_char_valid);

                   dlg = new CustomDialogBox(context, null, title, userText, "error");
                }
        // This is reached only from the error branches, each of which assigns dlg.
        dlg.show();
        dlg.setCancelable(true);
    }
	
	/*Check whether the provided profiler id already exists in database.*/

    private boolean checkProfilerExists(String checkProfiler, String checkID) {
        // The result is reset on each call. Every row is scanned without stopping at the first
        // hit, so existingIds holds all first-column values. The match is exact and
        // case-sensitive, and an empty result gives false. A failure in prepareDatabase is only
        // logged, and the database is opened anyway.
        profilerIdExists = false;
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        try {
            db.prepareDatabase();
        } catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        db.openDatabase();
        ArrayList<ArrayList<String>> ProfilerList = db.query(checkProfiler, null);
        existingIds = new String[ProfilerList.size()];
        ArrayList<String> profilerRow;
        for (int i = 0; i < ProfilerList.size(); i++) {
            profilerRow = ProfilerList.get(i);
            try {
                existingIds[i] = profilerRow.get(0);
                if (existingIds[i].equals(checkID)) {
                    profilerIdExists = true;
                    System.out.println("the profiler id is exits : " + profilerIdExists);

                }
            } catch (Exception e) {
                System.out.println("error " + e);
            }
        }
        db.close();
        return profilerIdExists;
    }
	
	/*Load the installed personal profiler ids from database and 
	 * remember the own personal one.*/

    private void loadPersonalProfilers() {
        System.out.println("personal and corporate database");
        // Only rows whose status is not REMOVED are read. The type is compared case-insensitively.
        // If several rows are OWN_PERSONAL, the last one read sets ownPersonalUcid.
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);

        try {
            db.prepareDatabase();
            System.out.println("database created:");
        } catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        db.openDatabase();

        String query = "SELECT ucid,profiler_type from personal where profiler_status <> 'REMOVED';";

        ArrayList<ArrayList<String>> personalList = db.query(
                query, null);
        ArrayList<String> personalRow = null;
        System.out.println("size is: " + personalList.size());

        personalIds = new String[personalList.size()];
        personalTypes = new String[personalList.size()];

        for (int i = 0; i < personalList.size(); i++) {
            personalRow = personalList.get(i);
            System.out.println(personalRow.size());
            try {
                System.out.println("readed count " + i);
                System.out.println("first value: " + personalRow.get(0));
                // A row with fewer than two columns throws here. The exception is caught and
                // logged, leaving nulls at index i, and the loop goes on.
                personalIds[i] = personalRow.get(0);
                personalTypes[i] = personalRow.get(1);
                if (personalTypes[i].equalsIgnoreCase("OWN_PERSONAL")) {
                    ownPersonalFound = true;
                    ownPersonalUcid = personalRow.get(0);
                    System.out.println("~~dvl own per:" + ownPersonalUcid);
                }
            } catch (Exception e) {
                System.out.println("error " + e);
            }

        }
        db.close();
    }
	
	/*Load the installed profilers for the query and flag an installed own personal profiler.*/

    private void loadProfilers(String corpProfilerQuery) {
        System.out.println("personal and corporate database");
        // The query must return id, type and status, in that order. The arrays are replaced on
        // every call, so they reflect only the latest query.
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);

        try {
            db.prepareDatabase();
            System.out.println("database created:");
        } catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        db.openDatabase();
        ArrayList<ArrayList<String>> profilers = db.query(
                corpProfilerQuery, null);
        ArrayList<String> profilerRow = null;
        System.out.println("size is: " + profilers.size());

        profilerIds = new String[profilers.size()];
        profilerTypes = new String[profilers.size()];
        profilerStatuses = new String[profilers.size()];

        for (int i = 0; i < profilers.size(); i++) {
            profilerRow = profilers.get(i);
            try {
                profilerIds[i] = profilerRow.get(0);
                profilerTypes[i] = profilerRow.get(1);
                profilerStatuses[i] = profilerRow.get(2);
                // The OWN_PERSONAL scan runs only for own installs. If more than one row matches,
                // the last one sets ownProfilerId.
                if (ownership.equalsIgnoreCase("Own")) {
                    if(profilerTypes[i].equalsIgnoreCase("OWN_PERSONAL"))
                    {
                        System.out.println("already install profiler");
                        alreadyInstalled = true;
                        ownProfilerId = profilerIds[i];
                    }
                }
            } catch (Exception e) {
                System.out.println("error " + e);
            }
        }
        db.close();

    }
	/*Determine the profiler type from the length of the profiler id.*/

    private String profilerTypeOf(String profilerId) {
        // Example: "12345678" gives "Commercial", while ids of 9 or 11 characters give null.
        if (profilerId.length() == 8) {
            return "Commercial";
        }
        return null;

    }
	
	/*Check whether the requested profiler id contains special character.*/

    private boolean hasSpecialCharacter(String s) {
        // A null or empty id counts as having no special character.
        if (s == null || s.equals("")) {
            return false;
        }
        // \W matches any character that is not a letter, a digit or an underscore.
        Pattern pattern = Pattern.compile("[\\W]");
        Matcher matcher = pattern.matcher(s);
        if (s.length() > 0) {
            if (matcher.find()) {
                System.out.println("have special character");
                System.out.println(matcher.start());
                System.out.println(matcher.group());
                // Only the first offending character is kept. For "ab#cd123", specialCharacter
                // becomes "#".
                specialCharacter = matcher.group();
                return true;

            }
        }
        return false;
    }
	
	/*Check whether the device has active Internet connection*/

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network, this gives false. The answer is also cached in networkConnected.
        networkConnected = networkInfo != null ? networkInfo.isConnected() : false;
        return networkConnected;
    }

    /**
     * Wraps a ProfilerInstallTask with a progress dialog. Cancellation from either the dialog or
     * the task ends at listener.handleAction with the task, and the task reference is then
     * dropped.
     */
    public final class ProfilerInstaller implements DialogInterface.OnCancelListener, com.pribevan.MainActivity.InstallListener {
        private final SyncCallback listener;
        private ProfilerInstallTask installTask;

        public ProfilerInstaller(Context context, final SyncCallback receiver) {

            listener = receiver;
            try {
                // The dialog is shown as soon as the installer is built. Its layout is then
                // swapped according to ownership.
                progressDialog = ProgressDialog.show(flash_screen_myprofiler.this, "", "Installing Your Profiler");
                if(ownership.equalsIgnoreCase("Own")){
                    progressDialog.setContentView(R.layout.progress_dialog_activate);
                }
                else{
                    progressDialog.setContentView(R.layout.progress_dialog1);
                }

                progressDialog.setCancelable(true);
                // Cancelling the dialog from the back key routes to onCancel.
                progressDialog.setOnCancelListener(this);
            } catch (Exception e) {
                System.out.println("exception in progress dialog:" + e);
            }
        }

        @Override
        public void onTaskCancelled() {
            progressDialog.dismiss();
            listener.handleAction(installTask);
            installTask = null;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel(true) marks the task cancelled, so handleAction sees isCancelled and shows
            // nothing.
            installTask.cancel(true);
            listener.handleAction(installTask);
            installTask = null;
        }

        @Override
        public void updateProgress(final String message) {
            // The dialog is shown again if it was dismissed before the message is updated.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            progressDialog.setMessage(message);
        }

        /**
         * If a retained task from a configuration change is found, it is started with this
         * listener and all other parameters null. startTask then replaces installTask with the new
         * task.
         */
        public void attachTask(final Object task) {
            if (task instanceof ProfilerInstallTask) {
                installTask = (ProfilerInstallTask) task;
                installTask.startInstall(this, null, null, null, null, null, null, null, null, null, null);
            }
        }

        public void startTask(final ProfilerInstallTask task) {
            installTask = task;
            // The match ignores case, so "Own" passes. For own installs, the table is reloaded by
            // id length: 9 selects personal and 11 selects corporate. Other lengths keep the
            // commercial results from onCreate.
            if (ownership.equalsIgnoreCase("OWN")) {
                if (ucid.length() == 9) {
                    profilerQuery = "SELECT ucid, profiler_type, profiler_status from personal";
                    loadProfilers(profilerQuery);
                }
                else if (ucid.length() == 11) {
                    profilerQuery = "SELECT ucid, profiler_type, profiler_status from corporate";
                    loadProfilers(profilerQuery);
                }
            }
            SharedPreferences preferences = getSharedPreferences("UserDetails", 0);
            // This gives "" when no regId is stored under UserDetails.
            String uniqueID = preferences.getString("regId", "");
            System.out.println("the values for installing  are: "+ownership+"  "+ profilerType +"  "+ ucid
            );
            // startInstall must come before execute, so the task has its parameters when it runs.
            installTask.startInstall(this, ownership, profilerType, ucid, userPassword, ownProfilerId, ownPersonalUcid, latitude, longitude,uniqueID,context);

            installTask.execute();


        }
    }

    private ProfilerInstaller installer;


    /**
     * Must be called after onCreate has set ucid, ownership and the profiler fields, because
     * startTask reads them.
     */
    protected void startInstallation() {

        installer = new ProfilerInstaller(this, this);
        installer.attachTask(getLastNonConfigurationInstance());
        installer.startTask(new ProfilerInstallTask(context));
    }

    @Override
    public void handleAction(final ProfilerInstallTask task) {
        // A cancelled task ends here with no sound, navigation or dialog.
        if (!task.isCancelled()) {
            try {
                // get waits for the task to finish. Its Boolean is not used; the outcome is read
                // from the static resultMessage instead.
                Boolean result = task.get();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                System.out.println("status from xml parser:" + ProfilerInstallTask.resultMessage);
                System.out.println("personal ucid for install:"+ ProfilerInstallTask.personalUcid);
                System.out.println("commercial ucid for install:"+ ProfilerInstallTask.commercialUcid);
            } catch (Exception e) {
                System.out.println("Exception while getting parser status:" + e);
            }
            // The three success messages match ignoring case, and any of them plays the bundled
            // sound.
            if (ProfilerInstallTask.resultMessage.equalsIgnoreCase("personal profiler installed successfully") ||
                    ProfilerInstallTask.resultMessage.equalsIgnoreCase("corporate profiler installed successfully")||
                    ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler installed successfully")) {
                    try {
                        System.out.println("premkumar m~player executed1");
                        MediaPlayer mPlayer = MediaPlayer.create(context,
                                R.raw.android_pro);

                        mPlayer.setOnCompletionListener(ReleaseOnCompletion.INSTANCE);
                        mPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

            // When commercialUcid is set, the method always returns without a dialog. Clearing
            // commercialUcid after opening the screen keeps a later result from being handled as
            // commercial.
            if (ProfilerInstallTask.commercialUcid != null) {
                if (ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler installed successfully")) {
                    Intent commercialListViewIntent = new Intent(context, commercial_list_detail_screen.class);
                    commercialListViewIntent.putExtra("userid",ucid);
                    commercialListViewIntent.putExtra("view","commercial");
                    commercialListViewIntent.putExtra("foc_pos1","0");
                    startActivity(commercialListViewIntent);
                    finish();
                    ProfilerInstallTask.commercialUcid = null;
                }
                else if (ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler already exist")) {
                    Intent commercialListViewIntent = new Intent(context, commercial_list_detail_screen.class);
                    commercialListViewIntent.putExtra("userid",ucid);
                    commercialListViewIntent.putExtra("view","commercial");
                    commercialListViewIntent.putExtra("foc_pos1","0");
                    startActivity(commercialListViewIntent);
                    finish();
                    ProfilerInstallTask.commercialUcid = null;
                }
                return;
            }

            Dialog dlg ;
                        // Example: "error#Invalid id" shows "Invalid id", the text after the first
                        // '#'.
                        if (ProfilerInstallTask.resultMessage.startsWith("error#")) {

                            String title = resources.getString(R.string.msg_proces_problem);
                            String userText = ProfilerInstallTask.resultMessage.split("#")[1];
                            dlg = new CustomDialogBox(context, null, title, userText, "error");
                        }
                        else if (ProfilerInstallTask.resultMessage.startsWith("error1#")) {
                            String error = ProfilerInstallTask.resultMessage;
                            int length = error.length();
                            int first = 7;
                            String errorCode = error.substring(first,length);
                            System.out.println("unknown exception error:  "+ errorCode);
                            String title = resources.getString(R.string.msg_proces_problem);
                            String userText = resources.getString(R.string.body_connecting_msg)+ "\n" + resources.getString(R.string.body_connecting_msgs);

                            dlg = new CustomDialogBox(context, null, title, userText, "error");

                        }else if(ProfilerInstallTask.resultMessage.startsWith("unknown exception")){
                            String title = resources.getString(R.string.msg_proces_problem);
                            String userText = resources.getString(R.string.body_connecting_msg) + "\n" + resources.getString(R.string.body_connecting_msgs);

                            dlg = new CustomDialogBox(context, null, title, userText, "error");

                        }else{
                            String error = ProfilerInstallTask.resultMessage;
                            int length = error.length();
                            int first = 7;
                            String errorCode = error.substring(first,length);
                            System.out.println("unknown exception error:  "+ errorCode);
                            String title = resources.getString(R.string.msg_proces_problem);
                            String userText = resources.getString(R.string.body_connecting_msg)+ "\n" + resources.getString(R.string.body_connecting_msgs);

                            dlg = new CustomDialogBox(context, null, title, userText, "error");

                        }
            dlg.show();
            dlg.setCancelable(true);
        }
    }

    /**
     * These are required by SyncCallback and do nothing on this screen.
     */
    @Override
    public void handleResponse(ProfilerSyncTask task) {

    }

    @Override
    public void handleProfile(ProfilerInstallTask3 task) {

    }

    @Override
    public void handleMessage2(ProfilerInstallTask2 task) {

    }

    public String getLanguage()
    {
        /*
         * For DB access.*/
        System.out.println("database Access1");
        // The database is opened without prepareDatabase. The method reads the first column of the
        // first settings row, so an empty table throws at get(0). It also stores the result in the
        // language field.
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        try {
            db.openDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String query = "SELECT language from pribevan_settings;";
        ArrayList<ArrayList<String>> lastUpdateDateTime= db.query(query,null);
        ArrayList<String> langrecived = lastUpdateDateTime.get(0);
        language = langrecived.get(0);
        System.out.println("Current db language is: "+language);
        db.close();
        return language;

    }
}
