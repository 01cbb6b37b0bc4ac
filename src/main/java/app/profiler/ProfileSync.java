/*
 * Fetches the device owner's profile from a SOAP service and saves the returned personal details
 * through ProfilerWriter when the server's last-update stamp differs from the one stored locally.
 * updateOwnProfile is the entry point. It builds a JSON description of the device, sends it with
 * the device id and language, decrypts the reply with a key made from the device id, and walks the
 * RESULT XML. Parsed values go into static fields, which collectProfileValues later packs into a
 * list. Because all state is static, it is shared across calls, and a field missing from a reply
 * keeps its earlier value. updateFlag becomes YES once a save has been handed off.
 */
package app.profiler;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ProfileSync {

	// soap constants
	private static final String namespace = MainActivity.ownUpdateWalletUrl;
	/**
	 * The same URL serves as the SOAP namespace and as the HTTP endpoint that the transport posts
	 * to.
	 */
	private static final String endpointUrl = namespace;

	// status handling
	public static String status = "NO", updateFlag = "NO";
	/**
	 * deviceId is the part of the id string before the first '#' and serves as both the PRPersonal
	 * value sent and the decryption key. storedLastUpdate holds the locally saved stamp that the
	 * reply's LAST_UPDATE is compared against.
	 */
	public static String deviceId, ownIdString = "", storedLastUpdate;
	static String accountEmail;

	/**
	 * response holds the raw reply and later its decrypted, unescaped text. language holds the
	 * value from MainActivity.detectLanguageCode that is sent as LANGUAGE.
	 */
	public static String action, response, language;

	/**
	 * These profile values are filled while PERSONAL_PROFILER is parsed and persist between calls,
	 * so a tag missing from a later reply leaves the previous value in place.
	 */
	public static String ucid, profilerType, firstName, lastName, personalId,
			email, lastUpdate, imageExt, gender;
	/**
	 * Holds the JSON text of the device description that the DEVICEDETAILS property carries. If
	 * building the JSON fails, it keeps its previous value, which is null at first.
	 */
	static String deviceInfo;

	public static Context context;

	/**
	 * Packs the parsed profile fields into a nine-entry list in a fixed order: ucid, profilerType,
	 * firstName, lastName, personalId, email, lastUpdate, imageExt, gender. This order sets the
	 * index of each value, so reordering the adds changes what the writer receives at each
	 * position.
	 */
	private static ArrayList<String> collectProfileValues() {
		ArrayList<String> mpArray = new ArrayList<String>();

		System.out.println("~~ mpArray list started." + ucid + ", "
				+ profilerType + ", " + firstName + ", " + lastName + ", "
				+ personalId + ", " + email + ", " + lastUpdate + ", "
				+ imageExt + ", " + gender);
		mpArray.add(ucid);
		mpArray.add(profilerType);

		// Names are unescaped in two steps and written back to the static fields. Stripping "amp;"
		// first turns "Tom &amp; Co" into "Tom & Co", after which the second replace has nothing
		// left to match in that text.
		firstName = firstName.replace("amp;", "");
		;
		lastName = lastName.replace("amp;", "");
		;
		firstName = firstName.replace("&amp;", "&");
		;
		lastName = lastName.replace("&amp;", "&");
		;

		mpArray.add(firstName);
		mpArray.add(lastName);
		mpArray.add(personalId);
		mpArray.add(email);

		mpArray.add(lastUpdate);

		mpArray.add(imageExt);
		mpArray.add(gender);

		System.out.println("Array list finished");
		System.out.println("The length of array list:  " + mpArray.size());

		return mpArray;
	}

	/**
	 * Hands the collected profile to ProfilerWriter using the context stored by updateOwnProfile,
	 * then sets updateFlag to record that a save happened.
	 */
	private static void sendProfileUpdate() {
		ArrayList<String> mpArray = collectProfileValues();

		ProfilerWriter.updatePersonalDetails(context, mpArray);

		updateFlag = "YES";
	}

	// Sends the own profile update request to the server
	public static void updateOwnProfile(String ownIdString, Context context) {
		// Runs the whole sync on the calling thread and blocks while the SOAP call waits for the
		// server.
		System.out.println("the values for own update are: " + ownIdString);

		// getting device information
		try {
			// getting device manufacturer
			String manufacturer = Build.MANUFACTURER;

			// Getting modal informations
			String modal = Build.MODEL;

			// getting os version
			String release_version = Build.VERSION.RELEASE;

			// version code integer form
			int version_code_int = Build.VERSION.SDK_INT;

			// language of the mobile
			String language = Locale.getDefault().getDisplayLanguage();

			// The account email is not read, so a fixed placeholder is sent in its place. The IMEI
			// and operator fields are sent as a single space.
			accountEmail = "not able to get";

			// sending information to JSON array
			JSONObject deviceInfo = new JSONObject();
			// The local JSONObject shadows the static deviceInfo field, and only its string form
			// is copied to the field. A failure here is printed and the field keeps its old value.
			try {
				deviceInfo.put("OS", "ANDROID");
				deviceInfo.put("Manufacture", manufacturer);
				deviceInfo.put("Device Model", modal);
				deviceInfo.put("OS Version", release_version);
				deviceInfo.put("Sdk version", version_code_int);
				deviceInfo.put("Device language", language);
				deviceInfo.put("IMEI", " ");
				deviceInfo.put("Mobile no", " ");
				deviceInfo.put("Mobile Operator", " ");
				deviceInfo.put("Operator name", " ");
				deviceInfo.put("Account email", accountEmail);

				Log.e("0Json Data",
						"0Json Data For Home is  : " + deviceInfo.toString());

				ProfileSync.deviceInfo = deviceInfo.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			System.out.println("device info not able to get." + e);
		}

		// The context must be stored before sendProfileUpdate can run, because that method reads
		// it from this static field.
		ProfileSync.context = context;

		try {
			// If reading the stored stamp or the language fails, the error is printed and the sync
			// goes on with whatever values these fields already held.
			storedLastUpdate = MainActivity.loadPersonalDateStamp();

			// language parameter
			language = MainActivity.detectLanguageCode();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Prepare values for server parameters
		deviceId = ownIdString.split("#")[0];

		// prepare for soap request
		final SoapObject request = new SoapObject(namespace, "UpdateOwnProfilers");
		// The three parameters sit in an inner object of the same name, which is wrapped as a
		// property of the outer request.
		final SoapObject request1 = new SoapObject(namespace, "UpdateOwnProfilers");
		// PRPersonal carries deviceId, the text before the first '#' of the parameter; for
		// example, "abc#17" gives "abc". With no '#', the whole string is used.
		request1.addProperty("PRPersonal", deviceId);
		// deviceInfo here is the static JSON string, not the local JSONObject, which is out of
		// scope at this point.
		request1.addProperty("DEVICEDETAILS", deviceInfo);
		request1.addProperty("LANGUAGE", language);

		System.out.println("~ dev id check." + deviceId + ", " + deviceInfo
				+ ", " + language);
		request.addProperty("UpdateOwnProfilers", request1);
		// A SOAP 1.1 envelope, which the transport posts to endpointUrl with the urn:server action
		// below.
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		final HttpTransportSE transport = new HttpTransportSE(endpointUrl);
		try {
			transport.call(
					"urn:server#UpdateOwnProfilers", envelope);
			// The cast expects the reply as a single string; any other type throws and is reported
			// by the outer catch.
			response = (String) envelope.getResponse();

			// decrypt the response
			try {
				// The reply is decrypted with a key built from deviceId. If decryption throws, the
				// error is printed and the undecrypted text goes on to parsing.
				AesCipher cipher = new AesCipher(deviceId);
				response = cipher.decrypt(response);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Turns the numeric entity for an apostrophe back into ' before the text reaches the
			// XML parser.
			response = response.replaceAll("&#039;", "'");
			// getting the status and value
			System.out.println("~kim~webservice_ownupdate_class~output value:  ");

			// XML parsing
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(
					response)));

			// Reads every RESULT element; the direct children of each carry the status and the
			// profile block.
			NodeList nameNodes = doc.getElementsByTagName("RESULT");

			System.out.println("total length: " + nameNodes.getLength());

			// start of the projects tag
			for (int j = 0; j < nameNodes.getLength(); j++) {
				System.out.println("total length inside for loop: "
						+ nameNodes.getLength());
				Node resultNode = nameNodes.item(j);

				// getting response from the server and their values.
				NodeList project_details = resultNode.getChildNodes();

				System.out.println("total length: "
						+ project_details.getLength());

				// looping the response based on the length
				for (int k = 0; k < project_details.getLength(); k++) {

					Node des = project_details.item(k);
					String atr_name = des.getNodeName();

					System.out.println("the value is: " + atr_name);

					if (atr_name.equalsIgnoreCase("ACTION")) {
						// ~~~~~~~~~~~~~~~action~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
						System.out.println("the value is :" + atr_name);

					}

					if (atr_name.equalsIgnoreCase("ACTION_STATUS")) {
						// ~~~~~~~~~~~~~~~action status~~~~~~~~~~~~~~~~~~~~~~~~

						status = des.getTextContent();
						System.out.println("the value is :" + action);

					}

					if (atr_name.equalsIgnoreCase("ACTION_MESSAGE")) {
						// action message is not used

					}

					// display only if display is ok
					System.out.println("~~mp.personal_action. " + status);
					// status is static and is set only when an ACTION_STATUS child is met. The OK
					// check therefore uses the value in force at this point, which comes from an
					// earlier sibling, or from a previous call if no ACTION_STATUS has appeared
					// yet.
					if (status.equalsIgnoreCase("OK")) {

						if (atr_name.equalsIgnoreCase("PERSONAL_PROFILER")) {
							System.out.println("eneter in to profiler tab: ");
							NodeList personalDetails = des.getChildNodes();

							System.out
									.println("total length in side the profiler tab: "
											+ personalDetails.getLength());

							// loop the personal detail node
							for (int l = 0; l < personalDetails.getLength(); l++) {

								Node profiler = personalDetails.item(l);

								String profile = profiler.getNodeName();

								// profiluser last update
								if (profile.equalsIgnoreCase("LAST_UPDATE")) {
									// An empty or single-space LAST_UPDATE is replaced by the
									// fixed all-zero stamp, so it still compares as a value
									// against storedLastUpdate below.
									System.out
											.println("tha value of " + profile
													+ " : "
													+ profiler.getTextContent());

									// Checking whether there is null value
									// from the
									// database.
									if (profiler.getTextContent().equals("")) {

										// using it for default initial case or
										// field
										// is null
										lastUpdate = "0000-00-00 00:00:00";
										System.out
												.println("null value from the database");
									} else if (profiler.getTextContent()
											.equals(" ")) {

										// using it for default initial case or
										// field
										// is null
										lastUpdate = "0000-00-00 00:00:00";
										System.out
												.println("null value from the database");
									} else {
										lastUpdate = profiler.getTextContent();
									}
								}

								if (profile.equalsIgnoreCase("UCID")) {
									System.out
											.println("tha value of " + profile
													+ " : "
													+ profiler.getTextContent());
									ucid = profiler.getTextContent();
								}

								if (profile.equalsIgnoreCase("PROFILER_TYPE")) {
									System.out
											.println("tha value of " + profile
													+ " : "
													+ profiler.getTextContent());
									profilerType = profiler.getTextContent();
								}

								// PERSONAL holds NAME, PERSONAL_ID, EMAIL, IMAGE_EXT and SEX; NAME
								// nests FIRST_NAME and LAST_NAME one level further down.
								if (profile.equalsIgnoreCase("PERSONAL")) {
									NodeList personalNodes = profiler
											.getChildNodes();

									System.out.println("the count: "
											+ personalNodes.getLength());

									// looping the response based on the length
									for (int m = 0; m < personalNodes.getLength(); m++) {

										Node id = personalNodes.item(m);
										String personalIdTag = id
												.getNodeName();

										if (personalIdTag
												.equalsIgnoreCase("NAME")) {
											NodeList firstAndLastName = id
													.getChildNodes();

											// for looping the id type
											for (int n = 0; n < firstAndLastName
													.getLength(); n++) {

												Node data = firstAndLastName
														.item(n);
												String dataParse = data
														.getNodeName();

												if (dataParse
														.equalsIgnoreCase("FIRST_NAME")) {
													firstName = data
															.getTextContent();
													System.out
															.println("the first name: "
																	+ data.getTextContent());
												}

												// An empty last name is stored as a single space
												// instead of an empty string. A single space in the
												// reply goes to the else branch and is kept as is.
												if (dataParse
														.equalsIgnoreCase("LAST_NAME")) {
													// Checking whether there is
													// null
													// value
													// from the database.
													if (data.getTextContent()
															.equals("")) {

														// using it for default
														// initial case or
														// field
														// is null
														lastName = " ";
													} else {
														lastName = data
																.getTextContent();
														System.out
																.println("the last name: "
																		+ data.getTextContent());
													}

												}
											}

										}

										if (personalIdTag
												.equalsIgnoreCase("PERSONAL_ID")) {
											personalId = id.getTextContent();
										}

										if (personalIdTag
												.equalsIgnoreCase("EMAIL")) {
											email = id.getTextContent();
											System.out.println("the personal id : "
													+ profiler.getTextContent());
										}

										if (personalIdTag
												.equalsIgnoreCase("IMAGE_EXT")) {

											imageExt = id.getTextContent();
											System.out.println("~~kimthe img extn. "
													+ imageExt);
										}

										if (personalIdTag
												.equalsIgnoreCase("SEX")) {

											gender = id.getTextContent();
											System.out
													.println("the gender : "
															+ id.getTextContent());
										}

									}
								}

							}

							// check for update
							if (!lastUpdate.equalsIgnoreCase(storedLastUpdate)) {
								// The profile is saved only when the reply's stamp differs from
								// the stored one, ignoring case. The compare runs after the whole
								// PERSONAL_PROFILER block is read, so every field from this reply
								// is in place first.
								System.out.println("~~kimthe personal id : "
										+ lastUpdate + ", "
										+ storedLastUpdate + ", " + imageExt
										+ ", " + gender);
								sendProfileUpdate();
							}

						}
					}
				}

			}

			System.out.println("~~ mpArray list started0." + ucid + ", "
					+ profilerType + ", " + firstName + ", " + lastName + ", "
					+ personalId + ", " + email + ", " + lastUpdate + ", "
					+ imageExt + ", " + gender);

		} catch (final Exception error) {
			// Any failure in the call, the parse or the save ends up here and is only printed, so
			// nothing is thrown to the caller.
			System.out
					.println("Error in parsing the corporate xml: " + error);
		}
	}
}
