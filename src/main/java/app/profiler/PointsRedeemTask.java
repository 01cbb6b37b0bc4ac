/*
 * Asks a SOAP service to redeem loyalty points for a business and a personal UCID at a given date
 * and time, running the call as a background task. startRedeem stores the listener and inputs in
 * shared static fields that doInBackground reads, so it has to be called before the task executes.
 * The reply is decrypted with the personal UCID as key and left in result. status receives a
 * localized message when the call or the decryption fails. The listener hears about completion
 * through onResult.
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.loyalty.points;
import com.pribevan.version.R;

public class PointsRedeemTask extends AsyncTask<Void, String, Boolean> {

    public static String result, status;
    public static Context context;
    public static String businessUcid, personalUcid, date, time;
    private static String soapAction = "urn:WSredeemPoints#WSredeemPoints";
    private static String methodName = "WSredeemPoint";
    /**
     * Captured once at class initialization.
     */
    private static String namespace = MainActivity.redeemPointsUrl;
    private static String url = namespace;
    org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    boolean done;
    private static String language;
    private com.pribevan.loyalty.RedeemCallback listener;
    private Boolean success;
    private String progressText;

    public PointsRedeemTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {

            org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(namespace,
                    methodName);
            org.ksoap2.serialization.SoapObject username = new org.ksoap2.serialization.SoapObject(namespace,
                    methodName);
            // The inner object holds the five request fields and is wrapped under a property named
            // after the method.
            username.addProperty("BUSINESS_UCID", businessUcid);
            username.addProperty("PERSONAL_UCID", personalUcid);
            username.addProperty("DATE", date);
            username.addProperty("TIME", time);
            username.addProperty("LANGUAGE", language);
            request.addProperty(methodName, username);
            envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            org.ksoap2.transport.HttpTransportSE sre = new org.ksoap2.transport.HttpTransportSE(url);
            sre.call(soapAction, envelope);

            Object response = envelope.getResponse();

            // The cast throws ClassCastException for a non-string reply, and that is reported
            // through status.
            result = (String) response;


            System.out.println("output value before replacing &:0.  " + result);

            // start Code for data decryption...
            result = new AesCipher(personalUcid).decrypt(result);
            // end Code for data decryption...

            System.out.println("output value before replacing &:  ");

        } catch (Exception ex) {
            System.out.println("Exception in parsing:" + ex);
            status = context.getResources().getString(R.string.unkown);
        } catch (NoClassDefFoundError err) {
            System.out.println("No class found Exception in parsing:" + err);
            status = context.getResources().getString(R.string.unkown);
        }
        // Returns true whether or not the call succeeded; status is what marks a failure.
        done = true;
        return done;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        success = result;
        if (listener != null) {
            listener.onResult();
        }
        // Dropping the listener after notifying it stops onProgressUpdate from reaching it later.
        listener = null;
    }

    @Override
    protected void onProgressUpdate(String... text) {
        // Reads only the first string, so a call with no strings would throw
        // ArrayIndexOutOfBoundsException.
        progressText = text[0];
        if (listener != null) {
            listener.onProgress(progressText);
        }
    }

    public void startRedeem(com.pribevan.loyalty.RedeemCallback listener, String businessUcid, String personalUcid, String date, String time, Context context) {
        this.listener = listener;
        // A null listener leaves every input untouched, so the previous static values remain.
        if (this.listener != null) {
            this.businessUcid = businessUcid;
            this.personalUcid = personalUcid;
            this.date=date;
            this.time=time;
            listener.onProgress(progressText);
            System.out.println("~~ jordan.. the values are2: " + this.businessUcid + "  " + this.personalUcid);

            // success is set only in onPostExecute, so a listener attached after completion is
            // told at once.
            if (success != null) {// finished
                System.out.println("~~ jordan.. the values are3: " + this.businessUcid + "  " + this.personalUcid);
                listener.onResult();
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }
}
