/*
 * A launch activity that takes a reward id from the "ucid" extra of its intent and decides where
 * to send the user. It first applies the language stored in pribevan_settings to the locale. A
 * missing reward id leads to first_screen. A reward found in loyalty_program opens
 * loyalty_list_detail_screen when its business has an ACTIVE commercial row, and first_screen
 * otherwise. An unknown reward while online starts a ProfilerInstallTask2 through the inner
 * ProfilerInstaller, which shows a cancelable progress dialog and passes the task the own
 * profile's ucid and an update flag. handleMessage2 routes again once the installer hands the task
 * back.
 */
package com.pribevan.MainActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;
import app.profiler.ProfilerInstallTask;
import app.profiler.ProfilerInstallTask2;
import app.profiler.ProfilerInstallTask3;
import app.profiler.ProfilerSyncTask;
import app.profiler.RewardQuery;
import app.profiler.SyncCallback;

import com.pribevan.loyalty.loyalty_list_detail_screen;
import com.pribevan.version.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements SyncCallback so the inner installer can hand the finished or cancelled install task
 * back through handleMessage2.
 */
public class flash_layolity_update extends Activity implements SyncCallback
{
	/**
	 * Created in startUpdate, and only on the path where the reward is unknown and the device is
	 * online.
	 */
	private ProfilerInstaller installer;
	/**
	 * The "ucid" extra of the launching intent; null or "0" sends the user straight to
	 * first_screen.
	 */
	public String rewardId;
	/**
	 * Filled by hasOwnProfiler from the first OWN_PERSONAL row of personal and passed to the
	 * install task; it is "" for an empty row and stays null when no row exists.
	 */
	public String ownUcid;	 
	ArrayList<ArrayList<String>> ownProfileRows;
	public String lastUpdateValue;
	/**
	 * "1" when last_update is blank or "Not updated", "0" otherwise; null until
	 * getLastUpdateStatus reads a row.
	 */
	public String updateNeeded;
	public String language;
	ArrayList<ArrayList<String>> lastUpdateRows;    
	public Intent FromNotification;
	boolean networkConnected;
	boolean ownProfilerFound;
	boolean rewardExists;
	boolean commercialActive;
	Context context;
	Resources resources;
	Locale myLocale = null;    
	ArrayList<String>ownProfileRow;
	ArrayList<String>lastUpdateRow;
	
    /**
     * Held by the activity but created, updated and dismissed by ProfilerInstaller; it stays null
     * if creating the dialog threw.
     */
    ProgressDialog progressDialog;
	
