/*
 * Shows a two-button confirmation dialog whose button labels, body text and click behaviour are
 * all chosen by the action string given to the constructor. The constructor first reads the
 * personal table through loadProfilers to find the OWN_PERSONAL profile, then fills the layout and
 * attaches OK and Cancel listeners. Each listener runs every branch whose test matches the action
 * and then dismisses the dialog. Results leave in three ways: a Message to the caller's Handler,
 * direct writes through LoyaltyDatabase, or starting another screen and finishing the host
 * Activity. Static fields such as dataId, focPosition, ownUcid and pendingUcids carry values
 * between dialog instances, and the personal removal flow chains RemoveDeviceTask into a second
 * dialog whose OK runs RemoveBusinessTask.
 */
package com.pribevan.custom.dialogbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.profiler.MainActivity;
import app.profiler.LoyaltyDatabase;
import app.profiler.ProfilerRemover;

import com.pribevan.MainActivity.CustomizeDialog;
import com.pribevan.MainActivity.MySimpleService;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.online_profiler_installation_screen;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.profiler.personal.ListPopupDialog;
import com.pribevan.profiler.personal.send_mail;
import com.pribevan.version.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Clicks are handled by the View listeners attached in the constructor; the
 * DialogInterface.OnClickListener method at the end is empty.
 */
