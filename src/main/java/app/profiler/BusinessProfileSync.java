/*
 * Fetches one commercial profile from a SOAP web service, decodes the reply and stores it locally,
 * running on an AsyncTask background thread. The caller builds the task, calls prepareTask with a
 * TaskCallback and the UCID to look up, then executes it. doInBackground sends the request,
 * decrypts the reply with a cipher keyed by that UCID, and walks each PROFILER element whose
 * PROFILER_TYPE is BUSINESS, copying tag text into static fields. For each such profile it checks
 * LoyaltyDatabase, then passes a 52-entry list built from those fields to ProfilerWriter for an
 * update or an insert. A changed picture is downloaded into FileCache on its own thread, and
 * progress and completion reach the caller through the callback and the static resultMessage.
 */
package app.profiler;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pribevan.MainActivity.FileCache;
import com.pribevan.MainActivity.StreamUtils;
import com.pribevan.MainActivity.first_screen.TaskCallback;
import com.pribevan.version.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each run reads its inputs from static fields that prepareTask sets, and writes every parsed
 * value back into static fields, so all instances share one set of profile data. The Boolean
 * result is FALSE only when cancellation is noticed between PROFILER elements. Any run that
 * finishes, or fails through one of the caught exceptions, returns TRUE, so callers must read
 * resultMessage to learn the outcome.
 */
public final class BusinessProfileSync extends AsyncTask<Void, String, Boolean> {
    /**
     * webName and webUrl come from WEB_NAME and WEB_URL under SOCIAL/WEBSITE. Unlike most fields
     * here, an empty tag stores an empty string rather than a single space. buildProfilerList puts
     * webUrl at index 19 and webName at index 39.
     */
    public static String webName;
    public static String webUrl;
    /**
     * Read from TAG_NAME and TAG_VALUE under OTHER_INFORMATION/CUSTOM_TAG. Empty text is stored as
     * a single space. When several CUSTOM_TAG entries are present, the last one read wins, because
     * each assignment overwrites the one before.
     */
    public static String tagName;
    public static String tagValue;
    /**
     * Filled from the INFORMATIVE section. An empty INFO_DATE becomes the zero timestamp
     * "0000-00-00 00:00:00", while empty INFO_TEXT and INFO_STATE become a single space.
     */
    public static String infoText;
    public static String infoDate;
    public static String infoState;
    /**
     * Filled from the SALES section. An empty SALES_DATE becomes the zero timestamp, and an empty
     * SALES_STATE or SALES_LENGTH becomes a single space. These three sit at indices 30 to 32 of
     * the stored list.
     */
    public static String salesState;
    public static String salesDate;
    public static String salesLength;
    // Conditions of the POS (Point of sale system)
    static String pointsCustomer;
    static String pointsRecommend;
    static String minimumRedeem;
    static String posCurrency;
    static String lastUpdate;
    /**
     * Copied from a top-level MENU_FLAG tag with no empty-text check, so an empty tag stores "" as
     * it is.
     */
    static String menuFlag;
    //Stamp card informations
    static String stampType;
    static String stampReward;
    static String stampCondition;

    /**
     * Copied from SERVICES and SERVICES_DESCRIPTION under FACILITY_SERVICES. An empty value
     * becomes a single space.
     */
    public static String services;
    public static String servicesDescription;
    /**
     * Copied from the two children of the RECOMMEND tag. An empty value stores "" rather than a
     * space.
     */
    public static String recommendBranches;
    public static String recommendOther;
    /**
     * Sent as the own-card request property only when installationType equals "Own" (ignoring
     * case). Nothing in this class assigns it.
     */
    public static String ownCardId;
    /**
     * Set by prepareTask from MainActivity.loadOwnUcid() and sent as OWN_PERSONAL.
     */
    public static String personalId;
    /**
     * Starts as an empty string. Only the "Own" branch of prepareTask replaces it, with the JSON
     * text of the device details. doInBackground sends whatever value it holds as DEVICEDETAILS.
     */
    static String deviceDetails = "";
    static String accountEmail;
    /**
     * Sent as GEOLAT and GEOLONG. Nothing in this class assigns them. dateTaken is refreshed by
     * every prepareTask call that has a callback.
     */
    public static String geoLatitude;
    public static String geoLongitude;
    public static String dateTaken;
    /**
     * Set by prepareTask from MainActivity.detectLanguageCode() and sent as LANGUAGE.
     */
    public static String language;
    /**
     * profilerTypeValue holds the latest PROFILER_TYPE text seen at the top level. Only the value
     * BUSINESS (ignoring case) starts the detailed parse of that profile.
     */
    public static String profilerCategory;
    public static String profilerTypeValue;
    /**
     * Taken from PICTURE_DATE_STAMP under BUSINESS_HEADER. checkPictureChanged compares it with
     * the stored stamp to decide whether to download the picture again.
     */
    public static String pictureDateStamp;
    /**
     * Copied from the BUSINESS section. Empty text is stored as a single space.
     */
    public static String businessName;
    public static String businessType;
    public static String representative;
    public static String title;
    public static String businessDesc;
    /**
     * Copied from TEL_NUMBERS and EMAILS. A repeated PHONE_TYPE or EMAIL_TYPE child overwrites the
     * earlier one, so only the last of each is kept.
     */
    public static String phoneType;
    public static String phoneValues;
    public static String emailType;
    public static String emailValues;
    /**
     * Taken with getTextContent on the ADDRESS tag, which joins the text of all its descendants
     * into one string.
     */
    public static String address;

    /**
     * An empty INFO_DATE_STAMP or SALES_DATE_STAMP is stored as the zero timestamp "0000-00-00
     * 00:00:00".
     */
    public static String infoDateStamp;
    public static String salesDateStamp;
    /**
     * Top-level fields of the current profile. profilerUcid drives both database lookups and the
     * picture URL. An empty DATE_STAMP, or one holding a single space, becomes the zero timestamp.
     * An empty PROFILER_STATUS becomes null.
     */
    public static String profilerUcid;
    public static String profilerTypeTag;
    public static String profilerRights;
    public static String profilerDateStamp;
    public static String profilerStatus;
    /**
     * Text of BUSINESS_HEADER/PICTURE, used as the file extension in the download URL. The value
     * "NO" skips the picture check entirely, and an empty tag stores a single space.
     */
    public static String picture;
    /**
     * ucid is both the UCID sent in the request and the key given to AesCipher to decrypt the
     * reply. password is sent as PASSWORD.
     */
    public static String ucid;
    public static String password;
    /**
     * The value "Own" (ignoring case) makes prepareTask build the device JSON and makes
     * doInBackground add the own-card property.
     */
    public static String installationType;
    /**
     * Copied from SOCIAL: blogName from BLOG, netName and netUrl from NETWORKS, and imName and
     * imValue from IM. Empty values become a single space.
     */
    public static String blogName;
    public static String netName;
    public static String netUrl;
    public static String imName;
    public static String imValue;
    /**
     * Text of TRADING_HOURS. Empty text becomes a single space.
     */
    public static String openingHours;

    /**
     * Starts at "NO" and no code here changes it. It is stored at index 35 of the list.
     */
    public static String commercialFlag = "NO";

    /**
     * Starts at "NO" and no code here changes it. It is stored at index 36 of the list.
     */
    public static String secondaryFlag = "NO";

