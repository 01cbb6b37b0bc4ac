/*
 * Registers a new user with a SOAP service in the background and stores the returned personal
 * profile locally. The constructor gathers device details into a JSON string. startRegistration
 * sets the endpoint, loads default cards and language and copies the user's inputs into static
 * fields; it must come before the task runs, because doInBackground reads them all. doInBackground
 * sends the request, decrypts the reply with the phone number as key and, on an OK status, reads
 * profile fields from MESSAGE_DESCRIPTION, writes them through saveOwnPersonal and sets success.
 * resultMessage holds a message, error# plus the server's text, or unknown exception.
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pribevan.loyalty.Map_Voucher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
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

public class RegistrationTask extends AsyncTask<Void, String, Boolean> {

    /**
     * Static fields shared by every instance; inputs and parsed reply values sit side by side, so
     * a second registration overwrites the first.
     */
    public static String resultMessage, personalUcid, responseFirstName, middleName,firstName, password;
    public static Context context;
    public static String phone, email, gender, dateStamp, responseEmail, responseGender, personalId;
    private static String defaultEikards;
    private static String language;

    /**
     * Placeholders that startRegistration replaces with the registration action and method.
     */
    private static String soapAction = "urn:server#getProfiler";
    private static String methodName = "getProfiler";
    /**
     * Null until startRegistration assigns both from MainActivity.registerWalletUrl.
     */
    private static String namespace, url;

    static String deviceInfo, accountEmail;
    org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    boolean done;
    private Map_Voucher.ProgressListener listener;
    private Boolean success;
    private String progressText;
    String responseXml, status;

    /**
     * Builds the device description once per instance and stores it in the static deviceInfo, so
     * the most recently constructed task decides what every later request sends.
     */
    public RegistrationTask(Context context){
        this.context=context.getApplicationContext();
        try {
            String osPlatform = "ANDROID";
            String manufacturer = Build.MANUFACTURER;
            String deviceModel = Build.MODEL;
            String osVersion = Build.VERSION.RELEASE;
            int sdkVersion = Build.VERSION.SDK_INT;
            String deviceLanguage =
                    Locale.getDefault().getDisplayLanguage();
            String mobileCountryCode = " ";
            String mobileNetworkCode = "";
            // The IMEI entry is a fresh random UUID, so each construction reports a different
            // value.
            String imei = UUID.randomUUID().toString();
            String operatorName = "";
            String mobileNumber = "";
            // Fixed text, also kept in the static accountEmail.
            accountEmail = "not able to get";

            JSONObject details = new JSONObject();

            try {
                details.put("OS", osPlatform);
                details.put("Manufacture", manufacturer);
                details.put("Device Model", deviceModel);
                details.put("OS Version", osVersion);
                // Stored as a JSON number, unlike the other entries, which are strings.
                details.put("Sdk version", sdkVersion);
                details.put("Device language", deviceLanguage);
                details.put("IMEI", imei);
                details.put("Mobile no", mobileNumber);
                details.put("Mobile Operator", mobileCountryCode);
                details.put("Operator name", operatorName);
                details.put("Account email", accountEmail);

                Log.e("0Json Data", "0Json Data For Home is  : " + details.toString());

                // If building the JSON fails, deviceInfo keeps its earlier value, which is null
                // before any success.
                deviceInfo = details.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            System.out.println("device info not able to get." + e);
        }
    }

    /**
     * Builds the row in a fixed order of seven entries: personal UCID, the literal OWN_PERSONAL,
     * personal id, first name, gender, email and date stamp, all taken from values parsed in
     * doInBackground.
     */
    private static ArrayList<String> buildOwnPersonalList() {
        ArrayList<String> ownPersonal = new ArrayList<String>();
        System.out.println("Array list started");
        ownPersonal.add(personalUcid);
        ownPersonal.add("OWN_PERSONAL");
        ownPersonal.add(personalId);

        // The first replacement already turns an escaped ampersand into a bare one, so 'A&amp;B'
        // becomes 'A&B' and the second replacement finds nothing to match; a null name throws
        // here.
        responseFirstName = responseFirstName.replace("amp;", "");
        responseFirstName = responseFirstName.replace("&amp;", "&");
        ownPersonal.add(responseFirstName);
        ownPersonal.add(responseGender);
        ownPersonal.add(responseEmail);
        ownPersonal.add(dateStamp);
        return ownPersonal;
    }

    /**
     * Any failure while building or storing the row is logged and sets resultMessage to unknown
     * exception; it is not rethrown to the caller.
     */
    private static void saveOwnPersonal() {
        try {
            ArrayList<String> values = buildOwnPersonalList();
            ProfilerWriter.insertOwnPersonal(context, values);
        } catch (Exception e) {
            System.out.println("Exception in storing into database:" + e);
            resultMessage = "unknown exception";
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            // The password is masked in this log line, while the other inputs are printed as they
            // are.
            System.out.println("~~ jordan Reg new user suplay val." + firstName + ", " +
                    phone + ", " + email + ", " + gender + ", " + "****" + ", " + deviceInfo+", "+language);
            // The outer object carries one property named after the method, and its value is the
            // inner object with the eight registration fields.
            org.ksoap2.serialization.SoapObject registerObject = new org.ksoap2.serialization.SoapObject(namespace, methodName);
            org.ksoap2.serialization.SoapObject username = new org.ksoap2.serialization.SoapObject(namespace, methodName);
            username.addProperty("FIRSTNAME", firstName);
            username.addProperty("PHONE", phone);
            username.addProperty("EMAIL", email);
            username.addProperty("GENDER", gender);
            username.addProperty("PASSWORD", password);
            username.addProperty("DEVICEDETAILS", deviceInfo);
            username.addProperty("DEFAULT_EIKARDS", defaultEikards);
            username.addProperty("LANGUAGE", language);
            registerObject.addProperty(methodName, username);
            envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.setOutputSoapObject(registerObject);
            org.ksoap2.transport.HttpTransportSE transport = new org.ksoap2.transport.HttpTransportSE(url);
            transport.call(soapAction, envelope);
            Object soapResponse = envelope.getResponse();
            // A non-string reply throws ClassCastException and ends in unknown exception below;
            // otherwise the text is then decrypted with the phone number as key.
            responseXml = (String) soapResponse;

            // data decryption code
            responseXml = new AesCipher(phone).decrypt(responseXml);
            System.out.println("output value before replacing &:  ");

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(responseXml));
            Document document = documentBuilder.parse(is);
            Node root = document.getFirstChild();

            // Status is the text of the root's first child node, so whitespace before the status
            // element would be read instead.
            status = root.getFirstChild().getTextContent();
            if (status.equalsIgnoreCase("OK")){

                System.out.println("correct: ");
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                System.out.println("~~~ sign up resonse.");
                // The reply is parsed again, from its bytes in the platform default charset, so it
                // can be searched by tag from the document element.
                InputStream is2 = new ByteArrayInputStream(responseXml.getBytes());
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource input = new InputSource(is2);
                Document doc = builder.parse(input);
                Element rootElement = doc.getDocumentElement();
                NodeList nodelist_answer = rootElement.getElementsByTagName("MESSAGE_DESCRIPTION");
                System.out.println("total length: "+nodelist_answer.getLength());
                for (int n = 0; n < nodelist_answer.getLength(); n++) {
                    Node node = nodelist_answer.item(n);
                    NodeList list = node.getChildNodes();
                    // Children are matched by name without regard to case; getFirstChild on an
                    // empty element returns null, and the resulting NullPointerException ends in
                    // unknown exception.
                    for (int i = 0; i < list.getLength(); i++) {
                        Node currentNode = list.item(i);
                        String s=currentNode.getNodeName();
                        if (s.equalsIgnoreCase("PERSONAL_UCID")) {
                            System.out.println("tha value of "+s+" : "+currentNode.getFirstChild().getNodeValue());
                            personalUcid = currentNode.getFirstChild().getNodeValue();
                        }
                        if (s.equalsIgnoreCase("PERSONAL_ID")) {
                            System.out.println("tha value of "+s+" : "+currentNode.getFirstChild().getNodeValue());
                            personalId = currentNode.getFirstChild().getNodeValue();
                        }
                        if (s.equalsIgnoreCase("FIRST_NAME")) {
                            System.out.println("tha value of "+s+" : "+currentNode.getFirstChild().getNodeValue());
                            responseFirstName = currentNode.getFirstChild().getNodeValue();
                        }
                        if (s.equalsIgnoreCase("GENDER")) {
                            System.out.println("tha value of "+s+" : "+currentNode.getFirstChild().getNodeValue());
                            responseGender = currentNode.getFirstChild().getNodeValue();
                        }
                        if (s.equalsIgnoreCase("EMAIL")) {
                            System.out.println("tha value of "+s+" : "+currentNode.getFirstChild().getNodeValue());
                            responseEmail = currentNode.getFirstChild().getNodeValue();
                        }
                        if (s.equalsIgnoreCase("DATE_STAMP")) {
                            // Unlike the other fields, the date stamp is not logged.
                            dateStamp = currentNode.getFirstChild().getNodeValue();
                        }
                    }
                    System.out.println("~reg success."+personalUcid+", "+personalId+", "+responseFirstName+", "+middleName+", "+responseGender+", "+responseEmail+", "+dateStamp);
                    resultMessage = "personal profiler installed successfully";
                    // Saving happens inside the loop, so each MESSAGE_DESCRIPTION block is stored.
                    // success is set even when saveOwnPersonal caught a storage error, which
                    // leaves resultMessage as the only sign of that error.
                    saveOwnPersonal();
                    success = true;
                }
            }else if (status.equalsIgnoreCase("ERROR")){
                System.out.println("eroro");
                // The error text is expected as the first child of the root's second child; for
                // example, a second element holding 'Phone exists' yields 'error#Phone exists'.
                Node errorDetailsNode = root.getChildNodes().item(1);
                Node errorNode = errorDetailsNode.getChildNodes().item(0);
                resultMessage="error#"+errorNode.getTextContent();
                System.out.println(resultMessage);
            }
        } catch (Exception e) {
            System.out.println("Exception in parsing:" + e);
            resultMessage = "unknown exception";
        }catch (NoClassDefFoundError error) {
            System.out.println("No class found Exception in parsing:" + error);
            resultMessage = "unknown exception";
        }
        done = true;
        // Returns the field, not done. It is true only when an OK reply held at least one
        // MESSAGE_DESCRIPTION, and otherwise still null, including for an unknown status, and
        // onPostExecute receives that null as is.
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        success = result;
        if (listener != null) {
            // Completion is reported through onTaskCancelled, whatever the outcome.
            listener.onTaskCancelled();
        }
        listener = null;
    }

    @Override
    protected void onProgressUpdate(String... text) {
        progressText = text[0];
        if (listener != null) {
            listener.updateProgress(progressText);
        }
    }

    public void startRegistration(Map_Voucher.ProgressListener listener, String firstName,
                                  String phone, String email, String gender, String password, Context context) {

        // Replaces the placeholder action, method and endpoint on every call before the listener
        // check, so they are set even when the listener is null.
        soapAction = "urn:server#GetRegistration";
        methodName = "GetRegistration";
        namespace = MainActivity.registerWalletUrl;
        url = namespace;

        this.listener = listener;
        // Default cards and language are also loaded whether or not there is a listener.
        defaultEikards = MainActivity.loadDefaultCards();
        language = MainActivity.detectLanguageCode();

        // The user inputs are stored only when there is a listener; otherwise the previous static
        // values stay and are the ones sent.
        if (this.listener != null) {
            this.firstName = firstName;
            this.phone = phone;
            this.email = email;
            this.gender = gender;
            this.password = password;
            listener.updateProgress(progressText);

            // A task that has already finished notifies the new listener at once.
            if (success != null) {// finished
                listener.onTaskCancelled();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // After cancellation AsyncTask calls this instead of onPostExecute, so the listener never
        // hears of completion.
        this.listener = null;
    }
}