public class ActionDialog extends Dialog implements
		android.content.DialogInterface.OnClickListener {
	
	
	
	/**
	 * Set by loadProfilers from an OWN_PERSONAL row and not cleared there, so when the table has
	 * no such row it keeps whatever an earlier dialog stored, or null if none did.
	 */
	public static String ownUcid ;
	public static String ownName;
	
								
	/**
	 * loadProfilers replaces this with the OWN_PERSONAL row's type, and in the shown code it is
	 * only read for logging.
	 */
	String profilerType = "personal";
	String corporateType = "corporate";
	/**
	 * Filled in parallel by loadProfilers, so index i of each array holds the ucid, profiler_type
	 * and first_name of the same personal row.
	 */
	public String profilerTypes[];
	public String ucids[];
	public String profilerNames[];
	/**
	 * Becomes true when any personal row's type equals OWN_PERSONAL, ignoring case.
	 */
	public boolean hasOwnProfiler = false;
	public boolean flagUnused = false;
	
	
	/**
	 * Static, so the id parsed in the constructor for the success and duplicate actions is the one
	 * the OK handler reads later; each new dialog with such an action overwrites it.
	 */
	public static String dataId;
	
	Intent pendingIntent;

	/**
	 * Both derived from an Sduplicate_ action in the constructor and read again by both button
	 * handlers.
	 */
	public static String profilerTypeName;
	public static String focPosition;
	/**
	 * May be null, for example for the dialogs this class opens itself, so every Message send
	 * checks it first.
	 */
	private final Handler resultHandler;
	Context context;
	Typeface fontRegular, fontLight, fontMedium;
	/**
	 * Only the personal_remove_delete branch creates it; the other branches dismiss it just when
	 * it is non-null and showing.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Chosen by the qrcode_store branches before saveUcids reads newUcid.
	 */
	String newUcid, saveTag;
	
	@SuppressLint("UseCompatLoadingForDrawables")
	public ActionDialog(Context context, Bitmap previewChatBitmap, String title,
						String body, String action, Handler mHandler) {
		super(context);

		resultHandler = mHandler;
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A ColorDrawable with colour 0 is fully transparent, so only the custom layout is drawn.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.customdialogbox);
		// Runs before any listener exists, so ownUcid and hasOwnProfiler are current by the time a
		// button is pressed.
		loadProfilers();
		
		// set dialog box title
		TextView dialogTitle = (TextView) findViewById(R.id.tex_title);

		// set dialog box body
		TextView dialogBody = (TextView) findViewById(R.id.text_body);

		// set buttonOk
		LinearLayout button1 = (LinearLayout) findViewById(R.id.button1);

		// set buttonCancel
		LinearLayout button2 = (LinearLayout) findViewById(R.id.button2);

		// set text over buttonOk
		TextView buttonOkText = (TextView) findViewById(R.id.buttextok);

		// set text over buttonCancel
		TextView buttonCancelText = (TextView) findViewById(R.id.buttextcal);

		// -------- font changing of fields
		fontLight = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Roboto_Light.ttf");
		fontMedium = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Roboto_Medium.ttf");
		fontRegular = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Roboto_Regular.ttf");

		
		buttonOkText.setTypeface(fontRegular);
		buttonCancelText.setTypeface(fontRegular);
		dialogTitle.setText(title);
		

		
		// This label test takes only the bare SWAPEIKARD# string, ignoring case, while the click
		// handlers accept any action that starts with it.
		if (action.equals("sync_screen") || action.equals("Phonebook") || action.equalsIgnoreCase("SWAPEIKARD#")) {

			buttonOkText.setText(this.context.getResources().getString(
					R.string.update_per_act_stat_yes_var));
			buttonCancelText.setText(this.context.getResources().getString(
					R.string.update_per_act_stat_no_var));
		}


		if (action.startsWith("#own_profiler_success")
				|| action.startsWith("#own_personal_success")) {

			buttonOkText.setText(this.context.getResources().getString(
					R.string.update_per_act_stat_yes_var));
			buttonCancelText.setText(this.context.getResources().getString(
					R.string.update_per_act_stat_no_var));
			// The action must contain a colon; for "#own_personal_success:17", dataId becomes
			// "17".
			String value = action.split(":")[1];
			dataId = value;

		}
		

		

		if (action.startsWith("Sduplicate_")) {
			
			buttonOkText.setText(this.context.getResources().getString(
					R.string.update_per_act_stat_yes_var));
			buttonCancelText.setText(this.context.getResources().getString(
					R.string.update_per_act_stat_no_var));

			// For "Sduplicate_commercial:42", values[0] gives type "commercial", dataId becomes
			// "42" and focPosition is set to "1".
			String[] values = action.split(":");
			profilerTypeName = values[0].replace("Sduplicate_", "");
			System.out.println("Sduplicate_" + profilerTypeName);

			dataId = values[1];

			// A type that matches none of the three names leaves focPosition at the value a
			// previous dialog set.
			if (profilerTypeName.equalsIgnoreCase("personal")) {

				focPosition = "0";

			} else if (profilerTypeName.equalsIgnoreCase("commercial")) {

				focPosition = "1";

			} else if (profilerTypeName.equalsIgnoreCase("corporate")) {

				focPosition = "2";

			}

		}

		if (action.equals("info1")) {

			String profilerOwnerType = CustomizeDialog.profilerType;
			// shorten long values to 17 characters
			if (CustomizeDialog.profilerType.length() > 18) {

				// A 20-character type is cut to its first 17 characters, while one of exactly 18
				// characters is shown whole.
				profilerOwnerType = (String) CustomizeDialog.profilerType.subSequence(0, 17);

			}
			// The type fills the format placeholder, and CustomizeDialog.ucid is appended in bold
			// and underlined on its own line.
			String message = String.format(this.context.getResources()
					.getString(R.string.pupup_provide_msg),
					profilerOwnerType)
					+ "<br><b><u>"
					+ CustomizeDialog.ucid +
					"</b></u><br> ";
			dialogBody.setText(Html.fromHtml(message));
			
		} else {
			// The body is parsed as HTML, so callers can pass markup such as line breaks.
			dialogBody.setText(Html.fromHtml(body));
		}

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each action branch below is a separate test, and after whichever ones run the
				// dialog is dismissed.
				if (action.equals("commercial_delete")) {

					System.out.println("inside the remove " + ListPopupDialog.pendingDeleteId);
					LoyaltyDatabase myLoyaltyDB;
					// With a network and a known own ucid, the local rows are deleted at once and
					// remote removal then runs on its own thread, without waiting for it. Otherwise
					// the commercial row is kept and only marked REMOVED, and its loyalty_program
					// rows stay.
					if (isNetworkConnected() && ownUcid !=null ) {


						myLoyaltyDB = LoyaltyDatabase
								.getInstance(context);
						myLoyaltyDB.openDatabase();

						System.out.println("~~ Message the ucid is: DELETE from commercial where ucid="
								+ ListPopupDialog.pendingDeleteId);
						// The ucid is bound as a parameter, and the string concatenation turns a
						// null id into "null".
						myLoyaltyDB.deleteRows("commercial", "ucid=?",
								new String[]{""+ListPopupDialog.pendingDeleteId});

						System.out.println("~~ Message the ucid is: DELETE from loyalty_program where bus_ucid="
								+ ListPopupDialog.pendingDeleteId);
						myLoyaltyDB.deleteRows("loyalty_program", "bus_ucid=?",
								new String[]{""+ListPopupDialog.pendingDeleteId});
					} else {
						myLoyaltyDB = LoyaltyDatabase
								.getInstance(context);
						myLoyaltyDB.openDatabase();

						ContentValues modifyValues = new ContentValues();
						modifyValues.put("profiler_status", "REMOVED");
						System.out.println("the ucid is: "+ListPopupDialog.pendingDeleteId);

						myLoyaltyDB
								.updateRows("commercial", modifyValues, "ucid=?", new String[]{""+ListPopupDialog.pendingDeleteId});
					}
					myLoyaltyDB.close();
					// Started once the local removal has closed the shared database handle, which
					// the thread opens again.
					if (isNetworkConnected() && ownUcid !=null ) {
						new Thread(){
							public void run(){


							    System.out.println("~~ Message the ucid is: " + ListPopupDialog.pendingDeleteId);
				           		  ProfilerRemover.removeProfilers(ownUcid, null, ListPopupDialog.pendingDeleteId, null, context);


							}
						}.start();
					}

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Intent i = new Intent(context,
							commercial_list_screen.class);

					context.startActivity(i);
					((Activity) context).finish();

				}
				
				if(action.equals("loyalty_delete")){
					
					System.out.println("loayout test ing ");
					// Only reports the choice: what=1 with the pending id as obj, and the handler
					// performs the removal.
					if (resultHandler != null) {
						Message completeMessage = resultHandler.obtainMessage();
						completeMessage.what = 1;
						completeMessage.obj = ListPopupDialog.pendingDeleteId;
						resultHandler
								.sendMessage(completeMessage);
					}
					
				}
				
				if (action.equals("personal_remove_delete")) {

					// Shown before the task starts so the network call and the local wipe run
					// behind a dialog that cannot be dismissed.
					progressDialog = ProgressDialog.show(
							context,
							context.getResources().getString(
									R.string.loading_wait_var),
							context.getResources().getString(
									R.string.msg_obtaining));
					progressDialog.setContentView(R.layout.progress_dialog_remove);

					progressDialog.setCancelable(false); // disable dismiss
															// by tapping
															// outside of the
															// dialog
					progressDialog.show();
					try {
						// RemoveDeviceTask finishes in onPostExecute by dismissing this progress
						// dialog and opening a business_remove_connection dialog.
						new RemoveDeviceTask().execute("");

					} catch (Exception e) {

						e.printStackTrace();
					}

				
				}
				
				if (action.equals("personal_remove_delete1")) {


					
					LoyaltyDatabase myLoyaltyDB = LoyaltyDatabase
							.getInstance(context);
					myLoyaltyDB.openDatabase();

					// Deletes the chosen personal row outright, in contrast to delete2, which only
					// marks it REMOVED.
					myLoyaltyDB.deleteRows("personal", "ucid = ?", new String[]{""+ListPopupDialog.pendingDeleteId});

					myLoyaltyDB.close();


					// Opens a follow-up dialog that asks about removing this device.
					showRemoveDialog();

					
				}
				// The restore, autoupdate and Phonebook confirmations all send what=1 without an
				// obj, so the receiving handler tells them apart only by which handler was passed
				// in.
				if (action.equalsIgnoreCase("restore_profiler")) {
					if (resultHandler != null) {
						
						Message completeMessage = resultHandler.obtainMessage();
						completeMessage.what = 1;
						resultHandler
								.sendMessage(completeMessage);
					}
				}
			
				if (action.equalsIgnoreCase("autoupdate_profiler")) {
					
					if (resultHandler != null) {
						
						Message completeMessage = resultHandler.obtainMessage();
						completeMessage.what = 1;
						resultHandler
								.sendMessage(completeMessage);
					}
				}
				
				if (action.equalsIgnoreCase("Phonebook")) {
					if (resultHandler != null) {
						
						Message completeMessage = resultHandler.obtainMessage();
						completeMessage.what = 1;
						resultHandler
								.sendMessage(completeMessage);
					}
				}
				// A soft removal: the personal row stays but its profiler_status becomes REMOVED.
				if (action.equals("delete2")) {


					LoyaltyDatabase myLoyaltyDB = LoyaltyDatabase
							.getInstance(context);
					myLoyaltyDB.openDatabase();

					ContentValues modifyValues = new ContentValues();
					modifyValues.put("profiler_status", "REMOVED");
					System.out.println("the ucid is: "+ListPopupDialog.pendingDeleteId);

					myLoyaltyDB.updateRows("personal", modifyValues, "ucid=?", new String[]{""+ListPopupDialog.pendingDeleteId});

					myLoyaltyDB.close();
				}

				if (action.equals("business_remove_connection")) {
				try {

						// The task wipes every commercial row, stops MySimpleService and finally
						// opens first_screen.
						new RemoveBusinessTask().execute("");


					} catch (Exception e) {

						e.printStackTrace();
					}

				}

				if (action.equals("get_business_pribevan")) {
					if (resultHandler != null) {
						
						Message completeMessage = resultHandler.obtainMessage();
						completeMessage.what = 1;
						// Unlike the restore branches, this one passes the pending id so the
						// handler knows which record is meant.
						completeMessage.obj = ListPopupDialog.pendingDeleteId;
						resultHandler
								.sendMessage(completeMessage);
					}
				}
				if (action.equals("info")) {

				}
				// OK on the offline notice just closes the hosting screen.
				if (action.equals("no_net")) {

					((Activity) context).finish();

				}
				if (action.equals("qrcode")) {
					// Opens the store search for the barcode scanner package, then finishes the
					// current screen.
					Uri marketUri = Uri
							.parse("market://search?q=pname:com.google.zxing.client.android");
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							marketUri);
					context.startActivity(marketIntent);
					((Activity) context).finish();
				}
				if (action.equals("qrcode_store")
						|| action.equals("qrcode_store_first") || action.equals("qrcode_store_syc") || action.equals("qrcode_store_profiler") ) {

					// qrcode_store takes its ucid from online_profiler_installation_screen. The
					// _first, _profiler and _syc variants take theirs from first_screen, and the four
					// differ only in the tag passed to MessageDialog.
					if (action.equalsIgnoreCase("qrcode_store")) {

						saveTag = "saved_conform";
						newUcid = online_profiler_installation_screen.ucid;
					} else if (action.equalsIgnoreCase("qrcode_store_first")) {
						
						newUcid = first_screen.upcCode;
						saveTag = "saved_conform_first";
					}

					else if (action.equalsIgnoreCase("qrcode_store_profiler")) {

						newUcid = first_screen.upcCode;
						saveTag = "saved_conform_profiler";
					}

					else if (action.equalsIgnoreCase("qrcode_store_syc")) {

						newUcid = first_screen.upcCode;
						saveTag = "saved_conform_sync";
					}

					// The ucid list is written before the confirmation appears, so the
					// MessageDialog always follows a completed save.
					saveUcids();
					String body = context.getResources().getString(
							R.string.msg_proces_problem);
					String contentMessage = context
							.getResources()
							.getString(R.string.msg_save_conform_ucid);
					// The tag tells MessageDialog which screen flow triggered the save;
					// setCancelable is set after show, so a back press cannot close it.
					Dialog mDialog = new MessageDialog(context, null, body,
							contentMessage, saveTag);
					mDialog.show();
					mDialog.setCancelable(false);
				}

				// Both success actions open send_mail with dataId; the profiler variant also sends
				// view=VIEWPROFILERS and a different prof_type.
				if (action.startsWith("#own_profiler_success")) {

					Intent pendingIntent = new Intent(context,
							send_mail.class);
					pendingIntent.putExtra("DATA", dataId);

					pendingIntent.putExtra("prof_type",
							"OWN_PERSONAL_FIRST_EMAIL");
					pendingIntent.putExtra("view", "VIEWPROFILERS");
					context.startActivity(pendingIntent);

					((Activity) context).finish();

				}

				if (action.startsWith("#own_personal_success")) {
					
					Intent intent = new Intent(context,
							send_mail.class);
					intent.putExtra("DATA", dataId);

					intent.putExtra("prof_type", "OWN_PERSONAL_EMAIL");
					context.startActivity(intent);

					((Activity) context).finish();
				}

				

				if (action.startsWith("Sduplicate_")) {
					System.out.println("str check " + dataId
							+ profilerTypeName);
					// Defaults to first_screen; only a commercial duplicate goes to the detail
					// screen with dataId as userid.
					pendingIntent = new Intent(context, first_screen.class);
					if (profilerTypeName.equalsIgnoreCase("commercial")) {

						pendingIntent = new Intent(context,
								commercial_list_detail_screen.class);
						pendingIntent.putExtra("userid", dataId);

					}

					pendingIntent.putExtra("view", profilerTypeName);
					pendingIntent.putExtra("foc_pos1", focPosition);

					context.startActivity(pendingIntent);
					((Activity) context).finish();

				}

				// OK sends what=0, and the arguments encode the variant: an action starting
				// SWAPEIKARD#P gives arg1=1, arg2=0, and any other gives arg1=0, arg2=1.
				if (action.startsWith("SWAPEIKARD#")
						&& resultHandler != null) {

					Message completeMessage = resultHandler
							.obtainMessage();
					completeMessage.what = 0;
					if (action.startsWith("SWAPEIKARD#P")) {
						completeMessage.arg1 = 1;
					completeMessage.arg2 = 0;
					} else {
						completeMessage.arg1 = 0;
						completeMessage.arg2 = 1;
					}
					resultHandler.sendMessage(completeMessage);
				}
				
				
				// Runs after every branch, including those that already finished the Activity.
				dismiss();

			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining an auto update replies what=0, the opposite of OK.
				if (action.equals("autoupdate_profiler")) {
					if (resultHandler != null) {
						
						Message completeMessage = resultHandler.obtainMessage();
						completeMessage.what = 0;
						resultHandler
								.sendMessage(completeMessage);
					}
				}

				if (action.equalsIgnoreCase("Phonebook")) {
					if (resultHandler != null) {

						LoyaltyDatabase myLoyaltyDB = LoyaltyDatabase
								.getInstance(context);
						myLoyaltyDB.openDatabase();
						ContentValues modifyValues = new ContentValues();
						modifyValues.put("import_contacts", "No");
						// updating the records
						myLoyaltyDB.updateRows("pribevan_settings",
								modifyValues, "id=?",
								new String[]{String.valueOf(1)});

						myLoyaltyDB.close();

						// The handler is told only after the setting is saved; with a null handler
						// neither the write nor the message happens.
						Message completeMessage = resultHandler.obtainMessage();
						completeMessage.what = 0;
						resultHandler
								.sendMessage(completeMessage);
					}
				}
				
				// Cancelling after a success or duplicate notice returns to first_screen instead
				// of the email or detail screen.
				if (action.startsWith("#own_personal_success")) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Intent i = new Intent(context, first_screen.class);

					context.startActivity(i);
					((Activity) context).finish();
				}

				if (action.startsWith("Sduplicate_")) {
					
					System.out.println("str check can " + dataId
							+ profilerTypeName);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Intent i = new Intent(context, first_screen.class);

					context.startActivity(i);
					((Activity) context).finish();

				}

				if (action.startsWith("SWAPEIKARD#")
						&& resultHandler != null) {

					Message completeMessage = resultHandler
							.obtainMessage();
					// Cancel sends what=1 and leaves arg1 and arg2 at the Message defaults.
					completeMessage.what = 1;
					resultHandler.sendMessage(completeMessage);
				}
				
				// Declining to remove business data still leaves for first_screen, without running
				// RemoveBusinessTask.
				if (action.equalsIgnoreCase("business_remove_connection")) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					Intent i = new Intent(context, first_screen.class);

					context.startActivity(i);
					((Activity) context).finish();
				}

				dismiss();
			}
		});
	}

	/**
	 * Reads every personal row into the three parallel arrays and records the OWN_PERSONAL one in
	 * the static owner fields.
	 */
	private void loadProfilers() {

		System.out.println("personal database");
		LoyaltyDatabase new_db = LoyaltyDatabase.getInstance(context);

		try {
			// A failure to prepare the database is only logged, and the method still opens it.
			new_db.prepareDatabase();
			System.out.println("database created:");
		} catch (IOException ioe) {
			System.out.println("Error in creating the database: " + ioe);

		}
		new_db.openDatabase();

		// query the data base with sql Query.
		// since no arguments, querying the select query is done by passing
		// null.
		ArrayList<ArrayList<String>> allRows = null;
		try {
			allRows = new_db
					.query("SELECT ucid,profiler_type,first_name from personal;",
							null);

			System.out.println("size is: " + allRows.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Arrays are sized to the row count; a row with fewer than three columns throws inside the
		// try, which leaves its slots null and moves on to the next row.
		ucids = new String[allRows.size()];
		profilerTypes = new String[allRows.size()];
		profilerNames = new String[allRows.size()];
		for (int i = 0; i < allRows.size(); i++) {

			ArrayList<String> row = allRows.get(i);

			System.out.println(row.size());
			try {

				System.out.println("readed count " + i);
				System.out.println("first value: " + row.get(0));
				System.out.println("2 value: " + row.get(1));

				ucids[i] = row.get(0);
				profilerTypes[i] = row.get(1);
				profilerNames[i] = row.get(2);
				// When several rows are OWN_PERSONAL, the last one read sets ownUcid and ownName.
				if (profilerTypes[i].equalsIgnoreCase("OWN_PERSONAL")) {
					hasOwnProfiler = true;
					profilerType = profilerTypes[i];
					ownUcid = ucids[i];
					ownName = profilerNames[i];
				}
				System.out.println("profiler types in DB:" + profilerType);

			} catch (Exception e) {
				System.out.println("error " + e);

			}
		}

		new_db.close();

	}
	
	/**
	 * Show customized dialogue
	 */
	private void showRemoveDialog() {
		// Sets pendingDeleteId to the owner's ucid and opens a new dialog with action
		// Other_personal_remove_delete, which matches no branch here, so its buttons only dismiss
		// it; dialogMode is reset to 0.
		String title = context.getResources().getString(R.string.remove_var);
		String body = context.getResources().getString(
				R.string.pupup_rem_conn_thisdev_msg);
		ListPopupDialog.pendingDeleteId = ownUcid;
		Dialog mDialog = new ActionDialog(context, null, title, body,
				"Other_personal_remove_delete", null);
		mDialog.show();
		mDialog.setCancelable(true);
		CustomizeDialog.dialogMode = 0;
	}

	/**
	 * A static list of ucids joined with '#', kept across dialogs and written to the ucids column
	 * of settings row 1.
	 */
	public static String pendingUcids = "";

	/**
	 * Appends the new ucid to the ucids stored in pribevan_settings
	 */
	private void saveUcids() {

		// Reads the stored ucids column, appends newUcid and writes the result back to settings
		// row 1.
		System.out.println("database Access");
		LoyaltyDatabase new_db = LoyaltyDatabase.getInstance(context);

		try {
			new_db.prepareDatabase();

		} catch (IOException ioe) {
			System.out.println("Error in creating the database: " + ioe);

		}
		new_db.openDatabase();

		// query the data base with sql Query.
		// since no arguments, querying the select query is done by passing
		// null.

		ArrayList<ArrayList<String>> allRows = new_db
				.query("SELECT ucids from pribevan_settings;", null);

		for (int i = 0; i < allRows.size(); i++) {

			ArrayList<String> row = allRows.get(i);

			System.out.println(row.size());
			try {

				System.out.println("readed count " + i);
				System.out.println("first value: " + row.get(0));

				if (i == 0) {
					if (!row.get(i).equalsIgnoreCase("") || row.get(i) != null) {
						pendingUcids = row.get(i);
						System.out.println("Initial saved value: "
								+ pendingUcids);
					}
				} else {
					if (!pendingUcids.equalsIgnoreCase("")) {
						pendingUcids = row.get(i);
					} else {
						pendingUcids = pendingUcids + "#" + row.get(i);

						System.out.println("Final saved value: " + pendingUcids);
					}

				}

			} catch (Exception e) {
				System.out.println("error " + e);

			}
		}

		// If nothing was stored, newUcid alone is saved; otherwise "A#B" plus newUcid "C" becomes
		// "A#B#C".
		if (pendingUcids.equalsIgnoreCase("")) {
			pendingUcids = newUcid;
		} else {
			pendingUcids = pendingUcids + "#" + newUcid;
		}
		ContentValues modifyValues = new ContentValues();
		modifyValues.put("ucids", pendingUcids);
		// updating the records
		new_db.updateRows("pribevan_settings", modifyValues, "id=?",
				new String[]{String.valueOf(1)});

		new_db.close();

	}

	public boolean isNetworkConnected() {
		// Uses the system ConnectivityManager, so the context must be able to return that service.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Null when there is no active network, which makes the method return false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isConnected();
		} else
			return false;
	}
	
	long lastSyncStart = 0, lastSyncEnd = 0;
	long retryDelay = 0, retryCount = 0;
	
	String importContacts = "No";
	int resultCode = 0;
	String responseText = "";
	
	/**
	 * A field shared with RemoveDeviceTask, which closes it both after reading and again in its
	 * finally block.
	 */
	BufferedReader responseReader = null;

	// checks the session against the fixed service host instead of the requested one
	HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify("appserver.example", session);
		}
	};


	/**
	 * Empty; the buttons are handled by the View listeners set up in the constructor.
	 */
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}
	
	/**
	 * Runs the network call on a background thread, and the local data wipe plus the follow-up
	 * dialog run on the UI thread in onPostExecute.
	 */
	private class RemoveDeviceTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... value) {

			SharedPreferences preferences = context.getSharedPreferences("UserDetails",
					Context.MODE_PRIVATE);
			// The empty default means the request is still sent when no registration id was saved.
			String regId = preferences.getString("regId", "");
			System.out.println("regid test " + regId);
			String url = MainActivity.fallbackUrl
					+ "/WSV5/remove_device_id.php?deviceToken=" + regId
					+ "&deviceType=" + "android";

			System.out.println("~~url0. " + url);
			try {

				// Construct data
				String data = URLEncoder.encode("deviceToken", "UTF-8") + "="
						+ URLEncoder.encode(regId, "UTF-8");
				// The request body carries the same two pairs as the query string, but
				// form-encoded as UTF-8.
				data += "&" + URLEncoder.encode("deviceType", "UTF-8") + "="
						+ URLEncoder.encode("android", "UTF-8");

				// Send data
				URL url0 = new URL(url);
				URLConnection conn = url0.openConnection();
				// Enabling output makes the connection send its body, as a POST.
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn
						.getOutputStream());
				try {
					wr.write(data);
					wr.flush();
				} finally {
					wr.close();
				}

				// Get the response
				responseReader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				// The response is read to the end but only logged, so its contents do not affect
				// what happens next.
				while ((line = responseReader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "\n");
				}

				responseReader.close();

				System.out.println("~~ server response." + sb.toString());
			} catch (Exception ex) {
				// Any network or I/O failure is only logged, so the preference reset and the local
				// wipe still run.
				System.out.println("regid test0 " + ex);
			} finally {
				if (responseReader != null) {
					try {
						responseReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}


			SharedPreferences.Editor preferences1 = preferences.edit();
			// Clears order_count even when the server call failed.
			preferences1.putString("order_count", "");
			preferences1.apply();
			
			return "Executed";
		}

		/**
		 * Runs on the UI thread, so the database writes and the new dialog happen there.
		 */
		@Override
		protected void onPostExecute(String result) {
			LoyaltyDatabase myProfilerDB = null;

					try {
						myProfilerDB = LoyaltyDatabase.getInstance(context);
						myProfilerDB.openDatabase();
					} catch (SQLException e) {
						e.printStackTrace();
					}

					// Null selection deletes every row of the personal, loyalty_program and stamps
					// tables, not only this user's.
					myProfilerDB.deleteRows("personal", null, null);
					myProfilerDB.deleteRows("loyalty_program", null, null);
					myProfilerDB.deleteRows("stamps", null,null);
				ContentValues modifyValues = new ContentValues();
				modifyValues.put("pos_points_customer", "");
				modifyValues.put("pos_points_recommend", "");
				modifyValues.put("pos_temp_points", "");
				modifyValues.put("pos_available_points", "");
				// A null where clause blanks the four point columns in every commercial row while
				// keeping the rows.
				myProfilerDB.updateRows("commercial", modifyValues, null, null);

			System.out.println("values of DB:" + hasOwnProfiler);
					myProfilerDB.close();
					// progressDialog is read without a null check, so this relies on
					// personal_remove_delete having created it before the task started.
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					String title = context.getResources().getString(
							R.string.signout);
					String body = context.getResources().getString(
							R.string.pupup_rem_conn_thisdev_msg);
						// Chains to the business removal question; OK there runs
						// RemoveBusinessTask and Cancel goes to first_screen.
						Dialog mDialog = new ActionDialog(context, null, title, body,
								"business_remove_connection", null);
						mDialog.show();
						mDialog.setCancelable(false);


		}
	}
	/**
	 * Deletes every commercial row in the background, then in onPostExecute stops the service and
	 * opens first_screen.
	 */
	private class RemoveBusinessTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String ... params) {
			try {
				// deleting all commercial records

				LoyaltyDatabase myProfilerDB = LoyaltyDatabase
						.getInstance(context);
				myProfilerDB.openDatabase();

				// The number of deleted rows is only logged.
				long deleteCount = myProfilerDB.deleteRows("commercial", null,
						null);
				System.out.println("~~ DELETED business size is. " + deleteCount);
				// closing the database
				myProfilerDB.close();

			} catch (SQLException e) {

				e.printStackTrace();
			}

			// stopping the background service
			Intent intent = new Intent(context, MySimpleService.class);
			// Stopping the service and finishing the Activity happen here and again in
			// onPostExecute.
			context.stopService(intent);

			((Activity)context).finish();

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {

			// stopping the background service
			Intent intent = new Intent(context, MySimpleService.class);
			context.stopService(intent);

			((Activity)context).finish();

			// Dismissed only when this dialog instance created it, since this dialog is reached
			// from a fresh ActionDialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// first_screen is started last, after the service stop and the finish calls.
			Intent pendingIntent = new Intent(context,
					first_screen.class);

			context.startActivity(pendingIntent);

			((Activity)context).finish();

		}
	}
}
