/*
 * Runs a background SOAP lookup for a customer's loyalty offers at one business, decrypts the
 * reply with the customer id and reads its XML. Callers must call setup before execute, because
 * setup copies the ids and language into static fields that doInBackground reads, and skips that
 * copy when no listener is given. When the status text says loyalty is available, each LOYALITY
 * element is copied into shared static fields. If its reward id is not already in the local
 * database it is stored through ProfilerWriter, and either way it is opened in the detail screen.
 * Rows that expire before the server's current date are then deleted.
 */
package app.profiler;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.pribevan.loyalty.Map_Voucher;
import com.pribevan.loyalty.loyalty_list_detail_screen;
import com.pribevan.version.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoyaltyTask extends AsyncTask<java.lang.Void, String, Boolean>
{
	/**
	 * The service URL serves both as the SOAP namespace and, through endpoint, as the transport
	 * address; both are fixed when the class loads.
	 */
	private static final String namespace = MainActivity.nearestVoucherLoyaltyUrl;
	private static final String endpoint = namespace;
	SoapSerializationEnvelope envelope;

	public static boolean dbReady = false;
	public static boolean busy = false;
	public static boolean loaded = false;
	private Map_Voucher.ProgressListener listener;
	public static boolean checked = false;
	public static String ucid;
	public static String couponValue;
	public static String discountCode;
	public static String voucherCode;
	public static String templateCode;
	public static String templateMessage;
	public static Context appContext;
	public static String language;
	public static String errorMessage = null;
	public static String businessUcid;
	public static String response;
	/**
	 * rewardExists is overwritten by every hasReward call, and optionStatus is reset to false for
	 * each LOYALITY element.
	 */
	public static boolean refreshing = false, optionStatus = false, pendingFlag = false, rewardExists = false;
	public static String voucherType;
	public static String rewardId;
	public static String pendingId;
	public static String businessUcidValue;
	/**
	 * Holds the list from the most recent refreshLoyaltyList call.
	 */
	static ArrayList<String> loyaltyItems;
	/**
	 * Count of LOYALITY elements in the last reply whose status matched, as a decimal string; it
	 * starts at "0" and is left unchanged by failed calls.
	 */
	static String loyaltyCount = "0";
	public static String dateStart;
	public static String dateExpire;
	public static String programType;
	public static String programDesc;
	public static String loyalImage;
	public static String voucherId;
	public static boolean listReady= false;
	public static String status;
	public static String  onlineDate;
	public static String [] rewardIds;
	/**
	 * Set in onPostExecute; a non-null value lets setup notify a listener that is attached after
	 * the task has finished.
	 */
	private Boolean result;

	/**
	 * The context goes into the static appContext, which is shared by every instance and used for
	 * database access and for starting screens.
	 */
	public LoyaltyTask(Context context) {
		super();
		appContext = context;
		loadingText= context.getString(R.string.loading_wait_var);
	}

	/**
	 * Reads the static item fields, so it has to run before doInBackground clears them at the end
	 * of each element.
	 */
	private static void refreshLoyaltyList(){
		loyaltyItems = buildLoyaltyList();
		ProfilerWriter.insertLoyaltyProgram(appContext, loyaltyItems);
	}

	/**
	 * Takes a snapshot of the current item fields as a 14-entry list. The entries carry no names,
	 * so the order (business id first, template message last) is the only thing that ties each
	 * value to its meaning.
	 */
	private static ArrayList<String> buildLoyaltyList() {
		ArrayList<String> loyaltyList = new ArrayList<String>();
		System.out.println("Array list started");
		loyaltyList.add(businessUcidValue);
		loyaltyList.add(dateStart);
		loyaltyList.add(dateExpire);
		loyaltyList.add(programType);
		loyaltyList.add(programDesc);
		loyaltyList.add(loyalImage);
		loyaltyList.add(voucherId);
		loyaltyList.add(couponValue);
		loyaltyList.add(rewardId);
		loyaltyList.add(discountCode);
		loyaltyList.add(voucherCode);
		loyaltyList.add(voucherType);
		loyaltyList.add(templateCode);
		loyaltyList.add(templateMessage);
		System.out.println("Array list finished");
		System.out.println("The length of array list:  " + loyaltyList.size());
		return loyaltyList;
	}

	/**
	 * Removes loyalty_program rows whose reward_expire compares below the given date, using a
	 * bound parameter. A null date becomes the text "null" through the string concatenation.
	 */
	private static void deleteExpired(String newOnlineDate){
		LoyaltyDatabase loyalDb = LoyaltyDatabase.getInstance(appContext);
		loyalDb.openDatabase();
		loyalDb.deleteRows("loyalty_program", "reward_expire < ?", new String[] {""+newOnlineDate});
	}

	/**
	 * Prepares and opens the database, then queries for the id. It returns true when at least one
	 * row matches and also stores that answer in rewardExists.
	 */
	private static boolean hasReward(String rewardId) {
		rewardExists = false;
		LoyaltyDatabase loayaltyDb = LoyaltyDatabase.getInstance(appContext);
		try{
			loayaltyDb.prepareDatabase();
		}catch (IOException exp){
			System.out.println("Error in creating the database: "+exp);
		}
		loayaltyDb.openDatabase();
		// quotes are doubled so the id stays inside the SQL string literal
		String query = "SELECT reward_id from loyalty_program where reward_id='"+String.valueOf(rewardId).replace("'", "''")+"'";
		System.out.println("query value: "+query);
		ArrayList<ArrayList<String>> query_val = loayaltyDb.query(query, null);
		rewardIds=new String[query_val.size()];

		if(query_val.size()>0){
			rewardExists = true;
		}
		return rewardExists;
	}

	@Override
	protected Boolean doInBackground(final java.lang.Void... params) {
		// Cleared first so that a failed call leaves status null, which skips the item-parsing
		// block below.
		status = null;
		try{
			String namespace,methodName;

			namespace= LoyaltyTask.namespace;
			methodName="NearestVoucherLoyality";
			// The request nests a child object with the same method name inside the action tag,
			// and the child carries UCID, BUSINESS_UCID and LANGUAGE.
			SoapObject actionTag = new SoapObject(namespace, methodName);
			SoapObject sub = new SoapObject(namespace, methodName);

			sub.addProperty("UCID", ucid);
			sub.addProperty("BUSINESS_UCID", businessUcid);
			sub.addProperty("LANGUAGE",language);

			actionTag.addProperty(methodName, sub);
			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.setOutputSoapObject(actionTag);
			HttpTransportSE transport = new HttpTransportSE(endpoint);
			// Blocking SOAP 1.1 call, which is why it runs in doInBackground.
			transport.call("urn:WSNearestVoucherLoyality", envelope);
			response = (String)envelope.getResponse();
			System.out.println("output value before replacing & singleLoyaltyTask:  "+response);

			// The reply is encrypted with the customer ucid as key, so it must be decrypted before
			// any XML parsing.
			AesCipher cipher = new AesCipher(ucid);
			response=cipher.decrypt(response);


			System.out.println("~ aug 29th kim test. "+ucid+" , "+businessUcid+" , "+language);
			DocumentBuilderFactory mp1 = DocumentBuilderFactory.newInstance();
			DocumentBuilder mp2 = mp1.newDocumentBuilder();
			Document mp3 = mp2.parse(new InputSource(new StringReader(response)));
			// The status is the text of the first child of the document's first node. The status
			// element therefore has to come first with no whitespace before it, or status becomes
			// whitespace and the item block is skipped.
			Node rootElementNode = mp3.getFirstChild();
			Node Errorstat = rootElementNode.getFirstChild();
			status=Errorstat.getTextContent();
			System.out.println("~output value32  "+mp3.toString());
			// After a successful parse, errorMessage holds the whole decrypted reply.
			errorMessage = response;
		} catch(final Exception ex) {
			System.out.println("Exception in parsing:" + ex);
			errorMessage = "unknown exception";
		} catch (final NoClassDefFoundError npc) {
			System.out.println("No class found Exception in parsing:" + npc);
			errorMessage = "Unknown exception";
		}
		// Calling equalsIgnoreCase on the literal also copes with a null status.
		if("OKLoyality is available".equalsIgnoreCase(status)){
			try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The reply is parsed a second time from its bytes in the platform default charset.
			InputStream inputStream = new ByteArrayInputStream(response.getBytes());
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document mpl = builder.parse(new InputSource(inputStream));
			Element rootElement = mpl.getDocumentElement();
			// getElementsByTagName returns matching elements at any depth, in document order.
			final NodeList nodes1 = rootElement.getElementsByTagName("LOYALITY");
				loyaltyCount = Integer.toString(nodes1.getLength());

				for (int j = 0; j < nodes1.getLength(); j++) {
					final NodeList currentItemNodes = nodes1.item(j).getChildNodes();
					// Child names are matched ignoring case and unknown names are ignored; if a
					// tag appears twice, the last value wins.
					for (int i = 0; i < currentItemNodes.getLength(); i++) {
						final Node currentNode = currentItemNodes.item(i);
						String nodeName = currentNode.getNodeName();
						System.out.println("namenamenamename."+i+"."+nodeName);
						if (nodeName.equalsIgnoreCase("LOYALITY_ID")) {
							System.out.println("~kim~ business ucid value of " + businessUcidValue + " : " + currentNode.getTextContent());
							rewardId = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("BUSINESS_UCID")) {
							System.out.println("~kim~ business ucid value of " + businessUcidValue + " : " + currentNode.getTextContent());
							businessUcidValue = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("DATE_START")) {
							System.out.println("~kim~ business date_start of " + dateStart + " : " + currentNode.getTextContent());
							dateStart = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("DATE_EXPIRE")) {
							System.out.println("~kim~ business date_end value of " + dateExpire + " : " + currentNode.getTextContent());
							dateExpire = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("PROGRAM_TYPE")) {
							System.out.println("~kim~ business program_type value of " + programType + " : " + currentNode.getTextContent());
							programType = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("PROGRAM_DESC")) {
							System.out.println("~kim~ business program_des value of " + programDesc + " : " + currentNode.getTextContent());
							programDesc = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("LOYAL_IMAGE")) {
							System.out.println("~kim~ business coupon_image value of " + loyalImage + " : " + currentNode.getTextContent());
							loyalImage = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("VOUCHER_ID")) {
							voucherId = currentNode.getTextContent();
							System.out.println("~kim~ business coupon_code value of value5." + voucherId + " : " + currentNode.getTextContent());
							// The voucher id is encrypted again before it is stored in the list
							// and the database.
							AesCipher voucherCipher = new AesCipher("VOUCHER_KEY_PLACEHOLDER");
							voucherId = voucherCipher.encrypt(voucherId);

						}
						if (nodeName.equalsIgnoreCase("LOYALITY_COUPON")) {
							System.out.println("~kim~ business coupon_val value of " + couponValue + " : " + currentNode.getTextContent());
							couponValue = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("DISCOUNT_CODE")) {
							System.out.println("~kim~ discountCode_val " + discountCode + " : " + currentNode.getTextContent());
							discountCode = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("VOUCHER_CODE")) {
							System.out.println("~kim~ voucherCode_val " + voucherCode + " : " + currentNode.getTextContent());
							voucherCode = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("VOUCHER_TYPE")) {
							System.out.println("~kim~ flag " + voucherType + " : " + currentNode.getTextContent());
							voucherType = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("TEMPLATE_CODE")) {
							System.out.println("~kim~ tempCode_val " + templateCode + " : " + currentNode.getTextContent());
							templateCode = currentNode.getTextContent();
						}
						if (nodeName.equalsIgnoreCase("TEMPLATE_MESSAGE")) {
							System.out.println("~kim~ tempCode_val " + templateMessage + " : " + currentNode.getTextContent());
							templateMessage = currentNode.getTextContent();
						}
					}

					optionStatus = false;
					System.out.println("~db option status"+businessUcidValue+"-"+optionStatus);
					// rewardId is null only before any element has been handled in this process.
					// After the resets below, an element without LOYALITY_ID is looked up with an
					// empty id.
					if(rewardId!=null){
						// Both branches open the detail screen with the reward id under the "ucid"
						// extra; only the branch for a new id stores the row first.
						if (hasReward(rewardId)) {
							System.out.println("~kim 17-11.db option status0."+businessUcidValue+"-"+rewardId);
							//If Reward_Id is already in DB, just open its detail screen
							final Intent intent = new Intent(appContext, loyalty_list_detail_screen.class);
							intent.putExtra("ucid", rewardId);
							intent.putExtra("pageFrom", "MyWallet");
							appContext.startActivity(intent);
						} else {
							System.out.println("~kim 17-11.db option status1."+businessUcidValue+"-"+rewardId);
							//If Reward_Id isn't in DB create new one and add to DB
							refreshLoyaltyList();
							final Intent intent = new Intent(appContext, loyalty_list_detail_screen.class);
							intent.putExtra("ucid", rewardId);
							intent.putExtra("pageFrom", "MyWallet");
							appContext.startActivity(intent);
						}
					}


					// Each element's values are cleared so the next element cannot inherit them.
					rewardId = "";
					pendingId = "";
					businessUcidValue = "";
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
				// The server date comes from CUR_DATE in the first DATE element. If that element
				// is missing, a NullPointerException lands in the catch below and the expiry
				// cleanup is skipped.
				final NodeList nodes2 = rootElement.getElementsByTagName("DATE");
				Node node=nodes2.item(0);
				Node newNode = ((Element) node).getElementsByTagName("CUR_DATE").item(0);
				String newNodeName = newNode.getNodeName();
					if(newNodeName.equalsIgnoreCase("CUR_DATE")){
						onlineDate = newNode.getTextContent();
					}
				System.out.println("~ online_date."+onlineDate);
				// Expiry is judged against the server date, not the device clock.
				deleteExpired(onlineDate);
			} catch(final Exception ex) {
				System.out.println("exception in parsing:" + ex);
				errorMessage = "unknown exception";
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		this.result = result;
		if (listener!= null) {
			listener.onTaskCancelled();
		}
		listener = null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// The latest text is kept so setup can show it to a listener that is attached later.
		loadingText = progress[0];
		if (listener != null) {
			listener.updateProgress(loadingText);
		}
	}
	private String loadingText;
	/**
	 * Ids and language are copied only when listener is non-null. If the task has already finished
	 * (result is non-null), the listener is told at once.
	 */
	public void setup(final Map_Voucher.ProgressListener listener, String ucidParam,String businessUcidParam, Context context) {
		this.listener = listener;
		System.out.println("the values are: "+ucidParam+"  "+businessUcidParam);
		if (listener != null) {
			listener.updateProgress(loadingText);
			System.out.println("~~~~~~~loyalty task the values are "+ucidParam+"  "+businessUcidParam);
			ucid = ucidParam;
			businessUcid =businessUcidParam;
			language= MainActivity.detectLanguageCode();
			System.out.println("task language: "+language);
			if (result != null) {
				System.out.println("the values are: "+ucid+"  "+businessUcid);
				this.listener.onTaskCancelled();
			}
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

}
