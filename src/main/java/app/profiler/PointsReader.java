/*
 * Sends a receipt's details to a points-reading SOAP service in the background, decrypts the reply
 * with the business id and updates the stored point totals. prepare must run before execute,
 * because it sets the endpoint and namespace and copies the receipt fields into static fields, the
 * latter only when a callback is given. An OK reply carries an id, temporary points and available
 * points, which are written to the commercial table unless the id maps to NPTU. An ERROR reply
 * puts its message into lastResult. Completion is reported to the callback on the UI thread.
 */
package app.profiler;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.version.R;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public final class PointsReader extends AsyncTask<java.lang.Void, String, Boolean>
{
    /**
     * namespace and endPointURL stay null until prepare runs; the static block below gives
     * methodName and soapAction their values.
     */
    private static String soapAction;
    private static String methodName;
    private static String namespace;
    private static String endPointURL;
    private String loadingText;
    private com.pribevan.MainActivity.TaskCallback callback;
    String response;
    String status;
    private Boolean result;
    boolean finished;
    SoapSerializationEnvelope envelope;
    /**
     * Holds the status word, or the error message when the status is ERROR. It is left unchanged
     * when the call or the parse fails first.
     */
    public static String lastResult;
    public static String personalUcid;
    public static String businessUcid;
    public static String receiptDate;
    public static String receiptTime;
    public static String receiptNumber;
    public static String receiptAmount;
    public static String receiptPoints;
    public static String verificationCode;
    public static String language;
    static {
        methodName= "readPoints";
        soapAction="urn:epos_point_read#readPoints";
    }
    public static Context appContext = null;
    /**
     * Stores the application context in the shared static appContext, which is later used to open
     * the database.
     */
    public PointsReader(Context context) {
        super();
        appContext = context.getApplicationContext();
        loadingText= context.getString(R.string.loading_wait_var);
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        try
        {
            SoapObject actionTag = new SoapObject(namespace, methodName);
            SoapObject sub = new SoapObject(namespace, methodName);


            System.out.println("~~~the values are: "+personalUcid+"  "+businessUcid+"  "+receiptDate+" "+receiptTime+" "+receiptNumber+" "+receiptAmount+" "+receiptPoints+" "+verificationCode);

            sub.addProperty("PERSONAL_UCID", personalUcid);
            sub.addProperty("BUSINESS_UCID", businessUcid);
            sub.addProperty("RECEIPT_DATE", receiptDate);
            sub.addProperty("RECEIPT_TIME", receiptTime);
            sub.addProperty("RECEIPT_NUMBER", receiptNumber);
            sub.addProperty("RECEIPT_AMOUNT", receiptAmount);
            sub.addProperty("RECEIPT_POINTS", receiptPoints);
            sub.addProperty("LANGUAGE",language);

            actionTag.addProperty(methodName, sub);
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(actionTag);
            HttpTransportSE transport = new HttpTransportSE(endPointURL);
            transport.call(soapAction, envelope);
            response = (String)envelope.getResponse();
            System.out.println("output value before replacing &:  "+response);
            // This reply is decrypted with the business ucid as key, unlike the loyalty lookup,
            // which uses the customer ucid.
            AesCipher cipher = new AesCipher(businessUcid);
            response=cipher.decrypt(response);
            // The encoded apostrophe is turned back into a literal one before parsing, so a value
            // encoded as O&#039;Neil is read as O'Neil.
            response= response.replaceAll("&#039;","'");
            System.out.println("~~ for sam test points read response.  ");
            DocumentBuilderFactory mp1 = DocumentBuilderFactory.newInstance();
            DocumentBuilder mp2 = mp1.newDocumentBuilder();
            Document mp3 = mp2.parse(new InputSource(new StringReader(response)));
            Node rootElementNode = mp3.getFirstChild();
            Node Errorstat = rootElementNode.getFirstChild();
            // The status text is stored in both the instance field and the static lastResult.
            lastResult=(status = Errorstat.getTextContent()).toString();
            System.out.println("~~~Reed point XML parser is activated."+status.toString());



            if(status.equalsIgnoreCase("OK"))
            {
                System.out.println("~ reed pt task task status."+status);
                String vUcid=null, vTempPoints=null, vAvailablePIONTS=null;
                try
                {

                    // The values are read by position: the root's second child holds the id,
                    // temporary points and available points as its first three children. A missing
                    // node raises a NullPointerException, which the outer catch handles, not this
                    // one.
                    Node node =  rootElementNode.getChildNodes().item(1);
                    vUcid = node.getChildNodes().item(0).getTextContent();
                    vTempPoints = node.getChildNodes().item(1).getTextContent();
                    vAvailablePIONTS = node.getChildNodes().item(2).getTextContent();
                }
                catch (DOMException de)
                {
                    de.printStackTrace();
                    System.out.println("~ reed pt task task status2."+de+", "+vUcid+", "+vTempPoints+", "+vAvailablePIONTS);
                }
                System.out.println("~ reed pt task task status.3"+status+", "+vUcid+", "+vTempPoints+", "+vAvailablePIONTS);
                // A null id throws here and ends up in the outer catch. Only a lookup result other
                // than NPTU leads to the database update.
                String vUcidTemp=MainActivity.findBusinessUcid(vUcid.toUpperCase());
                System.out.println("~ bus uucciidd "+vUcidTemp);

                if(!vUcidTemp.equalsIgnoreCase("NPTU")){
                    LoyaltyDatabase loyalDb = LoyaltyDatabase.getInstance(appContext);
                    loyalDb.openDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("pos_temp_points", vTempPoints);
                    cv.put("pos_available_points",vAvailablePIONTS);
                    // Updates the commercial rows whose ucid equals the upper-cased id, then
                    // closes the database.
                    long ret= loyalDb.updateRows("commercial", cv, "ucid=?", new String[] {""+vUcid.toUpperCase()});
                    System.out.println("~~nnn."+ret);
                    loyalDb.close();
                }else{
                    System.out.println("~ reed pt task task status.Record not found"+status+", "+vUcid+", "+vTempPoints+", "+vAvailablePIONTS);
                }




            }
            else
            {
               if(status.equalsIgnoreCase("ERROR"))
               {
                   try
                   {
                       // On ERROR, the message is the second child of the root's second child.
                       Node node =  rootElementNode.getChildNodes().item(1);
                       lastResult = node.getChildNodes().item(1).getTextContent();
                   }
                   catch (DOMException de)
                   {
                       de.printStackTrace();
                       System.out.println("~ reed pt task task status2."+de+", "+null+", "+null+", "+null);
                   }

                   System.out.println("~ reed pt task task status.3"+status+", "+null+", "+null+", "+null);
               }

            }
        } catch (final Exception e) {
            System.out.println("Exception in parsing:" + e);
        } catch (final NoClassDefFoundError nc) {
            System.out.println("No class found Exception in parsing:" + nc);
        }
        // Set whether or not the call succeeded.
        finished= true;
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        this.result = result;
        if (callback != null) {
            callback.onComplete();
        }
        callback = null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        loadingText = progress[0];
        if (callback != null) {
            callback.onProgress(loadingText);
        }
    }

    /**
     * The endpoint, namespace and action are set even when callback is null, but the receipt
     * fields and language are copied only when it is non-null. If the task has already finished,
     * onComplete fires immediately.
     */
    public void prepare(final com.pribevan.MainActivity.TaskCallback callback, String ucid, String bUcid, String rDate, String rTime, String rNum, String rAmt, String rPoints, String vCode, Context context) {
        soapAction="urn:epos_point_read#readPoints";
        methodName="readPoints";
        endPointURL = MainActivity.pointReadUrl;
        namespace=MainActivity.pointReadUrl;
        this.callback = callback;
        if (callback != null) {
            callback.onProgress(loadingText);
            personalUcid=ucid;
            businessUcid = bUcid;
            receiptDate = rDate;
            receiptTime = rTime;
            receiptNumber = rNum;
            receiptAmount = rAmt;
            receiptPoints = rPoints;
            verificationCode = vCode;
            language= MainActivity.detectLanguageCode();
            System.out.println("~~ final val to reed points task file."+personalUcid+", "+businessUcid+", "+receiptDate+", "+receiptTime+", "+receiptNumber+", "+receiptAmount+", "+receiptPoints+", "+"Verification code");
            System.out.println("task language: "+language);
            if (result != null)
            {
                this.callback.onComplete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        callback = null;
    }


}