    /**
     * Copied from BUSINESS_HEADER. Empty text becomes a single space.
     */
    public static String textColor;
    public static String bgColor;
    /**
     * Static, so each constructor or prepareTask call replaces it for every instance. The
     * database, cache and writer calls all read it.
     */
    public static Context context;
    /**
     * methodName is the SOAP operation name and also the property name that wraps the inner
     * request object. prepareTask writes the same two values again before each run.
     */
    private static String methodName = "getProfiler";
    private static String soapAction = "urn:server#getProfiler";
    /**
     * Built fresh on each run. getResponse() is cast to String, so any other response type throws
     * ClassCastException, which lands in the general catch.
     */
    org.ksoap2.serialization.SoapSerializationEnvelope soapEnvelope;
    /**
     * Status word taken from the decrypted reply and compared, ignoring case, with "OK" and
     * "ERROR".
     */
    String webserviceResult;
    /**
     * Holds the raw encrypted reply, then the decrypted XML. onBluetoothMessage also overwrites
     * it.
     */
    String responseXml;
    String placeholderText = "aaaaa";
    /**
     * Static flag that only queryProfilerIds sets to true. doInBackground clears it after acting
     * on it.
     */
    public static boolean profilerExists;
    /**
     * Set to true by onBluetoothMessage. Nothing in this class clears it.
     */
    public static boolean messageReceived = false;
    /**
     * Replaced on every queryProfilerIds call with one entry per result row, holding that row's
     * first column.
     */
    public static String[] profilerIds;

    /**
     * Both are set to MainActivity.businessLoyaltyUrl in prepareTask and stay null until then.
     * doInBackground uses namespace for the SoapObjects and serviceUrl for the transport.
     */
    private static String namespace;
    private static String serviceUrl;

    /**
     * Created anew by each startPictureDownload call. fetchPicture reads it on the download
     * thread.
     */
    private FileCache pictureCache;
    /**
     * Set by prepareTask and onBluetoothMessage, and cleared in onPostExecute and onCancelled.
     * Every use is guarded by a null check.
     */
    private TaskCallback progressListener;
    /**
     * Starts as the loading string resource. onProgressUpdate replaces it, and later onProgress
     * calls report the latest value.
     */
    private String loadingText;
    /**
     * Null until onPostExecute stores the task result. A non-null value tells prepareTask and
     * onBluetoothMessage that the run is over, so they call onComplete at once.
     */
    private Boolean result;
    /**
     * "YES" or "NO", written by checkPictureChanged and read right after that call in
     * doInBackground.
     */
    public static String needsPictureUpload;

    /**
     * Stores the callback, reports the current loading text and records the message as
     * responseXml. All of this happens only when the callback is non-null; a null callback leaves
     * the message unused.
     */
    public void onBluetoothMessage(TaskCallback callback,
                                   String message) {
        progressListener = callback;

        if (progressListener != null) {
            progressListener.onProgress(loadingText);
            messageReceived = true;
            responseXml = message;
            System.out.println("messages from bluetooth:" + responseXml);

            System.out.println("messages from bluetooth:" + message);
            System.out.println("messages from bluetooth ");

            // If the task has already finished, completion is reported right away, since
            // onPostExecute has already run and will not call this listener.
            if (result != null) {
                progressListener.onComplete();
            }
        }
    }

    /**
     * Stores the context statically, where every instance can see it, and reads the initial
     * loading text from resources. Both need a non-null context.
     */
    public BusinessProfileSync(Context context) {
        BusinessProfileSync.context = context;
        this.loadingText = context.getString(R.string.loading_wait_var);
    }

    /**
     * Must run before execute, because doInBackground reads namespace, serviceUrl, ucid,
     * installationType, personalId, language and dateTaken from the static fields set here. The
     * request fields are set only when callback is non-null. Otherwise installationType can stay
     * null, and doInBackground then ends in its general catch with "unknown exception".
     */
    public void prepareTask(TaskCallback callback, String ucidValue, Context context) {
        BusinessProfileSync.context = context;
        // The SOAP action, method name and endpoint are written again on every call, so each run
        // targets MainActivity.businessLoyaltyUrl as it stands at this moment.
        soapAction = "urn:server#getProfiler";
        methodName = "getProfiler";
        namespace = MainActivity.businessLoyaltyUrl;
        serviceUrl = namespace;
        progressListener = callback;

        // A null callback skips everything below, including assigning ucid, so the task would run
        // with whatever UCID a previous call left behind.
        if (progressListener != null) {
            progressListener.onProgress(loadingText);
            // Every call through here asks for a commercial profile, whatever installation type an
            // earlier call set.
            installationType = "Other";
            profilerCategory = "commercial";
            ucid = ucidValue;
            System.out.println("~~~task BUS UCID: " +ucid);
            // The user's own UCID, sent as OWN_PERSONAL. It is separate from ucid, the profile
            // being requested.
            personalId = MainActivity.loadOwnUcid();
            TelephonyManager manager = (TelephonyManager) BusinessProfileSync.context.getSystemService(Context.TELEPHONY_SERVICE);

            // Collects build and locale details into a JSON object. Its string form becomes
            // deviceDetails, which doInBackground sends as DEVICEDETAILS.
            if (installationType.equalsIgnoreCase("Own")) {
                try {
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    String osVersion = Build.VERSION.RELEASE;
                    int osSDK = Build.VERSION.SDK_INT;
                    String device_language = Locale.getDefault().getDisplayLanguage();
                    // The IMEI key carries a random UUID made on each call, not an identifier read
                    // from the device. The mobile number and operator keys are sent empty.
                    String simId = UUID.randomUUID().toString();

                    accountEmail = "not able to get";
                    JSONObject deviceInfo = new JSONObject();
                    try {
                        deviceInfo.put("OS", "ANDROID");
                        deviceInfo.put("Manufacture", manufacturer);
                        deviceInfo.put("Device Model", model);
                        deviceInfo.put("OS Version", osVersion);
                        deviceInfo.put("Sdk version", osSDK);
                        deviceInfo.put("Device language", device_language);
                        deviceInfo.put("IMEI", simId);
                        deviceInfo.put("Mobile no", "");
                        deviceInfo.put("Mobile Operator", "");
                        deviceInfo.put("Operator name", "");
                        deviceInfo.put("Account email", accountEmail);
                        Log.e("1Json Data", "1Json Data For Home is  : " + deviceInfo.toString());
                        deviceDetails = deviceInfo.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    System.out.println("device info not able to get." + ex);
                }
            } else {
                System.out.println("Not a Own corporate");
            }

            // Both values are recomputed on each call, so a task prepared again sends the current
            // language and time.
            language = MainActivity.detectLanguageCode();
            dateTaken = MainActivity.getCurrentDateTime();
            System.out.println("task language: " +language);
            // If an earlier run of this instance has already finished, the new listener is told at
            // once.
            if (result != null) {
                progressListener.onComplete();
            }
        }
    }

    /**
     * Builds the 52-value list from the current static fields and passes it to
     * ProfilerWriter.insertCommercial. Callers first check LoyaltyDatabase, so this runs only when
     * no active row for the UCID was found, or for the special INACTIVE case.
     */
    private static void insertProfilers() {
        ArrayList<String> pass = buildProfilerList();
        System.out.println("arraylist size:" + pass.size());
        ProfilerWriter.insertCommercial(context, pass);
        System.out.println("Value is stored in db");
    }

    /**
     * Same list as insertProfilers, passed to ProfilerWriter.updateCommercial instead. It is used
     * when an ACTIVE BUSINESS row with this UCID already exists.
     */
    private static void updateProfilers() {
        ArrayList<String> pass = buildProfilerList();
        ProfilerWriter.updateCommercial(context, pass);
        System.out.println("Value is stored in db");
    }

    /**
     * Packs the current static fields into a list with no keys, so each value is known only by its
     * index. Adding, removing or reordering an entry shifts every later index. Fields the reply
     * never set are added as null, or as whatever an earlier profile left in them.
     */
    private static ArrayList<String> buildProfilerList() {
        ArrayList<String> pass = new ArrayList<String>();
        System.out.println("Array list started");
        pass.add(profilerUcid);
        pass.add(profilerTypeTag);
        pass.add(profilerRights);
        pass.add(profilerDateStamp);
        pass.add(profilerStatus);
        pass.add(pictureDateStamp);
        pass.add(picture);
        pass.add(textColor);
        pass.add(bgColor);

        // Indices 9 to 12: business name, type, representative and title.
        pass.add(businessName);
        pass.add(businessType);
        pass.add(representative);
        pass.add(title);

        // Indices 13 to 16 hold the phone and email pairs, and address follows at 17.
        pass.add(phoneType);
        pass.add(phoneValues);
        pass.add(emailType);
        pass.add(emailValues);

        pass.add(address);

        // blogName is index 18 and webUrl index 19. webName is placed much later, at index 39.
        pass.add(blogName);
        pass.add(webUrl);

        // Indices 20 to 26: network name and URL, IM name and value, opening hours, then the
        // custom tag name and value.
        pass.add(netName);
        pass.add(netUrl);
        pass.add(imName);
        pass.add(imValue);
        pass.add(openingHours);
        pass.add(tagName);
        pass.add(tagValue);


        // Indices 27 to 29 are the INFORMATIVE fields in state, text, date order, which is not the
        // order the XML uses.
        pass.add(infoState);
        pass.add(infoText);
        pass.add(infoDate);

        pass.add(salesState);
        pass.add(salesDate);
        pass.add(salesLength);

        pass.add(services);
        pass.add(servicesDescription);

        // Indices 35 and 36 are the two fixed "NO" flags, then infoDateStamp at 37.
        pass.add(commercialFlag);
        pass.add(secondaryFlag);
        pass.add(infoDateStamp);

        // Indices 38 to 42: sales date stamp, web name, business description and the two recommend
        // values.
        pass.add(salesDateStamp);
        pass.add(webName);
        pass.add(businessDesc);
        pass.add(recommendBranches);
        pass.add(recommendOther);

        // Indices 43 to 51 hold the POS values, the menu flag and the three stamp-card values, for
        // 52 entries in all.
        pass.add(pointsCustomer);
        pass.add(pointsRecommend);
        pass.add(minimumRedeem);
        pass.add(posCurrency);
        pass.add(lastUpdate);
        pass.add(menuFlag);
        pass.add(stampType);
        pass.add(stampReward);
        pass.add(stampCondition);
        System.out.println("the value is 5:" + salesLength);
        System.out.println("Array list finished");

        System.out.println("The length of array list:  " + pass.size());
        return pass;
    }

    /**
     * Decodes a cached picture file shrunk by a power of two so that both sides stay at or above
     * 70 pixels. A missing or unreadable file gives null, which tells fetchPicture to try the
     * network.
     */
    private Bitmap decodeScaledBitmap(File pictureFile) {
        try {
            // Decode image size only
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // allocates no pixels. That is why the file is opened a second time below for the real
            // decode.
            o.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(pictureFile)) {
                BitmapFactory.decodeStream(boundsStream, null, o);
            }

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 70;
            // Halves both sides while both halves stay at or above 70. For a 500x400 image:
            // 250x200 gives scale 2, 125x100 gives scale 4, and the next halving gives 62, below
            // 70, so scale stays 4 and the bitmap is about 125x100. If the bounds could not be
            // read, outWidth is -1, so -1/2 is 0, the loop stops at once and scale stays 1.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize makes the decoder keep one pixel in every scale pixels on each side, so
            // the full image is never loaded into memory.
            o2.inSampleSize = scale;
            try (FileInputStream sampledStream = new FileInputStream(pictureFile)) {
                return BitmapFactory.decodeStream(sampledStream, null, o2);
            }
        } catch (IOException e) {
            // FileNotFoundException is an IOException, so a file not yet in the cache ends here
            // with null rather than an error.
            return null;
        }
    }

