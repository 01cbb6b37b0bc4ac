/*
 * Shows the user's active, unexpired loyalty rewards from the local database as a list that can be
 * searched by business name, and lets the user open, remove or locate rewards. refreshList runs
 * queryVouchers, which fills a set of parallel arrays where index i describes list row i, and then
 * builds a new adapter from those arrays. A swipe records the row's reward id and asks for
 * confirmation. A confirmed removal goes through messageHandler, loadVoucherDetail and
 * VoucherDetailTask to a server removal task, and onDetailResult then deletes the local rows and
 * rebuilds the list. The map button checks permissions, network and location, then runs
 * VoucherAroundTask, whose parsed reply is turned into a string that onAroundResult hands to the
 * map screen.
 */
package com.pribevan.loyalty;

import android.Manifest;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.profiler.VoucherAddressTask;
import app.profiler.LocationTracker;
import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;
import app.profiler.RemoveLoyaltyTask;
import app.profiler.RewardQuery;
import app.profiler.SyncCallback;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.profiler.personal.ListPopupDialog;
import com.pribevan.settings.LocaleSwitcher;
import com.pribevan.version.R;
import com.pribevan.profiler.commercial.BitmapHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class vouchers extends ListActivity implements View.OnClickListener{
	Resources resources;
	private File tempDir;
	TextView emptyTextView;
	NetworkInfo activeNetworkInfo;
	Locale locale;
	/**
	 * Set to this activity in onCreate. Dialogs, tasks, the database helper and the adapter all
	 * take it, so it refers to the most recently created instance.
	 */
	static Context appContext;
	public ProgressDialog progressDialog;
	LoyaltyListAdapter rewardAdapter;
	ListView listView;
	/**
	 * Filled from the display metrics in onCreate and kept static so other classes can read them.
	 */
	public static int screenWidthPx, screenHeightPx;
	 
	 /**
	  * Row index of the last tapped item, stored as a string by onItemClick before the detail
	  * screen opens.
	  */
	 public static String selectedPosition = "0";
	 /**
	  * Loaded in onCreate and passed to the removal task as its session argument in
	  * VoucherDetailTask.executeTask.
	  */
	 public static String sessionId;
	 boolean loaded = false;
	 String profileType = "commercial";
	 /**
	  * Set to "yes" or "no" by queryVouchers. refreshList builds an adapter only on "yes", and
	  * setupListView uses it to show or hide the list.
	  */
	 String hasVouchers = "yes";
	 int pageIndex = 0;
	 
	 RelativeLayout emptyLayout;
	 RelativeLayout emptyTextLayout;

	 /**
	  * Captured once in onCreate from the search field, so it holds the field's initial text
	  * rather than later edits.
	  */
	 public static String searchText = "";
	 
     public static int headerBackgroundColor;
     public static int headerTextColor;
     /**
      * 1 when a connected network existed at creation, 2 otherwise; isOnline holds the same result
      * as a boolean.
      */
     public static int networkState;
      
     public static boolean isOnline;

    /**
     * These arrays are reallocated by every queryVouchers call with one slot per row that survived
     * filtering. The same index in each array describes the same list row, and the static ones are
     * read by position from the swipe and click callbacks.
     */
    public static String[] programIds;
    
    public static String[] busUcids;
    public         String[]  repNames;
    public         String[]  formattedDates;
    public static  String[]  rewardDescriptions;
    public         String[]  expiryDates;
    public static  String[]  viewedStatuses;
    public static  String[]  businessNames;
    public static  String[]  businessTypes;
    public static  String[]  rewardTypes;
    public static  String[]  extraValues;
    public         String[]  rewardAmounts;
    public static  String[]  profilerStatuses;
    public static  String[]  startDates;
    public static  String[]  rewardIdValues;
    /**
     * Filled by loadVoucherDetail from the chosen reward's database row.
     */
    String    programId = "",  busUcid = "", rewardStart = "", rewardExpire = "", rewardType = "", query, rewardDescription = "";
    
    /**
     * Reward id of the row being removed. It is set by onSwipe, overwritten from the handler
     * message, read by the removal task, and used as the key for the local delete in
     * onDetailResult.
     */
    public static String selectedRewardId;
    /**
     * Request code passed with the location permission request.
     */
    int requestCode = 100;
    
    VoucherDetailTask detailTask;
    ArrayList<String> loyaltyRecord;
     
    /**
     * parserStatus holds the status text read from the nearby-vouchers reply, or null when none
     * could be parsed. The xml fields are scratch values overwritten for each PROFILER node while
     * latLongList is built.
     */
    String  parserStatus = null, xmlRewardStart = "", xmlRewardExpire = "", ucid = "", xmlRewardType = "", 
	                 xmlBusUcid = "", xmlDescription = "", xmlViewedStatus = "", xmlBusinessName = "", xmlBusinessType = "", xmlRewardId = "", xmlExtra = "";
    /**
     * Restored as the list selection in onCreate.
     */
    public static int listScrollPosition;
    
    Typeface boldFont, regularFont;
    
    ImageView mapLinkView;
    
    ArrayList<String> currentRecord;
    EditText searchEdit;
    /**
     * recordCount is the number of PROFILER nodes in the last accepted nearby reply, and
     * onAroundResult opens the map only when it is above zero.
     */
    int unusedCounter = 0,   recordCount = 0;
    
    /**
     * latitude and longitude are string forms of the tracker fix handed to the address task.
     * latLongList joins fields with "~#~" and separates records with "~~/".
     */
    String latitude, longitude, latLongList = "";
    VoucherAroundTask aroundTask;
    
    String[] aroundIds, aroundTitles, aroundTypes, aroundStatuses;
		
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Keeps the soft keyboard hidden when the screen opens, even though it contains a search
    	// field.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vouchers_layout);
        // Must be set before refreshList, because the adapter built there is created with
        // vouchers.appContext.
        appContext = vouchers.this;

        resources = getResources();
		new LocaleSwitcher();
        LocaleSwitcher.setAppLocale(resources, locale, appContext);
		boldFont = Typeface.createFromAsset(getAssets(), "fonts/pribevan_font.ttf");
		regularFont = Typeface.createFromAsset(getApplicationContext().getAssets(),  "fonts/Roboto_Regular.ttf");
		
       	// These empty-state views must be looked up before refreshList runs, since queryVouchers
       	// changes their visibility.
       	emptyLayout      = (RelativeLayout)findViewById(R.id.noeikard); 
       	emptyTextLayout  = (RelativeLayout)findViewById(R.id.noeikardtext);
       
       
       	emptyTextView = (TextView)findViewById(R.id.noeikardtext2);  		 
	    emptyTextView.setTypeface(regularFont); 
    	        
        mapLinkView  = (ImageView) this.findViewById(R.id.map_link);
        /*
         * Read the screen size of the device.
         */

    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	screenHeightPx = dm.heightPixels;
    	screenWidthPx = dm.widthPixels;
        //call listview
    	setupListView();    
    	// The literal "business" makes queryVouchers use the unfiltered query instead of a name
    	// search, so every active, unexpired reward is listed.
    	refreshList("business");
    	
        vouchers.sessionId = MainActivity.loadOwnUcid();
    	vouchers.headerBackgroundColor = getResources().getColor(R.color.pinned_header_background);
    	vouchers.headerTextColor = getResources().getColor(R.color.pinned_header_text);    	
        	    	
	   	 // The network state is sampled once here; checkNetworkAndLocation asks again each time
	   	 // the map button is pressed.
	   	 ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	   	 activeNetworkInfo = conMgr.getActiveNetworkInfo();
	   	 if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
	   		vouchers.isOnline = true;
	   		vouchers.networkState = 1;
	   	 }else{
	   		vouchers.isOnline = false;
	   		vouchers.networkState = 2;
	   	 }
	   	
	   	// Uses a "TempImages" folder on external storage when it is mounted and the app cache
	   	// directory otherwise, then empties that folder's files.
	   	this.tempDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? new File(Environment.getExternalStorageDirectory(), "TempImages") : appContext.getCacheDir();
        clearTempImages();
	   	
        //Redirect to last/previous position of listview.
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        // Returns the list to the saved position after the adapter has been set by refreshList.
        listView.setSelection(vouchers.listScrollPosition);
        
    	 int sdkVersion = android.os.Build.VERSION.SDK_INT;
    	 
    	 /*
    	  * Swipe handling is only set up on API 11 and above.
    	  */
    	 if (sdkVersion >= 11) {
			// The same rewardListener receives swipes, long presses and taps. Below API 11 no
			// touch listener is installed, so none of these callbacks are wired for the rows.
			final SwipeListener.SwipeCallback listener = rewardListener;
			final SwipeListener swipeListener = new SwipeListener(listView, listener, vouchers.this);
			swipeListener.swipeMode = SwipeListener.defaultMode;
			listView.setOnTouchListener(swipeListener);
    	 }    	 
	      
         searchEdit = (EditText)findViewById(R.id.searchlist);
	     searchEdit.clearFocus();
	     // Every edit re-runs the query with apostrophes stripped. For example, typing "Cafe's"
	     // searches for names starting with "Cafes". An empty field gives the pattern "%", which
	     // matches every name.
	     searchEdit.addTextChangedListener(new TextWatcher(){

		   /*	 
			 * call when text is changed in searchlist.
		    */
		    @Override
		    public void afterTextChanged(Editable s) {
		   	    System.out.println("values"+s);
		   	    String queryString = s.toString().replace("'","");	
   		        refreshList(queryString);
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,int count, int after) {
		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start,int before, int count) {
   		    }  
	     });	      
	         
	     vouchers.searchText = searchEdit.getText().toString();	     
	     
	     // device version.		
		 System.out.println("~~device version:"+sdkVersion);	
		 
		 /*
		  * set listener.
		  */
		 mapLinkView.setOnClickListener(new View.OnClickListener(){       		
       	    		@Override
       	    		public void onClick(View v) {
       	          				// Both fine and coarse location must already be granted to
       	          				// continue; if either is missing, both are requested and the
       	          				// button must be pressed again.
       	          				if(ContextCompat.checkSelfPermission(vouchers.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
       	          						&&
       	          				   ContextCompat.checkSelfPermission(vouchers.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) 
       	          				{
  			    				    checkNetworkAndLocation(); 
  			    			    }
  			    				else
  			    				{	   
  			    					requestLocationPermission();
  			    				}
		             }       	    		
       	    });
       }	
    
   /**
    * Picks one of four outcomes: a connection error dialog when there is no active or connected
    * network, an enable-location dialog when the tracker has no fix or reports 0.0 for both
    * coordinates, or startAroundTask.
    */
   private void checkNetworkAndLocation(){
	   
	    if (Build.VERSION.SDK_INT >= 10 && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	    	ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION);
	    }
	    ConnectivityManager conMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
	   	 if (activeNetworkInfo != null) {
	   	   	 if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
		   		 // A new tracker is created per press, so the fix is whatever it reports at this
		   		 // moment.
		   		 LocationTracker locationTracker = new LocationTracker(appContext);
		        if (locationTracker.hasLocation()) {                     
		        	latitude  = String.valueOf(locationTracker.getLatitude());       		        	
		        	longitude = String.valueOf(locationTracker.getLongitude());
		        	
		        	// A fix of exactly 0.0, 0.0 is treated the same as having no location and
		        	// shows the enable-location dialog.
		        	if((latitude == null && longitude == null) || (latitude.equalsIgnoreCase("0.0") && longitude.equalsIgnoreCase("0.0"))){
		   			    String title = appContext.getResources().getString(R.string.msg_proces_problem); 
	 			    	String msg   = appContext.getResources().getString(R.string.enable_lcation);
	 				
	 			        Dialog dialog = new MessageDialog(appContext, null, title, msg, "error");
	 			        dialog.show();
	 			        dialog.setCancelable(true);
		       		}
		       		else{
		       			this.startAroundTask();
		       		} 
		        }
		        else{
		   			 String title = appContext.getResources().getString(R.string.msg_proces_problem); 
			    	 String msg   = appContext.getResources().getString(R.string.enable_lcation);
				
			         Dialog dialog = new MessageDialog(appContext, null, title, msg, "error");
			         dialog.show();
			         dialog.setCancelable(true);
		    	} 		   	 
	   		}
	   		else{
	   			 // Reached when a network exists but is not connected; the message joins two
	   			 // string resources on separate lines.
	   			 String title = appContext.getResources().getString(R.string.msg_proces_problem); 
		    	 String msg   = appContext.getResources().getString(R.string.body_connecting_msg)+"\n"+appContext.getResources().getString(R.string.body_connecting_msgs);
			
		         Dialog dialog = new MessageDialog(appContext, null, title, msg, "error");
		         dialog.show();
		         dialog.setCancelable(true);
	   	    }	   	 	   	 
	   	 }
	   	else{	   		 		 
   			 // Reached when there is no active network at all; the dialog is the same as in the
   			 // not-connected case.
   			 String title = appContext.getResources().getString(R.string.msg_proces_problem); 
	    	 String msg   = appContext.getResources().getString(R.string.body_connecting_msg)+"\n"+appContext.getResources().getString(R.string.body_connecting_msgs);
		
	         Dialog dialog = new MessageDialog(appContext, null, title, msg, "error"); 			        
		     dialog.show();
		     dialog.setCancelable(true);
	   	} 
   }
  	/*
  	 * Call when need for location coordinates
  	 */
