/*
 * Fetches updated commercial profilers from a SOAP service and writes them into the local
 * database. updateAllProfilers first checks that an OWN_PERSONAL profiler exists locally. It then
 * sends the ucids, state flags, device registration id and language code, decrypts the reply with
 * the primaryUrl argument as key, and parses it as XML. From the RESULT status and message it
 * writes an HTML log entry, then walks each commercial PROFILER into static fields and inserts or
 * updates its row. All state lives in shared static fields, so collectProfilerValues,
 * loadCommercialStatus and checkCommercialExists read whatever the parsing loop last wrote, and
 * context must be set before any of them run.
 */
package app.profiler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.util.Log;

import com.pribevan.MainActivity.MySimpleService;
import com.pribevan.version.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds every value as a static field: one parse run fills them, and the save, update and lookup
 * helpers read them back without parameters.
 */
public class ProfilerSync2 {
	    
		/**
		 * Rows returned by the last loadCommercialStatus query; each inner list holds one row's
		 * column values as strings.
		 */
		public static ArrayList<ArrayList<String>> queryResults;
		/**
		 * Set to true by checkCommercialExists when a matching row is found; that method never
		 * sets it back to false, so the caller clears it after each use.
		 */
		public static boolean commercialExists;
		public static String profilerKind;
		/**
		 * UCID of the PROFILER element currently being parsed; the save and update helpers do
		 * nothing while it is null or empty.
		 */
		public static String ucid;  
		public static String profilerType;
		public static String profilerRights;
		public static String dateStamp;
		public static String profilerStatus;
		public static String pictureDateStamp;
		public static String picture;
		public static String textColor;
		public static String bgColor;
		public static String language;
		public static String businessName;
		public static String businessType;
		public static String representative;
		public static String title;
		public static String businessDescription;
		public static String phoneType;
		public static String phoneValues;
		public static String emailType;
		public static String emailValues;
		public static String address;
		public static String blog;
		public static String networkName;
		public static String networkUrl;
		public static String imName;
		public static String imValue;
		public static String webName;
		public static String webUrl;
		public static String tradingHours;
		public static String services;
		public static String servicesDescription;
		public static String tagName;
		public static String tagValue;
		public static String infoState;
		public static String infoText;
		public static String infoDate;
		public static String infoDateStamp;
		public static String salesState;
		public static String salesDate;
		public static String salesLength;
		public static String salesDateStamp;
		
		/**
		 * Starts as "NO" and changes only when loadCommercialStatus finds a stored row whose sales
		 * date stamp matches the incoming one.
		 */
		public static String salesViewStatus = "NO";
		/**
		 * Same rule as salesViewStatus, but keyed on the info date stamp.
		 */
		public static String infoViewStatus = "NO";
		/**
		 * Only when this is 1 does collectProfilerValues query the stored view statuses; at 0 the
		 * current static values are written as they stand.
		 */
		public static int loadFromDbFlag = 0;
		public static String currentLanguage;
		public static String languageCode;
		/**
		 * Columns copied from the stored commercial row by loadCommercialStatus, used to decide
		 * whether the view statuses carry over.
		 */
		public static String storedUcid;
		public static String storedInfoDateStamp;
		public static String storedSalesDateStamp;
		/**
		 * Text of ACTION_STATUS from the last response; it keeps its old value when the second
		 * RESULT child is not ACTION_STATUS.
		 */
		public static String actionStatus;
		public static String okStatus;
		public static String actionMessage;
		/**
		 * ACTION_MESSAGE split on '#'; the code expects at least two parts, one for personal and
		 * one for commercial profilers.
		 */
		public static String[] messages;
		/**
		 * First-column values from the last checkCommercialExists query, one entry per returned
		 * row.
		 */
		public static String[] existingUcids;
		/**
		 * HTML fragment written into the log_cat column of settings row 1 after a successful
		 * response.
		 */
		public static String logCat = "";
		public static String branchesPribevan;
		public static String otherBusiness;
		/**
		 * POS, menu and stamp settings parsed from each PROFILER; an empty element stores "" here,
		 * not the single space used by most other fields.
		 */
		static String pointsCustomer;
		static String pointsRecommend;
		static String minimumRedeem;
		static String posCurrency;
		static String lastUpdate;
		static String menuFlag;
		static String stampType;
		static String stampReward;
		static String stampCondition;
		/**
		 * Set from the mainContext argument at the start of updateAllProfilers; the database
		 * helpers and the string-resource lookup all use it.
		 */
		public static Context context;
		/**
		 * Incremented once per PROFILER element processed and never reset in this class, so it
		 * keeps counting across calls.
		 */
		public static int processedCount;
		
		public static String lastSyncState="";
		public static String lastSyncMessage="";
		public static String lastSyncDetail="";
		public static String lastSyncTime="";
		public static String lastSyncResult="";
		/**
		 * Last row list built by the save or update helpers.
		 */
		static ArrayList<String> recordValues;
	    
	    /**
	     * Inserts a new commercial row built from the current static fields, but only when a
	     * non-empty ucid has been parsed.
	     */
	    private static void saveProfilerRecord(){
	    	if(ucid!=null && (!ucid.equalsIgnoreCase(""))){
	    		// Rebuilds the full positional list from the static fields right before the write,
	    		// so it reflects the profiler just parsed.
	    		recordValues = collectProfilerValues();
		    	ProfilerWriter.insertCommercial(context,recordValues);
				System.out.println("Value is stored in db");
				System.out.println("Value is stored in db count is"+processedCount);
	    	}
	    }
	    
	    /**
	     * Same guard and list as saveProfilerRecord, but passes the list to
	     * ProfilerWriter.updateCommercial for a row that already exists.
	     */
	    private static void updateProfilerRecord(){
	    	if(ucid!=null && (!ucid.equalsIgnoreCase(""))){
	    		recordValues = collectProfilerValues();
		    	ProfilerWriter.updateCommercial(context,recordValues);
				System.out.println("Value is stored in db");
				System.out.println("Value is stored in db count is"+processedCount);
	    	}
	    }