	@Override
	public
	void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_screen);
		context=this;
        resources = getResources();
	    System.out.println("~ reached flash_loyality update screen0.");
	    DisplayMetrics D_matrix = resources.getDisplayMetrics();
	    Configuration conf=new Configuration();
	    // The match ignores case: "deutsch" selects German, "español" selects a locale picked by
	    // the stored personal sex, and any other value selects English.
	    String lang=getLanguage();
	    if(lang.equalsIgnoreCase("Deutsch"))
		{
	    	Locale.setDefault(Locale.GERMAN);
	    	conf.locale=Locale.GERMAN;
	    	
		}
	    else if (lang.equalsIgnoreCase("Español"))
		{
	    	// The Spanish branch reads loadPersonalSex from a newly constructed MainActivity:
	    	// "Female" gives locale "aa", and any other value gives "es".
	    	MainActivity sexObj=new MainActivity();
	    	String Sex=sexObj.loadPersonalSex();
	    	if(Sex.equalsIgnoreCase("Female"))
	    	{
		    	String languageToLoad  = "aa";
		    	myLocale= new Locale(languageToLoad);
	    	}
	    	else 
	    	{
	    		String languageToLoad  = "es";
		    	myLocale= new Locale(languageToLoad);
	    	}
	    	Locale.setDefault(myLocale);
	    	conf.locale = myLocale;
	    	
		} 
	    else
		{
	    	Locale.setDefault(Locale.ENGLISH);
	    	conf.locale=Locale.ENGLISH;
	    	
		}
	    // The base context's resources and this activity's resources both receive the new
	    // configuration, so strings resolved through either use the chosen locale.
	    getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
	    resources.updateConfiguration(conf, D_matrix);
	    
	    System.out.println("~ reached flash_loyality update screen1.");
	    FromNotification=getIntent();
	rewardId=FromNotification.getStringExtra("ucid");
	    System.out.println("~ flash_layoli ty_update rewardID0."+rewardId); 
	    
	    


	    
		System.out.println("~ flash_layoli ty_update rewardID-1."+rewardId);
	    // The null check comes first, so equalsIgnoreCase is never called on a null id.
	    if((rewardId==null)||rewardId.equalsIgnoreCase("0")){
	     	  Intent firstscActive=new Intent(context, first_screen.class);
	     	    startActivity(firstscActive);
	 			finish();
	     }
	    else
	    {
	    	 if(isRewardInLoyalty(rewardId))
		      {
		    	  System.out.println("~ flash_layoli ty_update rewardID11111."+rewardId);
		   	   // The reward is known locally, so its detail opens only when its business is
		   	   // ACTIVE, with pageFrom "NotificationTap" sent along with the reward id.
		   	   if(hasActiveCommercial(rewardId))
		   	   {
		   		   System.out.println("~ flash_layoli ty_update rewardID1."+rewardId);
		   		Intent intent = new Intent(context, loyalty_list_detail_screen.class);
		   		intent.putExtra("ucid",rewardId);
		   	    intent.putExtra("pageFrom", "NotificationTap");
		   	    startActivity(intent);
		   	    finish();
		   	   
		   	   }
		   	   else
		   	    {
		   		   Intent intent = new Intent(context, first_screen.class);
		   	    startActivity(intent);
		   	    finish();
		   	    }

		      }
		      else
		      {
		    		   // The reward is unknown, so an install is tried only when online; offline
		    		   // it falls back to first_screen.
		    		   if (isOnline())
		    		   {
		    			   System.out.println("~ ready to call start_task() methos.");
		    			   startUpdate();//starting the update process
		    		   }
		    		   else
		    		   {
		    			   Intent ip = new Intent(context, first_screen.class);
		    			    startActivity(ip);
							finish();
		    		   }
		      }
	    }
	   
	   
	}
	
	/**
	 * True only when an active network exists and reports itself connected; the result is also
	 * kept in networkConnected.
	 */
	private boolean isOnline()
	{
		ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    networkConnected=false;
		    if (netInfo != null && netInfo.isConnected())
		    {
		    	networkConnected=true;
		    }
		    return networkConnected;

	}
	
	/**
	 * Reads the ucid of the first OWN_PERSONAL row into ownUcid. When the query returns no rows,
	 * ownProfilerFound and ownUcid keep their previous values. An IOException is printed and the
	 * previous flag is returned. runTask calls this for its effect on ownUcid.
	 */
	private boolean hasOwnProfiler(){
		System.out.println("check own profiler profiler value step1");
		
    	 try 
    	 {

    		LoyaltyDatabase myDbHelper = LoyaltyDatabase.getInstance(context);
    		myDbHelper.prepareDatabase();
    		myDbHelper.openDatabase();

			String query1 = "SELECT ucid FROM personal WHERE profiler_type = 'OWN_PERSONAL';";
    		ownProfileRows=myDbHelper.query(query1, null);
    		if(ownProfileRows.size()>0)
    		{
    			ownProfileRow=ownProfileRows.get(0);
    			if(ownProfileRow.size()>0)
    			{
    				ownProfilerFound=true;
    				ownUcid=ownProfileRow.get(0);
    			}
    			else
    			{
    				ownProfilerFound=false;
    				ownUcid="";
    			}
    			
    		}
    		myDbHelper.close();
    		 System.out.println("database created:");

    	 }catch (IOException ioe)
    	 {
    	    	System.out.println("Error in creating the database: "+ioe);
    	 }
    	 return ownProfilerFound;
	}
	
	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Works in two steps: it looks up the reward's bus_ucid in loyalty_program through
	 * RewardQuery.queryRows, then looks for that business in commercial. commercialActive is reset
	 * first, so a null first element or any exception caught below yields false. An empty list
	 * from queryRows makes get(0) throw, which also ends in the catch.
	 */
	private boolean hasActiveCommercial(String rewardId)
	{
		commercialActive=false;
		String Sql;
		try{
			// rewardId passes through escapeSql before concatenation, for example a'b becomes
			// a''b, so the quoted literal stays closed.
			Sql="SELECT bus_ucid from loyalty_program where reward_id ='"+escapeSql(rewardId)+"';";
			ArrayList<String> busucid=RewardQuery.queryRows(context, Sql);
			String business_ucid=null;
			if(busucid.get(0)==null)
			{
			commercialActive=false;
			System.out.println("query testing layolity"+commercialActive);
			}
			else
			{
			business_ucid=busucid.get(0);
			
			LoyaltyDatabase myDbHelper1 = LoyaltyDatabase.getInstance(context);
				myDbHelper1.openDatabase();
				 // Only an ACTIVE row in the commercial table for the business_ucid read above counts.
				 String query_ucid="SELECT ucid,profiler_status,profiler_type from commercial where profiler_status='ACTIVE' and ucid=?";
				
				ArrayList<ArrayList<String>> Arr=myDbHelper1.query(query_ucid, new String[]{business_ucid});
				if(Arr.size()>0)
				{
					commercialActive=true;
				}
				else
				{
					commercialActive=false;
				}
				myDbHelper1.close();
			}
		}
		catch (Exception ioe){
		    System.out.println("Error in creating the database: "+ioe);
		 }
		return commercialActive;
	}

	/**
	 * True when loyalty_program has a row whose reward_id equals rewardId. A failing
	 * prepareDatabase is only printed; the open and the query still run.
	 */
	private boolean isRewardInLoyalty(String rewardId)
	 {
		 rewardExists=false;
		 LoyaltyDatabase handle_db = LoyaltyDatabase.getInstance(context);
	   	 try {
			handle_db.prepareDatabase();
		} 
	   	 catch (IOException ioe)
		{
			System.out.println("Error in creating the database: "+ioe);
		}
	   	 handle_db.openDatabase();
		 String Sql = "SELECT reward_id from loyalty_program where reward_id='"+escapeSql(rewardId)+"'";
	     System.out.println("query value: "+Sql);
	     ArrayList<ArrayList<String>> Res = handle_db.query(Sql, null);
	     if(Res.size()>0)
	     {
	    	 rewardExists=true;
	     }
	     else
	     {
	    	rewardExists=false;
	     }
	   	return rewardExists;
		 
	 }
	
	/**
	 * This activity takes no action here; it reacts only through handleMessage2, which the
	 * installer calls.
	 */
	@Override
	public void handleAction(ProfilerInstallTask task) {
		
	}
	
    	/**
    	 * Expects at least one row in pribevan_settings; an empty table throws on get(0). onCreate
    	 * calls this before anything else.
    	 */
    	public String getLanguage()
    	{
    		String query;
    		System.out.println("database Access1");
    		LoyaltyDatabase myDbHelper_lang = LoyaltyDatabase.getInstance(context);
  		    // A SQLException while opening is printed, and the query is still attempted; the
  		    // result is also cached in the language field.
  		    try {
  				myDbHelper_lang.openDatabase();
  			    }
  			    catch (SQLException e) {
  			    	 e.printStackTrace();
  			   }
  			   query = "SELECT language from pribevan_settings;";
  			   ArrayList<ArrayList<String>> Arr_lang = myDbHelper_lang.query(query, null);
  				ArrayList<String> Temp_lang = Arr_lang.get(0);
  			    language = Temp_lang.get(0);
  			    System.out.println("Current db language is: "+language);
  			    myDbHelper_lang.close();
  			return language;
  	   }
  	 
  	/**
  	 * Turns the first last_update value of pribevan_settings into the flag handed to the install
  	 * task. After trimming and ignoring case, "Not updated" or an empty value gives "1" (for
  	 * example "  not updated " gives "1"); any other text gives "0". A null query result or an
  	 * IOException leaves updateNeeded at its earlier value.
  	 */
  	public String getLastUpdateStatus()
 	{
		 String query_lastupdate;
		 
		 System.out.println("database Access1");
		 try {
			 LoyaltyDatabase myDbHelper = LoyaltyDatabase.getInstance(context);
	    		myDbHelper.prepareDatabase();
	    		myDbHelper.openDatabase();
		 
			   query_lastupdate = "SELECT last_update from pribevan_settings;";
			   lastUpdateRows = myDbHelper.query(query_lastupdate, null);
			   if(lastUpdateRows!=null)
			   {
			  	lastUpdateRow = lastUpdateRows.get(0);
			  	lastUpdateValue = lastUpdateRow.get(0);
			  	if(lastUpdateValue.trim().equalsIgnoreCase("Not updated") || lastUpdateValue.trim().equalsIgnoreCase(""))
				{
			  		updateNeeded="1"; 
				}
			    	else
				{
					updateNeeded="0";
				}
			   }
			   	myDbHelper.close();
		 	
		 }catch (IOException ioe)
		 {
		    	System.out.println("Error in creating the database: "+ioe);
		 }
		   return updateNeeded;
 		}
	
 	@Override
 	public void handleProfile(ProfilerInstallTask3 task)
 	{
 	}
 	
   @Override
   public void handleMessage2(ProfilerInstallTask2 task)
   {
   	// onCancel calls this right after cancel(true), so a cancelled install skips all routing below;
   	// onCancel then routes to first_screen and finishes this activity itself.
   	if (!task.isCancelled())
   	{
     			try 
     			{
     				// get() waits for the task to finish; a failure here is only printed, and
     				// routing continues from resultMessage.
     				Boolean taskCompleted = task.get();
     			} 
     			catch (Exception e)
     			{
     				e.printStackTrace();
     			}
     			
     			
     			
     			try
     			{
     				
     				// Routing reads the static ProfilerInstallTask2.resultMessage rather than the
     				// task instance. Only a message starting with "Layolity profiler installed
     				// successfully" can lead to the detail screen; every other prefix, or null,
     				// ends at first_screen.
     				System.out.println("status from xml parser:"+ProfilerInstallTask2.resultMessage);
     				if(ProfilerInstallTask2.resultMessage!=null)
     				{
     					if(ProfilerInstallTask2.resultMessage.startsWith("Layolity profiler installed successfully"))
    					{
    						if(hasActiveCommercial(rewardId))
    						{
    							Intent CdActive = new Intent(context, loyalty_list_detail_screen.class);
    							// NEW_TASK together with CLEAR_TASK starts the detail screen as
    							// the root of a fresh task and clears the activities of the
    							// existing task.
    							CdActive.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
    							CdActive.putExtra("ucid",rewardId);
    							CdActive.putExtra("pageFrom", "NotificationTap");
    							startActivity(CdActive);
    						}
    						
    						else
    						{
    							Intent firstscActive=new Intent(context, first_screen.class);
    			     	    	startActivity(firstscActive);
    			     	    	
    						}
    						
    						
    				    
    					}
    				
    					else if(ProfilerInstallTask2.resultMessage.startsWith("error#"))
    					{
    						Intent firstscActive=new Intent(context, first_screen.class);
    	     	    	    startActivity(firstscActive);
    	     	    	    
    					}
    					else if (ProfilerInstallTask2.resultMessage.startsWith("error1#"))
    					{
    						Intent firstscActive=new Intent(context, first_screen.class);
     	     	    	    startActivity(firstscActive);
     	     	    	   
    					}
    					else if(ProfilerInstallTask2.resultMessage.startsWith("unknown exception"))
    					{
    						Intent firstscActive=new Intent(context, first_screen.class);
    	     	    	    startActivity(firstscActive);
    					}
    					else
    					{
    						Intent firstscActive=new Intent(context, first_screen.class);
     	     	    	    startActivity(firstscActive);
    					}
     				}
     				else
     				{
     					Intent firstscActive=new Intent(context, first_screen.class);
 	     	    	    startActivity(firstscActive);
     				}
     				// Reached after any branch above unless an exception is thrown first; in that
     				// case it is only printed and this activity stays open.
     				finish();     				
     			}
     			catch(Exception e)
     			{
     				 System.out.println("Exception while getting parser status:"+e);
     			 }
   	}
   }
   
   @Override
   public void handleResponse(ProfilerSyncTask task)
   {
   }
   
   /**
    * The order of steps matters. The constructor shows the progress dialog, attachTask adopts a
    * task kept across a configuration change, and runTask then configures and starts a new
    * ProfilerInstallTask2.
    */
   protected void startUpdate()
   {
   	        installer = new ProfilerInstaller(this,this);
   	   		// On a fresh start getLastNonConfigurationInstance returns null, so attachTask changes
   	   		// nothing.
   	   		installer.attachTask(getLastNonConfigurationInstance());
   	   		installer.runTask(new ProfilerInstallTask2(context));
   }
   
	/**
	 * Owns the progress dialog and the current ProfilerInstallTask2. runTask passes it to the task
	 * as its InstallListener, so it can show progress and report cancellation. As the dialog's
	 * cancel listener it cancels the task when the user dismisses the dialog.
	 */
	public final class ProfilerInstaller implements DialogInterface.OnCancelListener,
											 com.pribevan.MainActivity.InstallListener 
	{
		
		/**
		 * The outer activity, whose handleMessage2 receives the task after cancellation.
		 */
		private final SyncCallback listener;
		private ProfilerInstallTask2 task; 
		public ProfilerInstaller(Context context,SyncCallback listener) 
		{
    		this.listener = listener;
    		try
    		{
    			// ProgressDialog.show displays the dialog at once, and its content view is then
    			// replaced by progress_dialog1. Making it cancelable lets the back key reach
    			// onCancel. Any failure is printed.
    			progressDialog =
    			    	    ProgressDialog.show(flash_layolity_update.this.context,
    			    	    		"", "Installing Your Profiler");
    			
    			progressDialog.setContentView(R.layout.progress_dialog1);
    			progressDialog.setCancelable(true);
    			progressDialog.setOnCancelListener(this);
    		}
    		catch(Exception e) {
    			System.out.println("exception in progress dialog:"+e);
    		}
    	}
		


	    
	    
	 
	    	
		@Override
		public void onTaskCancelled() 
		{
			// Dismisses the dialog and hands the task to handleMessage2, which routes only when
			// the task is not marked cancelled, then drops the reference.
			progressDialog.dismiss();
			listener.handleMessage2(task);
			task = null;
		}

		@Override
		public void updateProgress(String statusmsg) 
		{
			// Shows a hidden dialog again so that later status messages remain visible.
			if(!progressDialog.isShowing())
				progressDialog.show();
			progressDialog.setMessage(statusmsg);
        }

		
		public
        void attachTask(Object savedTaskInstance)
		{
			// instanceof is false for null, so a fresh start leaves task unset; a retained task is
			// configured with null arguments.
			if (savedTaskInstance instanceof ProfilerInstallTask2) 
			{ 
				task = (ProfilerInstallTask2) savedTaskInstance; 
				task.configure(null, null,null, context);
			} 
		}
		
		public
		void runTask(ProfilerInstallTask2 task) 
		{
			// hasOwnProfiler must run before configure because it fills ownUcid;
			// getLastUpdateStatus is evaluated as the third argument, and this installer goes in
			// as the first.
			this.task = task;
			hasOwnProfiler();
			this.task.configure(this,ownUcid,getLastUpdateStatus(), context);
			this.task.execute();
			
		}
		

		@Override
		public void onCancel(DialogInterface dialog) 
		{
			// Cancels with interruption allowed, lets handleMessage2 see the cancelled task, then
			// clears the reference, opens first_screen and finishes the activity.
			task.cancel(true);
			
			listener.handleMessage2(task);
			task = null;
			startActivity(new Intent(context, first_screen.class));
			finish();
		}

		
	}
		
		
    
    
    
    
    
}
