/*
 * Downloads profiler records from a SOAP service, decrypts and parses the XML reply, and copies
 * each commercial profiler into the local database. syncProfilers drives the whole run. It loads
 * the language code, sends the UCID lists and device id, and decrypts the reply with a key made
 * from the commercial UCID string. It then checks the RESULT block, writes an HTML summary into
 * the settings row and walks every PROFILER element. Each element is copied tag by tag into the
 * static fields, which buildProfileList then snapshots for ProfilerWriter. The check helpers only
 * ever switch their static flags on, so the caller resets each flag before each check. All parsed
 * values live in static fields, so a tag absent from one profiler leaves the previous profiler's
 * value in place.
 */
package app.profiler;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;

import com.pribevan.version.R;

import java.io.IOException;
import java.io.StringReader;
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

public class ProfilerSync {
	/**
	 * Read from MainActivity.personalSavedUrl when the class is first initialised, so later
	 * changes to that field are not seen here. The same string serves as both the SOAP namespace
	 * and the endpoint URL.
	 */
	private static final String soapNamespace= MainActivity.personalSavedUrl;
	private static final String soapUrl= soapNamespace;
	/**
	 * Assigned at the start of syncProfilers and read by every database helper below. Any helper
	 * called on its own, such as the public loadLanguage, depends on a context that an earlier
	 * sync has already stored here.
	 */
	public static Context appContext;
	/**
	 * Result flags of the check helpers. Those helpers only ever set them to true, so the sync
	 * loop clears commercialProfilerExists and commercialDateMatched before each check.
	 */
	public static boolean personalDateMatched, commercialProfilerExists, corporateProfilerExists, commercialDateMatched;
	/**
	 * profileRemoved is set by checkRemoved and cleared by the sync loop once the row has been
	 * reactivated. dateAlreadyExists records that a commercial profiler was already stored with an
	 * unchanged date stamp.
	 */
	public static boolean personalProfilerExists, profileRemoved, commercialPresent, dateAlreadyExists;
	/**
	 * profilersCount holds the count attribute of the first PROFILERS element. storedCount goes up
	 * once per insert or update and carries over from one sync call to the next.
	 */
	public static int profilersCount, storedCount=0;
	/**
	 * The most recent 52-entry snapshot handed to ProfilerWriter, replaced on every insert or
	 * update.
	 */
	static ArrayList<String> profileList;
	/**
	 * Filled by checkDateStamp with the UCID column of every row it reads, index-aligned with
	 * dateStamps.
	 */
	static String[] ucids;
	/**
	 * Scratch arrays that the check helpers reallocate to the table's row count on each call.
	 * messageParts holds the ACTION_MESSAGE text split on '#'.
	 */
	public static String[] messageParts, dateStamps, statuses, statusUcids, profilerUcids;
	/**
	 * Values of the profiler being parsed. Empty tags usually become a single space, but some
	 * become "", null or a zero timestamp, as noted at each tag below.
	 */
	public static String personalUcid, personalDateStamp, corporateUcid, commercialUcid, profileType;
	public static String profilerType, profilerRights, dateStamp, picture, profilerStatus, pictureDateStamp;
	public static String textColor, bgColor, businessName, businessType, representative, title, businessDescription;
	public static String phoneType, phoneValues, emailType, emailValues, address, blogUrl, webName, webUrl;
	public static String netName, netUrl, imName, imValue, tradingHours, facilityServices, facilityDescription;
	public static String tagName, tagValue, infoState, infoText, infoDate, infoDateStamp;
	public static String salesState, salesDate, salesLength, salesDateStamp, recommendBranches, otherBusiness;
	public static String dbLanguage, languageCode, language, actionStatus, actionMessage, actionResult, response;
	public static String personalPictureChanged, commercialPictureChanged;
	/**
	 * Built only after a successful response and then written to the log_cat column of the
	 * settings row.
	 */
	public static String htmlSummary= "";
	/**
	 * Both flags stay "NO" within this class and go into the snapshot at indexes 35 and 36.
	 */
	public static String statusFlagOne = "NO", statusFlagTwo = "NO";
	/**
	 * POS and stamp values read from the POS, MENU_FLAG and STAMP tags. Until such a tag has been
	 * seen they are null, and the snapshot carries that null.
	 */
	static String pointsCustomer, pointsRecommend, minimumRedeem, posCurrency, posLastUpdate, menuFlag;
	static String stampType, stampReward, stampCondition;

