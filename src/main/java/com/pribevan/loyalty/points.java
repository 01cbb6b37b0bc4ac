/*
 * Lists the businesses from the local commercial table that have temporary or available points,
 * filters them by a name prefix typed into the search box, and runs a points redemption for the
 * chosen business. loadBusinesses fills parallel arrays whose index i is list position i, and
 * every click, swipe and popup handler reads those arrays by position. A redeem request first
 * checks minimum points against available points and then connectivity, stamps the local date and
 * time into static fields, and calls startRedeemTask. RedeemTask runs PointsRedeemTask and parses
 * its XML result, and openRedeemScreen moves to Redeem_screen only when MESSAGE_TYPE is OK.
 * selectedUcid, ownUcid, currentDate and currentTime must be set before startRedeemTask, because
 * run reads them.
 */
package com.pribevan.loyalty;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profiler.MainActivity;
import app.profiler.LoyaltyDatabase;
import app.profiler.PointsRedeemTask;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.custom.dialogbox.ScrollableInfoDialog;
import com.pribevan.settings.LocaleSwitcher;
import com.pribevan.version.R;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A ListActivity that is registered as the click listener of the empty-state layout and also owns
 * the swipe, item-click and search callbacks for its list.
 */
public class points extends ListActivity implements OnClickListener  {

	/**
	 * Set when a redeem starts and passed to Redeem_screen as the bus_name extra in
	 * openRedeemScreen.
	 */
	public static String selectedBusName; 
	/**
	 * Reset to null at the start of each onResult and then filled from the first MESSAGE_TYPE
	 * element. Only the value OK, in any case, opens the redeem screen.
	 */
	public static String messageType;
	/**
	 * Filled from the first REDEEM_CODE element of the task result and passed to Redeem_screen as
	 * the ucid extra.
	 */
	public static String redeemCode;
	/**
	 * Written by messageHandler only for messages whose what is 1.
	 */
	public static String handlerMessage;
	public ProgressDialog progressDialog;
	/**
	 * Set by showTipPopup: 0 when available points reach the minimum, 1 when they fall short.
	 */
	public static int redeemState;
	LayoutInflater inflater;
	View tipView;
	
