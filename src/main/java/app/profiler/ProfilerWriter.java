/*
 * Writes server-supplied personal profiles, business profiles, loyalty rewards and stamp counts
 * into the local database through LoyaltyDatabase, which MainActivity's loaders later read. Each
 * method takes its values as a positional ArrayList<String>, copies fixed indices into
 * ContentValues and inserts or updates rows in one table, matching updates on ucid or
 * business_ucid. A method opens the database, performs its write inside a catch of Exception that
 * sets the shared status field to "Error", and then closes the database. Callers detect failure
 * through status, which nothing here resets, or through insertCommercial's return value.
 */
package app.profiler;

import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds no state besides status; an update changes only rows that an earlier insert, or another
 * writer, has already created.
 */
public class ProfilerWriter {

	/**
	 * Starts as "sucess". Failing writes set it to "Error". No method
	 * here sets it back.
	 */
	public static String status = "sucess";

	public ProfilerWriter() {

	}

	/**
	 * Expects the 11-slot layout listed below, index 0 ucid through index 10 picture; a shorter
	 * list throws inside the try and so only sets status.
	 */
	public static void insertPersonal(Context appContext, ArrayList<String> mpArray) {
		String pers_ucid, profiler_type, profiler_rights, date_stamp, profiler_status, firstname, last_name, sex, personal_id, personal_email1, picture;
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(appContext);
		try {
			try {
				// Unlike the other writers in this class, this one calls prepareDatabase before
				// opening; an IOException is logged and the insert still goes ahead.
				dbh.prepareDatabase();
				System.out.println("Database create for insert personal profiler");
			} catch (IOException ioe) {
				System.out.println("Error in creating the database");
			}
			dbh.openDatabase();
			// storing the returned values to dbase 1.pers_ucid 2.profiler_type
			// 3.profiler_rights 4.date_stamp 5.profiler_status 6.firstname
			// 7.last_name 8.sex 9.personal_id 10.personal_email1 11.picture
			ContentValues values = new ContentValues();
			// The locals only rename the slots; each goes into the column of the same meaning
			// below, so reordering the server list means changing these indices.
			pers_ucid = mpArray.get(0);
			profiler_type = mpArray.get(1);
			profiler_rights = mpArray.get(2);
			date_stamp = mpArray.get(3);
			profiler_status = mpArray.get(4);
			firstname = mpArray.get(5);
			last_name = mpArray.get(6);
			sex = mpArray.get(7);
			personal_id = mpArray.get(8);
			personal_email1 = mpArray.get(9);
			picture = mpArray.get(10);
			values.put("ucid", pers_ucid);
			values.put("profiler_type", profiler_type);
			values.put("profiler_rights", profiler_rights);
			values.put("date_stamp", date_stamp);
			values.put("profiler_status", profiler_status);
			values.put("first_name", firstname);
			values.put("last_name", last_name);
			values.put("sex", sex);
			values.put("personal_id", personal_id);
			values.put("personal_email1", personal_email1);
			values.put("picture", picture);
			dbh.insertRow("personal", null, values);
		} catch (Exception e) {
			status = "Error";
		}
		// Reached after both success and failure, because the catch takes every Exception thrown
		// by the open, the reads or the insert.
		dbh.close();
	}

	/**
	 * Fixes profiler_type to OWN_PERSONAL and profiler_status to ACTIVE, the values
	 * MainActivity.loadPersonalDateStamp filters on. It reads indices 0 and 2 to 6, so index 1 is
	 * ignored but the list still needs seven elements; last_name and picture are not set.
	 */
	public static void insertOwnPersonal(Context context, ArrayList<String> getArray) {
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(context);
		try {
			dbh.openDatabase();
			ContentValues values = new ContentValues();
			values.put("ucid", getArray.get(0));
			values.put("profiler_type", "OWN_PERSONAL");
			values.put("personal_id", getArray.get(2));
			values.put("first_name", getArray.get(3));
			values.put("sex", getArray.get(4));
			values.put("personal_email1", getArray.get(5));
			values.put("date_stamp", getArray.get(6));
			// profiler_rights is written as an empty string rather than taken from the list.
			values.put("profiler_rights", "");
			values.put("profiler_status", "ACTIVE");
			long rr = dbh.insertRow("personal", null, values);
			System.out.println("The personal profiler value is stored in database : " + rr);
		} catch (Exception e) {
			status = "Error";
		}
		dbh.close();
	}

