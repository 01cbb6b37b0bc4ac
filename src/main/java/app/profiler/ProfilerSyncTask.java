/*
 * Fetches a business profiler record from a SOAP service on a background thread, parses the XML
 * reply into static fields and stores it in the local LoyaltyDatabase. configure must run before
 * execute: it points the request at MainActivity.businessLoyaltyUrl and copies the request values
 * into static fields that doInBackground sends. The reply is passed through AesCipher keyed with
 * ucid and its ampersands are escaped. Its status text then selects one of three paths: parse the
 * PROFILER elements, extract an error text, or keep the raw reply; the outcome is left in
 * resultMessage when onComplete fires. For each BUSINESS profiler, collectProfileValues packs the
 * statics in a fixed order and ProfilerWriter inserts or updates them, depending on what
 * loadLocalRecords finds, while a changed header picture is fetched into a FileCache on a separate
 * thread.
 */
package app.profiler;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pribevan.MainActivity.FileCache;
import com.pribevan.MainActivity.StreamUtils;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.version.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Follows AsyncTask's thread model: doInBackground does the network call, parsing and database
 * work off the main thread, while onProgressUpdate, onPostExecute and onCancelled run on the main
 * thread and talk to the listener. The Boolean result is false only when cancellation is seen
 * inside the profiler loop; every other outcome, failures included, returns true and is described
 * by resultMessage instead.
 */
public final class ProfilerSyncTask extends AsyncTask<Void, String, Boolean> {

    /**
     * Raw SOAP reply, replaced in place by its decrypted and ampersand-escaped form, plus the text
     * read from the first child of the reply's root element, which is compared against OK and
     * ERROR.
     */
    String response, responseStatus;
    /**
     * Set only in onPostExecute to the value doInBackground returned; it stays null after a
     * cancellation, because AsyncTask then calls onCancelled instead.
     */
    private Boolean taskResult;
    /**
     * Callback given to configure; it receives onProgress with the loading text and onComplete
     * when the task ends, and it is cleared after completion or cancellation so no later call
     * reaches it.
     */
    private com.pribevan.MainActivity.TaskCallback listener;
    /**
     * Text passed to listener.onProgress; the constructor loads it from resources and
     * onProgressUpdate replaces it with the first published value.
     */
    private String loadingMessage;
    /**
     * Set true once doInBackground's try/catch completes, whatever the outcome; the early false
     * return on cancellation skips it and leaves it false.
     */
    boolean finished;
    /**
     * Holds the SOAP 1.1 envelope of the latest call, from which the reply string is read.
     */
    org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    /**
     * Initial action and method name; configure replaces the action, so any call made after
     * configure uses the loyalty action instead of this one.
     */
    private static String soapAction = "urn:server#getProfiler";
    private static String methodName = "getProfiler";
    /**
     * Both stay null until configure copies MainActivity.businessLoyaltyUrl into them;
     * doInBackground uses namespace for the request objects and endpoint as the HTTP target, so
     * configure must run before execute.
     */
    private static String namespace;
    private static String endpoint;
    /**
     * Static, like every request field here: the values configure writes through this are shared
     * by all instances of the task and read by whichever doInBackground runs next.
     */
    public static String language;
    /**
     * YES or NO, written by checkPictureChanged and read right after it in the BUSINESS_HEADER
     * branch to decide whether the header picture is downloaded.
     */
    public static String pictureChanged;
    /**
     * Request values that, with language, form the seven SOAP properties; configure fills them
     * only when it gets a non-null callback, otherwise they keep the values of an earlier
     * configuration.
     */
    public static String ucid, ownPersonal, otherPersonal, geoLat, geoLong, dateTaken;
    /**
     * resultMessage is the outcome text left for the caller after onComplete: a success or
     * already-exists message, an empty string when the insert did not report success, an error# or
     * error1# string, or unknown exception. lastProfilerType holds the PROFILER_TYPE text of the
     * latest child read.
     */
    public static String resultMessage, lastProfilerType, reservedValue;
    /**
     * Parsed profiler values, one static per XML element. Each is assigned only when its element
     * appears, so a value missing from one reply keeps whatever the previous profile or run left
     * there, and collectProfileValues sends that value on unchanged.
     */
    public static String profileUcid, profilerType, profilerRights, dateStamp, profilerStatus;
    public static String pictureDateStamp, picture, textColor, bgColor;
    public static String businessName, businessType, representative, title, businessDesc;
    public static String phoneType, phoneValues, emailType, emailValues, address;
    public static String blog, webName, webUrl, netName, netUrl, imName, imValue;
    public static String tradingHours, services, servicesDescription, tagName, tagValue;
    public static String infoState, infoText, infoDate, infoDateStamp;
    public static String salesState, salesDate, salesLength, salesDateStamp;
    public static String recommendBranches, recommendOtherBusiness;
    /**
     * Both flags are packed into the stored profile by collectProfileValues; nothing in this class
     * assigns them after these initializers.
     */
    public static String infoFlag = "NO";
    public static String salesFlag = "NO";
    /**
     * Package-private values from the POS, MENU_FLAG and STAMP sections; unlike most header
     * fields, an empty element stores an empty string here rather than a single space.
     */
    static String pointsCustomer, pointsRecommend, minimumRedeem, posCurrency, lastUpdate;
    static String menuFlag, stampType, stampReward, stampCondition;
    /**
     * Outcome flags of loadLocalRecords: found means a local row has the reply's ucid, and removed
     * means such a row has status REMOVED. loadLocalRecords only ever sets them to true, so the
     * caller resets them after reading.
     */
    public static boolean found;
    public static boolean removed;
    /**
     * Context shared by the static database helpers and the image cache; each constructor or
     * configure call overwrites it for every instance.
     */
    public static Context appContext;
    /**
     * Columns of the commercial table as last read by loadLocalRecords, one entry per row, indexed
     * alike; each call replaces all three arrays.
     */
    public static String[] statuses;
    public static String[] ucids;
    public static String[] profilerTypes;
    /**
     * Created afresh by each startImageDownload call and then read by the download thread.
     */
    private FileCache imageCache;

    /**
     * Keeps the context statically for the database helpers and loads the loading text shown
     * through the listener; no request values are set until configure runs.
     */
    public ProfilerSyncTask(Context context) {
        appContext = context;
        this.loadingMessage = context.getString(R.string.loading_wait_var);
    }

