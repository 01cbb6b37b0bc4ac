package app.profiler;

import android.content.Context;
import android.os.AsyncTask;

import com.pribevan.MainActivity.online_profiler_installation_screen;
import com.pribevan.version.R;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * this Task class gets the loyalty values for online profile installation from the webservice method
 *
 */
public class ProfilerInstallTask2 extends AsyncTask<Void,String,Boolean>{

    public static Context context; // current context
    public static String restoreFlag; // value sent to the webservice as RESTORE_FLAG
    public static String resultMessage; // result message of the task
    public static String personalUcid;  // sent to the webservice and used as decryption key
    public static String businessUcid; // the value from the LOYALITY entry
    private static String namespace; // loyalty url from appconfig
    public static String dateStart; // the value from the LOYALITY entry
    public static String dateExpire; // the value from the LOYALITY entry
    public static String programType; // the value from the LOYALITY entry
    public static String programDesc; // the value from the LOYALITY entry
    public static String loyalImage; // the value from the LOYALITY entry
    public static String voucherId; // the value from the LOYALITY entry
    public static String loyaltyCoupon; // the value from the LOYALITY entry
    public static String currentDate; // the CUR_DATE value from the webservice
    public static String ucid; // the value from the LOYALITY entry
    public static String discountCode; // the value from the LOYALITY entry
    public static String voucherCode; // the value from the LOYALITY entry
    public static String voucherType; // the value from the LOYALITY entry
    public static String templateCode; // the value from the LOYALITY entry
    public static String templateMessage; // the value from the LOYALITY entry
    public static String[] rewardIds;
    public static boolean rewardExists;
    public static boolean checkPending;
    public static String statusCode; // the status text of the webservice response
    public static String rawResponse; // the decrypted webservice response
    static ArrayList<String> rewardList; // the loyalty values to be stored


    private String loadingText; // text of progress display textview
    private static String endpointUrl; // url
    private static String soapAction; //visible urn
    private static String methodName; // name of the webservice
    public static String language;    // detect language code
    private com.pribevan.MainActivity.InstallListener listener; // checks if task is completed or cancelled
    private Boolean finished;
    /**
     * Constructor
     */
    public ProfilerInstallTask2(Context context){
        this.context=context;
        loadingText = context.getString(R.string.loading_wait_var);
    }

