/*
 * Reads local profiler tables into static strings, then pushes them to the sync helpers in a fixed
 * chain of steps. onHandleIntent loads the own ucid and, if there is one, fills the static values
 * in order and starts the chain with sendRemovals. Each send method runs its helper call on a new
 * thread, then posts the next message number to messageHandler. The handler re-checks the own ucid
 * and the network before starting the following step: removals, own profile, sync-all, exact
 * commercial, profile update, points, personal points, stamps, data cleanup, and finally stop. A
 * failed check at any step calls stopSelf and ends the chain.
 */
package com.pribevan.MainActivity;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import app.profiler.DataCleaner;
import app.profiler.LoyaltyDatabase;
import app.profiler.LoyaltySync;
import app.profiler.ProfileSync;
import app.profiler.PointsUpdater;
import app.profiler.PointsUpdater2;
import app.profiler.ProfilerRemover;
import app.profiler.ProfilerSync;
import app.profiler.ProfilerSync2;
import app.profiler.StampSync;

import java.util.ArrayList;

public class MySimpleService extends IntentService{

	LoyaltyDatabase database;

	// Taken once the service has its context: a field initializer runs before that, and fails in a
	// fresh process, where the database singleton does not exist yet.
	@Override
	public void onCreate() {
		super.onCreate();
		database = LoyaltyDatabase.getInstance(this);
	}
	
	/**
	 * Query results land in these fields; the read methods clear() the result list and the last
	 * row once the values are copied out.
	 */
	ArrayList<ArrayList<String>> ownPersonalRows, activeCommercialRows, pointsRows, lastUpdateRows, removedPersonalRows, removedCommercialRows, personalRows, savedUcidRows;
	ArrayList<String> ownPersonalRow, ownProfileRow, activeCommercialRow, pointsRow, lastUpdateRow, removedPersonalRow, removedCommercialRow, savedUcidRow, savedUcidList;

	/**
	 * Static, so values stay in the process between runs; each collect method starts them from
	 * null, so that a run sends only what it found.
	 */
	public static  String removedPersonalValue;
	public static  String removedCommercialValue;

	public static String[] removedPersonalUcidArray;
	public static String[] removedCommercialUcidArray;

	public static String pointsUcids;
	public static String[] pointsUcidArray;

	public static String commercialValue;

	public static String ownProfileValue;

	public static String savedCommercialUcids;
	public static String savedUcidString;

	public static String[] activeCommercialUcids;
	public static String[] activeCommercialDates;
	public static String[] activeCommercialPictureDates;

	public static String pendingPersonalValue;

	/**
	 * Set by loadOwnUcid and passed to the remover, sync, loyalty, points and stamp calls.
	 */
	public static String ownUcid;
	public static String profilerType;
	/**
	 * Starts empty and keeps its last value when collectSavedUcids finds no saved row.
	 */
	public static String exactCommercialUcids = "";

	/**
	 * Returned by loadOwnUcid, which writes it only when the query has at least one row; otherwise
	 * it keeps the value from an earlier call, false on a new instance.
	 */
	boolean hasOwnProfile;


	String lastUpdate;
	String updateStatus;
	String[] scratchValues = null;
	String[] scratchItems = null;

	int index = 0;
	int counter = 0;


	/**
	 * The name given to super names the worker thread that runs onHandleIntent.
	 */
	public MySimpleService() {
		super("simple-service");

	}

