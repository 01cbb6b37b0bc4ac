/*
 * Submits a feedback record for a business through a SetFeedback SOAP 1.1 call. configure must run
 * before execute: it sets the endpoint and namespace from MainActivity.businessFeedbackUrl, the
 * language and a device description. When a listener is given, it also stores the feedback values
 * in static fields. doInBackground sends these values, decrypts the string reply with an AesCipher
 * keyed by the business UCID, and reads its XML. The outcome goes into the static response field,
 * as a payload text, "error#" plus a message, or "unknown exception".
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.settings.feedback_settings;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class FeedbackTask2 extends AsyncTask<Void, String, Boolean> {
    /**
     * Holds the application context, so the shared static field does not keep the caller's
     * Activity.
     */
    public static Context context;
    /**
     * Read by callers after completion; doInBackground overwrites it on every run, both on success
     * and on failure.
     */
    public static String response;
    public static String businessUcid;
    public static String personalUcid;
    public static String feedbackDate;
    public static String businessRate;
    public static String anonymous;
    public static String businessRecommend;
    public static String businessMostLike;
    public static String businessLessLike;
    /**
     * configure assigns these the same values again each time it runs.
     */
    private static String soapAction = "urn:server#SetFeedback";
    private static String methodName = "SetFeedback";
    /**
     * Both stay null until configure assigns them, so configure must be called before execute.
     */
    private static String soapNamespace;
    private static String endpointUrl;
    private static String language;
    private String progressText;
    /**
     * Null until onPostExecute; configure uses a non-null value to report completion immediately.
     */
    private Boolean success;
    org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    private com.pribevan.settings.feedback_settings.FeedbackListener listener;
    /**
     * Set to true at the end of every run, whatever the outcome.
     */
    boolean finished;
    /**
     * Built in configure from Build fields and the default locale.
     */
    String deviceInfo;
    public FeedbackTask2(Context context){
        this.context=context.getApplicationContext();

    }
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            org.ksoap2.serialization.SoapObject soapE1 ;
            org.ksoap2.serialization.SoapObject soapE2 ;

            soapE1 = new org.ksoap2.serialization.SoapObject(soapNamespace, methodName);
            soapE2 = new org.ksoap2.serialization.SoapObject(soapNamespace, methodName);
            // Values come from the static fields that configure fills; deviceInfo and language are
            // set even when the listener is null, but the feedback values are not.
            soapE2.addProperty("BUSINESSUCID", businessUcid);
            soapE2.addProperty("PERSONALUCID", personalUcid);
            soapE2.addProperty("FEEDBACKDATE", feedbackDate);
            soapE2.addProperty("BUSINESSRATE", businessRate);
            soapE2.addProperty("ANONYMOUS", anonymous);
            soapE2.addProperty("BUSINESSRECOMMEND", businessRecommend);
            soapE2.addProperty("BUSINESSMOSTLIKE", businessMostLike);
            soapE2.addProperty("BUSINESSLESSLIKE", businessLessLike);
            soapE2.addProperty("DEVICEINFO" , deviceInfo);
            soapE2.addProperty("LANGUAGE", language);
            // The inner object is wrapped under the same method name, so SetFeedback appears
            // nested inside SetFeedback.
            soapE1.addProperty(methodName, soapE2);

            envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.setOutputSoapObject(soapE1);

            org.ksoap2.transport.HttpTransportSE aht = new org.ksoap2.transport.HttpTransportSE(endpointUrl);
            aht.call(soapAction, envelope);
            String resp = (String) envelope.getResponse();

            // the response is decrypted with the business UCID as key
            AesCipher cipher = new AesCipher(businessUcid);
            // The reply is decrypted before parsing, since only the decrypted text is XML.
            resp=cipher.decrypt(resp);

            System.out.println("output value from resgister webservice:  ");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(resp));
            Document doc = db.parse(is);
            // n is the first node of the document, and the text of its first child decides between
            // success and error.
            Node n = doc.getFirstChild();
            Node child = n.getFirstChild();
            System.out.println("the value parsed : "+ child.getTextContent());
            // Compared case-insensitively. For <R><S>OK</S><D><M>done</M></D></R>, item(1) is D
            // and its item(0) is M, so the response is "done". DOM item indices count whitespace
            // text nodes too, so formatted XML would shift them.
            if (child.getTextContent().equalsIgnoreCase("OK")) {
                response =  n.getChildNodes().item(1).getChildNodes().item(0).getTextContent();
                System.out.println(response);

            } else {
                // For <R><S>ERROR</S><D><C>1</C><M>bad</M></D></R> this gives "error#bad". If a
                // node is missing, a NullPointerException is thrown and the catch sets "unknown
                // exception".
                response = "error" + "#" + n.getChildNodes().item(1).getChildNodes().item(1).getTextContent();
                System.out.println(response);

            }
        } catch (Exception e){
            System.out.println("Exception in parsing:" + e);
            response = "unknown exception";
        } catch (NoClassDefFoundError e){
            System.out.println("No class found Exception in parsing:" + e);
            response = "unknown exception";
        }
        // Every path reaches this point, so the task always reports true.
        finished = true;
        return finished;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        success = result;
        if (listener != null)
            listener.onComplete();
        // Clearing the listener limits onComplete to one call per configured listener.
        listener = null;

    }

    @Override
    protected void onProgressUpdate(String... values) {
//call by publishProgress method
        progressText = values[0];

        if (listener != null)
            listener.onProgress(progressText);

    }
    public void configure(com.pribevan.settings.feedback_settings.FeedbackListener listener, String businessUcid, String personalUcid, String feedback_date
            , String businessrate, String anonymous, String businessrecommend
            , String businessmostlike, String businesslesslike, Context context){
        soapAction = "urn:server#SetFeedback";
        methodName = "SetFeedback";
        // A chained assignment sets the namespace and the endpoint to the same URL.
        endpointUrl = soapNamespace= MainActivity.businessFeedbackUrl;
        this.listener = listener;
        language = MainActivity.detectLanguageCode();


        // device, Android version and language
        deviceInfo = "ANDROID~/" + android.os.Build.MANUFACTURER + "~/" + android.os.Build.MODEL + "~/" + android.os.Build.VERSION.RELEASE + "~/" + android.os.Build.VERSION.SDK_INT + "~/" + Locale.getDefault().getDisplayLanguage();
        System.out.println(deviceInfo);


        // The feedback values are stored only when a listener is supplied; otherwise the static
        // fields keep the values from an earlier call.
        if (this.listener != null) {
            this.personalUcid = personalUcid;
            this.businessUcid = businessUcid;
            this.feedbackDate = feedback_date;
            this.businessRate = businessrate;
            this.anonymous = anonymous;
            this.businessRecommend = businessrecommend;
            this.businessMostLike = businessmostlike;
            this.businessLessLike = businesslesslike;
            // progressText is not set by the constructor, so the first onProgress call receives
            // null unless onProgressUpdate ran before.
            listener.onProgress(progressText);

            // Covers a listener that is attached after the task has already finished.
            if (success != null) {
                // our task is already finished, let's return result immediately
                listener.onComplete();

            }
        }
    }
    @Override
    protected void onCancelled() {
        // Stops callbacks to the caller after cancellation.
        listener = null;
    }

}
