/*
 * Shows the user's active commercial profilers from the local loyalty database as a
 * pull-to-refresh list. Swipes, taps and long presses on a row open an info popup, an options
 * dialog, the detail screen or a sales view fetched from the server. loadCommercialList fills a
 * set of parallel static arrays indexed by row, and populateList turns them into the adapter.
 * Every row handler subtracts one from the list position because position 0 is the header. A
 * refresh reports removed profilers on a worker thread, then Handler message 1 runs the commercial
 * sync and message 2 rebuilds the list on the UI thread. The map buttons check permissions,
 * network and location, then run a nearest-business request whose XML reply is flattened into one
 * string for the map screen.
 */
package com.pribevan.profiler.commercial;

import android.Manifest;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.profiler.LoyaltyDatabase;
import app.profiler.LocationTracker;
import app.profiler.MainActivity;
import app.profiler.NearestAddressTask;
import app.profiler.ProfilerSyncService;
import app.profiler.RewardQuery;
import app.profiler.ProfilerRemover;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.QRScanner.CaptureActivity;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.custom.dialogbox.ScrollableInfoDialog;
import com.pribevan.profiler.personal.ListPopupDialog;
import com.pribevan.profiler.personal.Map_Near_Business;
import com.pribevan.profiler.personal.youtubeplayers;
import com.pribevan.version.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class commercial_list_screen extends ListActivity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Null until loadHintSettings reads the settings row or hideHintAndMarkSeen sets it to "YES";
     * while it is null, loadCommercialList shows the swipe hint overlay.
     */
    static String hintSwiped;
    static RelativeLayout hintLayout;
    public static String syncStatus;
    /**
     * Both stamps are set to "NPTU" by loadCommercialSyncData before being passed to
     * ProfilerSyncService.updateAllProfilers.
     */
    public static String commercialDateStamp;
    public static String commercialPictureStamp;
    /**
     * One entry per active row, with rows joined by "#" and fields by "$$". For rows (A,d1,p1) and
     * (B,d2,p2) it is "A$$d1$$p1#B$$d2$$p2", and it is "NPTU" when there are no rows.
     */
    public static String commercialSyncValue;
    public static String personalSyncValue;
    /**
     * "NPTU" when the personal table has no OWN_PERSONAL row; onRefresh checks this to refuse a
     * sync.
     */
    public static String personalUcid;
    /**
     * Filled by loadRemovedProfilers for ProfilerRemover and nulled again right after that call in
     * onRefresh.
     */
    public static String removedDateStamp;
    public static String removedPictureStamp;
    public static String removedUcidList;
    public static String commercialUcids[];
    public static String[] removedUcids;
    public static String commercialDateStamps[];
    public static String commercialPictureStamps[];
    /**
     * List position including the header row, so the array index is selectedIndex-1; onCreate also
     * passes it to setSelection so the list reopens at the last selected row.
     */
    public static int selectedIndex;
    public static String selectedProfilerType;
    public static String selectedProfilerRights;
    /**
     * Zero-based array index as a string, passed to the detail screen as "foc_pos1".
     */
    public static String selectedPosition="0";
    public static String selectedBusinessName;
    public static String selectedUcid;
	public static String searchText="";
	public static int headerTextColor;
	ArrayList<String> currentRow;
	RefreshableListView listView;
	static Context appContext;
	TextView syncText;
	public String businessNames[];
	public String businessTypes[];
	public String profilerRights[];
	public String profilerTypes[];
	CommercialListAdapter listAdapter;
	static NetworkInfo activeNetwork;
	EditText searchBox;
	/**
	 * These arrays run in parallel, and entry i of each describes the same database row.
	 * loadCommercialList sets them to null and only reallocates them when the query returns at
	 * least one row.
	 */
	public static String []ucids;
	public static String []infoStates;
	public static String[]infoDates;
	public static String[]infoTexts;
	public static String []salesStates;
	public static String []salesDates;
	public static String []salesLengths;
	public static String []salesViewStatuses;
	public static String []infoViewStatuses;
	/**
	 * Read from the default display in onCreate and left public and static for other classes.
	 */
	public static int screenHeight,screenWidth;
	ImageView mapLinkImage,mapLinkImage1,restaurantImage;
	RelativeLayout noPribevanLayout,noPribevanTextLayout;
	TextView noPribevanText;
	String sessionKey;
	String youtubeType;
	boolean isRefreshing=false;
	public static String []hintSwipeValues;
	public static String []createOrderPages;
	public static String selectedCreateOrderPage;
	public static int headerBackgroundColor;
	Typeface fontBold;
	String salesStatus,profilerStatus; 
	String viewName="commercial";
	public ProgressDialog progressDialog;
	private File tempDir;
	/**
	 * Set to "no" by loadCommercialList when no row survives the filtering; setupListView reads it
	 * to choose the list visibility.
	 */
	String hasProfilers="yes";
	private Handler messageHandler;
	int refreshDelay=0;
	/**
	 * 1 means populateList found ucids null and showed the empty layout; loadCommercialList resets
	 * it to 0, and callers check it before calling populateList again.
	 */
	int emptyListFlag=0;
	String latitude="0.0";
	String longitude="0.0";
	String defaultPosition="0";
	// Handles the swipe actions on a list row; positions are offset by one for the list header
	SwipeTouchListener.SwipeActionCallback swipeCallback = new SwipeTouchListener.SwipeActionCallback() {
       @Override
		public void showInfo(int pos) {
			// Position 0 is the header, so it is ignored. The row's info_view_status is set to YES
			// before its infoTexts entry is shown in a scrollable dialog.
			if(pos != 0){
            System.out.println((new StringBuilder()).append("acme to show 1").append(ucids[pos-1]).toString());
            LoyaltyDatabase loyaltydatabase = LoyaltyDatabase.getInstance(appContext);
            try {
                loyaltydatabase.prepareDatabase();
            } catch(IOException ioexception) {
                System.out.println((new StringBuilder()).append("Error in creating the database: ").append(ioexception).toString());
            }
	   // openDatabase still runs when prepareDatabase threw, because that failure is only printed.
	   loyaltydatabase.openDatabase();
	   android.content.ContentValues contentvalues = new ContentValues();
	   contentvalues.put("info_view_status", "YES");
	   loyaltydatabase.updateRows("commercial", contentvalues, (new StringBuilder()).append("ucid").append("=?").toString(), new String[] {
	       (new StringBuilder()).append(ucids[pos-1]).append("").toString()
	   });
	   loyaltydatabase.close(); 
	   System.out.println("Date are ok: ");
	   Bitmap bimg = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.info_popup));
                String heading = appContext.getResources().getString(R.string.pup_header2_var);
                String body = infoTexts[pos-1];
                final Dialog dialog1 = new ScrollableInfoDialog(appContext,bimg,heading,body,"error");
                dialog1.getWindow().getAttributes().windowAnimations = R.style.Animations_PopUpMenu_Center;
                dialog1.show();
                dialog1.setCancelable(true);
			}
        }
      @Override
	public void showOptions(int pos) {
    	// The selected row's fields go into static fields first, and ListPopupDialog then receives
    	// those same values as arguments.
    	if(pos != 0){
	selectedIndex = pos;
	selectedPosition = new Integer(selectedIndex-1).toString();
	selectedProfilerRights = profilerRights[selectedIndex-1];
	selectedBusinessName = businessNames[selectedIndex-1];
	selectedProfilerType = profilerTypes[selectedIndex-1];
	selectedUcid = ucids[selectedIndex-1];
	selectedCreateOrderPage = createOrderPages[selectedIndex-1];
	final Dialog dialog2 = new ListPopupDialog(appContext,selectedProfilerType,selectedUcid,viewName,selectedBusinessName,
			selectedProfilerRights,selectedCreateOrderPage,null);
	dialog2.show();
	dialog2.setCancelable(true);
        	}
        }
     @Override
	public void openDetails(int pos) {
    	 // The detail screen gets the ucid both as an intent extra and through its static
    	 // businessUcid field. This screen then finishes instead of staying on the back stack.
    	 if(pos != 0){
	System.out.println((new StringBuilder()).append("acme to show 2").append(ucids[pos-1]).toString());
	selectedPosition = (new Integer((pos-1))).toString();
	System.out.println((new StringBuilder()).append("dana r~commercial_list_screen:").append(viewName).toString());
	commercial_list_detail_screen.businessUcid = ucids[pos-1];
	Intent intent = new Intent(appContext, commercial_list_detail_screen.class);
	intent.putExtra("ucid", ucids[pos-1]);
	intent.putExtra("view", viewName);
	intent.putExtra("foc_pos1", selectedPosition);
	intent.putExtra("exp_pos", "0");
	startActivity(intent);
	finish();
    		 	}
         }
    @Override
	public void openSalesView(int pos) 
    {
        // Nothing happens without a connection except an error dialog. With one, the row is marked
        // sales_view_status YES and SalesUrlTask fetches the sales description for its zero-based
        // index q.
        if(pos != 0){
    	    if(isNetworkAvailable()){
	    int q = pos-1;
	    LoyaltyDatabase loyaltydatabase1 = LoyaltyDatabase.getInstance(appContext);
	    try {
	    	loyaltydatabase1.prepareDatabase();
	    } catch(IOException ioexception) {
	        System.out.println((new StringBuilder()).append("Error in creating the database: ").append(ioexception).toString());
	    }
	    loyaltydatabase1.openDatabase();
	    ContentValues contentvalues1 = new ContentValues();
	    contentvalues1.put("sales_view_status", "YES");
	    loyaltydatabase1.updateRows("commercial", contentvalues1, (new StringBuilder()).append("ucid").append("=?").toString(), new String[] {
	        (new StringBuilder()).append(ucids[q]).append("").toString()
	    });
	    loyaltydatabase1.close();
	    // The row's ucid is appended as the comUcid query parameter of the sales view URL on
	    // MainActivity.baseUrl.
	    new SalesUrlTask((new StringBuilder()).append(MainActivity.baseUrl).append("/business/my_profiler/sales_view_android.php?comUcid=").append(ucids[q]).toString(), q).execute(new String[0]);

	 }else{
		Bitmap bimg = BitmapFactory.decodeStream(appContext.getResources().openRawResource(R.drawable.cross));
        String heading = appContext.getResources().getString(R.string.msg_proces_problem);
        String body = appContext.getResources().getString(R.string.body_connecting_msg)+"\n"+appContext.getResources().getString(R.string.body_connecting_msgs);
        final Dialog dialog = new MessageDialog(appContext,bimg,heading,body,"error");
        dialog.show();
        dialog.setCancelable(true);
	 	}
        }
     }
	};
	/**
	 * Delegates every check to the default HttpsURLConnection verifier, so its answers match the
	 * platform default.
	 */
	HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	/**
	 * Downloads the sales description for row q and stores the JSON "Type" value in the activity's
	 * youtubeType field. onPostExecute ignores its result argument and branches on that field
	 * alone.
	 */
	public class SalesUrlTask extends AsyncTask<String, Void, String> 
	{
		InputStream inputStream=null;
		String result="";
		JSONObject json=null;
		String URL;
		int q;
		

		public SalesUrlTask(String URL,int q) 
		{
			this.URL=URL;
			this.q=q;
		}


		@Override
		protected String doInBackground(String... params) 
		{
			try 
			{
				// Cleared first, so a failed download or parse leaves it null and onPostExecute
				// does nothing, instead of acting on a previous row's value.
				youtubeType = null;
				System.out.println("~~ dana.url"+URL);
				URL url = new URL(URL);
				URLConnection connection = url.openConnection();
				connection.setDoOutput(true);
				inputStream= connection.getInputStream();
				// The body is decoded as UTF-8 and rebuilt line by line, with a newline appended
				// to each line.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"utf-8"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) 
				{
					sb.append(line + "\n");
				}
				inputStream.close();
				
				
				
				result=sb.toString();


				System.out.println("cxvxcvcxv" + result);
			} 
			catch (Exception e) 
			{
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignored) {
					}
				}
				// On any read failure the stream is closed and null is returned, leaving
				// youtubeType null.
				return null;
			}
			try 
			{
				json = new JSONObject(result);
				// A missing "Type" key throws JSONException and returns null before youtubeType is
				// set.
				youtubeType = (String)json.get("Type");
				System.out.println("sdfsdfsdf"+youtubeType);
			} catch (JSONException e) 
			{
				return null;
			}
			// The returned JSON text is not used by onPostExecute.
			return String.valueOf(json);
		}

		@Override
		protected void onPostExecute(String result) 
		{
			System.out.println("~fgfdjgdana_listScreen.0"+youtubeType);
			if(youtubeType!=null)
			{
				System.out.println("~fgfdjgdana_listScreen.1"+youtubeType);
				// An empty Type is ignored, a Type starting with "IMAGE" opens sales_view, and any
				// other value goes to the video player.
				if(!youtubeType.equalsIgnoreCase(""))
				{
				System.out.println("~fgfdjgdana_listScreen.2"+youtubeType);
				if(youtubeType.startsWith("IMAGE"))
				{
					System.out.println("~fgfdjgdana_listScreen.3"+youtubeType);
					String imgUrl="";
			        // For six parts such as "IMAGE~/P~/w1~/w2~/i1~/i2", orientation is "P",
			        // weburls "w1~/w2" and img "i1~/i2". Five parts give img from part 4 alone,
			        // and any other count leaves all three empty.
			        String [] av = youtubeType.split("~/");
			        String webUrlsAndorientation="";
			        String orientation="";
			     	if(av.length==6)
					{
						orientation = av[1];
					   	webUrlsAndorientation =av[2]+"~/"+av[3];
				        imgUrl =av[4]+"~/"+av[5];
					}
			     	else if(av.length==5)
			     	{
			     		orientation = av[1];
				        imgUrl =av[4];
				        webUrlsAndorientation =av[2]+"~/"+av[3];
			     	}
					System.out.println("app tro "+youtubeType);
					Intent intent = new Intent(appContext,sales_view.class);
	
					// Orientation and the zero-based row index are sent together, so for
					// orientation P and row 3 the extra is "P~/3".
					intent.putExtra("orient",orientation+"~/"+q);
					intent.putExtra("ucid", ucids[q]);
					intent.putExtra("img", imgUrl);
					intent.putExtra("vers","0");
					intent.putExtra("weburls",webUrlsAndorientation);
					startActivity(intent);
				}
				else
				{
					//goto youtube stream
					Intent i = new Intent(appContext, youtubeplayers.class);
					System.out.println("youtube id "+youtubeType);
					// The whole Type string is passed unchanged as extra "V".
					i.putExtra("V",youtubeType);
					appContext.startActivity(i);
				}
				}
			}
		}
	}