	/**
	 * Built with the no-argument constructor while the service object is created on the main
	 * thread, so handleMessage runs there and not on the helper threads. Every step except 8 first
	 * reloads the own ucid and checks the network, and stops the service if either fails.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			// Message numbers follow their senders: 0 after removals, 1 own profile, 2 sync-all, 3
			// exact commercial, 4 profile update, 5 points, 6 personal points, 7 stamps, 8 after
			// data cleanup.
			if(msg.what == 0){

				System.out.println("~~ Message 0: "+msg);

				if(loadOwnUcid() == true && isNetworkConnected()){

					sendOwnProfile();
				}else{

					stopSelf();
				}



			}else if(msg.what == 1){

				System.out.println("~~ Message 1: "+msg);
				if(loadOwnUcid() == true && isNetworkConnected()){

					sendSyncAll();
				}else{

					stopSelf();
				}



			}
			else if(msg.what == 2){

				System.out.println("~~ Message 2: "+msg);
				if(loadOwnUcid() == true && isNetworkConnected()){

					sendExactCommercial();
				}else{

					stopSelf();
				}



			}

			else if(msg.what == 3){

				System.out.println("~~ Message 3: "+msg);

				if(loadOwnUcid() == true && isNetworkConnected()){
					sendProfileUpdate();
				}else{

					stopSelf();
				}



			}

			else if(msg.what == 4){

				System.out.println("~~ Message 4: "+msg);

				if(loadOwnUcid() == true && isNetworkConnected()){
					sendPoints();

				}else{

					stopSelf();
				}



			}

			else if(msg.what == 5){

				System.out.println("~~ Message 5: "+msg);
				if(loadOwnUcid() == true && isNetworkConnected()){

					sendPersonalPoints();
				}else{
					stopSelf();

				}
			
			}

			else if(msg.what == 6){
					
				if(loadOwnUcid() == true && isNetworkConnected()){

					sendPersonalRemove();
				}else{
					stopSelf();

				}

			}

			else if(msg.what == 7){

				if(loadOwnUcid() == true && isNetworkConnected()){

				clearData();
				}else{

					stopSelf();
				}



			}

			else if(msg.what == 8){
				// End of the chain, reached only after DataCleaner.clean has returned.
				stopSelf();
				stopService(new Intent(MySimpleService.this, MySimpleService.class));
			}

			super.handleMessage(msg);

		}

	};


	private void sendPoints() {

		new Thread(){

			@Override
			public void run() {

				// Skipped when readOwnProfile never set ownProfileValue in this process; message 5
				// is still sent.
				if(ownProfileValue != null){

					try{
						System.out.println("~~ going to call poitns web services.");

						// Recomputes pointsUcids right before the call, so the helper gets the
						// ACTIVE commercial ucids as they are now, or null when there are none.
						collectPoints();

						PointsUpdater.updatePoints(ownUcid, pointsUcids, MySimpleService.this);

					}catch(Exception ex){

						ex.printStackTrace();
					}

				}
				// Sent after the try block, so the next step starts whether or not the try block
				// threw.
				messageHandler.sendEmptyMessage(5);
			}

		}.start();
	}


	/**
	 * Same as sendPoints but through PointsUpdater2, and it leads to message 6.
	 */
	private void sendPersonalPoints() {

		new Thread(){

			@Override
			public void run() {

				if(ownProfileValue != null){

					try{
						System.out.println("~~ going to call poitns web services.");

						collectPoints();

						PointsUpdater2.updatePoints(ownUcid, pointsUcids, MySimpleService.this);

					}catch(Exception ex){

						ex.printStackTrace();
					}

				}
				messageHandler.sendEmptyMessage(6);
			}

		}.start();

	}

	/**
	 * Refreshes pointsUcids, calls StampSync with the own ucid, then moves on to message 7
	 * whatever happened in the try block.
	 */
	private void sendPersonalRemove() {

		new Thread(){

			@Override
			public void run() {

				
				if(ownProfileValue != null){

					try{

						collectPoints();

						StampSync.updateStamps(ownUcid, MySimpleService.this);

					}catch(Exception ex){

						ex.printStackTrace();
					}

				}
				messageHandler.sendEmptyMessage(7);
			}

		}.start();
	}
	
	
	
	/**
	 * Classifies a ucid by length alone: 8 characters gives "commercial", 9 gives "Personal", an
	 * empty string gives "" and any other length gives null, so a 10-character value returns null.
	 * A null argument throws from equals.
	 */
	public static String profilerTypeOf(String _ucid){

		String profilerType = "";

		if(!_ucid.equals("")){

			profilerType = null;
		}

		if(_ucid.length() == 8){

			profilerType = "commercial";
		}

		else if(_ucid.length() == 9){

			//personal profilers.
			profilerType = "Personal";
		}

		return profilerType;
	}

