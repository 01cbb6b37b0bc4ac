/*
 * Holds the app's server endpoints and static helpers that read the local loyalty database through
 * LoyaltyDatabase, caching each result in a public static field. onCreate must run first, because
 * it stores the application context that the helpers pass to LoyaltyDatabase.getInstance. Each
 * database helper opens the database, runs one SQL query and reduces the rows to one string or
 * number; most close the database again before returning. Several helpers share one cache field,
 * such as profilerValue or loyaltyCount, so a later call overwrites what an earlier one left
 * there.
 */
package app.profiler;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.os.Bundle;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The instance's job is to record the context; nearly all data access goes through static members,
 * which callers can reach without holding an instance once one has been created.
 */
public class MainActivity extends Activity {
	/**
	 * Assigned in onCreate; until then it is null, and every helper passes that null to
	 * LoyaltyDatabase.getInstance.
	 */
	static Context appContext;
	/**
	 * Starts empty and changes only when loadPersonalSex finds exactly one own row.
	 */
	public static String personalSex = "";
	/**
	 * Shared by countUnviewedLoyalty and countLoyalty, so it holds whichever count ran last; a
	 * failed countUnviewedLoyalty returns it unchanged.
	 */
	public static int loyaltyCount;
	/**
	 * Last count from countPosPoints, returned unchanged when that query or its parse fails.
	 */
	public static int pointsCount;
	/**
	 * language is written by loadLanguage and detectLanguageCode; languageCode holds the
	 * two-letter code detectLanguageCode derives from it.
	 */
	public static String language = "", languageCode;
	/**
	 * Caches filled by the loaders below; profilerValue is written by both loadOwnUcid and
	 * loadViewStatus, so it reflects only the more recent of the two calls.
	 */
	public static String currentDateTime, profilerValue, businessUcid, personalDateStamp, defaultCardUcids;

	// WS - main server url
	public static String baseUrl = host("https://loyalty-service.example");
	/**
	 * Like baseUrl, resolved once at class initialisation, so the system property must be set
	 * before MainActivity is first loaded. The endpoint URLs below also concatenate baseUrl at
	 * initialisation, so reassigning baseUrl afterwards leaves them pointing at the old host.
	 */
	public static String fallbackUrl = host("https://loyalty-service.example");

	// The system property pribevan.server, when set, replaces every host the app calls for data, pages or images.
	public static String host(String givenHost) {
		// System.getProperty falls back to givenHost only when the property is not set at all.
		return System.getProperty("pribevan.server", givenHost);
	}