	    /**
	     * Reads the stored view statuses and date stamps for the current ucid. Each view status
	     * keeps its stored value only while the incoming date stamp equals the stored one;
	     * otherwise it is reset to "NO".
	     */
	    private static void loadCommercialStatus() {
	    	
	    	System.out.println("my variable values:"+ucid);
	    	
			LoyaltyDatabase dbHelper = LoyaltyDatabase.getInstance(context);
			try {
				// prepareDatabase and openDatabase failures are only printed, so the query below
				// still runs against whatever state the helper is in.
				dbHelper.prepareDatabase();
				System.out.println("db created success!");
			} catch (IOException ioError) {
				System.out.println("Error in creating the database: " + ioError);
			}
			try {
				dbHelper.openDatabase();
				System.out.println("db opend success!");
			} catch (SQLException sqlError) {
				System.out.println("Error in openning the database: " + sqlError);
			}
			
			// sqlLiteral quotes the ucid, so a value containing a single quote stays inside the
			// string literal of the WHERE clause.
			String query1 = "SELECT ucid,sales_view_status,info_view_status,info_date_stamp,sales_date_stamp from commercial where ucid="+sqlLiteral(ucid)+";";
			System.out.println("query val1:"+query1);
			queryResults = dbHelper.query(query1, null);
           
           // Takes the first result row, so at least one row must exist; get(0) on an empty result
           // throws IndexOutOfBoundsException, which propagates to the caller.
           ArrayList<String> gridResults = queryResults.get(0);
           
           // Columns by index follow the SELECT list: 0 ucid, 1 sales_view_status, 2
           // info_view_status, 3 info_date_stamp, 4 sales_date_stamp.
           if(gridResults.size() != 0){
		
            	storedUcid = gridResults.get(0);
            	storedInfoDateStamp = gridResults.get(3);
            	storedSalesDateStamp = gridResults.get(4);
            	
            	// A changed stamp means the info block was updated, so it is marked unseen.
            	// Example: stored "A" and incoming "B" give infoViewStatus "NO"; stored "A" and
            	// incoming "a" match case-insensitively and keep column 2.
            	if(!storedInfoDateStamp.equalsIgnoreCase(infoDateStamp)){
            		
            		infoViewStatus = "NO";
            		
            	}else{
            		
            		infoViewStatus = gridResults.get(2);
            	}
            	
            	// Same carry-over rule for the sales block, keeping column 1 when the stamps
            	// match.
            	if(!storedSalesDateStamp.equalsIgnoreCase(salesDateStamp)){
            	
            		salesViewStatus = "NO";
            	
            	}else{
            		
            		salesViewStatus = gridResults.get(1);
            	}
            
			}
            
            System.out.println("compare old and new val: "+storedSalesDateStamp+" - "+salesDateStamp);
			
			System.out.println("ucid_val value in the Database: "+ ucid);
			System.out.println("Update info_date_stamp  value in the Database: "+ storedInfoDateStamp);
			System.out.println("Update sales_date_stamp value in the Database: "+ storedSalesDateStamp);
			
		}

		/**
		 * Builds the row written to the commercial table from the static fields. Each value is
		 * identified only by its position: always 52 entries, with 35 before the view statuses and
		 * 17 after.
		 */
		private static ArrayList<String> collectProfilerValues() {
			
			// This local list hides the static recordValues field; the save and update helpers
			// assign the returned list to that field.
			ArrayList<String> recordValues = new ArrayList<String>();
			
			System.out.println("Array list started");
			
	    	recordValues.add(ucid);
	    	recordValues.add(profilerType);
			recordValues.add(profilerRights);
			recordValues.add(dateStamp);
			recordValues.add(profilerStatus);
			recordValues.add(pictureDateStamp);
			recordValues.add(picture);				
			recordValues.add(textColor);					
			recordValues.add(bgColor);					
			recordValues.add(businessName);				
			recordValues.add(businessType);				
			recordValues.add(representative);				
			recordValues.add(title);					
			recordValues.add(phoneType);				
			recordValues.add(phoneValues);				
			recordValues.add(emailType);			
			recordValues.add(emailValues);				
			recordValues.add(address);				
			recordValues.add(blog);							
			recordValues.add(webUrl);	
			recordValues.add(networkName);				
			recordValues.add(networkUrl);					
			recordValues.add(imName);		
			recordValues.add(imValue);					
			recordValues.add(tradingHours);				
			recordValues.add(tagName);	
			recordValues.add(tagValue);	
			recordValues.add(infoState);				
			recordValues.add(infoText);				
			recordValues.add(infoDate);
			recordValues.add(salesState);				
			recordValues.add(salesDate);				
			recordValues.add(salesLength);
			recordValues.add(services);					
			recordValues.add(servicesDescription);
			// Runs between the first 35 values and the view statuses, so salesViewStatus and
			// infoViewStatus are refreshed from the stored row before they are appended. The call
			// also overwrites the static queryResults.
			if(loadFromDbFlag == 1){
				loadCommercialStatus();
			}
			// Positions 35 to 38 hold the view statuses and date stamps that loadCommercialStatus
			// compares on the next sync.
			recordValues.add(salesViewStatus);
			recordValues.add(infoViewStatus);					
			recordValues.add(infoDateStamp);				
			recordValues.add(salesDateStamp);
			recordValues.add(webName);
			recordValues.add(businessDescription);
			recordValues.add(branchesPribevan);
			recordValues.add(otherBusiness);
			recordValues.add(pointsCustomer);
			recordValues.add(pointsRecommend);
			recordValues.add(minimumRedeem);
			recordValues.add(posCurrency);
			recordValues.add(lastUpdate);
			recordValues.add(menuFlag);
			recordValues.add(stampType);
			recordValues.add(stampReward);
			recordValues.add(stampCondition);
			
			System.out.println("the value is 5:"+salesLength);
			
			System.out.println("Array list finished");
			System.out.println("The length of array list:  "+recordValues.size());
			return recordValues;
		}
	
		public static int profilersCount;
	    public static boolean hasCommercial; 
	    public static boolean hasPicture;
	    public static String primaryUcid;
	    public static String pictureUcid;
	    /**
	     * The same value serves as the SOAP namespace and as the endpoint URL passed to
	     * HttpTransportSE.
	     */
	    private static final String soapNamespace = MainActivity.allUpdateUrl;
		private static final String soapUrl = soapNamespace;
		/**
		 * Response text as received, then decrypted, then cleaned; the commercial branch parses
		 * this final form a second time.
		 */
		public static String responseXml;
	    