    /**
     * Must run before execute: it switches the service target and, if a callback is given, reports
     * progress and copies the request values into the shared statics that doInBackground sends.
     * The context argument replaces the one given to the constructor.
     */
    public void configure(com.pribevan.MainActivity.TaskCallback cb, String ucid, String otherPersonal, String geoLat, String geoLong, String ownPersonal, Context context) {
        System.out.println("~Reched Loyalty Task class!!!");
        // Replaces the default action so the call goes to the loyalty variant of getProfiler; the
        // method name stays the same.
        soapAction = "urn:WSBusiness_loyality#getProfiler";
        methodName = "getProfiler";
        namespace = MainActivity.businessLoyaltyUrl;
        endpoint = namespace;
        appContext = context;
        this.listener = cb;
        System.out.println("the values are: " + ucid + "  " + otherPersonal + "  " + geoLat + "  " + geoLong);
        // With a null callback nothing below runs, so the request fields keep their earlier values
        // and no progress is shown.
        if (this.listener != null) {
            // Called on the caller's thread before the task starts, so the loading text shows
            // before any network work begins.
            listener.onProgress(loadingMessage);
            System.out.println("~~~~~~~loyalty task the values are " + ucid + "  " + otherPersonal + "  " + geoLat + " " + geoLong);
            // These assignments go through this but set static fields, since the fields are
            // declared static.
            this.ucid = ucid;
            this.ownPersonal = ownPersonal;
            this.otherPersonal = otherPersonal;
            this.geoLat = geoLat;
            this.geoLong = geoLong;
            // The language code and the current timestamp are taken at configure time, not when
            // the request is actually sent.
            this.language = MainActivity.detectLanguageCode();
            this.dateTaken = MainActivity.getCurrentDateTime();
            System.out.println("task language: " + this.language);
        }
    }

