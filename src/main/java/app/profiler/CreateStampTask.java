/*
 * Sends a CreateStamp SOAP 1.1 request built from a personal UCID, a business UCID and a language
 * code. It decrypts the string reply with an AesCipher keyed by the personal UCID, then parses it
 * as XML to take a stamp value. Callers run configure first, which stores the listener, the UCIDs
 * and the language in static fields, and then execute the task. doInBackground reads those fields
 * on a worker thread. Results stay in the static fields stampValue and stampStatus, and
 * onPostExecute tells the listener once.
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.version.R;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Calls the CreateStamp webservice and reads the stamp value from its response
 */
public class CreateStampTask extends AsyncTask<Void, String, Boolean> {
    /**
     * The constructor stores the application context rather than the one passed in, so this shared
     * static field does not keep a caller's Activity alive.
     */
    public static Context context;
    public static String personalUcid;
    public static String businessUcid;
    public static String language;
    /**
     * Read once, when the class is initialized, and endpointUrl copies it, so a later change to
     * MainActivity.stampCreateUrl does not reach this task.
     */
    private static final String namespace = MainActivity.stampCreateUrl;
    /**
     * Holds the raw reply first and then the decrypted text; if decryption throws, the raw reply
     * stays here.
     */
    public static String stampResponse;// response received from the webservice

    /**
     * Starts as the loading_wait_var string and is replaced by onProgressUpdate.
     */
    private String loadingText; //progress text about task
    private static final String endpointUrl = namespace;

    private com.pribevan.MainActivity.TaskCallback listener; //listener to check wheth the execution of task completed
    public static boolean flagF = false;
    public static boolean flagG = false;
    public static boolean flagH = false;
    public static boolean flagI = false;
    /**
     * Null until a run ends; then it is either the parsed stamp value or one of the two exception
     * texts set in the catch blocks.
     */
    public static String stampStatus=null;
    org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    public static boolean flagL = false;
    public static boolean flagM = false;
    public static boolean flagN = false;
    public static boolean flagO = false;
    /**
     * Null until onPostExecute runs; configure treats a non-null value as "already done" and calls
     * onComplete at once.
     */
    private Boolean finished;
    public static String stampValue;
    static  String defaultStamp = "0";
    public static boolean flagS = false;

    public CreateStampTask(Context context) {
        this.context = context.getApplicationContext();
        loadingText = context.getString(R.string.loading_wait_var);
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        try {
            // The outer request wraps the property object under the same name, so the body nests
            // CreateStamp inside CreateStamp.
            org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(namespace,"CreateStamp"); //Target service call goes here
            org.ksoap2.serialization.SoapObject property = new org.ksoap2.serialization.SoapObject(namespace,"CreateStamp");

            property.addProperty("PRPersonal", personalUcid);//ID input setting to personalUCID
            property.addProperty("BSBusiness", businessUcid);//ID input setting to businessUCID
            property.addProperty("LANGUAGE", language);//ID input setting to language
            request.addProperty("CreateStamp",property);

            envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            org.ksoap2.transport.HttpTransportSE aht = new org.ksoap2.transport.HttpTransportSE(endpointUrl);
            // Blocks until the service replies; a network or SOAP fault throws and ends in the
            // catch below.
            aht.call("urn:IPWSStampCreate#CreateStamp", envelope);

            // The cast expects a string reply; any other type throws ClassCastException and leads
            // to "unknown exception".
            stampResponse = (String) envelope.getResponse();
            System.out.println("~~ stamp ws response0 " + stampResponse);

            // the response is decrypted with the personal UCID as key
            AesCipher cipher = new AesCipher(personalUcid);
            // Decryption must come before parsing, since only the decrypted text is the XML read
            // below.
            stampResponse=cipher.decrypt(stampResponse);

            System.out.println("~~ stamp ws response1 ");

            System.out.println("~ aug 29th kim test. "+personalUcid + " , " +businessUcid + " , " +language);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(stampResponse));
            Document doc = db.parse(is);
            // Takes the document's first node and its first child; for a reply such as
            // <A><B>x</B></A> the stamp value is "x". A root with no children gives a null child
            // and a NullPointerException, which the catch turns into an error status.
            Node n = doc.getFirstChild();
            Node child = n.getFirstChild();
            stampValue = child.getTextContent();
            System.out.println("~output value32  " + doc.toString());
            stampStatus = stampValue;
        } catch (Exception e){
            System.out.println("Exception in parsing:" + e);
            stampStatus = "unknown exception";
        } catch (NoClassDefFoundError e){
            System.out.println("No class found Exception in parsing:" + e);
            stampStatus = "Unknown exception";
        }
        // Returns true even after a failure, so callers must check stampStatus to tell success
        // from error.
        return true;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Stored so that a listener attached later through configure is told at once.
        finished = result;
        if (listener != null)
            listener.onComplete();
        // Clearing the listener makes onComplete fire at most once per configured listener.
        listener = null;

    }

    @Override
    protected void onProgressUpdate(String... values) {
//call by publishProgress method
        loadingText = values[0];

        if (listener != null)
            listener.onProgress(loadingText);

    }

    /**
     * UCIDs and language are stored only when the listener is non-null; with a null listener the
     * static fields keep their earlier values, and the request uses those.
     */
    public void configure(com.pribevan.MainActivity.TaskCallback listener, String personalUcid, String businessUcid, Context context) {
        this.listener = listener;
        System.out.println("the values are: "+ personalUcid + "  " + businessUcid);

        if (this.listener != null) {
            listener.onProgress(loadingText);
            System.out.println("~~~~~~~loyalty task the values are "+ personalUcid + "  " + businessUcid);
            // These fields are static, so this assignment changes the values for every instance of
            // the task.
            this.personalUcid = personalUcid;
            this.businessUcid = businessUcid;
            language = MainActivity.detectLanguageCode();
            System.out.println("task language: "+language);
            if (finished != null) {
                System.out.println("the values are: "+personalUcid + "  " + businessUcid);
                // our task is already finished, let's return result immediately
                listener.onComplete();
            }
        }

    }

    /**
     * Dropping the listener means no progress or completion callback reaches the caller after
     * cancellation.
     */
    @Override
    protected void onCancelled() {
        // set listener to null to prevent memory leak
        listener = null;
    }

}