/**
 * Reads hint_bus_swipe from settings row id 1 into hintSwiped. If several rows come back, the last
 * one wins, and a null column keeps the hint visible. Database failures are only printed.
 */
private void loadHintSettings() {
    LoyaltyDatabase loyaltydatabase = LoyaltyDatabase.getInstance(appContext);
    try {
    		loyaltydatabase.prepareDatabase();
        loyaltydatabase.openDatabase();
        System.out.println("database created:");
    } catch (IOException ioexception) {
        System.out.println((new StringBuilder()).append("Error in creating the database: ").append(ioexception).toString());
    }
    try {
        ArrayList arraylist = loyaltydatabase.query("SELECT hint_bus_swipe from pribevan_settings where id ='1'", null);
        // Allocated with the row count but not filled here.
        hintSwipeValues = new String[arraylist.size()];
        for(int i = 0; i < arraylist.size(); i++)
            hintSwiped = (String)((ArrayList)arraylist.get(i)).get(0);
    }
    catch (Exception exception) {
        exception.printStackTrace();
    }
}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Keeps the keyboard hidden on entry even though the search box is on this screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commercial_list_screen);
		// Static so that static helpers such as isNetworkConnected and loadRemovedProfilers can
		// reach a Context; it must be set before any of them run.
		appContext=commercial_list_screen.this;
		fontBold=Typeface.createFromAsset(this.getAssets(), "fonts/Roboto_Bold.ttf");
		syncText=(TextView)findViewById(R.id.sync_text);
		syncText.setTypeface(fontBold);
		noPribevanLayout=(RelativeLayout)findViewById(R.id.noeikard);
		noPribevanTextLayout=(RelativeLayout)findViewById(R.id.noeikardtext);
		noPribevanText=(TextView)findViewById(R.id.noeikardtext2);
		mapLinkImage=(ImageView)findViewById(R.id.map_link);
		mapLinkImage1=(ImageView)findViewById(R.id.map_link1);
		restaurantImage=(ImageView)findViewById(R.id.resturant);
		
		DisplayMetrics displaymetrics2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics2);
		screenHeight= displaymetrics2.heightPixels;
		screenWidth= displaymetrics2.widthPixels;
		RelativeLayout menuButton=(RelativeLayout)findViewById(R.id.menulist); 
		// The on-screen menu button exists only from Jelly Bean on; older versions hide it.
		if (android.os.Build. VERSION. SDK_INT >= android.os.Build. VERSION_CODES.JELLY_BEAN) 
		{
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		}
		else
		{
			menuButton.setVisibility(View.GONE);
		}
        hintLayout=(RelativeLayout)findViewById(R.id.hint_bus_swipe_layout);
        // The swipe hint and swipe listener are used from Honeycomb on; older versions rely on the
        // item click listeners registered further down.
        if (android.os.Build. VERSION. SDK_INT >= android.os.Build. VERSION_CODES.HONEYCOMB) 
        	loadHintSettings();
        else
        	hintLayout.setVisibility(View.GONE); 
		
	// personalUcid must be loaded before populateList, which hands it to the adapter.
	// setupListView must run before loadCommercialList, which changes listView's visibility.
	loadPersonalSyncData();
	setupListView();
	loadCommercialList("business");
	// populateList runs only while emptyListFlag is 0. It sets the flag to 1 when ucids is null,
	// and loadCommercialList sets it back to 0.
	if(emptyListFlag==0)
	{
		populateList("business");
	}
	headerBackgroundColor=getResources().getColor(R.color.pinned_header_background);
	headerTextColor=getResources().getColor(R.color.pinned_header_text);
	listView.setFocusable(true);
	listView.setFocusableInTouchMode(true);
	// selectedIndex is static, so the list returns to the row chosen before the detail screen
	// finished this activity.
	listView.setSelection(selectedIndex);
	if (android.os.Build. VERSION. SDK_INT >= android.os.Build. VERSION_CODES.HONEYCOMB) 
	{
		// Swipes are mapped to the swipeCallback actions on rows of this list.
		SwipeTouchListener swipe = new SwipeTouchListener(listView, swipeCallback,commercial_list_screen.this);
		swipe.swipeMode = SwipeTouchListener.defaultMode;
		listView.setOnTouchListener(swipe);
	}
	searchBox=(EditText)findViewById(R.id.searchlist);
	searchBox.clearFocus();
	searchBox.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) 
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			@Override
			public void afterTextChanged(Editable eb) 
			{
				System.out.println("values"+eb);
				String searchValue=eb.toString();
				searchValue=searchValue.replace("'", "");	
				loadCommercialList(searchValue);
				if(emptyListFlag==0)
					populateList(searchValue);
			}
		});
		searchText=searchBox.getText().toString();
		// Temporary images go to a TempImages folder on external storage when it is mounted,
		// otherwise to the app cache. Either way the folder is emptied on every create.
		tempDir = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? new File(Environment.getExternalStorageDirectory(), "TempImages") : getCacheDir();
		clearTempImages();
		// Created on the UI thread, so handleMessage runs there. Message 1 moves the network sync
		// to a new thread, and message 2 brings the result back to the UI.
		messageHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				System.out.println("msg handler"+msg);
				if (msg.what==1)
				{
					new Thread() 
					{
						public void run() 
						{
							loadCommercialSyncData();
							System.out.println("UPDATE CONNECTIONS BUS: "+personalUcid+","+removedDateStamp+","+removedUcidList+","+removedPictureStamp);
							// Sends the "pull_commercial" request with the stamps gathered by
							// loadCommercialSyncData; message 2 is sent after this call returns.
							ProfilerSyncService.updateAllProfilers(personalUcid,commercialDateStamp,commercialPictureStamp,commercialSyncValue, "pull_commercial",sessionKey,appContext);
							
							messageHandler.sendEmptyMessage(2);
						}
					}.start();
				}
						
				if (msg.what==2)
				{
					// Clearing the box fires afterTextChanged, which reloads the arrays with an
					// empty prefix that matches every active name. populateList then rebuilds the
					// adapter before the refresh spinner is stopped.
					searchBox.setText("");			
					populateList("business");
					listView.finishRefresh();
					super.handleMessage(msg);
				}
				
			}
			
		};
		listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() 
		{
			@Override
			public void onRefresh(final RefreshableListView listView) 
			{
				// Refresh work runs off the UI thread. Every branch ends the spinner, either
				// through RefreshDelayTask or through handler message 2.
				new Thread() 
				{
					public void run() 
					{
						if(personalUcid.equalsIgnoreCase("NPTU"))
						{
							// Without an own personal profile there is nothing to sync: the status
							// text asks the user to sign in, and RefreshDelayTask closes the
							// spinner after a second.
							refreshDelay=1000;
							new RefreshDelayTask().execute();
							RefreshableListView.statusText = appContext.getResources().getString(R.string.sign_in_first);
						}
						else
						{
							if(isNetworkConnected()) 
							{
								System.out.println("~~ con chk. yes"+isNetworkConnected());
								// Removed profilers are reported before the pull. The fields are
								// nulled afterwards because loadRemovedProfilers only assigns
								// removedUcidList when a removed row exists, so a later refresh
								// would otherwise resend the old list.
								loadRemovedProfilers();
								ProfilerRemover.removeProfilers(personalUcid,removedDateStamp,removedUcidList,
										removedPictureStamp, appContext);
								removedDateStamp=null;
								removedUcidList=null;
								removedPictureStamp=null;
								messageHandler.sendEmptyMessage(1);
							}
							else 
							{
								System.out.println("~~ con chk no."+isNetworkConnected());
								refreshDelay=1000;
								new RefreshDelayTask().execute();
								RefreshableListView.statusText = appContext.getResources().getString(R.string.body_connecting_msg)+"\n"+appContext.getResources().getString(R.string.body_connecting_msgs);
							}
						}
					}
				}.start();
			}
		});
	// Covers versions up to and including Honeycomb, so Honeycomb gets both the click listeners
	// and the swipe listener.
	if (android.os.Build. VERSION. SDK_INT <= android.os.Build. VERSION_CODES.HONEYCOMB) 
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> a, View v, int foc_pos, long arg3) 
			{
				// Position 0 is the list header and opens nothing.
				if(foc_pos == 0)
					return;
				selectedIndex = foc_pos;
				selectedPosition = new Integer(selectedIndex-1).toString();
				System.out.println("dana r~commercial_list_screen:"+viewName);
				commercial_list_detail_screen.businessUcid = ucids[foc_pos-1];
				Intent intent = new Intent(appContext,commercial_list_detail_screen.class);
				intent.putExtra("ucid",ucids[foc_pos-1]);
				intent.putExtra("view",viewName);
				intent.putExtra("foc_pos1",selectedPosition);
				intent.putExtra("exp_pos", "0");
				startActivity(intent);
				finish();
			}
		});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int foc_pos, long id) 
				{
					if(foc_pos != 0){
					selectedIndex = foc_pos;
					selectedPosition = new Integer(selectedIndex-1).toString();
					selectedProfilerRights=profilerRights[selectedIndex-1];
					selectedBusinessName=businessNames[selectedIndex-1];
					selectedProfilerType=profilerTypes[selectedIndex-1];
					selectedUcid=ucids[selectedIndex-1];
					selectedCreateOrderPage=createOrderPages[selectedIndex-1];
					System.out.println("long press."+selectedProfilerType+", "+selectedUcid+", "+viewName+", "+selectedBusinessName+", "+selectedProfilerRights);
					final Dialog dialog = new ListPopupDialog(appContext,selectedProfilerType,selectedUcid,viewName,selectedBusinessName,
							selectedProfilerRights,selectedCreateOrderPage,null);
	                dialog.show();
	                dialog.setCancelable(true);
					}
					// Returns true even for the header, so a long press never also fires a click.
					return true;
				}
			});
		}
        mapLinkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fine and coarse location must be granted; otherwise permission is requested
                // and the map is not opened on this tap.
                if ((ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    checkLocationAndOpenMap();
                } else {
                    requestLocationPermission();
                }
            }
        });
        mapLinkImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    checkLocationAndOpenMap();
                } else {
                    requestLocationPermission();
                }
            }
        });
		restaurantImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Filters active rows by a business_type starting with "Restaurant".
				loadCommercialList("Restaurant");
				if(emptyListFlag==0)
					populateList("Restaurant");
					
			}
		});
}
	/**
	 * Static so the refresh thread can call it. It also stores the active network in the static
	 * activeNetwork field and returns false when there is no active network.
	 */
	public static boolean isNetworkConnected() 
	{
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) 
        {
            return activeNetwork.isConnected();
        }
        return false;
    }
	/**
	 * Rebuilds every parallel array from the commercial table. "business" in any case selects all
	 * ACTIVE rows, "Restaurant" filters by business_type prefix, and anything else filters by
	 * business_name prefix, so "Caf" gives business_name like 'Caf%'. Rows are ordered by
	 * business_name, ignoring case. When the query returns nothing, the arrays stay null and
	 * populateList shows the empty layout.
	 */
	private void loadCommercialList(String searchBoxname) 
	{
		System.out.println("commercial database");
		emptyListFlag=0;
		ucids = null;
		businessNames=null;
		businessTypes=null;
		profilerRights = null;
		infoStates = null;
		infoDates=null;
		infoTexts=null;
		salesStates = null;
		salesDates=null;
		salesLengths=null;
		profilerTypes = null;
		salesViewStatuses=null;
		infoViewStatuses = null;
		createOrderPages=null;
		String searchQuery="";
		LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(this);
		try 
		{
			loyaltyDatabase.prepareDatabase();
			loyaltyDatabase.openDatabase();
			System.out.println("database created:");
		} 
		catch (IOException e) {
	        System.out.println("Error in creating the database: "+e);
		}
		// Column order is fixed: 0 ucid, 1 name, 2 type, 3 rights, 4–6 info, 7–9 sales, 10
		// profiler_type, 11 profiler_status, 12–13 view statuses, 14 create_order_page.
		if(searchBoxname.equalsIgnoreCase("business"))
		{
			searchQuery="SELECT DISTINCT(ucid),business_name,business_type,profiler_rights,info_state,info_date,info_text,sales_state,sales_date,sales_length,profiler_type,profiler_status, " +
		    		"sales_view_status,info_view_status,create_order_page from commercial where profiler_status='ACTIVE' ORDER BY 2 COLLATE nocase;";
		}
		else 
		{
			if(searchBoxname.equalsIgnoreCase("Restaurant"))
			{
				searchQuery="SELECT DISTINCT(ucid),business_name,business_type,profiler_rights,info_state,info_date,info_text,sales_state,sales_date,sales_length,profiler_type,profiler_status, " +
			    		"sales_view_status,info_view_status,create_order_page from commercial where profiler_status='ACTIVE' AND business_type like '"+searchBoxname+"%' ORDER BY 2 COLLATE nocase;";
			}
			else
			{
				searchQuery="SELECT DISTINCT(ucid),business_name,business_type,profiler_rights,info_state,info_date,info_text,sales_state,sales_date,sales_length,profiler_type,profiler_status, " +
			    		"sales_view_status,info_view_status,create_order_page from commercial where profiler_status='ACTIVE' AND business_name like '"+searchBoxname+"%' ORDER BY 2 COLLATE nocase;";
			}
		}
		ArrayList<ArrayList<String>> rows = loyaltyDatabase.query(searchQuery, null);
		if(!rows.isEmpty())
		{
				System.out.println("total size is commercial: "+rows.size());
				int rows_size=rows.size();
				if(rows.size()==0)
				{
					hasProfilers="no";
					noPribevanLayout.setVisibility(View.VISIBLE);
					noPribevanTextLayout.setOnClickListener(this);
					listView.setVisibility(View.GONE);
					if (android.os.Build. VERSION. SDK_INT >= android.os.Build. VERSION_CODES.HONEYCOMB)
                        hintLayout.setVisibility(View.GONE);
				}
				else
				{
					// removed profilers are dropped and the scan restarts from the first row
					for(int v=0;v<rows_size;)
					{
						try {
							if (android.os.Build. VERSION. SDK_INT >= android.os.Build. VERSION_CODES.HONEYCOMB)
							{
                                // While the hint has not been seen, touching or clicking the
                                // overlay hides it and stores "YES" through hideHintAndMarkSeen.
                                if(hintSwiped == null)
                                {
                                    hintLayout.setVisibility(View.VISIBLE);
                                    hintLayout.setOnTouchListener(new View.OnTouchListener() {
                                    	@Override
                                    	public boolean onTouch(View v, MotionEvent event) {
                                    		hintLayout.setVisibility(View.GONE);
                                    		hideHintAndMarkSeen();
                                    		return false;
                                    	}
                                    });
                                    hintLayout.setOnClickListener(new View.OnClickListener() {
                                    	@Override
                                    	public void onClick(View v) {
                                    		hintLayout.setVisibility(View.GONE);
                                    		hideHintAndMarkSeen();
                                    	}
                                    });
                                }                        
                                else
                                    hintLayout.setVisibility(View.GONE);
							}
							noPribevanLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// Column 11 is profiler_status, compared ignoring case.
							String proStatus=rows.get(v).get(11);
							System.out.println("pro status:"+proStatus);
							if(proStatus!=null && proStatus.equalsIgnoreCase("REMOVED"))
							{
								rows.remove(v);
		                        v = 0;
		                        rows_size = rows.size();
		                        v = 0; 
							}
							else
							{
								v++;
							}
					   } 
					   catch (Exception e)
		   			   {
						   System.out.println("Exception in gettinf profiler_status:"+e);
		   			   }
					}
				}
				// If every row was dropped, the empty layout is shown. The arrays are still
				// allocated with length 0, so ucids is non-null and populateList sets an empty
				// adapter instead of raising emptyListFlag.
				if(rows.size()==0)
				
				{
					hasProfilers="no";
					noPribevanLayout.setVisibility(View.VISIBLE);
					noPribevanTextLayout.setOnClickListener(this);
					listView.setVisibility(View.GONE);
				}
				int size=rows.size();
				ucids=new String [size];
				businessNames=new String [size];
				businessTypes=new String [size];
				profilerRights=new String [size];
				infoStates=new String [size];
				infoDates=new String [size];
				infoTexts=new String [size];
				salesStates=new String [size];
				salesDates=new String [size];
				salesLengths=new String [size];
				profilerTypes=new String [size];
				salesViewStatuses=new String [size];
				infoViewStatuses=new String [size];
				createOrderPages=new String [size];
				
				for(int i=0;i<rows.size();i++)
				{
					currentRow = rows.get(i);
					System.out.println(currentRow.size());
					try
					{
						// Column 11 is skipped because status is not kept per row. An exception in
						// one row is printed and leaves that row's remaining entries null.
						ucids[i] = currentRow.get(0);
	        			// "&#039;" is the HTML numeric entity for an apostrophe.
	        			businessNames[i]=currentRow.get(1).replaceAll("&#039;", "'");
	        			businessTypes[i]=currentRow.get(2);
	        			profilerRights[i] = currentRow.get(3);
	        			infoStates[i] = currentRow.get(4);
	        			infoDates[i]=currentRow.get(5);
	        			infoTexts[i]=currentRow.get(6);
	        			salesStates[i]=currentRow.get(7);
	        			salesDates[i] =currentRow.get(8);
	        			salesLengths[i]=currentRow.get(9);
	        			profilerTypes[i] = currentRow.get(10);
	        			salesViewStatuses[i]=currentRow.get(12);
	        			infoViewStatuses[i]=currentRow.get(13);
	        			createOrderPages[i]=currentRow.get(14);
					}
					catch (Exception e)
					{
						System.out.println("error "+e);
					}
				}
		}
		loyaltyDatabase.close();
        }
	/**
	 * Needs loadCommercialList first. Each row gets its own map from its business name to one
	 * shared logo bitmap, so duplicate names still give separate rows. A null ucids array sets
	 * emptyListFlag and shows the empty layout instead.
	 */
	private void populateList(String searchBoxName) 
	{
		Log.d("this is my array", "arr: " + Arrays.toString(ucids));
		if(ucids!=null)
		{
	        ArrayList<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();
			Bitmap logo = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.corporate));
	        for( int count=0;count < ucids.length ; count++) 
	        {
	        	System.out.println("getting value: count: "+count);
        		 HashMap<String, Object> m = new HashMap<String, Object>();
        		 m.put(this.businessNames[count], logo);
        		 mlist.add(m);
	        }
	        System.out.println("mlist size: "+mlist.size());
	        System.out.println("the size of rep_name: "+this.businessNames.length);
	        System.out.println("the size of title: "+this.businessTypes.length);
	        
	        // The adapter receives the arrays themselves plus personalUcid, so the arrays must not
	        // be resized while this adapter is shown.
	        listAdapter = new CommercialListAdapter(appContext,businessNames,businessTypes,mlist,infoStates,infoDates,infoTexts,
	        		salesStates,salesDates,salesLengths,ucids,salesViewStatuses,infoViewStatuses,createOrderPages,personalUcid);
	        listView.setAdapter(listAdapter);
		}
		else
		{
			emptyListFlag=1;
			listView.setVisibility(View.GONE);
			hintLayout.setVisibility(View.GONE);
			noPribevanLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Collects REMOVED ucids joined by "#", so ucids A and B give "A#B". Both stamps are set to
	 * "NPTR", and removedUcidList is left untouched when there are no rows. It is static and is
	 * called from the refresh worker thread.
	 */
	public static void loadRemovedProfilers() 
	{
		LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(appContext);
		System.out.println("check remove profiler value step1");
		try 
		{
			// Only openDatabase is called here, without prepareDatabase, and any failure is just
			// printed.
			loyaltyDatabase.openDatabase();
			System.out.println("database created:");
		} 
		catch (Exception e) 
		{
	        System.out.println("Error in creating the database: "+e);
		}
		removedDateStamp="NPTR";
		removedPictureStamp="NPTR";
		ArrayList<ArrayList<String>> rows = loyaltyDatabase.query("SELECT ucid FROM commercial WHERE profiler_status = 'REMOVED'",null);
		System.out.println("size is: "+rows.size());
		removedUcids=new String [rows.size()];
		for (int i = 0; i < rows.size(); i++) 
		{
			ArrayList<String> row = rows.get(i);
			System.out.println(row.size());
			removedUcids[i]=row.get(0);
			try
			{
				if(i==0)
					removedUcidList=removedUcids[i];
				else
					removedUcidList=removedUcidList+"#"+removedUcids[i];
			}
			catch (Exception e)
			{
				System.out.println("error "+e);
			}
		}
		loyaltyDatabase.close();
	}
	// Checks the connection and the location, then looks up the businesses nearby
	private void checkLocationAndOpenMap() {
		String heading;
		String body;
		Dialog dialog;
		// Without an active connection, an error dialog is shown instead. With a missing
		// permission it requests one but carries on to read the location anyway.
		NetworkInfo connectionStatus = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if ((connectionStatus != null) && ((connectionStatus.isConnected()))) {
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) &&
					((ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
					(ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))) {
				requestLocationPermission();
			}
			LocationTracker locationTracker = new LocationTracker(appContext);
			// A location counts when the tracker has one and latitude and longitude are not both
			// "0.0". Latitude 0.0 with longitude 12.5 passes and starts the nearest-business
			// request.
			if (locationTracker.hasLocation()) {
				locationLatitude = String.valueOf(locationTracker.getLatitude());
				locationLongitude = String.valueOf(locationTracker.getLongitude());
				if ((locationLatitude != null || locationLongitude != null) &&
						(!locationLatitude.equalsIgnoreCase("0.0") || !locationLongitude.equalsIgnoreCase("0.0"))) {
					startLocationRequest();
					return;
				}
				heading = appContext.getResources().getString(R.string.msg_proces_problem);
				body = "Enable location!";
				dialog = new MessageDialog(appContext,null,heading,body,"error");
			} else {
				heading = appContext.getResources().getString(R.string.msg_proces_problem);
				body = "Enable location!";
				dialog = new MessageDialog(appContext,null,heading,body,"error");
			}
		} else {
			heading = appContext.getResources().getString(R.string.msg_proces_problem);
			body = appContext.getResources().getString(R.string.body_connecting_msg)+"\n"+appContext.getResources().getString(R.string.body_connecting_msgs);
			dialog = new MessageDialog(appContext,null,heading,body,"error");
		}
		// Reached only on a failure branch; each of those branches builds its own dialog.
		dialog.show();
		dialog.setCancelable(true);
	}
	/**
	 * Request code passed to requestPermissions for the location pair.
	 */
	int permissionRequestCode = 100;

	private void requestLocationPermission() {
		String[] permissionArray = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
		ActivityCompat.requestPermissions(commercial_list_screen.this, permissionArray, permissionRequestCode);
	}
	private void setupListView() 
	{
		// ListActivity requires the view with id android.R.id.list, which here is a
		// RefreshableListView.
		listView = (RefreshableListView) findViewById(android.R.id.list);
        listView.setDividerHeight(0);
		if(hasProfilers.equalsIgnoreCase("yes"))
			listView.setVisibility(View.VISIBLE);
		else
			listView.setVisibility(View.GONE);
	}

	/**
	 * Instance version of the connectivity check, used before starting SalesUrlTask.
	 */
	public boolean isNetworkAvailable() 
	{
		ConnectivityManager connectivityManager
	      = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    if (activeNetworkInfo != null) 
	    	return activeNetworkInfo.isConnected();
	    return false;
	}

	//GPS 
	String locationLatitude,locationLongitude;
	/**
	 * These fields are filled by ServiceResponseHandler.onFinished and read by
	 * openNearbyBusinessMap.
	 */
	ServiceResponseHandler responseHandler;
	String xmlRecordId="",xmlType="",xmlStatus="",xmlLatitude="",xmlLongitude="",xmlCategory ="";
	String[] xmlBusinessNames;
	String[] xmlBusinessTypes;
	String[] xmlRights;
	String[] xmlLatitudes;
	/**
	 * Records are joined by "~~/", fields by "~/", and latitude and longitude by a comma. Record
	 * r1 of type t, category c, status s at 1.5,2.5 gives "r1~/t~/c~/s~/1.5,2.5".
	 */
	String nearbyLocations ="";
	String responseStatus = null;
	int recordCount = 0;
	int totalRecords = 0;
	//fn for gps
	public void startLocationRequest(){
		// The handler's constructor shows the progress dialog. attachTask restarts any task
		// retained across a configuration change, and startTask runs a new request with the stored
		// coordinates.
		responseHandler = new ServiceResponseHandler(commercial_list_screen.this);
		responseHandler.attachTask(getLastNonConfigurationInstance());
		responseHandler.startTask(new NearestAddressTask(appContext));
	}


	/**
	 * Called from onFinished. It stops when the task status is missing, starts with "Unknown
	 * exception!", the task was cancelled, or the parsed reply was not "OK"; a NOT_OK reply has
	 * already shown its own dialog. With at least one record, it opens the map with
	 * nearbyLocations and finishes.
	 */
	public void openNearbyBusinessMap(NearestAddressTask request){
		String status = NearestAddressTask.status;
		if(status == null || status.startsWith("Unknown exception!") || request.isCancelled() || !"OK".equalsIgnoreCase(responseStatus) ){
			return;
		}
		if(totalRecords > 0){
			try{
				System.out.println("status from xml parser:"+nearbyLocations);
				Intent intent = new Intent(appContext,Map_Near_Business.class);
				intent.putExtra("view","commercial_list");
				intent.putExtra("lat_longi" , nearbyLocations);
				startActivity(intent);
				finish();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}else{
			String heading = appContext.getResources().getString(R.string.msg_proces_problem);
			String body = appContext.getResources().getString(R.string.no_business_around);
			Dialog dialog = new MessageDialog(appContext,null,heading,body,"error");
			dialog.show();
			dialog.setCancelable(true);
		}
		
	}

	/**
	 * Receives the callbacks of NearestAddressTask, which exposes its outcome through the static
	 * fields status and result. It shows progress in the activity's progressDialog and parses the
	 * XML reply on finish.
	 */
	public class ServiceResponseHandler implements ResponseListener {
		private NearestAddressTask request;
		public ServiceResponseHandler(Context context) {
			// Built uncancelable, so the user cannot dismiss it before onFinished runs.
			progressDialog = ProgressDialog.show(appContext, appContext.getResources().getString(R.string.loading_wait_var), appContext.getResources().getString(R.string.points_txt));
			progressDialog.setContentView(R.layout.progress_bus_around);
			progressDialog.setCancelable(false);
		}
		@Override
		public void onProgress(String status) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			progressDialog.setMessage(status);
		}
		@Override
		public void onFinished() {
			System.out.println("~~~history_service.webservice_resp." +NearestAddressTask.result);
			System.out.println("output value:  "+ NearestAddressTask.result);
			if(NearestAddressTask.result != null){

				try {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					InputSource is = new InputSource(new StringReader(NearestAddressTask.result));
					Document doc = dBuilder.parse(is);
					// The status is the text of the root's first child node. The reply must
					// therefore begin with its status element, with no whitespace node before it.
					Node node = doc.getFirstChild();
					node = node.getFirstChild();
					responseStatus = node.getTextContent();
				}
				catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				catch (SAXException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				// The same string is parsed a second time to read the records. Each PROFILER
				// element's children are read by position: 0 id, 1 type, 2 status, 3 latitude, 4
				// longitude, 5 category. An empty category becomes "Other".
				if("OK".equalsIgnoreCase(responseStatus)){
					try {
						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
						DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
						InputSource is = new InputSource(new StringReader(NearestAddressTask.result));
						Document doc = dBuilder.parse(is);
						NodeList nodeList = null;
						doc.getFirstChild();
						nodeList = doc.getDocumentElement().getElementsByTagName("PROFILER");
						// This count decides in openNearbyBusinessMap between opening the map and
						// showing the no-business dialog.
						totalRecords = 0;
						totalRecords = nodeList.getLength();
						System.out.println("~total length: " + nodeList.getLength());
						xmlBusinessNames = new String[nodeList.getLength()];
						xmlBusinessTypes = new String[nodeList.getLength()];
						xmlRights = new String[nodeList.getLength()];
						xmlLatitudes = new String[nodeList.getLength()];
						for (int temp = 0; temp < nodeList.getLength(); temp++) {
							Node nNode = nodeList.item(temp);
							Node xmlRecordIdNode = nNode.getChildNodes().item(0);
							xmlRecordId = xmlRecordIdNode.getTextContent();
							Node xmlTypeNode = nNode.getChildNodes().item(1);
						    xmlType = xmlTypeNode.getTextContent();
						    Node xmlStatusNode = nNode.getChildNodes().item(2);
						    xmlStatus = xmlStatusNode.getTextContent();
						    Node xmlLatitudeNode = nNode.getChildNodes().item(3);
						    xmlLatitude = xmlLatitudeNode.getTextContent();
						    Node xmlLongitudeNode = nNode.getChildNodes().item(4);
						    xmlLongitude = xmlLongitudeNode.getTextContent();
						    Node xmlCategoryNode = nNode.getChildNodes().item(5);
						    xmlCategory=xmlCategoryNode.getTextContent().toString().trim();
						    if(xmlCategory==null || xmlCategory.equalsIgnoreCase(""))
						    	xmlCategory="Other";
						    if(temp == 0)
						    nearbyLocations = xmlRecordId+"~/"+xmlType+"~/"+xmlCategory+"~/"+xmlStatus+"~/"+xmlLatitude+","+xmlLongitude;
						    else
						    nearbyLocations =nearbyLocations+"~~/"+xmlRecordId+"~/"+xmlType+"~/"+xmlCategory+"~/"+xmlStatus+"~/"+xmlLatitude+","+xmlLongitude;
						    recordCount++;
						    if(temp == (nodeList.getLength()-1)) {
						    	System.out.println("~~ lopp val is rec_count."+nearbyLocations);
						    }
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if("NOT_OK".equalsIgnoreCase(responseStatus)){
					String heading = appContext.getResources().getString(R.string.msg_proces_problem);
					String body = appContext.getResources().getString(R.string.no_business_around);
					Dialog dialog = new MessageDialog(appContext,null,heading,body,"error");
					dialog.show();
					dialog.setCancelable(true);
				}
			}
			// The dialog is dismissed before openNearbyBusinessMap may start another activity. The
			// request reference is then released.
			progressDialog.dismiss();
			openNearbyBusinessMap(request);
			request = null;
		}
		/**
		 * Acts only when the retained object is a NearestAddressTask. That task is restarted with
		 * null listener, coordinates and context.
		 */
		public void attachTask(Object task) {
			if (task instanceof NearestAddressTask) {
				this.request = (NearestAddressTask) task;
				this.request.startNearestSearch(null,null,null,null);
			}
		}
		/**
		 * The task needs its listener and coordinates before execute, because startNearestSearch
		 * stores them for the run.
		 */
		public void startTask(NearestAddressTask task) {
			this.request = task;
			this.request.startNearestSearch(this,locationLatitude,locationLongitude,appContext);
			this.request.execute();
		}
	}

	/**
	 * Callback contract between NearestAddressTask and the screen: progress text updates and one
	 * finish call.
	 */
	public interface ResponseListener {
		public void onProgress(String status);
		public void onFinished();
	}
	/**
	 * Keeps the refresh spinner visible for one second before finishRefresh runs on the UI thread;
	 * the returned text is not used.
	 */
	private class RefreshDelayTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(1000L);
			} 
			catch (InterruptedException e) 
			{
				
			}
			return "No Internet Connection";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			listView.finishRefresh();
			super.onPostExecute(result);
		}
	}
	public void clearTempImages() 
	{
		// listFiles returns null when the folder does not exist, which ends the method. Only files
		// directly inside are removed, because a non-empty subfolder cannot be deleted.
		File[] tempImages = tempDir.listFiles();
		if (tempImages == null) return;
		for (File tempImage : tempImages) {
			tempImage.delete();
		}
	}
	/**
	 * Returning false lets touches pass on to the views' own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	/**
	 * Runs on the worker thread started by handler message 1. It builds commercialSyncValue from
	 * every ACTIVE row's ucid, date stamp and picture stamp, and yields "NPTU" when there are
	 * none.
	 */
	public void loadCommercialSyncData() 
	{
		LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(appContext);
		System.out.println("check remove profiler value step1");
		try 
		{
			loyaltyDatabase.prepareDatabase();
			loyaltyDatabase.openDatabase();
			System.out.println("database created:");
		} 
		catch (IOException e) 
		{
	        System.out.println("Error in creating the database: "+e);
		}
		commercialDateStamp="NPTU";
		commercialPictureStamp="NPTU";
		ArrayList<ArrayList<String>> rows = loyaltyDatabase.query("SELECT ucid,date_stamp,picture_date_stamp FROM commercial where profiler_status <> 'REMOVED' AND profiler_status='ACTIVE'",null);
		System.out.println("size of commercial is: "+rows.size());
		// Rebuilt on every call with the row count. A failing row is printed and left out of
		// commercialSyncValue.
		commercialUcids=new String [rows.size()];
		commercialDateStamps=new String [rows.size()];
		commercialPictureStamps=new String [rows.size()];
		if(rows.size()==0)
		{
			commercialSyncValue="NPTU";
		}
		else
		{
			for(int i=0;i<rows.size();i++)
			{
				try
				{
					ArrayList<String> row = rows.get(i);
					commercialUcids[i]=row.get(0);
					commercialDateStamps[i]=row.get(1);
					commercialPictureStamps[i]=row.get(2);
					System.out.println(row.size());
					if(i==0)	
					{
						commercialSyncValue=commercialUcids[i]+"$$"+commercialDateStamps[i]+"$$"+commercialPictureStamps[i];
						System.out.println("commercial value:"+commercialSyncValue);
					}
					else
					{
						commercialSyncValue=commercialSyncValue+"#"+commercialUcids[i]+"$$"+commercialDateStamps[i]+"$$"+commercialPictureStamps[i];
						System.out.println("commercial value:"+commercialSyncValue);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		loyaltyDatabase.close();
	}

	/**
	 * Takes the first OWN_PERSONAL row. personalUcid is its ucid, and personalSyncValue joins
	 * ucid, date stamp and picture stamp with "#". Both are "NPTU" when the row is missing.
	 */
	public void loadPersonalSyncData() 
	{
		LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(appContext);
		System.out.println("check remove profiler value step1");
		try 
		{
			loyaltyDatabase.prepareDatabase();
			loyaltyDatabase.openDatabase();
			System.out.println("database created:");
		} 
		catch (IOException e) 
		{
	        System.out.println("Error in creating the database: "+e);
		}
		ArrayList<ArrayList<String>> rows = loyaltyDatabase.query("SELECT ucid,date_stamp,picture_stamp FROM personal WHERE profiler_type = 'OWN_PERSONAL';",null);
		if(rows.size()==0)
		{
			personalSyncValue="NPTU";
			personalUcid="NPTU";
		}
		else
		{
			ArrayList<String> row = rows.get(0);
			personalUcid=row.get(0);
			personalSyncValue=row.get(0)+"#"+row.get(1)+"#"+row.get(2);			
		}
		loyaltyDatabase.close();
	}
	
	/**
	 * q is a list position. For 0, only profilerStatus is reset to "inactive", so salesStatus
	 * keeps its previous value (null before any call). The result is
	 * "profilerStatus~/salesStatus", such as "active~/viewed". Only ParseException is caught;
	 * other failures propagate to the caller.
	 */
	public String getProfilerStatus(int q)
	{
		try
		{
			profilerStatus="inactive";
			if(q != 0){
			q=q-1;
			// SELECT * is read by column index: 28 sales field, 29 sales date, 30 profiler_status,
			// 31 info date, 32 info length, 35 info view status, 36 sales view status.
			String columns="SELECT * from commercial where ucid='"+ucids[q]+"' AND profiler_status='ACTIVE'";
			ArrayList<String> currentRow=RewardQuery.queryRows(appContext,columns);
			String p_s=currentRow.get(30);
			System.out.println("business name "+ucids[q]);
			if(p_s.equalsIgnoreCase("ACTIVE"))
			{
				System.out.println("date is not give null value");
				String info_date=currentRow.get(31);			
				String info_length;
				info_length=currentRow.get(32);			
				String arr[] = info_date.split(" ");
				System.out.println("date: "+arr[0]);
				String arr1[]=arr[0].split("-");
				int year = Integer.parseInt(arr1[0]);
				int month = Integer.parseInt(arr1[1]);
				int date = Integer.parseInt(arr1[2]);
				System.out.println("Year : " + year + " Month: " + month + " Date: " + date);
				// The yyyy-MM-dd part is rebuilt as day-month-year and parsed again, which gives
				// local midnight of that day.
				Date date1 = new SimpleDateFormat("dd-MM-yyyy").parse(""+date+"-"+month+"-"+year);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date1);
				int infoLength = 0;
				if(!info_length.equalsIgnoreCase(""))
				{
					infoLength=Integer.parseInt(info_length);
					System.out.println("sales length: "+infoLength);
				}
				System.out.println("sales length: "+infoLength);
				// The info length counts weeks, and an empty length counts as 0. Length 2 on day D
				// keeps the info active until local midnight starting day D+14.
				cal.add(Calendar.DAY_OF_YEAR, infoLength*7); 
				Date date2 = cal.getTime();
				Date date3 =new Date();
				System.out.println("date1: "+date2);
				System.out.println("date2: "+date3);
				Calendar now = Calendar.getInstance();
				now.setTime(date3); 
				long d = cal.getTimeInMillis()-now.getTimeInMillis();
				System.out.println("expire date: "+d);
				// Still valid: NO in info_view_status gives "active", any other value gives
				// "viewed".
				if((date3.before(date2)) || date3.equals(date2))
				{
					System.out.println("Dates  is greater");
					String info_view_status=currentRow.get(35);
					if(info_view_status.equalsIgnoreCase("NO"))
						profilerStatus="active";
					else
						profilerStatus="viewed";
				}
				else
					profilerStatus="inactive";
			}
			else
			{
				profilerStatus="inactive";
			}
			System.out.println("pormations "+profilerStatus);
			String arr[] = currentRow.get(29).split(" ");
			System.out.println("date: "+arr[0]);
			String arr1[]=arr[0].split("-");
			int year = Integer.parseInt(arr1[0]);
			int month = Integer.parseInt(arr1[1]);
			int date = Integer.parseInt(arr1[2]);
			System.out.println("Year : " + year + " Month: " + month + " Date: " + date);
			Date date1 = new SimpleDateFormat("dd-MM-yyyy").parse(""+date+"-"+month+"-"+year);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			// Sales stay valid for 31 days after the column 29 date. They count only when column
			// 28 is non-empty, with NO in sales_view_status meaning "active".
			cal.add(Calendar.DAY_OF_YEAR, 31); 
			Date date2 = cal.getTime();
			Date date3 =new Date();
			
			if((date3.before(date2)) || date3.equals(date2))
			{
				System.out.println("Date is ok:");
				if(!currentRow.get(28).equals("") ){
					String sales_view_status=currentRow.get(36);
					if(sales_view_status.equalsIgnoreCase("NO"))
						salesStatus="active";
					else
						salesStatus="viewed";

				}
				else
					salesStatus="inactive";
			}
			else
				salesStatus="inactive";
				
			}
			
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return  profilerStatus+"~/"+salesStatus;
	}

	/**
	 * Hides the hint now and stores YES in settings row id 1, so loadHintSettings finds a non-null
	 * value on the next create. prepareDatabase failures are printed, and the update still runs.
	 */
	public void hideHintAndMarkSeen() {
		hintSwiped="YES";
		hintLayout.setVisibility(View.GONE);
		LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(appContext);
		try 
		{
			loyaltyDatabase.prepareDatabase();
			System.out.println("database created:");
		} 
		catch (IOException e) {
	        System.out.println("Error in creating the database: "+e);
	        System.out.println("Error in creating the database: "+e);
		}
		loyaltyDatabase.openDatabase();
        android.content.ContentValues contentvalues = new ContentValues();
        contentvalues.put("hint_bus_swipe", "YES");
        loyaltyDatabase.updateRows("pribevan_settings", contentvalues, (new StringBuilder()).append("id").append("=?").toString(), new String[] {
            (new StringBuilder()).append("1").append("").toString()
        });
        loyaltyDatabase.close();
	}

	@Override
	public void onClick(View v) {
		// Only the empty-state text is handled. It opens the QR capture screen with "from" set,
		// and this screen finishes.
		if(v == noPribevanTextLayout){
			noPribevanText.setTextColor(Color.parseColor("#3b5998"));
			Intent intent = new Intent(appContext,CaptureActivity.class);
			intent.putExtra("from","i_eik_bus");
			appContext.startActivity(intent);
			finish();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds a single home item with id Menu.FIRST+1, which onOptionsItemSelected turns into a
        // return to first_screen.
        menu.add(1, Menu.FIRST+1, Menu.NONE, appContext.getResources().getString(R.string.cont_menu_main_var))
        .setIcon(R.drawable.home_menu);
		return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case Menu.FIRST+1:
			Intent intent1 = new Intent(appContext,first_screen.class);
			startActivity(intent1);
			finish();
			return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
    	// Back does not return to the previous activity; it opens first_screen and finishes this
    	// one.
    	if (keyCode == KeyEvent.KEYCODE_BACK )
    	{
			Intent intent = new Intent(appContext,first_screen.class);
			startActivity(intent);
			finish();
            return true;
        }
		return super.onKeyDown(keyCode, event);

    }
}
