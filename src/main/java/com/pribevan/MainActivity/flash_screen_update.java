/*
 * Shows a splash screen that loads update settings and personal-profiler state into static fields,
 * shows an optional toast from the launching intent, and schedules a repeating alarm broadcast to
 * MyAlarmReceiver. It then opens first_screen and finishes at once. The static fields let other
 * code read these values after this activity is gone. setupResultReceiver must run before
 * scheduleUpdates, because the receiver is put into the alarm intent.
 */
package com.pribevan.MainActivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import app.profiler.LoyaltyDatabase;

import com.pribevan.version.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class flash_screen_update extends Activity {
	private PendingIntent pendingIntent;
	public String[] personalIds,personalTypes;
	public  static String lastUpdate,updateType,updateFrequency,defaultPage;
	/**
	 * Set to true only for an OWN_PERSONAL row that is not marked removed. This class never sets
	 * it back to false.
	 */
	public static boolean ownProfilerFound = false;
	public static Context appContext;
	/**
	 * Holds the most recently started instance and is cleared in onDestroy.
	 */
	public static Activity activity;
	Locale locale=null;
	boolean isRunning=false;
	Resources resources;
	String message="";
	public CallbackReceiver resultReceiver;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flash_screen);
		// The application context is stored because it stays valid after this activity finishes.
		appContext = getApplicationContext();

			loadUpdateSettings();
            /*
             * Load and find the own personal profiler.
             */
            ProfileChecker.loadOwnProfile(appContext);
		// The receiver must exist before scheduleUpdates copies it into the alarm intent.
		setupResultReceiver();
		showMessageToast();
		scheduleUpdates();

		Intent firstScreenIntent = new Intent(this,
				first_screen.class);
		firstScreenIntent.putExtra("auto_up_doo_frpg", "flash_screen");
		startActivity(firstScreenIntent);
		finish();

		 resources = getResources();
	}

	private void showMessageToast() {
		Intent receivedIntent = getIntent();
		String toastMsg = receivedIntent.getStringExtra("message");
		// The toast appears only when the launcher supplied a "message" extra.
		if (toastMsg != null) {
			Toast toast = Toast.makeText(appContext, toastMsg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}


    public void scheduleUpdates(){
		/*
		 * Updates scheduling and result receiving through intent.
		 */
        Intent i = new Intent(appContext, MyAlarmReceiver.class);
        i.putExtra("receiver", resultReceiver);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent. Setting
        // an alarm with the same PendingIntent replaces the earlier alarm, so each launch keeps a
        // single repeating alarm.
        pendingIntent  = PendingIntent.getBroadcast(this, 12345, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long timeVal = System.currentTimeMillis(); // Start now

        int milis  = 1000 * 50;// 50 seconds
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The alarm fires from now, about every 50 seconds, and wakes the device. Because it is
        // inexact, the system may shift or batch deliveries.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, timeVal, milis, pendingIntent);

    }

  
	@Override
	public void onBackPressed() {
		// The back key is ignored on this screen.
		return;
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	activity = this;
    }

    @Override
    protected void onDestroy() {
    	// It is cleared only if it still points here, so a newer instance registered in onStart is
    	// kept.
    	if (activity == this) {
    		activity = null;
    	}
    	super.onDestroy();
    }
    
    private void loadUpdateSettings()
	  {
		/*
		 * For DB access.*/
		System.out.println("database Access1");
		LoyaltyDatabase db = LoyaltyDatabase.getInstance(appContext);
		try {
			db.prepareDatabase();
		} catch (IOException e) {
			System.out.println("Error in creating the database: " + e);
			// On failure, the static settings keep their previous values, which are null on first
			// use.
			return;
		}
		db.openDatabase();
		  String query = "SELECT last_update,update_frequency,update_type,default_page from pribevan_settings;";
		  ArrayList<ArrayList<String>> lastUpdateDateTime= db.query(query,null);
		    // The first settings row must hold four columns, in the order selected.
		    ArrayList<String> langrecived = lastUpdateDateTime.get(0);
		  flash_screen_update.lastUpdate = langrecived.get(0);
		  flash_screen_update.updateFrequency = langrecived.get(1);
		  flash_screen_update.updateType = langrecived.get(2);
		  flash_screen_update.defaultPage = langrecived.get(3);
		  System.out.println("Update date value in the Database: " + lastUpdate);
		  System.out.println("Update frequency  value in the Database: " + updateFrequency);
		  System.out.println("Update type value in the Database: "+ updateType);
		  String query_pri = "SELECT ucid,profiler_type,profiler_status from personal";
		  ArrayList<ArrayList<String>> personalList = db.query(query_pri,null);
		  flash_screen_update.this.personalIds = new String[personalList.size()];
		  flash_screen_update.this.personalTypes = new String[personalList.size()];
		  String[] personalStatus = new String[personalList.size()];
		  for(int i = 0; i < personalList.size(); i++)
		  {
			  ArrayList<String> eachList = personalList.get(i);
			  try{
			  flash_screen_update.this.personalIds[i] = eachList.get(0);
			  flash_screen_update.this.personalTypes[i] = eachList.get(1);
			  personalStatus[i] =eachList.get(2);
			  if(flash_screen_update.this.personalTypes[i].equalsIgnoreCase("OWN_PERSONAL"))
			  {
				  // The status is compared ignoring case, so a "REMOVED" own profiler does not
				  // count as found.
				  if(!personalStatus[i].equalsIgnoreCase("Removed"))
				  {
					 flash_screen_update.ownProfilerFound = true;
				  }
			  }
			  System.out.println("Update own profiler bollean Database: " + ownProfilerFound);
			  } catch(Exception e){ System.out.println("error "+e); }
		  }
		  db.close();      
	  }
    
    /*
	 * set the result receiver for the timer
	 */
	public void setupResultReceiver(){
		// The Handler binds to the thread running onCreate, so result callbacks run there.
		Handler handler = new Handler();
		resultReceiver = new CallbackReceiver(handler);
		resultReceiver.setListener(new CallbackReceiver.ResultCallback() {
			
			@Override
			public void onResult(int resultCode, Bundle resultData) {
				// Only RESULT_OK results are shown, using the "resultValue" string.
				if(resultCode == Activity.RESULT_OK){
					String result = resultData.getString("resultValue");
					Toast.makeText(flash_screen_update.appContext, result, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
