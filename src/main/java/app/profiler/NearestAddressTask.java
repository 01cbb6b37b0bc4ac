/*
 * Sends a latitude/longitude pair with a language code to a SOAP service as a background task and
 * keeps the decrypted reply in the static field result. A caller first hands a listener and the
 * coordinates to startNearestSearch, which only stores them in shared static fields.
 * doInBackground later reads those fields, so they must be set before the task runs. On failure
 * status gets a localized message instead. Completion reaches the listener from onPostExecute, or
 * straight from startNearestSearch when the task has already finished.
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;

public class NearestAddressTask extends AsyncTask<Void, String, Boolean> {

    /**
     * Static, so every instance shares these, and status keeps its previous value after a
     * successful call.
     */
    public static String result, status = "";
    public static Context context;
    public static String latitude, longitude;
    private static String soapAction = "urn:WSAddress1#WSNearestAddress";
    private static String methodName = "WSNearestAddress";
    /**
     * Read once when the class initializes, so the endpoint stays fixed for the life of the class.
     */
    private static String namespace = MainActivity.nearestAddressUrl;
    private static String url = namespace;
    org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    boolean done;
    private static String language;
    private com.pribevan.profiler.commercial.commercial_list_screen.ResponseListener listener;
    private Boolean success;
    private String progressText;

    public NearestAddressTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {


        try {
            // The outer object holds a single property named after the method, and its value is
            // the inner object carrying LATITUDE, LONGITUDE and LANGUAGE.
            org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(namespace,
                    methodName);
            org.ksoap2.serialization.SoapObject username = new org.ksoap2.serialization.SoapObject(namespace,
                    methodName);
            username.addProperty("LATITUDE", latitude);
            username.addProperty("LONGITUDE", longitude);
            username.addProperty("LANGUAGE", language);
            request.addProperty(methodName, username);
            envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            org.ksoap2.transport.HttpTransportSE sre = new org.ksoap2.transport.HttpTransportSE(url);
            sre.call(soapAction, envelope);

            result = "";

            Object response = envelope.getResponse();
            // The cast throws ClassCastException for a non-string reply, and the catch below turns
            // that into the unknown status; the text is then decrypted with the latitude as key.
            result = (String) response;

            // start Code for data decryption...
            result = new AesCipher(latitude).decrypt(result);
            // end Code for data decryption...

            System.out.println("output value before replacing &:  ");

        } catch (Exception ex) {
            System.out.println("Exception in parsing:" + ex);
            status = context.getResources().getString(R.string.unkown);
        } catch (NoClassDefFoundError err) {
            System.out.println("No class found Exception in parsing:" + err);
            status = context.getResources().getString(R.string.unkown);
        }
        // done is set and true returned on both paths, so the Boolean passed to onPostExecute does
        // not separate success from failure; status does.
        done = true;
        return done;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        success = result;
        if (listener != null) {
            listener.onFinished();
        }
        // Clearing the listener means only a later startNearestSearch can notify anyone again.
        listener = null;
    }

    @Override
    protected void onProgressUpdate(String... text) {
        // Only the first string is used, so a call with no strings would throw
        // ArrayIndexOutOfBoundsException.
        progressText = text[0];
        if (listener != null) {
            listener.onProgress(progressText);
        }
    }

    public void startNearestSearch(com.pribevan.profiler.commercial.commercial_list_screen.ResponseListener listener, String latitude,
                                   String longitude, Context context) {
        this.listener = listener;
        System.out.println("~~ jordan.. the values are: " + this.latitude + "  " + this.longitude);

        // With a null listener nothing is stored, so latitude, longitude and language keep their
        // previous values.
        if (this.listener != null) {
            this.latitude = latitude;
            this.longitude = longitude;
            language = MainActivity.detectLanguageCode();
            listener.onProgress(progressText);
            System.out.println("~~ jordan.. the values are2: " + this.latitude + "  " + this.longitude + " " + language);

            // success is non-null only after onPostExecute, so a caller that attaches late still
            // gets onFinished.
            if (success != null) {// finished
                System.out.println("~~ jordan.. the values are3: " + this.latitude + "  " + this.longitude);
                listener.onFinished();
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }
}