		/**
		 * Runs one full sync pass. Nothing is sent unless the personal table holds an OWN_PERSONAL
		 * row. The parsed reply drives the log entry and one insert or update per commercial
		 * PROFILER. Network, SOAP and pull-parser errors are logged and end the pass.
		 */
		public static void updateAllProfilers(String primaryUrl,String primaryUcid,String commercialUrl,String commercialUcid,String primaryState,String commercialState, Context mainContext) {
				
			System.out.println("the values for update all profilers are: "+primaryUrl+"  "+primaryUcid+" "+commercialUrl+" "+commercialUcid);
			
			final String nameSpace = soapNamespace;
			
			context = mainContext;
			
			// Stays 0 if the lookup throws SQLException, and the whole sync is then skipped.
			int count = 0;
			LoyaltyDatabase dbHelper; 
			
			try{
	
			dbHelper = LoyaltyDatabase.getInstance(mainContext.getApplicationContext());
			dbHelper.openDatabase();
			
			String query1 = "SELECT ucid FROM personal WHERE profiler_type = 'OWN_PERSONAL';";
				
					ArrayList<ArrayList<String>> queryResults = dbHelper.query(query1, null);
		           
		            // Number of OWN_PERSONAL rows; any positive count lets the request go out.
		            count = queryResults.size();
		            System.out.println("~~ prem check1st nov. "+ count);

					dbHelper.close();
					
			} catch (SQLException sqlError) {
                    sqlError.printStackTrace();
                    System.out.println("~~ prem check1st nov.. "+ sqlError);
            }
			
			if(count > 0){
				
				System.out.println("~~ prem check1st nov.. "+ count);
				
				// The primaryUrl argument is stored in the primaryUcid field, and that value
				// becomes the AES key used on the response.
				ProfilerSync2.primaryUcid = primaryUrl;
				// Must run after context is set above, because loadLanguageCode opens the database
				// through it.
				language = loadLanguageCode();
				
				final String LANGUAGE = "LANGUAGE";
				final String profilerSync = "UpdateAllProfilers";
				
				SharedPreferences sp = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
		        // The registration id defaults to "" when none is stored; a stored null is
		        // replaced by a single space before it is sent.
		        String regId = sp.getString("regId", "");
		        if ( regId == null) {
		        	regId = " ";
		        }
		        
		        System.out.println("~~ prem check1st nov.. "+ regId);
				
				// The outer object wraps the parameter object under a property with the same
				// operation name, so the body nests an UpdateAllProfilers element inside another.
				org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject(nameSpace, profilerSync);
			
				org.ksoap2.serialization.SoapObject rpc = new org.ksoap2.serialization.SoapObject(nameSpace, profilerSync);
				// UCID carries primaryUrl and CPUCID carries commercialUrl, while PRUCID and
				// CRUCID carry the two ucid arguments; the property names are the contract with
				// the server.
				rpc.addProperty("UCID", primaryUrl);
				rpc.addProperty("PRUCID",primaryUcid);
				rpc.addProperty("CRUCID",commercialUcid);
				rpc.addProperty("CPUCID",commercialUrl);	
				rpc.addProperty("UPDATEFLAG",primaryState);
				rpc.addProperty("OWNCOR",commercialState);
				rpc.addProperty("DEVICEID", regId);
				rpc.addProperty(LANGUAGE, language);
				
				request.addProperty(profilerSync, rpc);
				
				// SOAP 1.1 envelope; the action string passed to call must match the server's
				// operation.
				org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				
				org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(soapUrl);
				
				try {
		
					androidHttpTransport.call("urn:server#UpdateAllProfilers", envelope);
					responseXml = "";
					// The response is read as a single string and parsed below as XML.
					responseXml = (String) envelope.getResponse();
					
					try{
						
						// On any decryption error the exception is printed and responseXml keeps
						// the received text, so parsing is still attempted on it.
						responseXml = new AesCipher(ProfilerSync2.primaryUcid).decrypt(responseXml);
					
					}catch(Exception e){
						
						e.printStackTrace();
					}
					
					Document document = null;
					try {
						// Turns the ;&#039 sequence into an apostrophe before parsing.
						responseXml = responseXml.replaceAll(";&#039","'");
						
						System.out.println("~~ stamp respons value updateall:  ");
						// Whitespace between tags is stripped before parsing. Without it, the RESULT
						// children read by position below would be whitespace text nodes instead of
						// ACTION, ACTION_STATUS and ACTION_MESSAGE.
						responseXml=responseXml.replaceAll(">\\s+<", "><").trim();
						Log.e("XML: ", "whitespace between tags stripped");
						
						// Entity references are left unexpanded while the DOM tree is built.
						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
						dbFactory.setExpandEntityReferences(false);
						DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
						byte[] array = null;
						// The cleaned text is encoded as UTF-8 bytes so the parser reads the same
						// characters the string held.
						array = responseXml.getBytes(Charset.forName("UTF-8"));
						document = dBuilder.parse(new ByteArrayInputStream(array));
				
					} catch (ParserConfigurationException e1) {
							
						Log.e("Error: ", e1.getMessage());
					} catch (SAXException e) {
							
						Log.e("Error: ", e.getMessage());
					} catch (IOException e) {
							
						Log.e("Error: ", e.getMessage());
					}
				
					// Any parse failure leaves document null, so the method returns before any
					// database write.
					if(document == null){
						return;
					}
					
					// Reads the first three children of the first RESULT element by position,
					// expecting ACTION, ACTION_STATUS and ACTION_MESSAGE in that order.
					NodeList nModes = document.getElementsByTagName("RESULT");			 

					NodeList nMode = nModes.item(0).getChildNodes();

					Node name = nMode.item(0);
					String text = name.getNodeName();
					
					Node status = nMode.item(1);
					String statusName = status.getNodeName();
					
					Node message = nMode.item(2);
					String messageName = message.getNodeName();
					
					// Reads the count attribute of the first PROFILERS element; it must be an
					// integer string, for example "3" gives profilersCount 3.
					NodeList nodeType = document.getElementsByTagName("PROFILERS");
					
					Element el = (Element) nodeType.item(0); // Get the element
				    
				    String profilerString = el.getAttribute("count");
				    
				    profilersCount = Integer.parseInt(profilerString);
				    
				    System.out.println("total length: "+nModes.getLength());
				    System.out.println("PROFILERS COUNT:"+profilersCount);
					
					if(text.equalsIgnoreCase("ACTION")){
					
						System.out.println("the value is :"+text);
						
					}
					
					// actionStatus is only refreshed when the second child really is
					// ACTION_STATUS; otherwise the value from an earlier call is tested below.
					if(statusName.equalsIgnoreCase("ACTION_STATUS")){
						
						System.out.println("the name of tag is :"+statusName);
						
						Node childStatus = status;
						actionStatus = childStatus.getTextContent();
						
						System.out.println("the value of ACTION_STATUS is :"+actionStatus);
					}
					
					// Everything else, including the log entry and all profiler writes, runs only
					// when the server reports OK, compared case-insensitively.
					if(actionStatus.equalsIgnoreCase("OK")){
						
						okStatus = "OK";
						
						System.out.println("~~~premkumarm.-9");
						
						if(messageName.equalsIgnoreCase("ACTION_MESSAGE")){
							
							System.out.println("~~~premkumarm.-8");
							
							Node childMessage = message;
							actionMessage = childMessage.getTextContent();
							
							System.out.println("the value of action message is.00 :"+actionMessage);
							// Example: "No personal profilers to update#No commercial profilers to
							// update" splits into two entries, and messages[1] is printed, so a
							// message without '#' throws ArrayIndexOutOfBoundsException here.
							messages = actionMessage.split("#");
							System.out.println("the value of message is.0 :"+messages[0]);
							System.out.println("the value of message is.1 :"+messages[1]);
							
							System.out.println("~~~premkumarm.-7");
							
							// Prefixes ProfileSync.ownIdString to a styled div holding a localized
							// string resource; the string's HTML is stored as it stands.
							logCat = ProfileSync.ownIdString+"<div style='padding:10px; box-sizing:border-box; -moz-box-sizing:border-box; border-bottom:1px solid #D7D7D7; background:#e9e9e9;'>" +
										"<div style='color:#4a7aa7; margin:0; font-sizing:18px; font-family:arial;'>"+context.getResources().getString(R.string.up_all_pribevan_msg)+"</div>" +
										"<div style='color:#646464; margin:0; font-sizing:14px; font-family:arial;'></div>" +
									"</div>";
							
							LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(context);
							dbh.openDatabase();

							ContentValues logValues = new ContentValues();
							logValues.put("log_cat", logCat);
							
							System.out.println("~~~premkumarm.-6");
							
							// Overwrites log_cat in the settings row with id 1 and prints how many
							// rows changed.
							long update = dbh.updateRows("pribevan_settings", logValues, "id=?",new String[] { "1" });
							System.out.println("update: "+update);
							
							System.out.println("~~~premkumarm.-5");
						}
						System.out.println("~~~premkumarm.-4");
						
						// Only the exact pair of "nothing to update" texts, ignoring case, skips
						// the profiler pass; any other pair goes on to parse every PROFILERS
						// element.
						if(messages[0].equalsIgnoreCase("No personal profilers to update") && messages[1].equalsIgnoreCase("No commercial profilers to update")){
							
							System.out.println("NO profilers to update");
							System.out.println("~~~premkumarm.-3");
							
						}else{
							
							System.out.println("~~~premkumarm.-2");
							
							// Visits each PROFILERS element in document order; profilersCount is
							// not used as the bound.
							for (int profilerIndex = 0; profilerIndex < nodeType.getLength(); profilerIndex++) {
								
								System.out.println("~~~premkumarm.-1");
								
								NodeList nodes = nodeType.item(profilerIndex).getChildNodes();
								
								// Takes the child whose position equals the PROFILERS index, so
								// the first PROFILERS element reads its first child, and parses
								// that child's count attribute; count1 is only printed.
								el = (Element) nodes.item(profilerIndex); // Get the element
							    String nodesString = el.getAttribute("count");
							    
							    int count1=0;
							    count1 = Integer.parseInt(nodesString);
							    
							    System.out.println("total length of childs: "+nodeType.getLength());
							    System.out.println("PROFILERS COUNT:"+count1);
								
							    System.out.println("~~~premkumarm.0");
						
								// Only children named COMMERCIAL_PROFILERS are handled; other
								// children of PROFILERS are passed over.
								for (int i = 0; i < nodes.getLength(); i++) {
									
									System.out.println("~~~premkumarm.1");
									
									Node curr = nodes.item(i);  
									NodeList nList = nodes.item(i).getChildNodes();
									String currName = curr.getNodeName();
									
									System.out.println("~~~premkumarm. "+currName);
									System.out.println("count of  "+ currName +"  is: "+count1);
									if(currName.equalsIgnoreCase("COMMERCIAL_PROFILERS")){
										
										System.out.println("commercial profiler is there:"+count1);
										
										System.out.println("~~~premkumarm.2");
										
										hasCommercial = true;
										
										try {
											
											// Parses responseXml again into a fresh document and
											// counts every PROFILER element in it; only that count
											// is used, as the loop bound.
											DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
											dbf.setExpandEntityReferences(false);
											DocumentBuilder db = dbf.newDocumentBuilder();
											InputSource is = new InputSource();
											is.setCharacterStream(new StringReader(responseXml));
											Document doc = db.parse(is);
											Element element = doc.getDocumentElement();
											NodeList nodeList = element.getElementsByTagName("PROFILER");
											System.out.println("total length: "+nodeList.getLength());
											
											// The bound counts PROFILER elements across the whole
											// response, while each step reads the j-th child of
											// this COMMERCIAL_PROFILERS element, so the two must
											// line up; a gap throws and ends the commercial pass
											// at the catch below.
											for (int j = 0; j < nodeList.getLength(); j++) {
											
												System.out.println("~~~premkumarm.3");
											
												// Child elements of one profiler; each one is
												// matched by name, ignoring case, and copied into
												// the static fields.
												NodeList node = nList.item(j).getChildNodes();
									
												// Fields absent from this profiler keep the values
												// left by the previous profiler or call, because the
												// statics are not cleared between profilers.
												for (int k = 0; k < node.getLength(); k++) {
												 	
													Node nod = node.item(k);
													String nodName = nod.getNodeName();
													
													System.out.println("~~~premkumarm.4");
													
													// UCID should come before BUSINESS_HEADER within a
													// profiler, because the PICTURE handling copies the
													// current ucid into pictureUcid.
													if(nodName.equalsIgnoreCase("UCID")){
														System.out.println("~~~premkumarm.5");
														System.out.println("tha value of "+nodName+" : "+nod.getTextContent());
														ucid =  nod.getTextContent();
													}
													
													if(nodName.equalsIgnoreCase("PROFILER_TYPE")){
														
														System.out.println("tha value of "+nodName+" : "+nod.getTextContent());
														profilerType =  nod.getTextContent();
													}
													
													if(nodName.equalsIgnoreCase("PROFILER_RIGHTS")){
														
														System.out.println("tha value of "+nodName+" : "+nod.getTextContent());
														profilerRights =  nod.getTextContent();
													}
													
													// An empty DATE_STAMP is stored as a single space,
													// the placeholder most text fields use.
													if(nodName.equalsIgnoreCase("DATE_STAMP")){
														
														if(nod.getTextContent().equals("")){
															dateStamp = " ";
														}else{
														    System.out.println("tha value of "+nodName+" : "+nod.getTextContent());
														    dateStamp =  nod.getTextContent();
														}
													}
													
													// Unlike most fields, an empty PROFILER_STATUS
													// becomes null instead of a space.
													if(nodName.equalsIgnoreCase("PROFILER_STATUS")){
														
														if(!nod.getTextContent().equals("")){
														    System.out.println("tha value of "+nodName+" : "+nod.getTextContent());
														    profilerStatus =  nod.getTextContent();
														}else{
															
															profilerStatus =  null;
														}
													}
												
													// Header children carry colors and picture details;
													// each is read from its own child element and an
													// empty one becomes a single space.
													if(nodName.equalsIgnoreCase("BUSINESS_HEADER")){
														
														NodeList header= nod.getChildNodes();
														System.out.println("the count: "+header.getLength()); 
														
														for(int h=0; h<header.getLength(); h++ ){
															
															Node headerChild = header.item(h);
															String headchild = headerChild.getNodeName();
															
															if(headchild.equalsIgnoreCase("TEXT_COLOR")){
																
																if(!headerChild.getTextContent().equals("")){
																	System.out.println("the value of "+headchild+" : "+headerChild.getTextContent());
																	textColor =  headerChild.getTextContent();
																}else{
																	
																	textColor = " ";
																}
															}
															
															if(headchild.equalsIgnoreCase("BG_COLOR")){
																
																if(!headerChild.getTextContent().equals("")){
																	System.out.println("the value of "+headchild+" : "+headerChild.getTextContent());
																	bgColor =  headerChild.getTextContent();
																}else{
																	
																	bgColor = " ";
																}
															}
															
															// "NO", ignoring case, clears hasPicture; any other
															// non-empty value records the current ucid in
															// pictureUcid.
															if(headchild.equalsIgnoreCase("PICTURE")){
															
																if(!headerChild.getTextContent().equals("")){
																	picture = headerChild.getTextContent(); 
																	System.out.println("the picture: "+headerChild.getTextContent());
																	
																	if(!picture.equalsIgnoreCase("NO")){
																		
																		pictureUcid = ucid;
																		String imageSource = MainActivity.baseUrl+"/business/my_profiler/upload/"+ ucid+"."+picture;
																	}else{
																		
																		hasPicture = false;
																	}
																	
																}else{
																	
																	picture = " ";
																}
															}
															
															if(headchild.equalsIgnoreCase("PICTURE_DATE_STAMP")){
																		
																if(!headerChild.getTextContent().equals("")){
																	System.out.println("the value of "+headchild+" : "+headerChild.getTextContent());
																	pictureDateStamp =  headerChild.getTextContent();
																}else{
																	
																	pictureDateStamp = " ";
																}
															}
														
														}
														
													}
														
													// Business identity fields; an empty child becomes a
													// single space and a missing child keeps the
													// previous value.
													if(nodName.equalsIgnoreCase("BUSINESS")){
														
														NodeList business= nod.getChildNodes();
														System.out.println("the count: "+business.getLength()); 
														
														for(int b=0; b<business.getLength(); b++ ){
															
															Node businessChild = business.item(b);
															String childName = businessChild.getNodeName();
															
															if(childName.equalsIgnoreCase("BUSINESS_NAME")){
																
																if(!businessChild.getTextContent().equals("")){
																	System.out.println("the value of "+childName+" : "+businessChild.getTextContent());
																	businessName = businessChild.getTextContent();
																}else{
																	
																	businessName = " ";
																}
															}
														
															if(childName.equalsIgnoreCase("BUSINESS_TYPE")){
																		
																if(!businessChild.getTextContent().equals("")){
																	System.out.println("the value of "+childName+" : "+businessChild.getTextContent());
																	businessType = businessChild.getTextContent();
																}else{
																	
																	businessType = " ";
																}
															}
															
															if(childName.equalsIgnoreCase("REPRESENTATIVE")){
																		
																if(!businessChild.getTextContent().equals("")){
																	System.out.println("the value of "+childName+" : "+businessChild.getTextContent());
																	representative = businessChild.getTextContent();
																}else{
																	
																	representative = " ";
																}
															}
														
															if(childName.equalsIgnoreCase("TITLE")){
																		
																if(!businessChild.getTextContent().equals("")){
																	System.out.println("the value of "+childName+" : "+businessChild.getTextContent());
																	title = businessChild.getTextContent();
																}else{
																	
																	title = " ";
																}
															}
														
															if(childName.equalsIgnoreCase("BUSINESS_DESC")){
																		
																if(!businessChild.getTextContent().equals("")){
																	System.out.println("the value of "+childName+" : "+businessChild.getTextContent());
																	businessDescription = businessChild.getTextContent();
																	System.out.println("bus DEssss VAL:"+businessChild.getTextContent());
																}else{
																	
																	businessDescription = " ";
																}
															}
														
														}
													}
														
													// With several PHONE_TYPE or PHONE_VALUES children,
													// the last one wins, because each match overwrites
													// the same field.
													if(nodName.equalsIgnoreCase("TEL_NUMBERS")){
														
														NodeList tel= nod.getChildNodes();
														System.out.println("the count: "+tel.getLength()); 
														
														for(int t=0; t<tel.getLength(); t++ ){
															
															Node telChild = tel.item(t);
															String telName = telChild.getNodeName();
															
															if(telName.equalsIgnoreCase("PHONE_TYPE")){
																
																if(!telChild.getTextContent().equals("")){
																	System.out.println("the value of "+telName+" : "+telChild.getTextContent());
																	phoneType = telChild.getTextContent();
																}else{
																	
																	phoneType = " ";
																}
															}
														
															if(telName.equalsIgnoreCase("PHONE_VALUES")){
																		
																if(!telChild.getTextContent().equals("")){
																	System.out.println("the value of "+telName+" : "+telChild.getTextContent());
																	phoneValues = telChild.getTextContent();
																}else{
																	
																	phoneValues = " ";
																}
															}
														}
													}
														
													// Same last-one-wins rule as the phone numbers,
													// applied to EMAIL_TYPE and EMAIL_VALUES.
													if(nodName.equalsIgnoreCase("EMAILS")){
														
														NodeList email= nod.getChildNodes();
														System.out.println("the count: "+email.getLength()); 
														
														for(int e=0; e<email.getLength(); e++ ){
															
															Node emailChild = email.item(e);
															String emailName = emailChild.getNodeName();
															
															if(emailName.equalsIgnoreCase("EMAIL_TYPE")){
																
																if(!emailChild.getTextContent().equals("")){
																	System.out.println("the value of "+emailName+" : "+emailChild.getTextContent());
																	emailType = emailChild.getTextContent();
																}else{
																	
																	emailType = " ";
																}
															}
														
															if(emailName.equalsIgnoreCase("EMAIL_VALUES")){
																		
																if(!emailChild.getTextContent().equals("")){
																	System.out.println("the value of "+emailName+" : "+emailChild.getTextContent());
																	emailValues = emailChild.getTextContent();
																}else{
																	
																	emailValues = " ";
																}
															}
														}
													}
														
													// Uses the full text content of ADDRESS, including
													// the text of any nested elements.
													if(nodName.equalsIgnoreCase("ADDRESS")){
														
														if(!nod.getTextContent().equals("")){
														    System.out.println("tha value of "+nodName+" : "+nod.getTextContent());
														    address =  nod.getTextContent();
														}else{
														    
															address =  " ";
														}
														
													}
														
													// SOCIAL holds BLOG directly and WEBSITE, NETWORKS
													// and IM as nested groups, each read one level
													// deeper.
													if(nodName.equalsIgnoreCase("SOCIAL")){
														
														NodeList social= nod.getChildNodes();
														System.out.println("the count: "+social.getLength()); 
														
														for(int s=0; s<social.getLength(); s++ ){
															
															Node socialChild = social.item(s);
															String socialName = socialChild.getNodeName();
														
															if(socialName.equalsIgnoreCase("BLOG")){
																
																if(!socialChild.getTextContent().equals("")){
																
																	blog = socialChild.getTextContent();
																	System.out.println("the net name: "+socialChild.getTextContent());
																}else{
																	
																	blog = " ";
																}
															
															}
														
															// An empty WEB_NAME or WEB_URL becomes "" rather
															// than the single space used for the other social
															// fields.
															if(socialName.equalsIgnoreCase("WEBSITE")){
																
																NodeList webs= socialChild.getChildNodes();
																
																for(int ws=0; ws<webs.getLength(); ws++ ){
																	
																	Node webChild = webs.item(ws);
																	String webChildName = webChild.getNodeName();
																	
																	if(webChildName.equalsIgnoreCase("WEB_NAME")){
																		
																		if(!webChild.getTextContent().equals("")){
																			webName = webChild.getTextContent();
																			System.out.println("the business email: "+webChild.getTextContent());
																		}
																		else{
																			
																			webName = "";
																		}
																	}
																
																	if(webChildName.equalsIgnoreCase("WEB_URL")){
																		
																		if(!webChild.getTextContent().equals("")){
																			webUrl = webChild.getTextContent();
																			System.out.println("the commercial web url are: "+webChild.getTextContent());
																		}
																		else{
																			
																			webUrl = "";
																		}
																	}
																
																} 
																	
																System.out.println("web name and value: "+webName +", "+ webUrl);
																	
															}
																
															if(socialName.equalsIgnoreCase("NETWORKS")){
																
																NodeList network= socialChild.getChildNodes();
																
																for(int n=0; n<network.getLength(); n++ ){
																	
																	Node networkChild = network.item(n);
																	String networkChildName = networkChild.getNodeName();
																	
																	if(networkChildName.equalsIgnoreCase("NET_NAME")){
																		
																		if(!networkChild.getTextContent().equals("")){
																			networkName = networkChild.getTextContent();
																			System.out.println("the net name: "+networkChild.getTextContent());
																		}
																		else{
																			
																			networkName = " ";
																		}
																	}
																
																	if(networkChildName.equalsIgnoreCase("NET_URL")){
																			
																		if(!networkChild.getTextContent().equals("")){
																			networkUrl = networkChild.getTextContent();
																			System.out.println("the net url: "+networkChild.getTextContent());
																		}
																		else{
																				
																			networkUrl = " ";
																		}
																	}
																
																}
															}
																
															if(socialName.equalsIgnoreCase("IM")){
																
																NodeList im= socialChild.getChildNodes();
																
																for(int m=0; m<im.getLength(); m++ ){
																	
																	Node imChild = im.item(m);
																	String imChildName = imChild.getNodeName();
																	
																	if(imChildName.equalsIgnoreCase("IM_NAME")){
																		
																		if(!imChild.getTextContent().equals("")){
																			imName = imChild.getTextContent();
																			System.out.println("the im name: "+imChild.getTextContent());
																		}
																		else{
																			
																			imName = " ";
																		}
																	}
																
																	if(imChildName.equalsIgnoreCase("IM_VALUE")){
																			
																		if(!imChild.getTextContent().equals("")){
																			imValue = imChild.getTextContent();
																			System.out.println("the im value: "+imChild.getTextContent());
																		}
																		else{
																				
																			imValue = " ";
																		}
																	}
																
																}
															}
															
														}
														
													}
														
													// Uses the whole text content of TRADING_HOURS,
													// whatever nested markup it holds.
													if(nodName.equalsIgnoreCase("TRADING_HOURS")){
																
														if(!nod.getTextContent().equals("")){
														    System.out.println("the open line1: "+nod.getTextContent());
														    tradingHours = nod.getTextContent();
														}else{
															
															tradingHours = " ";
														}
														
													}
														
													// SERVICES and SERVICES_DESCRIPTION are read from
													// inside FACILITY_SERVICES; an empty child becomes a
													// single space.
													if(nodName.equalsIgnoreCase("FACILITY_SERVICES")){
														
														NodeList service= nod.getChildNodes();
														System.out.println("the count: "+service.getLength()); 
														
														for(int s=0; s<service.getLength(); s++ ){
															
															Node servicesChild = service.item(s);
															String servicesName = servicesChild.getNodeName();
														
															if(servicesName.equalsIgnoreCase("SERVICES")){
																
																if(!servicesChild.getTextContent().equals("")){
																
																	services = servicesChild.getTextContent();
																	System.out.println("the open line1: "+servicesChild.getTextContent());
																}else{
																	
																	services = " ";
																}
															
															}
														
															if(servicesName.equalsIgnoreCase("SERVICES_DESCRIPTION")){
																
																if(!servicesChild.getTextContent().equals("")){
																
																	servicesDescription = servicesChild.getTextContent();
																	System.out.println("the open line1: "+servicesChild.getTextContent());
																}else{
																	
																	servicesDescription = " ";
																}
															}	
																
														}
														
													}
														
													// Only CUSTOM_TAG children are read; with several
													// tags, the last TAG_NAME and TAG_VALUE win.
													if(nodName.equalsIgnoreCase("OTHER_INFORMATION")){
														
														NodeList other= nod.getChildNodes();
														
														for(int o=0; o<other.getLength(); o++ ){
															
															Node otherChild = other.item(o);
															String otherName = otherChild.getNodeName();
															
															System.out.println("the value of Other information"+otherName );
														
															if(otherName.equalsIgnoreCase("CUSTOM_TAG")){
																
																NodeList tags= otherChild.getChildNodes();
																
																for(int t=0; t<tags.getLength(); t++ ){
																	
																	Node tagChild = tags.item(t);
																	String tName = tagChild.getNodeName();
																	
																	if(tName.equalsIgnoreCase("TAG_NAME")){
																		
																		if(!tagChild.getTextContent().equals("")){
																			tagName = tagChild.getTextContent();
																			System.out.println("the tag name: "+tagName);
																		}
																		else{
																			
																			tagName = " ";
																		}
																	}
																
																	if(tName.equalsIgnoreCase("TAG_VALUE")){
																			
																		if(!tagChild.getTextContent().equals("")){
																			tagValue = tagChild.getTextContent();
																			System.out.println("the tag value: "+tagValue);
																		}
																		else{
																				
																			tagValue = " ";
																		}
																	}
																	
																}
																	
															}
															
														}
														
													}
														
													// INFO_DATE_STAMP here is what loadCommercialStatus
													// compares with the stored stamp to decide whether
													// infoViewStatus carries over.
													if(nodName.equalsIgnoreCase("INFORMATIVE")){
														
														NodeList info= nod.getChildNodes();
														System.out.println("the count: "+info.getLength()); 
														
														for(int i_info=0; i_info<info.getLength(); i_info++ ){
															
															Node infoChild = info.item(i_info);
															String infoName = infoChild.getNodeName();
															
															if(infoName.equalsIgnoreCase("INFO_STATE")){
																
																if(!infoChild.getTextContent().equals("")){
																	System.out.println("the value of "+infoName+" : "+infoChild.getTextContent());
																	infoState =  infoChild.getTextContent();
																}else{
																	
																	infoState = " ";
																}
															}
													
															if(infoName.equalsIgnoreCase("INFO_TEXT")){
																		
																if(!infoChild.getTextContent().equals("")){
																	System.out.println("the value of "+infoName+" : "+infoChild.getTextContent());
																	infoText =  infoChild.getTextContent();
																}else{
																	
																	infoText = " ";
																}
															}
															
															if(infoName.equalsIgnoreCase("INFO_DATE")){
																	
																if(!infoChild.getTextContent().equals("")){
																	System.out.println("the value of "+infoName+" : "+infoChild.getTextContent());
																	infoDate =  infoChild.getTextContent();
																}else{
																	
																	// Empty dates become the zero datetime "0000-00-00
																	// 00:00:00" instead of a space.
																	infoDate = "0000-00-00 00:00:00";
																}
															}
															
															if(infoName.equalsIgnoreCase("INFO_DATE_STAMP")){
																
																if(!infoChild.getTextContent().equals("")){
																	System.out.println("the value of "+infoName+" : "+infoChild.getTextContent());
																	infoDateStamp =  infoChild.getTextContent();
																}else{
																	
																	infoDateStamp = "0000-00-00 00:00:00";
																}
															}
														
														}
													}
														
													// SALES_DATE_STAMP drives the carry-over of
													// salesViewStatus the same way INFO_DATE_STAMP
													// drives infoViewStatus.
													if(nodName.equalsIgnoreCase("SALES")){
														
														NodeList sales= nod.getChildNodes();
														System.out.println("the count: "+sales.getLength()); 
														
														for(int s=0; s<sales.getLength(); s++ ){
															
															Node salesChild = sales.item(s);
															String salesName = salesChild.getNodeName();
														
															if(salesName.equalsIgnoreCase("SALES_STATE")){
																
																if(!salesChild.getTextContent().equals("")){
																	System.out.println("the value of "+salesName+" : "+salesChild.getTextContent());
																	salesState =  salesChild.getTextContent();
																}else{
																	
																	salesState = " ";
																}
															}
														
															if(salesName.equalsIgnoreCase("SALES_DATE")){
																		
																if(!salesChild.getTextContent().equals("")){
																	System.out.println("the value of "+salesName+" : "+salesChild.getTextContent());
																	salesDate = salesChild.getTextContent();
																}else{
																	
																	salesDate = "0000-00-00 00:00:00";
																}
															}
															
															if(salesName.equalsIgnoreCase("SALES_LENGTH")){
																
																if(!salesChild.getTextContent().equals("")){
																	System.out.println("the value of "+salesName+" : "+salesChild.getTextContent());
																	salesLength =  salesChild.getTextContent();
																}else{
																	
																	salesLength = " ";
																}
															}
															
															if(salesName.equalsIgnoreCase("SALES_DATE_STAMP")){
																
																if(!salesChild.getTextContent().equals("")){
																	System.out.println("the value of "+salesName+" : "+salesChild.getTextContent());
																	salesDateStamp =  salesChild.getTextContent();
																}else{
																	
																	salesDateStamp = "0000-00-00 00:00:00";
																}
															}
														
														}
													}
														
													// Element names are matched as written, including
													// OTHER_BUSINES; an empty value becomes "".
													if(nodName.equalsIgnoreCase("RECOMMEND")){
														
														NodeList recomm = nod.getChildNodes();
														System.out.println("the count rec: "+recomm.getLength()); 
														
														for(int r=0; r<recomm.getLength(); r++ ){
															
															Node recommChild = recomm.item(r);
															String recommName = recommChild.getNodeName();
															
															if(recommName.equalsIgnoreCase("BRANCHES_PRIBEVAN")){
																		
																if(!recommChild.getTextContent().equals("")){
																	System.out.println("the value of recomend "+recommName+" : "+recommChild.getTextContent());
																	branchesPribevan = recommChild.getTextContent();
																}else{
																	
																	branchesPribevan = "";
																}
															}
															
															if(recommName.equalsIgnoreCase("OTHER_BUSINES")){
																
																if(!recommChild.getTextContent().equals("")){
																	System.out.println("the value of recomend 1 "+recommName+" : "+recommChild.getTextContent());
																	otherBusiness = recommChild.getTextContent();
																}else{
																	
																	otherBusiness = "";
																}
															
															}
														}
													}
														
														// POS values become "" when empty, and the summary
														// line prints once per POS child.
														if(nodName.equalsIgnoreCase("POS")){
															
															NodeList pos = nod.getChildNodes();
															System.out.println("~ POS section start: "+pos.getLength()); 
															
															for(int p=0; p<pos.getLength(); p++ ){
																
																Node posChild = pos.item(p);
																String posName = posChild.getNodeName();
																
																if(posName.equalsIgnoreCase("POINTS_CUSTOMER")){
																			
																	if(!posChild.getTextContent().equals("")){
																		System.out.println("~ POS section "+posName+" : "+posChild.getTextContent());
																		pointsCustomer = posChild.getTextContent();
																	}else{
																		
																		pointsCustomer = "";
																	}
																}
																
																if(posName.equalsIgnoreCase("POINTS_RECOMMEND")){
																	
																	if(!posChild.getTextContent().equals("")){
																		System.out.println("~ POS section "+posName+" : "+posChild.getTextContent());
																		pointsRecommend = posChild.getTextContent();
																	}else{
																		
																		pointsRecommend = "";
																	}
																
																}
																
																if(posName.equalsIgnoreCase("MINIMUM_REDEEM")){
																	
																	if(!posChild.getTextContent().equals("")){
																		System.out.println("t~ POS section "+posName+" : "+posChild.getTextContent());
																		minimumRedeem = posChild.getTextContent();
																	}else{
																		
																		minimumRedeem = "";
																	}
																
																}
																
																if(posName.equalsIgnoreCase("POS_CURRENCY")){
																			
																	if(!posChild.getTextContent().equals("")){
																		System.out.println("~ POS section "+posName+" : "+posChild.getTextContent());
																		posCurrency = posChild.getTextContent();
																	}else{
																		
																		posCurrency = "";
																	}	
																}
																
																if(posName.equalsIgnoreCase("LAST_UPDATE")){
																	
																	if(!posChild.getTextContent().equals("")){
																		System.out.println("~ POS section "+posName+" : "+posChild.getTextContent());
																		lastUpdate = posChild.getTextContent();
																	}else{
																		
																		lastUpdate = "";
																	}	
																}
																
																System.out.println("~ points get conn."+ucid+", "+posCurrency+", "+pointsCustomer+", "+pointsRecommend);
																
															}
														}
														
														// MENU_FLAG has no empty check, so its text is
														// stored exactly as sent, including "".
														if(nodName.equalsIgnoreCase("MENU_FLAG")){
															
															menuFlag = nod.getTextContent();
															System.out.println("orderPageStatus :"+businessName+" :"+menuFlag);
														}
														
														// Stamp settings follow the POS rule: an empty child
														// becomes "".
														if(nodName.equalsIgnoreCase("STAMP")){
															
															NodeList stamps = nod.getChildNodes();
															
															for(int s=0; s<stamps.getLength(); s++ ){
																
																Node stampChild = stamps.item(s);
																String stampName = stampChild.getNodeName();
																
																if(stampName.equalsIgnoreCase("STAMP_TYPE")){
																			
																	if(!stampChild.getTextContent().equals("")){
																		System.out.println("~ POS section "+stampName+" : "+stampChild.getTextContent());
																		stampType = stampChild.getTextContent();
																	}else{
																		
																		stampType = "";
																	}
																}
																
																if(stampName.equalsIgnoreCase("STAMP_REWARD")){
																	
																	if(!stampChild.getTextContent().equals("")){
																		System.out.println("~ POS section "+stampName+" : "+stampChild.getTextContent());
																		stampReward = stampChild.getTextContent();
																	}else{
																		
																		stampReward = "";
																	}
																
																}
																
																if(stampName.equalsIgnoreCase("STAMP_CONDITION")){
																	
																	if(!stampChild.getTextContent().equals("")){
																		System.out.println("t~ POS section "+stampName+" : "+stampChild.getTextContent());
																		stampCondition = stampChild.getTextContent();
																	}else{
																		
																		stampCondition = "";
																	}
																
																}
															}
														}
														
												}
												
												// Counted before the database checks, so profilers
												// skipped below are counted too.
												processedCount = processedCount+1;
												
												// Only continue when the device still holds its own personal profiler
												boolean ownPersonalExists = false;
												
												// The OWN_PERSONAL lookup is repeated for every
												// profiler, so a removal made during the pass is
												// seen at the next profiler.
												try{
						
													dbHelper = LoyaltyDatabase.getInstance(mainContext.getApplicationContext());
													dbHelper.openDatabase();
										        
											        String query11 = "SELECT ucid FROM personal WHERE profiler_type = 'OWN_PERSONAL';";
										        
										            ArrayList<ArrayList<String>> queryResults = dbHelper.query(query11, null);
										           
										            // Any row at all counts; on SQLException the flag
										            // stays false and the branch below runs.
										            ownPersonalExists = queryResults.size() > 0;

													dbHelper.close();
													
											} catch (SQLException sqlError) {
									                    sqlError.printStackTrace();
									                    System.out.println("~~ prem check1st nov.. "+ sqlError);
									        }
									
												System.out.println("~~ prem nov 1st test own."+ownPersonalExists);
												// Without an own personal profiler, the service is
												// stopped and the activity finished, so mainContext
												// must be an Activity. The loop still continues with
												// the next profiler without writing anything.
												if(!ownPersonalExists){
													
													mainContext.stopService(new Intent(mainContext, MySimpleService.class));
													((Activity) mainContext).finish();
													continue;
												}
												
												// Looks only for an ACTIVE BUSINESS row with this
												// ucid; a match means update, no match means insert.
												profilerKind = "commercial";
												String query = "SELECT ucid from commercial where ucid ="+sqlLiteral(ucid)+" AND profiler_type='BUSINESS' AND profiler_status='ACTIVE'";
												
												System.out.println("~ mmmee0."+ commercialExists);
												
												checkCommercialExists(query,profilerKind,ucid);
												
												System.out.println("~ mmmee1."+ commercialExists);
												
												// When no active row exists, one fixed ucid is
												// checked for an INACTIVE row and updated only if
												// one is found; every other ucid gets a new row.
												if (!commercialExists) {
													
													if(ucid.equalsIgnoreCase("5VG7I3L7")){
											        	
											        	profilerKind = "commercial";
														String inactiveQuery = "SELECT ucid from commercial where ucid ="+sqlLiteral(ucid)+" AND profiler_type='BUSINESS' AND profiler_status='INACTIVE'";
														
														System.out.println("~ mmmee0."+ commercialExists);
														
														checkCommercialExists(inactiveQuery,profilerKind,ucid);
														if(! commercialExists){
														}else{
															
															// The flag is cleared before writing so the next
															// profiler's lookup starts from false, since
															// checkCommercialExists can only set it to true.
															commercialExists = false;
															updateProfilerRecord();
														}
													}else{
													
														saveProfilerRecord();
													}
												}else{
													
													System.out.println("~ mmmee2."+ commercialExists);
													
													// Clears the flag for the same reason before
													// updating the existing active row.
													commercialExists = false;
													
													updateProfilerRecord();
												}
											}
											
											System.out.println("Commercial Profiler XML parser completed: ");

										} catch (Exception e) {

											// Any exception in the commercial pass, including one
											// thrown by the writers, ends the pass for all
											// remaining profilers and is only printed.
											System.out.println("error in parsing the commercial xml file: "+e);
										}
									}
	
								}
								
							}	
						}
					}
				
				} catch (org.ksoap2.SoapFault soapFault) {
					
					// SOAP faults, I/O errors and pull-parser errors from the call are logged, and
					// the method returns with no database changes for that pass.
					soapFault.printStackTrace();
					Log.e("Error: ", soapFault.getMessage());
					
				} catch (IOException e) {
				
					e.printStackTrace();
					Log.e("Error: ", e.getMessage());
					
				} catch (XmlPullParserException e) {
					
					e.printStackTrace();
					Log.e("Error: ", e.getMessage());
				}
			}
			
		}
		
