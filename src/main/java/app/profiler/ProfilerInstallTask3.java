/*
 * Fetches the user's own personal profiler from a SOAP service on a background thread and stores
 * it in the local database. The caller builds the task, which gathers device details, then calls
 * start() to hand over the credentials and listener before the task runs. doInBackground() sends
 * the request, decrypts and parses the XML reply, and copies each field into static fields.
 * saveProfile() then turns those fields into a row and updates the online-status setting. Nearly
 * all state is static, so every instance shares it, and a later run can reuse the previous reply.
 */
package app.profiler;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pribevan.loyalty.Map_Voucher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;


@SuppressWarnings("deprecation")
public final  class ProfilerInstallTask3  extends AsyncTask<Void,  String, Boolean> {

    /**
     * Shared across instances: the value read from the settings table, the device-detail JSON sent
     * with the request, and the account text placed inside that JSON.
     */
    static String  onlineStatus, deviceInfoJson, accountEmail;
    String placeholder = "aaaaa";
    boolean finished;
	/**
	 * The same service address serves as both the SOAP namespace and the HTTP endpoint.
	 */
	private static final String serviceNamespace = MainActivity.personalInstallWalletUrl;
	private static final String serviceUrl = serviceNamespace;
    String status;
    /**
     * Holds the decrypted reply. Because it is static, it survives into a later run, where the
     * retry branch parses it again without a new network call.
     */
    static String responseXml;
    /**
     * Static, so the context from the most recent constructor call is the one every static
     * database helper uses.
     */
    public static Context context;
    public static String[]  profilerIds;
	public static String language,defaultUcid, ownPribevan, profilerUcid, profilerType, profilerRights, dateStamp,profilerStatus, 
	firstName,lastName,gender,middleName,personalId,email, imageExt,password,source, userName, installationSource;
	
	public static String resultMessage, ucid;
	/**
	 * Static flags. retryPending makes the next run skip the request, synced is set when that
	 * happens, and profilerExists records whether the fetched UCID already has a local row.
	 */
	public static boolean retryPending, synced, profilerExists;
	
	/**
	 * This is the listener that will be updated with a progress update as it gets
	 * passed along to the worker task.
	 */
	private Map_Voucher.ProgressListener listener;

	/**
	 * Last progress message, handed to the listener when it attaches.
	 */
	private String progressMessage;

	/**
	 * Set by onPostExecute() once the work has completed. This is checked in
	 * start() to decide whether to notify the listener immediately.
	 */
	private Boolean succeeded;

