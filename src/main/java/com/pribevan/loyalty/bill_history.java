/*
 * Shows the signed-in user's order history as a list, fetched from a SOAP service on a background
 * task. onCreate applies the locale, shows a blocking progress dialog, starts HistoryFetchTask,
 * then creates the bills list and looks up the views. The task sends a GetHistory request carrying
 * the user's UCID and language, decrypts the reply and parses it as XML. Each ORDER_DATA element
 * becomes one BillEntry in bills; onPostExecute binds that list to the ListView, or shows the
 * empty-state layout instead. The task and the activity share the static per-order fields, the
 * SOAP settings and the bills list.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profiler.AesCipher;
import app.profiler.MainActivity;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.settings.LocaleSwitcher;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class bill_history extends Activity {

    Context context;
    boolean done;
    /**
     * Set only by the background task on failure: "unknown exception" for thrown errors, or
     * "error#" followed by the server message or the whole decrypted reply.
     */
    public static String errorMessage;
    /**
     * Filled from MainActivity at the start of each fetch; it is sent as the UCID property, builds
     * the cipher key and is copied into every BillEntry.
     */
    public static String ucid;
    /**
     * This and the static strings below it are scratch slots for one ORDER_DATA element at a time;
     * they are reset to null per element and then copied into a BillEntry.
     */
    public static String ucidName;
    public static String orderNo;
    public static String item;
    public static String itemQty;
    public static String address;
    public static String number;
    public static String time;
    public static String date;
    public static String status;
    public static String id;
    public static String itemAmount;
    public static String accept;
    public static String amount;
    public static String deliver;
    public static String comUcid;
    public static String businessType;
    public static String businessName;
    public static String businessAddress;
    public static String paidStatus;
    public static String discountPrice;
    public static String notes;
    public static String comment;
    public static String entryId;
    public static String distance;
    public static String deliveryPrice;
    public static String deliveryMode;
    public static String reorder;
    public static String currency;
    public static String discountType;
    public static String topping;
    public static String toppingQty;
    public static String businessPhone;
    public static String businessCountryCode;
    private Boolean result;
    String  response;
    String resultCode;
    Typeface typeface;
    ProgressDialog progressDialog;
    org.ksoap2.serialization.SoapSerializationEnvelope envelope;
    RelativeLayout noBillsLayout;
    TextView noDataText;
    Resources resources;
    Locale locale;
    /**
     * Filled by the background task and read by onPostExecute; an empty list selects the "no
     * bills" view.
     */
    List<BillEntry> bills;
    ListView billList;
    /**
     * Static SOAP settings, reassigned by each HistoryFetchTask constructor and read in
     * doInBackground to build and send the request.
     */
    private static String methodName = "GetHistory";
    private static String soapAction = "urn:server#GetHistory";
    private static String namespace;
    private static String url;
    public static String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pribevan.version.R.layout.bill_screen);
        context=this;


        resources = getResources();
        // The resources and context go to LocaleSwitcher before any string is read from them, so
        // the dialog texts below are read after that call.
        LocaleSwitcher loc=new LocaleSwitcher();
        loc.setAppLocale(resources, locale, context);

        typeface = Typeface.createFromAsset(getApplicationContext()
                .getAssets(), "fonts/Roboto_Regular.ttf");

        // Not cancelable, so only onPostExecute or onCancelled dismiss it; setContentView swaps in
        // a custom dialog layout after show.
        progressDialog=ProgressDialog.show(context, resources.getString(com.pribevan.version.R.string.loading_wait_var), resources.getString(com.pribevan.version.R.string.receiving_history_txt));
        progressDialog.setContentView(com.pribevan.version.R.layout.progress_dialog5);
        progressDialog.setCancelable(false);

        // Runs the fetch off the UI thread; the views and bills list below are set up on the UI
        // thread right after execute is called.
        HistoryFetchTask task = new HistoryFetchTask(context);
        task.execute();
        bills=new ArrayList<BillEntry>();

        // noBillsLayout and billList are the two views that onPostExecute toggles between.
        noBillsLayout=(RelativeLayout) findViewById(com.pribevan.version.R.id.noeikard);
        noDataText=(TextView) findViewById(com.pribevan.version.R.id.noeikardtext2);
        noDataText.setTypeface(typeface);
        billList=(ListView) findViewById(com.pribevan.version.R.id.billList);
    }

    /**
     * Runs the history request and parsing in doInBackground, then updates the list views in
     * onPostExecute on the UI thread; progress updates are not used.
     */
    public class HistoryFetchTask extends AsyncTask<Void, String, Boolean> {

        /**
         * Assigns the shared outer context field rather than a field of its own.
         */
        public HistoryFetchTask(Context ctx) {
            context = ctx;
            System.out.println("pic extn: pic date stamp: ");
            // Resets the static SOAP settings whenever a task is built: the namespace and the
            // endpoint URL both take MainActivity.orderHistoryUrl, and the language comes from
            // MainActivity.loadLanguage.
            soapAction = "urn:server#GetHistory";
            bill_history.setOperationName(("GetHistory"));
            namespace = MainActivity.orderHistoryUrl;
            url=MainActivity.orderHistoryUrl;
            language=MainActivity.loadLanguage();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Read again on every run, so the key and the request always use the current
                // user's UCID.
                ucid=MainActivity.loadOwnUcid();

                System.out.println("output value before replacing &:");

                // The outer and inner objects both use the GetHistory name; the inner one holds
                // UCID and LANGUAGE and is nested under a property of the same name, giving
                // GetHistory > GetHistory > {UCID, LANGUAGE}.
                org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(namespace, methodName);
                org.ksoap2.serialization.SoapObject infoobj = new org.ksoap2.serialization.SoapObject(namespace, methodName);
                infoobj.addProperty("UCID", ucid);
                infoobj.addProperty("LANGUAGE", language);
                request.addProperty(methodName,infoobj);
                envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);

                envelope.setOutputSoapObject(request);
                // Blocking HTTP call made on the background thread; network or SOAP faults are
                // thrown and land in the outer catch.
                org.ksoap2.transport.HttpTransportSE httpTransport = new org.ksoap2.transport.HttpTransportSE(url);

                httpTransport.call(soapAction, envelope);
                // The reply must be a plain string; any other response type fails the cast and is
                // reported as "unknown exception".
                response =(String) envelope.getResponse();

                // The reply is decrypted with a cipher built from the user's UCID, so the server's
                // payload only parses after this step.
                AesCipher cipher = new AesCipher(ucid);
                response =cipher.decrypt(response);
                // Turns the numeric entity &#039; into a literal apostrophe before the text
                // reaches the XML parser.
                response= response.replaceAll("&#039;", "'");

                DocumentBuilderFactory dbf =
                        DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();

                InputSource is = new InputSource(new StringReader(response));

                // The Document's first child is the root element only when nothing such as a
                // comment or processing instruction precedes it.
                Node Tag = db.parse(is).getFirstChild();

                // The result code is the text of the root's first child node, so the reply must
                // begin with that element and no whitespace before it, e.g. a root whose first
                // child holds "OK".
                Node firstResultChild = Tag.getFirstChild();
                resultCode = firstResultChild.getTextContent();

                // Compared case-insensitively, so "ok" and "Ok" also take this path.
                if (resultCode.equalsIgnoreCase("OK")){
                    System.out.println("output value before replacing &:1"+"  ");
                    try {
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        // The same decrypted text is parsed a second time into a full Document so
                        // that ORDER_DATA elements can be searched at any depth; getBytes uses the
                        // platform default charset.
                        ByteArrayInputStream bais = new ByteArrayInputStream(response.getBytes());
                        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        Document document2 = builder.parse(new InputSource(bais));
                        Document document = document2;
                        Element rootElement = document.getDocumentElement();
                        // Each ORDER_DATA element becomes one bill; if there are none, bills stays
                        // empty and the empty view is shown.
                        NodeList nodes = rootElement.getElementsByTagName("ORDER_DATA");
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Node element = nodes.item(i);
                            NodeList title = element.getChildNodes();
                            // Clearing every slot per order means a tag missing from this order
                            // yields null rather than the previous order's value.
                            ucidName = orderNo = item = itemQty = itemAmount = address = number = time = date = status = id = amount = accept = deliver = comUcid = businessType = businessName = businessAddress = paidStatus = discountPrice = comment = notes = entryId = distance = deliveryPrice = deliveryMode = reorder = currency = discountType = topping = toppingQty = businessPhone = businessCountryCode = null;
                            // Child names are matched case-insensitively, and the checks are not
                            // else-if chains: a repeated tag overwrites the earlier value, and a
                            // name matching no check is skipped.
                            for (int jj = 0; jj < title.getLength(); jj++) {
                                Node data = title.item(jj);
                                String nodeName = data.getNodeName();
                                if (nodeName.equalsIgnoreCase("UCID_NAME")) {
                                    ucidName = data.getTextContent();
                                    System.out.println("UCID_NAME." + ucidName);
                                }
                                if (nodeName.equalsIgnoreCase("ORDER_NO")) {
                                    orderNo = data.getTextContent();
                                    System.out.println("ORDER_NO." +orderNo);
                                }
                                if (nodeName.equalsIgnoreCase("ITEM")) {
                                    item = data.getTextContent();
                                    System.out.println("ITEM." + item);
                                }
                                if (nodeName.equalsIgnoreCase("ITEM_QTY")) {
                                    itemQty = data.getTextContent();
                                    System.out.println("ITEM_QTY." + itemQty);
                                }
                                if (nodeName.equalsIgnoreCase("ITEM_AMT")) {
                                    itemAmount = data.getTextContent();
                                    System.out.println("ITEM_AMT." +itemAmount);
                                }
                                if (nodeName.equalsIgnoreCase("ADDRESS")) {
                                    address = data.getTextContent();
                                    System.out.println("ADDRESS." + address);
                                }
                                if (nodeName.equalsIgnoreCase("NUMBER")) {
                                    number = data.getTextContent();
                                    System.out.println("NUMBER." + number);
                                }
                                if (nodeName.equalsIgnoreCase("TIME")) {
                                    time = data.getTextContent();
                                    System.out.println("TIME." + time);
                                }
                                if (nodeName.equalsIgnoreCase("DATE")) {
                                    date = data.getTextContent();
                                    System.out.println("date." + date);
                                }
                                if (nodeName.equalsIgnoreCase("STATUS")) {
                                    status = data.getTextContent();
                                    System.out.println("STATUS." + status);
                                }
                                // An "ID" tag fills both id and entryId, since the check further
                                // down matches the same name.
                                if (nodeName.equalsIgnoreCase("ID")) {
                                    id = data.getTextContent();
                                    System.out.println("ID." + id);
                                }if (nodeName.equalsIgnoreCase("AMOUNT")) {
                                    amount = data.getTextContent();
                                    System.out.println("AMOUNT." + amount);
                                }
                                if (nodeName.equalsIgnoreCase("ACCEPT")) {
                                    accept = data.getTextContent();
                                    System.out.println("ACCEPT." + accept);
                                }
                                if (nodeName.equalsIgnoreCase("DELIVER")) {
                                    deliver = data.getTextContent();
                                    System.out.println("DELIVER." + deliver);
                                }
                                if (nodeName.equalsIgnoreCase("COMUCID")) {
                                    comUcid = data.getTextContent();
                                    System.out.println("COMUCID." + comUcid);
                                }
                                if (nodeName.equalsIgnoreCase("BUSINESS_TYPE")) {
                                    businessType = data.getTextContent();
                                    System.out.println("BUSINESS_TYPE." + businessType);
                                }
                                if (nodeName.equalsIgnoreCase("BUSINESS_NAME")) {
                                    businessName = data.getTextContent();
                                    System.out.println("BUSINESS_NAME." + businessName);
                                }
                                if (nodeName.equalsIgnoreCase("BUSINESS_ADDR")) {
                                    businessAddress = data.getTextContent();
                                    System.out.println("BUSINESS_ADDR." + businessAddress);
                                }
                                if (nodeName.equalsIgnoreCase("PAID_STATUS")) {
                                    paidStatus = data.getTextContent();
                                    System.out.println("PAID_STATUS." + paidStatus);
                                }
                                if (nodeName.equalsIgnoreCase("DISCOUNT_PRICE")) {
                                    discountPrice = data.getTextContent();
                                    System.out.println("DISCOUNT." + discountPrice);
                                }

                                if (nodeName.equalsIgnoreCase("COMMENT")) {
                                    comment = data.getTextContent();
                                    System.out.println("COMMENTS." + comment);
                                }
                                if (nodeName.equalsIgnoreCase("NOTES")) {
                                    notes = data.getTextContent();
                                    System.out.println("NOTES." +notes);
                                }
                                if (nodeName.equalsIgnoreCase("ID")) {
                                    entryId = data.getTextContent();
                                    System.out.println("NOTES." +entryId);
                                }

                                if (nodeName.equalsIgnoreCase("DISTANCE")) {
                                    distance = data.getTextContent();
                                    System.out.println("distance by km." +distance);
                                }
                                if (nodeName.equalsIgnoreCase("DELIVERYPRICE")) {
                                    deliveryPrice = data.getTextContent();
                                    System.out.println("km paid." +deliveryPrice);
                                }
                                if (nodeName.equalsIgnoreCase("DELIVERYMODE")) {
                                    deliveryMode = data.getTextContent();
                                    System.out.println(" Mode." +deliveryMode);
                                }
                                if (nodeName.equalsIgnoreCase("REORDER")) {
                                    reorder = data.getTextContent();
                                    System.out.println(" reorder." +reorder);
                                }
                                if (nodeName.equalsIgnoreCase("CURRENCY")) {
                                    currency = data.getTextContent();
                                    System.out.println(" currency." +currency);
                                }
                                if (nodeName.equalsIgnoreCase("DISCOUNTTYPE")) {
                                    discountType = data.getTextContent();
                                    System.out.println(" discount." +discountType);
                                }
                                if (nodeName.equalsIgnoreCase("TOPPING")) {
                                    topping = data.getTextContent();
                                    System.out.println(" discount." +topping);
                                }
                                if (nodeName.equalsIgnoreCase("TOPPING_QNT")) {
                                    toppingQty = data.getTextContent();
                                    System.out.println(" discount." +toppingQty);
                                }
                                if (nodeName.equalsIgnoreCase("BUSINESS_PHONE")) {
                                    businessPhone = data.getTextContent();
                                    System.out.println(" businessNumber." +businessPhone);
                                }
                                if (nodeName.equalsIgnoreCase("BUSINESS_CYCODE")) {
                                    businessCountryCode = data.getTextContent();
                                    System.out.println(" business country Code." +businessCountryCode);
                                }
                            }
                            // The tenth argument is the signed-in user's ucid, not a value from
                            // this ORDER_DATA element; the others are this order's slots, null
                            // where the tag was absent.
                            bills.add(new BillEntry(businessName,accept,date,orderNo,status,amount,item,itemQty,itemAmount,ucid,comUcid,ucidName,address,number,time,id,deliver,businessType,businessAddress,paidStatus,discountPrice,comment,notes,entryId,deliveryPrice,deliveryMode,reorder,currency,discountType,topping,toppingQty,businessPhone,businessCountryCode));

                        }

                    }
                    catch(Exception ee)
                    {
                        // A parse failure partway through keeps the bills already added, so the
                        // list can show a partial history.
                        System.out.println("exception in parsing:"+ ee);
                        errorMessage="unknown exception";
                    }
                }
                else if (resultCode.equalsIgnoreCase("ERROR")){

                    // Takes the first child of the root's second child node; with whitespace
                    // between elements that index would hit a text node, so the message element
                    // must follow the code directly.
                    errorMessage="error#"+Tag.getChildNodes().
                            item(1).getChildNodes().item(0).getTextContent();
                    System.out.println(errorMessage);
                }
                else{
                    // Any code other than OK or ERROR stores the whole decrypted reply after
                    // "error#".
                    System.out.println("unknown exception error: "+" "+response);
                    errorMessage="error#"+response;
                }
            }
            catch (Exception e) {
                System.out.println("Exception in parsing:"+ e);
                errorMessage="unknown exception";
            }
            catch(NoClassDefFoundError e){
                System.out.println("No class found Exception in parsing:"+ e);
                errorMessage="unknown exception";

            }

            // Always reached, on success and on every handled failure, so onPostExecute always
            // runs and dismisses the dialog.
            done=true;
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread; the returned Boolean is ignored, and the view shown is chosen
            // from bills alone.
            BillAdapter pribeVanAdapter=new BillAdapter(context, com.pribevan.version.R.layout.billlayout, bills);

            // The adapter is set even when bills is empty, so the ListView never keeps an older
            // adapter.
            billList.setAdapter(pribeVanAdapter);
            // Failures and a reply with no orders both leave bills empty and end up here;
            // errorMessage is not shown to the user by this method.
            if(bills.isEmpty())
            {
                noBillsLayout.setVisibility(View.VISIBLE);
                billList.setVisibility(View.GONE);
            }
            else
            {
                billList.setVisibility(View.VISIBLE);
                noBillsLayout.setVisibility(View.GONE);
            }

            // Close ProgressDialog
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            // Nulls the dialog after dismissing it, so a later isShowing check sees null and skips
            // the dismiss.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }
    /**
     * Sets the shared static method name used for the SOAP request objects and returns the same
     * value; the task constructor calls it before doInBackground builds the request.
     */
    static String setOperationName(String operationName){
        methodName=operationName;
        return operationName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens first_screen and finishes this activity, returning true so the default
        // back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(context,first_screen.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