	/**
	 * Used when a profiler's UCID is not yet in the commercial table. It snapshots the current
	 * fields and passes them to ProfilerWriter.insertCommercial.
	 */
	private static void storeProfileList(){
		profileList= buildProfileList();
		ProfilerWriter.insertCommercial(appContext,profileList);
	}
	/**
	 * Despite its name, it sends the fresh snapshot to ProfilerWriter.updateCommercial. The sync
	 * loop calls it when the stored date stamp differs from the one received.
	 */
	private static void removeProfileList(){
		profileList= buildProfileList();
		ProfilerWriter.updateCommercial(appContext,profileList);
	}
	/**
	 * Called by syncProfilers only when the action result is OK and the commercial parse has not
	 * thrown. A failed parse therefore keeps the pending UCIDs for the next sync.
	 */
	private static void clearUcids(){
		// the UCIDs are saved, so the pending list in the settings row is emptied
		LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(appContext);
		String fields = "ucids";
		loyaltyDatabase.openDatabase();
		ContentValues values = new ContentValues();
		values.put(fields,"");
		String where = "id=?";
		// Only the row with id 1 is written; loadLanguage also treats the settings table as
		// holding its settings in the first row.
		String[] whereArgs = new String[] { "1"};
		loyaltyDatabase.updateRows("pribevan_settings", values, where, whereArgs);
		loyaltyDatabase.close();
	}
	/**
	 * Values are added by position without keys, so the list always has 52 entries: index 0 is the
	 * UCID, index 3 the date stamp and index 51 the stamp condition. Inserting, removing or
	 * reordering an entry shifts every later index for whatever reads the list. Fields that were
	 * never assigned go in as null.
	 */
	private static ArrayList<String> buildProfileList(){
		ArrayList<String> profileList = new ArrayList<String>();
		System.out.println("Array list started");
		profileList.add(commercialUcid);
		profileList.add(profilerType);
		profileList.add(profilerRights);
		profileList.add(dateStamp);
		profileList.add(profilerStatus);
		profileList.add(pictureDateStamp);
		profileList.add(picture);
		profileList.add(textColor);
		profileList.add(bgColor);
		profileList.add(businessName);
		profileList.add(businessType);
		profileList.add(representative);
		profileList.add(title);
		profileList.add(phoneType);
		profileList.add(phoneValues);
		profileList.add(emailType);
		profileList.add(emailValues);
		profileList.add(address);
		profileList.add(blogUrl);
		profileList.add(webUrl);
		profileList.add(netName);
		profileList.add(netUrl);
		profileList.add(imName);
		profileList.add(imValue);
		profileList.add(tradingHours);
		profileList.add(tagName);
		profileList.add(tagValue);
		profileList.add(infoState);
		profileList.add(infoText);
		profileList.add(infoDate);
		profileList.add(salesState);
		profileList.add(salesDate);
		profileList.add(salesLength);
		profileList.add(facilityServices);
		profileList.add(facilityDescription);
		profileList.add(statusFlagOne);
		profileList.add(statusFlagTwo);
		profileList.add(infoDateStamp);
		profileList.add(salesDateStamp);
		profileList.add(webName);
		profileList.add(businessDescription);
		profileList.add(recommendBranches);
		profileList.add(otherBusiness);
		profileList.add(pointsCustomer);
		profileList.add(pointsRecommend);
		profileList.add(minimumRedeem);
		profileList.add(posCurrency);
		profileList.add(posLastUpdate);
		profileList.add(menuFlag);
		profileList.add(stampType);
		profileList.add(stampReward);
		profileList.add(stampCondition);
		System.out.println("the value is 5:"+ salesLength);
		System.out.println("Array list finished");
		// Always prints 52, since the add calls above are unconditional.
		System.out.println("The length of array list:  "+ profileList.size());
		return profileList;
	}
	/**
	 * Performs one full sync and returns nothing. Checked SOAP, IO and XML exceptions are printed
	 * and swallowed, and the outcome shows only in the static fields and the database. Runtime
	 * exceptions raised outside the commercial block, such as a missing PROFILERS element or a
	 * non-numeric count, propagate to the caller. The four UCID arguments are passed to the
	 * service untouched, and commercialUcids also serves as the decryption key.
	 */
	public static void syncProfilers(String commercialUcids, String personalUcids,String CorporateUcids, String CommercialUcid2, Context mainActivity){
		// Must come first, because loadLanguage and every database helper read appContext.
		appContext = mainActivity;
		// Yields "de", "es" or "en", which is sent as the LANGUAGE property.
		language = loadLanguage();
		SharedPreferences mUserDetails = appContext.getSharedPreferences("UserDetails", 0);
		String emptyPreference="";
		// Falls back to emptyPreference when the "UserDetails" preferences hold no regId. Mode 0
		// is Context.MODE_PRIVATE.
		String regId = mUserDetails.getString("regId", emptyPreference);
		System.out.println("~~ sam saved profile output value0."+commercialUcids +" , "+ personalUcids+ " ,"+ CorporateUcids+" ,"+CommercialUcid2 +", "+ regId + ", "+ language);

		String method = "GetProfilers";
		org.ksoap2.serialization.SoapObject soapElement= new org.ksoap2.serialization.SoapObject(soapNamespace,"GetProfilers");
		// The request nests one GetProfilers object inside another. The inner one carries the six
		// properties and is added to the outer one as a property also named GetProfilers.
		org.ksoap2.serialization.SoapObject secondElement= new org.ksoap2.serialization.SoapObject(soapNamespace,method);
		secondElement.addProperty("UCID", commercialUcids);
		secondElement.addProperty("PRUCID", personalUcids);
		secondElement.addProperty("CRUCID", CorporateUcids);
		secondElement.addProperty("CPUCID", CommercialUcid2);
		secondElement.addProperty("DEVICEID", regId);
		secondElement.addProperty("LANGUAGE", language);
		soapElement.addProperty("GetProfilers", secondElement);
		// SOAP 1.1 envelope; the outer object becomes its body.
		org.ksoap2.serialization.SoapSerializationEnvelope envelope =new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(soapElement);
		org.ksoap2.transport.HttpTransportSE aht= new org.ksoap2.transport.HttpTransportSE(soapUrl);
		try{
			// HttpTransportSE.call blocks until the server answers, so on Android syncProfilers
			// has to run off the main thread.
			aht.call("urn:server#GetProfilers", envelope);
			// The reply is expected to be a single encrypted string.
			response = (String) envelope.getResponse();
			try{
				// The decryption key comes from the commercial UCID string. If decryption throws,
				// response keeps the raw reply, and parsing that normally fails with a
				// SAXException caught at the end of the method.
				AesCipher cipher = new AesCipher(commercialUcids);
				response =cipher.decrypt(response);
			}catch (Exception ex){
				ex.printStackTrace();
			}
			System.out.println("~~ sam saved profile output value 1:  ");
			String[] splitOutput =response.split("COMMERCIAL_PROFILERS");
			for(int countValue =0; countValue<splitOutput.length;countValue++){
				System.out.println("the output value is: ");
			}
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(response)));

