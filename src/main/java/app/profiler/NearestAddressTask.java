package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;

public class NearestAddressTask extends AsyncTask<Void, String, Boolean> {

    public static String result, status = "";
    public static Context context;
    public static String latitude, longitude;
    private static String soapAction = "urn:WSAddress1#WSNearestAddress";
    private static String methodName = "WSNearestAddress";
    private static String namespace = MainActivity.nearestAddressUrl;
    private static String url = namespace;
    e.a.c.i envelope;
    boolean done;
    private static String language;
    private com.pribevan.profiler.commercial.ResponseListener listener;
    private Boolean success;
    private String progressText;

    public NearestAddressTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {


        try {
            e.a.c.g request = new e.a.c.g(namespace,
                    methodName);
            e.a.c.g username = new e.a.c.g(namespace,
                    methodName);
            username.g("LATITUDE", latitude);
            username.g("LONGITUDE", longitude);
            username.g("LANGUAGE", language);
            request.g(methodName, username);
            envelope = new e.a.c.i(110);
            envelope.d(request);

            e.a.d.a_2 sre = new e.a.d.a_2(url);
            sre.c(soapAction, envelope);

            result = "";

            Object response = envelope.m();
            result = (String) response;

            // start Code for data decryption...
            result = new AesCipher(latitude).decrypt(result);
            // end Code for data decryption...

            System.out.println("output value before replacing &:  " + result);

        } catch (Exception ex) {
            System.out.println("Exception in parsing:" + ex);
            status = context.getResources().getString(R.string.unkown);
        } catch (NoClassDefFoundError err) {
            System.out.println("No class found Exception in parsing:" + err);
            status = context.getResources().getString(R.string.unkown);
        }
        done = true;
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        success = result;
        if (listener != null) {
            listener.onFinished();
        }
        listener = null;
    }

    @Override
    protected void onProgressUpdate(String... text) {
        progressText = text[0];
        if (listener != null) {
            listener.onProgress(progressText);
        }
    }

    public void startNearestSearch(com.pribevan.profiler.commercial.ResponseListener listener, String latitude,
                                   String longitude, Context context) {
        this.listener = listener;
        System.out.println("~~ jordan.. the values are: " + this.latitude + "  " + this.longitude);

        if (this.listener != null) {
            this.latitude = latitude;
            this.longitude = longitude;
            language = MainActivity.detectLanguageCode();
            listener.onProgress(progressText);
            System.out.println("~~ jordan.. the values are2: " + this.latitude + "  " + this.longitude + " " + language);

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