		/**
		 * String.valueOf turns null into the text "null", and sqlEscapeString wraps the value in
		 * single quotes and doubles any inner ones. Example: O'Neil becomes 'O''Neil'.
		 */
		private static String sqlLiteral(String value) {
			return DatabaseUtils.sqlEscapeString(String.valueOf(value));
		}
		
		/**
		 * Runs the given query, copies each row's first column into existingUcids, and sets
		 * commercialExists when kind is "commercial" and a value equals commercialUcid exactly. An
		 * error on one row is printed and the remaining rows are still checked.
		 */
		private static void checkCommercialExists(String query, String kind, String commercialUcid) {
			
			LoyaltyDatabase dbHelper = LoyaltyDatabase.getInstance(context);
			try {
				// Prepare and open failures are only printed, so the query runs regardless.
				dbHelper.prepareDatabase();
			} catch (IOException ioError) {
				System.out.println("Error in creating the database: " + ioError);
			}
			try {
				dbHelper.openDatabase();
			} catch (SQLException sqlError) {
				sqlError.printStackTrace();
			}
			
			System.out.println("query value: "+query);
			
			ArrayList<ArrayList<String>> commercialContents = dbHelper.query(query, null);
			
			// Sized to the row count, so an empty result leaves an empty array and
			// commercialExists unchanged.
			existingUcids= new String[commercialContents.size()];
			
			for (int i = 0; i < commercialContents.size(); i++) {
			
				ArrayList<String> record = commercialContents.get(i);
				
				try{
				
					existingUcids[i] = record.get(0);
				
				if(kind.equalsIgnoreCase("commercial")){
					
					// Uses case-sensitive equals, unlike the case-insensitive checks elsewhere in
					// this class.
					if(existingUcids[i].equals(commercialUcid)){

						commercialExists = true;
						
						System.out.println("~~ prem check. the commercial profiler  is exits : "+ existingUcids[i]+" -"+commercialUcid + " -"+commercialExists);
						
						System.out.println("comparing ucid : "+commercialUcid);
						
					}
				}
				
				}catch(Exception e){
					
					System.out.println("error " + e);
					
				}
			}	

			}