			// The first RESULT element's children are read by position: child 0 should be ACTION,
			// child 1 ACTION_STATUS and child 2 ACTION_MESSAGE. getChildNodes also returns
			// whitespace text nodes, so those positions only line up when the reply has no
			// whitespace between these elements.
			NodeList resultFrameworkNodeList = doc.getElementsByTagName("RESULT");
			NodeList resultFrameworkList=resultFrameworkNodeList.item(0).getChildNodes();
			String actionTag = resultFrameworkList.item(0).getNodeName();
			Node _actionStatus = resultFrameworkList.item(1);
			String actionStatusTag = _actionStatus.getNodeName();
			Node _actionMessage = resultFrameworkList.item(2);
			String actionMessageTag = _actionMessage.getNodeName();
			NodeList profilerNodeList = doc.getElementsByTagName("PROFILERS");
			Element profilerElement =(Element)profilerNodeList.item(0);
			// getAttribute returns "" when count is missing, and Integer.parseInt("") throws a
			// NumberFormatException that none of the catches below handle.
			profilersCount =Integer.parseInt(profilerElement.getAttribute("count"));
			System.out.println("total length: "+ resultFrameworkNodeList.getLength());
			System.out.println( "PROFILERS COUNT:" +  profilersCount);
			if(actionTag.equalsIgnoreCase("ACTION")){
				System.out.println( "the value is :" + actionTag);
			}
			// actionStatus is assigned only when the second child really is ACTION_STATUS.
			// Otherwise the OK test below sees whatever an earlier call left in the static field.
			if(actionStatusTag.equalsIgnoreCase("ACTION_STATUS")){
				System.out.println( "the name of tag is :" + actionStatusTag);
				actionStatus=_actionStatus.getTextContent();
				System.out.println( "the value of ACTION_STATUS is :" + actionStatus);
			}
			// Any status other than OK (case ignored), or a third child that is not
			// ACTION_MESSAGE, returns at once. In that case nothing is written, and both log_cat
			// and the pending UCIDs stay as they were.
			if(actionStatus.equalsIgnoreCase("OK")){
				actionResult="OK";
				if(actionMessageTag.equalsIgnoreCase("ACTION_MESSAGE")){
					actionMessage=_actionMessage.getTextContent();
					System.out.println( "the value of action message is :" + actionMessage);
				}else{return;}
			}else{ return;}
			// Each '#'-separated part becomes a list item. For example, "Saved A#Saved B" yields
			// "<li>Saved A</li><li>Saved B</li>"; a message without '#' gives a single item.
			messageParts = actionMessage.split("#");
			String actionListValues = "";
			for(int messageCount =0;messageCount<messageParts.length;messageCount++){
				actionListValues +="<li>" + messageParts[messageCount] + "</li>";
			}
			String messageTitle = appContext.getResources().getString(R.string.up_saved_pribevan_msg);
			String logCat= ProfilerSync2.logCat;
			// The existing log text from ProfilerSync2.logCat comes first, so the new titled block
			// is appended after the earlier entries rather than replacing them.
			htmlSummary = logCat+"<div style='padding:10px; box-sizing:border-box; -moz-box-sizing:border-box; border-bottom:1px solid #D7D7D7; background:#e9e9e9;'><div style='color:#4a7aa7; margin:0; font-sizing:18px; font-family:arial;'>"+ messageTitle + "</div><div style='color:#646464; margin:0; font-sizing:14px; font-family:arial;'>"+ actionListValues + "</div></div>";

			// instanciating the database
			LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(appContext);

			loyaltyDatabase.openDatabase();
			ContentValues logCatValues = new ContentValues();
			logCatValues.put("log_cat", htmlSummary);
			// Overwrites the log_cat column of settings row 1 with the combined HTML. The return
			// value is only printed.
			long update = loyaltyDatabase.updateRows("pribevan_settings", logCatValues, "id=?", new String[]{"1"});
			System.out.println("update: "+update);