    /**
     * Drops any cached copy, then fetches the picture on a new plain thread so the background task
     * goes on parsing. The Runnable ignores the returned bitmap. What lasts is the file written
     * into the cache.
     */
    private void startPictureDownload(final String pictureUrl) {
        // Remove if the picture is already in cache
        pictureCache = new FileCache(context);
        // Removing the entry first keeps fetchPicture from returning the old cached image, so it
        // goes to the network for the new one.
        pictureCache.remove(pictureUrl);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                fetchPicture(pictureUrl);
            }
        });
        thread.start();
    }

    /**
     * Tries the cache file first, then downloads the URL into that same file and decodes it. Any
     * failure deletes the file and returns null, so no partial download remains in the cache.
     */
    private Bitmap fetchPicture(String url) {
        // getFile gives the cache path for the URL whether or not a file exists there.
        // decodeScaledBitmap treats a missing file as a miss.
        File f = pictureCache.getFile(url);
        // From SD cache
        //CHECK : if trying to decode file which not exist in cache return null
        Bitmap b = decodeScaledBitmap(f);
        if (b != null)
            return b;
        // From web
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // Connecting and each read may block for up to 30 seconds. A timeout throws, which
            // reaches the catch below and deletes the file.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // try-with-resources closes both streams, even when the copy fails. The finally block
            // then releases the connection.
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(f)) {
                StreamUtils.copy(is, os);
            } finally {
                conn.disconnect();
            }
            // return scaled bitmap
            return decodeScaledBitmap(f);
        } catch (Exception ex) {
            ex.printStackTrace();
            f.delete();
            return null;
        }
    }

    /**
     * Runs the query without arguments. It fills profilerIds and may set profilerExists, just like
     * the three-argument form.
     */
    private static void queryProfilerIds(String query, String newProfilerId) {
        queryProfilerIds(query, null, newProfilerId);
    }

    /**
     * Runs query against LoyaltyDatabase, stores the first column of every row in profilerIds, and
     * sets profilerExists to true when any value equals newProfilerId. It never sets the flag to
     * false, so a true value from an earlier call survives until a caller clears it.
     */
    private static void queryProfilerIds(String query, String[] queryArgs, String newProfilerId) {
        LoyaltyDatabase ltyDb = LoyaltyDatabase.getInstance(context);
        try {
            // A failure to prepare the database is only logged, and the code still opens and
            // queries it.
            ltyDb.prepareDatabase();
        } catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        ltyDb.openDatabase();
        ArrayList<ArrayList<String>> queryResults = ltyDb.query(query, queryArgs);
        // The array always matches the row count, so zero rows give an empty array.
        profilerIds = new String[queryResults.size()];
        for (int k=0;k<queryResults.size();k++) {
            ArrayList<String> thisRow = queryResults.get(k);
            try {
                profilerIds[k] = thisRow.get(0);
                // The comparison is case-sensitive, unlike the equalsIgnoreCase checks elsewhere.
                // A row with an empty list or a null first column throws, and the catch below logs
                // it and moves on to the next row.
                if (profilerIds[k].equals(newProfilerId)) {
                    profilerExists = true;
                    System.out.println("the profiler id is exits : " + profilerExists);
                }
            } catch(Exception ex){
                System.out.println("error "+ex);
            }
        }
        // Closes the shared database instance after each query, so the next caller opens it again.
        ltyDb.close();
    }


    /**
     * Sets needsPictureUpload by comparing the given picture stamp with the one stored for the
     * UCID. It returns nothing, so callers must read the static field right after calling.
     */
    public static void checkPictureChanged(String pictureDateStamp2, String profilerUcid2) {
        System.out.println("database Access1");
        String query = "";
        // Reset first, so a UCID that fails the length check below reports "NO" and no download
        // starts.
        needsPictureUpload = "NO";
        LoyaltyDatabase ltyDb = LoyaltyDatabase.getInstance(context);
        try {
            ltyDb.prepareDatabase();
        } catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }

        try {
            ltyDb.openDatabase();
        }
        catch (SQLException sqle){
            sqle.printStackTrace();
        }
        System.out.println("inside the  db pictere is");
        // Rows marked REMOVED are left out, so a removed profile counts as not stored and its
        // picture is fetched again.
        query = "SELECT picture_date_stamp from commercial where profiler_status <> 'REMOVED' AND ucid=?";
        // Only UCIDs of exactly 8 characters are looked up. A null profilerUcid2 throws here, and
        // in doInBackground that reaches the parse catch, so the profile is not stored.
        if (profilerUcid2.length() == 8) {
            ArrayList<ArrayList<String>> queryResults2 = ltyDb.query(query, new String[]{profilerUcid2});
            System.out.println("size is: " + queryResults2.size());


            System.out.println("check not  reutn");

            // Exactly one matching row is needed for a real comparison.
            if (queryResults2.size() == 1) {
                ArrayList<String> thisRow = queryResults2.get(0);
                String dbFetchVal = thisRow.get(0);
                // Case-insensitive. For a stored stamp equal to the one received the answer is
                // "NO". For any other stored stamp it is "YES".
                if (dbFetchVal.equalsIgnoreCase(pictureDateStamp2)
                        ) {
                    System.out.println("check nowo reutn 0");
                    needsPictureUpload = "NO";

                } else {
                    System.out.println("check nowo reutn 1");
                    needsPictureUpload = "YES";

                }

            } else {
                // Zero rows (a new profile) or more than one row both mean the picture must be
                // fetched.
                System.out.println("check nowo reutn 2");
                needsPictureUpload = "YES";

            }
            System.out.println("check nowo reutn" + needsPictureUpload);
        }
        // Closes the database whether or not the query ran.
        ltyDb.close();

    }


    @Override
    protected Boolean doInBackground(Void... args) {
        try {
            System.out.println("~~the values are in background." + installationType + "  " + profilerCategory + "  " + ucid);
            System.out.println("~~ alex 29th aug test. " + ucid + "  " + ownCardId + " " + personalId
                    + " " + geoLatitude + " " + geoLongitude + " " + dateTaken + " " + deviceDetails + " " + language);

            // The outer object is the SOAP body element. The inner object with the same name
            // carries the fields, and is added as a single property of the outer one, named
            // methodName.
            org.ksoap2.serialization.SoapObject methodRequest = new org.ksoap2.serialization.SoapObject(namespace, methodName);
            org.ksoap2.serialization.SoapObject info = new org.ksoap2.serialization.SoapObject(namespace, methodName);

            // INSTALLATION_TYPE and PROFILER_TYPE are always sent as fixed values, whatever
            // installationType and profilerCategory hold.
            info.addProperty("INSTALLATION_TYPE", "Other");
            info.addProperty("PROFILER_TYPE", "Commercial");
            info.addProperty("UCID", ucid);
            info.addProperty("PASSWORD", password);
            // Compared ignoring case. A null installationType throws here and ends in the general
            // catch.
            if (installationType.equalsIgnoreCase("Own")) {
                info.addProperty("OWN_PRIBEVAN", ownCardId);
            }
            info.addProperty("OWN_PERSONAL", personalId);
            info.addProperty("GEOLAT", geoLatitude);
            info.addProperty("GEOLONG", geoLongitude);
            info.addProperty("DATETAKEN", dateTaken);
            info.addProperty("DEVICEDETAILS", deviceDetails);
            info.addProperty("LANGUAGE", language);
            methodRequest.addProperty(methodName, info);

            // SOAP 1.1 envelope. The reply is read back through this same object after the call.
            soapEnvelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            soapEnvelope.setOutputSoapObject(methodRequest);
            // Blocking network call to serviceUrl with the current soapAction. Network and SOAP
            // faults reach the general catch.
            new org.ksoap2.transport.HttpTransportSE(serviceUrl).call(soapAction, soapEnvelope);
            responseXml = (String) soapEnvelope.getResponse();


            // #CRYPTO - Decryption
            System.out.println("~ points output value before replacing &:  " + responseXml);
            // The reply is decrypted with a key derived from the requested UCID, so ucid must be
            // the same value the server encrypted for.
            AesCipher aesCipher = new AesCipher(ucid);
            responseXml = aesCipher.decrypt(responseXml);
            // Turns the HTML entity for an apostrophe back into a plain apostrophe before parsing.
            responseXml = responseXml.replaceAll("&#039;", "\'");

            System.out.println("~ points output value:  ");

            // The status is the text of the root's very first child node. It must sit right after
            // the root's opening tag, with no whitespace before it, or a whitespace text node is
            // read in its place and the reply is not seen as OK.
            DocumentBuilder b = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();
            Document doc = b.parse(new InputSource(new StringReader(
                    responseXml)));
            webserviceResult = (doc.getFirstChild()).getFirstChild().getTextContent();

            System.out.println("~~webservice_resp. " + webserviceResult);

            // Compared ignoring case. Only an OK reply leads on to storing profiles.
            if (webserviceResult.equalsIgnoreCase("OK")) {

                System.out.println("correct: ");
                //--------------This is not error from the website and going to parse the XML.
                System.out.println("output value query:  ");
                DocumentBuilder builderr2 = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder();
                // The decrypted text is parsed again from bytes using the platform's default
                // charset.
                Document doc2 = builderr2.parse(new InputSource(new ByteArrayInputStream(
                        responseXml.getBytes())));
                Element root2 = doc2.getDocumentElement();
                // getElementsByTagName finds PROFILER elements at any depth, in document order,
                // and the index d is reused below to find the same element in a second parse.
                NodeList profilerElements = root2.getElementsByTagName("PROFILER");
                System.out.println("total length: " + profilerElements.getLength());
                for (int d = 0; d < profilerElements.getLength(); d++) {
                    // Cancellation is checked once per PROFILER. Returning FALSE here skips the
                    // finished flag and leaves earlier profiles already stored.
                    if (isCancelled()) {
                        return Boolean.FALSE;
                    }
                    NodeList profilerEl = profilerElements.item(d).getChildNodes();
                    // Top-level children are scanned only for PROFILER_TYPE. When it says
                    // BUSINESS, the whole profile is parsed and stored from that point, whatever
                    // order its tags appear in.
                    for (int u = 0; u < profilerEl.getLength(); u++) {
                        Node user = profilerEl.item(u);
                        String nextProfilerTag = user.getNodeName();
                        if (nextProfilerTag.equalsIgnoreCase("PROFILER_TYPE")) {
                            System.out.println("tha value of " + nextProfilerTag
                                    + " : " + user.getFirstChild().getNodeValue());
                            // An empty PROFILER_TYPE has no first child, so this throws and the
                            // general catch ends the whole run, not just this profile.
                            profilerTypeValue = user.getFirstChild().getNodeValue();
                            if (profilerTypeValue.equalsIgnoreCase("BUSINESS")) {
                                System.out.println("Commercial profiler XML parser is activated");
                                // Parsing errors here are logged and the profiler is neither inserted nor updated.
                                try {
                                    DocumentBuilder bb = DocumentBuilderFactory
                                            .newInstance().newDocumentBuilder();
                                    Document docc = bb.parse(new InputSource(
                                            new ByteArrayInputStream(responseXml.getBytes())));
                                    Element roott = docc.getDocumentElement();

                                    NodeList profilerElement = roott
                                            .getElementsByTagName("PROFILER");
                                    System.out.println("total length: "
                                            + profilerElement.getLength());
                                    // The loop runs exactly once, with l equal to d. Because both
                                    // parses keep document order, it picks the same PROFILER
                                    // element as the outer loop.
                                    for (int l = d; l < d + 1; l++) {
                                        NodeList hht = profilerElement
                                                .item(l).getChildNodes();
                                        // Each child is matched against a chain of independent tag
                                        // checks. A tag that matches none is skipped, and a
                                        // repeated tag overwrites the earlier value.
                                        for (int px = 0; px < hht.getLength(); px++) {// looping the tag of the class
                                            Node pro = hht.item(px);
                                            String profilerTags = pro.getNodeName();

                                            if (profilerTags.equalsIgnoreCase("UCID")) {
                                                System.out.println("tha value of "
                                                        + profilerTags + " : "
                                                        + pro.getTextContent());
                                                // profilerUcid must be set before BUSINESS_HEADER is
                                                // read, because the picture check and download URL
                                                // use it. If UCID comes later in the XML, a value
                                                // from an earlier profile or run is used.
                                                profilerUcid = pro.getTextContent();

                                                // May set profilerExists to true if any ACTIVE
                                                // commercial row has this UCID. The store step below
                                                // checks the flag again after its own, narrower
                                                // query.
                                                queryProfilerIds("SELECT ucid from commercial WHERE profiler_status='ACTIVE'",profilerUcid);

                                            }
                                            if (profilerTags.equalsIgnoreCase("PROFILER_TYPE")) {
                                                System.out.println("tha value of "
                                                        + profilerTags + " : "
                                                        + pro.getTextContent());
                                                profilerTypeTag = pro.getTextContent();

                                            }
                                            if (profilerTags.equalsIgnoreCase("PROFILER_RIGHTS")) {
                                                System.out.println("tha value of "
                                                        + profilerTags + " : "
                                                        + pro.getTextContent());
                                                profilerRights = pro.getTextContent();

                                            }

                                            if (profilerTags.equalsIgnoreCase("DATE_STAMP")) {
                                                // An empty DATE_STAMP, or one holding only one
                                                // space, becomes the zero timestamp, so the stored
                                                // date is never blank.
                                                if(pro.getTextContent().equals("")||pro.getTextContent().equals(" ")){
                                                    profilerDateStamp = "0000-00-00 00:00:00";
                                                }else{
                                                    System.out.println("tha value of "
                                                            + profilerTags + " : "
                                                            + pro.getTextContent());
                                                    profilerDateStamp = pro.getTextContent();
                                                }

                                            }
                                            if (profilerTags.equalsIgnoreCase("PROFILER_STATUS")) {
                                                // Unlike most tags, an empty PROFILER_STATUS is
                                                // stored as null, not as a space.
                                                if(pro.getTextContent().equals("")){
                                                    profilerStatus=null;
                                                }else{
                                                    System.out.println("tha value of "
                                                            + profilerTags + " : "
                                                            + pro.getTextContent());
                                                    profilerStatus = pro.getTextContent();
                                                }

                                            }
                                            if (profilerTags
                                                    .equalsIgnoreCase("BUSINESS_HEADER")) {
                                                // Reads TEXT_COLOR, BG_COLOR, PICTURE and
                                                // PICTURE_DATE_STAMP from this header. The picture
                                                // check uses picture, so PICTURE must come before
                                                // PICTURE_DATE_STAMP.
                                                NodeList busin = pro.getChildNodes();

                                                System.out.println("the count: "
                                                        + busin.getLength());
                                                for (int u3 = 0; u3 < busin
                                                        .getLength(); u3++) {
                                                    Node busineess = busin.item(u3);
                                                    String nextPro = busineess
                                                            .getNodeName();

                                                    if (nextPro
                                                            .equalsIgnoreCase("TEXT_COLOR")) {
                                                        // An empty color becomes a single space, so the
                                                        // stored value is never empty.
                                                        if(busineess.getTextContent().equals("")){
                                                            textColor=" ";
                                                        }else{

                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            textColor = busineess.getTextContent();
                                                        }

                                                    }
                                                    if (nextPro.equalsIgnoreCase("BG_COLOR")) {
                                                        if(busineess.getTextContent().equals("")){
                                                            bgColor=" ";
                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            bgColor = busineess.getTextContent();
                                                        }

                                                    }
                                                    if (nextPro.equalsIgnoreCase("PICTURE")) {
                                                        // An empty PICTURE becomes a single space. That is
                                                        // not "NO", so the picture check below still runs.
                                                        if(busineess.getTextContent().equals("")){
                                                            picture=" ";
                                                        }else{
                                                            picture = busineess.getTextContent();
                                                            System.out.println("the picture: "+busineess.getTextContent());
                                                        }
                                                    }
                                                    if (nextPro.equalsIgnoreCase("PICTURE_DATE_STAMP")) {
                                                        // An empty stamp stores a single space and skips the
                                                        // picture check, so no download starts.
                                                        if(busineess.getTextContent().equals("")){
                                                            pictureDateStamp=" ";
                                                        }
                                                        else{

                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            pictureDateStamp = busineess.getTextContent();
                                                            // picture comes from an earlier tag. If it is still
                                                            // null, this throws, and the parse catch skips
                                                            // storing the profile.
                                                            if (!picture.equalsIgnoreCase("NO")) {
                                                                checkPictureChanged(pictureDateStamp, profilerUcid);
                                                                // The URL is built from the base URL, the fixed
                                                                // upload path, the UCID and the picture value used
                                                                // as an extension. For profilerUcid "AB12CD34" and
                                                                // picture "jpg" it ends in
                                                                // "/business/my_profiler/upload/AB12CD34.jpg".
                                                                if (needsPictureUpload.equalsIgnoreCase("YES")) {
                                                                    String pictureUrl = MainActivity.baseUrl + "/business/my_profiler/upload/" + profilerUcid + "." + picture;
                                                                    // Starts the download on its own thread and goes on
                                                                    // at once. Parsing and storing never wait for the
                                                                    // picture.
                                                                    startPictureDownload(pictureUrl);
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                            if (profilerTags
                                                    .equalsIgnoreCase("BUSINESS")) {

                                                // Reads name, type, representative, title and
                                                // description. Empty values become a single space.
                                                NodeList busin = pro.getChildNodes();

                                                System.out.println("the count: "
                                                        + busin.getLength());
                                                for (int u3 = 0; u3 < busin
                                                        .getLength(); u3++) {

                                                    Node busineess = busin.item(u3);
                                                    String nextPro = busineess
                                                            .getNodeName();
                                                    if (nextPro
                                                            .equalsIgnoreCase("BUSINESS_NAME")) {
                                                        if(!busineess
                                                                .getTextContent().equals("")){
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            businessName = busineess.getTextContent();

                                                        }else{
                                                            businessName = " ";
                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("BUSINESS_TYPE")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            businessType=" ";

                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            businessType = busineess.getTextContent();

                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("REPRESENTATIVE")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            representative = " ";
                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            representative = busineess.getTextContent();

                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("TITLE")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            title = " ";
                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            title = busineess.getTextContent();

                                                        }

                                                    }
                                                    System.out.println("bus DEssss TAG:"+ nextPro);
                                                    if (nextPro
                                                            .equalsIgnoreCase("BUSINESS_DESC")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            businessDesc = " ";
                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            businessDesc = busineess.getTextContent();
                                                            System.out.println("bus DEssss VAL:"+ busineess.getTextContent());

                                                        }

                                                    }
                                                }
                                            }
                                            if (profilerTags
                                                    .equalsIgnoreCase("TEL_NUMBERS")) {
                                                // Reads PHONE_TYPE and PHONE_VALUES. Empty values
                                                // become a single space.
                                                NodeList busin = pro.getChildNodes();

                                                System.out.println("the count: "
                                                        + busin.getLength());
                                                for (int u3 = 0; u3 < busin
                                                        .getLength(); u3++) {

                                                    Node busineess = busin.item(u3);
                                                    String nextPro = busineess
                                                            .getNodeName();
                                                    if (nextPro
                                                            .equalsIgnoreCase("PHONE_TYPE")) {
                                                        if(!busineess.getTextContent().equals("")){
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            phoneType = busineess
                                                                    .getTextContent();

                                                        }else{
                                                            phoneType=" ";

                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("PHONE_VALUES")) {
                                                        if(busineess.getTextContent().equals("")){
                                                            phoneValues=" ";
                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            phoneValues = busineess
                                                                    .getTextContent();
                                                        }

                                                    }

                                                }
                                            }
                                            if (profilerTags
                                                    .equalsIgnoreCase("EMAILS")) {
                                                // Reads EMAIL_TYPE and EMAIL_VALUES. Empty values
                                                // become a single space.
                                                NodeList busin = pro.getChildNodes();

                                                System.out.println("the count: "
                                                        + busin.getLength());
                                                for (int u3 = 0; u3 < busin
                                                        .getLength(); u3++) {

                                                    Node busineess = busin.item(u3);
                                                    String nextPro = busineess
                                                            .getNodeName();
                                                    if (nextPro
                                                            .equalsIgnoreCase("EMAIL_TYPE")) {
                                                        if(!busineess.getTextContent().equals("")){
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            emailType = busineess
                                                                    .getTextContent();

                                                        }
                                                        else{
                                                            emailType=" ";

                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("EMAIL_VALUES")) {
                                                        if(busineess.getTextContent().equals("")){
                                                            emailValues=" ";
                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            emailValues = busineess
                                                                    .getTextContent();
                                                        }

                                                    }


                                                }
                                            }
                                            if (profilerTags
                                                    .equalsIgnoreCase("ADDRESS")) {

                                                // getTextContent gathers all descendant text, so an
                                                // ADDRESS holding child elements is stored as one
                                                // joined string.
                                                if(!pro.getTextContent().equals("")){
                                                    System.out.println("tha value of "
                                                            + profilerTags + " : "
                                                            + pro.getTextContent());
                                                    address = pro.getTextContent();
                                                }
                                                else {
                                                    address=" ";
                                                }

                                            }
                                            if (profilerTags
                                                    .equalsIgnoreCase("SOCIAL")) {

                                                // BLOG is read as direct text. WEBSITE, NETWORKS and
                                                // IM each hold their own child elements, which are
                                                // read by a nested loop.
                                                NodeList busin = pro.getChildNodes();

                                                System.out.println("the count: "
                                                        + busin.getLength());
                                                for (int u3 = 0; u3 < busin
                                                        .getLength(); u3++) {

                                                    Node busineess = busin.item(u3);
                                                    String nextPro = busineess
                                                            .getNodeName();
                                                    if (nextPro
                                                            .equalsIgnoreCase("BLOG")) {
                                                        if(!busineess.getTextContent().equals("")){
                                                            blogName= busineess.getTextContent();
                                                            System.out.println("the net name: "+ busineess.getTextContent());
                                                        }
                                                        else{
                                                            blogName=" ";
                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("WEBSITE")) {

                                                        // Empty WEB_NAME and WEB_URL become "", not the
                                                        // single space used by the other SOCIAL values.
                                                        NodeList busin6 = busineess.getChildNodes();

                                                        for (int b1 = 0; b1 < busin6.getLength(); b1++) {
                                                            Node busin1 = busin6.item(b1);
                                                            String childName = busin1.getNodeName();

                                                            if (childName.equalsIgnoreCase("WEB_NAME")) {
                                                                if(busin1.getTextContent().equals("")){
                                                                    webName = "";
                                                                }else{
                                                                    webName=busin1.getTextContent();
                                                                    System.out.println("the business email: "
                                                                            + busin1.getTextContent());
                                                                }

                                                            }
                                                            if (childName.equalsIgnoreCase("WEB_URL")) {
                                                                if(busin1.getTextContent().equals("")){
                                                                    webUrl ="";
                                                                }else{
                                                                    webUrl = busin1.getTextContent();
                                                                    System.out.println("the commercial web url are: "
                                                                            + busin1.getTextContent());
                                                                }

                                                            }

                                                        }
                                                        System.out.println("web name and value: "+webName+", "+webUrl);

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("NETWORKS")) {
                                                        // Empty NET_NAME and NET_URL become a single space.
                                                        NodeList busin4 = busineess.getChildNodes();

                                                        for (int b2 = 0; b2 < busin4.getLength(); b2++) {
                                                            Node busin9 = busin4.item(b2);
                                                            String childName = busin9.getNodeName();

                                                            if (childName.equalsIgnoreCase("NET_NAME")) {
                                                                if(!busin9.getTextContent().equals("")){
                                                                    netName = busin9.getTextContent();
                                                                    System.out.println("the net name: "
                                                                            + busin9.getTextContent());
                                                                }else{
                                                                    netName = " ";
                                                                }

                                                            }
                                                            if (childName.equalsIgnoreCase("NET_URL")) {
                                                                if(busin9.getTextContent().equals("")){
                                                                    netUrl = " ";
                                                                }
                                                                else{
                                                                    netUrl = busin9.getTextContent();
                                                                    System.out.println("the net url: "
                                                                            + busin9.getTextContent());
                                                                }

                                                            }

                                                        }
                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("IM")) {
                                                        // Empty IM_NAME and IM_VALUE become a single space.
                                                        NodeList busin5 = busineess.getChildNodes();

                                                        for (int b3 = 0; b3 < busin5.getLength(); b3++) {
                                                            Node busin10 = busin5.item(b3);
                                                            String childName = busin10.getNodeName();

                                                            if (childName.equalsIgnoreCase("IM_NAME")) {
                                                                if(busin10.getTextContent().equals("")){
                                                                    imName= " ";
                                                                }else{
                                                                    imName = busin10.getTextContent();
                                                                    System.out.println("the im name: "
                                                                            + busin10.getTextContent());
                                                                }

                                                            }
                                                            if (childName.equalsIgnoreCase("IM_VALUE")) {
                                                                if(busin10.getTextContent().equals("")){
                                                                    imValue=" ";
                                                                }else{
                                                                    imValue = busin10.getTextContent();
                                                                    System.out.println("the im value: "
                                                                            + busin10.getTextContent());
                                                                }

                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                            if (profilerTags
                                                    .equalsIgnoreCase("TRADING_HOURS")) {
                                                // The whole text of TRADING_HOURS, including that of
                                                // any child elements, is stored. Empty text becomes
                                                // a single space.
                                                if(pro.getTextContent().equals("")){
                                                    openingHours=" ";
                                                }else{
                                                    openingHours = pro.getTextContent();
                                                    System.out.println("the open line1: "
                                                            + pro.getTextContent());
                                                }

                                            }

                                            if (profilerTags
                                                    .equalsIgnoreCase("FACILITY_SERVICES")) {
                                                // Only SERVICES and SERVICES_DESCRIPTION are read.
                                                // Other children are ignored.
                                                NodeList busin7 = pro.getChildNodes();

                                                System.out.println("the count: "
                                                        + busin7.getLength());
                                                for (int b5 = 0; b5 < busin7.getLength(); b5++) {

                                                    Node hopenline = busin7.item(b5);
                                                    String openline = hopenline
                                                            .getNodeName();
                                                    if (openline
                                                            .equalsIgnoreCase("SERVICES")) {
                                                        if(hopenline.getTextContent().equals("")){
                                                            services= " ";
                                                        }else{
                                                            services = hopenline.getTextContent();
                                                            System.out.println("the open line1: "
                                                                    + hopenline
                                                                    .getTextContent());
                                                        }

                                                    }
                                                    if (openline
                                                            .equalsIgnoreCase("SERVICES_DESCRIPTION")) {
                                                        if(hopenline.getTextContent().equals("")){
                                                            servicesDescription= " ";
                                                        }else{
                                                            servicesDescription = hopenline
                                                                    .getTextContent();
                                                            System.out.println("the open line1: "
                                                                    + hopenline
                                                                    .getTextContent());
                                                        }

                                                    }

                                                }
                                            }
                                            if (profilerTags
                                                    .equalsIgnoreCase("OTHER_INFORMATION")) {
                                                // Only CUSTOM_TAG children are read, and inside
                                                // each, only TAG_NAME and TAG_VALUE.
                                                NodeList busin8 = pro.getChildNodes();

                                                for (int b6 = 0; b6 < busin8.getLength(); b6++) {

                                                    Node otherInfoNode = busin8.item(b6);
                                                    String otherInformation = otherInfoNode
                                                            .getNodeName();
                                                    System.out.println("the value of Other information" + otherInformation);
                                                    if (otherInformation
                                                            .equalsIgnoreCase("CUSTOM_TAG")) {

                                                        NodeList busin18 = otherInfoNode.getChildNodes();
                                                        for (int b66 = 0; b66 < busin18.getLength(); b66++) {
                                                            Node customTag = busin18.item(b66);
                                                            String tag = customTag.getNodeName();
                                                            if (tag.equalsIgnoreCase("TAG_NAME")) {
                                                                if (customTag.getTextContent().equals("")) {
                                                                    tagName = " ";

                                                                } else {
                                                                    tagName = customTag
                                                                            .getTextContent();
                                                                    System.out.println("the tag name: " + tagName);
                                                                }
                                                            }
                                                            if (tag
                                                                    .equalsIgnoreCase("TAG_VALUE")) {
                                                                if (customTag.getTextContent().equals("")) {
                                                                    tagValue = " ";

                                                                } else {
                                                                    tagValue = customTag
                                                                            .getTextContent();
                                                                    System.out.println("the tag value: " + tagValue);
                                                                }
                                                            }

                                                        }

                                                    }

                                                }


                                            }

                                            if (profilerTags
                                                    .equalsIgnoreCase("INFORMATIVE")) {
                                                // Reads INFO_STATE, INFO_TEXT, INFO_DATE and
                                                // INFO_DATE_STAMP. Both dates fall back to the zero
                                                // timestamp when empty.
                                                NodeList busin11 = pro.getChildNodes();

                                                System.out.println("the count: "
                                                        + busin11.getLength());
                                                for (int u3 = 0; u3 < busin11
                                                        .getLength(); u3++) {

                                                    Node busineess = busin11.item(u3);
                                                    String nextPro = busineess
                                                            .getNodeName();
                                                    if (nextPro
                                                            .equalsIgnoreCase("INFO_STATE")) {
                                                        if(!busineess
                                                                .getTextContent().equals("")){
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            infoState = busineess
                                                                    .getTextContent();
                                                        }
                                                        else{
                                                            infoState=" ";
                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("INFO_TEXT")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            infoText=" ";
                                                        }
                                                        else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            infoText = busineess.getTextContent();
                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("INFO_DATE")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            infoDate="0000-00-00 00:00:00";
                                                        }
                                                        else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            infoDate = busineess.getTextContent();
                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("INFO_DATE_STAMP")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            infoDateStamp="0000-00-00 00:00:00";
                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            infoDateStamp = busineess
                                                                    .getTextContent();
                                                        }

                                                    }
                                                }
                                            }

                                            if (profilerTags
                                                    .equalsIgnoreCase("SALES")) {
                                                // Reads SALES_STATE, SALES_DATE, SALES_LENGTH and
                                                // SALES_DATE_STAMP. Both dates fall back to the zero
                                                // timestamp when empty.
                                                NodeList busin11 = pro.getChildNodes();

                                                System.out.println("the count: "
                                                        + busin11.getLength());
                                                for (int u3 = 0; u3 < busin11
                                                        .getLength(); u3++) {
                                                    Node busineess = busin11.item(u3);
                                                    String nextPro = busineess
                                                            .getNodeName();
                                                    if (nextPro
                                                            .equalsIgnoreCase("SALES_STATE")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            salesState = " ";
                                                        }
                                                        else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            salesState = busineess
                                                                    .getTextContent();
                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("SALES_DATE")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            salesDate="0000-00-00 00:00:00";
                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            salesDate = busineess
                                                                    .getTextContent();
                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("SALES_LENGTH")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            salesLength= " ";
                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            salesLength = busineess
                                                                    .getTextContent();
                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("SALES_DATE_STAMP")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            salesDateStamp = "0000-00-00 00:00:00";
                                                        }else{
                                                            System.out.println("the value of "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            salesDateStamp = busineess
                                                                    .getTextContent();
                                                        }

                                                    }

                                                }
                                            }
                                            if (profilerTags
                                                    .equalsIgnoreCase("RECOMMEND")) {
                                                // Reads the two recommend children. Empty values
                                                // become "".
                                                NodeList busin11 = pro.getChildNodes();

                                                System.out.println("the count rec: "
                                                        + busin11.getLength());
                                                for (int u3 = 0; u3 < busin11
                                                        .getLength(); u3++) {
                                                    Node busineess = busin11.item(u3);
                                                    String nextPro = busineess
                                                            .getNodeName();
                                                    if (nextPro
                                                            .equalsIgnoreCase("BRANCHES_PRIBEVAN")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            recommendBranches= "";
                                                        }
                                                        else{
                                                            System.out.println("the value of recomend "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            recommendBranches = busineess
                                                                    .getTextContent();
                                                        }

                                                    }
                                                    if (nextPro
                                                            .equalsIgnoreCase("OTHER_BUSINES")) {
                                                        if(busineess
                                                                .getTextContent().equals("")){
                                                            recommendOther = "";
                                                        }
                                                        else{
                                                            System.out.println("the value of recomend 1 "
                                                                    + nextPro
                                                                    + " : "
                                                                    + busineess.getTextContent());
                                                            recommendOther = busineess
                                                                    .getTextContent();
                                                        }

                                                    }
                                                }
                                            }

                                            if (profilerTags
                                                    .equalsIgnoreCase("POS")) {
                                                // Reads the five POS children. Empty values become
                                                // "", so the stored list holds empty strings for
                                                // them.
                                                NodeList posElements = pro.getChildNodes();

                                                System.out.println("~ POS section start: "
                                                        + posElements.getLength());
                                                for (int u3 = 0; u3 < posElements
                                                        .getLength(); u3++) {
                                                    Node posEl = posElements.item(u3);
                                                    String nextPro = posEl.getNodeName();
                                                    if (nextPro
                                                            .equalsIgnoreCase("POINTS_CUSTOMER")) {
                                                        if(posEl.getTextContent().equals("")) {
                                                            pointsCustomer = "";
                                                        }
                                                        else {
                                                            System.out.println("~ POS section "
                                                                    + nextPro
                                                                    + " : "
                                                                    + posEl.getTextContent());
                                                            pointsCustomer = posEl.getTextContent();
                                                        }

                                                    }
                                                    if (nextPro.equalsIgnoreCase("POINTS_RECOMMEND")) {
                                                        if (posEl.getTextContent().equals("")) {
                                                            pointsRecommend = "";
                                                        }
                                                        else {
                                                            System.out.println("~ POS section "
                                                                    + nextPro
                                                                    + " : "
                                                                    + posEl.getTextContent());
                                                            pointsRecommend = posEl.getTextContent();
                                                        }
                                                    }
                                                    if (nextPro.equalsIgnoreCase("MINIMUM_REDEEM")) {
                                                        if (posEl.getTextContent().equals("")) {
                                                            minimumRedeem = "";
                                                        }
                                                        else {
                                                            System.out.println("t~ POS section "
                                                                    + nextPro
                                                                    + " : "
                                                                    + posEl.getTextContent());
                                                            minimumRedeem = posEl.getTextContent();
                                                        }
                                                    }
                                                    if (nextPro.equalsIgnoreCase("POS_CURRENCY")) {
                                                        if (posEl.getTextContent().equals("")) {
                                                            posCurrency = "";
                                                        }
                                                        else {
                                                            System.out.println("~ POS section "
                                                                    + nextPro
                                                                    + " : "
                                                                    + posEl.getTextContent());
                                                            posCurrency = posEl.getTextContent();
                                                        }
                                                    }
                                                    if (nextPro.equalsIgnoreCase("LAST_UPDATE")) {
                                                        if (posEl.getTextContent().equals("")) {
                                                            lastUpdate = "";
                                                        }
                                                        else {
                                                            System.out.println("~ POS section "
                                                                    + nextPro
                                                                    + " : "
                                                                    + posEl.getTextContent());
                                                            lastUpdate = posEl.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            if (profilerTags.equalsIgnoreCase("MENU_FLAG")) {
                                                // Copied with no empty check. An absent MENU_FLAG
                                                // leaves the earlier value in place.
                                                menuFlag = pro.getTextContent();
                                            }
                                            if (profilerTags
                                                    .equalsIgnoreCase("STAMP")) {
                                                // Reads STAMP_TYPE, STAMP_REWARD and
                                                // STAMP_CONDITION. Empty values become "".
                                                NodeList posElements = pro.getChildNodes();

                                                for (int u3 = 0; u3 < posElements
                                                        .getLength(); u3++) {
                                                    Node posEl = posElements.item(u3);
                                                    String nextPro = posEl.getNodeName();
                                                    if (nextPro
                                                            .equalsIgnoreCase("STAMP_TYPE")) {
                                                        if(posEl.getTextContent().equals("")) {
                                                            stampType = "";
                                                        }
                                                        else {
                                                            System.out.println("~ POS section "
                                                                    + nextPro
                                                                    + " : "
                                                                    + posEl.getTextContent());
                                                            stampType = posEl.getTextContent();
                                                        }

                                                    }
                                                    if (nextPro.equalsIgnoreCase("STAMP_REWARD")) {
                                                        if (posEl.getTextContent().equals("")) {
                                                            stampReward = "";
                                                        }
                                                        else {
                                                            System.out.println("~ POS section "
                                                                    + nextPro
                                                                    + " : "
                                                                    + posEl.getTextContent());
                                                            stampReward = posEl.getTextContent();
                                                        }
                                                    }
                                                    if (nextPro.equalsIgnoreCase("STAMP_CONDITION")) {
                                                        if (posEl.getTextContent().equals("")) {
                                                            stampCondition = "";
                                                        }
                                                        else {
                                                            System.out.println("t~ POS section "
                                                                    + nextPro
                                                                    + " : "
                                                                    + posEl.getTextContent());
                                                            stampCondition = posEl.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    System.out.println("commercial Profiler XML parser completed: ");
                                } catch (Exception parseEx) {
                                    System.out.println("exception in parsing:" + parseEx);
                                    resultMessage = "unknown exception";
                                    continue;
                                }

                                // if profiler is already stored as active, update it; otherwise insert.
                                queryProfilerIds("SELECT ucid from commercial where ucid =?"
                                        + " AND profiler_type='BUSINESS' AND profiler_status='ACTIVE'", new String[]{profilerUcid}, profilerUcid);
                                if (profilerExists) {
                                    // Cleared before acting, so the next profile starts with a
                                    // false flag.
                                    profilerExists = false;
                                    resultMessage = "~ pos already exist." + profilerExists;
                                    updateProfilers();
                                }
                                else if (profilerUcid.equalsIgnoreCase("5VG7I3L7")) {
                                    queryProfilerIds("SELECT ucid from commercial where ucid =?"
                                            + " AND profiler_type='BUSINESS' AND profiler_status='INACTIVE'", new String[]{profilerUcid}, profilerUcid);
                                    if (profilerExists) {
                                        profilerExists = false;
                                        resultMessage = "~ pos already exist." + profilerExists;
                                        insertProfilers();
                                    }
                                }
                                else {
                                    // Any other profile with no active row is inserted as new.
                                    resultMessage = "~ pos yet to insert exist." + profilerExists;
                                    insertProfilers();
                                }

                            }
                        }
                    }
                }

            }
            else if (!webserviceResult.equalsIgnoreCase("OK")) {
                // Only "ERROR" (ignoring case) gets a server message. Any other status gives
                // "unknown exception".
                if (webserviceResult.equalsIgnoreCase("ERROR")) {
                    System.out.println("error returned:  " + responseXml);

                    DocumentBuilder builderr = DocumentBuilderFactory.newInstance()
                            .newDocumentBuilder();
                    Document errorDoc = builderr.parse(new InputSource(new StringReader(responseXml)));
                    // item(1) is the second child node at each level. When elements are separated
                    // by whitespace text nodes, that is the first child element. The reply must
                    // have that nesting, or the exception reaches the catch below.
                    String webserviceAlertMsg = errorDoc.getFirstChild().getChildNodes().item(1)
                            .getChildNodes().item(1).getTextContent();

                    // The "error#" prefix lets readers of resultMessage split off the server's
                    // text.
                    resultMessage = "error#" + webserviceAlertMsg;
                } else {
                    System.out.println("unknown exception error:  " + responseXml);
                    resultMessage = "unknown exception";
                }
            }

        } catch (NoClassDefFoundError ex) {
            System.out.println("No class found Exception in parsing:" + ex);
            resultMessage = "unknown exception";
        } catch (Exception ex) {
            System.out.println("Exception in parsing:" + ex);
            resultMessage = "unknown exception";
        }

        // Reached after success and after every caught failure, but not after a cancelled return.
        finished = true;
        return Boolean.TRUE;
    }


    /**
     * Saves the result, so a later prepareTask or onBluetoothMessage call knows the run is over.
     * It then tells the listener once and drops it, so this run reports no further callbacks.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        this.result = result;
        if (progressListener != null) {
            progressListener.onComplete();
        }
        progressListener = null;
    }

    boolean finished;

    /**
     * Static, and not cleared when a run starts. A run that writes no message, such as an OK reply
     * with no BUSINESS profiles, leaves the value from an earlier run.
     */
    public static String resultMessage;

    /**
     * Keeps the newest progress text, so later onProgress calls report it, and forwards it to the
     * current listener if one is set.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        loadingText = values[0];
        if (progressListener != null) {
            progressListener.onProgress(loadingText);
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so result stays null and the
     * listener is dropped without onComplete.
     */
    @Override
    protected void onCancelled() {
        progressListener = null;
    }

}
