/*
 * Fetches the user's current points for a business from a SOAP service and writes them to local
 * storage. updatePoints sets the static context and UCIDs, reads the language tag from the local
 * settings database through loadLanguageCode, and sends pointsUpdateAll. It decodes the reply with
 * AesCipher keyed by the personal UCID, then parses it twice: once for a top-level result text and
 * once for every ENTRY element. Each ENTRY's values overwrite the static point fields and are
 * passed on through refreshProfilerList. All state is static, and the network call runs
 * synchronously on the calling thread.
 */
package app.profiler;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class PointsUpdater2 {
    public static String languageName;
    public static String languageTag;
    /**
     * This is read once when the class initializes, so a later change to
     * MainActivity.pointUpdateAllUrl is not seen here.
     */
    private static final String namespace = MainActivity.pointUpdateAllUrl;
    private static final String serviceUrl = namespace;
    /**
     * These are overwritten for each ENTRY while parsing; after updatePoints they hold the last
     * entry's values.
     */
    public static String profilerBusinessUcid;
    public static String tempPoints;
    public static String availablePoints;
    public static String personalUcid;
    public static String businessUcid;
    public static String resultText;
    public static Context context;
    public static String profilerList;
    public static String response;
    public static boolean pointsUpdated = false;
    public static boolean profilersLoaded = false;
    public static boolean languageLoaded = false;
    public static boolean dbReady = false;
    /**
     * Set to "unknown exception" when the call or either parse fails. Nothing here resets it to
     * null, so it stays set after later successful calls.
     */
    public static String errorMessage = null;
    public static boolean updateInProgress = false;
    public static boolean pointsFailed = false;
    public static boolean pending = false;
    public static boolean finished = false;
    public static void updatePoints(String rcvdCuid, String bucid, Context rcvdContext){
        System.out.println("~~ going to call poitns web services. inside service page" + bucid);
        personalUcid = rcvdCuid;
        businessUcid = bucid;
        // context must be set before loadLanguageCode, which opens the database with it.
        context = rcvdContext;
        profilerList = loadLanguageCode();
        //initiate webservice for getting the latest points from server
        SoapObject request = new SoapObject(namespace,"pointsUpdateAll");
        // The inner object carries the three fields and is nested as a property of the outer
        // object, which has the same name.
        SoapObject pojo = new SoapObject(namespace, "pointsUpdateAll");
        pojo.addProperty("PERSONAL_UCID", personalUcid);
        pojo.addProperty("BUSINESS_UCID", businessUcid);
        pojo.addProperty("LANGUAGE", profilerList);
        request.addProperty("pointsUpdateAll", pojo);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport1 = new HttpTransportSE(serviceUrl);
        try {
            String SOAP_ACTION = "urn:" + "epos_point_update_all" + "#" + "pointsUpdateAll";
            transport1.call(SOAP_ACTION, envelope);
            response = (String) envelope.getResponse();
            // The reply is decoded with the personal UCID as the key.
            AesCipher cipher = new AesCipher(personalUcid);
            response = cipher.decrypt(response);
            System.out.println("~ points update response value is.");
            Document doc1 = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(response)));
            // This is the text of the root's first child. It is stored in resultText and logged,
            // but it does not decide whether the ENTRY parse runs.
            resultText = doc1.getFirstChild().getFirstChild().getTextContent();
            System.out.println("~output value32  " + doc1.toString());
        } catch (Exception e2) {
            System.out.println("~output value error  " + e2);
            e2.printStackTrace();
            PointsUpdater2.errorMessage = "unknown exception";
            // On any failure here the ENTRY parse is skipped and the stored points stay unchanged.
            return;
        }
        System.out.println("~out 4." + resultText);

        //process the xml returned
        try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // The decoded string is parsed again, this time as bytes in the platform default
                // charset, so that ENTRY elements can be found by tag name at any depth.
                InputStream is = new ByteArrayInputStream(response.getBytes());
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(new InputSource(is));
                NodeList xmlContent = document.getDocumentElement().getElementsByTagName("ENTRY");
                System.out.println("namenamenamenameitems.getLength." + xmlContent.getLength());
                for (int j = 0; j < xmlContent.getLength(); j++) {
                    Node node = xmlContent.item(j);
                    NodeList nodeChildren = node.getChildNodes();
                    for (int k = 0; k < nodeChildren.getLength(); k++) {
                        Node nameNode = nodeChildren.item(k);
                        String tagname = nameNode.getNodeName();
                        System.out.println("namenamenamename." + k + "." + tagname);
                        // Tag names match case-insensitively. A tag missing from an entry leaves
                        // the previous entry's value in place, so values can carry over between
                        // entries.
                        if (tagname.equalsIgnoreCase("BUSINESS_UCID")) {
                            System.out.println("~prem~ business ucidof " + profilerBusinessUcid + " : " + nameNode.getTextContent());
                            profilerBusinessUcid = nameNode.getTextContent();
                        }
                        if (tagname.equalsIgnoreCase("TEMP_POINTS")) {
                            System.out.println("~prem~ temp points of " + tempPoints + " : " + nameNode.getTextContent());
                            tempPoints = nameNode.getTextContent();
                        }
                        if (tagname.equalsIgnoreCase("AVAILABLE_POINTS")) {
                            System.out.println("~prem~ available points " + availablePoints + " : " + nameNode.getTextContent());
                            availablePoints = nameNode.getTextContent();
                        }
                    }
                    // This runs once per ENTRY, so three entries send three successive lists to
                    // the writer, and zero entries write nothing.
                    refreshProfilerList();
                }
        } catch (Exception e) {
            System.out.println("exception in parsing:" + e);
            PointsUpdater2.errorMessage = "unknown exception";
        }
    }

    ///////// Load languageTag from database///////////////
    public static String loadLanguageCode(){
        System.out.println("database Access1");
        //create database reference
        LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(context);
        //create the database if it is not created
        try {
            // A failure to prepare is only logged; the method still opens and queries the
            // database.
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
    static ArrayList<String> profilerNames;
    /**
     * The list order is fixed as business UCID, temp points, available points, which is the order
     * handed to ProfilerWriter.updateCommercialPoints.
     */
    private static ArrayList<String> buildProfilerList(){
        ArrayList<String> profilerNames_Local = new ArrayList<String>();
        System.out.println("Array list started");
        profilerNames_Local.add(profilerBusinessUcid);
        profilerNames_Local.add(tempPoints);
        profilerNames_Local.add(availablePoints);
        System.out.println("Array list finished");
        System.out.println("The length of array list:  "+profilerNames_Local.size());
        return profilerNames_Local;
    }
    private static void refreshProfilerList(){
        profilerNames = buildProfilerList();
        ProfilerWriter.updateCommercialPoints(context, profilerNames);
    }
}