			// Set when any exception escapes the commercial parse. It then stops clearUcids from
			// running, so the UCIDs are requested again on the next sync.
			boolean commercialFailed=false;
			// Walks every PROFILERS element in the reply; the result block above reads only the
			// first one.
			for(int profilerListCount =0;profilerListCount<profilerNodeList.getLength();profilerListCount++){
				NodeList secondList = profilerNodeList.item(profilerListCount).getChildNodes();
				Element subNode2 =(Element) secondList.item(profilerListCount);
				int secondListCount =Integer.parseInt(subNode2.getAttribute("count"));
				System.out.println("total length of childs: "+ profilerNodeList.getLength());
				System.out.println( "PROFILERS COUNT:" +  secondListCount);
				// Each child of PROFILERS is a profiler group, and each is cast to Element and
				// must carry a numeric count attribute. A whitespace text node between groups
				// would therefore fail the cast.
				for(int j=0;j<secondList.getLength();j++){
					Node _commercialProfilerList = secondList.item(j);
					NodeList thirdList=secondList.item(j).getChildNodes();
					String profilerTag = _commercialProfilerList.getNodeName();
					System.out.println( "profilers are: "+ profilerTag);
					Element insideSubNode = (Element) secondList.item(j);
					int thirdListCount =Integer.parseInt(insideSubNode.getAttribute("count"));
					System.out.println("count of  "+ profilerTag + "  is: " +   thirdListCount);
					// Only the COMMERCIAL_PROFILERS group is parsed and stored; any other group
					// name is just logged.
					if(profilerTag.equalsIgnoreCase("COMMERCIAL_PROFILERS")){
						System.out.println("commercial profiler is there:"+ thirdListCount);
						commercialPresent=true;
						try{
							DocumentBuilder builder4 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document doc4 = builder4.parse(new InputSource(new StringReader(response)));
							Element profilersDocumentElement = doc4.getDocumentElement();
							NodeList profilerNodeList2 = profilersDocumentElement .getElementsByTagName("PROFILER");
							System.out.println( "total length: "+ profilerNodeList2.getLength());
							// Uses the group's count attribute as the bound and reads the children
							// by position. The count must therefore match the number of PROFILER
							// children, and those children must sit next to each other without
							// text nodes. If count is larger, item() returns null, and the
							// resulting exception reaches the catch below and marks the sync
							// failed.
							for(int kProfilerCountValue=0;kProfilerCountValue<thirdListCount;kProfilerCountValue++){

								NodeList fourthList = thirdList.item(kProfilerCountValue).getChildNodes();
								// Each child tag of one PROFILER is matched against a chain of
								// independent, case-insensitive if checks. A name matches at most
								// one of them, and unknown tags are ignored.
								for(int fourthCount=0;fourthCount<fourthList.getLength();fourthCount++){
									Node _fourthProfilerList = fourthList.item(fourthCount);
									String fourProfilerTag = _fourthProfilerList.getNodeName();
									// Must come before BUSINESS_HEADER in the PROFILER, because
									// the picture stamp check below uses commercialUcid.
									if(fourProfilerTag.equalsIgnoreCase("UCID")){
										System.out.println( "tha value of "+ fourProfilerTag + " : " + _fourthProfilerList.getTextContent());
										commercialUcid=_fourthProfilerList.getTextContent();
									}if(fourProfilerTag.equalsIgnoreCase("PROFILER_TYPE")){
										System.out.println( "tha value of "+ fourProfilerTag + " : " + _fourthProfilerList.getTextContent());
										profilerType=_fourthProfilerList.getTextContent();
									}if(fourProfilerTag.equalsIgnoreCase("PROFILER_RIGHTS")){
										System.out.println( "tha value of "+ fourProfilerTag + " : " + _fourthProfilerList.getTextContent());
										profilerRights=  _fourthProfilerList.getTextContent();
									}if(fourProfilerTag.equalsIgnoreCase("DATE_STAMP")){
										// An empty DATE_STAMP becomes a single space.
										// checkDateStamp then compares the stored date_stamp
										// against that space.
										if(!_fourthProfilerList.getTextContent().equals("")){
											System.out.println( "tha value of "+ fourProfilerTag + " : " + _fourthProfilerList.getTextContent());
											dateStamp=_fourthProfilerList.getTextContent();
										}else{dateStamp=" ";}
									}if(fourProfilerTag.equalsIgnoreCase("PROFILER_STATUS")){
										// An empty PROFILER_STATUS becomes null, unlike the other
										// fields, which fall back to a space or an empty string.
										if(!_fourthProfilerList.getTextContent().equals("")){
											System.out.println( "tha value of "+ fourProfilerTag + " : " + _fourthProfilerList.getTextContent());
											profilerStatus =_fourthProfilerList.getTextContent();
										}else{profilerStatus  = null;}
									}if(fourProfilerTag.equalsIgnoreCase("BUSINESS_HEADER")){
										System.out.println( "the count: "+ _fourthProfilerList.getChildNodes().getLength());
										NodeList fifthList = _fourthProfilerList.getChildNodes();
										for(int k=0;k<fifthList.getLength();k++){
											Node _fifthProfilerList = fifthList.item(k);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											// Header colours and picture; empty values become a
											// single space.
											if(fifthProfilerTag.equalsIgnoreCase("TEXT_COLOR")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													textColor=_fifthProfilerList.getTextContent();
												}else{textColor=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("BG_COLOR")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													bgColor=_fifthProfilerList.getTextContent();
												}else{bgColor=" ";}
											}
											if(fifthProfilerTag.equalsIgnoreCase("PICTURE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													picture=_fifthProfilerList.getTextContent();
													System.out.println( "the picture: "+ _fifthProfilerList.getTextContent());
												}else{picture=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("PICTURE_DATE_STAMP")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													pictureDateStamp=_fifthProfilerList.getTextContent();
													// PICTURE must come before PICTURE_DATE_STAMP inside
													// the header, or this test reads the picture from
													// the previous profiler, which is still null on the
													// first one. When picture is "NO", case ignored, the
													// stored stamp is not consulted.
													if(!picture.equalsIgnoreCase("NO")){
														// For an 8-character UCID this sets
														// commercialPictureChanged to "NO" or "YES"; for
														// other lengths it sets personalPictureChanged.
														checkPictureStamp(pictureDateStamp, commercialUcid);
														// the comparison result is not used
														commercialPictureChanged.equalsIgnoreCase("YES");
													}
												}else{pictureDateStamp=" ";}
											}
										}
									}if(fourProfilerTag.equalsIgnoreCase("BUSINESS")){

										NodeList fifthList = _fourthProfilerList.getChildNodes();
										System.out.println( "the count: "+ fifthList.getLength());
										for(int k=0;k<fifthList.getLength();k++){
											Node _fifthProfilerList = fifthList.item(k);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											// Business details; each empty value becomes a single
											// space.
											if(fifthProfilerTag.equalsIgnoreCase("BUSINESS_NAME")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													businessName=_fifthProfilerList.getTextContent();
												}else{businessName=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("BUSINESS_TYPE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													businessType=_fifthProfilerList.getTextContent();
												}else{businessType=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("REPRESENTATIVE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													representative=_fifthProfilerList.getTextContent();
												}else{representative=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("TITLE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													title=_fifthProfilerList.getTextContent();
												}else{title=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("BUSINESS_DESC")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													businessDescription=_fifthProfilerList.getTextContent();
													System.out.println("bus DEssss VAL:"+_fifthProfilerList.getTextContent());
												}else{businessDescription=" ";}
											}}
									}if(fourProfilerTag.equalsIgnoreCase("TEL_NUMBERS")){

										NodeList fifthList = _fourthProfilerList.getChildNodes();
										System.out.println( "the count: "+ fifthList.getLength());
										for(int k=0;k<fifthList.getLength();k++){
											Node _fifthProfilerList = fifthList.item(k);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											// If a phone or email tag repeats, the last occurrence
											// wins, because each match overwrites the field.
											if(fifthProfilerTag.equalsIgnoreCase("PHONE_TYPE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													phoneType=_fifthProfilerList.getTextContent();
												}else{phoneType=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("PHONE_VALUES")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													phoneValues=_fifthProfilerList.getTextContent();
												}else{phoneValues=" ";}
											}}
									}if(fourProfilerTag.equalsIgnoreCase("EMAILS")){

										NodeList fifthList = _fourthProfilerList.getChildNodes();
										System.out.println( "the count: "+ fifthList.getLength());
										for(int k=0;k<fifthList.getLength();k++){
											Node _fifthProfilerList = fifthList.item(k);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											if(fifthProfilerTag.equalsIgnoreCase("EMAIL_TYPE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													emailType=_fifthProfilerList.getTextContent();
												}else{emailType=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("EMAIL_VALUES")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													emailValues=_fifthProfilerList.getTextContent();
												}else{emailValues=" ";}
											}}
									}if(fourProfilerTag.equalsIgnoreCase("ADDRESS")){
										// getTextContent joins the text of every descendant, so
										// nested markup inside ADDRESS is flattened into one
										// string.
										if(!_fourthProfilerList.getTextContent().equals("")){
											System.out.println( "tha value of "+ fourProfilerTag + " : " + _fourthProfilerList.getTextContent());
											address=_fourthProfilerList.getTextContent();
										}else{address=" ";}
									}if(fourProfilerTag.equalsIgnoreCase("SOCIAL")){
										NodeList fifthList = _fourthProfilerList.getChildNodes();
										System.out.println( "the count: "+ fifthList.getLength());
										// SOCIAL holds BLOG directly, and WEBSITE, NETWORKS and IM
										// as nested groups. Inside each group, a repeated child
										// tag overwrites the earlier one.
										for(int k=0;k<fifthList.getLength();k++){Node _fifthProfilerList = fifthList.item(k);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											if(fifthProfilerTag.equalsIgnoreCase("BLOG")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													blogUrl=_fifthProfilerList.getTextContent();
													System.out.println( "the net name: "+ _fifthProfilerList.getTextContent());
												}else{blogUrl=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("WEBSITE")){
												NodeList sixthList = _fifthProfilerList.getChildNodes();
												for(int l=0;l<sixthList.getLength();l++){
													Node _sixthProfilerList = sixthList.item(l);
													String sixthProfilerTag = _sixthProfilerList.getNodeName();
													if(sixthProfilerTag.equalsIgnoreCase("WEB_NAME")){
														// Unlike most fields, an empty WEB_NAME or WEB_URL
														// is stored as "" rather than a single space.
														if(!_sixthProfilerList.getTextContent().equals("")){
															webName=_sixthProfilerList.getTextContent();
															System.out.println( "the business email: "+ _sixthProfilerList.getTextContent());
														}else{webName="";}
													}if(sixthProfilerTag.equalsIgnoreCase("WEB_URL")){
														if(!_sixthProfilerList.getTextContent().equals("")){
															webUrl= _sixthProfilerList.getTextContent();
															System.out.println( "the commercial web url are: "+ _sixthProfilerList.getTextContent());
														}else{webUrl="";}
													}}
												System.out.println( "web name and value: "+ webName + ", "+webUrl);
											}if(fifthProfilerTag.equalsIgnoreCase("NETWORKS")){
												NodeList sixthList = _fifthProfilerList.getChildNodes();
												for(int l=0;l<sixthList.getLength();l++){
													Node _sixthProfilerList = sixthList.item(l);
													String sixthProfilerTag = _sixthProfilerList.getNodeName();
													if(sixthProfilerTag.equalsIgnoreCase("NET_NAME")){
														if(!_sixthProfilerList.getTextContent().equals("")){
															netName=_sixthProfilerList.getTextContent();
															System.out.println( "the net name: "+ _sixthProfilerList.getTextContent());
														}else{netName=" ";}
													}if(sixthProfilerTag.equalsIgnoreCase("NET_URL")){
														if(!_sixthProfilerList.getTextContent().equals("")){
															netUrl= _sixthProfilerList.getTextContent();
															System.out.println( "the net url: "+ _sixthProfilerList.getTextContent());
														}else{netUrl=" ";}
													}}
											}if(fifthProfilerTag.equalsIgnoreCase("IM")){
												NodeList sixthList = _fifthProfilerList.getChildNodes();
												for(int l=0;l<sixthList.getLength();l++){
													Node _sixthProfilerList = sixthList.item(l);
													String sixthProfilerTag = _sixthProfilerList.getNodeName();

													if(sixthProfilerTag.equalsIgnoreCase("IM_NAME")){
														if(!_sixthProfilerList.getTextContent().equals("")){
															imName=_sixthProfilerList.getTextContent();
															System.out.println( "the im name: "+ _sixthProfilerList.getTextContent());
														}else{imName=" ";}
													}if(sixthProfilerTag.equalsIgnoreCase("IM_VALUE")){
														if(!_sixthProfilerList.getTextContent().equals("")){
															imValue=_sixthProfilerList.getTextContent();
															System.out.println( "the im value: "+ _sixthProfilerList.getTextContent());
														}else{imValue=" ";}
													}}
											}
										}
									}if(fourProfilerTag.equalsIgnoreCase("TRADING_HOURS")){
										if(!_fourthProfilerList.getTextContent().equals("")){
											tradingHours=_fourthProfilerList.getTextContent();
											System.out.println( "the open line1: "+ _fourthProfilerList.getTextContent());
										}else{tradingHours=" ";}
									}if(fourProfilerTag.equalsIgnoreCase("FACILITY_SERVICES")){
										// Reads SERVICES and SERVICES_DESCRIPTION from their
										// FACILITY_SERVICES children. An empty value becomes a
										// single space.
										NodeList fifthList = _fourthProfilerList.getChildNodes();
										for(int l=0;l<fifthList.getLength();l++){
											Node _fifthProfilerList = fifthList.item(l);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											if(fifthProfilerTag.equalsIgnoreCase("SERVICES")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													facilityServices=_fifthProfilerList.getTextContent();
													System.out.println( "the facility name: "+ facilityServices);
												}else{facilityServices=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("SERVICES_DESCRIPTION")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													facilityDescription=_fifthProfilerList.getTextContent();
													System.out.println( "the commercial facility value: "+ facilityDescription);
												}else{facilityDescription=" ";}
											}}
										NodeList fifthList2 = _fourthProfilerList.getChildNodes();
										System.out.println( "the count: "+ fifthList2.getLength());
										for(int l=0;l<fifthList2.getLength();l++){
											Node _fifthProfilerList = fifthList2.item(l);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											if(fifthProfilerTag.equalsIgnoreCase("SERVICES")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													facilityServices=_fifthProfilerList.getTextContent();
													System.out.println( "the open line1: "+ _fifthProfilerList.getTextContent());
												}else{facilityServices=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("SERVICES_DESCRIPTION")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													facilityDescription=_fifthProfilerList.getTextContent();
													System.out.println( "the open line1: "+ _fifthProfilerList.getTextContent());
												}else{facilityDescription=" ";}
											}}
									}if(fourProfilerTag.equalsIgnoreCase("OTHER_INFORMATION")){
										// Only CUSTOM_TAG children are read. If there are several,
										// the last tag name and value win.
										NodeList fifthList = _fourthProfilerList.getChildNodes();
										for(int l=0;l<fifthList.getLength();l++){
											Node _fifthProfilerList = fifthList.item(l);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											System.out.println( "the value of Other information"+ fifthProfilerTag );
											if(fifthProfilerTag.equalsIgnoreCase("CUSTOM_TAG")){

												NodeList sixthList = _fifthProfilerList.getChildNodes();
												for(int k=0;k<sixthList.getLength();k++){
													Node _sixthProfilerList = sixthList.item(k);
													String sixthProfilerTag = _sixthProfilerList.getNodeName();
													if(sixthProfilerTag.equalsIgnoreCase("TAG_NAME")){
														if(!_sixthProfilerList.getTextContent().equals("")){
															tagName=_sixthProfilerList.getTextContent();
															System.out.println( "the tag name: "+ _sixthProfilerList.getTextContent());
														}else{tagName=" ";}
													}if(sixthProfilerTag.equalsIgnoreCase("TAG_VALUE")){
														if(!_sixthProfilerList.getTextContent().equals("")){
															tagValue=_sixthProfilerList.getTextContent();
															System.out.println( "the tag value: "+ _sixthProfilerList.getTextContent());
														}else{tagValue=" ";}
													}}
											}
										}
									}if(fourProfilerTag.equalsIgnoreCase("INFORMATIVE")){

										NodeList fifthList = _fourthProfilerList.getChildNodes();
										System.out.println( "the count: "+ fifthList.getLength());
										for(int l=0;l<fifthList.getLength();l++){
											Node _fifthProfilerList = fifthList.item(l);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											if(fifthProfilerTag.equalsIgnoreCase("INFO_STATE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													infoState=_fifthProfilerList.getTextContent();
												}else{infoState=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("INFO_TEXT")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													infoText=_fifthProfilerList.getTextContent();
												}else{infoText=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("INFO_DATE")){
												// Empty date fields, both here and in SALES, are
												// replaced with the all-zero timestamp text instead
												// of a space.
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													infoDate=_fifthProfilerList.getTextContent();
												}else{infoDate="0000-00-00 00:00:00";}
											}if(fifthProfilerTag.equalsIgnoreCase("INFO_DATE_STAMP")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													infoDateStamp=_fifthProfilerList.getTextContent();
												}else{infoDateStamp="0000-00-00 00:00:00";}
											}}
									}if(fourProfilerTag.equalsIgnoreCase("SALES")){

										NodeList fifthList = _fourthProfilerList.getChildNodes();
										System.out.println( "the count: "+ fifthList.getLength());
										for(int l=0;l<fifthList.getLength();l++){
											Node _fifthProfilerList = fifthList.item(l);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											if(fifthProfilerTag.equalsIgnoreCase("SALES_STATE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													salesState=_fifthProfilerList.getTextContent();
												}else{salesState=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("SALES_DATE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													salesDate=_fifthProfilerList.getTextContent();
												}else{salesDate="0000-00-00 00:00:00";}
											}if(fifthProfilerTag.equalsIgnoreCase("SALES_LENGTH")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													salesLength=_fifthProfilerList.getTextContent();
												}else{salesLength=" ";}
											}if(fifthProfilerTag.equalsIgnoreCase("SALES_DATE_STAMP")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													salesDateStamp=_fifthProfilerList.getTextContent();
												}else{salesDateStamp="0000-00-00 00:00:00";}
											}}
									}if(fourProfilerTag.equalsIgnoreCase("RECOMMEND")){
										// Empty recommendation values are stored as "".
										NodeList fifthList = _fourthProfilerList.getChildNodes();
										System.out.println( "the count rec: "+ fifthList.getLength());
										for(int l=0;l<fifthList.getLength();l++){
											Node _fifthProfilerList = fifthList.item(l);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											if(fifthProfilerTag.equalsIgnoreCase("BRANCHES_PRIBEVAN")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of recomend "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													recommendBranches=_fifthProfilerList.getTextContent();
												}else{recommendBranches="";}
											}if(fifthProfilerTag.equalsIgnoreCase("OTHER_BUSINES")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "the value of recomend 1 "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													otherBusiness=_fifthProfilerList.getTextContent();
												}else{otherBusiness="";}
											}}
									}
									// POS section
									if(fourProfilerTag.equalsIgnoreCase("POS")){

										// Empty POS values are stored as "". If the POS tag is
										// missing, the fields keep their values from the previous
										// profiler.
										NodeList fifthList = _fourthProfilerList.getChildNodes();
										System.out.println( "~ POS section start: "+ fifthList.getLength());

										for(int l=0;l<fifthList.getLength();l++){
											Node _fifthProfilerList = fifthList.item(l);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											if(fifthProfilerTag.equalsIgnoreCase("POINTS_CUSTOMER")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "~ POS section "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													pointsCustomer=_fifthProfilerList.getTextContent();
												}else{pointsCustomer="";}
											}
											if(fifthProfilerTag.equalsIgnoreCase("POINTS_RECOMMEND")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "~ POS section "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													pointsRecommend=_fifthProfilerList.getTextContent();
												}else{pointsRecommend="";}
											}
											if(fifthProfilerTag.equalsIgnoreCase("MINIMUM_REDEEM")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "t~ POS section "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													minimumRedeem=_fifthProfilerList.getTextContent();
												}else{minimumRedeem="";}
											}
											if(fifthProfilerTag.equalsIgnoreCase("POS_CURRENCY")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "~ POS section "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													posCurrency=_fifthProfilerList.getTextContent();
												}else{posCurrency="";}

											}
											if(fifthProfilerTag.equalsIgnoreCase("LAST_UPDATE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "~ POS section "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													posLastUpdate=_fifthProfilerList.getTextContent();
												}else{posLastUpdate="";}
											}
										}
									}
									// Copied as-is, with no replacement for an empty value.
									if(fourProfilerTag.equalsIgnoreCase("MENU_FLAG")){
										menuFlag =_fourthProfilerList.getTextContent();
									}
									//stamp section
									if(fourProfilerTag.equalsIgnoreCase("STAMP")){

										// Empty stamp values are stored as "".
										NodeList fifthList = _fourthProfilerList.getChildNodes();

										for(int l=0;l<fifthList.getLength();l++){
											Node _fifthProfilerList = fifthList.item(l);
											String fifthProfilerTag = _fifthProfilerList.getNodeName();
											if(fifthProfilerTag.equalsIgnoreCase("STAMP_TYPE")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "~ POS section "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													stampType=_fifthProfilerList.getTextContent();
												}else{stampType="";}
											}
											if(fifthProfilerTag.equalsIgnoreCase("STAMP_REWARD")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "~ POS section "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													stampReward=_fifthProfilerList.getTextContent();
												}else{stampReward="";}
											}
											if(fifthProfilerTag.equalsIgnoreCase("STAMP_CONDITION")){
												if(!_fifthProfilerList.getTextContent().equals("")){
													System.out.println( "t~ POS section "+ fifthProfilerTag + " : " + _fifthProfilerList.getTextContent());
													stampCondition=_fifthProfilerList.getTextContent();
												}else{stampCondition="";}
											}
										}
									}
								}
								// store a new profiler, or refresh a stored one whose date stamp differs
								profileType="commercial";
								// Reset before the check, because checkProfilerExists only ever
								// sets the flag to true. An unknown UCID is inserted and counted,
								// and continue skips the removal and date checks for it.
								commercialProfilerExists=false;
								checkProfilerExists("SELECT ucid from commercial", "commercial", commercialUcid);
								if(!commercialProfilerExists){
									storedCount++;
									storeProfileList();
									continue;
								}
								// A stored status of REMOVED (case ignored) is set back to ACTIVE
								// before the date check. Reactivation alone does not count towards
								// storedCount.
								checkRemoved("SELECT ucid,profiler_status from commercial", commercialUcid);
								if(profileRemoved){
									System.out.println("removed value is changed");
									profileRemoved=false;
									LoyaltyDatabase statusDatabase = LoyaltyDatabase.getInstance(appContext);
									statusDatabase.openDatabase();
									ContentValues statusValues = new ContentValues();
									statusValues.put("profiler_status", "ACTIVE");
									statusDatabase.updateRows("commercial", statusValues, "ucid=?", new String[]{""+commercialUcid});
								}
								profileType="commercial";
								// Reset before the check for the same reason. For example, stored
								// "A" against received "B" gives an update plus one count, while
								// equal stamps write nothing more and set dateAlreadyExists.
								commercialDateMatched=false;
								checkDateStamp("SELECT ucid,date_stamp from commercial", "commercial", commercialUcid);
								if(!commercialDateMatched){
									System.out.println("date_stamp not matched");
									storedCount++;
									removeProfileList();
									continue;
								}
								dateAlreadyExists=true;
								System.out.println("date already exists");
							}
							System.out.println( "Commercial Profiler XML parser completed: " );
						}catch(Exception ex){
							System.out.println( "error in parsing the commercial xml file: " +  ex );
							commercialFailed=true;
						}
					}
					System.out.println( "profilers count:" +  profilersCount);
					System.out.println( "WSPSaved stored count: " +  storedCount);
					// Runs once per group child of PROFILERS. Clearing is idempotent, so repeated
					// runs only write the same empty value again.
					if(actionResult.equalsIgnoreCase("OK") && !commercialFailed){
						clearUcids();
					}
				}
			}
		}catch (org.ksoap2.SoapFault e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Scans every row returned by the query and sets a flag when a row's UCID equals the static
	 * personalUcid or commercialUcid for the chosen type and its stamp equals the matching static
	 * stamp. It only ever sets flags to true.
	 */
	private static void checkDateStamp(String query, String profilerType, String ucid){

		LoyaltyDatabase appStore = LoyaltyDatabase.getInstance(appContext);
		try {
			// A failure to prepare the database is only printed, and the method still goes on to
			// open it.
			appStore.prepareDatabase();
		} catch (IOException e) {
			System.out.println("Error in creating the database: " + e);
		}
		appStore.openDatabase();

		System.out.println("query value: "+ query);
		ArrayList<ArrayList<String>> rows=appStore.query(query,null);

		dateStamps=new String[rows.size()];
		ucids=new String[rows.size()];
		for (int i = 0; i < rows.size(); i++)
		{
			ArrayList<String> row = rows.get(i);
			// A per-row failure, such as a null stored UCID making equals throw, is printed and
			// that row is skipped.
			try{
				ucids[i]= row.get(0);
				dateStamps[i]= row.get(1);

				if(profilerType.equalsIgnoreCase("personal")&&ucids[i].equals(personalUcid)){
					System.out.println("have same UCID");
					System.out.println("the date stamp matched "+ personalDateStamp);
					if(dateStamps[i].equals(personalDateStamp)){
						personalDateMatched=true;
						System.out.println("the date stamp  is exits : " +  personalDateMatched);
					}
					System.out.println("the profiler id is exits : " +  personalProfilerExists);
				}if(profilerType.equalsIgnoreCase("commercial")&&ucids[i].equals(commercialUcid)){
					System.out.println("have same UCID");
					System.out.println("the date stamp matched id"+ dateStamp);
					if(dateStamps[i].equals(dateStamp)){
						commercialDateMatched=true;
						System.out.println("the date stamp  is exits : " +  commercialDateMatched);
					}
					System.out.println("the profiler id is exits : " +  commercialProfilerExists);
				}
			}catch(Exception ex){System.out.println("error "+ ex);}
		}
	}
	/**
	 * Sets profileRemoved when the row whose first column equals the ucid parameter has a status
	 * of REMOVED, case ignored. It never clears the flag; the caller does that after reactivating
	 * the row.
	 */
	private static void checkRemoved(String query, String ucid){

		LoyaltyDatabase appStore = LoyaltyDatabase.getInstance(appContext);
		try {
			appStore.prepareDatabase();
		} catch (IOException e) {
			System.out.println("Error in creating the database: " + e);
		}
		appStore.openDatabase();

		ArrayList<ArrayList<String>> rows=appStore.query(query,null);
		statuses =new String[rows.size()];
		statusUcids=new String[rows.size()];
		for (int i = 0; i < rows.size(); i++)
		{
			ArrayList<String> row = rows.get(i);
			try{
				statusUcids[i]= row.get(0);
				statuses[i]= row.get(1);
				// A null stored UCID or status throws here, is caught below, and the row is
				// skipped.
				if(statusUcids[i].equals(ucid)){
					System.out.println("have same UCID");
					if(statuses[i].equalsIgnoreCase("REMOVED")){
						System.out.println("Found that value Remove");
						profileRemoved = true;
					}
					System.out.println("the profiler id is exits : " +  personalProfilerExists);
				}
			}catch(Exception ex){System.out.println("error "+ ex);}
		}
	}
	/**
	 * Sets whichever of the three existence flags matches profilerType when a stored UCID equals
	 * the static UCID of that type. A type name it does not know sets nothing.
	 */
	private static void checkProfilerExists(String query, String profilerType, String ucid){

		LoyaltyDatabase appStore = LoyaltyDatabase.getInstance(appContext);
		try {
			appStore.prepareDatabase();
		} catch (IOException e) {
			System.out.println("Error in creating the database: " + e);
		}
		appStore.openDatabase();

		System.out.println("query value: "+ query);
		ArrayList<ArrayList<String>> rows=appStore.query(query,null);
		profilerUcids=new String[rows.size()];
		for (int i = 0; i < rows.size(); i++)
		{
			ArrayList<String> row = rows.get(i);
			try{
				profilerUcids[i]= row.get(0);    System.out.println("ucid value: "+row.get(0));
				System.out.println("the profiler id is : "+profilerUcids[i]);
				// Each comparison is exact and case-sensitive, unlike the status checks elsewhere.
				if(profilerType.equalsIgnoreCase("personal")&&profilerUcids[i].equals(personalUcid)){
					personalProfilerExists=true;
					System.out.println("the profiler id is exits : " +  personalProfilerExists);
				}if(profilerType.equalsIgnoreCase("commercial")&&profilerUcids[i].equals(commercialUcid)){
					commercialProfilerExists=true;
					System.out.println("the commercial profiler  is exits : " + commercialProfilerExists);
				}if(profilerType.equalsIgnoreCase("corporate")&&profilerUcids[i].equals(corporateUcid)){
					corporateProfilerExists=true;
					System.out.println("the corporate profiler  is exits : " + corporateProfilerExists);
				}
			}catch(Exception ex){System.out.println("error "+ ex);}
		}
	}
	/**
	 * Reads the language column of the first settings row and maps it to a code. An empty settings
	 * table makes get(0) throw IndexOutOfBoundsException.
	 */
	public static String loadLanguage(){
		System.out.println("database Access1");
		LoyaltyDatabase appStore = LoyaltyDatabase.getInstance(appContext);
		try {
			appStore.prepareDatabase();
		} catch (IOException e) {
			System.out.println("Error in creating the database: " + e);
		}
		appStore.openDatabase();
		String query3 ="SELECT language from pribevan_settings;";
		ArrayList<ArrayList<String>> languageRows=appStore.query(query3,null);
		dbLanguage =languageRows.get(0).get(0);
		System.out.println("Current db language is: "+dbLanguage);
		// Exact, case-sensitive match on the stored name. For example, "Deutsch" gives "de" and
		// "Español" gives "es", while any other value, including "deutsch", falls back to "en".
		if (dbLanguage.equals("Deutsch")){languageCode="de";}
		else if (dbLanguage.equals("Espa\u00f1ol")){languageCode="es";}
		else{languageCode="en";}
		return languageCode;
	}
	/**
	 * Compares a received picture stamp with the stored one and records "NO" when they match, case
	 * ignored, or "YES" otherwise. Finding no row, or more than one, also yields "YES". The UCID
	 * length selects which table and which flag are used.
	 */
	public static void  checkPictureStamp(String pictureStamp, String noUcid){
		System.out.println("database Access1");
		LoyaltyDatabase appStore = LoyaltyDatabase.getInstance(appContext);
		try {
			appStore.prepareDatabase();
		} catch (IOException e) {
			System.out.println("Error in creating the database: " + e);
		}
		// android.database.SQLException is unchecked; here it is printed and the query still runs.
		try {
			appStore.openDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("inside the  db pictere is");

		// an eight character UCID belongs to a commercial profiler
		if(noUcid.length()==8){
			// In SQL, NULL <> 'REMOVED' is not true, so a row whose profiler_status is NULL is
			// excluded too, and its profiler reports "YES". The UCID is bound through ?, not
			// concatenated.
			String query2 ="SELECT picture_date_stamp from commercial where profiler_status <> 'REMOVED' AND ucid=?";
			ArrayList<ArrayList<String>> commercialRows=appStore.query(query2,new String[]{noUcid});System.out.println("size is: "+commercialRows.size());
			System.out.println("check not  reutn");
			if(commercialRows.size()==1){
				ArrayList<String> commercialRow = commercialRows.get(0);
				if((commercialRow.get(0)).equalsIgnoreCase(pictureStamp)){
					System.out.println("check nowo reutn 0");
					commercialPictureChanged="NO";
				}
				else{
					System.out.println("check nowo reutn 1");
					commercialPictureChanged="YES";
				}
			}else {System.out.println("check nowo reutn 2");commercialPictureChanged="YES";}
			System.out.println("check nowo reutn"+commercialPictureChanged);
		}else{
			// Personal profilers store their stamp in a column named picture_stamp rather than
			// picture_date_stamp, and the result goes to personalPictureChanged.
			String query = "SELECT picture_stamp from personal where profiler_status <> 'REMOVED' AND ucid=?";
			ArrayList<ArrayList<String>> personalRows=appStore.query(query,new String[]{noUcid});
			System.out.println("size is: "+personalRows.size());
			if(personalRows.size()==1){
				ArrayList<String> personalRow = personalRows.get(0);
				if((personalRow.get(0)).equalsIgnoreCase(pictureStamp)){
					personalPictureChanged="NO";
				}
				else{
					personalPictureChanged="YES";
				}
			}else {personalPictureChanged="YES";}
		}
	}
}
