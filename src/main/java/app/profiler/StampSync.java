/*
 * Fetches the stamp balances for one person from a SOAP service and writes each business's entry
 * to the local database, inserting new rows or updating existing ones. updateStamps reads the
 * language from the settings table, sends the person id and language, and decrypts the reply with
 * a key made from that id. It then parses the reply twice, once for resultText and once for the
 * ENTRY elements. For each entry, queryAvailableStamps sets redeemMode when an online stamp row
 * for that business exists, and that flag selects ProfilerWriter.updateStamps over insertStamps.
 * All values pass between these steps through static fields.
 */
package app.profiler;

import android.content.Context;
import android.database.SQLException;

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

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// Taking stamp details from server and store the details in mobile device.
public class StampSync {

	// Server related variables declaration
	private static final String namespace = MainActivity.stampUpdateUrl;
	/**
	 * The same URL serves as the SOAP namespace and as the endpoint the transport posts to.
	 */
	private static final String endpointUrl = namespace;

	// Flags to conrtol states
	static public String errorMessage = null;
	public static boolean stampsLoaded = false, stampsProcessed = false,
			synced = false;
	public static boolean pending = false;

	// variables declaration
	static ArrayList<String> stampValues;
	/**
	 * These fields hold the values of the ENTRY being handled. A tag missing from an entry leaves
	 * the value from the previous entry or call, and that value is stored again.
	 */
	public static String personalId, businessUcid, stampSet, stampRedeem,
			dbLanguage, languageCode, resultText, response;

	// global context
	public static Context context;

	// Language
	public static String language;

	/**
	 * Set by queryAvailableStamps for each entry and reset to false before the update path runs,
	 * so an update decision never carries into the next entry.
	 */
	public static Boolean redeemMode = false;

	public static void updateStamps(String personalUcid, Context context) {

		// Keeps the application context rather than the caller's, so the static field does not
		// hold on to a shorter-lived context.
		StampSync.context = context.getApplicationContext();

		System.out.println("~~ going to call poitns web services. inside service page"
				+ personalUcid);

		personalId = personalUcid;

		// fetchLanguage runs outside any try, so a database failure there propagates to the caller
		// before any request is sent.
		language = fetchLanguage();

		// preparing soap
		final SoapObject request = new SoapObject(namespace, "UpdateStamp");
		final SoapObject request1 = new SoapObject(namespace, "UpdateStamp");
		request1.addProperty("PRPersonal", personalId);
		request1.addProperty("LANGUAGE", language);

		request.addProperty("UpdateStamp", request1);
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		final HttpTransportSE transport = new HttpTransportSE(endpointUrl);
		try {
			transport.call(
					"urn:WSStampUpdate#UpdateStamp", envelope);
			response = (String) envelope.getResponse();

			// Decryption failures are not caught separately. They jump to the catch below, which
			// clears resultText and ends the method.
			AesCipher cipher = new AesCipher(personalId);
			response = cipher.decrypt(response);

			System.out.println("~ stamps update response value is.");

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(
					response)));
			// resultText is the text of the first child of the document's first node.
			resultText = doc.getFirstChild().getFirstChild().getTextContent();

