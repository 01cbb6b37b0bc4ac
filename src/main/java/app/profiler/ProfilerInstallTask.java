/*
 * Fetches one profiler record from a SOAP service, decrypts the XML reply with AesCipher keyed by
 * the requested UCID, copies its elements into static fields and writes them to the local
 * LoyaltyDatabase through ProfilerWriter. A caller constructs the task with a Context, calls
 * startInstall to fill the request fields and pick the SOAP method, then executes it.
 * doInBackground does the call, the parsing and the database work. The reply's PROFILER_TYPE picks
 * the path: own_personal fills the personal table and BUSINESS fills the commercial table. The
 * outcome is left as text in resultMessage, and almost all state is static, so tasks running at
 * the same time share and overwrite it.
 */
package app.profiler;

import android.content.Context;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pribevan.MainActivity.FileCache;
import com.pribevan.MainActivity.online_profiler_installation_screen;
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Runs with no input parameters, String progress values and a Boolean result. doInBackground
 * returns false only when it is cancelled while walking PROFILER elements, and true in every other
 * case, failures included. A caller must therefore read resultMessage, not the Boolean, to learn
 * whether the install worked.
 */
public final class ProfilerInstallTask extends AsyncTask<Void, String, Boolean> {

    /**
     * Service namespace and endpoint. startInstall sets both from MainActivity.posServerUrl, so
     * until it has run they are null and the request would be built with null values.
     */
    private static String NAMESPACE;
    private static String URL;
    private final static String SOAP_ACTION_GETPROFILER = "urn:server#getProfiler";
    /**
     * Action and method pair used when the input UCID carries the P- prefix; see startInstall.
     */
    private final static String SOAP_ACTION_GETPRODUCTPROFILER = "urn:server#getProductPribevan";
    private final static String METHOD_NAME_GETPROFILER = "getProfiler";
    private final static String METHOD_NAME_GETPRODUCTPROFILER = "getProductPribevan";
    /**
     * The currently selected SOAP action and method name. They are static, so each startInstall
     * call changes them for every instance; until the first call they hold the getProfiler pair.
     */
    private static String SOAP_ACTION = SOAP_ACTION_GETPROFILER;
    private static String METHOD_NAME = "getProfiler";
    /**
     * Text shown by the listener. The constructor loads it from a string resource, and it is
     * replaced by the first value of each progress update.
     */
    private String progressText;

    /**
     * Receives the progress text and the completion call. onPostExecute and onCancelled set it to
     * null, so no callback reaches it after the task has ended.
     */
    private com.pribevan.MainActivity.InstallListener progressListener;
    SoapSerializationEnvelope soapEnvelope;
    /**
     * Stays null until onPostExecute stores the result. A non-null value lets startInstall tell a
     * reused, already finished instance to report completion at once.
     */
    private Boolean taskResult;
    String key = "aaaaa";
    /**
     * Created anew by each startDownload call and read by fetchPicture on the download thread.
     */
    private FileCache pictureCache;

    /**
     * Request parameters that startInstall copies in and doInBackground sends. They are static, so
     * they keep the values of the most recent call.
     */
    public static String installationType = "";
    public static String profilerType = "";
    public static String ucid = "";
    public static String password = "";
    /**
     * checkProfilerExists sets this to true when a query returns a matching UCID. That method
     * never sets it back to false, so each caller clears it after acting on a true value.
     */
    public static boolean profilerExists = false;

    /**
     * Commercial header values from the BUSINESS branch. The UCID, type, rights, date stamp and
     * status become the first five entries of buildCommercialList.
     */
    public static String commercialRights;
    public static String commercialDateStamp;
    public static String commercialStatus;
    public static String commercialUcid;
    public static String commercialProfilerType;
    /**
     * JSON description of the device, sent as DEVICEDETAILS. startInstall fills it only for Own
     * installs, so any other install type sends whatever the field last held, which starts as the
     * empty string.
     */
    static String deviceDetails = "";
    /**
     * Set by the constructor and used by the static database helpers and the picture cache. The
     * Context of the most recently constructed task is the one they all use.
     */
    public static Context context;
    static String extraIdentifier;
    public static String languageCode;
    public static String personalRights;
    public static String personalDateStamp;
    public static String personalStatus;
    public static String profilerTypeText;
    public static String firstName;
    public static String middleName;
    public static String lastName;
    public static String address;
    public static String mobileNumber;
    public static String telephoneNumber;
    static String accountEmailText;
    /**
     * checkExistingRecords raises both flags for a matching personal row: removedFlag when the
     * row's status is REMOVED, and ownCorporateFlag when its type is own_personal or
     * own_corporate.
     */
    public static boolean removedFlag = false;
    public static boolean ownCorporateFlag = false;
    public static String ownPribevanId;
    public static String ownPersonalFlag;
    public static String geoLatitude;
    public static String geoLongitude;
    /**
     * Column arrays built again on each call, one slot per returned row. checkProfilerExists fills
     * existingUcids and checkExistingRecords fills the other three.
     */
    public static String[] existingUcids;
    public static String[] ucidList;
    public static String[] statusList;
    public static String dateTaken;
    public static String[] typeList;
    public static String titleName;
    public static String representativeName;
    public static String personalAddress;
    public static String personalEmail;
    public static String personalEmail1;
    public static String personalTemplate;
    public static String personalEmailType;
    public static String personalEmailValues;
    public static String website;
    public static String netStatus;
    public static String netName;
    public static String netUrl;
    public static String imName;
    public static String imValue;
    public static String blog;
    public static String personalBlogUrl;
    public static String languages;
    public static String hobbies;
    public static String sport;
    public static String clubName;
    public static String sex;
    public static String jobTitle;
    public static String university;
    public static String birthDate;
    public static String cityBorn;
    public static String countryBorn;
    public static String nationality;
    public static String employer;
    public static String personalPicture;
    public static String personalPictureDateStamp;
    public static String videoTitle;
    public static String videoUrl;
    /**
     * Both default to NO. They are copied into the 36th and 37th entries of buildCommercialList.
     */
    public static String commercialVisibleFlag = "NO";
    public static String personalVisibleFlag = "NO";
    public static String personalUcid;
    public static String textColor;
    public static String bgColor;
    public static String picture;
    public static String pictureDateStamp;
    public static String businessName;
    public static String businessType;
    public static String businessRepresentative;
    public static String businessTitle;
    public static String phoneType;
    public static String phoneValues;
    public static String emailType;
    public static String emailValues;
    public static String homeAddress;
    public static String businessDescription;
    public static String webUrl;
    public static String webName;
    public static String commercialNetName;

    public static String commercialNetUrl;
    public static String commercialImName;
    public static String commercialImValue;
    public static String tradingHours;
    public static String tagName;
    public static String tagValue;

    public static String infoState;
    public static String infoText;
    public static String infoDate;
    public static String salesState;
    public static String salesDate;
    public static String salesLength;
    public static String infoDateStamp;
    public static String salesDateStamp;
    public static String pribevanBranches;
    public static String otherBusiness;
    /**
     * POS and stamp settings from the BUSINESS reply. Unlike most fields, empty text is stored
     * here as the empty string, not a space.
     */
    static String pointsCustomer;
    static String posCurrency;
    static String lastUpdate;
    static String stampType;
    static String stampReward;
    public static String personalDummy;
    public static String phoneTypeContact;
    public static String phoneValuesContact;
    public static String servicesName;
    public static String servicesDescription;
    static String pointsRecommend;
    static String minimumRedeem;
    static String menuFlag;
    static String stampCondition;