	/**
	 * Uses the same 11-slot layout as insertPersonal and rewrites every column of rows whose ucid
	 * equals index 0; ucid is set to the value it is matched on, so it stays the same.
	 */
	public static void updatePersonal(Context context, ArrayList<String> array) {
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(context);
		try {
			dbh.openDatabase();
			// storing the returned values to dbase 1.pers_ucid 2.profiler_type
			// 3.profiler_rights 4.date_stamp 5.profiler_status 6.firstname
			// 7.last_name 8.sex 9.personal_id 10.personal_email1 11.picture
			ContentValues values = new ContentValues();
			values.put("ucid", array.get(0));
			values.put("profiler_type", array.get(1));
			values.put("profiler_rights", array.get(2));
			values.put("date_stamp", array.get(3));
			values.put("profiler_status", array.get(4));
			values.put("first_name", array.get(5));
			values.put("last_name", array.get(6));
			values.put("sex", array.get(7));
			values.put("personal_id", array.get(8));
			values.put("personal_email1", array.get(9));
			values.put("picture", array.get(10));
			// The "" + prefix turns a null ucid into the text null, so the update then targets
			// rows whose ucid is that text.
			long r = dbh.updateRows("personal", values, "ucid=?", new String[] { "" + array.get(0) });
			System.out.println("update: " + r);
		} catch (Exception e) {
			status = "Error";
		}
		dbh.close();
	}

	/**
	 * Uses its own nine-slot order, unlike updatePersonal: 0 ucid, 1 profiler_type, 2 first_name,
	 * 3 last_name, 4 personal_id, 5 personal_email1, 6 date_stamp, 7 picture, 8 sex.
	 * profiler_rights and profiler_status keep their stored values.
	 */
	public static void updatePersonalDetails(Context context, ArrayList<String> mpArray) {
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(context);
		try {
			dbh.openDatabase();
			ContentValues values = new ContentValues();
			values.put("ucid", mpArray.get(0));
			values.put("profiler_type", mpArray.get(1));
			values.put("first_name", mpArray.get(2));
			values.put("last_name", mpArray.get(3));
			values.put("personal_id", mpArray.get(4));
			values.put("personal_email1", mpArray.get(5));
			values.put("date_stamp", mpArray.get(6));
			values.put("picture", mpArray.get(7));
			values.put("sex", mpArray.get(8));
			// The log stops at index 7, so sex is stored but not printed.
			System.out.println("~~ mpArray list started.1" + mpArray.get(0) + ", " + mpArray.get(1) + ", " + mpArray.get(2) + ", " + mpArray.get(3) + ", " + mpArray.get(4) + ", " + mpArray.get(5) + ", " + mpArray.get(6) + ", " + mpArray.get(7));
			long r = dbh.updateRows("personal", values, "ucid=?", new String[] { "" + mpArray.get(0) });
			System.out.println("update: " + r);
		} catch (Exception e) {
			status = "Error";
		}
		dbh.close();
	}