	// Builds commercialValue from the active commercial profilers.
	private void collectRemovedCommercial() {

		System.out.println("check remove profiler value step1");

		try{

			database.openDatabase();

			System.out.println("database created:");

			// Reads ACTIVE commercial rows, not REMOVED ones; each row becomes
			// ucid$$date_stamp$$picture_date_stamp.
			String queyString = "SELECT DISTINCT(ucid),date_stamp,picture_date_stamp FROM commercial WHERE profiler_status= 'ACTIVE';";

			activeCommercialRows =  database.query(queyString, null);

			if(activeCommercialRows != null){

				System.out.println("size of commercial is: "+activeCommercialRows.size());

				activeCommercialUcids = new String[activeCommercialRows.size()];
				activeCommercialDates = new String[activeCommercialRows.size()];
				activeCommercialPictureDates = new String[activeCommercialRows.size()];
				// No active rows gives the marker "NPTU", and the three arrays are left empty.
				if(activeCommercialRows.size() == 0){
					commercialValue = "NPTU";
				}
				else{

				for(int i = 0; i < activeCommercialRows.size(); i++){

					try{
						activeCommercialRow = activeCommercialRows.get(i);

						activeCommercialUcids[i] = activeCommercialRow.get(0);

						activeCommercialDates[i] = activeCommercialRow.get(1);
						activeCommercialPictureDates[i] = activeCommercialRow.get(2);

						System.out.println(activeCommercialRow.size());

						// Entry 0 starts the string and later entries append after "#", e.g. two
						// rows give "U1$$D1$$P1#U2$$D2$$P2". commercialValue is not reset first,
						// so when the query returns null it keeps the previous run's value.
						if(i == 0){

							commercialValue = activeCommercialUcids[i]+"$$"+activeCommercialDates[i] +"$$"+activeCommercialPictureDates[i];

							System.out.println("commercial value:"+commercialValue);
						}else{

							commercialValue = commercialValue+"#"+activeCommercialUcids[i] +"$$"+activeCommercialDates[i] +"$$"+activeCommercialPictureDates[i];

							System.out.println("commercial value:"+commercialValue);
						}

					}catch(Exception ex){

						ex.printStackTrace();
					}

				}
				}
				if(activeCommercialRows != null){
					activeCommercialRows.clear();
				}

				if(activeCommercialRow != null){
					activeCommercialRow.clear();
				}

			}
			database.close();

		}catch(Exception ex){

			System.out.println("Error in creating the database: "+ex);

		}

	}


	private void readOwnProfile() {

		System.out.println("check own profiler profiler value step1");

		try{

			database.openDatabase();

			System.out.println("database created:");


			// The first OWN_PERSONAL row becomes ucid#date_stamp#picture_stamp, with "NPTU" for a
			// null picture stamp, e.g. "U#D#NPTU"; with no row the whole value is "NPTU". Fields
			// are joined with "#" here, where commercial entries use "$$".
			String queyString = "SELECT ucid,date_stamp,picture_stamp FROM personal WHERE profiler_type = 'OWN_PERSONAL';";

			personalRows =  database.query(queyString, null);

			// A null result throws here and is caught below, leaving ownProfileValue as it was.
			if(personalRows.size() > 0){

				ownProfileRow = personalRows.get(0);

				if(ownProfileRow.size() > 0){

					String profilePictureDate = ownProfileRow.get(2);

					if(profilePictureDate == null){

						profilePictureDate = "NPTU";
					}
					ownProfileValue = ownProfileRow.get(0)+"#"+ownProfileRow.get(1)+"#"+profilePictureDate;
				}else{
					ownProfileValue = "NPTU";
				}
			}else{
				ownProfileValue = "NPTU";
			}

			if(personalRows != null){

				personalRows.clear();
			}

			if(ownProfileRow != null){

				ownProfileRow.clear();
			}

			database.close();

		}catch(Exception ex){

			System.out.println("Error in creating the database: "+ex);

		}

	}