			System.out.println("~output value32  " + doc.toString());
		} catch (Exception e) {
			System.out.println("~output value error  " + e);
			e.printStackTrace();
			// On any call, decrypt or parse failure, resultText is cleared, errorMessage is set
			// and the ENTRY pass is skipped.
			resultText = null;
			errorMessage = "unknown exception";
			return;
		}

		System.out.println("~out 4." + resultText);

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();

			// Parses the decrypted text again, this time from its bytes in the platform default
			// charset, to walk the ENTRY elements under the root.
			ByteArrayInputStream input = new ByteArrayInputStream(
					response.getBytes());

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(input));
			Element xdoc = doc.getDocumentElement();
			NodeList nameNodes = xdoc.getElementsByTagName("ENTRY");

			System.out.println("namenamenamenameitems.getLength."
					+ nameNodes.getLength());
			for (int j = 0; j < nameNodes.getLength(); j++) {

				Node entryNode = nameNodes.item(j);
				NodeList project_details = entryNode.getChildNodes();

				// Looping through xml for get filters
				for (int k = 0; k < project_details.getLength(); k++) {

					Node des = project_details.item(k);
					String atr_name = des.getNodeName();

					System.out.println("namenamenamename." + k + "." + atr_name);

					if (atr_name.equalsIgnoreCase("BUSINESS_UCID")) {
						System.out.println("~kim~ business ucidof "
								+ businessUcid + " : " + des.getTextContent());
						businessUcid = des.getTextContent();
					}

					if (atr_name.equalsIgnoreCase("STAMP_SET")) {
						System.out.println("~kim~ stamps points of "
								+ stampSet + " : " + des.getTextContent());
						stampSet = des.getTextContent();
					}

					if (atr_name.equalsIgnoreCase("STAMP_REDEEM")) {
						System.out.println("~kim~ redeemed stamps "
								+ stampRedeem + " : " + des.getTextContent());
						stampRedeem = des.getTextContent();
					}

				}

				// check for true values
				System.out.println("~~available stamp receive test. "
						+ businessUcid + " , " + stampSet + " , "
						+ stampRedeem);

				// Decides between insert and update by checking the database for the businessUcid
				// just read, before anything is stored.
				queryAvailableStamps(businessUcid);

				// store the values
				if (redeemMode) {
					// The flag is cleared before the update so the next entry starts from false,
					// although queryAvailableStamps sets it again anyway.
					redeemMode = false;
					saveRedeemedStamps();
				} else {
					storeStamps();
				}

			}

		} catch (Exception error) {

			System.out.println("exception in parsing:" + error);
			// A failure here stops the remaining entries. Entries handled before the failure have
			// already been passed to ProfilerWriter.
			errorMessage = "unknown exception";

		}
	}

	// Method to query the list
	private static void queryAvailableStamps(String businessUcId) {

		// declaring the instance
		LoyaltyDatabase database = LoyaltyDatabase
				.getInstance(context);

		// An SQLException on open is printed and the query is still attempted.
		try {

			// opening the connection
			database.openDatabase();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// query for an existing online stamp record of this business
		String nsql = "Select business_ucid from stamps where record_online='YES' AND business_ucid='"
				+ (businessUcId == null ? null : businessUcId.replace("'", "''")) + "'";

		// run the query
		ArrayList<ArrayList<String>> arrayValue = database.query(
				nsql, null);

		// The id is quoted with any single quotes doubled, so a'b becomes 'a''b', and a null id
		// ends up as the text null inside the quotes. Any matching row, even several, selects
		// update mode; no row selects insert.
		if (arrayValue.size() > 0) {
			redeemMode = true;
		} else {
			redeemMode = false;
		}

	}

	// getting language parameters
	public static String fetchLanguage() {
		System.out.println("database Access1");

		LoyaltyDatabase database = LoyaltyDatabase.getInstance(context);

		try {
			// prepareDatabase is called before opening; an IOException from it is printed and
			// opening is tried regardless.
			database.prepareDatabase();
		} catch (IOException e) {
			System.out.println("Error in creating the database: " + e);
		}

		// opening the connection
		database.openDatabase();

		// read the configured language
		String nsql = "SELECT language from pribevan_settings;";
		ArrayList<ArrayList<String>> dbLanguageArray = database
				.query(nsql, null);

		// Takes the first column of the first row, so the settings table must hold at least one
		// row; with none, get(0) throws out of this method.
		dbLanguage = dbLanguageArray.get(0).get(0);
		System.out.println("Current db language is: " + dbLanguage);

		// Maps the stored language name to the code sent to the server: "Deutsch" gives de,
		// "Español" gives es, and any other value, including a different case, gives en.
		if (dbLanguage.equals("Deutsch")) {
			languageCode = "de";
		} else if (dbLanguage.equals("Espa\u00f1ol")) {
			languageCode = "es";
		} else {
			languageCode = "en";
		}

		return languageCode;
	}

	// Calling the insertStamps method.
	private static void storeStamps() {

		// Builds the three-value list and passes it to insertStamps for a business with no online
		// row yet.
		stampValues = collectStampValues();

		// call the insertStamps
		ProfilerWriter.insertStamps(context, stampValues);
	}

	// Method to store the data in the array list
	private static ArrayList<String> collectStampValues() {
		// COLLECTING RESPONSE TO ARRAY LIST
		ArrayList<String> mpArray = new ArrayList<String>();

		System.out.println("Array list started");

		// The order businessUcid, stampSet, stampRedeem fixes the index of each value that the
		// writer receives.
		mpArray.add(businessUcid);
		mpArray.add(stampSet);
		mpArray.add(stampRedeem);

		System.out.println("Array list finished");
		System.out.println("The length of array list:  " + mpArray.size());

		return mpArray;
	}

	// calling the method on update
	private static void saveRedeemedStamps() {

		// Builds the same three-value list as storeStamps and sends it to updateStamps for a
		// business that already has an online row.
		stampValues = collectStampValues();

		// call the updateStamps
		ProfilerWriter.updateStamps(context, stampValues);
	}
}
