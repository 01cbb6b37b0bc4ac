/*
 * Looks up voucher addresses near a latitude/longitude pair through a SOAP service in a background
 * task, leaving the decrypted reply in the static field result. startSearch stores the listener,
 * coordinates and language in shared static fields that doInBackground reads, so it must be called
 * before the task runs. doInBackground clears result and status first and reports success as the
 * absence of a status message. onPostExecute keeps that value in success before calling onResult.
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.loyalty.vouchers;
import com.pribevan.version.R;

public class VoucherAddressTask extends AsyncTask<Void, String, Boolean> {

    public static String result, status;
    public static Context context;
    public static String latitude, longitude;
    private static String soapAction = "urn:WSAddressVoucher#IPWSNearestVoucherAddres";
    private static String methodName = "WSAddressVoucher";
    private static String namespace = MainActivity.nearestVoucherAddressUrl;
    private static String url = namespace;
    org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    boolean done;
    private static String language;
    private com.pribevan.loyalty.TaskCallback listener;
    private Boolean success;
    private String progressText;

    public VoucherAddressTask(Context context) {
        // Keeps the given context itself, not its application context, in a static field shared by
        // all instances.
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Clearing both first lets the return value and callers tell this run's outcome apart from
        // an earlier one.
        result = null;
        status = null;
        try {

            org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(namespace,
                    methodName);
            org.ksoap2.serialization.SoapObject username = new org.ksoap2.serialization.SoapObject(namespace,
                    methodName);
            // Inner object fields, wrapped under a property named after the method.
            username.addProperty("LATITUDE", latitude);
            username.addProperty("LONGITUDE", longitude);
            username.addProperty("LANGUAGE", language);
            request.addProperty(methodName, username);
            envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            org.ksoap2.transport.HttpTransportSE sre = new org.ksoap2.transport.HttpTransportSE(url);
            sre.call(soapAction, envelope);

            Object response = envelope.getResponse();

            // A non-string reply throws ClassCastException here and is reported through status;
            // otherwise the text is then decrypted with the latitude as key.
            result = (String) response;


            System.out.println("output value before replacing &:0.  " + result);

            // start Code for data decryption...
            result = new AesCipher(latitude).decrypt(result);
            // end Code for data decryption...

            System.out.println("output value before replacing &:  ");

        } catch (Exception ex) {
            System.out.println("Exception in parsing:" + ex);
            status = context.getResources().getString(R.string.unkown);
        } catch (NoClassDefFoundError err) {
            System.out.println("No class found Exception in parsing:" + err);
            // Both catch clauses leave a non-null status, which is what the return value tests.
            status = context.getResources().getString(R.string.unkown);
        }
        done = true;
        // True only when no catch ran; for example, a network failure sets status and yields
        // false.
        return status == null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        success = result;
        if (listener != null) {
            listener.onResult();
        }
        // Dropped after one notification, so later progress updates go nowhere.
        listener = null;
    }

    @Override
    protected void onProgressUpdate(String... text) {
        // Only the first string is read, so an empty call would throw
        // ArrayIndexOutOfBoundsException.
        progressText = text[0];
        if (listener != null) {
            listener.onProgress(progressText);
        }
    }

    public void startSearch(com.pribevan.loyalty.TaskCallback listener, String latitude,
                            String longitude, Context context) {
        this.listener = listener;
        // A null listener stores nothing, and the previous coordinates and language remain.
        if (this.listener != null) {
            this.latitude = latitude;
            this.longitude = longitude;
            language = MainActivity.detectLanguageCode();
            listener.onProgress(progressText);
            System.out.println("~~ jordan.. the values are2: " + this.latitude + "  " + this.longitude);

            // A listener attached after completion is notified at once.
            if (success != null) {// finished
                System.out.println("~~ jordan.. the values are3: " + this.latitude + "  " + this.longitude);
                listener.onResult();
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }
}