	private void collectPoints() {


		System.out.println("~ inside method.");
		// Reset so that a run with no ACTIVE rows, or a failed query, leaves it null rather than a
		// list from an earlier run.
		pointsUcids = null;
		try{

			database.openDatabase();

			String queyString = "SELECT ucid FROM commercial WHERE profiler_status != 'REMOVED' AND profiler_status= 'ACTIVE';";
			pointsRows =  database.query(queyString, null);

			if(pointsRows != null){

				System.out.println("~ get points size is: "+pointsRows.size());
				pointsUcidArray = new String[pointsRows.size()];

				for(int j = 0; j < pointsRows.size(); j++){


					pointsRow = pointsRows.get(j);
					pointsUcidArray[j] = pointsRow.get(0);

					try{
						// Joins ucids with "#", e.g. rows A, B, C give "A#B#C".
						if(j == 0){

							pointsUcids = pointsUcidArray[j];

						}else{

							pointsUcids = pointsUcids+"#"+pointsUcidArray[j];

						}

					}catch(Exception ex){

						System.out.println("error "+ex);
					}

				}

				System.out.println("~~ collected points bus ucid."+pointsUcids);

				if(pointsRows != null){
					pointsRows.clear();
				}

				if(pointsRow != null){
					pointsRow.clear();
				}

			}

			database.close();

		}catch(Exception ex){

			System.out.println("Error in creating the database: "+ex);

		}


	}

	private void collectRemoved() {

		System.out.println("check remove profiler value step1");
		removedPersonalValue = null;
		removedCommercialValue = null;

		try{

			database.openDatabase();

			System.out.println("database created:");

			// Both queries are joined the same way, ucids separated by "#"; an empty result leaves
			// its value null, which sendRemovals treats as nothing to send.
			String queyString = "SELECT ucid FROM personal WHERE profiler_status = 'REMOVED';";

			removedPersonalRows =  database.query(queyString, null);

			if(removedPersonalRows != null){

				System.out.println("size is personal removed: "+removedPersonalRows.size());
				removedPersonalUcidArray = new String[removedPersonalRows.size()];

				for(int i = 0; i < removedPersonalRows.size(); i++){


					removedPersonalRow = removedPersonalRows.get(i);
					System.out.println(removedPersonalRow.size());
					removedPersonalUcidArray[i] = removedPersonalRow.get(0);

					try{

						if(i == 0){
							removedPersonalValue = removedPersonalUcidArray[i];
						}else{

							removedPersonalValue = removedPersonalValue+"#"+removedPersonalUcidArray[i];
						}

					}catch(Exception ex){

						System.out.println("error "+ex);
					}

				}

				if(removedPersonalRows != null){
					removedPersonalRows.clear();
				}

				if(removedPersonalRow != null){
					removedPersonalRow.clear();
				}

			}


			String queyString2 = "SELECT ucid FROM commercial WHERE profiler_status = 'REMOVED';";

			removedCommercialRows =  database.query(queyString2, null);

			if(removedCommercialRows != null){

				System.out.println("size is: "+removedCommercialRows.size());
				removedCommercialUcidArray = new String[removedCommercialRows.size()];

				for(int i = 0; i < removedCommercialRows.size(); i++){


					removedCommercialRow = removedCommercialRows.get(i);
					System.out.println(removedCommercialRow.size());
					removedCommercialUcidArray[i] = removedCommercialRow.get(0);

					try{

						if(i == 0){
							removedCommercialValue = removedCommercialUcidArray[i];
						}else{

							removedCommercialValue = removedCommercialValue+"#"+removedCommercialUcidArray[i];
						}

					}catch(Exception ex){

						System.out.println("error "+ex);
					}

				}

				if(removedCommercialRows != null){
					removedCommercialRows.clear();
				}

				if(removedCommercialRow != null){
					removedCommercialRow.clear();
				}

			}

			database.close();

		}catch(Exception ex){

			System.out.println("Error in creating the database: "+ex);

		}

	}