	/**
	 * Needs 52 elements, indices 0 to 51 mapped one to one onto commercial columns in the order
	 * written. updateCommercial uses the identical layout, so a change of layout has to be made in
	 * both methods at the same indices.
	 */
	public static String insertCommercial(Context appContext, ArrayList<String> mpArray) {
		String ucid, profiler_type, profiler_rights, date_stamp, profiler_status, picture_date_stamp, imgname, text_color, bg_color, business_name, business_type, representative, title, phone_type, phone_value, email_type, email_value, address, blog, website, net_name, net_url, im_name, im_value, trading_hours, tag_name, tag_value, info_state, info_text, info_date, sales_state, sales_date, sales_length, facility_title, facility_description, sales_view_status, info_view_status, info_date_stamp, sales_date_stamp,website_name,bus_desc,recomend;
		String otherbr;
		String result;
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(appContext);
		try {
			dbh.openDatabase();
			// storing the returned values to dbase
			ContentValues values = new ContentValues();
			ucid = mpArray.get(0);
			profiler_type = mpArray.get(1);
			profiler_rights = mpArray.get(2);
			date_stamp = mpArray.get(3);
			profiler_status = mpArray.get(4);
			picture_date_stamp = mpArray.get(5);
			imgname = mpArray.get(6);
			text_color = mpArray.get(7);
			bg_color = mpArray.get(8);
			business_name = mpArray.get(9);
			business_type = mpArray.get(10);
			representative = mpArray.get(11);
			title = mpArray.get(12);
			phone_type = mpArray.get(13);
			phone_value = mpArray.get(14);
			email_type = mpArray.get(15);
			email_value = mpArray.get(16);
			address = mpArray.get(17);
			blog = mpArray.get(18);
			website = mpArray.get(19);
			net_name = mpArray.get(20);
			net_url = mpArray.get(21);
			im_name = mpArray.get(22);
			im_value = mpArray.get(23);
			trading_hours = mpArray.get(24);
			tag_name = mpArray.get(25);
			tag_value = mpArray.get(26);
			info_state = mpArray.get(27);
			info_text = mpArray.get(28);
			info_date = mpArray.get(29);
			sales_state = mpArray.get(30);
			sales_date = mpArray.get(31);
			sales_length = mpArray.get(32);
			facility_title = mpArray.get(33);
			facility_description = mpArray.get(34);
			sales_view_status = mpArray.get(35);
			info_view_status = mpArray.get(36);
			info_date_stamp = mpArray.get(37);
			sales_date_stamp = mpArray.get(38);
			website_name = mpArray.get(39);
			bus_desc = mpArray.get(40);
			recomend = mpArray.get(41);
			otherbr = mpArray.get(42);			
			values.put("ucid", ucid);
			values.put("profiler_type", profiler_type);
			values.put("profiler_rights", profiler_rights);
			values.put("date_stamp", date_stamp);
			values.put("profiler_status", profiler_status);
			values.put("picture_date_stamp", picture_date_stamp);
			values.put("imgname", imgname);
			values.put("text_color", text_color);
			values.put("bg_color", bg_color);
			values.put("business_name", business_name);
			values.put("business_type", business_type);
			values.put("representative", representative);
			values.put("title", title);
			values.put("phone_type", phone_type);
			values.put("phone_value", phone_value);
			values.put("email_type", email_type);
			values.put("email_value", email_value);
			values.put("address", address);
			values.put("blog", blog);
			values.put("website", website);
			values.put("net_name", net_name);
			values.put("net_url", net_url);
			values.put("im_name", im_name);
			values.put("im_value", im_value);
			values.put("trading_hours", trading_hours);
			values.put("tag_name", tag_name);
			values.put("tag_value", tag_value);
			values.put("info_state", info_state);
			values.put("info_text", info_text);
			values.put("info_date", info_date);
			values.put("sales_state", sales_state);
			values.put("sales_date", sales_date);
			values.put("sales_length", sales_length);
			values.put("facility_title", facility_title);
			values.put("facility_description", facility_description);
			values.put("sales_view_status", sales_view_status);
			values.put("info_view_status", info_view_status);
			values.put("info_date_stamp", info_date_stamp);
			values.put("sales_date_stamp", sales_date_stamp);
			values.put("website_name", website_name);
			values.put("bus_desc", bus_desc);
			values.put("recomend", recomend);
			values.put("otherbr", otherbr);
			// Indices 43 onward go straight into ContentValues: 43 to 47 are the POS settings, 48
			// create_order_page and 49 to 51 the stamp settings. pos_temp_points and
			// pos_available_points are not written here; updateCommercialPoints sets them.
			values.put("pos_points_customer", mpArray.get(43));
			values.put("pos_points_recommend", mpArray.get(44));
			values.put("pos_minimum_redeem", mpArray.get(45));
			values.put("pos_currency", mpArray.get(46));
			values.put("pos_last_update", mpArray.get(47));
			
			values.put("create_order_page", mpArray.get(48));

			values.put("stamps_type", mpArray.get(49));
			values.put("stamps_reward", mpArray.get(50));	
			values.put("stamps_conditions", mpArray.get(51));
			long rr = dbh.insertRow("commercial", null, values);
			System.out.println("The commercial profiler value is stored in database : " + rr);
			// Returns "sucess", spelled as status starts, when the insert call returns, and
			// "error" after any exception; the failure path also sets status to "Error", so
			// callers can test either value.
			result = "sucess";
		} catch (Exception e) {
			status = "Error";
			result = "error";
		}
		dbh.close();
		return result;
	}