	public static String versionKey = "com.pribevan.version";
	// mail manager
	public static String mailManagerUrl = baseUrl + "/WSV5/WSMailManager.php?wsdl";
	// remove personal profiler
	public static String removeUrl = baseUrl + "/WSV5/WSRemove.php?wsdl";
	// personal profiler saved service
	public static String personalSavedUrl = baseUrl + "/WSV5/WSPSaved.php?wsdl";
	// business feedback
	public static String businessFeedbackUrl = baseUrl + "/WSV5/WSBusinessFeedback.php?wsdl";
	// remove own connection
	public static String removeOwnConnectionUrl = baseUrl + "/WSV5/WSRemoveOwnConnection.php?wsdl";
	// main feedback
	public static String mainFeedbackUrl = baseUrl + "/WSV5/WSMainFeedback.php?wsdl";
	// swap
	public static String swapUrl = baseUrl + "/WSV5_new/WSSwap.php?wsdl";
	// default card
	public static String defaultCardUrl = baseUrl + "/WSV5/WSDefaultPribevan.php?wsdl";
	// loyalty
	public static String loyaltyUrl = baseUrl + "/WSV5/WSLoyality.php?wsdl";
	// business loyalty
	public static String businessLoyaltyUrl = baseUrl + "/WSV5/WSBusiness_loyality.php?wsdl";
	// loyalty upload path
	public static String loyaltyUploadUrl = baseUrl + "/business/my_statistics/loyalty_upload/";
	// help window
	public static String helpUrl = baseUrl + "/WSV5/WSHelp.php?wsdl";
	// remove loyalty
	public static String loyaltyRemoveUrl = baseUrl + "/WSV5/WSLoyalityRemove.php?wsdl";
	// OCR status
	public static String ocrStatusUrl = baseUrl + "/WSV5/WSOcrStatus.php?wsdl";
	// POS start
	// pos server
	public static String posServerUrl = baseUrl + "/WSV5/pos_server.php?wsdl";
	// point read
	public static String pointReadUrl = baseUrl + "/WSV5/epos_point_read.php?wsdl";
	// all update
	public static String allUpdateUrl = baseUrl + "/WSV5/epos_WSAllUpdate.php?wsdl";
	// point history
	public static String pointHistoryUrl = baseUrl + "/WSV5/epos_point_history.php?wsdl";
	// point update temp
	public static String pointUpdateTempUrl = baseUrl + "/WSV5/epos_point_update_temp.php?wsdl";
	// point update all
	public static String pointUpdateAllUrl = baseUrl + "/WSV5/epos_point_update_all.php?wsdl";
	// install wallet
	public static String personalInstallWalletUrl = baseUrl + "/WSV5/WSPersonalInstall_wallet.php?wsdl";
	// own profiler update wallet
	public static String ownUpdateWalletUrl = baseUrl + "/WSV5/WSOwnUpdate_wallet.php?wsdl";
	// register in wallet
	public static String registerWalletUrl = baseUrl + "/WSV5/WSRegister_wallet.php?wsdl";
	// forgot password in wallet
	public static String forgetPasswordWalletUrl = baseUrl + "/WSV5/WSForgetPassword_wallet.php?wsdl";
	// nearest address
	public static String nearestAddressUrl = baseUrl + "/WSV5/WSNearestAddress.php?wsdl";
	// nearest voucher address
	public static String nearestVoucherAddressUrl = baseUrl + "/WSV5/WSNearestVoucherAddress.php?wsdl";
	// nearest voucher loyalty
	public static String nearestVoucherLoyaltyUrl = baseUrl + "/WSV5/WSNearestVoucherLoyality.php?wsdl";
	// wallet redeem points
	public static String redeemPointsUrl = baseUrl + "/WSV5/WSredeemPoints.php?wsdl";
	// create stamps
	public static String stampCreateUrl = baseUrl + "/WSV5/WSStampCreate.php?wsdl";
	// update stamps
	public static String stampUpdateUrl = baseUrl + "/WSV5/WSStampUpdate.php?wsdl";
	// order history
	public static String orderHistoryUrl = baseUrl + "/WSV5/WSOrderHistory.php?wsdl";
	// order count
	public static String orderCountUrl = baseUrl + "/WSV5/WSOrderCount.php?wsdl";
	// bill
	public static String billUrl = baseUrl + "/WSV5/WSCMBill.php?wsdl";


	public MainActivity() {

	}

	/*
	 * Returns the default card ucids stored in the local db, joined by '#'.
	 */
	public static String loadDefaultCards() {
		try {
			LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(appContext);
			dbh.openDatabase();
			// SQL AND binds tighter than OR, so profiler_status='ACTIVE' constrains only the
			// second ucid; the first ucid matches in any status.
			String sql = "select ucid from commercial where ucid='PRIBEVAN12' OR ucid='5VG7I3L7' AND profiler_status='ACTIVE';";
			ArrayList<ArrayList<String>> la = dbh.query(sql, null);
			System.out.println("~~ default pribevan size. " + la.size());
			if (la.size() > 0) {
				for (int i = 0; i < la.size(); i++) {
					ArrayList<String> ub = la.get(i);
					System.out.println("~~ default list size. " + ub.size());
					// Joins all rows with '#': with rows A and B the first pass stores A and the
					// second stores A#B.
					defaultCardUcids = i == 0 ? ub.get(0) : defaultCardUcids + "#" + ub.get(0);
				}
			} else
				defaultCardUcids = "";
			System.out.println("Current db gender is: " + defaultCardUcids);
			dbh.close();
		} catch (SQLException e) {
			e.printStackTrace();
			// On a database error the cache is reset to empty instead of keeping the previous
			// list.
			defaultCardUcids = "";
		}
		return defaultCardUcids;
	}