	/**
	 * Reads the first pribevan_settings row, splits it on "#" and keeps only the commercial
	 * (8-character) ucids. With no row or a null value, the list stays null.
	 */
	private void collectSavedUcids() {

		//all saved commercials.
		System.out.println("~~~~nov10check remove profiler value step1");
		savedCommercialUcids = null;

		try{

			database.openDatabase();

			String queyString = "SELECT ucids FROM pribevan_settings;";

			savedUcidRows =  database.query(queyString, null);

			System.out.println("~~check remove profiler value step1.size is 0: "+savedUcidRows);
			if(savedUcidRows != null && savedUcidRows.size() > 0 && savedUcidRows.get(0).get(0) != null){

				System.out.println("~~check remove profiler value step1.size is 1: "+savedUcidRows.size());

				savedUcidRow = savedUcidRows.get(0);

				savedUcidString= savedUcidRow.get(0);

				// Trimmed as a whole before splitting, so spaces around each "#" stay in the
				// pieces and change their length, which decides their type.
				savedUcidString = savedUcidString.trim();

				System.out.println("~alexxxx~saved ucid: "+savedUcidString);

				String[] commercialUcidsArray = savedUcidString.split("#");

				savedUcidList = new ArrayList<String>();

				System.out.println("total length of ucids: "+commercialUcidsArray.length);
				for(int i = 0; i < commercialUcidsArray.length; i++){

					try{
						// Every piece goes into savedUcidList, whatever its type.
						savedUcidList.add(i, commercialUcidsArray[i]);

						System.out.println("saved ucids are..: "+commercialUcidsArray[i]);

						// For lengths other than 8 or 9 this is null, so equalsIgnoreCase throws
						// and the catch skips that piece; e.g. "AAAAAAAA#BBBBBBBBB#CCCCCCCC" gives
						// "AAAAAAAA#CCCCCCCC".
						profilerType = profilerTypeOf(commercialUcidsArray[i]);

						System.out.println("alex m~profiler_type:"+profilerType);

						if(profilerType.equalsIgnoreCase("Commercial")){

							if(savedCommercialUcids == null){

								savedCommercialUcids = commercialUcidsArray[i];

							}else{

								savedCommercialUcids = savedCommercialUcids+"#"+commercialUcidsArray[i];
							}

							System.out.println("saved commercial ucidss: "+savedCommercialUcids);
						}

					}catch(Exception ex){

						ex.printStackTrace();
					}

				}

				
				if(savedCommercialUcids != null){
					if(savedCommercialUcids.startsWith("null#")){
						exactCommercialUcids = savedCommercialUcids.substring(5, savedCommercialUcids.length());
						System.out.println("saved exact commercial ucids: "+exactCommercialUcids);
					}else{

					
					exactCommercialUcids = savedCommercialUcids;
					}
				}else{

					// No 8-character piece at all gives the marker "NPTI" in both fields.
					savedCommercialUcids = "NPTI";
					exactCommercialUcids = savedCommercialUcids;
				}


				if(savedUcidRows != null){
					savedUcidRows.clear();
				}

				if(savedUcidRow != null){
					savedUcidRow.clear();
				}
			}

			database.close();

			System.out.println("database created:");

		}catch(Exception ex){

			System.out.println("Error in creating the database: "+ex);

		}

	}



	private void sendProfileUpdate() {

		new Thread(){

			@Override
			public void run() {

				String dateStatus;
				try {

					// Passes "1" when no last update is recorded, else "0"; message 4 is sent even
					// if either call throws.
					dateStatus = readLastUpdate();
					LoyaltySync.syncLoyalty(ownUcid, dateStatus, MySimpleService.this);
				} catch (Exception e) {

					e.printStackTrace();
				}

				//sending message to the handler.
				messageHandler.sendEmptyMessage(4);

			}

		}.start();

	}

	private boolean loadOwnUcid() {


		System.out.println("check own profiler profiler value step1");

		try{

			database.openDatabase();


			String queyString = "SELECT ucid FROM personal WHERE profiler_type = 'OWN_PERSONAL';";

			ownPersonalRows =  database.query(queyString, null);

			// With no rows neither field is written, so the earlier hasOwnProfile and ownUcid are
			// kept and returned.
			if(ownPersonalRows.size() > 0){

				ownPersonalRow = ownPersonalRows.get(0);

				if(ownPersonalRow.size() > 0){

					hasOwnProfile = true;

					ownUcid = ownPersonalRow.get(0);

				}else{

					hasOwnProfile = false;
					ownUcid = "";
				}

			}

			if(ownPersonalRows != null){

				ownPersonalRows.clear();
			}

			if(ownPersonalRow != null){

				ownPersonalRow.clear();
			}

			database.close();

			System.out.println("database created:");

		}catch(Exception ex){

			System.out.println("Error in creating the database: "+ex);

		}

		// An exception also returns the earlier value.
		return hasOwnProfile;

	}

