package com.pribevan.loyalty;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.QRScanner.Redeem_Stamp_qr;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.custom.dialogbox.ScrollableInfoDialog;
import com.pribevan.settings.LocaleSwitcher;
import com.pribevan.version.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class stamps extends ListActivity implements View.OnClickListener {
	
	LayoutInflater layoutInflater;
	
    public static String selectedPositionText="0";
    public static boolean isOnline;//to check for internet availability
    boolean isSearching=false;//to check if search is active or not
    /**
     * Parallel to the other row arrays; index equals list position.
     */
    public static String[] ucids;//business ucids of the listed rows
    String hasResults="yes";
    EditText searchField;
    String query;
    
    /**
     * Own ucid from MainActivity.loadOwnUcid, sent as the QR data when redeeming.
     */
    public static String per_code;
    TextView emptyText,titleText;
    RelativeLayout emptyLayout,emptyButtonLayout;
    
    private File tempDir;
    
    Context appContext;//variable to store application context
    public static int screenHeight,screenWidth;//variable to store the screen height,width
    Typeface pribevanFont,robotoFont;//variable to store the font values
    NetworkInfo activeNetwork;
    
    ArrayList<String> list_row;//row of the list view
    
    public static int networkState;
    public static String searchtext="";//to store the search text from the search field
    
    String category="commercial";
    
    public static int listScrollPosition;
    
    public static int headerBackgroundColor;
    public static int headerTextColor;
    
    public static int tipState;
    
    public static String currentDate,currentTime;
    public static String selectedBusName;
    public String[] businessNames,businessTitles,logoExtns,profilerStatuses,availableStamps,requiredStamps,bgColors,businessUcids,stampRewards;
    
    ImageView emptyImage;
    ListView listView;
    StampListAdapter stampAdapter;
    View tipView;
    
    Resources resources;
    Locale locale;
    
    /**
     * Set on every item click and read later by the tip's click listener, so it always refers to
     * the most recent row clicked.
     */
    int selectedIndex;
    int itemCount=0;
    
    String selectedUcid="";
    String personalId="NPTU";//variable to store the loged persons id
    
    String tipText,tipHeader;
    
    /**
     * This is the on create method
     */
	@Override
     public void onCreate(Bundle savedInstanceState) {
		 // The soft input mode is set before super.onCreate and setContentView so the keyboard
		 // stays hidden when the search field is laid out.
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         super.onCreate(savedInstanceState);
         setContentView(R.layout.stamps_list_layout);
         
         appContext=this;//variable to store application context
		 
		// The locale is applied before any string or drawable is read, so later lookups use the
		// switched language.
		resources=getResources();
		LocaleSwitcher ls=new LocaleSwitcher();
		ls.setAppLocale(resources,locale,appContext);

         /*
         Set fonts
        */
         pribevanFont=Typeface.createFromAsset(getAssets(), "fonts/pribevan_font.ttf");//for pribevan font
         robotoFont=Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto_Regular.ttf");//for roboto font
         emptyLayout=(RelativeLayout) findViewById(R.id.noeikard);//layout diaplayed when no data in the list
         emptyButtonLayout=(RelativeLayout) findViewById(R.id.noeikardtext);
         emptyText=(TextView) findViewById(R.id.noeikardtext2);
         titleText=(TextView) findViewById(R.id.txtTitle);//for pribevan title
         emptyImage=(ImageView) findViewById(R.id.corporate_empty_img);
         
         String emptyImage_tag="";
         // Language code "es" or "aa" picks the stamp_es image, "de" picks stamp_de, any other
         // code the default stamp image.
         if(MainActivity.detectLanguageCode().equalsIgnoreCase("es") || MainActivity.detectLanguageCode().equalsIgnoreCase("aa"))
  	  {
  		emptyImage_tag="drawable/stamp_es";
  	  }
         else if(MainActivity.detectLanguageCode().equalsIgnoreCase("de"))
   		{
   			emptyImage_tag="drawable/stamp_de";
   		}
         else
         {
         	emptyImage_tag="drawable/stamp";
         }
          
         // getIdentifier resolves the "drawable/name" form with a null type, looked up in this
         // app's package (Robolectric does not take a leading "@").
         int imageResource = getResources().getIdentifier(emptyImage_tag, null, getPackageName());
         

      	Drawable res = getResources().getDrawable(imageResource);
      	emptyImage.setImageDrawable(res);
         
         emptyText.setTypeface(robotoFont);//setting the value for no pribevan text
         
         

         DisplayMetrics displaymetrics = new DisplayMetrics();//initialising the display metrics value
         getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

         screenHeight = displaymetrics.heightPixels;//getting the screen height 
         screenWidth = displaymetrics.widthPixels;//getting the width of the screen
     
	       // The list view must be set up before the first load, because loadBusinesses changes
	       // its visibility.
	       setupListView();
	       //load all businesses
	       showBusinesses("business");

		    //Getting the profiler Ucid here
		    per_code=MainActivity.loadOwnUcid();	
		    // Header colors are static so the list adapter can read them without this activity.
		    headerBackgroundColor=(getResources().getColor(R.color.pinned_header_background));//setting header color
		    headerTextColor=(getResources().getColor(R.color.pinned_header_text));//setting header color

		    
		    
		    ConnectivityManager connectivity = (ConnectivityManager) getSystemService(appContext.CONNECTIVITY_SERVICE);

		    activeNetwork = connectivity.getActiveNetworkInfo();		
			// networkState is 1 when a connected network exists and 2 otherwise, kept in step with
			// isOnline.
			if ((activeNetwork != null )&& activeNetwork.isConnected()) 
			{

		        isOnline=true;
		        networkState=1;

			}
			else
			{
		        isOnline=false;
		        networkState=2;
			}

			
			//temp image directory, on the external storage when it is mounted
			if((android.os.Environment.getExternalStorageState()).equals(android.os.Environment.MEDIA_MOUNTED))
				{
					tempDir = new File(Environment.getExternalStorageDirectory(),"TempImages");
				}
				else
				{
					tempDir =appContext.getCacheDir(); 
				}

		    clearTempFiles();
			
	       	listView.setFocusable(true);
	       	listView.setFocusableInTouchMode(true);
	       	listView.setSelection(listScrollPosition);
	       	
	       	
	       	// Swipe actions are attached only on API level 14 and above; older devices get item
	       	// clicks alone.
	       	if(Build.VERSION.SDK_INT>=14)
	       	{
	       		SwipeTouchListener touchListener = new SwipeTouchListener(listView,swipeListener, this);
	       		touchListener.swipeMode = SwipeTouchListener.defaultMode;
	       		listView.setOnTouchListener(touchListener);
	       	}
	       	
			searchField = (EditText) findViewById(R.id.searchlist);
			searchField.clearFocus();
			searchField.addTextChangedListener(new TextWatcher(){
				 
				@Override
				public void afterTextChanged(Editable s) {
					System.out.println("values"+s);
					String txt = s.toString();
					// Single quotes are removed because the text goes straight into the quoted
					// LIKE pattern in loadBusinesses, where a quote would end the SQL string.
					txt=txt.replace("'", "");
					
					showBusinesses(txt);
				}
		 
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
		 
				}
		 
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
		 
			});
			
			// This holds the field's text at creation time and is not updated as the user types.
			searchtext = searchField.getText().toString();
			
			layoutInflater = getLayoutInflater();
			
			tipView = layoutInflater.inflate(R.layout.layout_tip_stamp, null);
		 
	       	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    		@Override
	    		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

	    			selectedIndex=position;
	    			selectedPositionText=(new Integer(position).toString());

	    			//For showing the redeem options.
	    			showStampTip(1,v,availableStamps[position],requiredStamps[position],businessUcids[position],stampRewards[position], selectedIndex);
	    			
	    			// This listener is set after showStampTip, because that call inflates a new
	    			// tipView; set earlier, it would land on the previous tip rather than the one
	    			// now shown.
	    			tipView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							//loading the personal id value from the settings
							personalId=loadPersonalId();
							
							// Redeeming needs available to be at least required, e.g. required 8
							// and available 6 shows the dialog below with 8; required 8 and
							// available 8 opens the QR screen.
							if(Integer.parseInt(requiredStamps[selectedIndex])<=Integer.parseInt(availableStamps[selectedIndex]))
							{
								System.out.print("~~ Toast_check. 3");

								//for Zxing
								Intent intent = new Intent(appContext, Redeem_Stamp_qr.class);
								// The explicit Redeem_Stamp_qr class picks the target; the ENCODE
								// action is carried as data and does not choose the activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("view", "qr_slide");
								intent.putExtra("UCID", per_code);

								intent.putExtra("ENCODE_FORMAT", "ENCODE_FORMAT");//for qr code reading
								intent.putExtra("bus_name", businessNames[selectedIndex]);//for passing the business name value
								intent.putExtra("per_code", per_code);//for sending the profiler value from on the backside.
								intent.putExtra("DATA", per_code);
								intent.putExtra("TEXT_TYPE", "TEXT_TYPE");
								intent.putExtra("ENCODE_SHOW_CONTENTS", true);
								intent.putExtra("from", "fromScreen");
								intent.putExtra("busUCID","busucidVal");
								intent.setAction("com.google.zxing.client.android.ENCODE");

								intent.putExtra("bus_ucid",ucids[selectedIndex]);
								intent.putExtra("pageFrom", "fromPage");
								
								startActivity(intent);
								
								// This screen finishes after starting the QR screen, so back from
								// there does not return here.
								finish();
							}
							else
							{
								String popUpheader=appContext.getResources().getString(R.string.pup_header2_var);
								
								String content = String.format(appContext.getResources().getString(R.string.stamp_not_enough_pt),requiredStamps[selectedIndex]);
								
								
								ScrollableInfoDialog scrolDialog=new ScrollableInfoDialog(appContext, null,popUpheader, content,"invalid pribevan");
								scrolDialog.getWindow().getAttributes().windowAnimations=R.style.Animations_PopUpMenu_Center;
								scrolDialog.show();
								scrolDialog.setCancelable(true);
							}
						
						
						}
					});
	    			
					}
	    	});
	       	
	       	
	       	
	       	titleText.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					
						
						String popUpheader=appContext.getResources().getString(R.string.pup_header2_var);
						String content = getString(R.string.info_abt_stamp_works);

						MessageDialog scrolDialog=new MessageDialog(appContext, null,popUpheader, content,"stamp_color_info");
						scrolDialog.show();
						scrolDialog.setCancelable(true);
					
					}
				});
		}

	@Override
	public void onClick(View view) {

	}
		/**
		 * Listener for the swipe actions on the list rows.
		 */
		SwipeTouchListener.SwipeActionListener swipeListener = new SwipeTouchListener.SwipeActionListener() {

			@Override
			public void onInfoClick(int position) {

				System.out.println("~ new info btn click." + businessNames[position] +","+bgColors[position]);
				
				
					System.out.println("i am in qswipe");
					Intent intent = new Intent(stamps.this,
							Stamp_Redeem_Info.class);
					intent.putExtra("ucid",ucids[position]);
					intent.putExtra("bus_name",businessNames[position]);
					intent.putExtra("logo_extn",logoExtns[position]);
					intent.putExtra("bg_color",bgColors[position]);
					intent.putExtra("stamp_required",requiredStamps[position]);
					intent.putExtra("stamp_available",availableStamps[position]);
					
					startActivity(intent);
					finish();
					
			}

			@Override
			public void onLongPress(int position) {
				System.out.println("Long press");
			}

			@Override
			public void onSelectedPosition(int pos) {

				try {
					// The position is kept as text in a static field so other screens can read it.
					selectedPositionText = (new Integer(pos).toString());
					
				} catch (Exception e) {

					e.printStackTrace();
					System.out.println("onlinc errorrrr." + e);
				}
			}

			@Override
			public void onRedeemClick(int position) {

				System.out.print("~~ Toast_check. 5");

				if(Integer.parseInt(requiredStamps[position])<=Integer.parseInt(availableStamps[position]))
				{
					Intent intent = new Intent(appContext, Redeem_Stamp_qr.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("view", "qr_slide");
					intent.putExtra("UCID", per_code);

					intent.putExtra("ENCODE_FORMAT", "ENCODE_FORMAT");//for qr code reading
					intent.putExtra("bus_name", businessNames[position]);//for passing the business name value
					intent.putExtra("per_code", per_code);//for sending the profiler value from on the backside.
					intent.putExtra("DATA", per_code);
					intent.putExtra("TEXT_TYPE", "TEXT_TYPE");
					intent.putExtra("ENCODE_SHOW_CONTENTS", true);
					intent.putExtra("from", "fromScreen");
					intent.putExtra("busUCID","busucidVal");
					intent.setAction("com.google.zxing.client.android.ENCODE");

					intent.putExtra("bus_ucid",ucids[position]);
					intent.putExtra("pageFrom", "fromPage");
					
					startActivity(intent);
					finish();
				}
				else
				{
					String popUpheader=appContext.getResources().getString(R.string.pup_header2_var);
					
					String content = String.format(appContext.getResources().getString(R.string.stamp_not_enough_pt),requiredStamps[position]);
					
					ScrollableInfoDialog scrolDialog=new ScrollableInfoDialog(appContext, null,popUpheader, content,"invalid pribevan");
					scrolDialog.getWindow().getAttributes().windowAnimations=R.style.Animations_PopUpMenu_Center;
					scrolDialog.show();
					scrolDialog.setCancelable(true);
				}
			}

			


			@Override
			public void onCardSwipe(int position) {
				
				System.out.println("~~i am in qswipe."+ucids[position]);
				
				//loading the personal id value from the settings
				personalId=loadPersonalId();
				
		    	ConnectivityManager connectivity = (ConnectivityManager) getSystemService(appContext.CONNECTIVITY_SERVICE);

			    activeNetwork = connectivity.getActiveNetworkInfo();	
			    
				// Offline, a card swipe does nothing.
				if ((activeNetwork != null )&& activeNetwork.isConnected()) 
				{
					//setting my wallet to the eikcards section
					My_Wallet.selectedTab=0;

					selectedUcid=ucids[position];
					selectedBusName=businessNames[position];

					//getting the current date and time
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    Date date = new Date();
				    String currentDateTime=dateFormat.format(date);  
				    
				    // The pattern has one space, so the split yields exactly two parts: yyyy-MM-dd
				    // and HH:mm:ss, in the device's default time zone.
				    String[] dateTime=currentDateTime.split(" ");
				    
				    currentDate=dateTime[0];
				    currentTime=dateTime[1];
				    
				    System.out.println("~~~ date and time check."+currentDate+" | "+currentTime);
				    
					
					System.out.print("~~ Toast_check. 3");
					
					Intent intent = new Intent(appContext, Redeem_Stamp_qr.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("view", "qr_slide");
					intent.putExtra("UCID", per_code);

					intent.putExtra("ENCODE_FORMAT", "ENCODE_FORMAT");//for qr code reading
					intent.putExtra("bus_name", businessNames[position]);//for passing the business name value
					intent.putExtra("per_code", per_code);//for sending the profiler value from on the backside.
					intent.putExtra("DATA", per_code);
					intent.putExtra("TEXT_TYPE", "TEXT_TYPE");
					intent.putExtra("ENCODE_SHOW_CONTENTS", true);
					intent.putExtra("from", "fromScreen");
					intent.putExtra("busUCID","busucidVal");
					intent.setAction("com.google.zxing.client.android.ENCODE");

					intent.putExtra("bus_ucid",ucids[position]);
					intent.putExtra("pageFrom", "fromPage");
					
					startActivity(intent);
					finish();
					
				}
				
			}

		};


	/**
	 * This is load businesses method details. We get all the details from the db.
	 * @param startWith is used for searching
	 */
	
	
	private void loadBusinesses(String startWith) 
	{
		
		
		System.out.println("commercial database");

		//opening database
		LoyaltyDatabase dbHandlerOne = LoyaltyDatabase.getInstance(this);
		dbHandlerOne.openDatabase();


		// Only the exact word "business", in any case, selects the full list, so typing it in the
		// search field shows every business instead of filtering by that prefix.
		if(startWith.equalsIgnoreCase("business"))
		{
			// GROUP BY gives one row per business, and the join makes column 0 and column 8 the
			// same ucid. COLLATE nocase orders names without regard to case.
			query="SELECT DISTINCT(c.ucid)," +//0
					"c.business_name, " +//1
					"c.business_type," +//2
					"c.imgname," +//3
					"c.bg_color, " +//4
					"c.profiler_status," +//5
					"c.stamps_type," +//6
					"s.personal_ucid," +//7
					"s.business_ucid," +//8
					" s.stamps_redeemed," +//9
					"c.stamps_reward," +//10
					" s.stamps_set," +//11
					" s.record_online " +//12
					"from commercial c, stamps s where " +
					"c.profiler_status='ACTIVE' AND " +
					"c.ucid=s.business_ucid AND " +
					"s.record_online='YES' "+
					"GROUP BY c.ucid "+
					"ORDER BY c.business_name COLLATE nocase;";
		}
		else
		{
			query="SELECT DISTINCT(c.ucid)," +//0
					"c.business_name, " +//1
					"c.business_type," +//2
					"c.imgname," +//3
					"c.bg_color, " +//4
					"c.profiler_status," +//5
					"c.stamps_type," +//6
					"s.personal_ucid," +//7
					"s.business_ucid," +//8
					"s.stamps_redeemed," +//9
					"c.stamps_reward," +//10
					" s.stamps_set," +//11
					" s.record_online " +//12
					"from commercial c, stamps s where " +
					"c.profiler_status='ACTIVE' AND " +
					"c.ucid=s.business_ucid AND " +
					"s.record_online='YES' AND business_name like '"+startWith+"%' "+
					"GROUP BY c.ucid "+
					"ORDER BY c.business_name COLLATE nocase;";
		}

		System.out.println("query val."+query);
		ArrayList<ArrayList<String>> allBusinesses=dbHandlerOne.query(query,null);

		System.out.println("total size is commercial: "+allBusinesses.size());

		// On an empty result the row arrays keep their earlier contents; the list is hidden and
		// the empty layout shown instead.
		if(allBusinesses.size()==0)
		{
			hasResults="no";
			emptyLayout.setVisibility(View.VISIBLE);
			emptyButtonLayout.setOnClickListener(this);
			listView.setVisibility(View.GONE);
			dbHandlerOne.close();

		}
		else
		{
			hasResults="yes";
			//show the list again after an empty search
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			//setting the values to the create array
			ucids=new String[allBusinesses.size()];
			businessNames=new String[allBusinesses.size()];
			businessTitles=new String[allBusinesses.size()];
			logoExtns=new String[allBusinesses.size()];
			profilerStatuses=new String[allBusinesses.size()];
			availableStamps=new String[allBusinesses.size()];
			requiredStamps=new String[allBusinesses.size()];
			bgColors=new String[allBusinesses.size()];
			businessUcids=new String[allBusinesses.size()];
			stampRewards=new String[allBusinesses.size()];
			
			//reading the rows into the arrays
			for(int i=0;i<allBusinesses.size();i++){
				ArrayList<String> currentRow=list_row=allBusinesses.get(i);
				System.out.println(currentRow.size());

				try
				{
					ucids[i]=currentRow.get(0);
					businessNames[i]=currentRow.get(1).replaceAll("&#039;", "'");
					businessTitles[i]=currentRow.get(2);
					logoExtns[i]=currentRow.get(3);
					bgColors[i]=currentRow.get(4);
					profilerStatuses[i]=currentRow.get(5);

					//stamps set minus stamps redeemed
					int total=Integer.parseInt(currentRow.get(11))-Integer.parseInt(currentRow.get(9));

					availableStamps[i]=(Integer.toString(total));
					requiredStamps[i]=currentRow.get(6);

					businessUcids[i]=currentRow.get(8);

					stampRewards[i]=currentRow.get(10);
					
					System.out.println("~~ db values 5th march are. "+currentRow.get(0)+" , "+currentRow.get(1)+" , "+currentRow.get(2)+" , "+currentRow.get(6)+" , "+currentRow.get(9)+" , "+currentRow.get(11));


				}catch (Exception e) {
					System.out.println("error ss."+e);
				}

			}
			dbHandlerOne.close();
		}

	}



	/**
	 * Method to show the businesses in the list view.
	 * @param startWith filter for the business name, or "business" to show all
	 */

	private void showBusinesses(String startWith)
	{

		loadBusinesses(startWith);


		
		ArrayList<Map<String, Object>> mlistone = new ArrayList<Map<String, Object>>();

		// One bitmap is decoded per call and shared by every row.
		Bitmap defaultResource = BitmapFactory.decodeResource(getResources(), R.drawable.corporate);

		if(hasResults.equalsIgnoreCase("yes"))
		{
			for(int i=0;i<businessNames.length;i++)
			{
				System.out.println("getting value: count: "+i);
				HashMap<String,Object> map = new HashMap<String,Object>();
				// Each row map holds one entry, the decoded name mapped to the shared default
				// bitmap. Decoding runs in this order: "A &amp;amp; B" becomes "A &amp; B" after
				// the first replace and "A & B" after the last. Only the map key is decoded;
				// businessNames goes to the adapter unchanged.
				map.put((businessNames[i].replaceAll("&amp;", "&").replaceAll("&quot;", "\"").replaceAll("amp;","")), defaultResource);//putting value for corporates

				mlistone.add(map);
			}

			System.out.println("mlist size: "+mlistone.size());

			System.out.println("the size of rep_name: "+businessNames.length);
			System.out.println("the size of title: "+businessTitles.length);

			stampAdapter = new StampListAdapter(appContext, businessNames, businessTitles,mlistone,
					profilerStatuses,availableStamps,requiredStamps);//creating an array adapter.

			listView.setAdapter(stampAdapter);

		}
	}

	

	


	/**
	 * A method to setup the list view
	 */
	private void setupListView()
	{
		listView=(ListView) findViewById(android.R.id.list);
		listView.setDividerHeight(0);
		if(hasResults.equalsIgnoreCase("yes"))
		{
			listView.setVisibility(View.VISIBLE);    
		}
		else
		{
			listView.setVisibility(View.GONE);

		}

	}

	/**
	 * This is the method to clear the temp files
	 */
	public void clearTempFiles()
	{
		// listFiles returns null when the directory doesn't exist or isn't a directory; nothing is
		// deleted then.
		File[] files = tempDir.listFiles();

		if(files==null)
		{

		}
		else
		{
			for (File file : files)
			{ 
				// Only direct entries are removed; File.delete fails on a directory that still
				// holds files, and the result is not checked.
				file.delete(); 
			} 
		}

	}
	/**
	 * This is the method used for loading the personal id value from the personal table
	 */
	 public String loadPersonalId()
	 {
		 LoyaltyDatabase dbHandler = LoyaltyDatabase.getInstance(appContext);
		 String query;

		 System.out.println("check remove profiler value step1");

		 try {
			 dbHandler.openDatabase();
			 System.out.println("database created:");

			 //fetch personal_id or own ucid from personal table
			 query="SELECT personal_id FROM personal WHERE profiler_type = 'OWN_PERSONAL';";
			 ArrayList<ArrayList<String>> allRows=dbHandler.query(query,null);

			 // With no OWN_PERSONAL row the id falls back to "NPTU"; if the query throws, the
			 // value from the previous load is returned.
			 if(allRows.size()!=0)
			 {
				 personalId=allRows.get(0).get(0);
			 }
			 else
			 {
				 personalId="NPTU";
			 }
	     } catch (Exception e) {
	        System.out.println("Error in creating the database: "+e);
	     }

		 // The database is closed whether or not the query succeeded.
		 dbHandler.close();
		 
		 return personalId;
	 }
	 
    /**
    *This is method to show the stamp tip next to a list row.
	*@param footerView is the view next to which the tip is shown, can be a list view cell item too
	*@param avail is the number of available stamps
	*@param required is the number of stamps required for a reward
	*@param avl is the text shown as the redeem value
	*@param index is the row index, the first rows show the tip on the other side
    */
    public void showStampTip(int position, View footerView, String avail, String required, String bus_ucid, String avl,int index){

		boolean isOutsTouchable=true;

		int windowWidth=75;
		int windowHeight=75;
		
		int place = 1;
		
		
		
		
		// Rows 0 and 1 get place 1; every later row gets place 0.
		if(index<2)
		{
			place=1;
		}
		else
		{
			place=0;
		}

    	layoutInflater = getLayoutInflater();
    	tipView= layoutInflater.inflate(R.layout.layout_tip_stamp, null);
    	RelativeLayout tipFullLayout = (RelativeLayout) tipView.findViewById(R.id.fullLayout);
    	TextView avlTV = (TextView) tipView.findViewById(R.id.available);
    	TextView redeemTV = (TextView) tipView.findViewById(R.id.canRedeemValue);
    	
    	
    	//setting the background color of the tip
    	if(Integer.parseInt(avail)>=Integer.parseInt(required))
    	{
    		tipState=0;//for green
    		tipFullLayout.setBackgroundResource(R.drawable.round_but_green1);
    		tipHeader=appContext.getResources().getString(R.string.have_available_stamp);
    		// In the green case the second format argument is always 0.
    		tipText = String.format(tipHeader, avail,0);

    	}
    	else
    	{
    		tipState=1;//for red
    		tipFullLayout.setBackgroundResource(R.drawable.round_but_red1);
    		// Stamps still missing, e.g. required 8 and available 6 gives 2.
    		int haveTotal=Integer.parseInt(required)-Integer.parseInt(avail);
    		
    		tipHeader=appContext.getResources().getString(R.string.have_tot_stamp);
    		tipText = String.format(tipHeader, avail,haveTotal);
    	}
		
    	
    	avlTV.setText(tipText);
		redeemTV.setText(avl);
		
		new TipPopup(this)
        .setContentView(tipView)
		.setAnchorView(footerView)
        .setPosition(place)
        .setOutsideTouchable(isOutsTouchable)
        .setFocusable(true)
        .setSize(windowWidth, windowHeight)
        .show();
    }

	
	/**
	 * This is the method to capture the back press event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
	    // Back always opens first_screen and finishes this activity instead of returning to the
	    // previous screen.
	    if(keyCode == KeyEvent.KEYCODE_BACK) 
	        { 
	    		//not redirecting to the history back press. We create a new activity
	            Intent i = new Intent(appContext, first_screen.class);
	    		startActivity(i);
	    		finish();
	        }
	    return super.onKeyDown(keyCode, event);
	 }

	
	
    
}