	/**
	 * Static, so the value outlives this activity instance. onCreate passes it to
	 * listView.setSelection.
	 */
	public static int selectedPosition;
	/**
	 * String form of the last position that was tapped or reported by the swipe listener.
	 */
	public static String selectedIndexText="0";
	public static int screenHeight,screenWidth;
	/**
	 * busUcids and the arrays below are parallel. Entry i of each describes row i of the filtered
	 * query result, which is also list position i. They are rebuilt on every load, so a position
	 * stays valid only until the next search.
	 */
	public static String[] busUcids; 
	public String[] busNames;
	public String[] busExpiryDates;
	public String[] logoExtensions;
	public String[] tempPoints, availablePoints, minimumRedeemPoints, bgColors;
	public String[] currencyCodes;
	/**
	 * Loaded once in onCreate and sent with every redeem request.
	 */
	public static String ownUcid;
	public static int pinnedHeaderBackground, pinnedHeaderText;
	Context context;
	NetworkInfo networkInfo;
	/**
	 * isOnline and connectionState (1 online, 2 offline) are set once in onCreate. The redeem and
	 * history actions check the network again themselves.
	 */
	public static boolean isOnline;
	public static int connectionState;
	RelativeLayout noPribevanLayout;
	RelativeLayout noPribevanTextLayout;
	TextView noPribevanText;
	TextView titleView;
	Typeface pribevanFont, robotoFont;
	/**
	 * Scratch row for the array-filling loop in loadBusinesses. The REMOVED scan declares its own
	 * local variable of the same name.
	 */
	ArrayList<String> currentRow;
	RedeemTask redeemTask;
	ListView listView;
	/**
	 * Static date and time parts of the moment a redeem was requested. RedeemTask.run reads them.
	 */
	public static String currentDate,currentTime;
	BusinessAdapter listAdapter;
	/**
	 * Row tapped last. The tip popup click listener reads it when the popup is tapped, not when it
	 * is created.
	 */
	int selectedIndex;
	EditText searchEditText;
	String query;
	/**
	 * Captured once in onCreate from the search box, before any typing.
	 */
	public static String searchText = "";
	String selectedUcid = "";
	/**
	 * TempImages on external storage when media is mounted, otherwise the app cache directory. It
	 * is emptied in onCreate.
	 */
	private File imageCacheDir;
	Resources resources;
	Locale locale;
	/**
	 * Maps a three-letter currency code to an HTML entity string, which showTipPopup renders
	 * through Html.fromHtml. A code with an empty string, or a code that is absent from the map,
	 * shows no symbol.
	 */
	Map<String, String> currencySymbols;
	String businessType = "commercial";
	/**
	 * Either "yes" or "no". loadBusinesses sets it, and loadBusinessList builds a new adapter only
	 * when it is "yes".
	 */
	String hasBusinesses = "yes";
	int pendingCount=0;
	/**
	 * Decoded lazily once and then shared by every list row.
	 */
	private Bitmap noImageBitmap;
	/**
	 * Default value, which getPersonalId keeps when the personal table has no OWN_PERSONAL row.
	 */
	String personalId="NPTU";
	
	
	/**
	 * Callbacks from the SwipeTouchListener that onCreate attaches on API 14 and above. Each
	 * callback gets a list position and uses it to index the parallel arrays.
	 */
	SwipeTouchListener.SwipeActionListener itemListener = new SwipeTouchListener.SwipeActionListener() {
		  @Override
		  public void onInfoClick(int position) {
			  System.out.println("i am in qswipe");
			  Intent pribevan=new Intent(points.this, Redeem_Info.class);
			  pribevan.putExtra("ucid",busUcids[position]);
			  pribevan.putExtra("bus_name", busNames[position]);
			  pribevan.putExtra("logo_extn", logoExtensions[position]);
			  pribevan.putExtra("bg_color", bgColors[position]);
			  startActivity(pribevan);
			  finish();

		  }

		  @Override
		  public void onLongPress(int position) {
			  System.out.println("Long press");
		  }

		  @Override
		  public void onSelectedPosition(int position) {
			  try{
			  selectedIndexText=new Integer(position).toString();
			  } catch (Exception e) {
			 e.printStackTrace();
			 System.out.println("onlinc errorrrr."+e);
			 }
		  }
		  
			@Override
			public void onCardSwipe(int position) {
				System.out.println("~ new his btn click."+busNames[position]+","+busUcids[position]+","+bgColors[position]);
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connMgr.getActiveNetworkInfo();
				Dialog dia=null;
				if (networkInfo != null) 
				{
					if (networkInfo.isConnected()){
						Intent pribevan=new Intent(points.this, Redeem_History.class);
						pribevan.putExtra("ucid",busUcids[position]);
						pribevan.putExtra("bus_name", busNames[position]);
						pribevan.putExtra("logo_extn", logoExtensions[position]);
						pribevan.putExtra("bg_color", bgColors[position]);
						startActivity(pribevan);
						finish();
					}
					else
					{ // display error
						String codeTitle = context.getResources().getString(R.string.msg_proces_problem);
						String codeSummary = context.getResources().getString(R.string.body_connecting_msg)+"\n"+context.getResources().getString(R.string.body_connecting_msgs);
						dia = new MessageDialog(context, null, codeTitle, codeSummary, "error");
						dia.show();
						dia.setCancelable(true);
					}
				}
				else
				{
					// display error
					String codeTitle = context.getResources().getString(R.string.msg_proces_problem);
					String codeSummary = context.getResources().getString(R.string.body_connecting_msg)+"\n"+context.getResources().getString(R.string.body_connecting_msgs);
					dia = new MessageDialog(context, null, codeTitle, codeSummary, "error");
					dia.show();
					dia.setCancelable(true);
				}
		  }
			  
		  
		
			@Override
			public void onRedeemClick(int position) {
				System.out.println("~~i am in qswipe."+busUcids[position]);		
				personalId = getPersonalId();
				Dialog dia=null;
				if(Double.parseDouble(minimumRedeemPoints[position])<=Double.parseDouble(availablePoints[position]))
				{
					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					networkInfo = connMgr.getActiveNetworkInfo();
					if (networkInfo != null) 
					{
						if (networkInfo.isConnected()){
							My_Wallet.selectedTab = 0;
							selectedUcid = busUcids[position];
							selectedBusName = busNames[position];
							// The local time is split into date and time parts. run sends them,
							// with selectedUcid and ownUcid, to the web service task.
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = new Date();
							// The pattern puts one space between date and time, so the split
							// always yields exactly two parts: yyyy-MM-dd and HH:mm:ss.
							String dateField[] = dateFormat.format(date).split(" ");
							currentDate = dateField[0];
							currentTime = dateField[1];
							System.out.println("~~~ date and time check."+currentDate+" | "+currentTime);
							// This constructs RedeemTask, which shows a progress dialog, and then
							// starts the web service task.
							startRedeemTask();
						}
						else
						{ // display error
							String codeTitle = context.getResources().getString(R.string.msg_proces_problem);
							String codeSummary = context.getResources().getString(R.string.body_connecting_msg)+"\n"+context.getResources().getString(R.string.body_connecting_msgs);
							dia = new MessageDialog(context, null, codeTitle, codeSummary, "error");
							dia.show();
							dia.setCancelable(true);
						}
					}
					else
					{
						// display error
						String codeTitle = context.getResources().getString(R.string.msg_proces_problem);
						String codeSummary = context.getResources().getString(R.string.body_connecting_msg)+"\n"+context.getResources().getString(R.string.body_connecting_msgs);
						dia = new MessageDialog(context, null, codeTitle, codeSummary, "error");
						dia.show();
						dia.setCancelable(true);
					}
						
				}
				else
				{
					// When there are too few points, the minimum is formatted into the
					// not_enough_pt text of an info dialog.
					String codeTitle = context.getResources().getString(R.string.pup_header2_var);
					String codeSummary = String.format(context.getResources().getString(R.string.not_enough_pt),minimumRedeemPoints[position]);
					dia = new ScrollableInfoDialog(context, null, codeTitle, codeSummary, "invalid pribevan");
					dia.getWindow().getAttributes().windowAnimations = R.style.Animations_PopUpMenu_Center;
					dia.show();
					dia.setCancelable(true);
				}
		  }
		  
	};
	
	/**
	 * Keeps the text of a what == 1 message in handlerMessage. Every message, including others, is
	 * passed on to super.
	 */
	private Handler messageHandler = new Handler() 
	{
		  @Override
		    public void handleMessage(Message msg) 
		  {
			  System.out.println("come here in");
		        if(msg.what == 1){
		        	System.out.println("come here in");
		        	handlerMessage = msg.obj.toString();
		        }
		        super.handleMessage(msg);
		  }
	 };
	 