    /**
     * Get the loyalty values from webservice method
     * Stores the rewards which are not yet in the database
     * Deletes the expired rewards from the database
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        //initialize soap call before calling the webservice methods
        org.ksoap2.serialization.SoapSerializationEnvelope envelope;

        try {
            //use try catch method to make sure
            org.ksoap2.serialization.SoapObject soapE1 ;
            org.ksoap2.serialization.SoapObject soapE2 ;

            soapE1 = new org.ksoap2.serialization.SoapObject(namespace, methodName);
            soapE2 = new org.ksoap2.serialization.SoapObject(namespace, methodName);
            soapE2.addProperty("UCID", personalUcid);
            soapE2.addProperty("RESTORE_FLAG", restoreFlag);
            soapE2.addProperty("LANGUAGE", language);

            soapE1.addProperty(methodName, soapE2);

            envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);

            //sending the entire soapElement property into the envelope
            envelope.setOutputSoapObject(soapE1);

            // passing the url to the http transport
            org.ksoap2.transport.HttpTransportSE aht = new org.ksoap2.transport.HttpTransportSE(endpointUrl);
            // putting entire envelop into the transport

            try {
                // Calling the webservices using the variables initialized
                aht.call(soapAction, envelope);
                rawResponse = (String) envelope.getResponse();


                // the response is decrypted with the personal UCID as key
                AesCipher cipher = new AesCipher(personalUcid);
                rawResponse=cipher.decrypt(rawResponse);

                System.out.println("~ out3");
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(rawResponse));
                Document doc = db.parse(is);

                // Retrieve the required data from the table
                Node startNode = doc.getFirstChild();
                Node node = startNode.getFirstChild();
                statusCode = node.getTextContent();
                System.out.println("~output value32  " + doc.toString());
            }catch (Exception e){
                System.out.println("~output value error  " + e);
                e.printStackTrace();
                statusCode = ""; // no usable status from this run
            }

            System.out.println("~out 4."+statusCode);

            if (statusCode.equalsIgnoreCase("OKLoyality is available")) {
                try {
                    // Instantiate the document builder factory
                    DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
                    ByteArrayInputStream bis = new ByteArrayInputStream(rawResponse.getBytes());
                    DocumentBuilder builder = df.newDocumentBuilder();
                    Document document = builder.parse(new org.xml.sax.InputSource(bis));
                    Element root = document.getDocumentElement();
                    NodeList rlist = root.getElementsByTagName("LOYALITY");
                    for (int g = 0; g < rlist.getLength(); g++) {
                        Node node = rlist.item(g);
                        NodeList children = node.getChildNodes();
                        // Process the latter nodes in the sub tree
                        for (int i = 0; i < children.getLength(); i++) {
                            Node child = children.item(i);
                            String name = child.getNodeName(); // get the value tags defined for this XML
                            System.out.println("namenamenamename."+i+"."+name);
                            if (name.equalsIgnoreCase("ID")) {
                                System.out.println("~kim~ business ucid value of " + businessUcid + " : " + child.getTextContent());
                                ucid = child.getTextContent();
                            }
                            if (name.equalsIgnoreCase("BUSINESS_UCID")) {
                                System.out.println("~kim~ business ucid value of " + businessUcid + " : " + child.getTextContent());
                                businessUcid = child.getTextContent();
                            }
                            if (name.equalsIgnoreCase("DATE_START")) {
                                System.out.println("~kim~ business date_start of " + dateStart + " : " + child.getTextContent());
                                dateStart = child.getTextContent();
                            }
                            if (name.equalsIgnoreCase("DATE_EXPIRE")) {
                                System.out.println("~kim~ business date_end value of " + dateExpire + " : " + child.getTextContent());
                                dateExpire = child.getTextContent();
                            }
                            if (name.equalsIgnoreCase("PROGRAM_TYPE")) {
                                System.out.println("~kim~ business program_type value of " + programType + " : " + child.getTextContent());
                                programType = child.getTextContent();
                            }
                            if (name.equalsIgnoreCase("PROGRAM_DESC")) {
                                System.out.println("~kim~ business program_des value of " + programDesc + " : " + child.getTextContent());
                                programDesc = child.getTextContent();
                            }
                            if (name.equalsIgnoreCase("LOYAL_IMAGE")) {
                                System.out.println("~kim~ business coupon_image value of " + loyalImage + " : " + child.getTextContent());
                                loyalImage = child.getTextContent();
                            }
                            if (name.equalsIgnoreCase("VOUCHER_ID")) {
                                voucherId = child.getTextContent();
                                System.out.println("~kim~ business coupon_code value of value5."+voucherId + " : " + child.getTextContent());
                                // the voucher id is stored encrypted
                                AesCipher voucherCipher = new AesCipher("VOUCHER_KEY_PLACEHOLDER");
                                voucherId=voucherCipher.encrypt(voucherId);
                            }
                            if (name.equalsIgnoreCase("LOYALITY_COUPON")) {
                                System.out.println("~kim~ business coupon_val value of " + loyaltyCoupon + " : " + child.getTextContent());
                                loyaltyCoupon = child.getTextContent();
                            }if (name.equalsIgnoreCase("DISCOUNT_CODE")) {
                                System.out.println("~kim~ discountCode_val " + discountCode + " : " + child.getTextContent());
                                discountCode = child.getTextContent();
                            }if (name.equalsIgnoreCase("VOUCHER_CODE")) {
                                System.out.println("~kim~ voucherCode_val " + voucherCode + " : " + child.getTextContent());
                                voucherCode = child.getTextContent();
                            }if (name.equalsIgnoreCase("VOUCHER_TYPE")) {
                                System.out.println("~kim~ flag " + voucherType + " : " + child.getTextContent());
                                voucherType = child.getTextContent();
                            }if (name.equalsIgnoreCase("TEMPLATE_CODE")) {
                                System.out.println("~kim~ tempCode_val " + templateCode + " : " + child.getTextContent());
                                templateCode = child.getTextContent();
                            }if (name.equalsIgnoreCase("TEMPLATE_MESSAGE")) {
                                System.out.println("~kim~ tempCode_val " + templateMessage + " : " + child.getTextContent());
                                templateMessage = child.getTextContent();
                            }
                        }
                        checkPending = false;

                        if (isRewardStored(ucid)) {
                            resultMessage = "Layolity profiler installed successfully";
                        } else {
                            resultMessage = "Layolity profiler installed successfully";
                            storeRewards();
                        }
                    }
                    NodeList dlist = root.getElementsByTagName("DATE");
                    Node dateList = dlist.item(0); // gets the first DATE node
                    Node childNodes = ((Element) dateList).getElementsByTagName("CUR_DATE").item(0); // the DATE node's CUR_DATE
                    currentDate = null;
                    if (childNodes != null) {
                        currentDate = childNodes.getTextContent();
                    }
                    System.out.println("~ online_date." + currentDate);
                    if (currentDate != null) {
                        deleteExpiredRewards(currentDate); // deleting expired rewards from the database
                    }
                } catch (Exception e) {
                    System.out.println("exception in parsing:" + e);
                    resultMessage = "unknown exception";
                }
            }
            else if(statusCode.equalsIgnoreCase("ERROR")) {
                System.out.println("error returned:  "+rawResponse);
                DocumentBuilderFactory dbf1 = DocumentBuilderFactory.newInstance();
                DocumentBuilder db1 = dbf1.newDocumentBuilder();
                InputSource is1 = new InputSource();
                is1.setCharacterStream(new StringReader(rawResponse));
                Document doc1 = db1.parse(is1);
                Node startNode1 = doc1.getFirstChild();
                NodeList nList = startNode1.getChildNodes();
                //get value of second node
                resultMessage = "error"+"#"+nList.item(1).getChildNodes().item(1).getTextContent();

            }
            else {
                System.out.println("unknown exception error:  "+rawResponse);
                resultMessage = "unknown exception";
            }
        } catch(Exception e){
            resultMessage = "unknown exception";
            System.out.println("Exception in parsing:" + e);
        }catch(NoClassDefFoundError e){
            System.out.println("No class found Exception in parsing:" + e);
            resultMessage = "unknown exception";
        }

        return true;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        finished = result;
        if (listener != null)
            listener.onTaskCancelled();
        listener = null;

    }

    @Override
    protected void onProgressUpdate(String... values) {
        //call by publishProgress method
        loadingText = values[0];

        if (listener != null)
            listener.updateProgress(loadingText);

    }

    /**
     * Sets the listener and the values to be sent to the webservice
     */
    public void configure(com.pribevan.MainActivity.InstallListener listener, String personalUcid, String restoreFlag, Context applicationContext) {
        soapAction = "urn:server#WSLoyality";
        methodName = "Loyality";
        endpointUrl = namespace = MainActivity.loyaltyUrl; //getting the loyalty url
        this.listener = listener;

        System.out.println("the values are: "+ personalUcid + "  " + restoreFlag);

        if (this.listener != null) {
            listener.updateProgress(loadingText);
            System.out.println("the values are:dfsdff "+ personalUcid + "  " + restoreFlag);
            // retrieving the values of personalUCID
            this.personalUcid = personalUcid;
            this.restoreFlag = restoreFlag;
            language = MainActivity.detectLanguageCode();
            System.out.println("task language: "+language);
            if (finished != null) {
                System.out.println("the values are: "+personalUcid + "  " + restoreFlag);
                // our task is already finished, let's return result immediately
                listener.onTaskCancelled();
            }
        }

    }