	/**
	 * Needs at least 14 elements. Index 7 is not read, and index 11 goes to flag. A failure sets
	 * status to "Error".
	 */
	public static void insertLoyaltyProgram(Context context, ArrayList<String> getArray) {
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(context);
		try {
			dbh.openDatabase();
			ContentValues values = new ContentValues();
			values.put("bus_ucid", getArray.get(0));
			values.put("reward_start", getArray.get(1));
			values.put("reward_expire", getArray.get(2));
			values.put("reward_type", getArray.get(3));
			values.put("reward_des", getArray.get(4));
			// Each row inserted here starts as NO, the value MainActivity.countUnviewedLoyalty
			// counts as unviewed.
			values.put("viewed_status", "NO");
			values.put("coupon_image", getArray.get(5));
			values.put("coupon_code", getArray.get(6));
			// Index 8 is read after a gap at 7, and index 11 is stored last as flag, so the list
			// positions do not follow the order of these puts.
			values.put("reward_id", getArray.get(8));
			values.put("discount_code", getArray.get(9));
			values.put("voucher_code", getArray.get(10));
			values.put("temp_code", getArray.get(12));
			values.put("temp_msg", getArray.get(13));
			values.put("flag", getArray.get(11));
			long rr = dbh.insertRow("loyalty_program", null, values);
			System.out.println("The settings value is stored in database : " + rr);
		} catch (Exception e) {
			status = "Error";
		}
		dbh.close();
	}

	/**
	 * Needs three elements: business_ucid, stamps_set and stamps_redeemed; record_online is always
	 * YES for rows inserted here.
	 */
	public static void insertStamps(Context context, ArrayList<String> getArray) {
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(context);
		try {
			dbh.openDatabase();
			ContentValues values = new ContentValues();
			// Stored values: 1.business_ucid 2.stamps_set 3.stamps_redeemed 4.record_online=YES
			values.put("business_ucid", getArray.get(0));
			values.put("stamps_set", getArray.get(1));
			values.put("stamps_redeemed", getArray.get(2));
			values.put("record_online", "YES");				
			long rr = dbh.insertRow("stamps", null, values);
			System.out.println(rr + " ~~ stamps rows is updated" + getArray.get(0) + " , " + getArray.get(1) + " , " + getArray.get(2));
		} catch (Exception e) {
			// Toast.makeText needs a thread with a Looper, such as the main thread; if the toast
			// throws, status is not set and close is not reached.
			Toast.makeText(context, "Error in update commercial profiler the values in database", Toast.LENGTH_SHORT).show();
			status = "Error";
		}
		dbh.close();
	}	

	/**
	 * Changes only stamps_set and stamps_redeemed on rows whose business_ucid equals index 0 and
	 * leaves record_online as stored; it never inserts, so a business without a stamps row still
	 * has none afterwards.
	 */
	public static void updateStamps(Context context, ArrayList<String> getArray) {
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(context);
		try {
			dbh.openDatabase();
			ContentValues values = new ContentValues();
			// Stored values: 1.business_ucid (selection) 2.stamps_set 3.stamps_redeemed
			values.put("stamps_set", getArray.get(1));
			values.put("stamps_redeemed", getArray.get(2));								
			long rr = dbh.updateRows("stamps", values, "business_ucid=?", new String[] { "" + getArray.get(0) });
			System.out.println(rr + " ~~ stamps rows is updated" + getArray.get(0) + " , " + getArray.get(1) + " , " + getArray.get(2));
		} catch (Exception e) {
			// Same message and same Looper requirement as the failure path in insertStamps.
			Toast.makeText(context, "Error in update commercial profiler the values in database", Toast.LENGTH_SHORT).show();
			status = "Error";
		}
		dbh.close();
	}
	