		/**
		 * Reads the language column of the first settings row and maps it to a code: "Deutsch"
		 * gives "de", "Español" gives "es", and anything else gives "en". The result is also
		 * stored in languageCode and currentLanguage.
		 */
		public static String loadLanguageCode() {
			 
	    	 LoyaltyDatabase dbHelper;
				
			System.out.println("database Access1");
	        
			dbHelper = LoyaltyDatabase.getInstance(context);
			try {
				dbHelper.prepareDatabase();
			} catch (IOException ioError) {
				System.out.println("Error in creating the database: " + ioError);
			}
			// Unlike prepareDatabase above, an SQLException from opening is not caught here and
			// reaches the caller.
			dbHelper.openDatabase();
			
			String query = "SELECT language from pribevan_settings;";
             
            ArrayList<ArrayList<String>> countries = dbHelper.query(query, null);
            
            int count = 0;
            // Expects at least one settings row; an empty table makes get(0) throw
            // IndexOutOfBoundsException.
            ArrayList<String> gridResults = countries.get(count);
            
            String countryName = gridResults.get(0);
            	
            	currentLanguage =  countryName;
            	System.out.println("Current db language is: "+ currentLanguage);
            	
            	// The comparison is exact and case-sensitive, so "deutsch" or "Espanol" without
            	// the accent fall through to "en".
            	if(currentLanguage.equals("Deutsch")){
            		languageCode = "de";
            	}else{
            		if (currentLanguage.equals("Español")) {
                		languageCode = "es";
                	}else{
                		languageCode = "en";
                	}
            	}
		
		return languageCode;
		 
	    }
}
