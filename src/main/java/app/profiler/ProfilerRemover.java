/*
 * Asks a SOAP service to detach the user from sets of personal, commercial and corporate
 * profilers, and deletes the matching local rows and files when the server answers OK.
 * removeProfilers gets the language from the local settings and the stored regId from the
 * UserDetails preferences, and uses "NPTR" for any list passed as null. It then sends
 * RemoveProfilers, decodes the reply keyed by the UCID, and reads three child nodes of the reply
 * root. The server's message, or a fixed failure text, is wrapped in HTML and saved in the
 * settings row with id 1. The message also stays in the static removeMessage, and the status in
 * removeStatus.
 */
package app.profiler;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.pribevan.version.R;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ProfilerRemover {
    public static Context context;
    private static final String namespace = MainActivity.removeUrl;
    private static final String serviceUrl = namespace;
    /**
     * The static status is set only from the reply's second node; the local status declared in
     * removeProfilers shadows it.
     */
    public static String response, status, language;
    public static String languageName;
    public static String languageTag;
    public static String languageCode;

    public static void removeProfilers(String ucid, String PRPersonal, String PRCommercial, String PRCorporate, Context rcvdContext) {
        context = rcvdContext;
        // loadLanguageCode runs outside any try, so an exception from its query propagates out
        // before any request is made.
        language = languageCode = loadLanguageCode();
        // NPTR marks an empty list: it is sent to the server as is and skips local deletion for
        // that type.
        if(PRPersonal==null){
            PRPersonal = "NPTR";
        }
        if(PRCommercial==null){
            PRCommercial = "NPTR";
        }
        if(PRCorporate==null){
            PRCorporate = "NPTR";
        }

        SharedPreferences preferences = rcvdContext.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        // This is an empty string when no regId was stored; it is sent as DEVICEID either way.
        String regId =  preferences.getString("regId", "");

        System.out.println("the values are: " + ucid + "  " + PRPersonal + "  " + PRCommercial + " " + PRCorporate);
        // Class definition for SOAP Object
        SoapObject request = new SoapObject(namespace,"RemoveProfilers");
        SoapObject pojo = new SoapObject(namespace,"RemoveProfilers");
        // Set the value of Class variable
        pojo.addProperty("UCID", ucid);
        pojo.addProperty("PRPersonal", PRPersonal);
        pojo.addProperty("PRCommercial", PRCommercial);
        pojo.addProperty("PRCorporate", PRCorporate);
        pojo.addProperty("DEVICEID", regId);
        pojo.addProperty("LANGUAGE",languageCode);
        request.addProperty("RemoveProfilers", pojo);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // The content to be displayed in SOAP request
        envelope.setOutputSoapObject(request);
        System.out.println("input value from resgister webservice:  " + request);
        HttpTransportSE transport1 = new HttpTransportSE(serviceUrl);
        try {
            String SOAP_ACTION = "urn:" + "server" + "#" + "RemoveProfilers";
            transport1.call(SOAP_ACTION, envelope);
            response = (String) envelope.getResponse();
            // A decode failure is only logged, and the undecoded reply is then parsed as XML; if
            // that is not XML, the outer catch sets the failure message.
            try {
                AesCipher cipher = new AesCipher(ucid);
                response = cipher.decrypt(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("output value from resgister webservice:  ");
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(response)));
            Node resNode = doc.getFirstChild();
            // Children of the reply root are read by position: 0 is the action, 1 the status, and
            // 2 the message text.
            NodeList list = (resNode.getChildNodes());
            String status = (list.item(0)).getTextContent();
            System.out.println("the action values: " + status);
            status = (list.item(1)).getTextContent();
            System.out.println("the status values: " + status);
            removeStatus = ProfilerRemover.status = status;
            // Local deletion happens only for OK. Any other status skips it but still records the
            // message from node 2.
            if(removeStatus.equalsIgnoreCase("OK")){
                LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(rcvdContext);
                loyaltyDatabase.openDatabase();
                System.out.println("the value is deleted from the personal db: " + PRPersonal + PRCommercial + PRCorporate);
                if(!(PRPersonal.equalsIgnoreCase("NPTR"))) {
                    // Each list is separated by "#". For example, "A#B" deletes the PERSONAL rows
                    // with ucid A and with ucid B, then deletes the files at paths "A" and "B",
                    // ignoring File.delete's result.
                    String PRPersonalArr[] = PRPersonal.split("#");
                    for(int rowCount = 0; rowCount < PRPersonalArr.length; rowCount++){
                        loyaltyDatabase.deleteRows("personal", "profiler_type=? AND ucid = ?", new String[]{"PERSONAL", PRPersonalArr[rowCount]});
                        new File(PRPersonalArr[rowCount]).delete();
                    }
                }
                if(!(PRCommercial.equalsIgnoreCase("NPTR"))) {
                    String PRCommercialArr[] = PRCommercial.split("#");
                    for(int rowCount = 0; rowCount < PRCommercialArr.length; rowCount++){
                        // Commercial rows are matched by ucid alone, while personal and corporate
                        // rows must also match their profiler_type.
                        loyaltyDatabase.deleteRows("commercial", "ucid = ?", new String[]{""+PRCommercialArr[rowCount]});
                        System.out.println("the value is deleted from the commercial db: " + PRCommercialArr[rowCount]);
                        new File(PRCommercialArr[rowCount]).delete();
                        System.out.println("the file path is deleted");
                    }
                }
                if(!(PRCorporate.equalsIgnoreCase("NPTR"))) {
                    String PRCorporateArr[] = PRCorporate.split("#");
                    for(int rowCount = 0; rowCount < PRCorporateArr.length; rowCount++){
                        loyaltyDatabase.deleteRows("corporate", "profiler_type =? AND ucid = ?", new String[]{"CORPORATE", PRCorporateArr[rowCount]});
                        System.out.println("the value is deleted from the corporate db: " + PRCorporateArr[rowCount]);
                        new File(PRCorporateArr[rowCount]).delete();
                        System.out.println("the file path is deleted");
                    }
                }
                loyaltyDatabase.close();
            }
            status = (list.item(2)).getTextContent();
            System.out.println("the status values: " + status);
            removeMessage = status;
        } catch (Exception e2) {
            // Any failure in the call, the parse or the deletion replaces the message with this
            // fixed text; deletions already done are kept.
            removeMessage = "Items not disasssociated Successfully please try again!.";
            System.out.println("Error in the remove webservice");
        }

        try{
            LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(rcvdContext);
            loyaltyDatabase.openDatabase();
            // Whichever message was set, server or fixed failure text, it is wrapped in an HTML
            // fragment headed by the localized commn_remov_ser_msg string, both for storage and in
            // removeMessage.
            removeMessage = "<div style='padding:10px; box-sizing:border-box; -moz-box-sizing:border-box; border-bottom:1px solid #D7D7D7; background:#e9e9e9;'><div style='color:#4a7aa7; margin:0; font-sizing:18px; font-family:arial;'>" + rcvdContext.getResources().getString(R.string.commn_remov_ser_msg) + "</div><div style='color:#646464; margin:0; font-sizing:14px; font-family:arial;'><li>"+removeMessage+"</li></div></div>";
            ContentValues updateValues = new ContentValues();
            updateValues.put("log_cat", removeMessage);
            // Only the settings row with id 1 is updated, and the returned count is only logged.
            long updateVal = loyaltyDatabase.updateRows("pribevan_settings", updateValues, "id=?", new String[]{"1"});
            System.out.println("update: " + updateVal);
        }catch (Exception e){
            System.out.println("Error in the savimg values to the database of remove webservice");
        }
        System.out.println("Locat value in remove profiler value: " + removeMessage);
    }

    ///////// Load languageTag from database///////////////
    public static String loadLanguageCode(){
        System.out.println("database Access1");
        //create database reference
        LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(context);
        //create the database if it is not created
        try {
            loyaltyDatabase.prepareDatabase();
        } catch (IOException e1) {
            System.out.println("Error in creating the database: " + e1);
        }
        //open the database
        loyaltyDatabase.openDatabase();
        String retQuery = "SELECT language from pribevan_settings;";
        ArrayList<ArrayList<String>> rows = loyaltyDatabase.query(retQuery, null);
        languageName = rows.get(0).get(0);
        System.out.println("Current db language is: " + languageName);

        if (languageName.equals("Deutsch")) {
            languageTag = "de";
        } else if (languageName.equals("Español")) {
            languageTag = "es";
        } else {
            languageTag = "en";
        }
        return languageTag;

    }
    /**
     * These are declared at the end but read and written throughout removeProfilers. removeStatus
     * stays null until a reply is parsed as far as its status node.
     */
    public static String removeMessage="";
    public static String removeStatus;
}
