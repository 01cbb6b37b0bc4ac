/*
 * Requests the points history for a personal and a business UCID through a pointsHistory SOAP 1.1
 * call. It decrypts the string reply with an AesCipher keyed by the personal UCID and leaves the
 * decrypted text, unparsed, in the static response field. On any failure it sets errorMessage from
 * the R.string.unkown resource instead. configure stores the listener and the UCIDs, and
 * onPostExecute notifies the listener once.
 */
package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.loyalty.Redeem_History;
import com.pribevan.version.R;

public class PointsHistoryTask extends AsyncTask<Void, String, Boolean> {
    public static Context context;
    public static String personalUcid;
    public static String businessUcid;
    private static String soapAction = "urn:epos_point_history#pointsHistory";
    private static String methodName = "pointsHistory";
    /**
     * Both are fixed from MainActivity.pointHistoryUrl when the class is initialized.
     */
    private static String namespace = MainActivity.pointHistoryUrl;
    private static String endpointUrl = namespace;
    private static String language;
    /**
     * Assigned only when a run fails; a successful run leaves any earlier value in place.
     */
    public static String errorMessage; // errormessage
    /**
     * If decryption throws, this keeps the raw reply from the service.
     */
    public static String response; // holds the decrypted webservice response
    public static String returnValue;
    boolean finished;
    org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    private String progressText;
    private Boolean success;
    private Redeem_History.HistoryTaskListener listener;
    public PointsHistoryTask(Context context){
        this.context=context.getApplicationContext();

    }
    @Override
    protected Boolean doInBackground(Void... params) {
        try{
            org.ksoap2.serialization.SoapObject soapE1;
            org.ksoap2.serialization.SoapObject soapE2;

            // The outer object wraps the inner one under the same method name, as the other tasks
            // here do.
            soapE1 = new org.ksoap2.serialization.SoapObject(namespace, methodName);
            soapE2=new org.ksoap2.serialization.SoapObject(namespace,methodName);
            soapE2.addProperty("PERSONAL_UCID",personalUcid);
            soapE2.addProperty("BUSINESS_UCID", businessUcid);
            soapE2.addProperty("LANGUAGE",language);
            soapE1.addProperty(methodName,soapE2);

            envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);


            //sending the entire soapElement property into the envelope
            envelope.setOutputSoapObject(soapE1);

            //passing the url to the http transport
            org.ksoap2.transport.HttpTransportSE aht = new org.ksoap2.transport.HttpTransportSE(endpointUrl);
            //putting entire envelop into the transport
            aht.call(soapAction, envelope);

            //taking the output
            response  = (String) envelope.getResponse();

            // the response is decrypted with the personal UCID as key
            AesCipher cipher = new AesCipher(personalUcid);
            // The same personal UCID serves as both a request value and the decryption key, so
            // both must be set before the task runs.
            response=cipher.decrypt(response);

            System.out.println("output value before replacing &:  ");
            System.out.println("Return value " +returnValue);

        } catch (Exception e){
            System.out.println("Exception in parsing:" + e);
            // Needs the context stored by the constructor in order to resolve the string resource.
            errorMessage = context.getResources().getString(R.string.unkown);
        } catch (NoClassDefFoundError e){
            System.out.println("No class found Exception in parsing:" + e);
            errorMessage = context.getResources().getString(R.string.unkown);
        }
        // Set to true whether or not the call succeeded, so callers must check errorMessage and
        // response.
        finished = true;
        return finished;
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {
        success = aBoolean;
        if (listener != null)
            listener.onComplete();
        // Clearing the listener keeps onComplete to a single call.
        listener = null;

    }

    @Override
    protected void onProgressUpdate(String... values) {
//call by publishProgress method
        progressText = values[0];

        if (listener != null)
            listener.onProgress(progressText);

    }
    /**
     * The UCIDs are stored in the shared static fields only when the listener is non-null.
     */
    public void configure(Redeem_History.HistoryTaskListener listener, String personalUcid, String businessUcid, Context context) {
        this.listener = listener;
        System.out.println("~~ kim.. the values are: "+ this.personalUcid + "  " + this.businessUcid);

        if (listener != null) {
            this.personalUcid = personalUcid;
            this.businessUcid = businessUcid;
            // progressText is null until onProgressUpdate runs, so this may pass null.
            listener.onProgress(progressText);
            System.out.println("~~ kim.. the values are2: "+ this.personalUcid + "  " + this.businessUcid);
            // success is non-null only after onPostExecute, so a listener attached late still gets
            // onComplete.
            if (success != null) {
                System.out.println("~~ kim.. the values are3: "+ this.personalUcid + "  " + this.businessUcid);
                // our task is already finished, let's return result immediately
                listener.onComplete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Prevents callbacks after cancellation.
        listener = null;
    }
}