    /**
     * Runs the whole exchange on the background thread: build and send the SOAP request, decode
     * the reply, branch on its status, parse and store each BUSINESS profiler, and record the
     * outcome in resultMessage. Exceptions and NoClassDefFoundError are caught here, so the task
     * itself never fails; only a cancellation seen between PROFILER elements returns false.
     */
    @Override
    protected Boolean doInBackground(Void... arg0) {
        try {
            // Two SoapObjects with the same namespace and name: the outer one is the request body
            // and the inner one carries the seven properties, so the body holds a getProfiler
            // element nested inside another.
            org.ksoap2.serialization.SoapObject soapObj = new org.ksoap2.serialization.SoapObject(namespace, methodName);
            org.ksoap2.serialization.SoapObject metadata = new org.ksoap2.serialization.SoapObject(namespace, methodName);
            System.out.println("~~~~ final val of aug24 is." + ucid + " , " + ownPersonal + " , " + otherPersonal + " , " + geoLat + " , " + geoLong + " , " + dateTaken + " , " + language);
            metadata.addProperty("UCID", ucid);
            metadata.addProperty("OWN_PERSONAL", ownPersonal);
            metadata.addProperty("OTHER_PERSONAL", otherPersonal);
            metadata.addProperty("GEOLAT", geoLat);
            metadata.addProperty("GEOLONG", geoLong);
            metadata.addProperty("DATETAKEN", dateTaken);
            metadata.addProperty("LANGUAGE", language);
            soapObj.addProperty(methodName, metadata);
            // SOAP 1.1 envelope; the transport sends soapAction with it, and the reply is read
            // back from the same envelope.
            envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.setOutputSoapObject(soapObj);
            org.ksoap2.transport.HttpTransportSE transport = new org.ksoap2.transport.HttpTransportSE(endpoint);
            // Blocking network call on this background thread; any transport or fault error jumps
            // to the outer catch and becomes unknown exception.
            transport.call(soapAction, envelope);
            // The cast expects the reply body to be a plain string; any other type throws
            // ClassCastException, which the outer catch turns into unknown exception.
            response = (String) envelope.getResponse();
            System.out.println("output value before replacing &:  " + response);
            // The reply is passed through AesCipher constructed with the request ucid, and the
            // returned string is treated as XML from here on.
            AesCipher cipher = new AesCipher(ucid);
            response = cipher.decrypt(response);
            // Escapes every ampersand so the parser accepts raw ones: A&B becomes A&amp;B and
            // parses back to A&B. Text that already contains &amp; becomes &amp;amp; and reads
            // back as the literal &amp;.
            response = response.replaceAll("&", "&amp;");
            DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = newInstance.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(response));
            org.w3c.dom.Document document = documentBuilder.parse(is);
            // The status is the text of the root element's first child node; if the reply puts
            // whitespace before that element, the text is whitespace, neither OK nor ERROR
            // matches, and the last branch handles it.
            Node firstChild = document.getFirstChild().getFirstChild();
            responseStatus = firstChild.getTextContent();
            // The status check ignores case, so ok and Ok also select this branch.
            if (responseStatus.equalsIgnoreCase("OK")) {
                System.out.println("correct: ");
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                System.out.println("output value:  ");
                // The escaped reply is parsed a second time from its bytes; the first parse served
                // only to read the status.
                InputStream is1 = new ByteArrayInputStream(response.getBytes());
                DocumentBuilder db = dbf.newDocumentBuilder();
                org.w3c.dom.Document doc = db.parse(new InputSource(is1));
                // getElementsByTagName searches all descendants of the root, so PROFILER elements
                // at any depth are included, in document order.
                org.w3c.dom.NodeList nList = doc.getDocumentElement().getElementsByTagName("PROFILER");
                System.out.println("total length: " + nList.getLength());
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    // Cancellation is checked once per PROFILER element; returning false skips
                    // setting finished, and resultMessage keeps whatever it held at that point.
                    if (isCancelled()) {
                        return false;
                    }
                    org.w3c.dom.Node nNode = nList.item(temp);
                    org.w3c.dom.NodeList childList = nNode.getChildNodes();
                    // Child nodes include whitespace text nodes; their names, such as #text, match
                    // none of the tags, so they are passed over.
                    for (int cntr = 0; cntr < childList.getLength(); cntr++) {
                        org.w3c.dom.Node child = childList.item(cntr);
                        String nodeName = child.getNodeName();
                        // Only a PROFILER_TYPE child triggers any work; the other children of this
                        // element are read by the nested parse below, not by this loop.
                        if (nodeName.equalsIgnoreCase("PROFILER_TYPE")) {
                            System.out.println("tha value of " + nodeName + " : " + child.getFirstChild().getNodeValue());
                            // Reads the first child's node value; an empty PROFILER_TYPE element
                            // has no child, and the resulting exception goes to the outer catch,
                            // ending the loop over all remaining profilers with unknown exception.
                            lastProfilerType = child.getFirstChild().getNodeValue();
                            // Only BUSINESS profilers are parsed and stored; any other type is
                            // passed over and leaves resultMessage unchanged.
                            if (lastProfilerType.equalsIgnoreCase("BUSINESS")) {
                                System.out.println("Commercial profiler XML parser is activated");
                                // Failures while reading this one profile are caught locally
                                // instead of reaching the outer handler; see the catch below for
                                // where control goes.
                                try {
                                    DocumentBuilderFactory dbf1 = DocumentBuilderFactory.newInstance();
                                    InputStream is2 = new ByteArrayInputStream(response.getBytes());
                                    DocumentBuilder db1 = dbf1.newDocumentBuilder();
                                    org.w3c.dom.Document doc1 = db1.parse(new InputSource(is2));
                                    org.w3c.dom.NodeList nList1 = doc1.getDocumentElement().getElementsByTagName("PROFILER");
                                    System.out.println("total length: " + nList1.getLength());
                                    // Runs exactly once, with temp1 equal to temp, so it reads
                                    // from the fresh parse the PROFILER at the same index as the
                                    // outer loop's element.
                                    for (int temp1 = temp; temp1 <= temp; temp1++) {
                                        org.w3c.dom.Node nNode1 = nList1.item(temp1);
                                        org.w3c.dom.NodeList childList1 = nNode1.getChildNodes();
                                        for (int cntr1 = 0; cntr1 < childList1.getLength(); cntr1++) {
                                            org.w3c.dom.Node child1 = childList1.item(cntr1);
                                            String nodeName1 = child1.getNodeName();
                                            // The picture check and the download URL use
                                            // profileUcid, so this relies on UCID preceding
                                            // BUSINESS_HEADER among the profiler's children;
                                            // otherwise they use the previous profile's ucid.
                                            if (nodeName1.equalsIgnoreCase("UCID")) {
                                                System.out.println("tha value of " + nodeName1 + " : " + child1.getTextContent());
                                                profileUcid = child1.getTextContent();
                                            }
                                            if (nodeName1.equalsIgnoreCase("PROFILER_TYPE")) {
                                                System.out.println("tha value of " + nodeName1 + " : " + child1.getTextContent());
                                                profilerType = child1.getTextContent();
                                            }
                                            if (nodeName1.equalsIgnoreCase("PROFILER_RIGHTS")) {
                                                System.out.println("tha value of " + nodeName1 + " : " + child1.getTextContent());
                                                profilerRights = child1.getTextContent();
                                            }
                                            // An empty or single-space DATE_STAMP becomes the zero
                                            // timestamp 0000-00-00 00:00:00; other whitespace,
                                            // such as two spaces, is kept as it is.
                                            if (nodeName1.equalsIgnoreCase("DATE_STAMP")) {
                                                if (!child1.getTextContent().equals("") && !child1.getTextContent().equals(" ")) {
                                                    System.out.println("tha value of " + nodeName1 + " : " + child1.getTextContent());
                                                    dateStamp = child1.getTextContent();
                                                } else {
                                                    dateStamp = "0000-00-00 00:00:00";
                                                }
                                            }
                                            // An empty status is stored as null, not as the single
                                            // space used for most empty fields; the list built by
                                            // collectProfileValues then carries a null at index 4.
                                            if (nodeName1.equalsIgnoreCase("PROFILER_STATUS")) {
                                                if (child1.getTextContent().equals("")) {
                                                    profilerStatus = null;
                                                } else {
                                                    System.out.println("tha value of " + nodeName1 + " : " + child1.getTextContent());
                                                    profilerStatus = child1.getTextContent();
                                                }
                                            }
                                            // The header holds display data: the colours, the
                                            // picture name and its date stamp, which together
                                            // decide whether the picture is downloaded.
                                            if (nodeName1.equalsIgnoreCase("BUSINESS_HEADER")) {
                                                org.w3c.dom.NodeList category = child1.getChildNodes();
                                                System.out.println("the count: " + category.getLength());
                                                for (int count = 0; count < category.getLength(); count++) {
                                                    org.w3c.dom.Node catg = category.item(count);
                                                    String cat = catg.getNodeName();
                                                    // Empty elements are stored as a single space here
                                                    // and in most sections below; getTextContent gathers
                                                    // all text under the node, so an element holding
                                                    // only whitespace is not empty and keeps that
                                                    // whitespace.
                                                    if (cat.equalsIgnoreCase("TEXT_COLOR")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            textColor = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            textColor = catg.getTextContent();
                                                        }
                                                    }
                                                    if (cat.equalsIgnoreCase("BG_COLOR")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            bgColor = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            bgColor = catg.getTextContent();
                                                        }
                                                    }
                                                    // PICTURE later serves as the file extension in the
                                                    // download URL, and the value NO skips the download
                                                    // altogether.
                                                    if (cat.equalsIgnoreCase("PICTURE")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            picture = " ";
                                                        } else {
                                                            picture = catg.getTextContent();
                                                            System.out.println("the picture: " + catg.getTextContent());
                                                        }
                                                    }
                                                    // An empty stamp stores a single space and skips the
                                                    // picture check, so no download happens for this
                                                    // profile.
                                                    if (cat.equalsIgnoreCase("PICTURE_DATE_STAMP")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            pictureDateStamp = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            pictureDateStamp = catg.getTextContent();
                                                            // Uses picture from the PICTURE element, which must
                                                            // come earlier in the header; otherwise picture
                                                            // holds a value from a previous profile or run, and
                                                            // if it is still null the call throws and the local
                                                            // catch abandons this profile.
                                                            if (!picture.equalsIgnoreCase("NO")) {
                                                                // Compares the reply's stamp with the stored one; it
                                                                // needs the local database and runs synchronously on
                                                                // this background thread before the next header
                                                                // element is read.
                                                                checkPictureChanged(pictureDateStamp, profileUcid);
                                                                // pictureChanged is YES when there is not exactly
                                                                // one non-removed local row or when the stamps
                                                                // differ; see checkPictureChanged.
                                                                if (pictureChanged.equalsIgnoreCase("YES")) {
                                                                    // The URL is MainActivity.baseUrl, the upload path,
                                                                    // then profileUcid with picture as the extension:
                                                                    // for profileUcid AB12CD34 and picture jpg the path
                                                                    // ends in /business/my_profiler/upload/AB12CD34.jpg.
                                                                    // The download runs on its own thread, so parsing
                                                                    // continues at once.
                                                                    startImageDownload(MainActivity.baseUrl + "/business/my_profiler/upload/" + profileUcid + "." + picture);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                            // Business identity fields; each of the five tags is
                                            // matched independently, so a repeated tag keeps its
                                            // last value.
                                            if (nodeName1.equalsIgnoreCase("BUSINESS")) {
                                                org.w3c.dom.NodeList category = child1.getChildNodes();
                                                System.out.println("the count: " + category.getLength());
                                                for (int count = 0; count < category.getLength(); count++) {
                                                    org.w3c.dom.Node catg = category.item(count);
                                                    String cat = catg.getNodeName();
                                                    if (cat.equalsIgnoreCase("BUSINESS_NAME")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            businessName = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            businessName = catg.getTextContent();
                                                        }
                                                    }
                                                    if (cat.equalsIgnoreCase("BUSINESS_TYPE")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            businessType = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            businessType = catg.getTextContent();
                                                        }
                                                    }
                                                    if (cat.equalsIgnoreCase("REPRESENTATIVE")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            representative = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            representative = catg.getTextContent();
                                                        }
                                                    }
                                                    if (cat.equalsIgnoreCase("TITLE")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            title = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            title = catg.getTextContent();
                                                        }
                                                    }
                                                    // Logs every child name, text nodes included, before
                                                    // the description check.
                                                    System.out.println("bus DEssss TAG:" + cat);
                                                    if (cat.equalsIgnoreCase("BUSINESS_DESC")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            businessDesc = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            businessDesc = catg.getTextContent();
                                                            System.out.println("bus DEssss VAL:" + catg.getTextContent());
                                                        }
                                                    }
                                                }

                                            }

                                            // Phone entries are flat siblings; if a reply lists
                                            // several PHONE_TYPE or PHONE_VALUES elements, each
                                            // overwrites the previous one, so only the last pair
                                            // is kept.
                                            if (nodeName1.equalsIgnoreCase("TEL_NUMBERS")) {
                                                org.w3c.dom.NodeList category = child1.getChildNodes();
                                                System.out.println("the count: " + category.getLength());
                                                for (int count = 0; count < category.getLength(); count++) {
                                                    org.w3c.dom.Node catg = category.item(count);
                                                    String cat = catg.getNodeName();
                                                    if (cat.equalsIgnoreCase("PHONE_TYPE")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            phoneType = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            phoneType = catg.getTextContent();
                                                        }
                                                    }
                                                    if (cat.equalsIgnoreCase("PHONE_VALUES")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            phoneValues = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            phoneValues = catg.getTextContent();
                                                        }
                                                    }
                                                }

                                            }
                                            // Same flat handling as the phone section: the last
                                            // EMAIL_TYPE and EMAIL_VALUES win.
                                            if (nodeName1.equalsIgnoreCase("EMAILS")) {
                                                org.w3c.dom.NodeList category = child1.getChildNodes();
                                                System.out.println("the count: " + category.getLength());
                                                for (int count = 0; count < category.getLength(); count++) {
                                                    org.w3c.dom.Node catg = category.item(count);
                                                    String cat = catg.getNodeName();
                                                    if (cat.equalsIgnoreCase("EMAIL_TYPE")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            emailType = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            emailType = catg.getTextContent();
                                                        }
                                                    }
                                                    if (cat.equalsIgnoreCase("EMAIL_VALUES")) {
                                                        if (catg.getTextContent().equals("")) {
                                                            emailValues = " ";
                                                        } else {
                                                            System.out.println("the value of " + cat + " : " + catg.getTextContent());
                                                            emailValues = catg.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            // getTextContent on the element itself returns all
                                            // text beneath it, so any child elements inside
                                            // ADDRESS are flattened into one string with no
                                            // separators.
                                            if (nodeName1.equalsIgnoreCase("ADDRESS")) {
                                                if (child1.getTextContent().equals("")) {
                                                    address = " ";
                                                } else {
                                                    System.out.println("tha value of " + nodeName1 + " : " + child1.getTextContent());
                                                    address = child1.getTextContent();
                                                }
                                            }
                                            // Social data comes in two shapes: BLOG is plain text,
                                            // while WEBSITE, NETWORKS and IM each hold a name
                                            // element and a value element one level deeper.
                                            if (nodeName1.equalsIgnoreCase("SOCIAL")) {
                                                org.w3c.dom.NodeList socialList = child1.getChildNodes();
                                                System.out.println("the count: " + socialList.getLength());
                                                for (int s = 0; s < socialList.getLength(); s++) {
                                                    org.w3c.dom.Node socialNetwork = socialList.item(s);
                                                    String blogText = socialNetwork.getNodeName();
                                                    if (blogText.equalsIgnoreCase("BLOG")) {
                                                        if (socialNetwork.getTextContent().equals("")) {
                                                            blog = " ";
                                                        } else {
                                                            blog = socialNetwork.getTextContent();
                                                            System.out.println("the net name: " + socialNetwork.getTextContent());
                                                        }
                                                    }
                                                    // Empty website fields store an empty string, not
                                                    // the single space used by the network and IM fields
                                                    // beside them.
                                                    if (blogText.equalsIgnoreCase("WEBSITE")) {
                                                        NodeList websiteList = socialNetwork.getChildNodes();
                                                        for (int n = 0; n < websiteList.getLength(); n++) {
                                                            Node webNamenode = websiteList.item(n);
                                                            String nodeName2 = webNamenode.getNodeName();
                                                            if (nodeName2.equalsIgnoreCase("WEB_NAME")) {
                                                                if (webNamenode.getTextContent().equals("")) {
                                                                    webName = "";
                                                                } else {
                                                                    webName = webNamenode.getTextContent();
                                                                    System.out.println("the business email: " + webNamenode.getTextContent());
                                                                }
                                                            }
                                                            if (nodeName2.equalsIgnoreCase("WEB_URL")) {
                                                                if (webNamenode.getTextContent().equals("")) {
                                                                    webUrl = "";
                                                                } else {
                                                                    webUrl = webNamenode.getTextContent();
                                                                    System.out.println("the commercial web url are: " + webNamenode.getTextContent());
                                                                }
                                                            }
                                                        }
                                                        // Logs webName and webUrl after the loop; either may
                                                        // still hold a value from a previous profile if its
                                                        // element was absent.
                                                        System.out.println("web name and value: " + webName + ", " + webUrl);

                                                    }
                                                    // Network name and URL; with several network entries
                                                    // only the last of each is kept.
                                                    if (blogText.equalsIgnoreCase("NETWORKS")) {
                                                        NodeList networkList = socialNetwork.getChildNodes();
                                                        for (int n = 0; n < networkList.getLength(); n++) {
                                                            Node networkNode = networkList.item(n);
                                                            String nodeName2 = networkNode.getNodeName();
                                                            if (nodeName2.equalsIgnoreCase("NET_NAME")) {
                                                                if (networkNode.getTextContent().equals("")) {
                                                                    netName = " ";
                                                                } else {
                                                                    netName = networkNode.getTextContent();
                                                                    System.out.println("the net name: " + networkNode.getTextContent());
                                                                }
                                                            }
                                                            if (nodeName2.equalsIgnoreCase("NET_URL")) {
                                                                if (networkNode.getTextContent().equals("")) {
                                                                    netUrl = " ";
                                                                } else {
                                                                    netUrl = networkNode.getTextContent();
                                                                    System.out.println("the net url: " + networkNode.getTextContent());
                                                                }
                                                            }
                                                        }

                                                    }
                                                    // IM name and value follow the same rule: an empty
                                                    // element gives a single space and the last entry
                                                    // wins.
                                                    if (blogText.equalsIgnoreCase("IM")) {
                                                        NodeList imNode = socialNetwork.getChildNodes();
                                                        for (int n = 0; n < imNode.getLength(); n++) {
                                                            Node networkNode = imNode.item(n);
                                                            String nodeName2 = networkNode.getNodeName();
                                                            if (nodeName2.equalsIgnoreCase("IM_NAME")) {
                                                                if (networkNode.getTextContent().equals("")) {
                                                                    imName = " ";
                                                                } else {
                                                                    imName = networkNode.getTextContent();
                                                                    System.out.println("the im name: " + networkNode.getTextContent());
                                                                }
                                                            }
                                                            if (nodeName2.equalsIgnoreCase("IM_VALUE")) {
                                                                if (networkNode.getTextContent().equals("")) {
                                                                    imValue = " ";
                                                                } else {
                                                                    imValue = networkNode.getTextContent();
                                                                    System.out.println("the im value: " + networkNode.getTextContent());
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                            // Trading hours are taken as the whole text of the
                                            // element, as with ADDRESS.
                                            if (nodeName1.equalsIgnoreCase("TRADING_HOURS")) {
                                                if (child1.getTextContent().equals("")) {
                                                    tradingHours = " ";
                                                } else {
                                                    tradingHours = child1.getTextContent();
                                                    System.out.println("the open line1: " + child1.getTextContent());
                                                }
                                            }
                                            // Services and their description; collectProfileValues
                                            // places them at indices 33 and 34, after the sales
                                            // fields rather than next to tradingHours.
                                            if (nodeName1.equalsIgnoreCase("FACILITY_SERVICES")) {
                                                org.w3c.dom.NodeList open_h = child1.getChildNodes();
                                                System.out.println("the count: " + open_h.getLength());
                                                for (int count = 0; count < open_h.getLength(); count++) {
                                                    org.w3c.dom.Node open = open_h.item(count);
                                                    String line = open.getNodeName();
                                                    if (line.equalsIgnoreCase("SERVICES")) {
                                                        if (open.getTextContent().equals("")) {
                                                            services = " ";
                                                        } else {
                                                            services = open.getTextContent();
                                                            System.out.println("the open line1: " + open.getTextContent());
                                                        }
                                                    }
                                                    if (line.equalsIgnoreCase("SERVICES_DESCRIPTION")) {
                                                        if (open.getTextContent().equals("")) {
                                                            servicesDescription = " ";
                                                        } else {
                                                            servicesDescription = open.getTextContent();
                                                            System.out.println("the open line1: " + open.getTextContent());
                                                        }
                                                    }
                                                }

                                            }
                                            // Custom tags sit one level deeper inside CUSTOM_TAG
                                            // elements; with several CUSTOM_TAG entries, tagName
                                            // and tagValue end up holding the last ones seen.
                                            if (nodeName1.equalsIgnoreCase("OTHER_INFORMATION")) {
                                                org.w3c.dom.NodeList customT1 = child1.getChildNodes();
                                                for (int count = 0; count < customT1.getLength(); count++) {
                                                    Node customNode = customT1.item(count);
                                                    String customT = customNode.getNodeName();
                                                    System.out.println("the value of Other information" + customT);
                                                    if (customT.equalsIgnoreCase("CUSTOM_TAG")) {
                                                        org.w3c.dom.NodeList tag = customNode.getChildNodes();
                                                        for (int cust = 0; cust < tag.getLength(); cust++) {
                                                            Node tag1 = tag.item(cust);
                                                            String nodeName2 = tag1.getNodeName();
                                                            if (nodeName2.equalsIgnoreCase("TAG_NAME")) {
                                                                if (tag1.getTextContent().equals("")) {
                                                                    tagName = " ";
                                                                } else {
                                                                    tagName = tag1.getTextContent();
                                                                    System.out.println("the tag name: " + tagName);
                                                                }
                                                            }
                                                            if (nodeName2.equalsIgnoreCase("TAG_VALUE")) {
                                                                if (tag1.getTextContent().equals("")) {
                                                                    tagValue = " ";
                                                                } else {
                                                                    tagValue = tag1.getTextContent();
                                                                    System.out.println("the tag value: " + tagValue);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // In the informative block, state and text use the
                                            // single-space placeholder, while both dates fall back
                                            // to the zero timestamp 0000-00-00 00:00:00.
                                            if (nodeName1.equalsIgnoreCase("INFORMATIVE")) {
                                                org.w3c.dom.NodeList inform = child1.getChildNodes();
                                                System.out.println("the count: " + inform.getLength());
                                                for (int count = 0; count < inform.getLength(); count++) {
                                                    org.w3c.dom.Node info = inform.item(count);
                                                    String taginfo = info.getNodeName();
                                                    if (taginfo.equalsIgnoreCase("INFO_STATE")) {
                                                        if (!info.getTextContent().equals("")) {
                                                            System.out.println("the value of " + taginfo + " : " + info.getTextContent());
                                                            infoState = info.getTextContent();
                                                        } else {
                                                            infoState = " ";
                                                        }
                                                    }
                                                    if (taginfo.equalsIgnoreCase("INFO_TEXT")) {
                                                        if (info.getTextContent().equals("")) {
                                                            infoText = " ";
                                                        } else {
                                                            System.out.println("the value of " + taginfo + " : " + info.getTextContent());
                                                            infoText = info.getTextContent();
                                                        }
                                                    }
                                                    if (taginfo.equalsIgnoreCase("INFO_DATE")) {
                                                        if (info.getTextContent().equals("")) {
                                                            infoDate = "0000-00-00 00:00:00";
                                                        } else {
                                                            System.out.println("the value of " + taginfo + " : " + info.getTextContent());
                                                            infoDate = info.getTextContent();
                                                        }
                                                    }
                                                    if (taginfo.equalsIgnoreCase("INFO_DATE_STAMP")) {
                                                        if (info.getTextContent().equals("")) {
                                                            infoDateStamp = "0000-00-00 00:00:00";
                                                        } else {
                                                            System.out.println("the value of " + taginfo + " : " + info.getTextContent());
                                                            infoDateStamp = info.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            // The sales block mirrors the informative one: state
                                            // and length get a single space when empty, and both
                                            // dates get the zero timestamp.
                                            if (nodeName1.equalsIgnoreCase("SALES")) {
                                                org.w3c.dom.NodeList infor = child1.getChildNodes();
                                                System.out.println("the count: " + infor.getLength());
                                                for (int count = 0; count < infor.getLength(); count++) {
                                                    org.w3c.dom.Node infor1 = infor.item(count);
                                                    String taginfor1 = infor1.getNodeName();

                                                    if (taginfor1.equalsIgnoreCase("SALES_STATE")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            salesState = " ";
                                                        } else {
                                                            System.out.println("the value of " + taginfor1 + " : " + infor1.getTextContent());
                                                            salesState = infor1.getTextContent();
                                                        }
                                                    }
                                                    if (taginfor1.equalsIgnoreCase("SALES_DATE")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            salesDate = "0000-00-00 00:00:00";
                                                        } else {
                                                            System.out.println("the value of " + taginfor1 + " : " + infor1.getTextContent());
                                                            salesDate = infor1.getTextContent();
                                                        }
                                                    }
                                                    if (taginfor1.equalsIgnoreCase("SALES_LENGTH")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            salesLength = " ";
                                                        } else {
                                                            System.out.println("the value of " + taginfor1 + " : " + infor1.getTextContent());
                                                            salesLength = infor1.getTextContent();
                                                        }
                                                    }
                                                    if (taginfor1.equalsIgnoreCase("SALES_DATE_STAMP")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            salesDateStamp = "0000-00-00 00:00:00";
                                                        } else {
                                                            System.out.println("the value of " + taginfor1 + " : " + infor1.getTextContent());
                                                            salesDateStamp = infor1.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            // Recommendation settings; empty values are stored as
                                            // empty strings, and the tag names are matched as
                                            // written, ignoring only case.
                                            if (nodeName1.equalsIgnoreCase("RECOMMEND")) {
                                                org.w3c.dom.NodeList infor = child1.getChildNodes();
                                                System.out.println("the count rec: " + infor.getLength());
                                                for (int count = 0; count < infor.getLength(); count++) {
                                                    Node infor1 = infor.item(count);
                                                    String taginfor1 = infor1.getNodeName();

                                                    if (taginfor1.equalsIgnoreCase("BRANCHES_PRIBEVAN")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            recommendBranches = "";
                                                        } else {
                                                            System.out.println("the value of recomend " + taginfor1 + " : " + infor1.getTextContent());
                                                            recommendBranches = infor1.getTextContent();
                                                        }
                                                    }
                                                    if (taginfor1.equalsIgnoreCase("OTHER_BUSINES")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            recommendOtherBusiness = "";
                                                        } else {
                                                            System.out.println("the value of recomend 1 " + taginfor1 + " : " + infor1.getTextContent());
                                                            recommendOtherBusiness = infor1.getTextContent();
                                                        }
                                                    }
                                                }

                                            }
                                            // Point-of-sale settings; each empty element becomes
                                            // an empty string.
                                            if (nodeName1.equalsIgnoreCase("POS")) {
                                                org.w3c.dom.NodeList infor = child1.getChildNodes();
                                                System.out.println("~ POS section start: " + infor.getLength());
                                                for (int count = 0; count < infor.getLength(); count++) {
                                                    Node infor1 = infor.item(count);
                                                    String taginfor1 = infor1.getNodeName();
                                                    if (taginfor1.equalsIgnoreCase("POINTS_CUSTOMER")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            pointsCustomer = "";
                                                        } else {
                                                            System.out.println("~ POS section " + taginfor1 + " : " + infor1.getTextContent());
                                                            pointsCustomer = infor1.getTextContent();
                                                        }
                                                    }
                                                    if (taginfor1.equalsIgnoreCase("POINTS_RECOMMEND")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            pointsRecommend = "";
                                                        } else {
                                                            System.out.println("~ POS section " + taginfor1 + " : " + infor1.getTextContent());
                                                            pointsRecommend = infor1.getTextContent();
                                                        }
                                                    }
                                                    if (taginfor1.equalsIgnoreCase("MINIMUM_REDEEM")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            minimumRedeem = "";
                                                        } else {
                                                            System.out.println("t~ POS section " + taginfor1 + " : " + infor1.getTextContent());
                                                            minimumRedeem = infor1.getTextContent();
                                                        }
                                                    }
                                                    if (taginfor1.equalsIgnoreCase("POS_CURRENCY")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            posCurrency = "";
                                                        } else {
                                                            System.out.println("~ POS section " + taginfor1 + " : " + infor1.getTextContent());
                                                            posCurrency = infor1.getTextContent();
                                                        }
                                                    }
                                                    if (taginfor1.equalsIgnoreCase("LAST_UPDATE")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            lastUpdate = "";
                                                        } else {
                                                            System.out.println("~ POS section " + taginfor1 + " : " + infor1.getTextContent());
                                                            lastUpdate = infor1.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            // MENU_FLAG is stored exactly as received, with no
                                            // placeholder, so an empty element gives an empty
                                            // string.
                                            if (nodeName1.equalsIgnoreCase("MENU_FLAG")) {
                                                menuFlag = child1.getTextContent();
                                            }
                                            // Stamp settings; empty elements become empty strings.
                                            if (nodeName1.equalsIgnoreCase("STAMP")) {
                                                org.w3c.dom.NodeList infor = child1.getChildNodes();
                                                for (int count = 0; count < infor.getLength(); count++) {
                                                    Node infor1 = infor.item(count);
                                                    String taginfor1 = infor1.getNodeName();
                                                    if (taginfor1.equalsIgnoreCase("STAMP_TYPE")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            stampType = "";
                                                        } else {
                                                            System.out.println("~ POS section " + taginfor1 + " : " + infor1.getTextContent());
                                                            stampType = infor1.getTextContent();
                                                        }
                                                    }
                                                    if (taginfor1.equalsIgnoreCase("STAMP_REWARD")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            stampReward = "";
                                                        } else {
                                                            System.out.println("~ POS section " + taginfor1 + " : " + infor1.getTextContent());
                                                            stampReward = infor1.getTextContent();
                                                        }
                                                    }
                                                    if (taginfor1.equalsIgnoreCase("STAMP_CONDITION")) {
                                                        if (infor1.getTextContent().equals("")) {
                                                            stampCondition = "";
                                                        } else {
                                                            System.out.println("t~ POS section " + taginfor1 + " : " + infor1.getTextContent());
                                                            stampCondition = infor1.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Reached only when the whole profile was read without an
                                    // exception; storage follows below.
                                    System.out.println("commercial Profiler XML parser completed: ");
                                } catch (Exception ex) {
                                    System.out.println("exception in parsing:" + ex);
                                    resultMessage = "unknown exception";
                                    continue;
                                }
                                // Store the profile locally unless an active copy already exists
                                loadLocalRecords("SELECT ucid,profiler_status,profiler_type from commercial", profileUcid);
                                // Default outcome, kept when a previously removed profile is
                                // restored by an update.
                                String message = "commercial profiler installed successfully";
                                // Three cases: found and removed writes the profile over the local
                                // row; found but active stores nothing and reports that it already
                                // exists; not found inserts a new row.
                                if (found == true) {
                                    // The flags are cleared here because loadLocalRecords never
                                    // clears them; left set, they would make the next profile look
                                    // already present.
                                    found = false;
                                    if (removed == true) {
                                        removed = false;
                                        storeProfiles();
                                    } else {
                                        message = "commercial profiler already exist";
                                    }
                                } else {
                                    // installCommercialProfiler returns the success text only when
                                    // the insert reports success, otherwise an empty string.
                                    message = installCommercialProfiler();
                                }
                                // With several BUSINESS profilers, each stored profile overwrites
                                // this, so the caller sees the outcome of the last one.
                                resultMessage = message;
                            }
                        }
                    }
                }
            } else if (responseStatus.equalsIgnoreCase("ERROR")) {
                System.out.println("error returned:  " + response);
                String errors = "error#";
                DocumentBuilderFactory errorFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder errorBuilder = errorFactory.newDocumentBuilder();
                InputSource input = new InputSource(new StringReader(response));
                org.w3c.dom.Document errorDoc = errorBuilder.parse(input);
                // Takes child index 1 of the root and then index 1 of that node; in a reply
                // indented with whitespace, index 0 at each level is a whitespace text node, so
                // index 1 is the first element. A missing node throws, and the outer catch reports
                // unknown exception.
                Node errorNode = errorDoc.getFirstChild().getChildNodes().item(1).getChildNodes().item(1);
                // An error text of Invalid request gives resultMessage error#Invalid request.
                errors = errors + errorNode.getTextContent();
                resultMessage = errors;
            } else {
                System.out.println("unknown exception error:  " + response);
                resultMessage = "error1#" + response;
            }

        } catch (Exception ex) {
            System.out.println("Exception in parsing:" + ex);
            resultMessage = "unknown exception";
        } catch (NoClassDefFoundError ex) {
            System.out.println("No class found Exception in parsing:" + ex);
            resultMessage = "unknown exception";
        }
        // finished is set on every path except the cancellation return inside the loop.
        finished = true;
        // true is returned even after failures; outcomes are told apart only by resultMessage.
        return true;

    }

    /**
     * Runs on the main thread after doInBackground returns, and not at all if the task was
     * cancelled.
     */
    @Override
    protected void onPostExecute(Boolean result) {

        this.taskResult = result;
        if (listener != null) {
            // onComplete takes no arguments; the outcome is read from static fields such as
            // resultMessage.
            listener.onComplete();
        }
        // The listener is dropped after notification, so the task no longer refers to it.
        this.listener = null;
    }

    /**
     * Shows the first value passed to publishProgress as the new loading text; only values[0] is
     * used.
     */
    @Override
    protected void onProgressUpdate(String... values) {

        loadingMessage = values[0];
        if (listener != null) {
            listener.onProgress(loadingMessage);
        }
    }

    /**
     * Called instead of onPostExecute after cancellation; the listener is cleared without
     * onComplete being called.
     */
    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    /**
     * Packs the current statics, inserts them as a new commercial row through
     * ProfilerWriter.insertCommercial, and turns its status into the message that is stored in
     * resultMessage.
     */
    private static String installCommercialProfiler() {
        ArrayList<String> serverValues;
        String returnMessage = "";

        serverValues = collectProfileValues();
        System.out.println("arraylist size:" + serverValues.size());
        String status = ProfilerWriter.insertCommercial(appContext, serverValues);
        // Only the status text sucess, in any case, counts as success; any other text leaves
        // returnMessage empty.
        if (status.equalsIgnoreCase("sucess")) {
            returnMessage = "commercial profiler installed successfully";
        }
        System.out.println("Value is stored in db");
        return returnMessage;
    }

    /**
     * Writes the current statics over the existing local row through
     * ProfilerWriter.updateCommercial; in this class it is called only when the matching local row
     * was REMOVED.
     */
    private static void storeProfiles() {
        ArrayList<String> serverValues;
        serverValues = collectProfileValues();
        ProfilerWriter.updateCommercial(appContext, serverValues);
        System.out.println("Value is stored in db");
    }

    /**
     * Builds the 52-entry list handed to ProfilerWriter. Position is the only link between a value
     * and its meaning, so inserting, removing or reordering an entry shifts every later index.
     * Null entries are possible, for example profilerStatus after an empty PROFILER_STATUS, or any
     * field whose element never appeared in any reply.
     */
    private static ArrayList<String> collectProfileValues() {
        ArrayList<String> localArray = new ArrayList<String>();
        System.out.println("Array list started");
        // Index 0 is the profile's ucid, followed by type, rights, date stamp and status at 1 to
        // 4, and the header values at 5 to 8.
        localArray.add(profileUcid);
        localArray.add(profilerType);
        localArray.add(profilerRights);
        localArray.add(dateStamp);
        localArray.add(profilerStatus);
        localArray.add(pictureDateStamp);
        localArray.add(picture);
        localArray.add(textColor);
        localArray.add(bgColor);
        localArray.add(businessName);
        localArray.add(businessType);
        localArray.add(representative);
        localArray.add(title);
        localArray.add(phoneType);
        localArray.add(phoneValues);
        localArray.add(emailType);
        localArray.add(emailValues);
        localArray.add(address);
        localArray.add(blog);
        localArray.add(webUrl);
        localArray.add(netName);
        localArray.add(netUrl);
        localArray.add(imName);
        localArray.add(imValue);
        localArray.add(tradingHours);
        localArray.add(tagName);
        localArray.add(tagValue);
        localArray.add(infoState);
        localArray.add(infoText);
        localArray.add(infoDate);
        localArray.add(salesState);
        localArray.add(salesDate);
        localArray.add(salesLength);
        localArray.add(services);
        localArray.add(servicesDescription);
        // Indices 35 and 36 carry the two flags, followed by the informative and sales date stamps
        // at 37 and 38.
        localArray.add(infoFlag);
        localArray.add(salesFlag);
        localArray.add(infoDateStamp);
        localArray.add(salesDateStamp);
        // webName and businessDesc sit at 39 and 40, apart from webUrl at 19 and the other
        // business fields at 9 to 12; the recommendation values fill 41 and 42, and the POS, menu
        // and stamp values fill 43 to 51.
        localArray.add(webName);
        localArray.add(businessDesc);
        localArray.add(recommendBranches);
        localArray.add(recommendOtherBusiness);
        localArray.add(pointsCustomer);
        localArray.add(pointsRecommend);
        localArray.add(minimumRedeem);
        localArray.add(posCurrency);
        localArray.add(lastUpdate);
        localArray.add(menuFlag);
        localArray.add(stampType);
        localArray.add(stampReward);
        localArray.add(stampCondition);
        System.out.println("the value is 5:" + salesLength);
        System.out.println("Array list finished");
        System.out.println("The length of array list:  " + localArray.size());
        return localArray;
    }

    /**
     * Decodes file as a bitmap shrunk by a power-of-two sample size, so that neither side falls
     * much below 70 pixels unless it was smaller to begin with. It returns null when the file
     * cannot be opened, which downloadImage treats as a cache miss, and also when the file is not
     * a decodable image.
     */
    private Bitmap decodeScaledBitmap(File file) {
        int height = 70;
        int width = 70;

        Bitmap output = null;

        try {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass reads the image size into outWidth and outHeight without
            // allocating pixels; for an unreadable image they are -1, the loop below does nothing,
            // and the second decode returns null.
            options.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(file)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }

            // Calculate inSampleSize
            final int reqWidth = width;
            final int reqHeight = height;
            int inSampleSize = 1;
            // These start at the full image size and are halved on each loop step.
            int halfWidth = options.outWidth;
            int halfHeight = options.outHeight;

            // Halves while the next halving still keeps both sides at or above 70. For a 400x300
            // image, 200x150 gives 2, 100x75 gives 4, and 50 is below 70, so the sample size is 4
            // and the bitmap decodes at about 100x75. A 120x90 image stops at once, since 60 is
            // below 70, and decodes at full size.
            while ((halfWidth / 2) >= reqWidth && (halfHeight / 2) >= reqHeight) {
                halfWidth /= 2;
                halfHeight /= 2;
                inSampleSize *= 2;
            }

            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options options2 = new BitmapFactory.Options();
            // A new Options object is used, so inJustDecodeBounds is false and real pixels are
            // decoded.
            options2.inSampleSize = inSampleSize;

            try (FileInputStream imageStream = new FileInputStream(file)) {
                output = BitmapFactory.decodeStream(imageStream, null, options2);
            }
        } catch (IOException ex) {
            return null;
        }

        return output;
    }

    /**
     * Starts a background download of the picture at url into the image cache, after calling
     * remove on the cache for that url. It returns at once, and the caller's parsing continues
     * while the thread runs.
     */
    private void startImageDownload(final String url) {
        imageCache = new FileCache(appContext);

        imageCache.remove(url);
        // A plain thread, not tied to the task: cancelling the task does not stop it, and the
        // bitmap it produces is not kept; only the file written into the cache remains.
        final Thread downloadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                downloadImage(url);
            }
        });
        downloadThread.start();
    }

    /**
     * Returns the image from the cache file if it decodes; otherwise it downloads url into that
     * file and decodes it. On a download failure the file is deleted, so a later attempt does not
     * find a partial image, and null is returned.
     */
    private Bitmap downloadImage(String imageUrl) {
        // getFile gives the file for this url; the first decode succeeds only if a readable image
        // is already there.
        File imageFile = imageCache.getFile(imageUrl);
        Bitmap bitmap = decodeScaledBitmap(imageFile);

        if (bitmap != null) {
            return bitmap;
        }

        try {
            // Download the image
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Connect and read each time out after 30000 ms, that is 30 seconds, so a stalled
            // server makes the attempt fail into the catch.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            // The streams close before the finally block runs, and the connection is disconnected
            // whether the copy succeeds or throws.
            try (InputStream stream = connection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                StreamUtils.copy(stream, fileOutputStream);
            } finally {
                connection.disconnect();
            }
            // The freshly written file is decoded with the same 70-pixel scaling; a file that is
            // not an image still gives null.
            bitmap = decodeScaledBitmap(imageFile);

        } catch (Exception e) {
            e.printStackTrace();
            // Deletes the file after any failure, including a copy that stopped partway.
            imageFile.delete();
        }

        return bitmap;
    }

    /**
     * Reads ucid, profiler_status and profiler_type for every commercial row, and sets found and
     * removed for rows whose ucid equals xmlUcid. Row indices 0, 1 and 2 follow the column order
     * of query, so a query with another column order would fill the arrays wrongly. found and
     * removed are only ever set here, never cleared.
     */
    private static void loadLocalRecords(String query, String xmlUcid) {
        LoyaltyDatabase loyDatabase = LoyaltyDatabase.getInstance(appContext);
        try {
            // A failed prepare is logged, and the method carries on to open the database anyway.
            loyDatabase.prepareDatabase();
        } catch (IOException ioe) {
            System.out.println("Error in creating the database: " + ioe);
        }
        loyDatabase.openDatabase();
        // Passing null binds no parameters, matching the fixed query the caller supplies.
        ArrayList<ArrayList<String>> arr = loyDatabase.query(query, null);
        ucids = new String[arr.size()];
        statuses = new String[arr.size()];
        profilerTypes = new String[arr.size()];
        // Every row is checked, so several rows with the same ucid all count, and removed becomes
        // true if any one of them is REMOVED.
        for (int j = 0; j < arr.size(); j++) {
            ArrayList<String> row = arr.get(j);
            try {
                ucids[j] = row.get(0);
                statuses[j] = row.get(1);
                profilerTypes[j] = row.get(2);
                // Exact, case-sensitive comparison of the ucid, unlike the case-insensitive status
                // check below it.
                if (ucids[j].equals(xmlUcid)) {
                    found = true;
                    System.out.println("have same UCID");
                    if (statuses[j].equalsIgnoreCase("REMOVED")) {
                        System.out.println("Found that value Remove");
                        removed = true;
                    }
                }
            } catch (Exception ex) {
                System.out.println("error " + ex);
            }
        }
        // Closed before returning; each call prepares and opens the database again.
        loyDatabase.close();
    }

    /**
     * Sets pictureChanged to YES when the picture must be fetched again: the local non-removed row
     * for xmlUcid has a different picture_date_stamp, or there is not exactly one such row. A ucid
     * that is not 8 characters long is never looked up and gives NO.
     */
    public static void checkPictureChanged(String xmlStamp, String xmlUcid) {
        System.out.println("database Access1");
        LoyaltyDatabase loyDatabase = LoyaltyDatabase.getInstance(appContext);
        try {
            loyDatabase.prepareDatabase();
        } catch (IOException ioe) {
            System.out.println("Error in creating the database: " + ioe);
        }
        // android.database.SQLException is unchecked; catching it lets the method continue, and
        // the query below then runs on whatever state openDatabase left behind.
        try {
            loyDatabase.openDatabase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        System.out.println("inside the  db pictere is");
        // NO is set first, so a ucid that fails the length check below leaves the result at NO.
        pictureChanged = "NO";
        // For example AB12CD34 is looked up, while a ucid of 7 or 9 characters gives NO without
        // any query.
        if (xmlUcid.length() == 8) {
            // The ucid is bound as a parameter and removed rows are excluded, so a profile whose
            // only row is REMOVED counts as having no stored picture.
            String query = "SELECT picture_date_stamp from commercial where profiler_status <> 'REMOVED' AND ucid=?";
            ArrayList<ArrayList<String>> pictureArr = loyDatabase.query(query, new String[]{xmlUcid});
            System.out.println("size is: " + pictureArr.size());
            System.out.println("check not  reutn");
            // With exactly one row, equal stamps compared ignoring case mean NO and anything else
            // means YES; a stored stamp s1 against a reply stamp s2 gives YES.
            if (pictureArr.size() == 1) {
                ArrayList<String> arr = pictureArr.get(0);
                String dateStamp = arr.get(0);
                if (dateStamp.equalsIgnoreCase(xmlStamp)) {
                    System.out.println("check nowo reutn 0");
                    pictureChanged = "NO";
                } else {
                    System.out.println("check nowo reutn 1");
                    pictureChanged = "YES";
                }
            } else {
                System.out.println("check nowo reutn 2");
                pictureChanged = "YES";
            }
            System.out.println("check nowo reutn" + pictureChanged);
        }

        // Closes the database whether or not a query ran.
        loyDatabase.close();
    }

}