	 /**
	  * Loads the list data. The value "business", in any case, selects the unfiltered query. Any
	  * other text becomes a name prefix: the single ? inside '?%' is replaced with the text, so
	  * empty text gives '%' and matches every name. Both queries keep only ACTIVE rows whose temp
	  * or available points are not empty and not the text NULL, sorted by name without regard to
	  * case.
	  */
	 private void loadBusinesses (String searchCriteria) {
		System.out.println("commercial database");
		ArrayList<ArrayList<String>> row = null;
		LoyaltyDatabase dbHelper = LoyaltyDatabase.getInstance(this);
		dbHelper.openDatabase();
		
		if (searchCriteria.equalsIgnoreCase("business")) {
			query = "SELECT DISTINCT(ucid),business_name,business_type,profiler_status,imgname,pos_temp_points,pos_available_points,pos_minimum_redeem,bg_color,pos_currency from commercial where (profiler_status='ACTIVE' AND pos_temp_points !='' AND pos_temp_points !='NULL' AND pos_temp_points !='') OR (profiler_status='ACTIVE' AND pos_available_points !='' AND pos_available_points !='NULL' AND pos_available_points !='') ORDER BY business_name COLLATE nocase;";
		} else {
			query = "SELECT DISTINCT(ucid),business_name,business_type,profiler_status,imgname,pos_temp_points,pos_available_points,pos_minimum_redeem,bg_color,pos_currency from commercial where ((profiler_status='ACTIVE' AND pos_temp_points !='' AND pos_temp_points !='NULL' AND pos_temp_points !='') OR (profiler_status='ACTIVE' AND pos_available_points !='' AND pos_available_points !='NULL' AND pos_available_points !='')) AND profiler_status='ACTIVE' AND business_name like '?%' ORDER BY business_name COLLATE nocase;";
			// String.replace swaps every ?, and this query contains exactly one. The TextWatcher
			// removes single quotes before the text reaches this method.
			query = query.replace("?", searchCriteria);
		}
		try {
			System.out.println("query val points."+query);
			row = dbHelper.query(query , null);
			System.out.println("total size is commercial points: "+row.size());
		} catch (Exception e) {e.printStackTrace();} 
		int listSize = row.size();
		// An empty result shows the empty-state layout, makes it clickable and hides the list.
		if (row.size() == 0) {
			hasBusinesses = "no";
			noPribevanLayout.setVisibility(View.VISIBLE);
			noPribevanTextLayout.setOnClickListener(this);
			listView.setVisibility(View.GONE);
		} else {
			hasBusinesses = "yes";
			
//	Checking for profiler_status='REMOVED'; after a removal the scan restarts at the first row
			int count = 0;
			// Example: rows A (ACTIVE), B (REMOVED), C (ACTIVE). count goes 0 to 1, B is removed
			// at index 1, count returns to 0 and listSize becomes 2, then count goes 0 to 1 to 2
			// and the loop stops. The else branch ensures at least one row exists before this
			// do-while runs.
			do {
				try
				{
					noPribevanLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);	
					
					ArrayList<String> currentRow = row.get(count);
					String profStat = currentRow.get(3);				
					System.out.println("pro status points:"+profStat);
					
					if(profStat!=null && profStat.equalsIgnoreCase("REMOVED"))
					{
						row.remove(count);
						listSize = row.size();
						count=0;
					} else {
						count++;
					}
				}
				catch(Exception e) { System.out.println("Exception in gettinf profiler_status:"+e);}
			} while (count < listSize);
//	End of Checking for profiler_status='REMOVED'		
			
		}
		// Checked again because the REMOVED scan can leave no rows even though the query returned
		// some.
		if (row.size() == 0) {
			hasBusinesses = "no";
			noPribevanLayout.setVisibility(View.VISIBLE);
			noPribevanTextLayout.setOnClickListener(this);
			listView.setVisibility(View.GONE);
		}
		// Sized to the rows that remain after removals, so list positions line up with array
		// indices.
		busUcids = new String[row.size()];
		busNames = new String[row.size()];
		busExpiryDates = new String[row.size()];
		logoExtensions = new String[row.size()];
		tempPoints = new String[row.size()];
		availablePoints = new String[row.size()];
		minimumRedeemPoints = new String[row.size()];
		bgColors = new String[row.size()];
		currencyCodes = new String[row.size()];
		String businessNameHTML = "";
		String[] dateSS;
		for (int count = 0; count < row.size(); count++) {
			currentRow = row.get(count);
			System.out.println(currentRow.size());
			try {
				busUcids[count] = currentRow.get(0);
				businessNameHTML = currentRow.get(1);
				// Only &#039; is decoded here. &amp; and &quot; stay in busNames.
				busNames[count] = businessNameHTML.replaceAll("&#039;", "'");
				busExpiryDates[count] = currentRow.get(2);
				logoExtensions[count] = currentRow.get(4);
				tempPoints[count] = currentRow.get(5);
				availablePoints[count] = currentRow.get(6);
				minimumRedeemPoints[count] = currentRow.get(7);
				bgColors[count] = currentRow.get(8);
				currencyCodes[count] = currentRow.get(9);
				
				// Turns "yyyy-MM-dd hh:mm" into "dd/MM/yyyy" by taking the text before the first
				// space and splitting it on hyphens. A value without two hyphens throws, and the
				// entry keeps the raw text assigned above.
				dateSS = busExpiryDates[count].split(" ")[0].split("-");
				busExpiryDates[count] = dateSS[2] + "/" + dateSS[1] + "/" + dateSS[0];

			} catch (Exception ss) {
				System.out.println("error ss."+ss);
			}
		}
		dbHelper.close();
	}
	 
	 /**
	  * Reloads the arrays, then gives each row a one-entry map from its decoded name to the
	  * placeholder bitmap. When the search matches nothing, no new adapter is set: the old adapter
	  * stays attached while loadBusinesses hides the list.
	  */
	 private void loadBusinessList (String searchCriteria) {
		loadBusinesses(searchCriteria);
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		if (noImageBitmap == null) {
			noImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.corporate);
		}
		Bitmap noImageBmp = noImageBitmap;
		if (hasBusinesses.equalsIgnoreCase("yes")) {
			for (int count = 0; count < busNames.length; count++) {
				System.out.println("getting value: count: "+ count);
				HashMap<String, Object> bmpHashMap = new HashMap<String, Object>();
				// These extra replacements apply only to the map key built here. busNames itself
				// keeps &amp; and &quot; for the adapter. Each row gets its own map, so duplicate
				// names do not collide.
				String busNameNew = busNames[count].replaceAll("&amp;", "&").replaceAll("&quot;", "\"").replaceAll("amp;", "");
				bmpHashMap.put(busNameNew, noImageBmp);
				arrayList.add(bmpHashMap);            
			}
			listAdapter = new BusinessAdapter(context, busNames, busExpiryDates, arrayList, tempPoints, availablePoints, minimumRedeemPoints);
			listView.setAdapter(listAdapter);
		}
	}
	
	/**
	 * hasBusinesses starts as "yes", so the list begins visible until loadBusinesses finds no
	 * rows.
	 */
	private void setupListView() {
		listView = (ListView) findViewById(android.R.id.list);
		listView.setDividerHeight(0);
		listView.setVisibility(hasBusinesses.equalsIgnoreCase("yes") ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Deletes each direct entry of the cache directory and ignores each result. listFiles returns
	 * null when the directory is missing or is not a directory, and File.delete does not remove a
	 * directory that still has content.
	 */
	public void clearImageCache(){		
		File[] files = imageCacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The keyboard mode is set before super.onCreate and setContentView, so the keyboard stays
		// hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_layout);
		context = this; 		
        resources = getResources();
        new LocaleSwitcher();
		LocaleSwitcher.setAppLocale(resources, locale, context);		
		pribevanFont = Typeface.createFromAsset(getAssets(), "fonts/pribevan_font.ttf");
		robotoFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto_Regular.ttf");		
		
		noPribevanLayout = (RelativeLayout) findViewById(R.id.noeikard);
		noPribevanTextLayout = (RelativeLayout) findViewById(R.id.noeikardtext);
		noPribevanText = (TextView) findViewById(R.id.noeikardtext2);		
		titleView = (TextView) findViewById(R.id.txtTitle);
		
		noPribevanText.setTypeface(robotoFont);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Stored in static fields, so other code can read the screen size without a Context.
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
		
		ownUcid = MainActivity.loadOwnUcid();
		setupListView();
		// This must also follow the findViewById calls above, because loadBusinesses toggles
		// noPribevanLayout.
		loadBusinessList("business");
		pinnedHeaderBackground = getResources().getColor(R.color.pinned_header_background);
		pinnedHeaderText = getResources().getColor(R.color.pinned_header_text);		
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connMgr.getActiveNetworkInfo();
		// The connection flags are computed once here. They are not updated when connectivity
		// changes later.
		if (networkInfo != null && networkInfo.isConnected() ) {
			isOnline = true;
			connectionState = 1;			
		} else { 
			isOnline = false;	
			connectionState = 2;
		}		
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {			
			imageCacheDir = new File(Environment.getExternalStorageDirectory(), "TempImages");
		} else {			
			imageCacheDir = context.getCacheDir();
		}
		clearImageCache();		
		listView.setFocusable(true );
		listView.setFocusableInTouchMode(true );
		// Restores the static selectedPosition, which keeps its value across instances of this
		// activity.
		listView.setSelection(selectedPosition);
		
		// Gesture detection
		
		if(Build.VERSION.SDK_INT >= 14) {
			SwipeTouchListener onTouchListener = new SwipeTouchListener(listView,itemListener,this);
			
			onTouchListener.swipeMode = SwipeTouchListener.defaultMode;
			listView.setOnTouchListener(onTouchListener);
		}
		
		searchEditText = (EditText) findViewById(R.id.searchlist);
		searchEditText.clearFocus();
		// Every edit reruns the database query and rebuilds the adapter from scratch.
		searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
               System.out.println("values"+s);
               String searchCriteria = s.toString();
               // Single quotes are removed because the text is pasted into a quoted SQL literal in
               // loadBusinesses. For example, typing O'Neil searches for ONeil.
               searchCriteria = searchCriteria.replace("'", "");
               loadBusinessList(searchCriteria);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        searchText = searchEditText.getText().toString();
		currencySymbols = new HashMap<String, String>();
        currencySymbols.put("AED", "&#1583;.&#1573;");
        currencySymbols.put("AFN", "&#65;&#102;");
        currencySymbols.put("ALL", "&#76;&#101;&#107;");
        currencySymbols.put("AMD", "");
        currencySymbols.put("ANG", "&#402;");
        currencySymbols.put("AOA", "&#75;&#122;");
        currencySymbols.put("ARS", "&#36;");
        currencySymbols.put("AUD", "&#36;");
        currencySymbols.put("AWG", "&#402;");
        currencySymbols.put("AZN", "&#1084;&#1072;&#1085;");
        currencySymbols.put("BAM", "&#75;&#77;");
        currencySymbols.put("BBD", "&#36;");
        currencySymbols.put("BDT", "&#2547;");
        currencySymbols.put("BGN", "&#1083;&#1074;");
        currencySymbols.put("BHD", ".&#1583;.&#1576;");
        currencySymbols.put("BIF", "&#70;&#66;&#117;");
        currencySymbols.put("BMD", "&#36;");
        currencySymbols.put("BND", "&#36;");
        currencySymbols.put("BOB", "&#36;&#98;");
        currencySymbols.put("BRL", "&#82;&#36;");
        currencySymbols.put("BSD", "&#36;");
        currencySymbols.put("BTN", "&#78;&#117;&#46;");
        currencySymbols.put("BWP", "&#80;");
        currencySymbols.put("BYR", "&#112;&#46;");
        currencySymbols.put("BZD", "&#66;&#90;&#36;");
        currencySymbols.put("CAD", "&#36;");
        currencySymbols.put("CDF", "&#70;&#67;");
        currencySymbols.put("CHF", "&#67;&#72;&#70;");
        currencySymbols.put("CLF", "");
        currencySymbols.put("CLP", "&#36;");
        currencySymbols.put("CNY", "&#165;");
        currencySymbols.put("COP", "&#36;");
        currencySymbols.put("CRC", "&#8353;");
        currencySymbols.put("CUP", "&#8396;");
        currencySymbols.put("CVE", "&#36;");
        currencySymbols.put("CZK", "&#75;&#269;");
        currencySymbols.put("DJF", "&#70;&#100;&#106;");
        currencySymbols.put("DKK", "&#107;&#114;");
        currencySymbols.put("DOP", "&#82;&#68;&#36;");
        currencySymbols.put("DZD", "&#1583;&#1580;");
        currencySymbols.put("EGP", "&#163;");
        currencySymbols.put("ETB", "&#66;&#114;");
        currencySymbols.put("EUR", "&#8364;");
        currencySymbols.put("FJD", "&#36;");
        currencySymbols.put("FKP", "&#163;");
        currencySymbols.put("GBP", "&#163;");
        currencySymbols.put("GEL", "&#4314;");
        currencySymbols.put("GHS", "&#162;");
        currencySymbols.put("GIP", "&#163;");
        currencySymbols.put("GMD", "&#68;");
        currencySymbols.put("GNF", "&#70;&#71;");
        currencySymbols.put("GTQ", "&#81;");
        currencySymbols.put("GYD", "&#36;");
        currencySymbols.put("HKD", "&#36;");
        currencySymbols.put("HNL", "&#76;");
        currencySymbols.put("HRK", "&#107;&#110;");
        currencySymbols.put("HTG", "&#71;");
        currencySymbols.put("HUF", "&#70;&#116;");
        currencySymbols.put("IDR", "&#82;&#112;");
        currencySymbols.put("ILS", "&#8362;");
        currencySymbols.put("INR", "&#8377;");
        currencySymbols.put("IQD", "&#1593;.&#1583;");
        currencySymbols.put("IRR", "&#65020;");
        currencySymbols.put("ISK", "&#107;&#114;");
        currencySymbols.put("JEP", "&#163;");
        currencySymbols.put("JMD", "&#74;&#36;");
        currencySymbols.put("JOD", "&#74;&#68;");
        currencySymbols.put("JPY", "&#165;");
        currencySymbols.put("KES", "&#75;&#83;&#104;");
        currencySymbols.put("KGS", "&#1083;&#1074;");
        currencySymbols.put("KHR", "&#6107;");
        currencySymbols.put("KMF", "&#67;&#70;");
        currencySymbols.put("KPW", "&#8361;");
        currencySymbols.put("KRW", "&#8361;");
        currencySymbols.put("KWD", "&#1583;.&#1603;");
        currencySymbols.put("KYD", "&#36;");
        currencySymbols.put("KZT", "&#1083;&#1074;");
        currencySymbols.put("LAK", "&#8365;");
        currencySymbols.put("LBP", "&#163;");
        currencySymbols.put("LKR", "&#8360;");
        currencySymbols.put("LRD", "&#36;");
        currencySymbols.put("LSL", "&#76;");
        currencySymbols.put("LTL", "&#76;&#116;");
        currencySymbols.put("LVL", "&#76;&#115;");
        currencySymbols.put("LYD", "&#1604;.&#1583;");
        currencySymbols.put("MAD", "&#1583;.&#1605;.");
        currencySymbols.put("MDL", "&#76;");
        currencySymbols.put("MGA", "&#65;&#114;");
        currencySymbols.put("MKD", "&#1076;&#1077;&#1085;");
        currencySymbols.put("MMK", "&#75;");
        currencySymbols.put("MNT", "&#8366;");
        currencySymbols.put("MOP", "&#77;&#79;&#80;&#36;");
        currencySymbols.put("MRO", "&#85;&#77;");
        currencySymbols.put("MUR", "&#8360;");
        currencySymbols.put("MVR", ".&#1923;");
        currencySymbols.put("MWK", "&#77;&#75;");
        currencySymbols.put("MXN", "&#36;");
        currencySymbols.put("MYR", "&#82;&#77;");
        currencySymbols.put("MZN", "&#77;&#84;");
        currencySymbols.put("NAD", "&#36;");
        currencySymbols.put("NGN", "&#8358;");
        currencySymbols.put("NIO", "&#67;&#36;");
        currencySymbols.put("NOK", "&#107;&#114;");
        currencySymbols.put("NPR", "&#8360;");
        currencySymbols.put("NZD", "&#36;");
        currencySymbols.put("OMR", "&#65020;");
        currencySymbols.put("PAB", "&#66;&#47;&#46;");
        currencySymbols.put("PEN", "&#83;&#47;&#46;");
        currencySymbols.put("PGK", "&#75;");
        currencySymbols.put("PHP", "&#8369;");
        currencySymbols.put("PKR", "&#8360;");
        currencySymbols.put("PLN", "&#122;&#322;");
        currencySymbols.put("PYG", "&#71;&#115;");
        currencySymbols.put("QAR", "&#65020;");
        currencySymbols.put("RON", "&#108;&#101;&#105;");
        currencySymbols.put("RSD", "&#1044;&#1080;&#1085;&#46;");
        currencySymbols.put("RUB", "&#1088;&#1091;&#1073;");
        currencySymbols.put("RWF", "&#1585;.&#1587;");
        currencySymbols.put("SAR", "&#65020;");
        currencySymbols.put("SBD", "&#36;");
        currencySymbols.put("SCR", "&#8360;");
        currencySymbols.put("SDG", "&#163;");
        currencySymbols.put("SEK", "&#107;&#114;");
        currencySymbols.put("SGD", "&#36;");
        currencySymbols.put("SHP", "&#163;");
        currencySymbols.put("SLL", "&#76;&#101;");
        currencySymbols.put("SOS", "&#83;");
        currencySymbols.put("SRD", "&#36;");
        currencySymbols.put("STD", "&#68;&#98;");
        currencySymbols.put("SVC", "&#36;");
        currencySymbols.put("SYP", "&#163;");
        currencySymbols.put("SZL", "&#76;");
        currencySymbols.put("THB", "&#3647;");
        currencySymbols.put("TJS", "&#84;&#74;&#83;");
        currencySymbols.put("TMT", "&#109;");
        currencySymbols.put("TND", "&#1583;.&#1578;");
        currencySymbols.put("TOP", "&#84;&#36;");
        currencySymbols.put("TRY", "&#8356;");
        currencySymbols.put("TTD", "&#36;");
        currencySymbols.put("TWD", "&#78;&#84;&#36;");
        currencySymbols.put("TZS", "");
        currencySymbols.put("UAH", "&#8372;");
        currencySymbols.put("UGX", "&#85;&#83;&#104;");
        currencySymbols.put("USD", "&#36;");
        currencySymbols.put("UYU", "&#36;&#85;");
        currencySymbols.put("UZS", "&#1083;&#1074;");
        currencySymbols.put("VEF", "&#66;&#115;");
        currencySymbols.put("VND", "&#8363;");
        currencySymbols.put("VUV", "&#86;&#84;");
        currencySymbols.put("WST", "&#87;&#83;&#36;");
        currencySymbols.put("XAF", "&#70;&#67;&#70;&#65;");
        currencySymbols.put("XCD", "&#36;");
        currencySymbols.put("XDR", "");
        currencySymbols.put("XOF", "");
        currencySymbols.put("XPF", "&#70;");
        currencySymbols.put("YER", "&#65020;");
        currencySymbols.put("ZAR", "&#82;");
        currencySymbols.put("ZMK", "&#90;&#75;");
        currencySymbols.put("ZWL", "&#90;&#36;");
        
        // showTipPopup inflates a fresh tipView on every tap and stores it in this field. This
        // first inflation is replaced before the user can tap.
        inflater = getLayoutInflater();
        tipView = inflater.inflate(R.layout.layout_tip_content_horizontal, null);
        
        listView.setOnItemClickListener(new OnItemClickListener() {
        	@Override
        	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        		// Both the int and text forms of the position are stored. The popup click handler
        		// reads selectedIndex when the popup is tapped.
        		selectedIndex = position;
        		
    			selectedIndexText = new Integer(position).toString();
        		showTipPopup(1, view, availablePoints[position], minimumRedeemPoints[position], currencyCodes[position], selectedIndex);
        		
        		// This must run after showTipPopup, which replaces tipView. Otherwise the listener
        		// would attach to a view that is not shown.
        		tipView.setOnClickListener(new OnClickListener() {
        			@Override
        			public void onClick(View tipView) {
        				personalId = getPersonalId();
        				Dialog dia=null;
        				// Uses the same minimum check, network check and date stamping as
        				// onRedeemClick, but indexes the arrays by selectedIndex.
        				if(Double.parseDouble(minimumRedeemPoints[selectedIndex])<=Double.parseDouble(availablePoints[selectedIndex])) {
        					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        					networkInfo = connMgr.getActiveNetworkInfo();
        					if (networkInfo != null) {
        						if (networkInfo.isConnected()){
        							My_Wallet.selectedTab = 0;
        							selectedUcid = busUcids[selectedIndex];
        							selectedBusName = busNames[selectedIndex];
        							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        							Date date = new Date();
        							String dateField[] = dateFormat.format(date).split(" ");
        							currentDate = dateField[0];
        							currentTime = dateField[1];
        							System.out.println("~~~ date and time check."+currentDate+" | "+currentTime);
        							startRedeemTask();
        						} else { // display error
        							String codeTitle = context.getResources().getString(R.string.msg_proces_problem);
        							String codeSummary = context.getResources().getString(R.string.body_connecting_msg)+"\n"+context.getResources().getString(R.string.body_connecting_msgs);
        							dia = new MessageDialog(context, null, codeTitle, codeSummary, "error");
        							dia.show();
        							dia.setCancelable(true);
        						}
        					} else {
        						// display error
        						String codeTitle = context.getResources().getString(R.string.msg_proces_problem);
        						String codeSummary = context.getResources().getString(R.string.body_connecting_msg)+"\n"+context.getResources().getString(R.string.body_connecting_msgs);
        						dia = new MessageDialog(context, null, codeTitle, codeSummary, "error");
        						dia.show();
        						dia.setCancelable(true);
        					}
        				} else {
        					String codeTitle = context.getResources().getString(R.string.pup_header2_var);
        					String codeSummary = String.format(context.getResources().getString(R.string.not_enough_pt),minimumRedeemPoints[selectedIndex]);
        					dia = new ScrollableInfoDialog(context, null, codeTitle, codeSummary, "invalid pribevan");
        					dia.getWindow().getAttributes().windowAnimations = R.style.Animations_PopUpMenu_Center;
        					dia.show();
        					dia.setCancelable(true);
        				}
        			}
        		});
        	}
        });
        
		// Tapping the title shows an info dialog with the info_abt_pt_works text.
		titleView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Dialog dia=null;				
				String codeTitle = context.getResources().getString(R.string.pup_header2_var);
				String codeSummary = context.getResources().getString(R.string.info_abt_pt_works);

				dia = new MessageDialog(context, null, codeTitle, codeSummary, "info");

				dia.show();
				dia.setCancelable(true);
			}
		});
	}
	
	/**
	 * Builds and shows the balance popup for a row. The arrow position is 1 for rows 0 and 1 and 0
	 * for every other row. The int parameter named selectedIndexText hides the static field of the
	 * same name. Point values are treated as hundredths and divided by 100 for display.
	 */
	public void showTipPopup (int styleID, View anchor, String availableStr, String reedemStr, String currencyType, int selectedIndexText) {	
		int arrowPos = selectedIndexText < 2 ? 1 : 0;		
		inflater = getLayoutInflater();
		tipView = inflater.inflate(R.layout.layout_tip_content_horizontal, null);		
		RelativeLayout blueImageDiscText = (RelativeLayout) tipView.findViewById(R.id.fullLayout);
		TextView tvHaveTotAmt = (TextView) tipView.findViewById(R.id.available);
		TextView tvNeedAvailable = (TextView) tipView.findViewById(R.id.canRedeem);
		TextView tvHaveAvailableAmt = (TextView) tipView.findViewById(R.id.canRedeemValue);
		
		// Only the first three characters are used as the currency code. A null or shorter value
		// gives "", which is not a map key, so the symbol is empty.
		String currencyCodeHtml = (currencyType != null && currencyType.length() >= 3) ? currencyType.substring(0, 3) : "";
		String currencySymbol = currencySymbols.get(currencyCodeHtml);
		if (currencySymbol == null) {
			currencySymbol = "";
		}
		
		// This total is not passed through formatAmount. For example, availableStr "1250" shows as
		// symbol plus "12.5".
		String totAmountstring = String.format(context.getResources().getString(R.string.have_tot_amt), Html.fromHtml (currencySymbol)+" "+(Float.parseFloat(availableStr)/100));
		String haveEnoughStr;
		float totalAmt;
  		// With available 1250 and minimum 1000 the popup is green and shows 10.00. With available
  		// 700 it is red and shows (1000 - 700) / 100 = 3.00.
  		if (Float.parseFloat(availableStr) >= Float.parseFloat(reedemStr)) {
  			redeemState = 0;
			blueImageDiscText.setBackgroundResource(R.drawable.round_but_green1);
			haveEnoughStr = context.getResources().getString(R.string.have_available_amt);
			totalAmt = ((Float.parseFloat(reedemStr))/100);
		} else {
			redeemState = 1;
			blueImageDiscText.setBackgroundResource(R.drawable.round_but_red1);
			haveEnoughStr = context.getResources().getString(R.string.need_another);
			totalAmt = (Float.parseFloat(reedemStr) - Float.parseFloat(availableStr))/100;
		}
		String haveAvailableStr = Html.fromHtml (currencySymbol)+" "+formatAmount(totalAmt);
		
		tvHaveTotAmt.setText(totAmountstring);
		tvNeedAvailable.setText(haveEnoughStr);
		tvHaveAvailableAmt.setText(haveAvailableStr);
		
		TipPopup popup = new TipPopup(this);
  		// The popup is focusable and closes on an outside touch. setSize receives 75 and 75.
  		popup.setContentView(tipView).setAnchorView(anchor).setPosition(arrowPos).setFocusable(true).setOutsideTouchable(true).setSize(75, 75).show();
	}
	/**
	 * Always uses '.' as the decimal separator, whatever the locale, with exactly two decimals and
	 * no grouping. For example, 3.0 gives "3.00" and 1234.5 gives "1234.50". DecimalFormat rounds
	 * half-even by default.
	 */
	public static String formatAmount(double receiveAmount) {
		DecimalFormatSymbols otherSymbols = DecimalFormatSymbols
				.getInstance();
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat twoPlaces = new DecimalFormat("0.00", otherSymbols);
		return (twoPlaces.format(receiveAmount));
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Returns the personal_id of the first OWN_PERSONAL row, or the default when there is none,
	 * and also stores it in the field. If the query throws, the field keeps its earlier value. The
	 * database is closed on both paths.
	 */
	public String getPersonalId() {
		LoyaltyDatabase dbHelper = LoyaltyDatabase.getInstance(context);
		ArrayList<ArrayList<String>> personalIdQuery = null;
		
		System.out.println("check remove profiler value step1");
		try {
			dbHelper.openDatabase();
			System.out.println("database created:");
			personalIdQuery = dbHelper.query("SELECT personal_id FROM personal WHERE profiler_type = 'OWN_PERSONAL';", null);
        	
			if (personalIdQuery.size() == 0) {
				personalId = "NPTU";
			} else {
				ArrayList<String> personalIdRow = personalIdQuery.get(0);
				personalId = personalIdRow.get(0);

			}
			
		} catch (Exception e) {
			System.out.println("Error in creating the database: " + e);
		}
		dbHelper.close();
		return personalId;
	}
	
	public String getTitleAt(int position) {		
		return null;
	}
	
	/**
	 * Connects this screen to a PointsRedeemTask. Constructing it immediately shows a
	 * non-cancelable progress dialog, so it has to be created on the UI thread.
	 */
	public class RedeemTask implements RedeemCallback {
		private PointsRedeemTask task;
		public RedeemTask(Context context) {
			progressDialog = ProgressDialog.show(points.this.context, points.this.context.getResources().getString(R.string.loading_wait_var), points.this.context.getResources().getString(R.string.points_txt));
			progressDialog.setContentView(R.layout.prog_get_voc_code);
			progressDialog.setCancelable(false);
		}

		@Override
		public void onResult() {
			String xml = PointsRedeemTask.result; 
			System.out.println("~~~history_service.webservice_resp."+PointsRedeemTask.result);
			System.out.println("output value:  "+PointsRedeemTask.result);
			messageType = null;
			redeemCode = null;
			if (PointsRedeemTask.result != null){
			try{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				dbFactory.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(new InputSource(new StringReader(xml)) );
				doc.getFirstChild();
				doc.getDocumentElement().getElementsByTagName("");
				Node typeNode = doc.getElementsByTagName("MESSAGE_TYPE").item(0);
				Node codeNode = doc.getElementsByTagName("REDEEM_CODE").item(0);
				messageType = typeNode != null ? typeNode.getTextContent() : null;
				redeemCode = codeNode != null ? codeNode.getTextContent() : null;
				System.out.println("~~devfff."+messageType+", "+redeemCode);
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
			}
			
			progressDialog.dismiss();
			System.out.println("status from xml parser:"+PointsRedeemTask.status);
			openRedeemScreen(task);
			task = null;
		}
		
		@Override
		public void onProgress(String progress) {
			// Shows the dialog again if it was dismissed, then replaces its message with the
			// progress text.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			progressDialog.setMessage(progress);						
		}

		/**
		 * Acts only when the object kept from a configuration change is a PointsRedeemTask, and
		 * then calls startRedeem with all nulls. run, which startRedeemTask calls next, then
		 * replaces this.task with a new task.
		 */
		public void attachTask(Object uncastTask) {
			if (uncastTask instanceof PointsRedeemTask) {
				this.task = (PointsRedeemTask)uncastTask;
				task.startRedeem(null, null, null, null, null,null);
			}
		}
		
		/**
		 * Passes this object as the callback, together with the selection and the timestamp fields
		 * set by the click handlers, and then starts the task.
		 */
		public void run(PointsRedeemTask newTask) {
			this.task = newTask;			
			System.out.println("~~ dev test val."+selectedUcid+", "+ownUcid+", "+currentDate+", "+currentTime);
			this.task.startRedeem(this, selectedUcid, ownUcid, currentDate, currentTime,context);
			this.task.execute();
		}
	}
	
	public void openRedeemScreen(PointsRedeemTask task) {
		// Needs the task from onResult, which passes it before clearing its own reference. The OK
		// check is written literal-first, so a null messageType simply fails it. Any other outcome
		// just leaves the screen as it is.
		if (!task.isCancelled()) {
			if("OK".equalsIgnoreCase(messageType)){
				Intent pribevan=new Intent(points.this, Redeem_screen.class);
				pribevan.putExtra("ucid",redeemCode);
				pribevan.putExtra("bus_name",selectedBusName );
				pribevan.putExtra("from","points" );
				pribevan.putExtra("pageFrom", "MyWallet");
				pribevan.putExtra("busUCID", "");
				startActivity(pribevan);
				finish();
			}
		}
	}
	
	/**
	 * The order matters: the constructor shows the progress dialog, attachTask handles any
	 * retained task, and run starts a fresh PointsRedeemTask.
	 */
	public void startRedeemTask() {
		redeemTask = new RedeemTask(this);
		redeemTask.attachTask(getLastNonConfigurationInstance());
		redeemTask.run(new PointsRedeemTask(context));
	}
	/**
	 * Adds onResult and onProgress to the package-level RedeemCallback that this interface
	 * extends. RedeemTask implements it.
	 */
	public interface RedeemCallback extends com.pribevan.loyalty.RedeemCallback {
		public void onResult();
		public void onProgress(String results);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Back opens first_screen and finishes this activity. The event is still passed to super
	    // afterwards.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	      Intent pribevan=new Intent(context, first_screen.class);
		  startActivity(pribevan);
		  finish();	    
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
