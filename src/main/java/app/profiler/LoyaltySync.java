/*
 * Fetches a user's loyalty rewards from a SOAP service and mirrors them in the local
 * loyalty_program table. syncLoyalty sends the user id, restore flag, device registration id and
 * language code, decrypts the Base64 reply with an AesCipher keyed by the user id, and parses it
 * as XML. If the result message is "OKLoyality is available", it copies each LOYALITY element into
 * the static fields, saves rewards not yet stored, and deletes rows that expired before the server
 * date or are listed as redeemed. Unless an exception ends the sync early, it then deletes stored
 * rows whose reward_id the reply did not contain. All state is static, so only one sync should run
 * at a time.
 */
package app.profiler;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LoyaltySync {

    /**
     * Set by syncLoyalty and used by every database helper here. loadLanguage called on its own,
     * before any sync, sees whatever the last sync left, or null.
     */
    public static Context context;
    private static final String serviceNamespace = MainActivity.loyaltyUrl;
    private static final String serviceUrl = serviceNamespace;
    /**
     * The per-reward fields are filled from one LOYALITY element at a time, read by
     * buildRewardList, and reset to "" before the next element.
     */
    public static String ucid, programType, restoreFlag, businessUcid, dateStart, dateExpire, programDesc, loyalImage, rewardId, couponValue, discountCode, voucherCode, voucherType;
    public static String templateCode, templateMessage;
    public static String voucherId;
    public static String redeemValue, currentDate;
    public static String response, resultMessage;
    public static String language, languageCode, dbLanguage;
    public static boolean hasSynced = false, isSaved = false, isLoaded = false;
    public static boolean hasPending = false, isExpired = false, isRedeemed = false;
    public static boolean isRewardNew = false;
    public static String errorMessage = null;
    public static ArrayList<ArrayList<String>> rewardRows = new ArrayList<>();
    /**
     * IDs of every reward in the latest reply. removeUnmatchedRewards keeps only stored rows whose
     * reward_id appears here.
     */
    public static ArrayList<String> rewardIdList = new ArrayList<>();
    static ArrayList<String> pendingRewards;
    public static boolean rewardExists = false;
    /**
     * Number of LOYALITY elements as text, e.g. "3"; it keeps its old value when a sync fails
     * before parsing.
     */
    static String loyaltyCount = "0";

    public static void syncLoyalty(String ucid, String restoreFlag, Context context) {
        LoyaltySync.ucid = ucid;
        LoyaltySync.restoreFlag = restoreFlag;
        LoyaltySync.context = context;
        // Clearing first keeps IDs from an earlier sync from protecting rewards the server no
        // longer sends.
        rewardIdList.clear();
        language = loadLanguage();
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        // An empty string is sent when no regId has been stored.
        String deviceRegId = sharedPreferences.getString("regId", "");
        // The outer request wraps an inner object of the same name that holds the four properties,
        // so the service receives a nested Loyality element.
        org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(serviceNamespace, "Loyality");
        org.ksoap2.serialization.SoapObject obj = new org.ksoap2.serialization.SoapObject(serviceNamespace, "Loyality");
        System.out.println("~~ paramater values" + "2sep. " + ucid + " , " + restoreFlag + " , " + deviceRegId + " , " + language);
        obj.addProperty("UCID", LoyaltySync.ucid);
        obj.addProperty("RESTORE_FLAG", restoreFlag);
        obj.addProperty("DEVICEID", deviceRegId);
        obj.addProperty("LANGUAGE",language);
        request.addProperty("Loyality",obj);

        /*The envelope tells the server which soap version is used. Depends on the web service.*/
        org.ksoap2.serialization.SoapSerializationEnvelope soapEnvelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
        soapEnvelope.setOutputSoapObject(request);
        /*Create a soap transport with the server url.*/
        org.ksoap2.transport.HttpTransportSE transportSE = new org.ksoap2.transport.HttpTransportSE(serviceUrl);
        try {
            /*Call the web service.*/
            transportSE.call("urn:server#WSLoyality", soapEnvelope);
            // The cast expects a plain string reply; any other type throws, and the catch below
            // ends the sync before the database is touched.
            response = (String) soapEnvelope.getResponse();
            System.out.println("~ out2." + ucid + ", " + response);
            // The user id is the key text, so the reply must have been encrypted by the server
            // under the same id.
            AesCipher aesCipher = new AesCipher(LoyaltySync.ucid);
            response = aesCipher.decrypt(response);
            // Escapes every ampersand so the parser accepts it. An entity already in the text,
            // such as &lt;, becomes &amp;lt; and reads back as literal text.
            response = response.replaceAll("&", "&amp;");
            System.out.println("~output value32  ");
            DocumentBuilderFactory dbf32 = DocumentBuilderFactory.newInstance();
            DocumentBuilder db32 = dbf32.newDocumentBuilder();
            InputSource is32 = new InputSource(new StringReader(response));
            Document doc32 = db32.parse(is32);
            // The result message is the full text content of the root's first child node. If the
            // root begins with a whitespace text node, that whitespace is what gets compared.
            resultMessage = doc32.getFirstChild().getFirstChild().getTextContent();
            System.out.println("~output value321  " + resultMessage);
        }
        catch (Exception ex) {
            System.out.println("~output value error  " + ex);
            ex.printStackTrace();
            return;
        }
        System.out.println("~out 4." + resultMessage);
        // Any other message skips parsing. rewardIdList then stays empty, and
        // removeUnmatchedRewards below deletes every stored reward.
        if (resultMessage.equalsIgnoreCase("OKLoyality is available")) {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // The same text is parsed a second time, now from its bytes in the platform
                // default charset.
                ByteArrayInputStream responseStream = new ByteArrayInputStream(response.getBytes());
                DocumentBuilder docBuilder = dbf.newDocumentBuilder();
                Document doc = docBuilder.parse(new InputSource(responseStream));
                Element eElement = doc.getDocumentElement();
                // getElementsByTagName searches all descendants, so LOYALITY elements at any depth
                // are counted and processed.
                NodeList loyalityRow = eElement.getElementsByTagName("LOYALITY");
                loyaltyCount = Integer.toString(loyalityRow.getLength());
                for (int p = 0; p < loyalityRow.getLength(); p++) {
                    NodeList pList = loyalityRow.item(p).getChildNodes();
                    // Child nodes include whitespace text nodes named "#text", which match no tag
                    // and are skipped. When a tag repeats inside one element, the later value
                    // overwrites the earlier one.
                    for (int pLength = 0; pLength < pList.getLength(); pLength++) {
                        Node my_node = pList.item(pLength);
                        String eName = my_node.getNodeName();
                        System.out.println("namenamenamename." + pLength +"."+eName);
                        if (eName.equalsIgnoreCase("ID")) {
                            System.out.println("~prem~ business ucid value of " + businessUcid + " : " + my_node.getTextContent());
                            rewardId = my_node.getTextContent();
                            // Each ID is recorded even when the reward already exists locally,
                            // which keeps that row safe from removeUnmatchedRewards.
                            rewardIdList.add(rewardId);
                        }
                        if (eName.equalsIgnoreCase("BUSINESS_UCID")) {
                            System.out.println("~prem~ business ucid value of " + businessUcid + " : " + my_node.getTextContent());
                            businessUcid = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("DATE_START")) {
                            System.out.println("~prem~ business date_start of " + dateStart + " : " + my_node.getTextContent());
                            dateStart = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("DATE_EXPIRE")) {
                            System.out.println("~prem~ business date_end value of " + dateExpire + " : " + my_node.getTextContent());
                            dateExpire = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("PROGRAM_TYPE")) {
                            System.out.println("~prem~ business program_type value of " + programType + " : " + my_node.getTextContent());
                            programType = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("PROGRAM_DESC")) {
                            System.out.println("~prem~ business program_des value of " + programDesc + " : " + my_node.getTextContent());
                            programDesc = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("LOYAL_IMAGE")) {
                            System.out.println("~prem~ business coupon_image value of " + loyalImage + " : " + my_node.getTextContent());
                            loyalImage = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("VOUCHER_ID")) {
                            voucherId = my_node.getTextContent();
                            System.out.println("~prem~ business coupon_code value of " + "value5." + voucherId + " : " + my_node.getTextContent());
                        }
                        if (eName.equalsIgnoreCase("LOYALITY_COUPON")) {
                            System.out.println("~prem~ business coupon_val value of " + couponValue + " : " + my_node.getTextContent());
                            couponValue = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("DISCOUNT_CODE")) {
                            System.out.println("~prem~ discountCode_val " + discountCode + " : " + my_node.getTextContent());
                            discountCode = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("VOUCHER_CODE")) {
                            System.out.println("~prem~ voucherCode_val " + voucherCode + " : " + my_node.getTextContent());
                            voucherCode = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("VOUCHER_TYPE")) {
                            System.out.println("~prem~ flag " + voucherType + " : " + my_node.getTextContent());
                            voucherType = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("TEMPLATE_CODE")) {
                            System.out.println("~prem~ tempCode_val " + templateCode + " : " + my_node.getTextContent());
                            templateCode = my_node.getTextContent();
                        }
                        if (eName.equalsIgnoreCase("TEMPLATE_MESSAGE")) {
                            System.out.println("~prem~ tempCode_val " + templateMessage + " : " + my_node.getTextContent());
                            templateMessage = my_node.getTextContent();
                        }
                    }
                    isRewardNew = false;
                    System.out.println("~db option status0 " + businessUcid + "-" + rewardId);
                    // Only IDs missing from loyalty_program are written; an existing row is not
                    // updated with the server's newer field values.
                    if (hasReward(rewardId)) {
                        System.out.println("~db option status1 " + businessUcid + "-" + rewardId);
                    }
                    else {
                        saveRewards();
                    }
                    // Resetting stops an element that lacks a tag from inheriting the previous
                    // element's value. The user id is cleared as well, so LoyaltySync.ucid is ""
                    // once the loop has run.
                    rewardId = "";
                    LoyaltySync.ucid = "";
                    businessUcid = "";
                    dateStart = "";
                    dateExpire = "";
                    programType = "";
                    programDesc = "";
                    loyalImage = "";
                    voucherId = "";
                    couponValue = "";
                    discountCode = "";
                    voucherCode = "";
                    voucherType = "";
                    templateCode = "";
                    templateMessage = "";
                }
                currentDate = null;
                    // Needs a DATE element. Without one, item(0) is null and the call throws; the
                    // catch below then ends the sync, skipping redeemed deletions and
                    // removeUnmatchedRewards.
                    Node dateNode = ((Element) eElement.getElementsByTagName("DATE").item(0)).getElementsByTagName("CUR_DATE").item(0);
                if (dateNode != null) {
                    currentDate = dateNode.getTextContent();
                }
                System.out.println("~ online_date." +currentDate);
                if (currentDate != null) {
                    // reward_expire is compared with this text in SQL, so expiry is correct only
                    // when both use the same sortable format, such as year-month-day with zero
                    // padding.
                    deleteExpiredRewards(currentDate);
                }

//                Delete redeemed rewards:
                NodeList cRow = eElement.getElementsByTagName("REDEEM_MAIN");
                System.out.println("~~ prem namenamenamename4." + cRow.getLength());
                // REDEEM_VAL children are matched to REDEEM_LI elements by position across the
                // whole document. The first REDEEM_VAL reads REDEEM_LI item 0, the second reads
                // item 1, and so on. If REDEEM_LI runs out, item returns null and the call throws
                // into the catch below.
                int redeemIndex = 0;
                for (int p = 0; p < cRow.getLength(); p++) {
                    NodeList pList = cRow.item(p).getChildNodes();
                    System.out.println("~~ prem namenamenamename5." + pList.getLength());
                    for (int pLength = 0; pLength < pList.getLength(); pLength++) {
                        Node my_node = pList.item(pLength);
                        String eName = my_node.getNodeName();
                        if (eName.equalsIgnoreCase("REDEEM_VAL")) {
                            Node tripNode = eElement.getElementsByTagName("REDEEM_LI").item(redeemIndex++);
                            redeemValue = tripNode.getTextContent();
                            System.out.println("~~ prem namenamenamename8." + redeemValue);
                            // The REDEEM_LI text, not the REDEEM_VAL text, is the reward_id that
                            // gets deleted.
                            deleteReward(redeemValue);
                            redeemValue = "";
                        }
                    }
                }
            }
            catch (Exception ex) {
                System.out.println("exception in parsing:" + ex);
                // Records the error and returns, so removeUnmatchedRewards is skipped; rewards
                // saved before the failure stay.
                errorMessage = "unknown exception";
                return;
            }
        }
        removeUnmatchedRewards();
    }

    /**
     * Deletes rows whose reward_expire sorts below currentDate as text; the returned count is not
     * used.
     */
    private static void deleteExpiredRewards(String currentDate) {
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        db.openDatabase();
        String selection = "reward_expire < ?";
        String[] whereArgs = {""+currentDate};
        long id = db.deleteRows("loyalty_program", selection, whereArgs);
    }

    /**
     * Looks the ID up first and deletes only on a match, so an unknown ID changes nothing.
     */
    private static void deleteReward(String redeemValue) {
        System.out.println("~~ record found or not.0 " + redeemValue);
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        db.openDatabase();
        String selection = "reward_id = ?";
        String[] whereArgs = {""+redeemValue};
        String query = "SELECT reward_id from loyalty_program where reward_id=?;";
        ArrayList<ArrayList<String>> results = db.query(query, whereArgs);
        System.out.println("~~ record found or not. " + results.size());
        if (results.size()>0) {
            long id = db.deleteRows("loyalty_program", selection, whereArgs);
            System.out.println("~~ record found or not.n "+ id );
        }
    }

    /**
     * Prepares and opens the database, then reads the language from the first row of
     * pribevan_settings; an empty table makes get(0) throw. "Deutsch" maps to "de", "Español" to
     * "es", and any other value to "en". It also stores dbLanguage and languageCode in the static
     * fields.
     */
    public static String loadLanguage() {
        System.out.println("database Access1");
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        try {
            db.prepareDatabase();
        }
        catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        db.openDatabase();
        String query = "SELECT language from pribevan_settings;";
        ArrayList<ArrayList<String>> results = db.query(query, null);
        dbLanguage = results.get(0).get(0);
        System.out.println("Current db language is: " +dbLanguage);
        languageCode = "en";

        if(dbLanguage.equals("Deutsch")) languageCode = "de";
        else if(dbLanguage.equals("Español")) languageCode = "es";
        return languageCode;
    }

    // Remove rewards that are not in the server (deleted on the server)
    private static void removeUnmatchedRewards() {
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        try {
            db.prepareDatabase();
        }
        catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        db.openDatabase();

        String query = "SELECT reward_id from loyalty_program";
        ArrayList<ArrayList<String>> results = db.query(query, null);
        if(results.size()>0) {
            for (int i = 0; i < results.size(); i++) {
                ArrayList<String> arrayList = results.get(i);
                if (arrayList.size() > 0) {
                    boolean notFound = true;
                    for (int j = 0; j < rewardIdList.size(); j++) {
                        if (rewardIdList.get(j).equalsIgnoreCase(arrayList.get(0))) {
                            System.out.println("query value gopal 6: "+ j +":" +rewardIdList.get(j) + ":" + arrayList.get(0) );
                            notFound = false;
                            break;
                        }
                    }
                    if (notFound) {
                        // Delete reward from local database
                        String selection = "reward_id = ?";
                        String[] whereArgs = {"" + arrayList.get(0)};
                        System.out.println("query value gopal 3: " + arrayList.get(0));
                        long id = db.deleteRows("loyalty_program", selection, whereArgs);
                    }
                }
            }
        }
        db.close();
    }

    /**
     * Returns true when at least one row has this reward_id and also stores the result in
     * rewardExists. A null rewardId is sent as the text "null", because "" + null yields "null".
     */
    private static boolean hasReward(String rewardId) {
        rewardExists = false;
        LoyaltyDatabase db = LoyaltyDatabase.getInstance(context);
        try {
            db.prepareDatabase();
        }
        catch (IOException e) {
            System.out.println("Error in creating the database: " + e);
        }
        db.openDatabase();
        String query = "SELECT reward_id from loyalty_program where reward_id=?";
        System.out.println("query value: " + query );
        ArrayList<ArrayList<String>> results = db.query(query, new String[]{"" + rewardId});
        if(results.size()>0){
            rewardExists = true;
        }
        System.out.println("query value: " + rewardExists );
        return rewardExists;
    }

    private static void saveRewards() {
        // The last saved list is kept in pendingRewards after the insert.
        pendingRewards = buildRewardList();
        ProfilerWriter.insertLoyaltyProgram(context, pendingRewards);
    }

    /**
     * Packs the current per-reward fields into a list of 14 values in a fixed order, with rewardId
     * ninth, not first. A field that no tag has set since class load adds null.
     */
    private static ArrayList<String> buildRewardList() {
        final ArrayList<String> loyaltyPrograms = new ArrayList<>();
        System.out.println("Array list started");
        loyaltyPrograms.add(businessUcid); // Loyalty store's business UCID.
        loyaltyPrograms.add(dateStart); // Validity of the reward.
        loyaltyPrograms.add(dateExpire); // Validity of the reward.
        loyaltyPrograms.add(programType);
        loyaltyPrograms.add(programDesc);
        loyaltyPrograms.add(loyalImage);
        loyaltyPrograms.add(voucherId);
        loyaltyPrograms.add(couponValue);
        loyaltyPrograms.add(rewardId);
        loyaltyPrograms.add(discountCode);
        loyaltyPrograms.add(voucherCode);
        loyaltyPrograms.add(voucherType);
        loyaltyPrograms.add(templateCode);
        loyaltyPrograms.add(templateMessage);
        System.out.println("Array list finished");
        System.out.println("The length of array list: " + " " + loyaltyPrograms.size());
        return loyaltyPrograms;
    }

}