    /**
     * Function for storing the Loyalty related important values into database to display when required
     */
    private static void storeRewards() {
        rewardList = buildRewardList();//Create an ArrayList for the Loyalty
        ProfilerWriter.insertLoyaltyProgram(context, rewardList);// store the arraylist into the database
    }

    /**
     * Function to build the array list from the codes returned from webservice methods
     * @return the list of loyalty values
     */
    private static ArrayList<String> buildRewardList() {
        ArrayList<String> rewardList = new ArrayList<>();
        System.out.println("Array list started");
        rewardList.add(businessUcid);
        rewardList.add(dateStart);
        rewardList.add(dateExpire);
        rewardList.add(programType);
        rewardList.add(programDesc);
        rewardList.add(loyalImage);
        rewardList.add(voucherId);
        rewardList.add(loyaltyCoupon);
        rewardList.add(ucid);
        rewardList.add(discountCode);
        rewardList.add(voucherCode);
        rewardList.add(voucherType);
        rewardList.add(templateCode);
        rewardList.add(templateMessage);

        System.out.println("Array list finished");
        System.out.println("The length of array list:  "+rewardList.size());
        return rewardList;
    }

    /**
     * Function to delete the expired rewards from the loyalty table in database
     * @param currentdate the current date from the webservice
     */
    private static void deleteExpiredRewards(String currentdate){
        LoyaltyDatabase openHelper = LoyaltyDatabase.getInstance(context); //initialize database
        openHelper.openDatabase();
        openHelper.deleteRows("loyalty_program", "reward_expire < ?",
                new String[]{"" + currentdate});
        openHelper.close();//close the database after deleting the values
    }

    /**
     * Check if the coupon is already present in the loyalty table on database
     * @param ucid the reward id to look for
     */
    private static boolean isRewardStored(String ucid){
        rewardExists=false;
        LoyaltyDatabase openHelper = LoyaltyDatabase.getInstance(context);//initialize database
        openHelper.openDatabase();
        String query;//query for the database
        query = "SELECT reward_id from loyalty_program";
        System.out.println("query value: "+query);
        ArrayList<ArrayList<String>> rewards = openHelper.query(query, null);//call a query function from database to execute
        //to set the array length equal to the table size in the database
        rewardIds = new String[rewards.size()];
        ArrayList<String> rewardList;
        //read all the reward ids from table and check for the given one
        for(int i=0;i<rewards.size();i++)
        {
            rewardList=rewards.get(i);
            try
            {
                rewardIds[i] = rewardList.get(0);
                System.out.println("~db option status"+ rewardList.get(0));
                if(rewardIds[i].equals(ucid)){
                    rewardExists = true;
                }
            }
            catch(Exception e)
            {
                System.out.println("error "+e);
            }
        }// for values loop ends
        openHelper.close();
        return rewardExists;
    }

    @Override
    protected void onCancelled() {
        // set listener to null to prevent memory leak
        listener = null;
    }

}