	/**
	 * Returns the date_stamp of the first active OWN_PERSONAL row, or NPTU when there is none. On
	 * any exception the previous cached value comes back, which is null before the first
	 * successful call.
	 */
	public static String loadPersonalDateStamp() {
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(appContext);
		System.out.println("check remove profiler value step1");
		try {
			dbh.openDatabase();
			String selectQuery = "SELECT date_stamp FROM personal WHERE profiler_type = 'OWN_PERSONAL' AND profiler_status='ACTIVE';";
			ArrayList<ArrayList<String>> array = dbh.query(selectQuery, null);
			if (array.size() != 0) {
				personalDateStamp = array.get(0).get(0);
			} else {
				personalDateStamp = "NPTU";
			}
			dbh.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return personalDateStamp;
	}

	/**
	 * Like loadPersonalDateStamp but without the status filter, so an inactive own profile still
	 * yields its ucid; the result goes to profilerValue, which loadViewStatus also overwrites.
	 */
	public static String loadOwnUcid() {
		try {
			LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(appContext);
			System.out.println("check remove profiler value step1");
			dbh.openDatabase();
			String selectQuery = "SELECT ucid FROM personal WHERE profiler_type = 'OWN_PERSONAL';";
			ArrayList<ArrayList<String>> array = dbh.query(selectQuery, null);
			if (array.size() != 0) {
				profilerValue = array.get(0).get(0);
			} else {
				profilerValue = "NPTU";
			}
			dbh.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return profilerValue;
	}

	/**
	 * Counts loyalty_program rows for one business whose reward_expire is not earlier than the
	 * current time.
	 */
	public static int countActiveLoyalty(String gtype) {
		LoyaltyDatabase mDbHelper = null;
		System.out.println("personal and corporate database");
		mDbHelper = LoyaltyDatabase.getInstance(appContext);
		try {
			// An IOException from prepareDatabase is only logged, and the open below still runs.
			mDbHelper.prepareDatabase();
			System.out.println("database created:");
		} catch (IOException ioe) {
			System.out.println("Error in creating the database: " + ioe);
		}
		mDbHelper.openDatabase();
		// quotes are doubled so the value stays inside the SQL string literal
		String sql = "SELECT COUNT(*) from loyalty_program where bus_ucid='" + String.valueOf(gtype).replace("'", "''") + "' AND reward_expire >='" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "';";
		ArrayList<ArrayList<String>> list = mDbHelper.query(sql, null);
		// COUNT(*) yields exactly one row, so index 0 always exists. The expiry test compares
		// text, which follows time order because the yyyy-MM-dd HH:mm:ss pattern is fixed-width,
		// zero-padded and most significant first. A null gtype reaches the query as the text null.
		String rss = list.get(0).get(0);
		int count = Integer.parseInt(rss);
		System.out.println("~~ record count." + sql + ", " + count);
		mDbHelper.close();
		return count;
	}

	/**
	 * Returns how many unexpired loyalty rows have a matching commercial row; the selected columns
	 * are fetched only so the rows can be counted.
	 */
	public static int countCommercialOffers() {
		System.out.println("commercial database");
		LoyaltyDatabase mDbHelper = LoyaltyDatabase.getInstance(appContext);
		try {
			mDbHelper.openDatabase();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String sql = "SELECT p.id, p.bus_ucid, p.reward_start,p.reward_expire,p.reward_type,p.reward_des,p.viewed_status,a.business_name,a.business_type,p.reward_id from loyalty_program p, commercial a where a.ucid = p.bus_ucid AND p.reward_expire >='" + date + "' ORDER BY a.business_name COLLATE nocase;";
		System.out.println("query val length." + sql.length());
		ArrayList<ArrayList<String>> list = mDbHelper.query(sql, null);
		System.out.println("total size is commercial: " + list.size());
		list.size();
		list.size();
		mDbHelper.close();
		return list.size();
	}

	/**
	 * On SQLException or an unparsable count the previous loyaltyCount is returned instead of a
	 * fresh one.
	 */
	public static int countUnviewedLoyalty() {
		try {
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			System.out.println("database Access1");
			LoyaltyDatabase mDbHelper = LoyaltyDatabase.getInstance(appContext);
			mDbHelper.openDatabase();
			// Same join and expiry test as countLoyalty, narrowed to viewed_status='NO', the value
			// ProfilerWriter.insertLoyaltyProgram gives each new row. SQLite accepts the bare
			// columns next to COUNT(*) and still returns one row whose first cell is the count.
			String countNoViewQry = "SELECT COUNT(*) LoyaltyCount, p.bus_ucid, p.reward_start,p.reward_expire,p.reward_type,p.reward_des,p.viewed_status,a.business_name,a.business_type from loyalty_program p, commercial a where a.ucid=p.bus_ucid AND p.reward_expire >='" + date + "' AND p.viewed_status='NO';";
			ArrayList<ArrayList<String>> getNoViewCount = mDbHelper.query(countNoViewQry, null);
			String qvalue = getNoViewCount.get(0).get(0);
			loyaltyCount = Integer.parseInt(qvalue);
			System.out.println("~prem 6545645645645645646. " + loyaltyCount);
			mDbHelper.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return loyaltyCount;
	}
	
	/**
	 * Counts all unexpired loyalty rows with a matching business; nothing is caught here, so
	 * database and parse errors reach the caller.
	 */
	public static int countLoyalty() {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		System.out.println("database Access1");
		LoyaltyDatabase mDbHelper = LoyaltyDatabase.getInstance(appContext);
		mDbHelper.openDatabase();
		String countNoViewQry = "SELECT COUNT(*) LoyaltyCount, p.bus_ucid, p.reward_start,p.reward_expire,p.reward_type,p.reward_des,p.viewed_status,a.business_name,a.business_type from loyalty_program p, commercial a where a.ucid=p.bus_ucid AND p.reward_expire >='" + date + "';";
		ArrayList<ArrayList<String>> getNoViewCount = mDbHelper.query(countNoViewQry, null);
		String qvalue = getNoViewCount.get(0).get(0);
		loyaltyCount = Integer.parseInt(qvalue);
		System.out.println("~prem 6545645645645645646. " + loyaltyCount);
		mDbHelper.close();
		return loyaltyCount;
	}
	
	public static int countPosPoints() {
		try {
			LoyaltyDatabase mDbHelper = LoyaltyDatabase.getInstance(appContext);
			mDbHelper.openDatabase();
			// Counts active businesses holding temporary or available POS points, as written by
			// ProfilerWriter.updateCommercialPoints; a points column qualifies only when its text
			// is neither empty nor the literal NULL. The ORDER BY does not change the single count
			// row.
			String countTempQry = "SELECT COUNT(*) from commercial where (profiler_status='ACTIVE' AND pos_temp_points !='' AND pos_temp_points !='NULL' AND pos_temp_points !='') OR (profiler_status='ACTIVE' AND pos_available_points !='' AND pos_available_points !='NULL' AND pos_available_points !='') ORDER BY business_name COLLATE nocase;";
			ArrayList<ArrayList<String>> getTempCount = mDbHelper.query(countTempQry, null);			
			pointsCount = Integer.parseInt(getTempCount.get(0).get(0));
			System.out.println("~prem points count0. " + pointsCount);
			mDbHelper.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return pointsCount;
	}

	/**
	 * Clears profilerValue first, then stores view_online_status of settings row 1, or NPTU when
	 * that row is absent; database errors are not caught.
	 */
	public static String loadViewStatus() {
		profilerValue = "";
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(appContext);
		System.out.println("check remove profiler value step1");
		dbh.openDatabase();
		String selectQuery = "SELECT view_online_status FROM pribevan_settings WHERE id = '1';";
		ArrayList<ArrayList<String>> array = dbh.query(selectQuery, null);
		if (array.size() != 0) {
			ArrayList<String> subarray = array.get(0);
			profilerValue = subarray.get(0);
			// Clearing the row list leaves profilerValue intact, since it already refers to the
			// String itself.
			subarray.clear();
		} else {
			profilerValue = "NPTU";
		}
		array.clear();
		dbh.close();
		return profilerValue;
	}

	/**
	 * The one instance method among the loaders, so it needs an Activity instance to call.
	 */
	public String loadPersonalSex() {
		LoyaltyDatabase mDbHelper = LoyaltyDatabase.getInstance(appContext);
		try {
			mDbHelper.openDatabase();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		ArrayList<String> sex = null;
		String sex_query = "SELECT sex from personal where profiler_type = 'OWN_PERSONAL';";
		// The query runs through RewardQuery with appContext; mDbHelper is only opened before it
		// and closed after it.
		sex = RewardQuery.queryRows(appContext, sex_query);
		System.out.println("Current db gender is: " + sex.size());
		// Exactly one own row is required; with zero or several rows personalSex keeps its
		// previous value.
		if (sex.size() == 1)
			personalSex = sex.get(0);
		System.out.println("Current db gender is: " + personalSex);
		mDbHelper.close();
		return personalSex;
	}

	/**
	 * Takes the first row. An empty pribevan_settings table throws IndexOutOfBoundsException to the
	 * caller.
	 */
	public static String loadLanguage() {
		System.out.println("database Access1");
		LoyaltyDatabase mDbHelper = LoyaltyDatabase.getInstance(appContext);
		try {
			mDbHelper.openDatabase();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		ArrayList<ArrayList<String>> list = mDbHelper.query("SELECT language from pribevan_settings;", null);
		ArrayList<String> firstArray = list.get(0);
		language = firstArray.get(0);
		System.out.println("Current db language is: " + language);
		mDbHelper.close();
		return language;
	}

	// System time and date
	public static String getCurrentDateTime() {
		final Calendar c = Calendar.getInstance();
		// Separates year, month and day with colons, unlike the dash pattern the expiry queries
		// use, so this text does not share the reward_expire format.
		SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		currentDateTime = formattedDate;
		System.out.println("time and date" + currentDateTime);
		return currentDateTime;
	}

	/**
	 * Returns the given ucid when an active BUSINESS row carries it, otherwise NPTU; the result is
	 * also stored in businessUcid. A null ucid is searched as the text null.
	 */
	public static String findBusinessUcid(String ucid) {
		String business_ucid = null;
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(appContext);
		dbh.openDatabase();
		// quotes are doubled so the value stays inside the SQL string literal
		String selectQuery = "SELECT ucid from commercial where ucid ='" + String.valueOf(ucid).replace("'", "''") + "' AND profiler_type='BUSINESS' AND profiler_status='ACTIVE'";
		ArrayList<ArrayList<String>> array = dbh.query(selectQuery, null);
		if (array.size() != 0) {
			business_ucid = array.get(0).get(0);
		} else {
			business_ucid = "NPTU";
		}
		dbh.close();
		return MainActivity.businessUcid = business_ucid;
	}

	public static String detectLanguageCode() {
		try {
			LoyaltyDatabase mDbHelper = LoyaltyDatabase.getInstance(appContext);
			try {
				mDbHelper.openDatabase();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			ArrayList<ArrayList<String>> list = mDbHelper.query("SELECT language from pribevan_settings;", null);
			ArrayList<String> firstArray = list.get(0);
			language = firstArray.get(0);
			System.out.println("Current db language is: " + language + " , " + list.size());
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("~~ detect error." + e);
		}
		// Maps Deutsch to de and Español to es; anything else, including the initial empty
		// language left by a failed query, becomes en.
		languageCode = language.equals("Deutsch") ? "de" : (language.equals("Espa\u00f1ol") ? "es" : "en");
		return languageCode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static field holds the application context for all static helpers.
		appContext = getApplicationContext();
	}
}