    /**
     * Prepares a run without starting it; execute must follow. The endpoint and SOAP method are
     * set from the input on every call. When a listener is given, it also stores the listener,
     * copies the arguments into the static request fields, gathers device details for Own installs
     * and records the language and time.
     */
    public void startInstall(com.pribevan.MainActivity.InstallListener progressListener, String installationTypes,
                             String profilerTypes, String input, String password1, String ownPribevanIds,
                             String ownPersonalFlags, String geoLatitudes, String geoLongitudes, String extraIdentifiers, Context context1) {
       String ucids = input;
        URL = NAMESPACE = MainActivity.posServerUrl;
        // A P- prefix selects the product method and is stripped, so P-AB12 becomes AB12. replace
        // removes every occurrence, not only the leading one, so P-AB-P-12 becomes AB-12; trim
        // then drops surrounding spaces.
        if(ucids.startsWith("P-"))
        {
            SOAP_ACTION = SOAP_ACTION_GETPRODUCTPROFILER;
            METHOD_NAME = METHOD_NAME_GETPRODUCTPROFILER;
            ucids = ucids.replace("P-", "").trim();
        }
        else {
            SOAP_ACTION = SOAP_ACTION_GETPROFILER;
            METHOD_NAME = METHOD_NAME_GETPROFILER;
        }
        this.progressListener = progressListener;
        // The log line prints four asterisks in place of the password.
        System.out.println("the values are: " + installationTypes + "  " + profilerTypes + "  " + ucids + " " + "****");

        // The argument copies below happen only when the listener is non-null. With a null
        // listener, the static request fields keep their earlier values, while the endpoint and
        // method chosen above still change.
        if (progressListener != null) {
            // Shows the constructor's loading text before the task starts.
            progressListener.updateProgress(progressText);
            System.out.println("the values are:dfsdff " + installationTypes + "  " + profilerTypes + "  " + ucids + " " + "****");
            installationType = installationTypes;
            profilerType = profilerTypes;
            ucid = ucids;
            password = password1;
            ownPribevanId = ownPribevanIds;
            ownPersonalFlag = ownPersonalFlags;
            geoLatitude = geoLatitudes;
            geoLongitude = geoLongitudes;
            extraIdentifier = extraIdentifiers;
            // Replaces the ownPersonalFlags value stored a few lines up with the result of
            // MainActivity.loadOwnUcid, and that result is what goes out as OWN_PERSONAL.
            ownPersonalFlag = MainActivity.loadOwnUcid();
            System.out.println("~Profiler type is." + installationType);
            // Device details are collected only when the install type equals Own, ignoring case.
            if (installationType.equalsIgnoreCase("Own")) {
                try {
                    String manufactureText = Build.MANUFACTURER;
                    String phoneModelText = Build.MODEL;
                    String OSVersionText = Build.VERSION.RELEASE;
                    int versionCodeText = Build.VERSION.SDK_INT;
                    Locale locale = Locale.getDefault();
                    String devicelanguageText = locale.getDisplayLanguage();
                    // The IMEI key gets a new random UUID on every call, not a hardware
                    // identifier.
                    String IMEICodeText = UUID.randomUUID().toString();
                    // The number and operator entries are sent as empty strings, and the account
                    // email as a fixed text.
                    String networkOperatorNameText = "";
                    String networkTypeText = "";
                    String simOperatorCodeText = "";
                    accountEmailText = "not able to get";
                    JSONObject json = new JSONObject();
                    try {
                        json.put("OS", "ANDROID");
                        json.put("Manufacture", manufactureText);
                        json.put("Device Model", phoneModelText);
                        json.put("OS Version", OSVersionText);
                        json.put("Sdk version", versionCodeText);
                        json.put("Device language", devicelanguageText);
                        json.put("IMEI", IMEICodeText);
                        json.put("Mobile no", networkOperatorNameText);
                        json.put("Mobile Operator", networkTypeText);
                        json.put("Operator name", simOperatorCodeText);
                        json.put("Account email", accountEmailText);
                        Log.e("1Json Data","1Json Data For Home is  : "+json.toString());
                        // Assigned only if every put succeeded. If put throws, deviceDetails keeps
                        // its earlier value and only a stack trace is printed.
                        deviceDetails = json.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    System.out.println("device info not able to get." + e);
                }

            } else {
                System.out.println("Not a Own corporate");
            }
            // Language and timestamp are worked out again on each call and sent as LANGUAGE and
            // DATETAKEN.
            languageCode = MainActivity.detectLanguageCode();
            dateTaken = MainActivity.getCurrentDateTime();
            System.out.println("task language: " + languageCode);

            // A non-null taskResult means onPostExecute has already run on this instance, so the
            // listener is told at once that the task has finished.
            if (taskResult != null)
            {
                System.out.println("the values are: " + installationTypes + "  " + profilerTypes + "  " + ucids + " " + "****");
                this.progressListener.onTaskCancelled();
            }
        }


    }

    /**
     * Stores the Context in the static field used by the database helpers and the picture cache,
     * and loads the loading message. getString needs a real Context, so a null argument throws
     * here.
     */
    public ProfilerInstallTask(Context context) {
        this.context = context;
        this.progressText = context.getString(R.string.loading_wait_var);
    }

    /**
     * Reply text. It starts as the raw service output, is then decrypted and has its apostrophe
     * entities replaced, and every later parse reads this same string.
     */
    String responseXml = "";

    String statusText = "";
    /**
     * Outcome text for the caller: a personal or commercial success message, personal profiler
     * already exist, personal own profiler already exist, error# followed by the server's text, or
     * unknown exception. If an OK reply has no PROFILER_TYPE, or a type that is neither
     * own_personal nor BUSINESS, nothing assigns it and the previous run's text remains.
     */
    public static String resultMessage;

    /**
     * Set to true at the end of doInBackground and on a commercial parse error. A cancelled run
     * returns without setting it.
     */
    boolean taskFinished;

    /**
     * Sends the request, decrypts and parses the reply and writes the database, all on the
     * background thread. Every failure becomes text in resultMessage rather than a thrown
     * exception.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            System.out.println("~~ value check aug24 the values are in background. "+ installationType+ ",  " + profilerType
                    + ",  " + ucid + ", " + "****" + ", " + ownPribevanId
                    + ", " + ownPersonalFlag + ", " + geoLatitude + ", " + geoLongitude +", "+deviceDetails+", "+languageCode);

            // The parameters sit inside a nested object with the same method name. That object is
            // then added to the outer request under that name, so the service receives them one
            // level down.
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            SoapObject property = new SoapObject(NAMESPACE, METHOD_NAME);
            property.addProperty("INSTALLATION_TYPE", installationType);
            property.addProperty("PROFILER_TYPE", profilerType);
            property.addProperty("UCID", ucid);
            property.addProperty("PASSWORD", password);
            // The own-id parameter is added only for Own installs. Every other parameter is sent
            // for all install types.
            if (installationType.equalsIgnoreCase("Own")) {
                property.addProperty("OWN_PRIBEVAN", ownPribevanId);
            }
            property.addProperty("OWN_PERSONAL", ownPersonalFlag);
            property.addProperty("GEOLAT", geoLatitude);
            property.addProperty("GEOLONG", geoLongitude);
            property.addProperty("DATETAKEN", dateTaken);
            property.addProperty("DEVICEDETAILS", deviceDetails);
            property.addProperty("LANGUAGE", languageCode);

            request.addProperty(METHOD_NAME, property);
            // SOAP 1.1 envelope. transportSE.call blocks until the server answers or fails, and
            // any network error drops to the outer catch as unknown exception.
            soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapEnvelope.setOutputSoapObject(request);

            HttpTransportSE transportSE = new HttpTransportSE(URL);
            transportSE.call(SOAP_ACTION, soapEnvelope);

            // The reply body must be a String. Any other type throws ClassCastException, which
            // ends the run as unknown exception.
            responseXml = (String) soapEnvelope.getResponse();
            System.out.println("output value before replacing &:  " + responseXml);
            // Decryption is keyed by the UCID after the P- prefix was stripped, which is the same
            // string the server received.
            AesCipher cipher = new AesCipher(ucid);
            responseXml = cipher.decrypt(responseXml);
            // replaceAll turns the numeric entity for an apostrophe into the character itself
            // before parsing, so it&#039;s becomes it's.
            responseXml = responseXml.replaceAll("&#039;","'");

            System.out.println("output value:  ");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource(new StringReader(responseXml));
            Document document = documentBuilder.parse(inputSource);
            // The status is the text of the root element's first child node. The reply must
            // therefore open its root with the status element and no whitespace, because a
            // whitespace text node would be read instead; for example, <R><S>OK</S>...</R> gives
            // OK.
            statusText = document.getFirstChild().getFirstChild().getTextContent();
            if (statusText.equalsIgnoreCase("OK")) {
                System.out.println("correct: ");
                factory = DocumentBuilderFactory.newInstance();
                System.out.println("output value query:  ");
                // Parses the same text again, this time from its bytes in the platform's default
                // charset, instead of reusing document.
                InputStream inputStream = new ByteArrayInputStream(responseXml.getBytes());
                documentBuilder = factory.newDocumentBuilder();
                Document document1 = documentBuilder.parse(new InputSource(inputStream));
                Element rootElement1 = document1.getDocumentElement();
                // getElementsByTagName returns every PROFILER descendant at any depth, in document
                // order.
                NodeList nodes = rootElement1.getElementsByTagName("PROFILER");
                System.out.println("total length: " + nodes.getLength());
                for (int i = 0; i < nodes.getLength(); i++) {
                    // Cancellation is checked once per PROFILER element. Returning false here
                    // skips taskFinished and the database writes for the remaining elements.
                    if (isCancelled()) {
                        return false;
                    }
                    Node node = nodes.item(i);
                    // Child lists include whitespace text nodes named #text, which match none of
                    // the tag names below and so change nothing.
                    NodeList nodeList = node.getChildNodes();

                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Node node1 = nodeList.item(j);
                        String nodeText = node1.getNodeName();

                        // EMPLOYEE children fill the representative, title, address, e-mail,
                        // mobile and telephone fields. node2 and node3 refer to the same child.
                        if (nodeText.equalsIgnoreCase("EMPLOYEE")) {
                            NodeList nodeList1 = node1.getChildNodes();
                            for (int k = 0; k < nodeList1.getLength(); k++) {
                                Node node2 = nodeList1.item(k);
                                Node node3 = nodeList1.item(k);
                                String nodeText1 = node3.getNodeName();
                                if (nodeText1.equalsIgnoreCase("REPRESENTATIVE")) {
                                    if (node2.getTextContent().equals("")) {
                                        // Empty text is stored as a single space, the rule for
                                        // most fields in this method. A few groups use the empty
                                        // string instead, and date fields use 0000-00-00 00:00:00.
                                        representativeName = " ";
                                    } else {
                                        System.out.println("the value of " + nodeText1 + " : " + node3.getTextContent());
                                        representativeName = node3.getTextContent();
                                        // The parser has already decoded entities, so &amp;
                                        // survives only if the reply escaped it twice. &amp;amp;
                                        // in the XML becomes &amp; in the text, and this line
                                        // turns it into &.
                                        representativeName = representativeName.replace("&amp;","&");
                                    }
                                }
                                if (nodeText1.equalsIgnoreCase("TITLE")) {
                                    if (node2.getTextContent().equals("")) {
                                        titleName = " ";
                                    } else {
                                        System.out.println("the value of " + nodeText1 + " : " + node3.getTextContent());
                                        titleName = node3.getTextContent();
                                    }

                                }
                                if (nodeText1.equalsIgnoreCase("ADDRESS")) {
                                    if (node2.getTextContent().equals("")) {
                                        address = " ";
                                    } else {
                                        System.out.println("the value of "+nodeText1+" : "+node3.getTextContent());
                                        personalAddress = node3.getTextContent();
                                    }
                                }
                                if (nodeText1.equalsIgnoreCase("EMAIL")) {
                                    if (node2.getTextContent().equals("")) {
                                        personalEmail = " ";

                                    } else {
                                        System.out.println("the value of " + nodeText1 + " : " + node3.getTextContent());
                                        personalEmail = node3.getTextContent();

                                    }
                                }

                                if (nodeText1.equalsIgnoreCase("MOBILE")) {
                                    if (node2.getTextContent().equals("")) {
                                        mobileNumber = " ";

                                    } else {
                                        System.out.println("the value of :" + nodeText1 + " : " + node3.getTextContent());
                                        mobileNumber = node3.getTextContent();

                                    }
                                }
                                if (nodeText1.equalsIgnoreCase("TELEPHONE")) {
                                    if (node2.getTextContent().equals("")) {
                                        telephoneNumber = " ";

                                    } else {
                                        System.out.println("the value of " + nodeText1 + " : " + node3.getTextContent());
                                        telephoneNumber = node3.getTextContent();

                                    }
                                }

                            }

                        }

                        // PROFILER_TYPE is read from its first child node. An element with no
                        // children throws NullPointerException, which ends the run as unknown
                        // exception.
                        if (nodeText.equalsIgnoreCase("PROFILER_TYPE")) {

                            System.out.println("tha value of " + nodeText + " : " + node1.getFirstChild().getNodeValue());
                            profilerTypeText = node1.getFirstChild().getNodeValue();

                            System.out.println("~~ alex profiler type check." + profilerTypeText);
                            // own_personal, in any case, starts the personal path. It parses the
                            // whole reply again and walks every PROFILER element. With several
                            // PROFILER elements, each one whose PROFILER_TYPE is own_personal
                            // repeats this whole path, database writes included.
                            if (profilerTypeText.equalsIgnoreCase("own_personal")) {
                                try {
                                    DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();

                                    byte[] bytes = responseXml.getBytes();
                                    InputStream inputStream1 = new ByteArrayInputStream(bytes);
                                    documentBuilder = factory1.newDocumentBuilder();
                                    Document document2 = documentBuilder.parse(new InputSource(inputStream1));
                                    Element rootElement2 = document2.getDocumentElement();
                                    NodeList nodes1 = rootElement2.getElementsByTagName("PROFILER");
                                    System.out.println("total length: " + nodes1.getLength());
                                    for (int s = 0; s < nodes1.getLength(); s++) {
                                        Node node4 = nodes1.item(s);
                                        NodeList nodes2 = node4.getChildNodes();
                                        for (int r = 0; r < nodes2.getLength(); r++) {
                                            Node node5 = nodes2.item(r);
                                            String nodeText3 = node5.getNodeName();
                                            // The UCID lookup against the personal table runs as
                                            // soon as the element is met. The flag it sets is read
                                            // only after the loop, so the order of elements inside
                                            // PROFILER does not matter for it.
                                            if (nodeText3.equalsIgnoreCase("UCID")) {
                                                System.out.println("tha value of "+nodeText3+" : "+node5.getTextContent());
                                                personalUcid = node5.getTextContent();
                                                checkProfilerExists("SELECT ucid from personal",personalUcid);
                                            }
                                            if (nodeText3.equalsIgnoreCase("PROFILER_TYPE")) {
                                                System.out.println("tha value of "+nodeText3+" : "+node5.getTextContent());
                                                // Overwrites the type with the element's raw text,
                                                // which buildPersonalList stores as its second
                                                // entry.
                                                profilerTypeText = node5.getTextContent();
                                            }
                                            if (nodeText3.equalsIgnoreCase("PROFILER_RIGHTS")) {
                                                System.out.println("tha value of "+nodeText3+" : "+node5.getTextContent());
                                                personalRights = node5.getTextContent();
                                            }
                                            if (nodeText3.equalsIgnoreCase("DATE_STAMP")) {

                                                System.out.println("tha value of "+nodeText3+" : "+node5.getTextContent());
                                                // An empty or single-space stamp becomes the zero
                                                // timestamp 0000-00-00 00:00:00. Any other text is
                                                // stored as given.
                                                if (node5.getTextContent().equals("")) {
                                                    personalDateStamp = "0000-00-00 00:00:00";
                                                    System.out.println("null value from the database");
                                                } else if(node5.getTextContent().equals(" ")) {
                                                    personalDateStamp = "0000-00-00 00:00:00";
                                                    System.out.println("null value from the database");
                                                }
                                                else{
                                                    personalDateStamp = node5.getTextContent();
                                                }
                                            }
                                            if (nodeText3.equalsIgnoreCase("PROFILER_STATUS")) {

                                                System.out.println("tha value of "+nodeText3+" : "+node5.getTextContent());
                                                personalStatus = node5.getTextContent();
                                            }
                                            // PERSONAL holds nested groups. Each matching child
                                            // overwrites its field, so when a tag repeats only its
                                            // last occurrence is kept.
                                            if (nodeText3.equalsIgnoreCase("PERSONAL")) {

                                                NodeList nodes3 = node5.getChildNodes();
                                                System.out.println("the count: "+nodes3.getLength());
                                                for (int t = 0; t < nodes3.getLength(); t++) {
                                                    Node node6 = nodes3.item(t);
                                                    String nodeText4 = node6.getNodeName();
                                                    if (nodeText4.equalsIgnoreCase("NAME")) {
                                                        NodeList nodes4 = node6.getChildNodes();
                                                        for (int u = 0; u < nodes4.getLength(); u++) {
                                                            Node node7 = nodes4.item(u);
                                                            String nodeText5 = node7.getNodeName();
                                                            // FIRST_NAME is stored as given, even when empty. If
                                                            // the reply has no FIRST_NAME, firstName keeps its
                                                            // earlier value; a null value there makes
                                                            // buildPersonalList throw, and the surrounding catch
                                                            // reports that as unknown exception.
                                                            if (nodeText5.equalsIgnoreCase("FIRST_NAME")) {
                                                                firstName = node7.getTextContent();
                                                                System.out.println("the first name: "+node7.getTextContent());
                                                            }
                                                            if (nodeText5.equalsIgnoreCase("MIDDLE_NAME")) {
                                                                if(node7.getTextContent().equals(""))
                                                                {
                                                                    middleName = " ";
                                                                }
                                                                else {
                                                                    middleName = node7.getTextContent();
                                                                    System.out.println("the middle name: "+node7.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText5.equalsIgnoreCase("LAST_NAME")) {
                                                                if(node7.getTextContent().equals(""))
                                                                {
                                                                    lastName = " ";
                                                                }
                                                                else {
                                                                    lastName = node7.getTextContent();
                                                                    System.out.println("the last name: "+node7.getTextContent());
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // getTextContent joins the text of the element and
                                                    // all its descendants, so a structured ADDRESS is
                                                    // stored as one flat string.
                                                    if (nodeText4.equalsIgnoreCase("ADDRESS")) {
                                                        if (node6.getTextContent().equals("")) {
                                                            address = " ";

                                                        } else {
                                                            System.out.println("the value of " + nodeText4 + " : " + node6.getFirstChild().getTextContent());
                                                            address = node6.getTextContent().toString();

                                                        }
                                                    }
                                                    // Only one phone type and value pair is kept. When
                                                    // PHONE_TYPE or PHONE_VALUES repeats, the last one
                                                    // wins.
                                                    if (nodeText4.equalsIgnoreCase("TEL_NUMBERS")) {
                                                        NodeList nodes5 = node6.getChildNodes();
                                                        System.out.println("the count: "+nodes3.getLength());
                                                        System.out.println("length of childs under TEL_NUMBERS: "+nodes5.getLength());
                                                        for (int v = 0; v < nodes5.getLength(); v++) {
                                                            Node node8 = nodes5.item(v);
                                                            String nodeText6 = node8.getNodeName();
                                                            System.out.println("the child name: "+nodeText6);
                                                            if (nodeText6.equalsIgnoreCase("PHONE_TYPE")) {
                                                                if(node8.getTextContent().equals(""))
                                                                {
                                                                    phoneTypeContact = " ";
                                                                }
                                                                else {
                                                                    phoneTypeContact = node8.getTextContent();
                                                                    System.out.println("the phone types are: "+node8.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText6.equalsIgnoreCase("PHONE_VALUES")) {
                                                                if(node8.getTextContent().equals(""))
                                                                {
                                                                    phoneValuesContact = " ";
                                                                }
                                                                else {
                                                                    phoneValuesContact = node8.getTextContent();
                                                                    System.out.println("the phone values are "+node8.getTextContent());
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (nodeText4.equalsIgnoreCase("EMAILS")) {
                                                        NodeList nodes6 = node6.getChildNodes();
                                                        for (int w = 0; w < nodes6.getLength(); w++) {
                                                            Node node9 = nodes6.item(w);
                                                            String nodeText7 = node9.getNodeName();
                                                            if (nodeText7.equalsIgnoreCase("PERSONAL_EMAIL1")) {
                                                                if(node9.getTextContent().equals(""))
                                                                {
                                                                    personalEmail1 = " ";
                                                                }
                                                                else {
                                                                    personalEmail1 = node9.getTextContent();
                                                                    System.out.println("the personal email: "+node9.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText7.equalsIgnoreCase("EMAIL_TYPE")) {
                                                                if(node9.getTextContent().equals(""))
                                                                {
                                                                    personalEmailType = " ";
                                                                }
                                                                else {
                                                                    personalEmailType = node9.getTextContent();
                                                                    System.out.println("the email types are: "+node9.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText7.equalsIgnoreCase("EMAIL_VALUES")) {
                                                                if(node9.getTextContent().equals(""))
                                                                {
                                                                    personalEmailValues = " ";
                                                                }
                                                                else {
                                                                    personalEmailValues = node9.getTextContent();
                                                                    System.out.println("the email values are: "+node9.getTextContent());
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // SOCIAL has plain WEBSITE and BLOG values, plus IM
                                                    // and NETWORKS groups one level deeper. As
                                                    // elsewhere, repeated entries overwrite one another.
                                                    if (nodeText4.equalsIgnoreCase("SOCIAL")) {
                                                        NodeList nodes7 = node6.getChildNodes();
                                                        for (int x = 0; x < nodes7.getLength(); x++) {
                                                            Node node10 = nodes7.item(x);
                                                            String nodeText8 = node10.getNodeName();
                                                            if (nodeText8.equalsIgnoreCase("WEBSITE")) {
                                                                if(node10.getTextContent().equals(""))
                                                                {
                                                                    website = " ";
                                                                }
                                                                else {
                                                                    website = node10.getTextContent();
                                                                    System.out.println("the website: "+node10.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText8.equalsIgnoreCase("BLOG")) {
                                                                if(node10.getTextContent().equals(""))
                                                                {
                                                                    blog = " ";
                                                                }
                                                                else {
                                                                    blog = node10.getTextContent();
                                                                    System.out.println("the blog: "+node10.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText8.equalsIgnoreCase("IM")) {
                                                                NodeList nodes8 = node10.getChildNodes();
                                                                for (int y = 0; y < nodes8.getLength(); y++) {
                                                                    Node node11 = nodes8.item(y);
                                                                    String nodeText9 = node11.getNodeName();
                                                                    if (nodeText9.equalsIgnoreCase("IM_NAME")) {
                                                                        if(node11.getTextContent().equals(""))
                                                                        {
                                                                            imName = " ";
                                                                        }
                                                                        else {
                                                                            imName = node11.getTextContent();
                                                                            System.out.println("the IM name: "+node11.getTextContent());
                                                                        }
                                                                    }
                                                                    if (nodeText9.equalsIgnoreCase("IM_VALUE")) {
                                                                        if(node11.getTextContent().equals(""))
                                                                        {
                                                                            imValue = " ";
                                                                        }
                                                                        else {
                                                                            imValue = node11.getTextContent();
                                                                            System.out.println("the Im_value: "+node11.getTextContent());
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            if (nodeText8.equalsIgnoreCase("NETWORKS")) {
                                                                NodeList nodes9 = node10.getChildNodes();
                                                                for (int z = 0; z < nodes9.getLength(); z++) {
                                                                    Node node12 = nodes9.item(z);
                                                                    String nodeText10 = node12.getNodeName();
                                                                    if (nodeText10.equalsIgnoreCase("NET_STATUS")) {
                                                                        if(node12.getTextContent().equals(""))
                                                                        {
                                                                            netStatus = " ";
                                                                        }
                                                                        else {
                                                                            netStatus = node12.getTextContent();
                                                                            System.out.println("the net status: "+node12.getTextContent());
                                                                        }
                                                                    }
                                                                    if (nodeText10.equalsIgnoreCase("NET_NAME")) {
                                                                        if(node12.getTextContent().equals(""))
                                                                        {
                                                                            netName = " ";
                                                                        }
                                                                        else {
                                                                            netName = node12.getTextContent();
                                                                            System.out.println("the net name: "+node12.getTextContent());
                                                                        }
                                                                    }
                                                                    if (nodeText10.equalsIgnoreCase("NET_URL")) {
                                                                        if(node12.getTextContent().equals(""))
                                                                        {
                                                                            netUrl = " ";
                                                                        }
                                                                        else {
                                                                            netUrl = node12.getTextContent();
                                                                            System.out.println("the net url: "+node12.getTextContent());
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // INTERESTS mixes a nested FAVORITE_CLUB group with
                                                    // the plain LANGUAGES_SPOKEN and HOBBIES values.
                                                    if (nodeText4.equalsIgnoreCase("INTERESTS")) {
                                                        NodeList nodes10 = node6.getChildNodes();
                                                        for (int l = 0; l < nodes10.getLength(); l++) {
                                                            Node node13 = nodes10.item(l);
                                                            String nodeText11 = node13.getNodeName();
                                                            if (nodeText11.equalsIgnoreCase("FAVORITE_CLUB")) {
                                                                NodeList nodes11 = node13.getChildNodes();
                                                                for (int m = 0; m < nodes11.getLength(); m++) {
                                                                    Node node14 = nodes11.item(m);
                                                                    String nodeText12 = node14.getNodeName();

                                                                    if (nodeText12.equalsIgnoreCase("SPORT")) {
                                                                        if(node14.getTextContent().equals(""))
                                                                        {
                                                                            sport = " ";

                                                                        }
                                                                        else {
                                                                            sport = node14.getTextContent();
                                                                            // text arrives as Latin-1 chars holding UTF-8 bytes
                                                                            byte[] bytes1 = sport.getBytes("ISO-8859-1");
                                                                            // Example: é sent as the UTF-8 bytes C3 A9 but read
                                                                            // as the two characters Ã and ©. Encoding them back
                                                                            // to ISO-8859-1 gives C3 A9 again, and decoding
                                                                            // those as UTF-8 yields é. A character above U+00FF
                                                                            // cannot be encoded in ISO-8859-1 and becomes ?
                                                                            // here. Both charsets exist on every Java platform,
                                                                            // so UnsupportedEncodingException is not thrown.
                                                                            sport = new String(bytes1, "UTF-8");
                                                                            System.out.println("the child name: "+node14.getTextContent());
                                                                        }
                                                                    }
                                                                    if (nodeText12.equalsIgnoreCase("CLUB")) {
                                                                        if(node14.getTextContent().equals(""))
                                                                        {
                                                                            clubName = " ";
                                                                        }
                                                                        else {
                                                                            clubName = node14.getTextContent();
                                                                         // CLUB gets the same Latin-1 to UTF-8 re-decoding as
                                                                         // SPORT. No other field in this reply is re-decoded.
                                                                         byte[] bytes1 = clubName.getBytes("ISO-8859-1");
                                                                            clubName = new String(bytes1, "UTF-8");
                                                                            System.out.println("the child name: "+node14.getTextContent());
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            if (nodeText11.equalsIgnoreCase("LANGUAGES_SPOKEN")) {
                                                                if(node13.getTextContent().equals(""))
                                                                {
                                                                    languages = " ";

                                                                }
                                                                else {
                                                                    languages = node13.getTextContent();
                                                                    System.out.println("the language: "+node13.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText11.equalsIgnoreCase("HOBBIES")) {
                                                                if(node13.getTextContent().equals(""))
                                                                {
                                                                    hobbies = " ";

                                                                }
                                                                else {
                                                                    hobbies = node13.getTextContent();
                                                                    System.out.println("the hobbies: "+node13.getTextContent());
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (nodeText4.equalsIgnoreCase("OTHER_INFORMATION")) {
                                                        NodeList nodes12 = node6.getChildNodes();
                                                        for (int n = 0; n < nodes12.getLength(); n++) {
                                                            Node node15 = nodes12.item(n);
                                                            String nodeText13 = node15.getNodeName();
                                                            if (nodeText13.equalsIgnoreCase("SEX")) {
                                                                if(node15.getTextContent().equals(""))
                                                                {
                                                                    sex = " ";

                                                                }
                                                                else {
                                                                    sex = node15.getTextContent();
                                                                    System.out.println("sex: "+node15.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText13.equalsIgnoreCase("JOB_TITLE")) {
                                                                if(node15.getTextContent().equals(""))
                                                                {
                                                                    jobTitle = " ";

                                                                }
                                                                else{
                                                                jobTitle =     node15.getTextContent();
                                                                    System.out.println("the child name: "+node15.getTextContent());
                                                            }
                                                            }
                                                            if (nodeText13.equalsIgnoreCase("UNIVERSITY")) {
                                                                if(node15.getTextContent().equals(""))
                                                                {
                                                                    university = " ";

                                                                }
                                                                else {
                                                                    university = node15.getTextContent();
                                                                    System.out.println("the university: "+node15.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText13.equalsIgnoreCase("DATE_BIRTH")) {
                                                                if(node15.getTextContent().equals(""))
                                                                {
                                                                    birthDate = " ";

                                                                }
                                                                else {
                                                                    birthDate = node15.getTextContent();
                                                                    System.out.println("the child name: "+node15.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText13.equalsIgnoreCase("CITY_BORN")) {
                                                                if(node15.getTextContent().equals(""))
                                                                {
                                                                    cityBorn = " ";

                                                                }
                                                                else{
                                                                cityBorn =    node15.getTextContent();
                                                                System.out.println("the city born: "+node15.getTextContent());
                                                            }
                                                            }
                                                            if (nodeText13.equalsIgnoreCase("COUNTRY_BORN")) {
                                                                if(node15.getTextContent().equals(""))
                                                                {
                                                                    countryBorn= " ";

                                                                }
                                                                else{
                                                                countryBorn =    node15.getTextContent();
                                                                System.out.println("the country born: "+node15.getTextContent());
                                                            }
                                                            }
                                                            if (nodeText13.equalsIgnoreCase("NATIONALITY")) {
                                                                if(node15.getTextContent().equals(""))
                                                                {
                                                                    nationality = " ";

                                                                }
                                                                else{
                                                                nationality =    node15.getTextContent();
                                                                System.out.println("the nationality: "+node15.getTextContent());
                                                            }
                                                            }
                                                            if (nodeText13.equalsIgnoreCase("PICTURE")) {
                                                                // A blank PICTURE, including one of whitespace only,
                                                                // becomes the empty string rather than a space.
                                                                if (node15.getTextContent().trim().equals("")) {
                                                                    personalPicture = "";

                                                                } else {
                                                                    personalPicture = node15.getTextContent();
                                                                    System.out.println("the picture inside if: " + node15.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText13.equalsIgnoreCase("EMPLOYER")) {
                                                                if(node15.getTextContent().equals(""))
                                                                {
                                                                    employer = " ";

                                                                }
                                                                else {
                                                                    employer = node15.getTextContent();
                                                                    System.out.println("the employer: "+node15.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText13.equalsIgnoreCase("PROFILER_TEMPLATE")) {
                                                                if(node15.getTextContent().equals(""))
                                                                {
                                                                    personalTemplate = " ";

                                                                }
                                                                else {
                                                                    personalTemplate = node15.getTextContent();
                                                                    System.out.println("the profiler template: "+node15.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText13.equalsIgnoreCase("PICTURE_DATE_STAMP")) {
                                                                if(node15.getTextContent().equals(""))
                                                                {
                                                                    personalPictureDateStamp = " ";

                                                                }
                                                                else {
                                                                    personalPictureDateStamp = node15.getTextContent();
                                                                    // This reads personalPicture, so PICTURE must come
                                                                    // before PICTURE_DATE_STAMP within
                                                                    // OTHER_INFORMATION. Otherwise the value from an
                                                                    // earlier run is used, or a null value throws and
                                                                    // ends the path as unknown exception. A picture
                                                                    // value of NO, in any case, skips the check.
                                                                    if(!personalPicture.equalsIgnoreCase("NO")) {
                                                                        // checkPictureChanged picks its table by UCID
                                                                        // length. For an 8-character UCID it sets
                                                                        // commercialPictureChanged instead, and
                                                                        // personalPictureChanged keeps its value from an
                                                                        // earlier call.
                                                                        checkPictureChanged(personalPictureDateStamp,personalUcid);
                                                                        if(personalPictureChanged.equalsIgnoreCase("YES"))
                                                                        {
                                                                            // The picture field supplies the file extension.
                                                                            // With UCID AB12CD and picture jpg, the path after
                                                                            // baseUrl is
                                                                            // /personal/my_profiler/upload/AB12CD.jpg.
                                                                            String url = MainActivity.baseUrl+"/personal/my_profiler/upload/"+personalUcid+"."+personalPicture;
                                                                            System.out.println("pic url"+url);
                                                                            // The download runs on its own thread, so parsing
                                                                            // and the database write continue without waiting
                                                                            // for the file.
                                                                            startDownload(url);
                                                                        }

                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // YOUTUBE values use the empty string for empty
                                                    // text.
                                                    if (nodeText4.equalsIgnoreCase("YOUTUBE")) {
                                                        NodeList nodes13 = node6.getChildNodes();
                                                        for (int p = 0; p < nodes13.getLength(); p++) {
                                                            Node node16= nodes13.item(p);
                                                            String nodeText14 = node16.getNodeName();
                                                            if (nodeText14.equalsIgnoreCase("VIDEO_TITLE")) {
                                                                if (node16.getTextContent().equals("")) {
                                                                    videoTitle = "";

                                                                } else {
                                                                    videoTitle = node16.getTextContent();
                                                                    System.out.println("the personal email: " + node16.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText14.equalsIgnoreCase("VIDEO_URL")) {
                                                                if (node16.getTextContent().equals("")) {
                                                                    videoUrl = "";

                                                                } else {
                                                                    videoUrl = node16.getTextContent();
                                                                    System.out.println("the email types are: " + node16.getTextContent());
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // How Own installs write the personal table. If a row with
                                    // this UCID exists, checkExistingRecords reads its status. A
                                    // REMOVED row is updated with the reply. Any other row is
                                    // first updated with status REMOVED and type PERSONAL, and
                                    // then a new ACTIVE OWN_PERSONAL row is inserted. With no
                                    // existing row, the reply is inserted.
                                    if (installationType.equalsIgnoreCase("Own")) {
                                        if (profilerExists == true) {
                                            profilerExists = false;
                                           checkExistingRecords("SELECT ucid,profiler_status,profiler_type from personal",personalUcid);
                                            if (removedFlag == true) {
                                                removedFlag = false;
                                                resultMessage = "personal profiler installed successfully";
                                                updateRecords();
                                            } else {
                                                // The assignments around each call change what
                                                // buildPersonalList writes. Entries two and five are
                                                // PERSONAL and REMOVED for the update, then
                                                // OWN_PERSONAL and ACTIVE for the insert.
                                                personalStatus="REMOVED";
                                                profilerTypeText="PERSONAL";
                                                updateRecords();
                                                personalStatus="ACTIVE";
                                                profilerTypeText="OWN_PERSONAL";
                                                insertRecords();
                                                resultMessage = "personal profiler installed successfully";

                                            }
                                        } else {
                                            // resultMessage is set before the write. If the write
                                            // throws, the catch below replaces it with unknown
                                            // exception.
                                            resultMessage = "personal profiler installed successfully";
                                            insertRecords();
                                        }
                                    } else {
                                        // For other install types, an existing row that is not
                                        // REMOVED is left untouched and only the message is set,
                                        // with ownCorporateFlag selecting the own variant. A
                                        // REMOVED row is updated, and a missing one is inserted.
                                        if (profilerExists == true) {

                                            profilerExists = false;
                                            checkExistingRecords("SELECT ucid,profiler_status,profiler_type  from personal",personalUcid);

                                            if (removedFlag == true) {
                                                removedFlag = false;
                                                updateRecords();
                                                resultMessage = "personal profiler installed successfully";
                                            } else {
                                                if(ownCorporateFlag) {
                                                    ownCorporateFlag = false;
                                                    resultMessage = "personal own profiler already exist";
                                                }
                                                else{
                                                    resultMessage = "personal profiler already exist";
                                                }
                                            }
                                        } else {
                                            resultMessage = "personal profiler installed successfully";
                                            insertRecords();
                                        }
                                    }

                                    System.out.println("Personal Profiler XML parser completed: ");
                                } catch (Exception e) {
                                    // Catches parse and database failures on the personal path,
                                    // including the RuntimeException from insertRecords. The outer
                                    // loop then continues with the next child.
                                    System.out.println("Exception in personal profiler parsing: " + e);
                                    resultMessage = "unknown exception";
                                }
                            }

                            else if (profilerTypeText.equalsIgnoreCase("BUSINESS")) {

                                // BUSINESS, in any case, starts the commercial path. Like the
                                // personal path, it parses the reply again and keeps the last
                                // value of each repeated element.
                                System.out.println("Commercial profiler XML parser is activated");
                                try {
                                    DocumentBuilderFactory factory3 = DocumentBuilderFactory.newInstance();

                                    byte[] bytes = responseXml.getBytes();
                                    InputStream inputStream3 = new ByteArrayInputStream(bytes);
                                    documentBuilder = factory3.newDocumentBuilder();
                                    Document document4 = documentBuilder.parse(new InputSource(inputStream3));
                                    Element rootElement4 = document4.getDocumentElement();
                                    NodeList nodes30 = rootElement4.getElementsByTagName("PROFILER");
                                    System.out.println("total length: " + nodes30.getLength());
                                    for (int e = 0; e < nodes30.getLength(); e++) {
                                        Node node19 = nodes30.item(e);
                                        NodeList nodes31 = node19.getChildNodes();
                                        for (int f = 0; f < nodes31.getLength(); f++) {
                                            Node node20 = nodes31.item(f);
                                            String nodeText15 = node20.getNodeName();
                                            if (nodeText15.equalsIgnoreCase("UCID")) {
                                                System.out.println("tha value of "+nodeText15+" : "+node20.getTextContent());
                                                commercialUcid = node20.getTextContent();
                                                // This query has no filter, so the loop in
                                                // checkProfilerExists compares the UCID against
                                                // every commercial row, whatever its type or status.
                                                checkProfilerExists("SELECT ucid from commercial", commercialUcid);

                                            }
                                            if (nodeText15.equalsIgnoreCase("PROFILER_TYPE")) {
                                                System.out.println("tha value of "+nodeText15+" : "+node20.getTextContent());
                                                commercialProfilerType =  node20.getTextContent();
                                            }
                                            if (nodeText15.equalsIgnoreCase("PROFILER_RIGHTS")) {
                                                System.out.println("tha value of "+nodeText15+" : "+node20.getTextContent());
                                                commercialRights =  node20.getTextContent();
                                            }
                                            if (nodeText15.equalsIgnoreCase("DATE_STAMP")) {
                                                // An empty or single-space stamp becomes the zero
                                                // timestamp.
                                                if(node20.getTextContent().equals("") || node20.getTextContent().equals(" ")){
                                                    commercialDateStamp = "0000-00-00 00:00:00";
                                                } else {
                                                    System.out.println("tha value of "+nodeText15+" : "+node20.getTextContent());
                                                    commercialDateStamp = node20.getTextContent();
                                                }
                                            }

                                            if (nodeText15.equalsIgnoreCase("PROFILER_STATUS")) {
                                                // An empty status is stored as null, unlike the
                                                // single space used for most other empty fields.
                                                if(node20.getTextContent().equals("")){
                                                    commercialStatus = null;
                                                } else {
                                                    System.out.println("tha value of "+nodeText15+" : "+node20.getTextContent());
                                                    commercialStatus =   node20.getTextContent();
                                                }
                                            }
                                            // BUSINESS_HEADER holds the colours and the header
                                            // picture. Its picture date stamp decides whether the
                                            // picture is downloaded again.
                                            if (nodeText15.equalsIgnoreCase("BUSINESS_HEADER")) {
                                                NodeList nodes32 = node20.getChildNodes();
                                                System.out.println("the count: " + nodes32.getLength());
                                                for (int g = 0; g < nodes32.getLength(); g++) {
                                                    Node node21 = nodes32.item(g);
                                                    String nodeText16 = node21.getNodeName();
                                                    if (nodeText16.equalsIgnoreCase("TEXT_COLOR")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            textColor = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText16+" : "+node21.getTextContent());
                                                             textColor =  node21.getTextContent();
                                                        }
                                                    }
                                                    if (nodeText16.equalsIgnoreCase("BG_COLOR")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            bgColor = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText16+" : "+node21.getTextContent());
                                                            bgColor =  node21.getTextContent();
                                                        }
                                                    }
                                                    if (nodeText16.equalsIgnoreCase("PICTURE")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            picture = " ";
                                                        } else {
                                                            picture =  node21.getTextContent();
                                                            System.out.println("the picture: "+node21.getTextContent());
                                                        }
                                                    }
                                                    if (nodeText16.equalsIgnoreCase("PICTURE_DATE_STAMP")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            pictureDateStamp = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText16+" : "+node21.getTextContent());
                                                            pictureDateStamp =  node21.getTextContent();
                                                            // This reads picture, so PICTURE must come before
                                                            // PICTURE_DATE_STAMP in BUSINESS_HEADER. A picture
                                                            // value of NO, in any case, skips the check.
                                                            if(!picture.equalsIgnoreCase("NO")) {
                                                                // For an 8-character UCID this compares against the
                                                                // commercial table. A UCID of any other length
                                                                // queries the personal table and leaves
                                                                // commercialPictureChanged at its earlier value.
                                                                checkPictureChanged(pictureDateStamp,commercialUcid);
                                                               if(commercialPictureChanged.equalsIgnoreCase("YES"))
                                                               {
                                                                   // Same URL rule as the personal picture, but under
                                                                   // /business/my_profiler/upload/. UCID AB12CD34 with
                                                                   // picture png ends in AB12CD34.png.
                                                                   String url = MainActivity.baseUrl+"/business/my_profiler/upload/"+commercialUcid+"."+picture;
                                                                   startDownload(url);

                                                               }


                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (nodeText15.equalsIgnoreCase("BUSINESS")) {
                                                NodeList nodes34 = node20.getChildNodes();
                                                System.out.println("the count: " + nodes34.getLength());
                                                for (int h = 0; h < nodes34.getLength(); h++) {
                                                    Node node21 = nodes34.item(h);
                                                    String nodeText17 = node21.getNodeName();
                                                    if (nodeText17.equalsIgnoreCase("BUSINESS_NAME")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            businessName = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText17+" : "+node21.getTextContent());
                                                            businessName =node21.getTextContent();
                                                        }
                                                    }
                                                    if (nodeText17.equalsIgnoreCase("BUSINESS_TYPE")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            businessType = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText17+" : "+node21.getTextContent());
                                                            businessType =   node21.getTextContent();
                                                        }
                                                    }
                                                    if (nodeText17.equalsIgnoreCase("REPRESENTATIVE")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            businessRepresentative = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText17+" : "+node21.getTextContent());
                                                            businessRepresentative =    node21.getTextContent();
                                                        }
                                                    }
                                                    if (nodeText17.equalsIgnoreCase("TITLE")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            businessTitle = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText17+" : "+node21.getTextContent());
                                                            businessTitle =    node21.getTextContent();
                                                        }
                                                    }
                                                    System.out.println("bus DEssss TAG:"+nodeText17);
                                                    if (nodeText17.equalsIgnoreCase("BUSINESS_DESC")) {

                                                        if (node21.getTextContent().equals("")) {
                                                            businessDescription = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText17+" : "+node21.getTextContent());
                                                            businessDescription =    node21.getTextContent();
                                                            System.out.println("bus DEssss VAL:"+node21.getTextContent());

                                                        }

                                                    }

                                                }
                                            }
                                            // The last PHONE_TYPE and PHONE_VALUES win, as on the
                                            // personal path.
                                            if (nodeText15.equalsIgnoreCase("TEL_NUMBERS")) {
                                                NodeList nodes36 = node20.getChildNodes();
                                                System.out.println("the count: " + nodes36.getLength());
                                                for (int l2 = 0; l2 < nodes36.getLength(); l2++) {
                                                    Node node21 = nodes36.item(l2);
                                                    String nodeText18 = node21.getNodeName();
                                                    if (nodeText18.equalsIgnoreCase("PHONE_TYPE")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            phoneType = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText18+" : "+node21.getTextContent());
                                                            phoneType =   node21.getTextContent();
                                                        }
                                                    }
                                                    if (nodeText18.equalsIgnoreCase("PHONE_VALUES")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            phoneValues = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText18+" : "+node21.getTextContent());
                                                            phoneValues =  node21.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            if (nodeText15.equalsIgnoreCase("EMAILS")) {
                                                NodeList nodes38 = node20.getChildNodes();
                                                System.out.println("the count: " + nodes38.getLength());
                                                for (int m2 = 0; m2 < nodes38.getLength(); m2++) {
                                                    Node node21 = nodes38.item(m2);
                                                    String nodeText19 = node21.getNodeName();
                                                    if (nodeText19.equalsIgnoreCase("EMAIL_TYPE")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            emailType = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText19+" : "+node21.getTextContent());
                                                            emailType =    node21.getTextContent();
                                                        }
                                                    }
                                                    if (nodeText19.equalsIgnoreCase("EMAIL_VALUES")) {
                                                        if (node21.getTextContent().equals("")) {
                                                            emailValues = " ";
                                                        } else {
                                                            System.out.println("the value of "+nodeText19+" : "+node21.getTextContent());
                                                            emailValues =  node21.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            if (nodeText15.equalsIgnoreCase("ADDRESS")) {
                                                if (node20.getTextContent().equals("")) {
                                                    homeAddress = " ";
                                                } else {
                                                    System.out.println("tha value of "+nodeText15+" : "+node20.getTextContent());
                                                    homeAddress =  node20.getTextContent();
                                                }
                                            }
                                            // Here BLOG is stored in personalBlogUrl, which
                                            // buildCommercialList sends as its 19th entry.
                                            // WEBSITE, NETWORKS and IM are nested groups.
                                            if (nodeText15.equalsIgnoreCase("SOCIAL")) {
                                                NodeList nodes40 = node20.getChildNodes();
                                                System.out.println("the count: " + nodes40.getLength());
                                                for (int l3 = 0; l3 < nodes40.getLength(); l3++) {
                                                    Node node21 = nodes40.item(l3);
                                                    String nodeText20 = node21.getNodeName();
                                                    if (nodeText20.equalsIgnoreCase("BLOG")) {
                                                        if (!node21.getTextContent().equals("")) {
                                                            personalBlogUrl = node21.getTextContent();
                                                            System.out.println("the net name: "+node21.getTextContent());
                                                        } else {
                                                            personalBlogUrl = " ";
                                                        }
                                                    }

                                                    if (nodeText20.equalsIgnoreCase("WEBSITE")) {
                                                        NodeList nodes42 = node21.getChildNodes();
                                                        for (int i2 = 0; i2 < nodes42.getLength(); i2++) {
                                                            Node node22 = nodes42.item(i2);
                                                            String nodeText22 = node22.getNodeName();
                                                            if (nodeText22.equalsIgnoreCase("WEB_NAME")) {
                                                                // The web name and URL use the empty string for
                                                                // empty text.
                                                                if (node22.getTextContent().equals("")) {
                                                                    webName = "";
                                                                } else {
                                                                    webName = node22.getTextContent();
                                                                    System.out.println("the business email: "+node22.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText22.equalsIgnoreCase("WEB_URL")) {
                                                                if (node22.getTextContent().equals("")) {
                                                                    webUrl = "";
                                                                } else {
                                                                    webUrl = node22.getTextContent();
                                                                    System.out.println("the commercial web url are: "+node22.getTextContent());
                                                                }
                                                            }
                                                        }
                                                        System.out.println("web name and value: " + webName + ", " + webUrl);
                                                    }

                                                    if (nodeText20.equalsIgnoreCase("NETWORKS")) {
                                                        NodeList nodes44 = node21.getChildNodes();
                                                        for (int j2 = 0; j2 < nodes44.getLength(); j2++) {
                                                            Node node23 = nodes44.item(j2);
                                                            String nodeText23 = node23.getNodeName();
                                                            if (nodeText23.equalsIgnoreCase("NET_NAME")) {
                                                                if (node23.getTextContent().equals("")) {
                                                                    commercialNetName = " ";
                                                                } else {
                                                                    commercialNetName = node23.getTextContent();
                                                                    System.out.println("the net name: "+node23.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText23.equalsIgnoreCase("NET_URL")) {
                                                                if (node23.getTextContent().equals("")) {
                                                                    commercialNetUrl = " ";
                                                                } else {
                                                                    commercialNetUrl = node23.getTextContent();
                                                                    System.out.println("the net url: "+node23.getTextContent());
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (nodeText20.equalsIgnoreCase("IM")) {
                                                        NodeList nodes46 = node21.getChildNodes();
                                                        for (int k2 = 0; k2 < nodes46.getLength(); k2++) {
                                                            Node node24 = nodes46.item(k2);
                                                            String nodeText24 = node24.getNodeName();
                                                            if (nodeText24.equalsIgnoreCase("IM_NAME")) {
                                                                if (node24.getTextContent().equals("")) {
                                                                    commercialImName = " ";
                                                                } else {
                                                                    commercialImName = node24.getTextContent();
                                                                    System.out.println("the im name: "+node24.getTextContent());
                                                                }
                                                            }
                                                            if (nodeText24.equalsIgnoreCase("IM_VALUE")) {
                                                                if (node24.getTextContent().equals("")) {
                                                                    commercialImValue = " ";
                                                                } else {
                                                                    commercialImValue =  node24.getTextContent();
                                                                    System.out.println("the im value: "+node24.getTextContent());
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (nodeText15.equalsIgnoreCase("TRADING_HOURS")) {
                                                if (node20.getTextContent().equals("")) {
                                                    tradingHours =  " ";
                                                } else {
                                                    tradingHours = node20.getTextContent();
                                                    System.out.println("the open line1: "+node20.getTextContent());
                                                }
                                            }
                                            if (nodeText15.equalsIgnoreCase("FACILITY_SERVICES")) {
                                                NodeList servicesNodeList = node20.getChildNodes();
                                                System.out.println("the count: " + servicesNodeList.getLength());
                                                for (int d = 0; d < servicesNodeList.getLength(); d++) {
                                                    Node servicesNode = servicesNodeList.item(d);
                                                    String servicesNodeLabel = servicesNode.getNodeName();
                                                    if (servicesNodeLabel.equalsIgnoreCase("SERVICES")) {
                                                        if (servicesNode.getTextContent().equals("")) {
                                                            servicesName = " ";
                                                        } else {
                                                            servicesName = servicesNode.getTextContent();
                                                            System.out.println("the open line1: "+servicesNode.getTextContent());
                                                        }
                                                    }
                                                    if (servicesNodeLabel.equalsIgnoreCase("SERVICES_DESCRIPTION")) {
                                                        if (servicesNode.getTextContent().equals("")) {
                                                            servicesDescription = " ";
                                                        } else {
                                                            servicesDescription = servicesNode.getTextContent();
                                                            System.out.println("the open line1: "+servicesNode.getTextContent());

                                                        }
                                                    }
                                                }
                                            }
                                            // Only CUSTOM_TAG groups are read here, and only the
                                            // last TAG_NAME and TAG_VALUE are kept.
                                            if (nodeText15.equalsIgnoreCase("OTHER_INFORMATION")) {
                                                NodeList nodes48 = node20.getChildNodes();
                                                for (int p = 0; p < nodes48.getLength(); p++) {
                                                    Node node25 = nodes48.item(p);
                                                    String nodeText25 = node25.getNodeName();
                                                    System.out.println("the value of Other information" + nodeText25);
                                                    if (nodeText25.equalsIgnoreCase("CUSTOM_TAG")) {
                                                        NodeList nodes50 = node25.getChildNodes();
                                                        for (int q = 0; q < nodes50.getLength(); q++) {
                                                            Node node26 = nodes50.item(q);
                                                            String node7 = node26.getNodeName();
                                                            if (node7.equalsIgnoreCase("TAG_NAME")) {
                                                                if (node26.getTextContent().equals("")) {
                                                                    tagName = " ";
                                                                } else {
                                                                    tagName = node26.getTextContent();
                                                                    System.out.println("the tag name: "+tagName);
                                                                }
                                                            }

                                                            if (node7.equalsIgnoreCase("TAG_VALUE")) {
                                                                if (node26.getTextContent().equals("")) {
                                                                    tagValue =  " ";
                                                                } else {
                                                                    tagValue = node26.getTextContent();
                                                                    System.out.println("the tag value: "+tagValue);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (nodeText15.equalsIgnoreCase("INFORMATIVE")) {
                                                NodeList infoNodeList = node20.getChildNodes();
                                                System.out.println("the count: " + infoNodeList.getLength());
                                                for (int d = 0; d < infoNodeList.getLength(); d++) {
                                                    Node infoNode = infoNodeList.item(d);
                                                    String infoNodeLabel = infoNode.getNodeName();
                                                    if (infoNodeLabel.equalsIgnoreCase("INFO_STATE")) {
                                                        if (infoNode.getTextContent().equals("")) {
                                                            infoState = " ";
                                                        } else {
                                                            System.out.println("the value of "+infoNodeLabel+" : "+infoNode.getTextContent());
                                                            infoState = infoNode.getTextContent();
                                                        }
                                                    }
                                                    if (infoNodeLabel.equalsIgnoreCase("INFO_TEXT")) {
                                                        if (infoNode.getTextContent().equals("")) {
                                                            infoText = " ";
                                                        } else {
                                                            System.out.println("the value of "+infoNodeLabel+" : "+infoNode.getTextContent());
                                                            infoText = infoNode.getTextContent();
                                                        }
                                                    }
                                                    // Empty info and sales dates become the zero
                                                    // timestamp, while the state, text and length fields
                                                    // get a single space.
                                                    if (infoNodeLabel.equalsIgnoreCase("INFO_DATE")) {
                                                        if (infoNode.getTextContent().equals("")) {
                                                            infoDate = "0000-00-00 00:00:00";
                                                        } else {
                                                            System.out.println("the value of "+infoNodeLabel+" : "+infoNode.getTextContent());
                                                            infoDate = infoNode.getTextContent();
                                                        }
                                                    }
                                                    if (infoNodeLabel.equalsIgnoreCase("INFO_DATE_STAMP")) {
                                                        if (infoNode.getTextContent().equals("")) {
                                                            infoDateStamp = "0000-00-00 00:00:00";
                                                        } else {
                                                            System.out.println("the value of "+infoNodeLabel+" : "+infoNode.getTextContent());
                                                            infoDateStamp = infoNode.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            if(nodeText15.equalsIgnoreCase("SALES")) {
                                                NodeList salesNodeList = node20.getChildNodes();
                                                System.out.println("the count: "+salesNodeList.getLength());
                                                for (int d = 0; d < salesNodeList.getLength(); d++) {
                                                    Node salesNode = salesNodeList.item(d);
                                                    String salesNodeLabel = salesNode.getNodeName();
                                                    if (salesNodeLabel.equalsIgnoreCase("SALES_STATE")) {
                                                        if(salesNode.getTextContent().equals("")){
                                                            salesState = " ";
                                                        } else {
                                                            System.out.println("the value of "+salesNodeLabel+" : "+salesNode.getTextContent());
                                                            salesState = salesNode.getTextContent();
                                                        }
                                                    }
                                                    if (salesNodeLabel.equalsIgnoreCase("SALES_DATE")) {
                                                        if(salesNode.getTextContent().equals("")){
                                                            salesDate = "0000-00-00 00:00:00";
                                                        } else {
                                                            System.out.println("the value of "+salesNodeLabel+" : "+salesNode.getTextContent());
                                                            salesDate = salesNode.getTextContent();
                                                        }
                                                    }
                                                    if (salesNodeLabel.equalsIgnoreCase("SALES_LENGTH")) {
                                                        if(salesNode.getTextContent().equals("")){
                                                            salesLength = " ";
                                                        } else {
                                                            System.out.println("the value of "+salesNodeLabel+" : "+salesNode.getTextContent());
                                                            salesLength = salesNode.getTextContent();
                                                        }
                                                    }
                                                    if (salesNodeLabel.equalsIgnoreCase("SALES_DATE_STAMP")) {
                                                        if(salesNode.getTextContent().equals("")){
                                                            salesDateStamp = "0000-00-00 00:00:00";
                                                        } else {
                                                            System.out.println("the value of "+salesNodeLabel+" : "+salesNode.getTextContent());
                                                            salesDateStamp =  salesNode.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            if(nodeText15.equalsIgnoreCase("RECOMMEND")) {
                                                NodeList recmndNode = node20.getChildNodes();
                                                System.out.println("the count rec: "+recmndNode.getLength());
                                                for (int d = 0; d < recmndNode.getLength(); d++) {
                                                    Node recmndNode1 = recmndNode.item(d);
                                                    String recmndLabel = recmndNode1.getNodeName();
                                                    if (recmndLabel.equalsIgnoreCase("BRANCHES_PRIBEVAN")) {

                                                        // Empty RECOMMEND values become the empty string.
                                                        if(recmndNode1.getTextContent().equals(""))
                                                        {
                                                            pribevanBranches = "";
                                                        } else {
                                                            System.out.println("the value of recomend " + recmndLabel + " : " + recmndNode1.getTextContent());
                                                            pribevanBranches = recmndNode1.getTextContent();
                                                        }
                                                    }
                                                    if (recmndLabel.equalsIgnoreCase("OTHER_BUSINES")) {
                                                        if(recmndNode1.getTextContent().equals(""))
                                                        {
                                                            otherBusiness = "";
                                                        } else {
                                                            System.out.println("the value of recomend 1 "+recmndLabel+" : "+recmndNode1.getTextContent());
                                                            otherBusiness = recmndNode1.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            // POS values, like STAMP values below, use the empty
                                            // string for empty text. They fill entries 44 to 48 of
                                            // buildCommercialList.
                                            if(nodeText15.equalsIgnoreCase("POS")) {
                                                NodeList posNode = node20.getChildNodes();
                                                System.out.println("~ POS section start: "+posNode.getLength());
                                                for (int d = 0; d < posNode.getLength(); d++)
                                                {
                                                    Node posNode1 = posNode.item(d);
                                                    String posLabel = posNode1.getNodeName();
                                                    if (posLabel.equalsIgnoreCase("POINTS_CUSTOMER")) {
                                                        if(posNode1.getTextContent().equals(""))
                                                        {
                                                            pointsCustomer = "";
                                                        } else {
                                                            System.out.println("~ POS section "+posLabel+" : "+posNode1.getTextContent());
                                                            pointsCustomer = posNode1.getTextContent();
                                                        }
                                                    }
                                                    if (posLabel.equalsIgnoreCase("POINTS_RECOMMEND")) {
                                                        if(posNode1.getTextContent().equals(""))
                                                        {
                                                            pointsRecommend = "";
                                                        } else {
                                                            System.out.println("~ POS section "+posLabel+" : "+posNode1.getTextContent());
                                                            pointsRecommend = posNode1.getTextContent();
                                                        }
                                                    }
                                                    if (posLabel.equalsIgnoreCase("MINIMUM_REDEEM")) {
                                                        if(posNode1.getTextContent().equals(""))
                                                        {
                                                            minimumRedeem = "";
                                                        } else {
                                                            System.out.println("t~ POS section "+posLabel+" : "+posNode1.getTextContent());
                                                            minimumRedeem = posNode1.getTextContent();
                                                        }
                                                    }
                                                    if (posLabel.equalsIgnoreCase("POS_CURRENCY")) {
                                                        if(posNode1.getTextContent().equals(""))
                                                        {
                                                            posCurrency = "";
                                                        } else {
                                                            System.out.println("~ POS section "+posLabel+" : "+posNode1.getTextContent());
                                                            posCurrency = posNode1.getTextContent();
                                                        }
                                                    }
                                                    if (posLabel.equalsIgnoreCase("LAST_UPDATE")) {
                                                        if(posNode1.getTextContent().equals(""))
                                                        {
                                                            lastUpdate = "";
                                                        } else {
                                                            System.out.println("~ POS section "+posLabel+" : "+posNode1.getTextContent());
                                                            lastUpdate = posNode1.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                            // MENU_FLAG is stored raw; empty text is not replaced.
                                            if(nodeText15.equalsIgnoreCase("MENU_FLAG")) {
                                                menuFlag = node20.getTextContent();
                                            }
                                            if(nodeText15.equalsIgnoreCase("STAMP")) {
                                                NodeList posNode = node20.getChildNodes();
                                                for (int d = 0; d < posNode.getLength(); d++)
                                                {
                                                    Node posNode1 = posNode.item(d);
                                                    String posLabel = posNode1.getNodeName();
                                                    if (posLabel.equalsIgnoreCase("STAMP_TYPE")) {
                                                        if(posNode1.getTextContent().equals(""))
                                                        {
                                                            stampType = "";
                                                        } else {
                                                            System.out.println("~ POS section "+posLabel+" : "+posNode1.getTextContent());
                                                            stampType = posNode1.getTextContent();
                                                        }
                                                    }
                                                    if (posLabel.equalsIgnoreCase("STAMP_REWARD")) {
                                                        if(posNode1.getTextContent().equals(""))
                                                        {
                                                            stampReward = "";
                                                        } else {
                                                            System.out.println("~ POS section "+posLabel+" : "+ posNode1.getTextContent());
                                                            stampReward = posNode1.getTextContent();
                                                        }
                                                    }
                                                    if (posLabel.equalsIgnoreCase("STAMP_CONDITION")) {
                                                        if(posNode1.getTextContent().equals(""))
                                                        {
                                                            stampCondition = "";
                                                        } else {
                                                            System.out.println("t~ POS section "+posLabel+" : "+posNode1.getTextContent());
                                                            stampCondition = posNode1.getTextContent();
                                                        }
                                                    }
                                                }
                                            }
                                       }
                                    }
                                    System.out.println("commercial Profiler XML parser completed: ");
                                } catch (Exception e) {
                                    // A commercial parse error returns at once with unknown
                                    // exception, so no commercial row is written for this reply.
                                    System.out.println("exception in parsing:" + e);
                                    resultMessage = "unknown exception";
                                    taskFinished = true;
                                    return true;
                                }
                                // the stored record is checked once parsing has completed
                                checkProfilerExists("SELECT ucid from commercial where ucid ="+quoteSqlLiteral(commercialUcid)+" AND profiler_type='BUSINESS' AND profiler_status='ACTIVE'",commercialUcid);
                                // A match updates the existing commercial row through
                                // saveCommercialList. Otherwise savePersonalList inserts the
                                // commercial list. Both branches set the same success message.
                                if(profilerExists==true)
                                {
                                    profilerExists = false;
                                    resultMessage = "commercial profiler installed successfully";
                                    saveCommercialList();

                                }
                                else {
                                    // One fixed UCID gets an extra lookup for an INACTIVE BUSINESS
                                    // row; if that row is found, it is updated rather than
                                    // inserted.
                                    if (commercialUcid.equalsIgnoreCase("5VG7I3L7")) {
                                        String inactiveQuery = "SELECT ucid from commercial where ucid ="+quoteSqlLiteral(commercialUcid)+" AND profiler_type='BUSINESS' AND profiler_status='INACTIVE'";
                                        System.out.println("~ mmmee0."+profilerExists);
                                        checkProfilerExists(inactiveQuery,commercialUcid);
                                        if(profilerExists==true)
                                        {
                                            profilerExists = false;
                                            resultMessage = "commercial profiler installed successfully";
                                            saveCommercialList();

                                        }
                                        else {
                                            resultMessage = "commercial profiler installed successfully";
                                            savePersonalList();
                                        }
                                    } else {
                                        resultMessage = "commercial profiler installed successfully";
                                        savePersonalList();
                                    }
                                }
                            }
                        }

                    }
                }
            }
            else if (statusText.equalsIgnoreCase("ERROR")) {
                // ERROR replies are parsed again, and the message is the text of the second child
                // of the root's second child. For <R><S>ERROR</S><E><C>12</C><M>Bad
                // input</M></E></R>, resultMessage becomes error#Bad input. Whitespace text nodes
                // would shift these positions.
                System.out.println("error returned:  " + responseXml);
                DocumentBuilder errorBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document errorDocument = errorBuilder.parse(new InputSource(new StringReader(responseXml)));
                resultMessage = "error#" + errorDocument.getFirstChild().getChildNodes().item(1)
                        .getChildNodes().item(1).getTextContent();
            }
            else {
                // Any other status text, including an empty one, ends as unknown exception.
                System.out.println("unknown exception error:  " + responseXml);
                resultMessage = "unknown exception";
            }

        }
        catch (Exception e) {
            // Any exception from the call, the decryption or the parsing ends as unknown exception
            // with a true result.
            System.out.println("Exception in parsing:" + e);
            resultMessage = "unknown exception";
        } catch (NoClassDefFoundError e) {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own clause. It
            // is reported the same way.
            System.out.println("No class found Exception in parsing:" + e);
            resultMessage = "unknown exception";
        }

        // Reached by every path except cancellation and the commercial parse error, which sets
        // these values itself.
        taskFinished = true;
        return true;
    }


    /**
     * Runs on the main thread. It records the result, then calls onTaskCancelled as the completion
     * signal and drops the listener. The listener receives no result; the outcome is only in
     * resultMessage.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        taskResult = result;
        if (progressListener != null) {
            progressListener.onTaskCancelled();
        }
        progressListener = null;
    }

    /**
     * Keeps the first progress value and passes it to the listener while one is attached.
     */
    @Override
    protected void onProgressUpdate(String... values) {

        progressText = values[0];

        if (progressListener != null) {
            progressListener.updateProgress(progressText);
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel. The listener is dropped
     * without any callback, and taskResult stays null.
     */
    @Override
    protected void onCancelled() {
        progressListener = null;
    }

    /**
     * Wraps a value as an SQL string literal by doubling any single quotes inside it, so it's
     * becomes 'it''s'. String.valueOf turns null into the four letters null, so a null UCID
     * becomes 'null'.
     */
    private static String quoteSqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Runs the given query and sets profilerExists when the first column of any row equals value1
     * exactly, with case counting. With no match the flag keeps its previous value. A failure to
     * prepare the database is only logged, and openDatabase is still attempted.
     */
    private static void checkProfilerExists(String query,String value1) {
        LoyaltyDatabase loyaltyDatabase;
        loyaltyDatabase = LoyaltyDatabase.getInstance(context);
        try {
            loyaltyDatabase.prepareDatabase();
        } catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        loyaltyDatabase.openDatabase();
        // Rows come back as lists of column strings. The selection arguments are null because
        // every value is already inlined in the query text.
        ArrayList<ArrayList<String>> arrayList1 = loyaltyDatabase.query(query, null);
        existingUcids = new String[arrayList1.size()];

        for (int nLoop = 0; nLoop < arrayList1.size(); nLoop++) {
            ArrayList<String> arrayList = arrayList1.get(nLoop);
            // A row with no column, or with a null first value, throws inside the loop. The catch
            // logs it and moves on to the next row.
            try{
                existingUcids[nLoop] = arrayList.get(0);
            if(existingUcids[nLoop].equals(value1))
            {
                profilerExists = true;
                System.out.println("the profiler id is exits : "+profilerExists);
            }
            }catch (Exception e){
                System.out.println("error "+e);
            }
        }
        loyaltyDatabase.close();
    }

    /**
     * Reads the UCID, status and type columns. For each row whose UCID exactly equals value1,
     * status REMOVED raises removedFlag, and type own_personal or own_corporate raises
     * ownCorporateFlag, both ignoring case. The flags are only ever raised here, never cleared,
     * and several matching rows can raise both.
     */
    private static void checkExistingRecords(String query,String value1) {
        LoyaltyDatabase loyaltyDatabase;
        loyaltyDatabase = LoyaltyDatabase.getInstance(context);
        try {
            loyaltyDatabase.prepareDatabase();
        } catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        loyaltyDatabase.openDatabase();
        ArrayList<ArrayList<String>> arrayList1 = loyaltyDatabase.query(query, null);
        ucidList = new String[arrayList1.size()];
        statusList = new String[arrayList1.size()];
        typeList = new String[arrayList1.size()];

        for (int nLoop = 0; nLoop < arrayList1.size(); nLoop++) {
            ArrayList<String> arrayList = arrayList1.get(nLoop);
            // A row with fewer than three columns, or with a null value, throws and is skipped
            // after logging.
            try{
                ucidList[nLoop] = arrayList.get(0);
                statusList[nLoop] = arrayList.get(1);
                typeList[nLoop] = arrayList.get(2);

                if(ucidList[nLoop].equals(value1)) {
                    System.out.println("have same UCID");
                    if (statusList[nLoop].equalsIgnoreCase("REMOVED")) {
                        System.out.println("Found that value Remove");
                        removedFlag = true;
                    }
                    if(typeList[nLoop].equalsIgnoreCase("own_personal")) {
                        System.out.println("already install profiler");
                        ownCorporateFlag = true;
                    }
                    if(typeList[nLoop].equalsIgnoreCase("own_corporate")) {
                        System.out.println("already install profiler");
                        ownCorporateFlag = true;
                    }

                    System.out.println("the profiler id is exits : "+profilerExists);
                }
            }catch (Exception e){
                System.out.println("error "+e);
            }
        }
        loyaltyDatabase.close();
    }

    /**
     * Builds the 38-entry personal list and inserts it through ProfilerWriter. Any failure is
     * logged and rethrown as RuntimeException, so the caller's catch turns it into unknown
     * exception.
     */
    private static void insertRecords() {
        try {
            ArrayList<String> arrayList = buildPersonalList();
            ProfilerWriter.insertPersonal(context, arrayList);
            System.out.println("Value is stored in db");
        } catch (Exception e) {
            System.out.println("Exception in storing into database:" + e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes the same 38-entry list to ProfilerWriter.updatePersonal. Exceptions are not caught
     * here and go up to the caller.
     */
    private static void updateRecords() {
            ArrayList<String> arrayList = buildPersonalList();
            ProfilerWriter.updatePersonal(context, arrayList);
            System.out.println("Value is updated in db");
    }

    /**
     * Inserts the 52-entry commercial list through ProfilerWriter.insertCommercial. The BUSINESS
     * path uses it when no matching row is found.
     */
    private static void savePersonalList() {
            ArrayList<String> arrayList = buildCommercialList();
            System.out.println("arraylist size:" + arrayList.size());
            ProfilerWriter.insertCommercial(context, arrayList);
            System.out.println("Value is stored in db");
    }

    /*for update commercial*/
    private static void saveCommercialList() {
            // Sends the same 52-entry commercial list to ProfilerWriter.updateCommercial. The
            // BUSINESS path uses it when a matching row exists.
            ArrayList<String> arrayList = buildCommercialList();
            ProfilerWriter.updateCommercial(context, arrayList);
            System.out.println("Value is stored in db");
    }

    /**
     * Collects the commercial fields into a 52-entry list in a fixed order. The list is
     * positional, so adding, removing or reordering entries shifts every later index the writer
     * receives. The fields are static, so any the reply did not set go in as null or with a value
     * from an earlier run.
     */
    private static ArrayList<String> buildCommercialList() {
        ArrayList<String> arrayList = new ArrayList<String>();
        System.out.println("Array list started");
        /*UCID*/
        arrayList.add(commercialUcid);
        arrayList.add(commercialProfilerType);
        arrayList.add(commercialRights);
        arrayList.add(commercialDateStamp);
        arrayList.add(commercialStatus);
        arrayList.add(pictureDateStamp);
        arrayList.add(picture);
        arrayList.add(textColor);
        arrayList.add(bgColor);
        arrayList.add(businessName);
        arrayList.add(businessType);
        arrayList.add(businessRepresentative);
        arrayList.add(businessTitle);
        arrayList.add(phoneType);
        arrayList.add(phoneValues);
        arrayList.add(emailType);
        arrayList.add(emailValues);
        arrayList.add(homeAddress);
        arrayList.add(personalBlogUrl);
        arrayList.add(webUrl);
        arrayList.add(commercialNetName);
        arrayList.add(commercialNetUrl);
        arrayList.add(commercialImName);
        arrayList.add(commercialImValue);
        arrayList.add(tradingHours);
        arrayList.add(tagName);
        arrayList.add(tagValue);

        arrayList.add(infoState);
        arrayList.add(infoText);
        arrayList.add(infoDate);
        arrayList.add(salesState);
        arrayList.add(salesDate);
        arrayList.add(salesLength);
        arrayList.add(servicesName);
        arrayList.add(servicesDescription);
        arrayList.add(commercialVisibleFlag);
        arrayList.add(personalVisibleFlag);
        arrayList.add(infoDateStamp);
        arrayList.add(salesDateStamp);
        arrayList.add(webName);
        arrayList.add(businessDescription);
        arrayList.add(pribevanBranches);
        arrayList.add(otherBusiness);
        arrayList.add(pointsCustomer);
        arrayList.add(pointsRecommend);
        arrayList.add(minimumRedeem);
        arrayList.add(posCurrency);
        arrayList.add(lastUpdate);
        arrayList.add(menuFlag);
        arrayList.add(stampType);
        arrayList.add(stampReward);
        arrayList.add(stampCondition);
        System.out.println("the value is 5:" + salesLength);
        System.out.println("Array list finished");
        System.out.println("The length of array list:  " + arrayList.size());
        return arrayList;
    }

    /**
     * Builds the 38-entry personal list in a fixed positional order, with the source tag marked
     * beside each entry. The same ordering rule as in buildCommercialList applies. firstName,
     * middleName and lastName must be non-null, or the replace calls below throw.
     */
    private static ArrayList<String> buildPersonalList() {
        ArrayList<String> arrayList = new ArrayList<String>();
        System.out.println("Array list started");
        /*UCID*/
        arrayList.add(personalUcid);
        arrayList.add(profilerTypeText);
        arrayList.add(personalRights);
        arrayList.add(personalDateStamp);/*DATE_STAMP*/
        arrayList.add(personalStatus);/*PROFILER_STATUS*/
        arrayList.add(personalTemplate);/*PROFILER_TEMPLATE*/

        // Removes every amp; substring, so R&amp;D becomes R&D.
        firstName = firstName.replace("amp;", "");
        middleName = middleName.replace("amp;", "");
        lastName = lastName.replace("amp;", "");

        firstName = firstName.replace("&amp;", "&");
        middleName = middleName.replace("&amp;", "&");
        lastName = lastName.replace("&amp;", "&");
        arrayList.add(firstName);/*FIRST_NAME*/
        arrayList.add(middleName);/*MIDDLE_NAME*/
        arrayList.add(lastName);/*LAST_NAME*/
        arrayList.add(address);/*ADDRESS*/
        arrayList.add(phoneTypeContact);/*PHONE_TYPE*/
        arrayList.add(phoneValuesContact);/*PHONE_VALUES*/
        arrayList.add(personalEmail1);/*PERSONAL_EMAIL1*/
        arrayList.add(personalEmailType);/*EMAIL_TYPE*/
        arrayList.add(personalEmailValues);/*EMAIL_VALUES*/
        arrayList.add(website);/*WEBSITE*/
        arrayList.add(netStatus);/*NET_STATUS*/
        arrayList.add(netName);/*NET_NAME*/
        arrayList.add(netUrl);/*NET_URL*/
        arrayList.add(imName);/*IM_NAME*/
        arrayList.add(imValue);/*IM_VALUE*/
        arrayList.add(blog);/*BLOG*/
        arrayList.add(languages);/*LANGUAGES_SPOKEN*/
        arrayList.add(hobbies);/*HOBBIES*/
        arrayList.add(sport);/*SPORT*/
        arrayList.add(clubName);/*CLUB*/
        arrayList.add(sex);/*SEX*/
        arrayList.add(jobTitle);/*JOB_TITLE*/
        arrayList.add(university);/*UNIVERSITY*/
        arrayList.add(birthDate);/*DATE_BIRTH*/
        arrayList.add(cityBorn);/*CITY_BORN*/
        arrayList.add(countryBorn);/*COUNTRY_BORN*/
        arrayList.add(nationality);/*NATIONALITY*/
        arrayList.add(employer);/*EMPLOYER*/
        arrayList.add(personalPicture);/*PICTURE*/
        arrayList.add(personalPictureDateStamp);/*PICTURE_DATE_STAMP*/
        arrayList.add(videoTitle);/*VIDEO_TITLE*/
        arrayList.add(videoUrl);/*VIDEO_URL*/
        System.out.println("Array list finished"+languages);
        System.out.println("The length of array list:  " + arrayList.size());
        return arrayList;
    }

    /**
     * Results of checkPictureChanged, YES or NO, one flag per table. Each call sets only the flag
     * for the table that its UCID length selects.
     */
    public static String commercialPictureChanged;
    public static String personalPictureChanged;
    /**
     * Compares the reply's picture date stamp with the stored one for ucid, ignoring REMOVED rows.
     * Exactly one row with an equal value, ignoring case, gives NO. No row, several rows or a
     * different value give YES.
     */
    public static void checkPictureChanged(String changedDate,String ucid) {
        System.out.println("database Access1");
        LoyaltyDatabase db;
        db = LoyaltyDatabase.getInstance(context);
        try {
            db.prepareDatabase();
        } catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        // Unlike the other helpers, this one catches and prints a SQLException from openDatabase,
        // and the query is still attempted.
        try {
            db.openDatabase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        System.out.println("inside the  db pictere is");
        String query ;
        // An 8-character UCID such as AB12CD34 queries the commercial table's picture_date_stamp.
        // Any other length, such as the 6-character AB12CD, queries the personal table's
        // picture_stamp.
        if(ucid.length()==8){
            query = "SELECT picture_date_stamp from commercial where profiler_status <> 'REMOVED' AND ucid="+quoteSqlLiteral(ucid);
            ArrayList<ArrayList<String>> selectedRecords = db.query(query,null);
            System.out.println("size is: "+selectedRecords.size());
            System.out.println("check not  reutn");
            if (selectedRecords.size() == 1) {
                ArrayList<String> elements = selectedRecords.get(0);
                // A null stored stamp throws NullPointerException on the next line, and it goes up
                // to the caller's catch.
                String results = elements.get(0);
                if (results.equalsIgnoreCase(changedDate)) {
                    System.out.println("check nowo reutn 0");
                    commercialPictureChanged = "NO";
                } else {
                    System.out.println("check nowo reutn 1");
                    commercialPictureChanged = "YES";
                }
            }
            else {
                System.out.println("check nowo reutn 2");
                commercialPictureChanged = "YES";
            }
            System.out.println("check nowo reutn"+commercialPictureChanged);
        }
        else{
            query = "SELECT picture_stamp from personal where profiler_status <> 'REMOVED' AND ucid="+quoteSqlLiteral(ucid);
            ArrayList<ArrayList<String>> selectedRecords = db.query(query,null);
            System.out.println("size is: "+selectedRecords.size());
            if (selectedRecords.size() == 1) {
                ArrayList<String> elements = selectedRecords.get(0);
                String results = elements.get(0);
                if (results.equalsIgnoreCase(changedDate)) {
                    personalPictureChanged = "NO";
                } else {
                    personalPictureChanged = "YES";
                }
            }
            else {
                personalPictureChanged = "YES";
            }
        }
        db.close();
    }

    /**
     * Drops any cached file for url, then fetches it on a new thread whose result is discarded.
     * The caller does not wait, so the database write can finish before the file arrives.
     */
    private void startDownload(final String url) {
        pictureCache = new FileCache(context);
        pictureCache.remove(url);

        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPicture(url);
            }
        });

        t1.start();
    }

    /**
     * Returns the bitmap from the cache file if that file decodes. Otherwise it downloads url into
     * the file with 30-second connect and read timeouts, following redirects, and decodes the
     * result. On any failure the cache file is deleted and null is returned.
     */
    private Bitmap fetchPicture(String url) {
        File f = pictureCache.getFile(url);
        Bitmap b = decodeSampledBitmap(f);

        if (b != null) {
            return b;
        }
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(30000);
            c.setReadTimeout(30000);
            c.setInstanceFollowRedirects(true);
            // try-with-resources closes both streams, and the finally block disconnects even when
            // copying fails.
            try (InputStream is = c.getInputStream(); OutputStream os = new FileOutputStream(f)) {
                com.pribevan.MainActivity.StreamUtils.copy(is, os);
            } finally {
                c.disconnect();
            }
            b = decodeSampledBitmap(f);

        } catch (Exception ex) {
            ex.printStackTrace();
            f.delete();
            b = null;
        }
        return b;
    }

    /**
     * Decodes the file scaled down by a power of two so that neither side drops below 70 pixels.
     * Example: for 300 by 200, the halves 150 by 100 are both at least 70, so the sample size
     * becomes 2. The next halves, 75 by 50, fail on height, so the image is decoded at 150 by 100.
     */
    private Bitmap decodeSampledBitmap(File f) {
        try {
            int reqWidth = 70;
            int reqHeight = 70;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels. The file is opened
            // a second time because this first stream is used up.
            options.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(f)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }

            // Calculate inSampleSize
            // Raw height and width of image
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;

            // When the bounds pass cannot read an image, the sizes stay at -1, so the loop does
            // not run and the sample size stays 1.
            while ((width / 2 >= reqWidth)
                    && (height / 2 >= reqHeight)) {
                inSampleSize *= 2;
                width /= 2;
                height /= 2;
            }


            // Decode bitmap with inSampleSize set
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;

            try (FileInputStream decodeStream = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(decodeStream, null, options);
            }
        } catch (IOException e) {
            // A missing or unreadable file, FileNotFoundException included, returns null. A file
            // that is not an image also yields null, from decodeStream itself.
            return null;
        }
    }

}
