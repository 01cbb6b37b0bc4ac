/*
 * Sends a points update for a customer and business to a SOAP service synchronously on the calling
 * thread, then decrypts the reply and keeps its status word. The language sent is read from the
 * settings table by loadLanguage. All state lives in static fields, so overlapping calls overwrite
 * each other's ids, response and status.
 */
package app.profiler;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PointsUpdater {
    private static final String namespace = MainActivity.pointUpdateTempUrl;
    private static final String endpoint = namespace;
    public static Context appContext;

    public static String personalUcid,businessUcid,status,response,dbLanguage,languageCode,language;
    public static boolean dbChecked = false, updated = false, failed = false, busy = false, loaded = false, running = false, paused = false;
    public static String lastError = null;

    public static boolean cancelled = false;

    /**
     * Does network I/O on the caller's thread, so callers must be off the Android main thread.
     * appContext has to be assigned before loadLanguage, which uses it.
     */
    public static void updatePoints(final String personalUcid, final String businessUcid, final Context context1) {
        System.out.println("~~ mp going to call poitns web services. inside service page."+personalUcid+", "+businessUcid);
        PointsUpdater.personalUcid=personalUcid;
        PointsUpdater.businessUcid=businessUcid;
        appContext=context1;
        language=loadLanguage();
        String soap_action="urn:epos_point_update_temp#pointsUpdate";
        String namespace = PointsUpdater.namespace;;
        String pointName ="pointsUpdate";

        SoapObject actionTag = new SoapObject(namespace,pointName);
        SoapObject sub = new SoapObject(namespace, pointName);
        sub.addProperty("PERSONAL_UCID", PointsUpdater.personalUcid);
        sub.addProperty("BUSINESS_UCID", PointsUpdater.businessUcid);
        sub.addProperty("LANGUAGE", language);
        actionTag.addProperty(pointName, sub);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.setOutputSoapObject(actionTag);


        HttpTransportSE transport = new HttpTransportSE(endpoint);
        try {
            transport.call(soap_action, envelope);
            response = (String)envelope.getResponse();
            // If decryption fails, the error is printed and parsing goes on with the undecrypted
            // reply.
            try {
                AesCipher cipher = new AesCipher(PointsUpdater.personalUcid);
                response = cipher.decrypt(response);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            System.out.println("~ points update response value is x.");
            // Whitespace between tags is removed so that the root's first child is the status
            // element; for example "<R>\n  <S>OK</S>" becomes "<R><S>OK</S>".
            response = response.replaceAll(">\\s+<", "><").trim();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(response)));
            Node rootElementNode = doc.getFirstChild();
            Node Errorstat = rootElementNode.getFirstChild();
            status=Errorstat.getTextContent();
            System.out.println("~output value32  "+doc.toString());
        } catch (Exception e) {
            System.out.println("~output value error  "+e);
            e.printStackTrace();
        }
        System.out.println("~out 4."+status);
        if("OK".equalsIgnoreCase(status)) {

        }
    }


    /**
     * Reads the language from the first row of pribevan_settings and maps Deutsch to de, Español
     * to es and anything else to en. An empty table throws IndexOutOfBoundsException, and a null
     * value throws on equals.
     */
    public static String loadLanguage(){
        System.out.println("database Access1");
        LoyaltyDatabase loayaltyDb = LoyaltyDatabase.getInstance(appContext);
        try {
            loayaltyDb.prepareDatabase();
        }catch (IOException exp){
            System.out.println("Error in creating the database: "+exp);
        }
        loayaltyDb.openDatabase();
        String query = "SELECT language from pribevan_settings;";
        ArrayList<ArrayList<String>> query_val = loayaltyDb.query(query, null);
        dbLanguage= query_val.get(0).get(0);
        System.out.println("Current db language is: " + dbLanguage);

        if(dbLanguage.equals("Deutsch")){
            languageCode="de";
        }else if(dbLanguage.equals("Español")){
            languageCode="es";
        }
        else{
            languageCode="en";
        }
        return languageCode;
    }



}
