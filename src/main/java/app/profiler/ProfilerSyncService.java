/*
 * Fetches all of a user's profilers from a SOAP web service, decrypts and parses the XML reply,
 * and writes personal and commercial profiler records into the local database. updateAllProfilers
 * is the entry point and must run first, because it stores the Context that every database and
 * download helper reads. For each profiler it copies tag text into static fields.
 * queryExistingProfiler then sets an existence flag that decides between insert and update, and
 * buildPersonalRecord or buildCommercialRecord turns the fields into the ordered list passed to
 * ProfilerWriter. Picture date stamps are compared with stored ones through checkPictureChanged,
 * and pictures are downloaded into a file cache on background threads. All state sits in static
 * fields shared by every call, and values from one profiler stay in place until a later profiler
 * overwrites them.
 */
package app.profiler;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pribevan.profiler.commercial.RefreshableListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class ProfilerSyncService {
	/**
	 * Used both as the SOAP namespace of every request object and, through serviceUrl, as the HTTP
	 * endpoint the transport posts to.
	 */
	private static final String serviceNamespace = MainActivity.allUpdateUrl;
	/**
	 * Same value as the namespace; HttpTransportSE posts the envelope to this address.
	 */
	private static final String serviceUrl = serviceNamespace;
	/**
	 * Set by updateAllProfilers and read by the database helpers and fetchPictureAsync, so those
	 * must not run before it has been assigned.
	 */
	public static Context appContext;
	/**
	 * Holds the last commercial record built by storeCommercialRecord or updateCommercialRecord;
	 * it is replaced on each call.
	 */
	static ArrayList <String> pendingRecord;
	/**
	 * A new cache object is created on every fetchPictureAsync call, and a download thread uses
	 * whichever instance is current when it reaches downloadBitmap.
	 */
	private static com.pribevan.MainActivity.FileCache imageCache;
	
	/**
	 * Incremented once for each personal or commercial profiler processed and never reset in this
	 * class, so it keeps growing across calls to updateAllProfilers.
	 */
	public static int profilerCount;
	/**
	 * Only the value 1 matters: it makes buildCommercialRecord refresh the view statuses from the
	 * stored row first. This class never assigns it.
	 */
	public static int profilerUpdateMode;
	public static String languageCode;
	/**
	 * Holds the reply after decryption and apostrophe replacement; each profiler group parses this
	 * string again from the start.
	 */
	public static String responseXml;
	/**
	 * Taken from the second child of RESULT only when that child is named ACTION_STATUS; otherwise
	 * it keeps its previous value. Parsing of profilers goes on only when it equals OK, ignoring
	 * case.
	 */
	public static String actionStatus;

	/**
	 * Set to true when a PERSONAL_PROFILERS group is found and never set back to false here.
	 */
	public static boolean hasPersonalProfiler; 
	/**
	 * Parsed from the count attribute of the first PROFILERS element and only logged.
	 */
	public static int profilerTotal;
	/**
	 * The three picture flags hold YES or NO. checkPictureChanged picks which one to set from the
	 * length of the ucid it is given.
	 */
	public static String corporatePictureChanged;
	public static String commercialPictureChanged;
	public static String personalPictureChanged;
	/**
	 * Set to true by queryExistingProfiler when a matching row exists. The personal and commercial
	 * callers reset their flag after reading it so the next profiler starts from false;
	 * corporateExists is not reset here.
	 */
	public static boolean corporateExists;
	public static boolean personalExists;
	public static boolean commercialExists ;
	/**
	 * Records which kind of profiler was processed last, either personal or commercial.
	 */
	public static String currentProfilerType;
	/**
	 * Rebuilt on each queryExistingProfiler call with the first column of every returned row.
	 */
	public static String[] queryUcids;
	/**
	 * Filled by loadCommercialStatus. queryExistingProfiler declares a local variable of the same
	 * name, so it does not change this field.
	 */
	public static ArrayList<ArrayList<String>> queryResultRows;

	public static String spareText = "";
	/**
	 * Info view status placed at position 35 of the commercial record; NO unless
	 * loadCommercialStatus copies a stored value because the info stamp is unchanged.
	 */
	public static String commercialInfoViewStatus="NO";
	/**
	 * Holds the sales view status of the commercial row, placed at position 35 of the commercial
	 * record and kept only while the sales stamp is unchanged.
	 */
	public static String personalSalesViewStatus="NO";	
	/**
	 * Set to false when a business PICTURE tag reads NO; no line here sets it to true.
	 */
	public static boolean businessPictureFlag;
	public static String spareValue = "";
	public static String spareLabel = "";
	public static String spareNote = "";
	public static String spareInfo = "";
	/**
	 * Set to the business ucid just before that business's picture download starts.
	 */
	public static String pictureUcid;
	/**
	 * First column of the stored commercial row that loadCommercialStatus reads.
	 */
	public static String commercialUcid;

	// personal profiler fields
	public static String personalProfilerStatus;
	/**
	 * Key for the existence check and the picture lookup, and part of the personal picture URL; it
	 * is set from the UCID tag of the profiler being parsed.
	 */
	public static String personalUcid;
	public static String personalProfilerType;    
	public static String personalProfilerRights;  
	public static String personalDateStamp;
	public static String personalProfilerTemplate;
	public static String personalFirstName;       
	public static String personalMiddleName;      
	public static String personalLastName;        
	public static String personalAddress;         
	public static String personalPhoneType;       
	public static String personalPhoneValues;     
	public static String personalEmail;           
	public static String personalEmailType;       
	public static String personalEmailValues;     
	public static String personalWebsite;         
	public static String personalBlog;            
	public static String personalImName;          
	public static String personalImValue;         
	public static String personalNetStatus;       
	public static String personalNetName;         
	public static String personalNetUrl;          
	public static String personalLanguages;       
	public static String personalHobbies;         
	public static String personalSport;           
	public static String personalClub;            
	public static String personalSex;             
	public static String personalJobTitle;        
	public static String personalUniversity;      
	public static String personalBirthDate;       
	public static String personalCityBorn;        
	public static String personalCountryBorn;     
	public static String personalNationality;     
	public static String personalEmployer;        
	/**
	 * File extension appended to the personal picture URL. NO means there is no picture, and empty
	 * or whitespace-only text is stored as an empty string. The picture check reads it when
	 * PICTURE_DATE_STAMP is reached, so PICTURE must come earlier in OTHER_INFORMATION for the
	 * check to use this profiler's extension.
	 */
	public static String personalPictureExt;      
	/**
	 * Compared with the stored picture stamp to decide whether the personal picture is downloaded
	 * again.
	 */
	public static String personalPictureDateStamp;
	public static String personalVideoTitle;      
	public static String personalVideoUrl;            

	// commercial profiler fields; the numbers give the position in the commercial record
	public static String infoDateStamp = "0000-00-00 00:00:00";
	/**
	 * Replaced by the stored sales stamp in loadCommercialStatus; the zero datetime text is only
	 * the starting value.
	 */
	public static String salesDateStamp = "0000-00-00 00:00:00";
	/**
	 * Set from INFO_DATE_STAMP, compared with the stored info stamp in loadCommercialStatus, and
	 * placed at position 37 of the commercial record.
	 */
	public static String parsedInfoDateStamp;
	/**
	 * Set from SALES_DATE_STAMP, compared with the stored sales stamp, and placed at position 38.
	 */
	public static String parsedSalesDateStamp;
	/**
	 * Key for the commercial existence query and part of the business picture URL. Like every
	 * parsed field, it keeps the previous profiler's value if a profiler leaves out its tag.
	 */
	public static String businessUcid; //0,
	public static String businessProfilerType;  //1,
	public static String businessProfilerRights; //2,
	public static String businessDateStamp;     //3,
	public static String businessProfilerStatus;//4,
	public static String businessPictureDateStamp; //5
	/**
	 * Holds the picture file extension, NO when there is none, or a single space when the tag is
	 * empty.
	 */
	public static String businessPicture;       //6,
	public static String businessTextColor;     //7,
	public static String businessBgColor;       //8,
	public static String businessName;          //9,
	public static String businessType;          //10,
	public static String businessRepresentative;//11,
	public static String businessTitle;         //12,
	public static String businessPhoneType;     //13,
	public static String businessPhoneValues; //14,
	public static String businessEmailType;     //15,
	public static String businessEmailValues;   //16,
	public static String businessAddress;       //17,
	public static String businessBlog;          //18,
	public static String businessWebUrl;        //19,
	public static String businessNetName;       //20,
	public static String businessNetUrl;        //21,
	public static String businessImName;       //22,
	public static String businessImValue;       //23,
	public static String tradingHours;		   //24,
	public static String tagName;	           //25,
	public static String tagValue;	           //26,
	public static String infoState;			   //27,
	public static String infoText;  //28,  
	public static String infoDate;	//29,     
	public static String salesState;			//30,
	public static String salesDate;			//31,
	public static String salesLength;			//32,
	public static String servicesName;				//33,
	public static String servicesDescription;	    //34,

	/**
	 * The four fields below take positions 39 to 42 of the commercial record.
	 */
	public static String businessWebName;
	public static String businessDescription;
	public static String branchesPribevan;
	public static String otherBusiness;	   

	// POS fields
	static String pointsCustomer;
	/**
	 * The POS fields below take positions 43 to 47 of the commercial record; empty tags store an
	 * empty string rather than a space.
	 */
	static String pointsRecommend;
	static String minimumRedeem;					
	static String posCurrency;
	static String posLastUpdate;
	/**
	 * Raw MENU_FLAG text at position 48; an empty tag stays empty.
	 */
	static String menuFlag;
	/**
	 * Raw STAMP child texts at positions 49 to 51, stored without replacing empty values.
	 */
	static String stampType, stampReward, stampCondition;
	
	/**
	 * Sends one UpdateAllProfilers SOAP request with the given ucids, update flag, owncor value,
	 * the stored registration id and the current language code, then parses the reply and stores
	 * every profiler it lists. Network, parsing and database work all run on the calling thread.
	 * Failures in the listed SOAP, I/O and XML exceptions only set the status text for
	 * RefreshableListView, while other runtime exceptions outside the inner try blocks reach the
	 * caller.
	 */
	public static void updateAllProfilers(String ucid,String prucid,String cpucid,String crucid,String updateflag,String owncor,Context context){
		System.out.println("the values for update all profilers are: "+ucid+"  "+prucid+" "+cpucid+" "+crucid);
		appContext = context;
		languageCode = MainActivity.detectLanguageCode();
		// The registration id comes from the UserDetails preferences and is sent as DEVICEID; an
		// empty string is sent when it was never saved.
		SharedPreferences regId = appContext.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
		String regIdString = regId.getString("regId","");

		// The parameters go into an inner object that is then added to an outer object of the same
		// name, so the request body nests UpdateAllProfilers inside UpdateAllProfilers.
		final org.ksoap2.serialization.SoapObject soapRequest = new org.ksoap2.serialization.SoapObject(serviceNamespace, "UpdateAllProfilers");
		final org.ksoap2.serialization.SoapObject soapParams = new org.ksoap2.serialization.SoapObject(serviceNamespace, "UpdateAllProfilers");
		soapParams.addProperty("UCID", ucid);
		soapParams.addProperty("PRUCID", prucid);
		soapParams.addProperty("CRUCID", crucid);
		soapParams.addProperty("CPUCID", cpucid);
		soapParams.addProperty("UPDATEFLAG", updateflag);
		soapParams.addProperty("OWNCOR", owncor);
		soapParams.addProperty("DEVICEID", regIdString);
		soapParams.addProperty("LANGUAGE", languageCode);

		soapRequest.addProperty("UpdateAllProfilers", soapParams);
		// A SOAP 1.1 envelope whose body is the nested request built above.
		final org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(
				org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(soapRequest);
		org.ksoap2.transport.HttpTransportSE transport = new org.ksoap2.transport.HttpTransportSE(
				serviceUrl);
		try {
			// This action string is sent as the SOAPAction header of the call; the call blocks
			// until the reply arrives or fails.
			transport.call("urn:server#UpdateAllProfilers",
					envelope);
			// The reply is read as a String; a reply of another type throws ClassCastException,
			// which none of the catch clauses below handles.
			responseXml = ((String) envelope.getResponse());
			// If decryption fails, the raw response is parsed as it came.
			try{
				// The cipher is built from the ucid parameter, so the reply can be decrypted only
				// when the same ucid was used for the request.
				AesCipher unescapeXML = new AesCipher(ucid);
				responseXml = unescapeXML.decrypt(responseXml);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Numeric apostrophe entities left after decryption are turned into plain apostrophes
			// before parsing.
			responseXml = responseXml.replaceAll("&#039;", "'");
			// The reply is parsed with a factory that rejects DOCTYPE declarations where the
			// parser supports it, so a reply carrying one fails with SAXException and sets the
			// failure status.
			System.out.println("output value:  ");
			DocumentBuilderFactory dbf = newSafeDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(responseXml));
			Document doc = db.parse(is);
			// Children of RESULT are taken by position: item 0 is expected to be ACTION and item 1
			// ACTION_STATUS. The reply must have no whitespace text between these elements, or
			// item 0 would be a text node and the tag checks below would not match.
			NodeList result = doc.getElementsByTagName("RESULT");
			Node res = result.item(0);
			NodeList actionStat = res.getChildNodes();
			String action = actionStat.item(0).getNodeName();
			String actStat = actionStat.item(1).getNodeName();
			// The result is discarded; reading item 2 requires RESULT to have at least three
			// children, since a null item here throws NullPointerException.
			actionStat.item(2).getNodeName();
			NodeList profilerGroups = doc.getElementsByTagName("PROFILERS");
			Element pg = (Element) profilerGroups.item(0);
			// The count attribute must hold an integer; a missing attribute gives an empty string
			// and Integer.parseInt throws NumberFormatException.
			profilerTotal = Integer.parseInt(pg.getAttribute("count"));
			System.out.println("total length: "+result.getLength());
			System.out.println("PROFILERS COUNT:"+profilerTotal);
			if(action.equalsIgnoreCase("ACTION")){
				System.out.println("the value is :"+action);
			}
			if(actStat.equalsIgnoreCase("ACTION_STATUS")){
				System.out.println("the name of tag is :"+actStat);
				// This is the only place actionStatus is assigned, so a reply without
				// ACTION_STATUS in second position leaves the previous value to decide the check
				// below.
				actionStatus = actionStat.item(1).getTextContent();
				System.out.println("the value of ACTION_STATUS is :"+actionStatus);
			}
			// Any status other than OK, ignoring case, ends the method without touching the
			// database or the status text.
			if(actionStatus.equalsIgnoreCase("OK")){

			// Loops over every PROFILERS element. For group i, child i of that group is read as
			// the Element whose count is logged; for the first group that is its first child.
			for (int i = 0; i < profilerGroups.getLength(); i++) { 
				NodeList profilerTypes = profilerGroups.item(i).getChildNodes();
				// The cast to Element needs that child to be an element node; a text node at that
				// position throws ClassCastException.
				Element profiler = (Element) profilerTypes.item(i);
				int groupCount = Integer.parseInt(profiler.getAttribute("count"));
				System.out.println("total length of childs: "+profilerGroups.getLength());
				System.out.println("PROFILERS COUNT:"+groupCount);
				// Each child of the group is a type element such as PERSONAL_PROFILERS or
				// COMMERCIAL_PROFILERS carrying a count attribute. Every child is cast to Element
				// and its count parsed, so every child must be an element with an integer count,
				// even names that neither branch below handles.
				for (int j = 0; j < profilerTypes.getLength();j++){
					Node IndividProfType = profilerTypes.item(j);
					NodeList IndividProfTypeChld = profilerTypes.item(j).getChildNodes();
					String type = IndividProfType.getNodeName();
					System.out.println("profilers are: "+type);
					Element ucidcount = (Element) profilerTypes.item(j);
					int ucidcountTotal = Integer.parseInt(ucidcount.getAttribute("count"));
					System.out.println("count of  "+ type +"  is: "+ucidcountTotal);
				// Personal branch. It parses the whole reply again and takes PROFILER elements in
				// document order from index 0, so personal profilers must be the first PROFILER
				// elements in the document. For example, a count of 2 reads PROFILER items 0 and
				// 1, whatever group they sit in.
				if(type.equalsIgnoreCase("PERSONAL_PROFILERS")){
					System.out.println("personal profiler is there:"+ucidcountTotal);
					hasPersonalProfiler = true;
					try { 

						DocumentBuilderFactory dbf1 = newSafeDocumentBuilderFactory();
						DocumentBuilder db1 = dbf1.newDocumentBuilder();
						InputSource is1 = new InputSource(new StringReader(responseXml));
						Document doc1 = db1.parse(is1);
						Element profile = doc1.getDocumentElement();
						NodeList profil = profile.getElementsByTagName("PROFILER");

						// If the count is larger than the number of PROFILER elements, item
						// returns null, getChildNodes throws, and the catch below sets the failure
						// status and skips the remaining personal profilers.
						for (int j1 = 0; j1 < ucidcountTotal; j1++){
							Node nodeValue = profil.item(j1);
							NodeList childNodeValues = nodeValue.getChildNodes();

							// Each direct child of a PROFILER is matched by name, ignoring case.
							// Unknown names are skipped, and a repeated name overwrites the
							// earlier value.
							for (int k1 = 0; k1 < childNodeValues.getLength(); k1++){
								Node perlsonalProfilersAttribs = childNodeValues.item(k1);
								String profilerName = perlsonalProfilersAttribs.getNodeName();

								if(profilerName.equalsIgnoreCase("UCID")){
									System.out.println("tha value of "+profilerName+" : "+perlsonalProfilersAttribs.getTextContent());
									personalUcid = perlsonalProfilersAttribs.getTextContent();
								}
								if(profilerName.equalsIgnoreCase("PROFILER_TYPE")){
									System.out.println("tha value of "+profilerName+" : "+perlsonalProfilersAttribs.getTextContent());
									personalProfilerType = perlsonalProfilersAttribs.getTextContent();
								}
								if(profilerName.equalsIgnoreCase("PROFILER_RIGHTS")){
									System.out.println("tha value of "+profilerName+" : "+perlsonalProfilersAttribs.getTextContent());
									personalProfilerRights = perlsonalProfilersAttribs.getTextContent();
								}
								if(profilerName.equalsIgnoreCase("DATE_STAMP")){
									System.out.println("tha value of "+profilerName+" : "+perlsonalProfilersAttribs.getTextContent());
									// Most personal fields turn empty text into a single space
									// instead of keeping an empty string. The exceptions are
									// FIRST_NAME, which is stored as it came, PICTURE, which
									// becomes empty, and the video tags, which stay empty.
									if(perlsonalProfilersAttribs.getTextContent().equals("")) {
										personalDateStamp = " ";
										System.out.println("null value from the database");
									}
									else{
										personalDateStamp = perlsonalProfilersAttribs.getTextContent();
									}
								}
								if(profilerName.equalsIgnoreCase("PROFILER_STATUS")){
									System.out.println("tha value of "+profilerName+" : "+perlsonalProfilersAttribs.getTextContent());
									personalProfilerStatus = perlsonalProfilersAttribs.getTextContent();
								}   
								// PERSONAL holds nested sections, each handled by its own inner
								// loop: NAME, ADDRESS, TEL_NUMBERS, EMAILS, SOCIAL, INTERESTS,
								// OTHER_INFORMATION and YOUTUBE.
								if(profilerName.equalsIgnoreCase("PERSONAL")){
									NodeList childNodeValuesPer = perlsonalProfilersAttribs.getChildNodes();
									int count1 = childNodeValuesPer.getLength();
									System.out.println("the count: "+count1);
									for (int k3 = 0; k3 < childNodeValuesPer.getLength(); k3++){
										Node perlsonalProfSizes = childNodeValuesPer.item(k3);
										String n1 = perlsonalProfSizes.getNodeName();
										if(n1.equalsIgnoreCase("NAME")){
											NodeList childNodeName = perlsonalProfSizes.getChildNodes();
											for (int k4 = 0; k4 < childNodeName.getLength(); k4++){
												Node perlsonalProfSizesName = childNodeName.item(k4);
												String firstN = perlsonalProfSizesName.getNodeName();
												// The first name is copied even when empty, so it
												// can be an empty string where middle and last names
												// would hold a space.
												if(firstN.equalsIgnoreCase("FIRST_NAME")){
													personalFirstName = perlsonalProfSizesName.getTextContent();
													System.out.println("the first name: "+perlsonalProfSizesName.getTextContent());
												}
												if(firstN.equalsIgnoreCase("MIDDLE_NAME")){
													if(perlsonalProfSizesName.getTextContent().equals("")) {
														personalMiddleName = " ";
													}
													else{
														personalMiddleName = perlsonalProfSizesName.getTextContent();
														System.out.println("the middle name: "+perlsonalProfSizesName.getTextContent());
													}
												}
												if(firstN.equalsIgnoreCase("LAST_NAME")){
													if(perlsonalProfSizesName.getTextContent().equals("")) {
														personalLastName = " ";
													}
													else{
														personalLastName = perlsonalProfSizesName.getTextContent();
														System.out.println("the last name: "+perlsonalProfSizesName.getTextContent());
													}
												}           	              			    
											}
										} 
										if(n1.equalsIgnoreCase("ADDRESS")){
											if(perlsonalProfSizes.getTextContent().equals("")) {
												personalAddress = " ";
											}
											else{
												System.out.println("the value of "+n1+" : "+perlsonalProfSizes.getTextContent());
												personalAddress = perlsonalProfSizes.getTextContent(); 
											}     
										}     
										// Phone types and phone values arrive as two separate text
										// elements, and each is stored as one string without
										// splitting.
										if(n1.equalsIgnoreCase("TEL_NUMBERS")){
											NodeList childNodeTno = perlsonalProfSizes.getChildNodes();
											System.out.println("the count: "+count1);
											System.out.println("length of childs under TEL_NUMBERS: "+childNodeTno.getLength());
											for (int k5 = 0; k5 < childNodeTno.getLength(); k5++){
												Node perlsonalProfSizesPhone = childNodeTno.item(k5);
												String phoneN = perlsonalProfSizesPhone.getNodeName();
												System.out.println("the child name: "+phoneN);
												if(phoneN.equalsIgnoreCase("PHONE_TYPE")){
													if(perlsonalProfSizesPhone.getTextContent().equals("")) {
														personalPhoneType = " ";
													}
													else{
														personalPhoneType = perlsonalProfSizesPhone.getTextContent();
														System.out.println("the phone types are: "+perlsonalProfSizesPhone.getTextContent());
													}
												}
												if(phoneN.equalsIgnoreCase("PHONE_VALUES")){
													if(perlsonalProfSizesPhone.getTextContent().equals("")) {
														personalPhoneValues = " ";
													}
													else{
														personalPhoneValues = perlsonalProfSizesPhone.getTextContent();
														System.out.println("the phone values are "+perlsonalProfSizesPhone.getTextContent());
													}
												}
											}
										}  
										if(n1.equalsIgnoreCase("EMAILS")){
											NodeList childNodeTno = perlsonalProfSizes.getChildNodes();
											for (int k6 = 0; k6 < childNodeTno.getLength(); k6++){
												Node emailstag = childNodeTno.item(k6);
												String EmailsTag = emailstag.getNodeName();
												// Only PERSONAL_EMAIL1 is read into personalEmail;
												// any other numbered email tag is ignored.
												if(EmailsTag.equalsIgnoreCase("PERSONAL_EMAIL1")){
													if(emailstag.getTextContent().equals("")) {
														personalEmail = " ";
													}
													else{
														personalEmail = emailstag.getTextContent();
														System.out.println("the personal email: "+emailstag.getTextContent());
													}
												}
												if(EmailsTag.equalsIgnoreCase("EMAIL_TYPE")){
													if(emailstag.getTextContent().equals("")) {
														personalEmailType = " ";
													}
													else{
														personalEmailType = emailstag.getTextContent();
														System.out.println("the email types are: "+emailstag.getTextContent());
													}
												}
												if(EmailsTag.equalsIgnoreCase("EMAIL_VALUES")){
													if(emailstag.getTextContent().equals("")) {
														personalEmailValues = " ";
													}
													else{
														personalEmailValues = emailstag.getTextContent();
														System.out.println("the email values are: "+emailstag.getTextContent());
													}
												}
											}
										}
										if(n1.equalsIgnoreCase("SOCIAL")){
											NodeList childNodeTno = perlsonalProfSizes.getChildNodes();
											for (int k7 = 0; k7 < childNodeTno.getLength(); k7++){
												Node SOCIALstag = childNodeTno.item(k7);
												String SocialTag = SOCIALstag.getNodeName();
												if(SocialTag.equalsIgnoreCase("WEBSITE")){
													if(SOCIALstag.getTextContent().equals("")) {
														personalWebsite = " ";
													}
													else{
														personalWebsite = SOCIALstag.getTextContent();
														System.out.println("the website: "+SOCIALstag.getTextContent());
													}
												}
												if(SocialTag.equalsIgnoreCase("BLOG")){
													if(SOCIALstag.getTextContent().equals("")) {
														personalBlog = " ";
													}
													else{
														personalBlog = SOCIALstag.getTextContent();
														System.out.println("the blog: "+SOCIALstag.getTextContent());
													}
												}
												// IM and NETWORKS each nest one more level, and
												// their child values go straight into single fields,
												// so only the last entry of a repeated child is
												// kept.
												if(SocialTag.equalsIgnoreCase("IM")){
													NodeList childNodeTnoIm = SOCIALstag.getChildNodes();
													for (int k8 = 0; k8 < childNodeTnoIm.getLength(); k8++){
														Node SOCIALstagIm = childNodeTnoIm.item(k8);
														String SocialTagS = SOCIALstagIm.getNodeName();
														if(SocialTagS.equalsIgnoreCase("IM_NAME")){
															if(SOCIALstagIm.getTextContent().equals("")) {
																personalImName = " ";
															}
															else{
																personalImName = SOCIALstagIm.getTextContent();
																System.out.println("the IM name: "+SOCIALstagIm.getTextContent());
															}
														}
														if(SocialTagS.equalsIgnoreCase("IM_VALUE")){
															if(SOCIALstagIm.getTextContent().equals("")) {
																personalImValue = " ";
															}
															else{
																personalImValue = SOCIALstagIm.getTextContent();
																System.out.println("the Im_value: "+SOCIALstagIm.getTextContent());
															}
														}
													}
												}
												if(SocialTag.equalsIgnoreCase("NETWORKS")){
													NodeList childNodeTnoNet = SOCIALstag.getChildNodes();
													for (int k9 = 0; k9 < childNodeTnoNet.getLength(); k9++){
														Node SOCIALstagNet = childNodeTnoNet.item(k9);
														String SocialTagN = SOCIALstagNet.getNodeName();
														if(SocialTagN.equalsIgnoreCase("NET_STATUS")){
															if(SOCIALstagNet.getTextContent().equals("")) {
																personalNetStatus = " ";
															}
															else{
																personalNetStatus = SOCIALstagNet.getTextContent();
																System.out.println("the net status: "+SOCIALstagNet.getTextContent());
															}
														}
														if(SocialTagN.equalsIgnoreCase("NET_NAME")){
															if(SOCIALstagNet.getTextContent().equals("")) {
																personalNetName = " ";
															}
															else{
																personalNetName = SOCIALstagNet.getTextContent();
																System.out.println("the net name: "+SOCIALstagNet.getTextContent());
															}
														}
														if(SocialTagN.equalsIgnoreCase("NET_URL")){
															if(SOCIALstagNet.getTextContent().equals("")) {
																personalNetUrl = " ";
															}
															else{
																personalNetUrl = SOCIALstagNet.getTextContent();
																System.out.println("the net url: "+SOCIALstagNet.getTextContent());
															}
														}
													}
												}
											}
										}
										if(n1.equalsIgnoreCase("INTERESTS")){
											NodeList childNodeTnoPlatform = perlsonalProfSizes.getChildNodes();
											for (int k10 = 0; k10 < childNodeTnoPlatform.getLength(); k10++){
												Node SOCIALstagPlat = childNodeTnoPlatform.item(k10);
												String SocialTagP = SOCIALstagPlat.getNodeName();
												// FAVORITE_CLUB nests SPORT and CLUB, which fill two
												// separate fields.
												if(SocialTagP.equalsIgnoreCase("FAVORITE_CLUB")){
													NodeList childNodeTnoClb = SOCIALstagPlat.getChildNodes();
													for (int k11 = 0; k11 < childNodeTnoClb.getLength(); k11++){
														Node SOCIALstagClb = childNodeTnoClb.item(k11);
														String SocialTagC = SOCIALstagClb.getNodeName();
														if(SocialTagC.equalsIgnoreCase("SPORT")){
															if(SOCIALstagClb.getTextContent().equals("")) {
																personalSport = " ";
															}
															else{
																personalSport = SOCIALstagClb.getTextContent();
																System.out.println("the child name: "+SOCIALstagClb.getTextContent());
															}
														}

														if(SocialTagC.equalsIgnoreCase("CLUB")){
															if(SOCIALstagClb.getTextContent().equals("")) {
																personalClub = " ";
															}
															else{
																personalClub = SOCIALstagClb.getTextContent();
																System.out.println("the child name: "+SOCIALstagClb.getTextContent());
															}
														}
													}
												}
												if(SocialTagP.equalsIgnoreCase("LANGUAGES_SPOKEN")){
													if(SOCIALstagPlat.getTextContent().equals("")) {
														personalLanguages = " ";
													}
													else{
														personalLanguages = SOCIALstagPlat.getTextContent();
														System.out.println("the language: "+SOCIALstagPlat.getTextContent());
													}
												}
												if(SocialTagP.equalsIgnoreCase("HOBBIES")){
													if(SOCIALstagPlat.getTextContent().equals("")) {
														personalHobbies = " ";
													}
													else{
														personalHobbies = SOCIALstagPlat.getTextContent();
														System.out.println("the hobbies: "+SOCIALstagPlat.getTextContent());
													}
												}
											}
										}
										// OTHER_INFORMATION carries both profile details and the
										// picture fields, and reaching PICTURE_DATE_STAMP can
										// start a picture download before the record itself is
										// stored.
										if(n1.equalsIgnoreCase("OTHER_INFORMATION")){
											NodeList info = perlsonalProfSizes.getChildNodes();                        
											for (int k = 0; k < info.getLength(); k++){
												Node infoVal = info.item(k);
												String attri = infoVal.getNodeName();
												if(attri.equalsIgnoreCase("SEX")){
													if(infoVal.getTextContent().equals("")) {
														personalSex = " ";
													}
													else{
														personalSex =infoVal.getTextContent();
														System.out.println("sex: "+infoVal.getTextContent());
													}
												}
												if(attri.equalsIgnoreCase("JOB_TITLE")){
													if(infoVal.getTextContent().equals("")) {
														personalJobTitle = " ";
													}
													else{
														personalJobTitle = infoVal.getTextContent();
														System.out.println("the child name: "+infoVal.getTextContent());
													}
												}   
												if(attri.equalsIgnoreCase("UNIVERSITY")){
													if(infoVal.getTextContent().equals("")) {
														personalUniversity = " ";
													}
													else{
														personalUniversity= infoVal.getTextContent();
														System.out.println("the university: "+infoVal.getTextContent());
													}
												}
												if(attri.equalsIgnoreCase("DATE_BIRTH")){
													if(infoVal.getTextContent().equals("")) {
														personalBirthDate = " ";
													}
													else{
														personalBirthDate = infoVal.getTextContent();
														System.out.println("the child name: "+infoVal.getTextContent());
													}
												}
												if(attri.equalsIgnoreCase("CITY_BORN")){
													if(infoVal.getTextContent().equals("")) {
														personalCityBorn = " ";
													}
													else{
														personalCityBorn = infoVal.getTextContent();
														System.out.println("the city born: "+infoVal.getTextContent());
													}   
												}
												if(attri.equalsIgnoreCase("COUNTRY_BORN")){
													if(infoVal.getTextContent().equals("")) {
														personalCountryBorn = " ";
													}
													else{
														personalCountryBorn = infoVal.getTextContent();
														System.out.println("the country born: "+infoVal.getTextContent());
													}   
												}   
												if(attri.equalsIgnoreCase("NATIONALITY")){
													if(infoVal.getTextContent().equals("")) {
														personalNationality = " ";
													}
													else{
														personalNationality = infoVal.getTextContent();
														System.out.println("the nationality: "+infoVal.getTextContent());
													}   
												}
												if(attri.equalsIgnoreCase("PICTURE")){
													// Whitespace-only text also counts as empty here
													// because of trim, and the extension becomes an
													// empty string rather than a space.
													if(infoVal.getTextContent().trim().equals("")) {
														personalPictureExt = "";
													}
													else{
														personalPictureExt = infoVal.getTextContent();
														System.out.println("the picture inside if: "+infoVal.getTextContent());
													}   
												} 
												if(attri.equalsIgnoreCase("EMPLOYER")){
													if(infoVal.getTextContent().equals("")) {
														personalEmployer = " ";
													}
													else{
														personalEmployer = infoVal.getTextContent();
														System.out.println("the employer: "+infoVal.getTextContent());
													}   
												}
												if(attri.equalsIgnoreCase("PROFILER_TEMPLATE")){
													if(infoVal.getTextContent().equals("")) {
														personalProfilerTemplate = " ";
													}
													else{
														personalProfilerTemplate = infoVal.getTextContent();
														System.out.println("the profiler template: "+infoVal.getTextContent());
													}   
												}
												if(attri.equalsIgnoreCase("PICTURE_DATE_STAMP")){
													if(infoVal.getTextContent().equals("")){
														personalPictureDateStamp = " ";
													}
													else {
														personalPictureDateStamp = infoVal.getTextContent();
														// The check is skipped when the extension is NO,
														// ignoring case. personalPictureChanged is set only
														// for ucids whose length is neither 8 nor 11, so for
														// other ucid lengths this reads a value left from an
														// earlier call.
														if(!personalPictureExt.equalsIgnoreCase("NO")){
															checkPictureChanged(personalPictureDateStamp, personalUcid);
															if(personalPictureChanged.equalsIgnoreCase("YES")){
																// Example: with ucid AB12 and extension jpg, the URL
																// is MainActivity.baseUrl followed by
																// /personal/my_profiler/upload/AB12.jpg. The
																// download runs on a new thread, and parsing
																// continues at once without waiting.
																String pictureUrl = MainActivity.baseUrl +"/personal/my_profiler/upload/"+ personalUcid + "." + personalPictureExt;
																System.out.println("pic url"+ pictureUrl);
																fetchPictureAsync(pictureUrl);
															}
														}
													}
												}
											}
										}
										if(n1.equalsIgnoreCase("YOUTUBE")){
											NodeList childNodeYou = perlsonalProfSizes.getChildNodes();
											for (int k12 = 0; k12 < childNodeYou.getLength(); k12++){
												Node emailstagYou = childNodeYou.item(k12);
												String YouTubeTag = emailstagYou.getNodeName();
												if(YouTubeTag.equalsIgnoreCase("VIDEO_TITLE")){
													// Empty video title and URL stay as empty strings,
													// unlike most other personal fields.
													if(emailstagYou.getTextContent().equals("")){
														personalVideoTitle = "";
													}
													else{
														personalVideoTitle = emailstagYou.getTextContent();
														System.out.println("the personal email: "+emailstagYou.getTextContent());
													}
												}
												if(YouTubeTag.equalsIgnoreCase("VIDEO_URL")){
													if(emailstagYou.getTextContent().equals("")){
														personalVideoUrl = "";
													}
													else{
														personalVideoUrl = emailstagYou.getTextContent();
														System.out.println("the email types are: "+emailstagYou.getTextContent());
													}
												}
											}
										} 
									}
								}
							}
							// Runs once for each personal PROFILER after all of its children have
							// been read into the fields.
							profilerCount++;
							System.out.println("ucid: "+personalUcid);
							System.out.println("date stamp: "+personalDateStamp);
							currentProfilerType = "personal";
							// Selects every personal row and compares ucids in Java, matching
							// exactly and case-sensitively. The status and date columns are
							// returned but not compared.
							queryExistingProfiler("SELECT ucid,profiler_status,date_stamp from personal","personal",personalUcid);
							// An existing personal row is left as it is: only the flag is reset,
							// and nothing is updated. Only a ucid with no stored row gets an
							// insert.
							if(personalExists){
								personalExists = false;
							}
							else{
								storePersonalRecord();
							}
						}	

						System.out.println("Personal Profiler XML parser completed: ");

						// This status is set after the loop finishes, including when the count is
						// zero and no profiler was read.
						RefreshableListView.statusText="Updated sucessfully";     
					}    
					catch (Exception e) {
						// Any exception inside the personal branch stops the remaining personal
						// profilers and sets this status, but the loop still moves on to the next
						// group type, so commercial profilers are processed.
						RefreshableListView.statusText="Unable to update";			                  
						System.out.println("error in parsing the values of personal profilers restore"+e);
					}  
				}

				// Commercial branch. The reply is parsed again, but that PROFILER list is only
				// logged. The profilers actually read are the first ucidcountTotal children of
				// this COMMERCIAL_PROFILERS element.
				if(type.equalsIgnoreCase("COMMERCIAL_PROFILERS")){
					System.out.println("commercial profiler is there:"+ucidcountTotal);
					try {
						DocumentBuilderFactory dbf1 = newSafeDocumentBuilderFactory();
						DocumentBuilder db1 = dbf1.newDocumentBuilder();
						InputSource is1 = new InputSource(new StringReader(responseXml));
						Document doc1 = db1.parse(is1);
						Element profile1 = doc1.getDocumentElement();
						NodeList profil1 = profile1.getElementsByTagName("PROFILER");

						System.out.println("total length: "+profil1.getLength());

						for (int j2 = 0; j2 < ucidcountTotal; j2++){
							// Children of the group element are read by index, so they must all be
							// PROFILER elements with no whitespace text between them; a count
							// larger than the number of children makes item return null and
							// throws.
							NodeList childNodeValues2 = IndividProfTypeChld.item(j2).getChildNodes();

							for (int k9 = 0; k9 < childNodeValues2.getLength(); k9++){
								Node perlsonalProfilersAttribs1 = childNodeValues2.item(k9);
								String profilerName1 = perlsonalProfilersAttribs1.getNodeName();
								if(profilerName1.equalsIgnoreCase("UCID")){
									System.out.println("tha value of "+profilerName1+" : "+perlsonalProfilersAttribs1.getTextContent());
									businessUcid = perlsonalProfilersAttribs1.getTextContent();
								}
								if(profilerName1.equalsIgnoreCase("PROFILER_TYPE")){
									System.out.println("tha value of "+profilerName1+" : "+perlsonalProfilersAttribs1.getTextContent());
									businessProfilerType = perlsonalProfilersAttribs1.getTextContent();
								}
								if(profilerName1.equalsIgnoreCase("PROFILER_RIGHTS")){
									System.out.println("tha value of "+profilerName1+" : "+perlsonalProfilersAttribs1.getTextContent());
									businessProfilerRights = perlsonalProfilersAttribs1.getTextContent();
								}
								// Commercial fields also turn empty text into a single space,
								// apart from PROFILER_STATUS, which becomes null, and the website,
								// recommend and POS values, which become empty strings.
								if(profilerName1.equalsIgnoreCase("DATE_STAMP")){
									if(perlsonalProfilersAttribs1.getTextContent().equals("")) {
										businessDateStamp = " ";
									}
									else{
										System.out.println("tha value of "+profilerName1+" : "+perlsonalProfilersAttribs1.getTextContent());
										businessDateStamp = perlsonalProfilersAttribs1.getTextContent();
									}
								}
								if(profilerName1.equalsIgnoreCase("PROFILER_STATUS")){
									if(perlsonalProfilersAttribs1.getTextContent().equals("")) {
										// An empty status becomes null, so the record holds null
										// at position 4 rather than a space.
										businessProfilerStatus = null;
									}
									else{
										System.out.println("tha value of "+profilerName1+" : "+perlsonalProfilersAttribs1.getTextContent());
										businessProfilerStatus = perlsonalProfilersAttribs1.getTextContent();
									}
								}
								// BUSINESS_HEADER holds the colours, the picture extension and the
								// picture date stamp.
								if(profilerName1.equalsIgnoreCase("BUSINESS_HEADER")){
									NodeList childNodeValuesBH = perlsonalProfilersAttribs1.getChildNodes();
									int count4 = childNodeValuesBH.getLength();
									System.out.println("the count: "+count4);
									for (int k21 = 0; k21 < childNodeValuesBH.getLength(); k21++){
										Node perlsonalProfilersAttribs11 = childNodeValuesBH.item(k21);
										String profilerName2 = perlsonalProfilersAttribs11.getNodeName();
										if(profilerName2.equalsIgnoreCase("TEXT_COLOR")){
											if(perlsonalProfilersAttribs11.getTextContent().equals("")) {
												businessTextColor = " ";
											}
											else{
												System.out.println("the value of "+profilerName2+" : "+perlsonalProfilersAttribs11.getTextContent());
												businessTextColor = perlsonalProfilersAttribs11.getTextContent();
											}
										} 		          	              		 
										if(profilerName2.equalsIgnoreCase("BG_COLOR")){	
											if(perlsonalProfilersAttribs11.getTextContent().equals("")) {
												businessBgColor = " ";
											}
											else{
												System.out.println("the value of "+profilerName2+" : "+perlsonalProfilersAttribs11.getTextContent());
												businessBgColor = perlsonalProfilersAttribs11.getTextContent();
											}
										}

										if(profilerName2.equalsIgnoreCase("PICTURE")){
											if(perlsonalProfilersAttribs11.getTextContent().equals("")) {
												businessPicture = " ";
											}
											else{
												businessPicture = perlsonalProfilersAttribs11.getTextContent();
												System.out.println("the picture: "+perlsonalProfilersAttribs11.getTextContent());

												// Business pictures are downloaded whenever the
												// extension is not NO, without comparing date stamps
												// as the personal path does. The URL uses
												// businessUcid, so UCID must come before
												// BUSINESS_HEADER, or the previous profiler's ucid
												// goes into the URL.
												if(!businessPicture.equalsIgnoreCase("NO")){
													pictureUcid = businessUcid;
													// The local variable shadows the field, so the
													// extension is read through the class name. Example:
													// ucid 1A2B3C4D with extension png gives
													// MainActivity.baseUrl followed by
													// /business/my_profiler/upload/1A2B3C4D.png.
													String businessPicture = MainActivity.baseUrl +"/business/my_profiler/upload/"+ businessUcid + "." +
															ProfilerSyncService.businessPicture;
													fetchPictureAsync(businessPicture);
												}
												else{
													businessPictureFlag=false;
												}
											}
										}
										// The picture date stamp is stored at position 5 but is
										// not used to decide the download above.
										if(profilerName2.equalsIgnoreCase("PICTURE_DATE_STAMP")){	
											if(perlsonalProfilersAttribs11.getTextContent().equals("")) {
												businessPictureDateStamp = " ";
											}
											else{
												System.out.println("the value of "+profilerName2+" : "+perlsonalProfilersAttribs11.getTextContent());
												businessPictureDateStamp = perlsonalProfilersAttribs11.getTextContent();
											}
										}
									}
								}	
								// BUSINESS holds the name, type, representative, title and
								// description. The description is placed at position 40, away from
								// the other header fields.
								if(profilerName1.equalsIgnoreCase("BUSINESS")){
									NodeList childNodeValuesBH = perlsonalProfilersAttribs1.getChildNodes();
									int count4 = childNodeValuesBH.getLength();
									System.out.println("the count: "+count4);
									for (int k21 = 0; k21 < childNodeValuesBH.getLength(); k21++){
										Node perlsonalProfilersAttribs11 = childNodeValuesBH.item(k21);
										String profilerName2 = perlsonalProfilersAttribs11.getNodeName();
										if(profilerName2.equalsIgnoreCase("BUSINESS_NAME")){	
											if(perlsonalProfilersAttribs11.getTextContent().equals("")) {
												businessName = " ";
											}
											else{
												System.out.println("the value of "+profilerName2+" : "+perlsonalProfilersAttribs11.getTextContent());
												businessName = perlsonalProfilersAttribs11.getTextContent();
											}
										}

										if(profilerName2.equalsIgnoreCase("BUSINESS_TYPE")){
											if(perlsonalProfilersAttribs11.getTextContent().equals("")) {
												businessType = " ";
											}
											else{
												System.out.println("the value of "+profilerName2+" : "+perlsonalProfilersAttribs11.getTextContent());
												businessType = perlsonalProfilersAttribs11.getTextContent();
											}
										}
										if(profilerName2.equalsIgnoreCase("REPRESENTATIVE")){
											if(perlsonalProfilersAttribs11.getTextContent().equals("")) {
												businessRepresentative = " ";
											}
											else{
												System.out.println("the value of "+profilerName2+" : "+perlsonalProfilersAttribs11.getTextContent());
												businessRepresentative = perlsonalProfilersAttribs11.getTextContent();
											}
										}
										if(profilerName2.equalsIgnoreCase("TITLE")){
											if(perlsonalProfilersAttribs11.getTextContent().equals("")) {
												businessTitle = " ";
											}
											else{
												System.out.println("the value of "+profilerName2+" : "+perlsonalProfilersAttribs11.getTextContent());
												businessTitle = perlsonalProfilersAttribs11.getTextContent();
											}
										}
										if(profilerName2.equalsIgnoreCase("BUSINESS_DESC")){
											if(perlsonalProfilersAttribs11.getTextContent().equals("")) {
												businessDescription = " ";
											}
											else{
												System.out.println("the value of "+profilerName2+" : "+perlsonalProfilersAttribs11.getTextContent());
												businessDescription = perlsonalProfilersAttribs11.getTextContent();
												System.out.println("bus DEssss VAL:"+perlsonalProfilersAttribs11.getTextContent());
											}
										}
									}	
								}
								// Phone types and values are each stored as one string at
								// positions 13 and 14.
								if(profilerName1.equalsIgnoreCase("TEL_NUMBERS")){
									NodeList childNodeTno = perlsonalProfilersAttribs1.getChildNodes();
									int count5 = childNodeTno.getLength();
									System.out.println("the count: "+count5);
									for (int k21 = 0; k21 < childNodeTno.getLength(); k21++){
										Node perlsonalProfilersAttribs12 = childNodeTno.item(k21);
										String profilerName3 = perlsonalProfilersAttribs12.getNodeName();
										if(profilerName3.equalsIgnoreCase("PHONE_TYPE")){	
											if(perlsonalProfilersAttribs12.getTextContent().equals("")) {
												businessPhoneType = " ";
											}
											else{
												System.out.println("the value of "+profilerName3+" : "+perlsonalProfilersAttribs12.getTextContent());
												businessPhoneType = perlsonalProfilersAttribs12.getTextContent();
											}
										}
										if(profilerName3.equalsIgnoreCase("PHONE_VALUES")){	
											if(perlsonalProfilersAttribs12.getTextContent().equals("")) {
												businessPhoneValues = " ";
											}
											else{
												System.out.println("the value of "+profilerName3+" : "+perlsonalProfilersAttribs12.getTextContent());
												businessPhoneValues = perlsonalProfilersAttribs12.getTextContent();
											}
										}
									}										    
								} 
								if(profilerName1.equalsIgnoreCase("EMAILS")){
									NodeList childNodeTno = perlsonalProfilersAttribs1.getChildNodes();
									int count6 = childNodeTno.getLength();
									System.out.println("the count: "+count6);
									for (int k22 = 0; k22 < childNodeTno.getLength(); k22++){
										Node perlsonalProfilersAttribs13 = childNodeTno.item(k22);
										String profilerName4 = perlsonalProfilersAttribs13.getNodeName();
										if(profilerName4.equalsIgnoreCase("EMAIL_TYPE")){	
											if(perlsonalProfilersAttribs13.getTextContent().equals("")) {
												businessEmailType = " ";
											}
											else{
												System.out.println("the value of "+profilerName4+" : "+perlsonalProfilersAttribs13.getTextContent());
												businessEmailType = perlsonalProfilersAttribs13.getTextContent();
											}
										}
										if(profilerName4.equalsIgnoreCase("EMAIL_VALUES")){	
											if(perlsonalProfilersAttribs13.getTextContent().equals("")) {
												businessEmailValues = " ";
											}
											else{
												System.out.println("the value of "+profilerName4+" : "+perlsonalProfilersAttribs13.getTextContent());
												businessEmailValues = perlsonalProfilersAttribs13.getTextContent();
											}
										}
									}										    
								}
								// ADDRESS is a direct child of PROFILER here, whereas in personal
								// profilers it sits inside PERSONAL.
								if(profilerName1.equalsIgnoreCase("ADDRESS")){
									if(perlsonalProfilersAttribs1.getTextContent().equals("")) {
										businessAddress = " ";
									}
									else{
										System.out.println("tha value of "+profilerName1+" : "+perlsonalProfilersAttribs1.getTextContent());
										businessAddress = perlsonalProfilersAttribs1.getTextContent();
									}
								} 

								// SOCIAL holds BLOG, WEBSITE, NETWORKS and IM; WEBSITE and the
								// other two nest one more level.
								if(profilerName1.equalsIgnoreCase("SOCIAL")){
									NodeList childNodeValuesSocial = perlsonalProfilersAttribs1.getChildNodes();
									int count7 = childNodeValuesSocial.getLength();
									System.out.println("the count: "+count7);
									for (int k23 = 0; k23 < childNodeValuesSocial.getLength(); k23++){
										Node perlsonalProfilersAttribs14 = childNodeValuesSocial.item(k23);
										String subTagTypes = perlsonalProfilersAttribs14.getNodeName();
										if(subTagTypes.equalsIgnoreCase("BLOG")){
											if(perlsonalProfilersAttribs14.getTextContent().equals("")) {
												businessBlog = " ";
											}
											else{
												businessBlog = perlsonalProfilersAttribs14.getTextContent();
												System.out.println("the net name: "+perlsonalProfilersAttribs14.getTextContent());
											}
										}

										// WEB_NAME and WEB_URL become empty strings when empty.
										// The name goes to position 39 and the URL to position 19.
										if(subTagTypes.equalsIgnoreCase("WEBSITE")){
											NodeList childNodeValuesWeb = perlsonalProfilersAttribs14.getChildNodes();
											for (int k24 = 0; k24 < childNodeValuesWeb.getLength(); k24++){
												Node perlsonalProfilersAttribs15 = childNodeValuesWeb.item(k24);
												String profilerName5 = perlsonalProfilersAttribs15.getNodeName();
												if(profilerName5.equalsIgnoreCase("WEB_NAME")){	
													if(perlsonalProfilersAttribs15.getTextContent().equals("")) {
														businessWebName = "";
													}
													else{
														businessWebName = perlsonalProfilersAttribs15.getTextContent();
														System.out.println("the business email: "+perlsonalProfilersAttribs15.getTextContent());
													}
												}
												if(profilerName5.equalsIgnoreCase("WEB_URL")){
													if(perlsonalProfilersAttribs15.getTextContent().equals("")) {
														businessWebUrl = "";
													}
													else{
														businessWebUrl = perlsonalProfilersAttribs15.getTextContent();
														System.out.println("the commercial web url are: "+perlsonalProfilersAttribs15.getTextContent());
													}
												}
											}
											System.out.println("web name and value: "+businessWebName+", "+businessWebUrl);
										}
										// Only NET_NAME and NET_URL are read for commercial
										// networks; there is no network status field as on the
										// personal side.
										if(subTagTypes.equalsIgnoreCase("NETWORKS")){
											NodeList childNodeTnoNet = perlsonalProfilersAttribs14.getChildNodes();
											for (int k12 = 0; k12 < childNodeTnoNet.getLength(); k12++){
												Node commercialProfAttribs1 = childNodeTnoNet.item(k12);
												String commercialProfAttribst1 = commercialProfAttribs1.getNodeName();
												if(commercialProfAttribst1.equalsIgnoreCase("NET_NAME")){
													if(commercialProfAttribs1.getTextContent().equals("")) {
														businessNetName = " ";
													}
													else{
														businessNetName = commercialProfAttribs1.getTextContent();
														System.out.println("the net name: "+commercialProfAttribs1.getTextContent());
													}
												}
												if(commercialProfAttribst1.equalsIgnoreCase("NET_URL")){
													if(commercialProfAttribs1.getTextContent().equals("")) {
														businessNetUrl = " ";
													}
													else{
														businessNetUrl = commercialProfAttribs1.getTextContent();
														System.out.println("the net url: "+commercialProfAttribs1.getTextContent());
													}
												}
											}
										}
										if(subTagTypes.equalsIgnoreCase("IM")){   
											NodeList childNodeTnoNet = perlsonalProfilersAttribs14.getChildNodes();
											for (int k12 = 0; k12 < childNodeTnoNet.getLength(); k12++){
												Node commercialProfAttribs1 = childNodeTnoNet.item(k12);
												String commercialProfAttribst1 = commercialProfAttribs1.getNodeName();
												if(commercialProfAttribst1.equalsIgnoreCase("IM_NAME")){
													if(commercialProfAttribs1.getTextContent().equals("")) {
														businessImName = " ";
													}
													else{
														businessImName = commercialProfAttribs1.getTextContent();
														System.out.println("the im name: "+commercialProfAttribs1.getTextContent());
													}
												}
												if(commercialProfAttribst1.equalsIgnoreCase("IM_VALUE")){
													if(commercialProfAttribs1.getTextContent().equals("")) {
														businessImValue = " ";
													}
													else{
														businessImValue = commercialProfAttribs1.getTextContent();
														System.out.println("the im value: "+commercialProfAttribs1.getTextContent());
													}
												}
											}
										}
									}
								}
								// Trading hours are stored as one string at position 24.
								if(profilerName1.equalsIgnoreCase("TRADING_HOURS")){
									if(perlsonalProfilersAttribs1.getTextContent().equals("")) {
										tradingHours = " ";
									}
									else {
										tradingHours = perlsonalProfilersAttribs1.getTextContent();
										System.out.println("the open line1: "+perlsonalProfilersAttribs1.getTextContent());
									}
								}

								// SERVICES and SERVICES_DESCRIPTION fill positions 33 and 34.
								if(profilerName1.equalsIgnoreCase("FACILITY_SERVICES")){
									NodeList childFacilityServices = perlsonalProfilersAttribs1.getChildNodes();
									int count23 = childFacilityServices.getLength();
									System.out.println("the count: "+count23);
									for (int k33 = 0; k33 < childFacilityServices.getLength(); k33++){
										Node commercialProfAttribsService = childFacilityServices.item(k33);
										String commercialProfAttribstService = commercialProfAttribsService.getNodeName();
										if(commercialProfAttribstService.equalsIgnoreCase("SERVICES")){
											if(commercialProfAttribsService.getTextContent().equals("")) {
												servicesName = " ";
											}
											else {
												servicesName = commercialProfAttribsService.getTextContent();
												System.out.println("the open line1: "+commercialProfAttribsService.getTextContent());
											}
										}
										if(commercialProfAttribstService.equalsIgnoreCase("SERVICES_DESCRIPTION")){
											if(commercialProfAttribsService.getTextContent().equals("")) {
												servicesDescription = " ";
											}
											else {
												servicesDescription = commercialProfAttribsService.getTextContent();
												System.out.println("the open line1: "+commercialProfAttribsService.getTextContent());
											}
										}
									}
								}
								// Only CUSTOM_TAG children of OTHER_INFORMATION are read. With
								// several custom tags, the last name and value seen are the ones
								// stored.
								if(profilerName1.equalsIgnoreCase("OTHER_INFORMATION")){
									NodeList childCustomTag = perlsonalProfilersAttribs1.getChildNodes();
									for (int kCT = 0; kCT < childCustomTag.getLength(); kCT++){
										Node commercialCustomTagAttribs = childCustomTag.item(kCT);
										String commercialProfAttribstCustomTag = commercialCustomTagAttribs.getNodeName();
										System.out.println("the value of Other information"+commercialProfAttribstCustomTag);
										if(commercialProfAttribstCustomTag.equalsIgnoreCase("CUSTOM_TAG")){
											NodeList childCustomTagNode = commercialCustomTagAttribs.getChildNodes();
											for (int kCT0 = 0; kCT0 < childCustomTagNode.getLength(); kCT0++){
												Node commercialCustomTagAttribs0 = childCustomTagNode.item(kCT0);
												String commercialProfCTAttribst1 = commercialCustomTagAttribs0.getNodeName();
												if(commercialProfCTAttribst1.equalsIgnoreCase("TAG_NAME")){
													if(commercialCustomTagAttribs0.getTextContent().equals("")) {
														tagName = " ";
													}
													else{
														tagName = commercialCustomTagAttribs0.getTextContent();
														System.out.println("the tag name: "+tagName);
													}
												}
												if(commercialProfCTAttribst1.equalsIgnoreCase("TAG_VALUE")){
													if(commercialCustomTagAttribs0.getTextContent().equals("")) {
														tagValue = " ";
													}
													else{
														tagValue = commercialCustomTagAttribs0.getTextContent();
														System.out.println("the tag value: "+tagValue);
													}
												}
											}
										}
									}
								}
								if(profilerName1.equalsIgnoreCase("INFORMATIVE")){
									NodeList childInformative = perlsonalProfilersAttribs1.getChildNodes();
									int count24 = childInformative.getLength();
									System.out.println("the count: "+count24);
									for (int kI = 0; kI < childInformative.getLength(); kI++){
										Node commercialProfAttribsInforms = childInformative.item(kI);
										String commercialProfAttribstInforms = commercialProfAttribsInforms.getNodeName();
										if(commercialProfAttribstInforms.equalsIgnoreCase("INFO_STATE")){
											if(commercialProfAttribsInforms.getTextContent().equals("")) {
												infoState = " ";
											}
											else {
												System.out.println("the value of "+commercialProfAttribstInforms+" : "+commercialProfAttribsInforms.getTextContent());
												infoState = commercialProfAttribsInforms.getTextContent();
											}
										}
										if(commercialProfAttribstInforms.equalsIgnoreCase("INFO_TEXT")){
											if(commercialProfAttribsInforms.getTextContent().equals("")) {
												infoText = " ";
											}
											else {
												System.out.println("the value of "+commercialProfAttribstInforms+" : "+commercialProfAttribsInforms.getTextContent());
												infoText = commercialProfAttribsInforms.getTextContent();
											}
										}
										// An empty INFO_DATE becomes the zero datetime text rather
										// than a space, and the same applies to SALES_DATE and
										// both parsed date stamps.
										if(commercialProfAttribstInforms.equalsIgnoreCase("INFO_DATE")){
											if(commercialProfAttribsInforms.getTextContent().equals("")) {
												infoDate = "0000-00-00 00:00:00";
											}
											else {
												System.out.println("the value of "+commercialProfAttribstInforms+" : "+commercialProfAttribsInforms.getTextContent());
												infoDate = commercialProfAttribsInforms.getTextContent();
											}
										}
										// This stamp is what loadCommercialStatus compares with
										// the stored info_date_stamp to decide whether the stored
										// info view status is kept.
										if(commercialProfAttribstInforms.equalsIgnoreCase("INFO_DATE_STAMP")){
											if(commercialProfAttribsInforms.getTextContent().equals("")) {
												parsedInfoDateStamp = "0000-00-00 00:00:00";
											}
											else {
												System.out.println("the value of "+commercialProfAttribstInforms+" : "+commercialProfAttribsInforms.getTextContent());
												parsedInfoDateStamp = commercialProfAttribsInforms.getTextContent();
											}
										}           
									}
								}
								// SALES fills positions 30 to 32 and the parsed sales stamp at 38.
								if(profilerName1.equalsIgnoreCase("SALES")){
									NodeList childSales = perlsonalProfilersAttribs1.getChildNodes();
									int count25 = childSales.getLength();
									System.out.println("the count: "+count25);
									for (int kS = 0; kS < childSales.getLength(); kS++){
										Node commercialProfAttribsSales = childSales.item(kS);
										String commercialProfAttribstSales = commercialProfAttribsSales.getNodeName();
										if(commercialProfAttribstSales.equalsIgnoreCase("SALES_STATE")){
											if(commercialProfAttribsSales.getTextContent().equals("")) {
												salesState = " ";
											}
											else {
												System.out.println("the value of "+commercialProfAttribstSales+" : "+	commercialProfAttribsSales.getTextContent());
												salesState = commercialProfAttribsSales.getTextContent();
											}
										}
										if(commercialProfAttribstSales.equalsIgnoreCase("SALES_DATE")){
											if(commercialProfAttribsSales.getTextContent().equals("")) {
												salesDate = "0000-00-00 00:00:00";
											}
											else {
												System.out.println("the value of "+commercialProfAttribstSales+" : "+	commercialProfAttribsSales.getTextContent());
												salesDate = commercialProfAttribsSales.getTextContent();
											}
										}
										if(commercialProfAttribstSales.equalsIgnoreCase("SALES_LENGTH")){
											if(commercialProfAttribsSales.getTextContent().equals("")) {
												salesLength = " ";
											}
											else {
												System.out.println("the value of "+commercialProfAttribstSales+" : "+	commercialProfAttribsSales.getTextContent());
												salesLength = commercialProfAttribsSales.getTextContent();
											}
										}
										if(commercialProfAttribstSales.equalsIgnoreCase("SALES_DATE_STAMP")){
											if(commercialProfAttribsSales.getTextContent().equals("")) {
												parsedSalesDateStamp = "0000-00-00 00:00:00";
											}
											else {
												System.out.println("the value of "+commercialProfAttribstSales+" : "+	commercialProfAttribsSales.getTextContent());
												parsedSalesDateStamp = commercialProfAttribsSales.getTextContent();
											}
										}
									} 
								}
								// RECOMMEND values become empty strings when empty and fill
								// positions 41 and 42.
								if(profilerName1.equalsIgnoreCase("RECOMMEND")){
									NodeList childRecommend = perlsonalProfilersAttribs1.getChildNodes();
									int count26 = childRecommend.getLength();
									System.out.println("the count rec: "+count26);
									for (int kR = 0; kR < childRecommend.getLength(); kR++){
										Node commercialProfAttribsRecommend = childRecommend.item(kR);
										String commercialProfAttribstRecommend = commercialProfAttribsRecommend.getNodeName();
										if(commercialProfAttribstRecommend.equalsIgnoreCase("BRANCHES_PRIBEVAN")){
											if(commercialProfAttribsRecommend.getTextContent().equals("")) {
												branchesPribevan = "";
											}
											else {
												System.out.println("the value of recomend "+commercialProfAttribstRecommend+" : "+	commercialProfAttribsRecommend.getTextContent());
												branchesPribevan = commercialProfAttribsRecommend.getTextContent();
											}
										}
										// The tag is matched exactly as spelled here, ignoring
										// case.
										if(commercialProfAttribstRecommend.equalsIgnoreCase("OTHER_BUSINES")){
											if(commercialProfAttribsRecommend.getTextContent().equals("")) {
												otherBusiness = "";
											}
											else {
												System.out.println("the value of recomend 1 "+commercialProfAttribstRecommend+" : "+	commercialProfAttribsRecommend.getTextContent());
												otherBusiness = commercialProfAttribsRecommend.getTextContent();
											}
										}
									}
								} 

								// POS values fill positions 43 to 47. The log line below runs once
								// for every child, not once per section.
								if(profilerName1.equalsIgnoreCase("POS")){
									NodeList childSales = perlsonalProfilersAttribs1.getChildNodes();
									int count25 = childSales.getLength();
									System.out.println("~ POS section start: "+count25);
									for (int kS = 0; kS < childSales.getLength(); kS++){
										Node commercialProfAttribsSales = childSales.item(kS);
										String commercialProfAttribstSales = commercialProfAttribsSales.getNodeName();
										if(commercialProfAttribstSales.equalsIgnoreCase("POINTS_CUSTOMER")){
											if(commercialProfAttribsSales.getTextContent().equals("")) {
												pointsCustomer = "";
											}
											else {
												System.out.println("~ POS section "+commercialProfAttribstSales+" : "+	commercialProfAttribsSales.getTextContent());
												pointsCustomer = commercialProfAttribsSales.getTextContent();
											}
										}
										if(commercialProfAttribstSales.equalsIgnoreCase("POINTS_RECOMMEND")){
											if(commercialProfAttribsSales.getTextContent().equals("")) {
												pointsRecommend = "";
											}
											else {
												System.out.println("~ POS section "+commercialProfAttribstSales+" : "+	commercialProfAttribsSales.getTextContent());
												pointsRecommend = commercialProfAttribsSales.getTextContent();
											}
										}              
										if(commercialProfAttribstSales.equalsIgnoreCase("MINIMUM_REDEEM")){
											if(commercialProfAttribsSales.getTextContent().equals("")) {
												minimumRedeem = "";
											}
											else {
												System.out.println("t~ POS section "+commercialProfAttribstSales+" : "+commercialProfAttribsSales.getTextContent());
												minimumRedeem = commercialProfAttribsSales.getTextContent();
											}
										}     
										if(commercialProfAttribstSales.equalsIgnoreCase("POS_CURRENCY")){
											if(commercialProfAttribsSales.getTextContent().equals("")) {
												posCurrency = "";
											}
											else {
												System.out.println("~ POS section "+commercialProfAttribstSales+" : "+	commercialProfAttribsSales.getTextContent());
												posCurrency = commercialProfAttribsSales.getTextContent();
											}
										}              
										if(commercialProfAttribstSales.equalsIgnoreCase("LAST_UPDATE")){
											if(commercialProfAttribsSales.getTextContent().equals("")) {
												posLastUpdate = "";
											}
											else {
												System.out.println("~ POS section "+commercialProfAttribstSales+" : "+commercialProfAttribsSales.getTextContent());
												posLastUpdate = commercialProfAttribsSales.getTextContent();
											}
										}
										System.out.println("~ points get conn."+ProfilerSyncService.businessUcid+", "+ProfilerSyncService.posCurrency+", "+ProfilerSyncService.pointsCustomer+", "+ProfilerSyncService.pointsRecommend);
									} 
								} 

								// Stored as raw text, so an empty MENU_FLAG stays empty.
								if(profilerName1.equalsIgnoreCase("MENU_FLAG")){
									menuFlag = perlsonalProfilersAttribs1.getTextContent();
								}
								// Stamp values are copied without any empty-text replacement.
								if(profilerName1.equalsIgnoreCase("STAMP")){
									NodeList stampNodes = perlsonalProfilersAttribs1.getChildNodes();
									for (int kS = 0; kS < stampNodes.getLength(); kS++){
										String stampName = stampNodes.item(kS).getNodeName();
										if(stampName.equalsIgnoreCase("STAMP_TYPE")) stampType = stampNodes.item(kS).getTextContent();
										if(stampName.equalsIgnoreCase("STAMP_REWARD")) stampReward = stampNodes.item(kS).getTextContent();
										if(stampName.equalsIgnoreCase("STAMP_CONDITION")) stampCondition = stampNodes.item(kS).getTextContent();
									}
								}
							}
							// Runs once for each commercial PROFILER after all of its children
							// have been read.
							profilerCount++;
							currentProfilerType = "commercial";
							// Matches only an ACTIVE row of type BUSINESS with this ucid.
							// sqlEscapeString quotes the value and doubles any quote inside it, so
							// O'K becomes 'O''K'.
							String valueOne = "SELECT ucid from commercial where ucid ="+DatabaseUtils.sqlEscapeString(businessUcid)+" AND profiler_type='BUSINESS' AND profiler_status='ACTIVE'";
							queryExistingProfiler(valueOne,currentProfilerType,businessUcid);
							// With an active row the stored record is updated. For one particular
							// ucid a second query looks for an INACTIVE row instead. Every other
							// ucid without an active row is inserted as new.
							if(commercialExists){
								commercialExists = false;
								updateCommercialRecord();
							}
							// this profiler is updated even when it is inactive
							else if(businessUcid.equalsIgnoreCase("5VG7I3L7")){
								// If this ucid has neither an active nor an inactive row, nothing
								// is inserted or updated for it.
								currentProfilerType = "commercial";
								String valueOne1 = "SELECT ucid from commercial where ucid ="+DatabaseUtils.sqlEscapeString(businessUcid)+" AND profiler_type='BUSINESS' AND profiler_status='INACTIVE'";
								System.out.println("~ mmmee0."+commercialExists);
								queryExistingProfiler(valueOne1,currentProfilerType,businessUcid);
								if(commercialExists){
									commercialExists = false;
									updateCommercialRecord();
								}
							}
							else{
								// An insert also happens when an inactive or non-BUSINESS row with
								// this ucid already exists, because the query above only matches
								// active business rows.
								storeCommercialRecord();
							}
						}

						System.out.println("Commercial Profiler XML parser completed: ");

					}    
					catch (Exception e) {

						// A commercial failure stops the remaining commercial profilers but leaves
						// the status text as the personal branch or an earlier call set it.
						System.out.println("error in parsing the commercial xml file: "+e);

					}	
				}  
				}
			}
			}
		}         
		catch (org.ksoap2.SoapFault e) {
			// Every listed failure sets the same status text. Exceptions not listed here, such as
			// NumberFormatException from a count attribute, propagate to the caller.
			RefreshableListView.statusText="Unable to update";
			e.printStackTrace();
		} catch (IOException e) {
			RefreshableListView.statusText="Unable to update";
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			RefreshableListView.statusText="Unable to update";
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			RefreshableListView.statusText="Unable to update";
			e.printStackTrace();
		} catch (SAXException e) {
			RefreshableListView.statusText="Unable to update";
			e.printStackTrace();
		}
		
	}

	// Rejects DOCTYPE declarations and external entities where the parser supports these features
	private static DocumentBuilderFactory newSafeDocumentBuilderFactory() {
		// Each feature is tried separately, and the factory is returned even when the parser
		// rejects the features.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		// Both entity features are set in one try, so if the first is rejected the second is never
		// attempted.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// features not supported by this parser
		}
		return factory;
	}
	
	/**
	 * Builds and inserts one personal row. Any exception, including a null name field failing in
	 * buildPersonalRecord, is only logged, so that profiler is skipped while the caller continues
	 * with the next one.
	 */
	private static void storePersonalRecord() {
		try {
			ArrayList <String> arr = buildPersonalRecord();
			ProfilerWriter.insertPersonal(appContext, arr);
			System.out.println("Value inserted in db");				    
												
		} catch (Exception e) {
			System.out.println("Exception in storing into database:" + e);
		}
	}

/**
 * Has no try block, so an insert failure propagates to the commercial catch in updateAllProfilers
 * and ends the remaining commercial profilers.
 */
private static void storeCommercialRecord() {
	pendingRecord = buildCommercialRecord(); 
	
	// The whole 52-entry list is passed as one record to the writer.
	ProfilerWriter.insertCommercial(appContext,pendingRecord);
	System.out.println("Value is stored in db");
	System.out.println("Value is stored in db count is"+profilerCount);
	
}

/**
 * Same list as an insert; ProfilerWriter.updateCommercial receives it for the row whose ucid
 * already exists.
 */
private static void updateCommercialRecord() {
	pendingRecord = buildCommercialRecord();
	ProfilerWriter.updateCommercial(appContext,pendingRecord);
	System.out.println("Value is stored in db");
	System.out.println("Value is stored in db count is"+profilerCount);
	
}


/**
 * Reads the stored row for businessUcid and decides both view statuses. A stored value is kept
 * only while its date stamp equals the newly parsed one; otherwise the status becomes NO. Prepare
 * and open failures are logged and the method goes on, so the query may then throw. The finally
 * block closes the database in every case.
 */
private static void loadCommercialStatus(){
	System.out.println("my variable values:"+businessUcid);
	// The shared instance is obtained from appContext, which updateAllProfilers sets.
	final LoyaltyDatabase db = LoyaltyDatabase.getInstance(appContext);
	try {
		db.prepareDatabase();
		System.out.println("db created success!");
	} catch (IOException e) {
		System.out.println("Error in creating the database: "+e);
	}
	try {
		db.openDatabase();
		System.out.println("db opend success!");
	} catch (SQLException sqle) {
		System.out.println("Error in openning the database: "+sqle);
	}
	try {
	final String queryValue = "SELECT ucid,sales_view_status,info_view_status,info_date_stamp,sales_date_stamp " +
			"from commercial where ucid="+DatabaseUtils.sqlEscapeString(businessUcid)+";";
	System.out.println("query val1:"+queryValue);
	// This fills the static queryResultRows field, not a local variable.
	queryResultRows = db.query(queryValue,null);
	// This uses the first row only. With no stored row both view statuses are NO. Column
	// positions: 0 ucid, 1 sales_view_status, 2
	// info_view_status, 3 info_date_stamp, 4 sales_date_stamp.
	if(queryResultRows.isEmpty()){
		commercialInfoViewStatus = "NO";
		personalSalesViewStatus = "NO";
		return;
	}
	// Example: if stored info stamp A equals parsed stamp A, the info status is taken from column
	// 2. If the sales stamp stored as B differs from a parsed C, the sales status becomes NO.
	ArrayList <String> arr = queryResultRows.get(0);
	commercialUcid = arr.get(0);
	infoDateStamp = arr.get(3);
	salesDateStamp = arr.get(4);
	try{
		// A null parsed stamp makes equalsIgnoreCase return false, so the status becomes NO. A
		// null stored stamp throws, and the catch below leaves both statuses at their earlier
		// values.
		if(!infoDateStamp.equalsIgnoreCase(parsedInfoDateStamp)){
			commercialInfoViewStatus = "NO";
		}
		else{
			commercialInfoViewStatus = arr.get(2);
		}
		if(!salesDateStamp.equalsIgnoreCase(parsedSalesDateStamp)){
			personalSalesViewStatus = "NO";
		}
		else{
			personalSalesViewStatus = arr.get(1);
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	System.out.println("compare old and new val: "+salesDateStamp+" - "+parsedSalesDateStamp);
	System.out.println("ucid_val value in the Database: "+businessUcid);
	System.out.println("Update info_date_stamp  value in the Database: "+infoDateStamp);
	System.out.println("Update sales_date_stamp value in the Database: "+salesDateStamp);
	} finally {
		// Runs even after the early return for an empty result, so the database is closed on every
		// path.
		db.close();
	}
 }

 /**
  * Copies the personal fields into a 38-entry list in the order ProfilerWriter.insertPersonal
  * receives them: six header values, three names, then contact, social, interest and other
  * details, ending with picture extension, picture stamp, video title and video URL.
  */
 private static final ArrayList <String> buildPersonalRecord()
 {
 			ArrayList <String> arr = new ArrayList <String>();
 			System.out.println("Array list started");
 			// Fields are added as they stand, so a tag missing from this profiler adds the
 			// previous profiler's value or null.
 			arr.add(personalUcid);
 			arr.add(personalProfilerType);
 			arr.add(personalProfilerRights);
 			arr.add(personalDateStamp);
 			arr.add(personalProfilerStatus);
 			arr.add(personalProfilerTemplate);
 			// Removing "amp;" first turns an escaped ampersand into a plain one. For example, "Tom
 			// &amp; Co" becomes "Tom & Co", and any stray "amp;" is dropped as well. A name field
 			// still null because its tag never appeared throws here, and storePersonalRecord
 			// catches it, so no row is stored.
 			personalFirstName = personalFirstName.replace("amp;", "");
 			personalMiddleName= personalMiddleName.replace("amp;", "");
 			personalLastName = personalLastName.replace("amp;", "");
 			personalFirstName = personalFirstName.replace("&amp;", "&");
 			personalMiddleName= personalMiddleName.replace("&amp;", "&");
 			personalLastName = personalLastName.replace("&amp;", "&");
 			// The cleaned names take positions 6 to 8, after the template at position 5.
 			arr.add(personalFirstName);
 			arr.add(personalMiddleName);
 			arr.add(personalLastName);
 			arr.add(personalAddress);
	 		arr.add(personalPhoneType);
	 		arr.add(personalPhoneValues);
	 		arr.add(personalEmail);
	 		arr.add(personalEmailType);
	 		arr.add(personalEmailValues);
	 		arr.add(personalWebsite);
	 		arr.add(personalNetStatus);
	 		arr.add(personalNetName);
	 		arr.add(personalNetUrl);
	 		arr.add(personalImName);
	 		arr.add(personalImValue);
	 		arr.add(personalBlog);
	 		arr.add(personalLanguages);
	 		arr.add(personalHobbies);
	 		arr.add(personalSport);
	 		
	 		arr.add(personalClub);
	 		arr.add(personalSex);
	 		arr.add(personalJobTitle);
	 		arr.add(personalUniversity);
	 		arr.add(personalBirthDate);
	 		arr.add(personalCityBorn);
	 		arr.add(personalCountryBorn);
	 		arr.add(personalNationality);
	 		arr.add(personalEmployer);
	 		// Picture extension and picture stamp take positions 34 and 35.
	 		arr.add(personalPictureExt);
	 		arr.add(personalPictureDateStamp);
	 		arr.add(personalVideoTitle);
	 		arr.add(personalVideoUrl);
	 		
	 		System.out.println("Array list finished");
	 		System.out.println("The length of array list: "+ " " + arr.size());
 		return arr;
 	}
 
 /**
  * Copies the commercial fields into the 52-entry list used for both insert and update. When
  * profilerUpdateMode is 1 the database is read before the view statuses are appended.
  */
 private static final ArrayList <String> buildCommercialRecord()
 {
 	 	// The list positions follow the numbered field comments, 0 to 34. After them come 35 sales
 	 	// view status, 36 info view status, 37 and 38 the parsed info and sales stamps, 39 web
 	 	// name, 40 description, 41 and 42 recommend values, 43 to 47 POS values, 48 menuFlag and
 	 	// 49 to 51 the stamp card. That is 52 entries in all.
 	 	ArrayList <String> arr = new ArrayList <String>();
		System.out.println("Array list started");
		arr.add(businessUcid);
		arr.add(businessProfilerType);
		arr.add(businessProfilerRights);
		arr.add(businessDateStamp);
		arr.add(businessProfilerStatus);
		arr.add(businessPictureDateStamp);
		arr.add(businessPicture);
        arr.add(businessTextColor);
        arr.add(businessBgColor);
        arr.add(businessName);
		arr.add(businessType);
		arr.add(businessRepresentative);
		arr.add(businessTitle);
		arr.add(businessPhoneType);
		arr.add(businessPhoneValues);
		arr.add(businessEmailType);
		arr.add(businessEmailValues);
		arr.add(businessAddress);
		arr.add(businessBlog);
		arr.add(businessWebUrl);
		arr.add(businessNetName);
		arr.add(businessNetUrl);
		arr.add(businessImName);
		arr.add(businessImValue);
		arr.add(tradingHours);	
		arr.add(tagName);
		arr.add(tagValue);
		arr.add(infoState);
	    arr.add(infoText);
		arr.add(infoDate);
		arr.add(salesState);
	    arr.add(salesDate);
		arr.add(salesLength);	
		arr.add(servicesName);
		arr.add(servicesDescription);
		
		// When the mode is not 1, positions 35 and 36 carry whatever the status fields already
		// hold: NO at first, or values from an earlier load.
		if(profilerUpdateMode==1){
			loadCommercialStatus();
		}
		// The sales status comes before the info status, and position 35 is the sales view status.
		arr.add(personalSalesViewStatus);
		arr.add(commercialInfoViewStatus);
		// The parsed stamps are stored so that a later loadCommercialStatus can compare them with
		// the next reply.
		arr.add(parsedInfoDateStamp);
		arr.add(parsedSalesDateStamp);
		
		// Web name at 39 and description at 40, separate from the web URL at position 19.
		arr.add(businessWebName);
		arr.add(businessDescription);
		arr.add(branchesPribevan);
		arr.add(otherBusiness);
		// POS values, menu flag and stamp values close the list at positions 43 to 51.
		arr.add(pointsCustomer);
		arr.add(pointsRecommend);
		arr.add(minimumRedeem);					
		arr.add(posCurrency);
		arr.add(posLastUpdate);
	  	arr.add(menuFlag);
	  	arr.add(stampType);
	  	arr.add(stampReward);
	  	arr.add(stampCondition);
	  
		System.out.println("the value is 5:"+salesLength);
	 	
		System.out.println("Array list finished");
		System.out.println("The length of array list: "+ " " + arr.size());
		
		return arr;
 	}

 // Halves the sample size until either side would drop below 70 pixels
 private static Bitmap decodeSampledBitmap(File file) {
	    try {
	      // Returns null when the file is missing or cannot be read, since FileNotFoundException
	      // is an IOException. A file that holds no decodable image also ends with null from the
	      // final decode.
	      BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
	      int scale = 1;
	      // The first pass reads only the dimensions without allocating pixels. The file is opened
	      // twice because the first stream has already been read to its end.
	      boundsOptions.inJustDecodeBounds = true;
	      try (FileInputStream boundsStream = new FileInputStream(file)) {
	        BitmapFactory.decodeStream(boundsStream, null,
	            boundsOptions);
	      }
	      int width = boundsOptions.outWidth;
	      int height = boundsOptions.outHeight;
	      // Example: a 400 by 300 image halves to 200 by 150 with scale 2, then to 100 by 75 with
	      // scale 4. It stops there because 50 is below 70, so it is decoded at about 100 by 75.
	      // An unreadable header gives negative sizes and a scale of 1.
	      while (width / 2 >= 70 && height / 2 >= 70) {
	        width /= 2;
	        height /= 2;
	        scale *= 2;
	      }
	      BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	      // inSampleSize makes the decoder skip pixels, so a scale of 4 keeps about one pixel in
	      // four along each side.
	      decodeOptions.inSampleSize = scale;
	      try (FileInputStream decodeStream = new FileInputStream(file)) {
	        return BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
	      }
	    } catch (IOException ioException) {
	      return null;
	    }
	  }

 /**
  * Starts one new thread per call to download the picture into the file cache. The decoded bitmap
  * is thrown away, so the lasting result is the cached file. A new FileCache is created on the
  * calling thread first, using appContext.
  */
 public static void fetchPictureAsync(final String url)
 {
   imageCache = new com.pribevan.MainActivity.FileCache(appContext);
   new Thread(new Runnable()
   {
     @Override
     public void run()
     {
       downloadBitmap(url);
     }
   }).start();
 }
 
 /**
  * Returns a bitmap from the cache file if one decodes, otherwise downloads the URL into that file
  * and decodes it. Returns null on any download or decode failure.
  */
 private static Bitmap downloadBitmap(String url)
 {
   // The cache entry is removed before the file is looked up. If a decodable file is still at that
   // path afterwards, it is returned and no download happens.
   imageCache.remove(url);
   File file = imageCache.getFile(url);
   Bitmap bitmap = decodeSampledBitmap(file);
   if (bitmap != null) {
     return bitmap;
   }
   try {
     URL imageUrl = new URL(url);
     HttpURLConnection connection = (HttpURLConnection)imageUrl.openConnection();
     // Connect and read each wait up to 30 seconds, and redirects are followed.
     connection.setConnectTimeout(30000);
     connection.setReadTimeout(30000);
     connection.setInstanceFollowRedirects(true);
     // Both streams close when the copy ends or fails, and the finally block disconnects the
     // connection after them.
     try (InputStream inputStream = connection.getInputStream();
          FileOutputStream outputStream = new FileOutputStream(file)) {
       com.pribevan.MainActivity.StreamUtils.copy(inputStream, outputStream);
     } finally {
       connection.disconnect();
     }
     // The file is decoded again after download so that the same downsampling applies to fresh
     // images.
     return decodeSampledBitmap(file);
   } catch (Exception e) {
	   e.printStackTrace();
	   // On any failure the file is deleted, so a partly written download is not decoded by a
	   // later call.
	   file.delete();
   }
   return null;
 }


 /**
  * Runs the given query and sets the existence flag for ptype if any row's first column equals
  * urid exactly, with case counting. Flags are only ever set to true here, so callers must reset
  * them. Example: rows with ucids A1 and B2 and urid B2 set personalExists. A ptype matching none
  * of the three names sets nothing.
  */
 private static void queryExistingProfiler(String sql_query,String ptype,String urid) {

	 final LoyaltyDatabase db = LoyaltyDatabase.getInstance(appContext);
		try {
			db.prepareDatabase();
		} catch (IOException e) {
			System.out.println("Error in creating the database: "+e);
		}
		// Unlike the other helpers, a failure to open is not caught here and propagates to the
		// caller's catch block.
		db.openDatabase();
		System.out.println("query value: "+sql_query);
		ArrayList<ArrayList<String>> queryResultRows = db.query(sql_query,null);
		// Rebuilt on each call, sized to the number of rows returned, so an empty result leaves an
		// empty array.
		queryUcids = new String[queryResultRows.size()];
		for(int k=0;k<queryResultRows.size();k++){
			ArrayList <String> arr = queryResultRows.get(k);

	  		try {
			  		queryUcids[k] = arr.get(0);
			  		System.out.println("ucid value: "+arr.get(0));
			  		// For the commercial query the SQL already filters by ucid, so any returned
			  		// row matches; for personal, every row is compared.
			  		if(ptype.equalsIgnoreCase("personal")){
			  			if(queryUcids[k].equals(urid)){
			  				personalExists = true;
			  				System.out.println("the profiler id is exits : "+personalExists);
			  				System.out.println("comparing ucid : "+urid);
			  			}
			  		}
			  		if(ptype.equalsIgnoreCase("commercial")){
				  		if(queryUcids[k].equals(urid)){
				  				commercialExists = true;
				  				System.out.println("the commercial profiler  is exits : "+commercialExists);
				  				System.out.println("comparing ucid : "+urid);
				  			}
			  		}
			  		if(ptype.equalsIgnoreCase("corporate")){
				  		if(queryUcids[k].equals(urid)){
				  				corporateExists = true;
				  				System.out.println("the corporate profiler  is exits : "+corporateExists);
				  				System.out.println("comparing ucid : "+urid);
				  			}
			  		}
		  			} catch (Exception e) {
		  				System.out.println("error "+e);
		  			}
		
		}
		// Not in a finally block, so a query exception leaves the database open.
		db.close();
 }

 // The ucid length selects the table: 11 corporate, 8 commercial, otherwise personal
 public static void checkPictureChanged(String picdatestmp, String ucid){
	 	// Sets exactly one of the three picture flags, chosen by ucid length. Each branch gives NO
	 	// only when exactly one non-REMOVED row exists and its stamp equals picdatestmp ignoring
	 	// case; zero or several rows give YES.
	 	System.out.println("database Access1");
	 	final LoyaltyDatabase db = LoyaltyDatabase.getInstance(appContext);
		try {
			db.prepareDatabase();
		} catch (IOException e) {
			System.out.println("Error in creating the database: "+e);
		}
		try {
			db.openDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println("inside the  db pictere is");
		
		// Corporate rows keep the stamp in picture_dat_stmp, commercial in picture_date_stamp and
		// personal in picture_stamp, so each branch queries its own column.
		if (ucid.length() == 11) {
			System.out.println("ucid length" + ucid.length() + "ucid" + ucid);
			final ArrayList<ArrayList<String>> queryResultRows = db.query(
					"SELECT picture_dat_stmp from corporate where " +
					"profiler_status <> 'REMOVED' AND ucid=" + DatabaseUtils.sqlEscapeString(ucid),null);
			System.out.println("size is: " + queryResultRows.size());
			// Example: a single stored row with the same stamp gives NO. No stored row gives YES,
			// so a picture for a new ucid is downloaded.
			if (queryResultRows.size() == 1) {
			ArrayList<String> arr = queryResultRows.get(0);
				if (arr.get(0).equalsIgnoreCase(picdatestmp)) {
					corporatePictureChanged = "NO";
				} else
					corporatePictureChanged = "YES";
			} else
				corporatePictureChanged = "YES";
		} else if (ucid.length() == 8) {
	 		// An 8-character ucid sets only commercialPictureChanged; the personal branch in
	 		// updateAllProfilers reads personalPictureChanged and so gets nothing new from this
	 		// branch.
	 		final ArrayList<ArrayList<String>> queryResultRows = db.query(
	 				"SELECT picture_date_stamp from commercial where " +
	 				"profiler_status <> 'REMOVED' AND ucid=" + DatabaseUtils.sqlEscapeString(ucid),null);
	 		System.out.println("size is: " + queryResultRows.size());
	 		System.out.println("check not  reutn");
	 		if (queryResultRows.size() == 1) {
	 			ArrayList<String> arr = queryResultRows.get(0);
	 			if (arr.get(0).equalsIgnoreCase(picdatestmp)) {
	 				System.out.println("check nowo reutn 0");
	 				commercialPictureChanged = "NO";
    		} else{
    			System.out.println("check nowo reutn 1");
    			commercialPictureChanged = "YES";
    		}
    	}else{
    		System.out.println("check nowo reutn 2");
    		commercialPictureChanged = "YES";
    	}
    	System.out.println("check nowo reutn"+commercialPictureChanged);
	    }else{
    		// Every ucid whose length is neither 11 nor 8 is checked against the personal table.
    		final ArrayList<ArrayList<String>> queryResultRows = db.query("SELECT picture_stamp from personal where " +
    				"profiler_status <> 'REMOVED' AND ucid="+DatabaseUtils.sqlEscapeString(ucid),null);
    		System.out.println("size is: "+queryResultRows.size());
    		// A stored null stamp would throw in the comparison below, and because this method has
    		// no catch, that exception reaches the caller.
    		if(queryResultRows.size() == 1){	
			ArrayList<String> arr = queryResultRows.get(0);
    		 	if(arr.get(0).equalsIgnoreCase(picdatestmp)){
    		 		personalPictureChanged = "NO";
    		 	}
    		 	else
    		 		personalPictureChanged = "YES";
    		}
    		else
    			personalPictureChanged = "YES";
    	}	
		// Skipped if a query above throws, as it is not in a finally block.
		db.close();
    }
}