	/**
	 * Mirrors insertCommercial's 52-slot layout column for column and matches rows on the ucid at
	 * index 0, which it rewrites with the same value. Like the insert, it leaves pos_temp_points
	 * and pos_available_points untouched, so a full profile update keeps the POS point balances.
	 */
	public static void updateCommercial(Context context, ArrayList<String> getArray) {
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(context);
		try {
			dbh.openDatabase();
			ContentValues values = new ContentValues();
			
			values.put("ucid", getArray.get(0));
			values.put("profiler_type", getArray.get(1));
			values.put("profiler_rights", getArray.get(2));
			values.put("date_stamp", getArray.get(3));			
			values.put("profiler_status", getArray.get(4));
			values.put("picture_date_stamp", getArray.get(5));						
			values.put("imgname", getArray.get(6));
			values.put("text_color", getArray.get(7));												
			values.put("bg_color", getArray.get(8));						
			values.put("business_name", getArray.get(9));
			values.put("business_type", getArray.get(10));									
			values.put("representative", getArray.get(11));						
			values.put("title", getArray.get(12));
			values.put("phone_type", getArray.get(13));						
			values.put("phone_value", getArray.get(14));
			values.put("email_type", getArray.get(15));						
			values.put("email_value", getArray.get(16));
			values.put("address", getArray.get(17));						
			values.put("blog", getArray.get(18));
			values.put("website", getArray.get(19));						
			values.put("net_name", getArray.get(20));
			values.put("net_url", getArray.get(21));
			values.put("im_name", getArray.get(22));
			values.put("im_value", getArray.get(23));
			values.put("trading_hours", getArray.get(24));
			values.put("tag_name", getArray.get(25));
			values.put("tag_value", getArray.get(26));
			values.put("info_state", getArray.get(27));
			values.put("info_text", getArray.get(28));
			values.put("info_date", getArray.get(29));
			values.put("sales_state", getArray.get(30));
			values.put("sales_date", getArray.get(31));
			values.put("sales_length", getArray.get(32));
			values.put("facility_title", getArray.get(33));
			values.put("facility_description", getArray.get(34));
			values.put("sales_view_status", getArray.get(35));
			values.put("info_view_status", getArray.get(36));
			values.put("info_date_stamp", getArray.get(37));
			values.put("sales_date_stamp", getArray.get(38));
			values.put("website_name", getArray.get(39));
			values.put("bus_desc", getArray.get(40));	
			values.put("recomend", getArray.get(41));
			values.put("otherbr", getArray.get(42));				
			values.put("pos_points_customer", getArray.get(43));
			values.put("pos_points_recommend", getArray.get(44));
			values.put("pos_minimum_redeem", getArray.get(45));
			values.put("pos_currency", getArray.get(46));
			values.put("pos_last_update", getArray.get(47));
			values.put("create_order_page", getArray.get(48));
			
			// Stamps
			values.put("stamps_type", getArray.get(49));
			values.put("stamps_reward", getArray.get(50));	
			values.put("stamps_conditions", getArray.get(51));				
			// r is only logged; a ucid with no matching row does not change status.
			long r = dbh.updateRows("commercial", values, "ucid=?", new String[] { "" + getArray.get(0) });
			System.out.println(r + "rows is updated");
		} catch (Exception e) {
			status = "Error";
		}
		dbh.close();		
	}

	/**
	 * Writes the two POS point columns that MainActivity.countPosPoints tests, for the business
	 * whose ucid is index 0: index 1 goes to pos_temp_points and index 2 to pos_available_points.
	 * The list needs three elements, and all other commercial columns are left as stored.
	 */
	public static void updateCommercialPoints(Context context, ArrayList<String> getArray) {
		LoyaltyDatabase dbh = LoyaltyDatabase.getInstance(context);
		try {
			dbh.openDatabase();
			ContentValues values = new ContentValues();
			values.put("ucid", getArray.get(0));
			values.put("pos_temp_points", getArray.get(1));
			values.put("pos_available_points", getArray.get(2));
			long r = dbh.updateRows("commercial", values, "ucid=?", new String[] { "" + getArray.get(0) });
			System.out.println(r + "rows is updated");
		} catch (Exception e) {
			status = "Error";
		}
		dbh.close();

	}
}