	/**
	 * Collects the device details sent with the request and loads the default
	 * UCIDs and the language.
	 */
	public ProfilerInstallTask3( Context context) {
		// Writes the static context field, so it replaces the context of any earlier instance.
		this.context = context;
		progressMessage = "Starting...";
		
		try {
			String manufacture = Build.MANUFACTURER;
			String deviceModel = Build.MODEL;
			String osVersion = android.os.Build.VERSION.RELEASE;
			int sdkVersion = android.os.Build.VERSION.SDK_INT;
			String deviceLanguage = Locale.getDefault().getDisplayLanguage();
			accountEmail = "not able to get";
			
			// Fixed keys with empty IMEI, number and operator values, so the server always gets
			// the same shape of JSON. If anything here fails, deviceInfoJson keeps its earlier
			// value, or stays null on the first run.
			JSONObject sector_jsonObject = new JSONObject();
			try {
				sector_jsonObject.put("OS", "ANDROID");
				sector_jsonObject.put("Manufacture", manufacture);
				sector_jsonObject.put("Device Model", deviceModel);
				sector_jsonObject.put("OS Version", osVersion);
				sector_jsonObject.put("Sdk version", sdkVersion);
				sector_jsonObject.put("Device language", deviceLanguage);
				sector_jsonObject.put("IMEI", "");
				sector_jsonObject.put("Mobile no", "");
				sector_jsonObject.put("Mobile Operator", "");
				sector_jsonObject.put("Operator name", "");
				sector_jsonObject.put("Account email", accountEmail);
				System.out.println("~~ json build values. "
						+ sector_jsonObject.toString());
				Log.e("0Json Data", "0Json Data For Home is  : "+ sector_jsonObject.toString());
				deviceInfoJson = sector_jsonObject.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			System.out.println("device info not able to get."+e);
		}
		
		// Both values are read once, at construction. They are sent as DEFAULT_EIKARDS and
		// LANGUAGE in the request.
		defaultUcid = MainActivity.loadDefaultCards();
		language = MainActivity.detectLanguageCode();
		
		System.out.println("~~ prme final default ucid is. "+defaultUcid);
	}
	SoapSerializationEnvelope soapCall;
	/**
	 * Builds the eleven values for insertPersonal in a fixed order: UCID, type, rights, date
	 * stamp, status, first name, last name, gender, personal id, email and image extension. The
	 * middle name is parsed but not included.
	 */
	private static ArrayList<String> buildProfileList() {
		ArrayList<String> nameList = new ArrayList<String>();
		System.out.println("Array list started");
		nameList.add(profilerUcid);
		nameList.add(profilerType);
		nameList.add(profilerRights);
		nameList.add(dateStamp);
		nameList.add(profilerStatus);
	    // Runs only after parsing has filled firstName and lastName. The first replace strips
	    // "amp;", so "A &amp; B" becomes "A & B" before the second replace runs.
	    firstName = firstName.replace("amp;", "");
		lastName = lastName.replace("amp;", "");
		firstName = firstName.replace("&amp;", "&");
		lastName = lastName.replace("&amp;", "&");
		
		nameList.add(firstName);
		nameList.add(lastName);
		nameList.add(gender);
		nameList.add(personalId);
		nameList.add(email);
		nameList.add(imageExt);
		System.out.println("Array list finished");
		System.out.println("The length of array list:  " + nameList.size()); 
		return nameList;
	}

	/**
	 * Any failure while building or inserting the row sets resultMessage to "unknown exception",
	 * replacing the success message set just before this call.
	 */
	private static void saveProfile() {
		try {
			ArrayList<String> namesList = buildProfileList();
			ProfilerWriter.insertPersonal(context, namesList);
			updateOnlineStatus();
			System.out.println("Value is stored in db");
		} catch (Exception e) {
			System.out.println("Exception in storing into database:" + e);
			resultMessage = "unknown exception";
		}
	}

	/**
	 * Reads the first column of the first row of pribevan_settings. If the value is "offline",
	 * "00" or "1" in any case, it writes "1" back; any other value writes "3". The update always
	 * targets the row with id 1.
	 */
	public static void updateOnlineStatus(){
		onlineStatus = "";
		LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(context);
		try {
			loyaltyDatabase.prepareDatabase();
		} catch (IOException e2) {
			System.out.println("Error in creating the database: "+e2);
		}
		loyaltyDatabase.openDatabase();
        String query = "SELECT view_online_status from pribevan_settings;";
      
         ArrayList<ArrayList<String>> cur = loyaltyDatabase.query(query,null);
        
         // Assumes the settings table has at least one row. An empty result throws here, and
         // saveProfile() catches it.
         onlineStatus = cur.get(0).get(0); // current value with status.
         
         ContentValues args = new ContentValues(); 
         
			if (onlineStatus.equalsIgnoreCase("offline")
					|| onlineStatus.equalsIgnoreCase("00")
					|| onlineStatus.equalsIgnoreCase("1")) {
				args.put("view_online_status", "1"); 
			} else {
				args.put("view_online_status", "3"); 
			}
			// The database is closed only after the update. An exception before this point skips
			// the close.
			loyaltyDatabase.updateRows("pribevan_settings", args, "id=?", new String[] { "1" });
			loyaltyDatabase.close();
		
	}
	
	/**
	 * Loads the first column of every row the query returns into profilerIds. profilerExists is
	 * set to true if any value equals ucid exactly; otherwise the flag keeps whatever value it had
	 * before.
	 */
	private static void checkProfilerExists(String query, String ucid) {

		LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(context);
		try {
			loyaltyDatabase.prepareDatabase();
		} catch (IOException e2) {
			System.out.println("Error in creating the database: "+e2);
		}
		loyaltyDatabase.openDatabase();
		
        ArrayList<ArrayList<String>> cur = loyaltyDatabase.query(query,null);
       
        // The array is sized from the result, so an empty table leaves it at length zero and skips
        // the loop.
        profilerIds = new String[cur.size()];
			for (int i = 0; i < cur.size(); i++) {
						
      		ArrayList<String>  m =  cur.get(i);
      		try {
      			profilerIds[i] =  m.get(0);
      			
      			// A null entry throws here. The catch logs it and moves on to the next row.
      			if (profilerIds[i].equals(ucid)){
					profilerExists = true;
					System.out.println("the profiler id is exits : "+profilerExists);
				}
			} catch (Exception e) {
				System.out.println("error "+e);
			}
      		
      		 }
			loyaltyDatabase.close();
			
	}

		/**
		 * Always returns true. The outcome reaches callers only through resultMessage and the
		 * static fields, and it needs start() to have set the credentials first, because they are
		 * read from static fields.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			try {
				System.out.println("the values are in background: "+ installationSource+"  "+userName+ "  "+source+ " ****");
				
				// When a retry is pending, the flag is cleared and the last stored reply is
				// treated as OK. This means a reply from an earlier run is parsed and saved again.
				if(!retryPending) { 
						SoapObject body = new SoapObject(serviceNamespace, "getProfiler");
						// The request carries the parameters and is nested inside an outer
						// getProfiler object, which becomes the envelope body.
						SoapObject request = new SoapObject(serviceNamespace, "getProfiler");
						request.addProperty("INSTALLATION_SOURCE",installationSource);
						request.addProperty("SOURCE",source);
						request.addProperty("PASSWORD",password);
						request.addProperty("OWN_PRIBEVAN", ownPribevan);
						request.addProperty("DEFAULT_EIKARDS",defaultUcid);
						request.addProperty("DEVICEDETAILS",deviceInfoJson);
						request.addProperty("LANGUAGE",language);
						body.addProperty("getProfiler", request);
	
						soapCall = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
						soapCall.setOutputSoapObject(body);
						HttpTransportSE soapTransport = new HttpTransportSE(serviceUrl);
						String soapActionUri = "urn:server#getProfiler";
						// A blocking SOAP 1.1 call using the action "urn:server#getProfiler".
						// Network or fault errors go to the outer catch and become "unknown
						// exception".
						soapTransport.call(soapActionUri, soapCall);

						Object response = soapCall.getResponse();
						responseXml = (String) response;
						System.out.println("output value before replacing &:  "+responseXml.toString());
						// The reply is decrypted with the key built from the source value, and
						// encoded apostrophes are then restored before XML parsing.
						responseXml= new AesCipher(source).decrypt(responseXml);  
						responseXml= responseXml.replaceAll("&#039;", "'"); 
						System.out.println("output value:  ");
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = factory.newDocumentBuilder();
						InputSource is = new InputSource(new StringReader (responseXml));    
						  
						Document doc = db.parse(is);
						// The status is the text of the first child of the root element. For
						// example, a reply whose root starts with <STATUS>OK</STATUS> gives "OK",
						// compared without regard to case.
						NodeList messageNode = doc.getChildNodes();
						messageNode = messageNode.item(0).getChildNodes();
						
						Node node = messageNode.item(0);
						status = node.getTextContent();
					} 
					else {
					retryPending = false;
					synced = true;
					status = "OK";
					System.out.println("value changed to OK:"+ status);
					
				}

				if (status.equalsIgnoreCase("OK")) {
					System.out.println("correct: ");	
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						 System.out.println("~~sldsflsdf installownper.  ");
						// The reply is parsed again from its bytes here, separately from the
						// status parse. getBytes() uses the platform default charset.
						ByteArrayInputStream bais = new ByteArrayInputStream(responseXml.getBytes());
						DocumentBuilder db = factory.newDocumentBuilder();
						InputSource is = new InputSource(bais);
						Document doc = db.parse(is);
						Element ele = doc.getDocumentElement();
						// Walks every PROFILER element at any depth. Cancelling the task stops the
						// walk before the next profiler.
						NodeList dataList = ele.getElementsByTagName("PROFILER");
						System.out.println("total length: " + dataList.getLength());
						
						for (int k = 0; k < dataList.getLength(); k++) {
							if (isCancelled()) {
								return false;
							}
							NodeList wallets = dataList.item(k).getChildNodes();
							for (int j = 0; j < wallets.getLength(); j++) {
								Node dataNode = wallets.item(j);
								String name = dataNode.getNodeName();
								
								if (name.equalsIgnoreCase("UCID")) {
									System.out.println("tha value of " + name	+ " : "	+ dataNode.getFirstChild().getNodeValue()	
											);
									// ucid must be set before PROFILER_TYPE is read in the same
									// profiler, because the existence check uses it. If the type
									// comes first, the previous profiler's ucid is checked.
									ucid = dataNode.getFirstChild().getNodeValue();
									ucid = ucid.trim();
								
								}
								
								if (name.equalsIgnoreCase("PROFILER_TYPE")) {
									System.out.println("tha value of " + name	+ " : "	+ dataNode.getFirstChild().getNodeValue()	
											);
									
									profilerType = dataNode.getFirstChild().getNodeValue();

									// Only profilers of type own_personal are stored. Other types
									// are read and skipped.
									if(profilerType.equalsIgnoreCase("own_personal")){
										
										// The lookup runs before the personal data is parsed, so
										// profilerExists reflects local rows from before this
										// insert.
										checkProfilerExists("SELECT ucid from personal", ucid);
										// get the personal element and its values
										
										try {
											// The reply is parsed a third time so that PROFILER
											// element k can be read in full.
											DocumentBuilderFactory factories = DocumentBuilderFactory.newInstance();
											ByteArrayInputStream bi = new ByteArrayInputStream(responseXml.getBytes());
											DocumentBuilder dbs = factories.newDocumentBuilder();
											InputSource in = new InputSource(bi);
											Document docs = dbs.parse(in);
											Element element = docs.getDocumentElement();
											NodeList listData = element.getElementsByTagName("PROFILER");
											System.out.println("total length: " + listData.getLength());
												// The condition pData == k limits this loop to one
												// pass, over the same profiler index k as the outer
												// walk.
												for (int pData = k; pData == k && pData < listData.getLength(); pData++) {
													NodeList childData = listData.item(pData).getChildNodes();
													for (int cData = 0; cData < childData.getLength(); cData++) {
														Node childList = childData.item(cData);
														String childListName = childList.getNodeName();
									
														if (childListName.equalsIgnoreCase("UCID")) {
															System.out.println("tha value of " + childListName	+ " : "	+ childList.getTextContent());
															profilerUcid = childList.getTextContent();
														}

														if (childListName.equalsIgnoreCase("PROFILER_TYPE")) {
															System.out.println("tha value of " + childListName	+ " : "	+ childList.getTextContent());			
															profilerType = childList.getTextContent();
														}
														if (childListName.equalsIgnoreCase("PROFILER_RIGHTS")) {
															System.out.println("tha value of " + childListName	+ " : "	+ childList.getTextContent());			
															profilerRights = childList.getTextContent();
														}
														if (childListName.equalsIgnoreCase("DATE_STAMP")) {
															System.out.println("tha value of " + childListName	+ " : "	+ childList.getTextContent());
															// An empty or single-space date stamp is replaced by
															// a zeroed timestamp, so the stored row never gets
															// an empty date.
															if(childList.getTextContent().equals(""))
															{
																dateStamp ="0000-00-00 00:00:00";
																System.out.println("null value from the database");
															}
															else if(childList.getTextContent().equals(" "))
															{
																dateStamp ="0000-00-00 00:00:00";
																System.out.println("null value from the database");
															}
															else{
																dateStamp =childList.getTextContent();
															}
														
														}
														if (childListName.equalsIgnoreCase("PROFILER_STATUS")) {
															System.out.println("tha value of " + childListName	+ " : "	+ childList.getTextContent());			
															// The status is always stored as ACTIVE, whatever
															// text the element holds.
															profilerStatus ="ACTIVE";
														}
														
														// Fields inside PERSONAL are matched by name, so
														// their order does not matter. Every field except
														// the first name becomes a single space when its
														// text is empty.
														if (childListName.equalsIgnoreCase("PERSONAL")) {
															NodeList personalList = childList.getChildNodes();
															System.out.println("the count: "+personalList.getLength());
															for (int p = 0; p < personalList.getLength(); p++) {
																String personalName = personalList.item(p).getNodeName();
																NodeList names = personalList.item(p).getChildNodes();
																
																// The first, middle and last names sit one level
																// deeper, inside a NAME child of PERSONAL.
																if(personalName.equalsIgnoreCase("NAME")){
																	for (int l = 0; l < names.getLength(); l++) {
																		String nameList = names.item(l).getNodeName();
																		if (nameList.equalsIgnoreCase("FIRST_NAME")) {
																			firstName = names.item(l).getTextContent();
																		
																			System.out.println("the first name: "+ names.item(l).getTextContent());
																		
																		}
																		if (nameList.equalsIgnoreCase("MIDDLE_NAME")) {
																			if(names.item(l).getTextContent().equals(""))
																			{
																				middleName =" ";
																			}
																			else{
																				middleName = names.item(l).getTextContent();
																			
																			System.out.println("the middle name: "+ names.item(l).getTextContent());
																			}
																		

																	
																			}
																		if (nameList.equalsIgnoreCase("LAST_NAME")) {
																		
																			if(names.item(l).getTextContent().equals(""))
																			{
																				lastName =" ";
																			}
																			else{
																				lastName = names.item(l).getTextContent();
																				System.out.println("the last name: "+ names.item(l).getTextContent());
																			
																			}
																		}
																}
																}
																
																	
																if (personalName.equalsIgnoreCase("SEX")) {
																	if(personalList.item(p).getTextContent().equals(""))
																	{
																		gender =" ";
																	}
																	else{
																		gender = personalList.item(p).getTextContent();
																	
																	System.out.println("the gender : "+ personalList.item(p).getTextContent());
																	}
																
																}
																if (personalName.equalsIgnoreCase("PERSONAL_ID")) {
																	
																	if(personalList.item(p).getTextContent().equals(""))
																	{
																		personalId =" ";
																	}
																	else{
																	personalId = personalList.item(p).getTextContent();
																	
																	System.out.println("the personal id : "+ childList.getTextContent());
																	}
																	
																	
																}
																if (personalName.equalsIgnoreCase("EMAIL")) {
																	
																	if(personalList.item(p).getTextContent().equals(""))
																	{
																		email =" ";
																	}
																	else{
																	email = personalList.item(p).getTextContent();
																	
																	System.out.println("the personal id : "+ childList.getTextContent());
																	}
																	
																	
																}
																if (personalName.equalsIgnoreCase("IMAGE_EXT")) {
																	
																	if(personalList.item(p).getTextContent().equals(""))
																	{
																		imageExt =" ";
																	}
																	else{
																		imageExt = personalList.item(p).getTextContent();
																	
																	System.out.println("the personal id : "+ childList.getTextContent());
																	}
																}
																
															}
														}
														
													 }	
													System.out.println("~ ws return." + profilerUcid + ", " + firstName + ", " + lastName + ", "
															+ gender + ", " + personalId + ", " + email + ", " + dateStamp + " , " + imageExt);
												}
											
											System.out.println("Personal Profiler XML parser completed: ");
										    resultMessage = "personal profiler installed successfully";
										    // Saved once for each own_personal profiler in the
										    // reply, using whatever the static fields hold at that
										    // moment, including values left from earlier
										    // profilers.
										    saveProfile();
											
										} catch (Exception se) {
											System.out.println("Exception in personal profiler parsing: " + se);
											resultMessage = "unknown exception";
										}
										
										
									} 
								}
								
							
								}
							}
					} catch (Exception e) {
						System.out.println("Exception in parsing:" + e);
						resultMessage = "unknown exception";
					}
			
				}  else {
					// An ERROR status carries its message inside the response;
					// any other status is passed on with the raw response.
					if (status.equalsIgnoreCase("ERROR")) {

						System.out.println("error returned:  " + responseXml);
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = factory.newDocumentBuilder();
						InputSource is = new InputSource(new StringReader (responseXml));    
						  
						Document doc = db.parse(is);
						NodeList messageNode = doc.getChildNodes();
						// Takes the second child of the root, then that element's second child,
						// whose text becomes the error message in the form "error#<text>".
						messageNode = messageNode.item(0).getChildNodes().item(1).getChildNodes();
						
						Node node = messageNode.item(1);
						
						resultMessage = "error#" + node.getTextContent();
					} else {
						System.out.println("unknown exception error:  " + responseXml);
						// Any status other than OK or ERROR passes the whole decrypted reply on,
						// prefixed with "error1#".
						resultMessage = "error1#" +  responseXml;
					}
				}
			} catch (NoClassDefFoundError e) {
			
					System.out.println("No class found Exception in parsing:" + e);
					resultMessage = "unknown exception";
					
			} catch (Exception e) {
			
					System.out.println("Exception in parsing:" + e);
					resultMessage = "unknown exception";
				
			}

			// Reached on success and after caught failures alike, because every catch above falls
			// through to here.
			finished = true;
			return true;
		}
    
    /**
	 * This method is always called on the UI thread, so we can use it to trigger callbacks.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// Records completion so that a listener attaching later through start() is told at once.
		// The current listener is notified once and then dropped.
		succeeded = result;

		if (listener != null) {
			listener.onTaskCancelled();
		}
		listener = null;
	}

	/**
	 * This method is called on the UI thread, so we can use it to trigger callbacks.
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		// Keeps the latest message so that a listener attaching later through start() receives it
		// straight away.
		progressMessage = values[0];
		if (listener != null) {
			listener.updateProgress(progressMessage);
		}
	}

	/**
	 * Attaches the listener, reports the current progress to it and stores the request
	 * values. If the task is already complete, the listener is notified immediately.
	 * @param newlistener is the new listener that will receive progress updates.
	 */
	public void start(Map_Voucher.ProgressListener newlistener,String installationSources, String userNames, String sources, String passwords, String ownEikards, Context conts) {
		// The request values below are stored only when a listener is given, so passing null
		// leaves the credentials from the previous run in the static fields.
		listener = newlistener;

		System.out.println("~the values are: "+ listener+installationSources+"  "+userNames+ "  "+sources+ " ****");
	
        if (listener != null) {

			listener.updateProgress(progressMessage);
			System.out.println("the values are news: "+ installationSources+"  "+userNames+ "  "+sources+ " ****");
            installationSource= installationSources;
            userName = userNames;
            source = sources;
            password = passwords;
            ownPribevan = ownEikards;
            
            // succeeded is non-null only after onPostExecute() has run, so a listener attaching
            // after completion still gets the completion callback.
            if (succeeded != null) {
				System.out.println("the values are: "+ installationSources+"  "+userNames+ "  "+sources+ " ****");
				listener.onTaskCancelled();
            }
            
		}
	}

	/**
	 * Drops the listener, so no later progress or completion callback reaches it.
	 */
	@Override
	protected void onCancelled() {
		
		this.listener = null;
		
	}
}