private void requestLocationPermission() {
	// Requests fine and coarse location together under requestCode.
	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
}
   	 /**
	  * Intialiaze the listview component.
	 */
	private void setupListView() {
		// ListActivity requires the list to use android.R.id.list.
		listView = (ListView) findViewById(android.R.id.list);

        /* Removes listview divider, using 0 dp
           as listview divider height for listview */
        listView.setDividerHeight(0);

        // hasVouchers starts as "yes", so the list is visible at creation until queryVouchers
        // decides otherwise.
        if(hasVouchers.equalsIgnoreCase("yes"))
        	listView.setVisibility(View.VISIBLE);
       	else
       		listView.setVisibility(View.GONE);
	}
	/**
	 * Handles swipe, long press and click on list items.
	 */
	SwipeListener.SwipeCallback rewardListener = new SwipeListener.SwipeCallback() {
			
		 @Override
		 public void onSwipe(int position) {
			 /*
			  * Get the selected item position from list to be removed.
			  * Get the removed item id for removing from database.
			  */
			    vouchers.selectedRewardId =  vouchers.rewardIdValues[position];  
			    // The id is also stored in ListPopupDialog's static field so that class can read
			    // the pending removal.
			    ListPopupDialog.pendingDeleteId = vouchers.rewardIdValues[position];
			    
			 // Code to confirm from user before deleting.
		        String userDes = repNames[position].replaceAll("&amp;", "&").replaceAll("&quot;", "\"").replaceAll("amp;", "");
		       
		        // The resource text is a format pattern that receives the decoded business name.
		        String message = String.format(vouchers.appContext.getResources().getString(R.string.remove_loyalty_conform), userDes); 
		        
			    // messageHandler is handed to the dialog; the removal itself only starts from
			    // handleMessage.
			    Dialog dialog = new ActionDialog(vouchers.appContext, null, userDes, message, "loyalty_delete", messageHandler);        			    
			    dialog.show();
	    	    dialog.setCancelable(true);	    	    
		 }
			
		 @Override
		 public void onLongPress(int position) {
			 // Long press only logs.
			 System.out.println("Long press");
		 }
		
		 @Override
		 public void onItemClick(int position) {
			 try{    
				 vouchers.selectedPosition = new Integer(position).toString();
				 Intent i = new Intent(vouchers.this, loyalty_list_detail_screen.class);
				 // The reward id is sent under the "ucid" key with an empty bus_ucid. This list
				 // activity finishes, so the detail screen replaces it.
				 i.putExtra("ucid", vouchers.rewardIdValues[position]);
				 i.putExtra("bus_ucid", "");
				 i.putExtra("pageFrom", "MyWallet");
				 startActivity(i);
				 finish();
			 } 
			 catch(Exception e) {
				 e.printStackTrace();
				 System.out.println("onlinc errorrrr."+e);
			 }
	  	 }    			
	};   	

	/**
	 * Built with the no-argument constructor, so it runs on the thread that created the activity
	 * field. A message with what equal to 1 carries the reward id in obj, which replaces the id
	 * stored by onSwipe before removal starts; other codes are only passed to the superclass.
	 */
	private Handler messageHandler = new Handler() {
    	   @Override
		public void handleMessage(Message msg){
    		   System.out.println("come here in");
    		   if(msg.what == 1){
    			   System.out.println("come here in");
    		       vouchers.selectedRewardId = msg.obj.toString();
    		       loadVoucherDetail();    		             		   		    
    		   }
    		   
    	   	   super.handleMessage(msg);
    	}
    };    
    
	 /*
	 * Call when refresh the pribevan list
	 */
    private void refreshList(String cutStr){
		   
		   //load the vouchers from the database.
			this.queryVouchers(cutStr);
   			
   			//declare list of reps.
   			ArrayList<HashMap<String, Bitmap>> mlist = new ArrayList<HashMap<String, Bitmap>>();
   			Bitmap bmp = null;
		    // Decoded once per refresh and shared by every row's map.
		    bmp = BitmapHelper.decodeRawResource(getResources(), R.drawable.corporate);
			if(hasVouchers.equalsIgnoreCase("yes")){
				for(int count=0; count < busUcids.length; count++) {	
					System.out.println("getting value: count: "+count);
		            HashMap<String, Bitmap> mp = new HashMap<String, Bitmap>();
		            String mpval = repNames[count].replaceAll("&amp;", "&").replaceAll("&quot;", "\"").replaceAll("amp;", "");
		            System.out.println("~~mpval. "+mpval);
		            mp.put(mpval, bmp);
		            mlist.add(mp);
				}	
				
				//set list to the adapter.
				System.out.println("mlist size: "+mlist.size());
				System.out.println("the size of rep_name: "+repNames.length);
				System.out.println("the size of title: "+formattedDates.length);
				
				// Index 0 is present here because hasVouchers is "yes" only when queryVouchers
				// kept at least one record.
				System.out.println("~~~~~outtt."+repNames[0]+", "+formattedDates[0]+", "+mlist+", "+expiryDates[0]+", "+viewedStatuses[0]+", "+vouchers.businessNames[0]+", "+
		        businessTypes[0]+", "+rewardTypes[0]+", "+extraValues[0]+", "+busUcids[0]+", "+vouchers.profilerStatuses[0]+", "+startDates[0]);
				rewardAdapter = null;        
				// A fresh adapter is built from the current arrays; nothing else refreshes the old
				// one.
				rewardAdapter = new LoyaltyListAdapter(vouchers.appContext, repNames, formattedDates, mlist, expiryDates, viewedStatuses, vouchers.businessNames, businessTypes, rewardTypes, extraValues, rewardIdValues, rewardDescriptions, startDates, busUcids);
				listView.setAdapter(rewardAdapter);	
			} 
	}
	/*
	 * This is launched when back pad pressed from keypad.
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back sets My_Wallet.selectedTab to 2 before opening first_screen and closing this
	    // screen; any other key gets the default handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
   	        My_Wallet.selectedTab = 2;
	        Intent i = new Intent(vouchers.appContext, first_screen.class);
	        startActivity(i);
	        finish();
	        return true;
   	    }
	    else
   		    return super.onKeyDown(keyCode, event);       
   	}
	
	/*
	 * get queries by applying command.
	 */   		 
    private void queryVouchers(String cutstr){
    	 int l, j;
    	 System.out.println("commercial database");
    	 LoyaltyDatabase objDb = LoyaltyDatabase.getInstance(this);
         objDb.openDatabase();
         // The zero-padded yyyy-MM-dd HH:mm:ss text sorts in time order when compared as text, so
         // reward_expire >= now keeps only rewards that have not yet expired.
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String currentDateandTime = sdf.format(new Date());
			
		 // Only the exact word "business" (any case) selects the unfiltered query. Otherwise the
		 // input plus "%" is quoted by sqlEscapeString as one LIKE pattern, so "Caf" matches names
		 // starting with "Caf".
		 if(cutstr.equalsIgnoreCase("business"))
           	 query  ="SELECT DISTINCT(p.id), p.bus_ucid, p.reward_start,p.reward_expire,p.reward_type,p.reward_des,p.viewed_status,a.business_name,a.business_type,p.reward_id "
           		  	 +"from loyalty_program p, commercial a "
           		  	 +"where a.profiler_status='ACTIVE' AND a.ucid = p.bus_ucid AND p.reward_expire >='"+currentDateandTime+"' AND p.reward_id !='' ORDER BY a.business_name COLLATE nocase;";           		  	
		 else
           	 query  ="SELECT DISTINCT(p.id), p.bus_ucid, p.reward_start,p.reward_expire,p.reward_type,p.reward_des,p.viewed_status,a.business_name,a.business_type,p.reward_id "
             		+"from loyalty_program p, commercial a "
             		+"where a.profiler_status='ACTIVE' AND a.ucid = p.bus_ucid AND p.reward_expire>='"+currentDateandTime+"' AND a.business_name like "+DatabaseUtils.sqlEscapeString(cutstr+"%")+" AND p.reward_id !='' ORDER BY a.business_name COLLATE nocase;";
	     			
								 
         System.out.println("query val."+query);
         ArrayList<ArrayList<String>> records = objDb.query(query, null);
         System.out.println("total size is commercial: "+records.size());
		 int size = records.size();
		 // No rows: the empty-state layout is shown and the list hidden.
		 if(records.size() == 0){
				hasVouchers = "no";
				
				emptyLayout.setVisibility(View.VISIBLE);
		        emptyTextLayout.setOnClickListener(this);			          	
			    
			    listView.setVisibility(View.GONE);
		 }
		 else{
			   hasVouchers = "yes";
			   // Skip records marked REMOVED.
		       int j2 = 0;
			   // Column 4 is p.reward_type, and rows whose value is REMOVED in any case are
			   // dropped. After each removal the scan restarts at 0 with the new size. For
			   // example, [A, REMOVED, B] becomes [A, B] and ends with j2 at 2. The continue jumps
			   // to the while test, so removing the last row ends the loop.
			   do {		
					try{
				      emptyLayout.setVisibility(View.GONE);
					  listView.setVisibility(View.VISIBLE);
					  String ss = records.get(j2).get(4);
					  
					  System.out.println("pro status:"+ss);
					  
					  if(ss != null && ss.equalsIgnoreCase("REMOVED")){
						  records.remove(j2);
						  size = records.size();
						  j2   = 0;
						  
						  continue;
					 }
					 else{
					      j2++;
					 }			
					}
					catch(Exception e) {
						System.out.println("Exception in gettinf profiler_status:"+e);
					}
			   }
			   while(j2 < size);			
		 }	      
		 // Checked again because filtering can empty a non-empty result.
		 if(records.size() == 0){
				hasVouchers = "no";
				
				emptyLayout.setVisibility(View.VISIBLE);
		        emptyTextLayout.setOnClickListener(this);			          	
			    listView.setVisibility(View.GONE);
		 }	      
		 
		// New arrays replace the old ones, so the static arrays read by the callbacks now match
		// the new row count.
		programIds = new String[records.size()]; 
	    busUcids = new String[records.size()]; 
	    vouchers.profilerStatuses = new String[records.size()];    		 
	   
	   	repNames = new String[records.size()];
	   	formattedDates  = new String[records.size()];
	   	expiryDates = new String[records.size()];
	   	vouchers.rewardDescriptions =  new String[records.size()];
	   	viewedStatuses =  new String[records.size()];
	   	vouchers.businessNames = new String[records.size()];
	   	
	   	businessTypes = new String[records.size()];
	   	rewardTypes  = new String[records.size()];		    	
	   	extraValues  = new String[records.size()];
	   	rewardAmounts = new String[records.size()];
	   	vouchers.startDates = new String[records.size()]; 
	   	vouchers.rewardIdValues  =  new String[records.size()];		    	
		
        // l and j advance together, so each array slot matches its record index.
        for(l = 0, j=0; l < records.size() ; l++, j++){
        	currentRecord  = records.get(l);
			System.out.println(currentRecord.size());
			try{
					programIds[j] = currentRecord.get(0);
					busUcids[j]  = currentRecord.get(1);
	    	        // Only "&#039;" is decoded here. refreshList decodes &amp; and &quot; for
	    	        // display.
	    	        repNames[j]  = currentRecord.get(7).replaceAll("&#039;", "'");	    	  
	    	               	    	               	        
	    	        // Turns the start timestamp from yyyy-MM-dd HH:mm:ss into dd/MM/yyyy for
	    	        // display. A value without three dash-separated parts throws, and the catch
	    	        // below leaves that row's later slots null.
	    	        formattedDates[j] = currentRecord.get(2);
	    	        String[] splittedDates = formattedDates[j].split(" ");
	    	        String newdate = splittedDates[0];
	    	        String[] mydates = newdate.split("-");
	    	        formattedDates[j] = mydates[2]+"/"+mydates[1]+"/"+mydates[0];

	    	        // The raw start timestamp is kept alongside the display date.
	    	        vouchers.startDates[j]  = currentRecord.get(2);
	    	        expiryDates[j]  = currentRecord.get(3);
	    	        vouchers.rewardDescriptions[j]  = currentRecord.get(5);
	    	        vouchers.viewedStatuses[j]  = currentRecord.get(6);
	    	        vouchers.businessNames[j]  = currentRecord.get(7);
	    	        businessTypes[j]  = currentRecord.get(8);
	    	        rewardTypes[j]  = currentRecord.get(4);
	    	        // Every row gets an empty extra value.
	    	        extraValues[j]  = "";
	    	        // Column 9 is reward_id, the key used by swipe removal and the local delete.
	    	        vouchers.rewardIdValues[j]  = currentRecord.get(9);	    	            	        
	    	        System.out.println("~All Record. "+currentRecord.get(0)+" - "+currentRecord.get(1)+" - "+currentRecord.get(2)+" - "+currentRecord.get(3)+" - "+currentRecord.get(4)+" - "+
	    	        currentRecord.get(5)+" - "+currentRecord.get(6)+" - "+currentRecord.get(7)+" - "+currentRecord.get(8)+" - "+currentRecord.get(9));
	    	        
				}
				catch (Exception localException){
				        System.out.println("error "+localException);
				}    	       	  			
			} 		    
            objDb.close();
      }
    /*
     * Loads the selected reward from the database and starts its removal task.
    */
    private void loadVoucherDetail(){
			// The escaped id is quoted as an SQL literal. In the returned row, index 0 is the
			// leading DISTINCT(id) column, and the table's own columns follow from index 1.
			String query = "SELECT DISTINCT(id), * from loyalty_program where reward_id=" + DatabaseUtils.sqlEscapeString(vouchers.selectedRewardId);
			loyaltyRecord    =  RewardQuery.queryRows(appContext, query);
			programId   =  loyaltyRecord.get(1).trim();
			busUcid     =  loyaltyRecord.get(2).trim();
			rewardStart    = loyaltyRecord.get(3).trim();
			rewardExpire   = loyaltyRecord.get(4).trim(); 			
			rewardType = loyaltyRecord.get(5).trim();
			System.out.println("Task called...");
			
			// Creating the wrapper shows the blocking progress dialog at once.
			detailTask = new VoucherDetailTask(this, null);
			// Any retained task is attached first. executeTask then replaces it with a new removal
			// task configured with the current session and reward id.
			detailTask.attachTask(getLastNonConfigurationInstance());
			detailTask.executeTask(new RemoveLoyaltyTask(appContext));
    }
	 
     /*
      * remove all the temporary images from directory.
      */
	public void clearTempImages() {
        // listFiles returns null when the folder does not exist or is not a directory, and then
        // nothing is done. Only top-level entries are deleted, and failed deletes are ignored.
        final File[] files = this.tempDir.listFiles();
       
        if (files == null)
            return;
       
        for (final File f : files)
            f.delete();
    }

	/*
	 * Returns the element child of parent at the given element position, or an empty text node.
	 */
	static Node elementChild(Node parent, int position) {
		NodeList children = parent.getChildNodes();
		int found = 0;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (found == position)
					return child;
				found++;
			}
		}
		return parent.getOwnerDocument().createTextNode("");
	}

	/**
    * Called when the nearby vouchers task finishes.
    */
	public void onAroundResult(VoucherAddressTask worker) {
		if (worker.isCancelled())
			return;
		
		if(this.parserStatus != null){
			 if(!this.parserStatus.equalsIgnoreCase("OK"))
				 return;
		}
		else{
			 String title = appContext.getResources().getString(R.string.msg_proces_problem); 
	    	 String msg   = appContext.getResources().getString(R.string.no_voucher_around);			
	         Dialog dialog = new MessageDialog(appContext, null, title, msg, "error"); 			        
	         dialog.show();
		     dialog.setCancelable(true);
		         
	         return;
		}
		
		if(recordCount > 0) {
			try{
				System.out.println("status from xml parser:"+this.latLongList);
				
				// CLEAR_TOP plus finish replaces this screen with the map, which receives the
				// whole record string.
				Intent intent = new Intent(vouchers.appContext, Map_Voucher.class);
   			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			    intent.putExtra("lat_longi", latLongList);
   			    startActivity(intent);
   			    finish();   	
	    	} 
		    catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		else{
			 String title = appContext.getResources().getString(R.string.msg_proces_problem); 
	    	 String msg   = appContext.getResources().getString(R.string.no_voucher_around);			
	         Dialog dialog = new MessageDialog(appContext, null, title, msg, "error"); 			        
	         dialog.show();
		     dialog.setCancelable(true);
			 
			 return; 		
		}	 
	} 

	/**
	 * Called when the reward removal task finishes.
	 */
	public void onDetailResult(RemoveLoyaltyTask worker) {
		System.out.println("status from xml parser:"+RemoveLoyaltyTask.result);
		if (worker.isCancelled())
			return;
			
			try{
				System.out.println("status from xml parser:"+RemoveLoyaltyTask.result);
			} 
			catch (Exception e1) {
				e1.printStackTrace();
			}

			try{
				 if(RemoveLoyaltyTask.result.startsWith("error#")){
					 String title = vouchers.appContext.getResources().getString(R.string.msg_proces_problem); 
					 String msg   = RemoveLoyaltyTask.result;
					   				     
					 Dialog dialog = new MessageDialog(vouchers.appContext, null, title, msg, "error");
					 dialog.show();
					 dialog.setCancelable(true);
					 
   			     	 return;
				 }
				 else{
		   		     LoyaltyDatabase objD = LoyaltyDatabase.getInstance(vouchers.appContext);
		   		     objD.openDatabase();
		   				      	
					 // Bound as a parameter, so the id is not spliced into the SQL.
					 objD.deleteRows("loyalty_program", "reward_id = ?", new String[] { ""+vouchers.selectedRewardId });
					 objD.close();				
					 this.refreshList("business");	
				 }
			}
		    catch(Exception e){
			  	System.out.println("Exception while getting parser status:"+e);
			}  		 
	}  
	
	/**
	 * Creates the wrapper, which shows the progress dialog, then starts the address search with
	 * the stored latitude and longitude.
	 */
	public void startAroundTask() {
		 aroundTask = new VoucherAroundTask(this);
		 aroundTask.attachTask(getLastNonConfigurationInstance());
		 aroundTask.executeTask(new VoucherAddressTask(appContext));
	}

	@Override
	public void onClick(View arg0) {
	}	

	/**
	 * Both worker wrappers below implement this. onResult is where each wrapper dismisses the
	 * shared progress dialog and passes its worker to the activity's result method.
	 */
	public interface TaskCallback extends com.pribevan.loyalty.TaskCallback {
		/** starts the progress by showing the progress dialog initially */
		public void onProgress(String status);

		/**
		 * fires when the worker task is finished. This method should hide the
		 * progress dialog.
		 */
		public void onResult();
	}
	
	/**
	 * Wraps one RemoveLoyaltyTask. Its constructor shows the activity's progressDialog, which
	 * VoucherAroundTask also uses. onResult closes that dialog and forwards the worker to
	 * onDetailResult.
	 */
	public class VoucherDetailTask implements TaskCallback, com.pribevan.loyalty.RedeemCallback {

		private RemoveLoyaltyTask task;
		private final SyncCallback callback;

		public VoucherDetailTask(Context con, SyncCallback status) {
			// The callback passed from loadVoucherDetail is null.
			callback = status;
			

			Context context = vouchers.appContext;
			progressDialog = ProgressDialog.show(context, context.getResources().getString(R.string.loading_wait_var), context.getResources().getString(R.string.msg_obtaining));
			    		    		                   	            
			// The layout is replaced after showing, and the dialog cannot be cancelled, so only
			// onResult closes it.
			progressDialog.setContentView(R.layout.progressbar_screen);
			progressDialog.setCancelable(false);
		}

		@Override
		public void onResult() {
			progressDialog.dismiss();//dismiss progress dialog
			
		    System.out.println("status from xml parser:"+RemoveLoyaltyTask.result);
			onDetailResult(this.task);
			this.task = null;			
		}

		@Override
		public void onProgress(String status) {
			// Shows the dialog again if it was hidden, then shows the status text.
			if (!progressDialog.isShowing())
				progressDialog.show();//Show progress dialog
			progressDialog.setMessage(status);
		}

		public void attachTask(Object obj) {
			// cache the obj and configure
			if ((obj instanceof RemoveLoyaltyTask)) {
				task = (RemoveLoyaltyTask) obj;
				// A retained task is configured with no callback, session or reward id; only the
				// context is set.
				task.configure(null, null, null, vouchers.appContext);
			}
		}

		public void executeTask(RemoveLoyaltyTask workerTask) {
			// cache the task and configure
			task = workerTask;
			// The removal request uses whatever sessionId and selectedRewardId hold at this
			// moment, so both must be set before this call.
			workerTask.configure(this, vouchers.sessionId, vouchers.selectedRewardId, vouchers.appContext);
			task.execute();
		}
	}
	
	/**
	 * Wraps one VoucherAddressTask. onResult parses the XML reply into parserStatus, recordCount
	 * and latLongList, then calls onAroundResult.
	 */
	public class VoucherAroundTask implements TaskCallback {

		private VoucherAddressTask task;

		public VoucherAroundTask(Context con) {
			Context context = vouchers.appContext;
			progressDialog = ProgressDialog.show(context, context.getResources().getString(R.string.loading_wait_var), context.getResources().getString(R.string.points_txt));
			    		    		                   	            
			progressDialog.setContentView(R.layout.progress_voucher_around);
			progressDialog.setCancelable(false);
		}

		@Override
		public void onResult() {
			System.out.println("~~~history_service.webservice_resp."+VoucherAddressTask.result);
			System.out.println("output value:  "+VoucherAddressTask.result);
			// Reset first so a missing or unparsable reply leaves the status null, and
			// onAroundResult then shows the no-vouchers dialog.
			vouchers.this.parserStatus = null;
			if(VoucherAddressTask.result !=null){
				   DocumentBuilderFactory dbf = null;
				   DocumentBuilder db = null;
				   try {
				       dbf = DocumentBuilderFactory.newInstance();
				       // Entity references are left unexpanded in both parses.
				       dbf.setExpandEntityReferences(false);
				       db = dbf.newDocumentBuilder();
				       InputSource is = new InputSource(new StringReader(VoucherAddressTask.result));
				       Document doc = db.parse(is);
				       // Given a reply like <r><s>OK</s><PROFILER>…</PROFILER></r>, the root's
				       // first element child <s> supplies the status "OK". This relies on the root
				       // being the document's first child node.
				       Node node = doc.getFirstChild();
				       // The status is the text of the root's first child element. It is read in
				       // a separate parse before the records are read.
				       node = elementChild(node, 0);

				       vouchers.this.parserStatus  = node.getTextContent();
				    } 
				   	catch (ParserConfigurationException e1) {
					   e1.printStackTrace();
				    } 
				    catch (SAXException e1) {
				       e1.printStackTrace();
				    } 
				    catch (IOException e1) {
				       e1.printStackTrace();
				    }	
				   // equalsIgnoreCase with a null argument returns false, so a null status skips
				   // both branches.
				   if("OK".equalsIgnoreCase(vouchers.this.parserStatus)){
				   try {
					  DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
					  factory.setExpandEntityReferences(false);
				      DocumentBuilder builder         = factory.newDocumentBuilder();
				      InputSource is                  = new InputSource(new StringReader(VoucherAddressTask.result));
					  Document doc1                   = builder.parse(is);
					  doc1.getFirstChild();
					  Element rootElement             = doc1.getDocumentElement();
					  // Collects every PROFILER descendant of the root in document order;
					  // recordCount equals that count.
					  NodeList profilerList           = rootElement.getElementsByTagName("PROFILER");
					  recordCount = 0;			   
					  recordCount = profilerList.getLength();
					  System.out.println("~total length: "+profilerList.getLength());
					     
					  aroundIds                    = new String[profilerList.getLength()];							 
					  aroundTitles                 = new String[profilerList.getLength()];
					  aroundTypes                  = new String[profilerList.getLength()];
					  aroundStatuses               = new String[profilerList.getLength()];
						     
				      // one entry per PROFILER node
				      for (int index = 0; index < profilerList.getLength(); index++) {
					       // Child elements are read by position 0 to 10. Text nodes between the
					       // child elements are skipped, and a missing element reads as empty.
					       Node profilerNode       = profilerList.item(index);
					       Node node1 = elementChild(profilerNode, 0);
					       vouchers.this.xmlBusUcid      = node1.getTextContent();
						   Node node2 = elementChild(profilerNode, 1);
					       vouchers.this.ucid    = node2.getTextContent();
						   Node node3 = elementChild(profilerNode, 2);
					       vouchers.this.xmlRewardStart    = node3.getTextContent();
						   Node node4 = elementChild(profilerNode, 3);
					       vouchers.this.xmlRewardExpire    = node4.getTextContent();
						   Node node5 = elementChild(profilerNode, 4);
					       vouchers.this.xmlRewardType    = node5.getTextContent();
						   Node node6 = elementChild(profilerNode, 5);
					       vouchers.this.xmlDescription    = node6.getTextContent();
						   Node node7 = elementChild(profilerNode, 6);
					       vouchers.this.xmlViewedStatus    = node7.getTextContent();
						   Node node8 = elementChild(profilerNode, 7);
					       vouchers.this.xmlBusinessName   = node8.getTextContent().trim();
					       // A blank business name, after trimming, is replaced with "Other".
					       if(vouchers.this.xmlBusinessName.isEmpty() || vouchers.this.xmlBusinessName.equalsIgnoreCase("")){
					    	  vouchers.this.xmlBusinessName = "Other";
					       }					       
						   Node node9 = elementChild(profilerNode, 8);
					       vouchers.this.xmlBusinessType   = node9.getTextContent();
						   Node node10 = elementChild(profilerNode, 9);
					       vouchers.this.xmlRewardId        = node10.getTextContent();
						   Node node11 = elementChild(profilerNode, 10);
					       vouchers.this.xmlExtra           =node11.getTextContent();
							    			    	  
					       // The first record starts the string, and each later one is appended
					       // after "~~/". Fields are joined with "~#~", except expiry and reward
					       // type, which share one field joined by a comma. The third child
					       // (reward start) is not included.
					       if(index == 0){
					     	  vouchers.this.latLongList = vouchers.this.ucid+"~#~"+vouchers.this.xmlDescription+"~#~"+vouchers.this.xmlRewardExpire+","+vouchers.this.xmlRewardType+"~#~"+vouchers.this.xmlBusUcid+"~#~"+vouchers.this.xmlViewedStatus+"~#~"+vouchers.this.xmlBusinessName+"~#~"+vouchers.this.xmlBusinessType+"~#~"+vouchers.this.xmlRewardId+"~#~"+vouchers.this.xmlExtra;
					       }
					       else{
						      vouchers.this.latLongList = vouchers.this.latLongList+"~~/"+vouchers.this.ucid+"~#~"+vouchers.this.xmlDescription+"~#~"+vouchers.this.xmlRewardExpire+","+vouchers.this.xmlRewardType+"~#~"+vouchers.this.xmlBusUcid+"~#~"+vouchers.this.xmlViewedStatus+"~#~"+vouchers.this.xmlBusinessName+"~#~"+vouchers.this.xmlBusinessType+"~#~"+vouchers.this.xmlRewardId+"~#~"+vouchers.this.xmlExtra;
					       }	
					       if(index == profilerList.getLength() -1){
					     	  System.out.println("~~ lopp val is rec_count."+vouchers.this.latLongList);
					       }
				      }
				   }
				   catch(ParserConfigurationException e1){  
				      e1.printStackTrace();
				   }
				   catch (SAXException e1){
					  e1.printStackTrace();
				   }
				   catch (IOException e1) {
				      e1.printStackTrace();
				   }						
				}
				else if("NOT_OK".equalsIgnoreCase(vouchers.this.parserStatus)){  
					// Closes the dialog here as well; onAroundResult will then return because the
					// status is not OK.
					progressDialog.dismiss();
					
					String title = appContext.getResources().getString(R.string.msg_proces_problem); 
					String msg   = appContext.getResources().getString(R.string.no_voucher_around);															   				     
				    Dialog dialog = new MessageDialog(appContext, null, title, msg, "error");
				    dialog.show();
				    dialog.setCancelable(true);				    
				}		
		    }
		    System.out.println("~~ final val."+Arrays.toString(vouchers.this.aroundIds));
			
		    // Closed before onAroundResult, which may open the map and finish this activity.
		    progressDialog.dismiss();//dismiss progress dialog			
			System.out.println("status from xml parser:"+VoucherAddressTask.status);
			onAroundResult(this.task);
			this.task = null;			
		}

		@Override
		public void onProgress(String status) {
			if (!progressDialog.isShowing())
				progressDialog.show();//Show progress dialog
			progressDialog.setMessage(status);
		}

		public void attachTask(Object obj) {
			// cache the obj and configure
			if ((obj instanceof VoucherAddressTask)) {
				task = (VoucherAddressTask) obj;
				// A retained task is restarted with no callback, coordinates or context.
				task.startSearch(null, null, null, null);
			}
		}

		public void executeTask(VoucherAddressTask workerTask) {
			// cache the task and configure
			task = workerTask;
			// Uses the coordinates stored by checkNetworkAndLocation, with this wrapper as the
			// callback that later receives onResult.
			workerTask.startSearch(VoucherAroundTask.this, latitude, longitude, appContext);
			task.execute();
		}
	}	
}