	private void sendRemovals() {

		new Thread(){

			@Override
			public void run() {

				// The personal values only decide whether the call is made; the helper receives
				// the commercial list, with null in the personal slots.
				if(removedPersonalValue != null || pendingPersonalValue != null || removedCommercialValue != null){

					ProfilerRemover.removeProfilers(ownUcid, null, removedCommercialValue, null, MySimpleService.this);

				}

				messageHandler.sendEmptyMessage(0);

			}

		}.start();
	}

	private void clearData() {

		new Thread(){

			@Override
			public void run() {

				// Runs only after the stamps step; message 8 then stops the service.
				DataCleaner.clean(MySimpleService.this);

				messageHandler.sendEmptyMessage(8);

			}

		}.start();
	}

	private void sendOwnProfile() {

		new Thread(){

			@Override
			public void run() {

				// ownProfileValue is "NPTU" rather than null when there is no own row, so the
				// helper is still called then; it is null only if readOwnProfile never got that
				// far.
				if(ownProfileValue != null){
					
					ProfileSync.updateOwnProfile(ownProfileValue, MySimpleService.this);
				}


				messageHandler.sendEmptyMessage(1);

			}

		}.start();

	}

	private void sendExactCommercial() {

		new Thread(){

			@Override
			public void run() {

				// Skipped when savedCommercialUcids is null or "NPTI".
				if(savedCommercialUcids != null && !savedCommercialUcids.equalsIgnoreCase("NPTI")){

					// Sends exactCommercialUcids, the 8-character ucids taken from the saved
					// settings.
					ProfilerSync.syncProfilers(ownUcid, null, exactCommercialUcids, null, MySimpleService.this);
				}

				messageHandler.sendEmptyMessage(3);
			}
		}.start();

	}

	private void sendSyncAll() {

		new Thread(){

			@Override
			public void run() {

				try {
					// commercialValue comes from collectRemovedCommercial and is "NPTU" when no
					// commercial is active.
					ProfilerSync2.updateAllProfilers(ownUcid, null, null, commercialValue, "sync_all", null, MySimpleService.this);
				} catch (Exception e) {

					e.printStackTrace();
				}

				messageHandler.sendEmptyMessage(2);
			}
		}.start();

	}

	/**
	 * Returns "1" when there is no row or last_update is null, blank or "Not updated" (trimmed,
	 * case-insensitive), else "0".
	 */
	@SuppressLint("NewApi")
	public String readLastUpdate() {


		System.out.println("database Access1");

		try{

			database.openDatabase();

			String queyString = "SELECT last_update from pribevan_settings;";

			lastUpdateRows =  database.query(queyString, null);

			if(lastUpdateRows != null && lastUpdateRows.size() > 0){


				lastUpdateRow = lastUpdateRows.get(0);

				lastUpdate = lastUpdateRow.get(0);

				if(lastUpdate == null || lastUpdate.trim().equalsIgnoreCase("Not updated") || lastUpdate.trim().equalsIgnoreCase("")){

					updateStatus = "1";

				}else{

					updateStatus = "0";
				}


				System.out.println("~alex Last update Layoit: "+lastUpdate+" "+updateStatus);

				if(lastUpdateRows != null){
					lastUpdateRows.clear();
				}

				if(lastUpdateRow != null){
					lastUpdateRow.clear();
				}


			}else{

				updateStatus = "1";
			}


			database.close();

		}catch(Exception ex){

			System.out.println("Error in creating the database: "+ex);

		}

		// If the query threw, this returns the value left from an earlier call, null on a new
		// instance.
		return updateStatus;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Runs on the IntentService worker thread. The collect steps must finish before
		// sendRemovals, since every later step reads the static values they fill; sendRemovals
		// only starts a thread and returns.
		if(loadOwnUcid() == true){

			System.out.println("thread started now ");

			collectPoints();

			collectRemoved();


			readOwnProfile();

			collectRemovedCommercial();

			collectSavedUcids();

			sendRemovals();
		}else{

			stopSelf();
		}

	}

	public boolean isNetworkConnected() {

		// Looks at the active network only; with none, it reports false.
		NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		if(networkInfo != null){

			return networkInfo.isConnected();

		}else{

			return false;
		}
	}
	

}
