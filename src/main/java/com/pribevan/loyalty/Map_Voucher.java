/*
 * Shows a filterable map of voucher offers passed in through the launching intent, and lets the
 * user claim one. onCreate splits the "lat_longi" extra into records, fills the parallel _all
 * lists with one index per record, and builds the business-type spinner. Each spinner choice,
 * through RefreshTask, or a late onMapReady runs refreshMap, which resets the map and its
 * listeners, and then addVoucherMarkers, which copies the matching rows into the filtered lists
 * and records in markerIndexMap which row each new marker shows. Info windows, clicks and drags
 * look up their row through markerIndexMap. A confirmed click, or a drop on deleteMarkerButton,
 * runs installVoucher, and an install that returns a commercial ucid chains into
 * startVoucherProcess.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.profiler.MainActivity;
import app.profiler.LoyaltyTask;
import app.profiler.ProfilerInstallTask;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.online_profiler_installation_screen;
import com.pribevan.custom.dialogbox.ActionDialog;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.profiler.commercial.BitmapHelper;
import com.pribevan.profiler.personal.InstallCallback;
import com.pribevan.version.R;
import com.pribevan.MainActivity.ReleaseOnCompletion;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TreeSet;

/**
 * Serves as the map's ready callback, the spinner's selection listener and the InstallCallback
 * handed to InstallController, so install results come back to this activity through
 * onInstallFinished.
 */
public class Map_Voucher extends androidx.fragment.app.FragmentActivity implements AdapterView.OnItemSelectedListener,
        com.google.android.gms.maps.OnMapReadyCallback, InstallCallback{
	TextView busTypeView,userNameView;
	ImageView badgeView,businessLogoView;
	RelativeLayout topBgLayout,type_filter_layout;
	LatLng selectedLatLng;
	ImageButton deleteMarkerButton;
	private com.google.android.gms.maps.GoogleMap googleMap;
	public static String activityValue;
	public static String typeValue;
	/**
	 * Holds the raw "lat_longi" extra. onItemSelected passes it unchanged to the relaunched
	 * activity, so the same records are parsed again there. Because it is static, every instance
	 * of this activity shares it.
	 */
	public static String latLongParam;
	/**
	 * Set from the clicked marker's row in the info window click listener before the confirm
	 * dialog opens, and read by resultHandler when that dialog answers.
	 */
	String selectedUcid="";
	String[] spinnerItems;
	int selectedItemIndex=0;
	/**
	 * Stays 0 until the first position-0 spinner selection has been handled. After that, choosing
	 * position 0 relaunches the activity instead of refreshing in place (see onItemSelected).
	 */
	int firstSelectionFlag=0;
	/**
	 * Read from the "filerOn" extra. The value "yes", which onItemSelected sets when it
	 * relaunches, toggles the filter panel once at the end of onCreate.
	 */
	String filterOnFlag="no";
	String noAddressText="No address found";
	Intent intent;
	Context context;
	String defaultValue = "0";
	String filterValue;
	ArrayList<String> all_voucher_ids = new ArrayList<String>();
	/**
	 * Each list comes as a pair. The _all list holds one entry per record parsed in onCreate and
	 * is not cleared after onCreate fills it. The plain list holds only the rows that match
	 * selectedFilter and is rebuilt by addVoucherMarkers. The lists of each kind stay
	 * index-aligned, so a single row index reads one voucher across all of them.
	 */
	ArrayList<String> ucid_list = new ArrayList<String>();
	ArrayList<String> ucid_list_all = new ArrayList<String>();
	ArrayList<String> coordinate_list = new ArrayList<String>();
	ArrayList<String> coordinate_list_all = new ArrayList<String>();
	/**
	 * Both position lists get the same "lat,lng" text as the coordinate lists. addVoucherMarkers
	 * loops over the size of position_list but parses the text in coordinate_list.
	 */
	ArrayList<String> position_list = new ArrayList<String>();
	ArrayList<String> position_list_all = new ArrayList<String>();
	ArrayList<String> voucher_id_list = new ArrayList<String>();
	ArrayList<String> voucher_id_list_all = new ArrayList<String>();
	ArrayList<String> bus_type_list = new ArrayList<String>();
	ArrayList<String> bus_type_list_all = new ArrayList<String>();
	ArrayList<String> logo_url_list = new ArrayList<String>();
	ArrayList<String> logo_url_list_all = new ArrayList<String>();
	ArrayList<String> desc_color_list = new ArrayList<String>();
	ArrayList<String> desc_color_list_all = new ArrayList<String>();
	ArrayList<String> bgcolor_list = new ArrayList<String>();
	ArrayList<String> bgcolor_list_all = new ArrayList<String>();
	ArrayList<String> voucher_data_list = new ArrayList<String>();
	ArrayList<String> voucher_data_list_all = new ArrayList<String>();
	ArrayList<String> voucher_type_list = new ArrayList<String>();
	ArrayList<String> voucher_type_list_all = new ArrayList<String>();
	ArrayList<String> template_name_list = new ArrayList<String>();
	ArrayList<String> template_name_list_all = new ArrayList<String>();
	ArrayList<String> image_name_list = new ArrayList<String>();
	ArrayList<String> image_name_list_all = new ArrayList<String>();
    private InstallController installController;
    /**
     * The handler is created while the activity object is built on the main thread, so
     * handleMessage runs there and may touch the map and dialogs. It is passed to the ActionDialog
     * in the info window click listener. A message with what 1 closes the open info window and
     * installs the voucher for selectedUcid; other codes are ignored.
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            System.out.println("return valeus."+msg.what);
            switch (msg.what) {
                case 1:
                    System.out.println("return valeus. start get pribevan here");
					// selectedMarker was last set by MarkerInfoAdapter.getInfoWindow, so it is the
					// marker whose info window was drawn most recently.
					selectedMarker.hideInfoWindow();
					installVoucher(selectedUcid);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * InstallController and ProgressController share this field. Each constructor shows a new
     * dialog and stores it here, so the later controller replaces the reference, and any dismiss,
     * show or setMessage call made afterwards acts on the newer dialog.
     */
    ProgressDialog progressDialog;
    private ProgressController progressControllerRef;
	String languageCode;
	ProgressBar progressBar;
	CheckBox dontShowCheckBox;
	RelativeLayout topLayout;
	Typeface regularTypeface;
	Resources resources;
	public SharedPreferences preferences;
	String checkedStatus="";
	String selectedVoucherType;
	String textcolor="";
	com.google.android.gms.maps.model.MarkerOptions markerOptions;
	com.google.android.gms.maps.model.Marker selectedMarker;
	String[] latLngParts;
	String selectedFilter;

    String userKey;
    String commercial_ucid="";
	String[] uniqueFilters;
	Spinner areaSpinner;
	Typeface templateTypeface;
	int[] markerIndexMap;
	/**
	 * markerCount counts markers added over the life of the activity and is never reset.
	 * filteredCount is the row index within the current filtered lists and restarts at 0 on each
	 * rebuild.
	 */
	int markerCount = 0,filteredCount=0;
	ImageView showHideView;
	Animation slideInAnimation,slideOutAnimation;
	/**
	 * s_logo holds the default logo decoded during the latest info window build. loadBusinessLogo
	 * recycles it before it loads a badge.
	 */
	Bitmap s_logo;
	Bitmap roundedDefaultLogo;
	/**
	 * TemplateLoadTask writes this on its background thread and shows it on badgeView in its
	 * onPostExecute. Every task shares this one field.
	 */
	Bitmap templateBitmap =null;
	String templateName="";
	public static String pribevanName="";
	/**
	 * Keyed by marker id. getInfoWindow takes a marker's badge URL from here when an entry exists.
	 * initMap replaces it with a new empty table each time it runs while googleMap is still null.
	 */
	private Hashtable<String, String> imageUrlMap;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	/**
	 * Public and static, so the logo that displayImage last picked outlives this activity instance
	 * and is shared with any later instance.
	 */
	public static Bitmap pribevanLogo;
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageDisplayOptions;
	String imageName="";
	NetworkInfo networkInfo;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity_main_map_vocuher);
        context = this;
		resources = getResources();
		// Loaded once from the app's assets and applied to the guide panel's two texts below.
		regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular.ttf");
		type_filter_layout=(RelativeLayout)findViewById(R.id.type_filter_layout);
		showHideView=(ImageView)findViewById(R.id.showHide);
		slideInAnimation = AnimationUtils.loadAnimation(Map_Voucher.this, R.anim.grow_from_bottomleft_to_topright);
		slideOutAnimation = AnimationUtils.loadAnimation(Map_Voucher.this, R.anim.disappear);
        all_voucher_ids.clear();
        ucid_list.clear();
        coordinate_list.clear();
        position_list.clear();
        voucher_id_list.clear();
        bus_type_list.clear();
        logo_url_list.clear();
        desc_color_list.clear();
        bgcolor_list.clear();
		template_name_list.clear();
		template_name_list_all.clear();
		image_name_list_all.clear();
		image_name_list.clear();
		voucher_type_list.clear();
		// markerIndexMap maps the number parsed from a marker's string, wrapped to its 100 entries,
		// to its row in the filtered lists.
		markerIndexMap=new int[100];
		try {
			languageCode = MainActivity.detectLanguageCode();
		} finally {
			languageCode ="en";
		}
		// The named file "VOUCHER_GUIDE_CHECK", opened with mode 0 (private), replaces the default
		// preferences fetched just before. The checkbox listener below reads and writes this same
		// file.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences = context.getSharedPreferences("VOUCHER_GUIDE_CHECK", 0);
		checkedStatus=preferences.getString("voucher_chked_status", "");
		System.out.println("~ chkbox status."+checkedStatus);
		// The guide panel stays hidden once "voucher_chked_status" holds "checked" (compared
		// ignoring case), or when languageCode is "de". Otherwise it is shown and its checkbox is
		// wired up.
		if(checkedStatus.equalsIgnoreCase("checked")||languageCode.equalsIgnoreCase("de")) {	
			topLayout = (RelativeLayout) findViewById(R.id.top_layout);
			topLayout.setVisibility(View.GONE);
		}else{
			topLayout = (RelativeLayout) findViewById(R.id.top_layout);
			topLayout.setVisibility(View.VISIBLE);
			dontShowCheckBox=(CheckBox)findViewById(R.id.dont_show_chk);
			TextView top_text=(TextView)findViewById(R.id.slid_i_botton);
			TextView chktop_text=(TextView)findViewById(R.id.dont_show_chk);
			top_text.setTypeface(regularTypeface);
			chktop_text.setTypeface(regularTypeface);
			// Only ticking the box is saved. It stores "checked" with commit(), which writes
			// synchronously before the panel is hidden, so later launches skip the panel.
			// Unticking changes nothing.
			dontShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton chkbox, boolean status) {
					if (status) {
						preferences = PreferenceManager.getDefaultSharedPreferences(context);
						preferences = context.getSharedPreferences("VOUCHER_GUIDE_CHECK", 0);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("voucher_chked_status", "checked");
						editor.commit();
						topLayout.setVisibility(View.GONE);
					}
				}
			});
		}
        intent = getIntent();
		// The user's own ucid. ProgressController.startTask sends it with commercial_ucid when it
		// sets up the LoyaltyTask.
		userKey=MainActivity.loadOwnUcid();
        // The launching intent must carry "lat_longi". Calling trim() on a missing extra throws
        // NullPointerException.
        latLongParam = intent.getStringExtra("lat_longi").trim();
        filterOnFlag=intent.getStringExtra("filerOn");
        System.out.println("~ lat long from Map screen: " + latLongParam);
        // Records are separated by "~~/" and the fields of a record by "~#~". Neither separator
        // holds a regex metacharacter, so split matches both literally. The spinner array has one
        // slot per record plus slot 0 for the show-all label.
        String[] latlngParams = latLongParam.split("~~/");
        System.out.println("~~adds0."+latlngParams.length);
		spinnerItems = new String[latlngParams.length+1];
		spinnerItems[0]=context.getResources().getString(R.string.show_all);
        for (int sj=0;sj<latlngParams.length;sj++) {
			// Fields by index: 0 ucid, 1 voucher data, 2 "lat,lng", 3 voucher type, 4 voucher id,
			// 5 business type, which is also the spinner label, 6 business logo value, 7
			// description color, 8 background color. A record with fewer than nine fields throws
			// ArrayIndexOutOfBoundsException in this loop.
			String[] latLongValues = latlngParams[sj].split("~#~");
			ucid_list.add(latLongValues[0].toString());
			coordinate_list.add(latLongValues[2].toString());
			System.out.println("~~ val val."+latLongValues[1]);
			// For TEMPLATE records, field 1 holds two parts joined by "~#": the template name,
			// which picks the background and text style, and then the text to draw, kept as
			// imageName. For example "T05~#Free coffee" gives templateName "T05" and imageName
			// "Free coffee". Any other type keeps field 1 whole as the image name.
			if(latLongValues[3].equalsIgnoreCase("TEMPLATE")){
				String templi_val[]=latLongValues[1].split("~#");
				imageName=templi_val[1];
				templateName=templi_val[0];
				template_name_list.add(templi_val[0]);
				voucher_type_list.add("TEMPLATE");
			}else{
				imageName=latLongValues[1];
				template_name_list.add(latLongValues[1]);
				templateName="";
				voucher_type_list.add("IMAGE");
			}
			System.out.println("~~ alexmtestt."+latLongValues[0].toString()+" - "+ latLongValues[5].toString());
					// The _all lists get the raw fields. addVoucherMarkers filters from these
					// rows, so their order sets the row numbers.
					ucid_list_all.add(latLongValues[0].toString());
					coordinate_list_all.add(latLongValues[2].toString());
					position_list_all.add(latLongValues[2].toString());
					voucher_id_list_all.add(latLongValues[4].toString());
					bus_type_list_all.add(latLongValues[5].toString());
					logo_url_list_all.add(latLongValues[6].toString());
					desc_color_list_all.add(latLongValues[7].toString());
					bgcolor_list_all.add(latLongValues[8].toString());
					voucher_data_list_all.add(latLongValues[1].toString());
					voucher_type_list_all.add(latLongValues[3].toString());
			System.out.println("~~ sn each val."+imageName);
					// refreshMap and addVoucherMarkers clear every filtered list before any marker
					// reads from it, so only the _all appends in this loop decide what the markers
					// show.
					template_name_list.add(templateName);
					template_name_list_all.add(templateName);
					image_name_list_all.add(imageName);
					image_name_list.add(imageName);
			// Slot sj+1 holds this record's business type, and slot 0 holds the show-all label.
			if(latLongValues.length>0)
				spinnerItems[sj+1]=(latLongValues[5].toString());
			if(latLongValues[latLongValues.length - 1]!=null)
				if(!latLongValues[latLongValues.length - 1].equalsIgnoreCase(""))
					{}

			position_list.add("0.0,0.0");


        }
		((com.google.android.gms.maps.MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		deleteMarkerButton = (ImageButton) findViewById(R.id.ibDeleteMarker);
		areaSpinner = (Spinner) findViewById(R.id.area_val);
		System.out.println("~alex activity_val: "+activityValue+" | "+defaultValue+"= | "+filterValue+" | "+latLongParam+" | "+typeValue);

		// sorted, de-duplicated filter entries
		TreeSet<String> set = new TreeSet<String>(Arrays.asList(spinnerItems));
		// Duplicates collapse, so three records of one business type give a single entry. The set
		// sorts by String order, so spinner position 0 holds whichever label sorts first, and
		// onItemSelected treats that position in its own way.
		uniqueFilters = set.toArray(new String[set.size()]);
		System.out.println("~~ unique alex test. "+set);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, uniqueFilters);
		// Drop down layout style
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		areaSpinner.setAdapter(dataAdapter);
		// Once the spinner is laid out it reports its initial selection to onItemSelected, so this
		// registration is what starts the first marker build.
		areaSpinner.setOnItemSelectedListener( this);
		// Each tap flips the filter panel between VISIBLE and INVISIBLE and runs the matching
		// animation. INVISIBLE keeps the panel's layout space.
		showHideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type_filter_layout.getVisibility()==View.VISIBLE){
					type_filter_layout.startAnimation(slideOutAnimation);
					type_filter_layout.setVisibility(View.INVISIBLE);
				}else{
					type_filter_layout.startAnimation(slideInAnimation);
					type_filter_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		// When onItemSelected relaunches with "filerOn" set to "yes", the panel is toggled once,
		// the same way a tap on showHideView would toggle it.
		if(filterOnFlag!=null){
			if(filterOnFlag.equalsIgnoreCase("yes")){
				if (type_filter_layout.getVisibility()==View.VISIBLE){
					type_filter_layout.startAnimation(slideOutAnimation);
					type_filter_layout.setVisibility(View.INVISIBLE);
				}else{
					type_filter_layout.startAnimation(slideInAnimation);
					type_filter_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * The cache budget is one eighth of the app's memory class in MB, converted to bytes, and the
	 * integer division runs first. A 100 MB class gives 12 MB (12582912 bytes), and the memory
	 * cache itself is set 1000000 bytes smaller, at 11582912. Devices below ECLAIR get a fixed 2
	 * MB. The loader runs five threads at priority 3 and serves the newest queued request first
	 * (LIFO).
	 */
	private void initImageLoader() {
		final int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
			int memoryClass = am.getMemoryClass();
			int memCacheSize = memoryClass / 8 * 1024 * 1024;
			memoryCacheSize = memCacheSize;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}

		com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this).threadPoolSize(5).threadPriority(3)
				.memoryCacheSize(memoryCacheSize)
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(memoryCacheSize - 1000000))
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
				.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// ImageLoader.getInstance() returns one shared instance, so this configuration applies to
		// every user of the loader in the app.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}

	/**
	 * Returns true only for status 0. For a non-zero status that isUserRecoverableError rejects, an error
	 * dialog is shown and the activity finishes. Any other non-zero status returns false without a
	 * message.
	 */
	private boolean checkPlayServices() {
		// Status 0 is the Play services success code.
		int status = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (status != 0) {
			if (!com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(status)) {
				Dialog dialog = new MessageDialog(context, null, "Processing Problem", "This device doesn't support Play services, App will not work normally", "Error");
				dialog.show();
				dialog.setCancelable(true);
				((Activity) context).finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the points_marker drawable, decoded anew on every call, whatever view is passed in.
	 */
	public static Bitmap createMarkerBitmap(final Context context,
											final View customView) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.points_marker);
	}
	/**
	 * The previous s_logo is recycled, so no other view may still be drawing that bitmap.
	 * ImageLoader downloads the badge off the main thread, where the map builds its info windows;
	 * on a failure the badge keeps its previous image.
	 */
	private void loadBusinessLogo(String busImage){
			try {
				// MalformedURLException is a subclass of IOException, so a malformed image name is
				// caught by the catch below.
				URL url_aj = new URL(MainActivity.loyaltyUploadUrl + busImage);
				if (s_logo != null) {
					s_logo.recycle();
					s_logo = null;
				}
				new com.pribevan.MainActivity.ImageLoader(context).displayImage(url_aj.toString(), null, badgeView);

			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	/**
	 * Does its work only while googleMap is still null, that is, before onMapReady. It initialises
	 * the image loader, creates a new empty imageUrlMap and takes the shared loader. The inner
	 * test sees the same null, so the toast follows every time. Once the map is ready, all of this
	 * is skipped.
	 */
	private void initMap() {

		if (googleMap == null) {
			initImageLoader();
			imageUrlMap = new Hashtable<String, String>();
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * moveCamera jumps to the point at zoom 15 at once. The two animations follow, and the last
	 * one targets zoom 15 over 2000 ms, so the view settles at the zoom the jump already set.
	 */
	private void moveCameraTo(LatLng latLng) {
		googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng,
				15.0F));
		googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomIn());
		googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(15.0F), 2000,
				null);
	}

	/**
	 * Compares markerPoint with the top-left corner of image on the screen. A hit needs x strictly
	 * within one image width on either side of the left edge, and y strictly between one image
	 * width above the top edge and one image height below it. Example: left 100, top 500 and a
	 * 60x60 image give a hit for x in 41..159 and y in 441..559.
	 */
	private boolean isPointOnMarker(Point markerPoint, ImageView image)
	{
		boolean hitx ,hity;
		
		int[] location = new int[2];
		image.getLocationOnScreen(location);
		Log.e(""," ****** Img x:" + location[0] + " y:" + location[1] +  "    Point x:" + markerPoint.x + "  y:" + markerPoint.y+ " Width:" + image.getWidth() + " Height:"+ image.getHeight());
		
		//*** check horizontal ***
		if(markerPoint.x < location[0] + image.getWidth() && markerPoint.x > location[0] - image.getWidth())
			hitx = true;
		else 
			hitx = false;
		
		//*** check vertical ***
		if(markerPoint.y < location[1] + image.getHeight() && markerPoint.y > location[1] - image.getWidth())
			hity = true;
		else 
			hity = false;
		
		return hitx && hity;
	}

	/**
	 * Resets the drawing state. It removes every marker, empties the filtered lists, then sets up
	 * the UI settings and the click, drag and info window listeners again. It draws no markers, so
	 * callers follow it with addVoucherMarkers. While googleMap is still null, setMapType throws,
	 * the catch below absorbs it, and nothing after that point runs.
	 */
	public void refreshMap() {
		
		if(googleMap != null)
			googleMap.clear();
		 image_name_list.clear();
		 template_name_list.clear();
		 voucher_type_list.clear();
		 voucher_data_list.clear();
		 ucid_list.clear();
	        voucher_id_list.clear();
	        bus_type_list.clear();
	        logo_url_list.clear();
	        desc_color_list.clear();
	        bgcolor_list.clear();
	        position_list.clear();
	        coordinate_list.clear();
		initMap();
		try {	
			googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
			// Without fine location the next call is skipped.
			if (androidx.core.content.ContextCompat.checkSelfPermission(this,"android.permission.ACCESS_FINE_LOCATION")==android.content.pm.PackageManager.PERMISSION_GRANTED) {
				googleMap.setMyLocationEnabled(true);
			}
		    // Zoom buttons, the my-location button, the compass and rotate and zoom gestures are
		    // switched on again on every refresh.
		    googleMap.getUiSettings().setZoomControlsEnabled(true);
		    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		    googleMap.getUiSettings().setCompassEnabled(true);
		    googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setZoomGesturesEnabled(true);
			googleMap.setOnInfoWindowClickListener(new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {

					// The marker's string, with every "m" removed, must parse as an int, or
					// NumberFormatException is thrown. That number, wrapped to markerIndexMap's size,
					// indexes markerIndexMap, and the value found there is the row in the filtered
					// lists.
					String activity_val_1 = marker.getId().replace("m", "");
					int g=Integer.parseInt(activity_val_1) % markerIndexMap.length;
					System.out.println("~activity_val: " + markerIndexMap[g]);
					System.out.println("~~ marker ucid." + ucid_list.get(markerIndexMap[g]));
					selectedUcid= "";
					selectedUcid=ucid_list.get(markerIndexMap[g]);
					// Only an active network that is connected, with Play services available,
					// opens the confirm dialog, and that dialog gets resultHandler. With no active
					// network an error dialog is shown. With an active network that is not
					// connected, or with Play services unavailable, no confirm dialog opens.
					ConnectivityManager connectivityManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
					networkInfo = connectivityManager.getActiveNetworkInfo();
					if (networkInfo!=null) {
						if(networkInfo.isConnected()) {
							if (checkPlayServices()) {
								Dialog dialog=new ActionDialog(context,null,context.getResources().getString(R.string.get_cupon), context.getResources().getString(R.string.u_want_this_voc),"get_business_pribevan",resultHandler);
								dialog.show();
								dialog.setCancelable(true);
							}
						}
					}
					else
					{
						Dialog dialog = new MessageDialog(Map_Voucher.this.context, null, context.getResources().getString(R.string.msg_proces_problem),context.getResources().getString(R.string.body_connecting_msg)+"\n"+context.getResources().getString(R.string.body_connecting_msgs), "error");
						dialog.show();
						dialog.setCancelable(true);
					}
				}
			});
			// Dragging works as a gesture; it does not move vouchers. While a marker is dragged,
			// the delete button shows circlelayol when the marker is over it and circlelayol_b
			// otherwise. A release over the button installs that voucher, and every release puts
			// the marker back at its stored coordinates.
			googleMap.setOnMarkerDragListener(new com.google.android.gms.maps.GoogleMap.OnMarkerDragListener() {
				
				@Override
				public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker arg0) {
					Point markerPoint = googleMap.getProjection().toScreenLocation(arg0.getPosition());
					// Maps the marker's id to its row in the same way as the info window click
					// listener.
					String sub_str = arg0.getId().replace("m", "");

					int f=Integer.parseInt(sub_str) % markerIndexMap.length;
					if (Map_Voucher.this.isPointOnMarker(markerPoint, deleteMarkerButton)) {
						System.out.println("Find the ucid id0 " + ucid_list.get(markerIndexMap[f])+" - "+voucher_id_list.get(markerIndexMap[f]));
						installVoucher(ucid_list.get(markerIndexMap[f]));

					}
						
					// coordinate_list holds "lat,lng" text such as "12.97,77.59", which becomes
					// LatLng(12.97, 77.59), so the dropped marker returns to the spot where
					// addVoucherMarkers placed it.
					String loc = coordinate_list.get(markerIndexMap[f]);
					String points[] = loc.split(",");
					System.out.println("Find the ucid id1 " + ucid_list.get(markerIndexMap[f])+" - "+voucher_id_list.get(markerIndexMap[f]));
					arg0.setPosition(new LatLng(Double.parseDouble(points[0]), Double.parseDouble(points[1])));
					
				}
				
				@Override
				public void onMarkerDragStart(com.google.android.gms.maps.model.Marker arg0) {
					selectedLatLng = arg0.getPosition();
				}

				@Override
				public void onMarkerDrag(com.google.android.gms.maps.model.Marker arg0) {

					Point markerPoint = googleMap.getProjection().toScreenLocation(arg0.getPosition());
					if(Map_Voucher.this.isPointOnMarker(markerPoint, deleteMarkerButton))
						deleteMarkerButton.setImageResource(R.drawable.circlelayol);
					else
						deleteMarkerButton.setImageResource(R.drawable.circlelayol_b);
					
				}
			});
			// A new adapter is set on each refresh. Each adapter inflates its own
			// map_voucher_offer view once and reuses it for every info window it builds.
			if(googleMap!=null){
				googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the whole info window frame because getInfoWindow returns a view, so the map does not
	 * ask getInfoContents for content. The map draws the returned view once as a still image, so
	 * content that arrives later shows only after showInfoWindow asks for the window again.
	 */
	private class MarkerInfoAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {
		/**
		 * Inflated once when the adapter is created. Every getInfoWindow call fills and returns
		 * this same view, so any field not set again keeps whatever the previous marker left in
		 * it.
		 */
		private View infoView = getLayoutInflater().inflate(R.layout.map_voucher_offer, null);
		@Override
		public View getInfoWindow(com.google.android.gms.maps.model.Marker markers) {
			// Kept for resultHandler, which hides this marker's window before it installs the
			// voucher.
			selectedMarker=markers;
			String imageUrl=null;
					if(markers.getId()!=null) {
						if(imageUrlMap!=null) {
							if (imageUrlMap.size() > 0) {
								if (imageUrlMap.get(markers.getId()) != null) {
									if (imageUrlMap.get(markers.getId()) != null) {
										imageUrl = imageUrlMap.get(markers.getId());
										System.out.println("~activity_val.url. " + imageUrl);
									}
								}
							}
						}

					}


			badgeView = (ImageView) infoView.findViewById(R.id.badge);
			busTypeView = (TextView) infoView.findViewById(R.id.bus_type_tv);
			topBgLayout = (RelativeLayout) infoView.findViewById(R.id.top_bg_layout);
			// A default logo is decoded and rounded afresh on each call and shown until
			// displayImage replaces it. The previous s_logo reference is overwritten here.
			s_logo = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_logo));
			roundedDefaultLogo = BitmapHelper.getRoundedBitmap(s_logo);
			progressBar=(ProgressBar)infoView.findViewById(R.id.t_progress);
			businessLogoView = (ImageView) infoView.findViewById(R.id.business_logo);
			businessLogoView.setImageBitmap(roundedDefaultLogo);
			userNameView = (TextView) infoView.findViewById(R.id.user_tv);
			String activity_val_1 = markers.getId().replace("m", "");
			// Markers come only from addVoucherMarkers, after googleMap.clear(), so the row found
			// here indexes the current filtered lists that are read below.
			int g=Integer.parseInt(activity_val_1) % markerIndexMap.length;

			System.out.println("~~alexmorgan...iiialex. " + g + "      " + markerIndexMap[g]);
			// bgcolor_list holds a color string such as "#ffffff". Color.parseColor throws
			// IllegalArgumentException for any text it cannot parse.
			topBgLayout.setBackgroundColor(Color.parseColor(bgcolor_list.get(markerIndexMap[g]).toString()));

			System.out.println("~~bustypeArrayVal. " + g + " - " +markerIndexMap[g]+" - "+bus_type_list.get(markerIndexMap[g]).toString() + " - " + bus_type_list.get(markerIndexMap[g]).toString());
			busTypeView.setText(bus_type_list.get(markerIndexMap[g]).toString());
			selectedVoucherType=voucher_data_list.get(markerIndexMap[g]);
			// Fills the business logo and the name line from the row's logo value, ucid and
			// description color.
			displayImage(logo_url_list.get(markerIndexMap[g]).toString(),ucid_list.get(markerIndexMap[g]).toString(),desc_color_list.get(markerIndexMap[g]).toString());
			// If the image URL is neither "null" nor empty, the loader fills badgeView. Otherwise
			// the voucher type decides. IMAGE downloads loyaltyUploadUrl plus the image name into
			// badgeView. Any other type renders the template in the background.
			if(imageUrl != null )
			{
				if(!imageUrl.equalsIgnoreCase("null")&&!imageUrl.equalsIgnoreCase(""))
				{
						imageLoader.displayImage(imageUrl, badgeView, imageDisplayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								// refresh the info window once the image has loaded
								MarkerInfoAdapter.this.getInfoContents(markers);
							}
						});
				}
				else
				{
					// g1 is the same row as g, worked out again from the same marker id.
					int g1=Integer.parseInt(markers.getId().replace("m", "")) % markerIndexMap.length;
					System.out.println("~~alexmorgan...iiialex. " + g1 + "  -" + markerIndexMap[g1]);
					if (voucher_type_list.get(markerIndexMap[g1]).equalsIgnoreCase("IMAGE")) {
						System.out.println("~~alexmorgan...i "+ucid_list.get(markerIndexMap[g1])+" - "+voucher_id_list.get(markerIndexMap[g1])+" - "+bus_type_list.get(markerIndexMap[g1])+" - "+logo_url_list.get(markerIndexMap[g1])+" - "+voucher_type_list.get(markerIndexMap[g1])+" - "+desc_color_list.get(markerIndexMap[g1])+" - "+markerIndexMap[g1]+" - "+voucher_type_list.size()+" - "+template_name_list.get(markerIndexMap[g1])+" - "+image_name_list.get(markerIndexMap[g1]));
						loadBusinessLogo(image_name_list.get(markerIndexMap[g1]).toString());

						// A WRAP_CONTENT height lets the badge take the downloaded image's height.
						// The template branch leaves the layout params unchanged.
						ViewGroup.LayoutParams params = badgeView.getLayoutParams();
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						badgeView.setLayoutParams(params);
						badgeView.setVisibility(View.VISIBLE);
					} else{
						// A new task starts on every info window build. Its result goes into the
						// shared templateBitmap and reaches badgeView in onPostExecute, after this
						// view has already been returned to the map.
						new TemplateLoadTask(template_name_list.get(markerIndexMap[g1]), image_name_list.get(markerIndexMap[g1])).execute();
						System.out.println("~~alexmorgan...t "+ucid_list.get(markerIndexMap[g1])+" - "+voucher_id_list.get(markerIndexMap[g1])+" - "+bus_type_list.get(markerIndexMap[g1])+" - "+logo_url_list.get(markerIndexMap[g1])+" - "+voucher_type_list.get(markerIndexMap[g1])+" - "+desc_color_list.get(markerIndexMap[g1])+" - "+g1+" - "+template_name_list_all.get(markerIndexMap[g1])+" - "+template_name_list.get(markerIndexMap[g1])+" - "+image_name_list.get(markerIndexMap[g1]));

					}
					}
				
			}
			else
			{
				int g2=Integer.parseInt(markers.getId().replace("m", "")) % markerIndexMap.length;
				System.out.println("~~alexmorgan...iiialex. " + g2 + "  -" + markerIndexMap[g2]);

				if (voucher_type_list.get(markerIndexMap[g2]).equalsIgnoreCase("IMAGE")) {
					System.out.println("~~alexmorgan...i "+ucid_list.get(markerIndexMap[g2])+" - "+voucher_id_list.get(markerIndexMap[g2])+" - "+bus_type_list.get(markerIndexMap[g2])+" - "+logo_url_list.get(markerIndexMap[g2])+" - "+voucher_type_list.get(markerIndexMap[g2])+" - "+desc_color_list.get(markerIndexMap[g2])+" - "+markerIndexMap[g2]+" - "+voucher_type_list.size()+" - "+template_name_list.get(markerIndexMap[g2])+" - "+image_name_list.get(markerIndexMap[g2]));
					loadBusinessLogo(image_name_list.get(markerIndexMap[g2]).toString());

					ViewGroup.LayoutParams params = badgeView.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					badgeView.setLayoutParams(params);
					badgeView.setVisibility(View.VISIBLE);
				} else{
					new TemplateLoadTask(template_name_list.get(markerIndexMap[g2]), image_name_list.get(markerIndexMap[g2])).execute();
					System.out.println("~~alexmorgan...t "+ucid_list.get(markerIndexMap[g2])+" - "+voucher_id_list.get(markerIndexMap[g2])+" - "+bus_type_list.get(markerIndexMap[g2])+" - "+logo_url_list.get(markerIndexMap[g2])+" - "+voucher_type_list.get(markerIndexMap[g2])+" - "+desc_color_list.get(markerIndexMap[g2])+" - "+g2+" - "+template_name_list_all.get(markerIndexMap[g2])+" - "+template_name_list.get(markerIndexMap[g2])+" - "+image_name_list.get(markerIndexMap[g2]));

				}
				
			}
			// Returning the filled view, rather than null, makes the map use this full frame
			// instead of its default window.
			return infoView;
		}

		/**
		 * Acts as the refresh hook for the image listener above. If this marker's window is open,
		 * showInfoWindow makes the map call getInfoWindow again and redraw the window with the
		 * loaded image.
		 */
		@Override
		public View getInfoContents(com.google.android.gms.maps.model.Marker markers) {
			if (markers != null && markers.isInfoWindowShown()) {
				markers.showInfoWindow();
			}
	    	return null;
		}
	}
	/**
	 * Sets the business logo. A non-blank summary is appended after a dot, as baseUrl +
	 * "/business/my_profiler/upload/" + leader_ucid + "." + summary, so ucid "AB12" with "png"
	 * requests .../upload/AB12.png. A summary of "NO" or blank (after trim, any case) picks a
	 * bundled logo instead. Every exception, including a bad desc_color or URL, is swallowed, and
	 * the views keep whatever was set before it.
	 */
	public void displayImage(String summary,String leader_ucid,String desc_color){

		try{
			System.out.println("~~~ inside display_image method."+MainActivity.baseUrl+"/business/my_profiler/upload/"+leader_ucid+"."+summary);
			if((summary.trim().equalsIgnoreCase("NO")||summary.trim().equalsIgnoreCase("")))
			{
				// PRIBEVAN12 gets its own bundled logo and clears pribevanName. Other leaders get
				// default_logo, and the name is shown only when pribevanName is not blank.
				if(leader_ucid.equalsIgnoreCase("PRIBEVAN12")){
					pribevanLogo = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.pribevan12));
					pribevanName="";
				}else {
					pribevanLogo = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_logo));
					if(!pribevanName.trim().equals("")){
						userNameView.setText(pribevanName);
						userNameView.setTextColor(Color.parseColor(desc_color));
					}
				}
				businessLogoView.setImageBitmap(pribevanLogo);
				businessLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
			}else{

				// The bar is shown and hidden within this same call, around the request passed to
				// the loader.
				progressBar.setVisibility(View.VISIBLE);
				String img_url=MainActivity.baseUrl + "/business/my_profiler/upload/" + leader_ucid + "." + summary;
				System.out.println("~~map voc img url."+img_url);
				URL url_aj = new URL(img_url);
				new com.pribevan.MainActivity.ImageLoader(context).displayImage(url_aj.toString(), null, businessLogoView);
				businessLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}catch(Exception e){}
	}


	/**
	 * Downloads a template background and draws the voucher text on it. The first constructor
	 * argument is the template name, which picks the file and the style; the second is the text to
	 * draw. The download runs on a background thread, while onPreExecute and onPostExecute run on
	 * the main thread and show, then hide, progressBar.
	 */
	private class TemplateLoadTask extends AsyncTask<String, Void, String> {
		Bitmap im_bit;
		String tempColor;
		String bgImage;
		public TemplateLoadTask(String t_color,String img) {
			this.tempColor=t_color;
			this.bgImage=img;
		}
		@Override
		protected String doInBackground(String... arg0) {
			// The file name is the template name plus ".jpg", so template "T05" requests
			// .../business/images/posTemplate/T05.jpg from the host value.
			String image = app.profiler.MainActivity.host("https://vouchers.example") + "/business/images/posTemplate/" + tempColor + ".jpg";
			// The typeface and the text color go into shared fields on the background thread and
			// are handed to drawTemplateText. That method picks its paint color from the template
			// id.
			templateTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/WetinCaroWant.ttf");
					textcolor = "#d34040";

					System.out.print("Chris Dale testing" + image);


			try {
				URL url = new URL(image);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();

				// decodeStream reads the response body. templateBitmap is replaced by a copy with
				// the text drawn on it, and the downloaded im_bit is left unchanged.
				im_bit = BitmapFactory.decodeStream(conn.getInputStream());
				if (templateBitmap != null)
					templateBitmap = null;
				templateBitmap = drawTemplateText(Map_Voucher.this.context, im_bit, bgImage, templateTypeface, textcolor, tempColor);
				return "Executed";
			} catch (IOException e) {
				e.printStackTrace();
				return "Error";
			}

			}


		@Override
		protected void onPostExecute(String result) {
			System.out.print("Chris Dale testing" + result);
			// Both sides are the same compile-time literal from this class, so the identity
			// comparison matches the "Executed" returned above. A result string built at run time
			// would not match.
			if (result == "Executed") {
				if (templateBitmap != null) {
					badgeView.setImageBitmap(templateBitmap);
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Returns a mutable copy of imBit with gTitle wrapped and centred inside a text box whose
	 * color, width and vertical position depend on temp_id, and imBit itself is not modified. Text
	 * size and padding scale with screen density, but the fixed pixel offsets in the position
	 * table below do not.
	 */
	public Bitmap drawTemplateText(Context context,Bitmap imBit,String gTitle,Typeface tTypeface,String tcolor,String temp_id){
		System.out.println("~ alexdsfls."+gTitle+", "+tTypeface.toString()+", "+tcolor+", "+temp_id);
		float scale = context.getResources().getDisplayMetrics().density;
		// A Canvas can draw only into a mutable bitmap, so the copy asks for one.
		Bitmap bitmap = imBit.copy(imBit.getConfig(), true);

		Canvas canvas = new Canvas(bitmap);

		// new antialiased Paint
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTypeface(tTypeface);
		// text color per template; unknown templates keep the default paint color
		if(temp_id.equalsIgnoreCase("T01"))
			paint.setColor(Color.parseColor("#341f17"));
		else if(temp_id.equalsIgnoreCase("T02"))
			paint.setColor(Color.parseColor("#ab152a"));
		else if(temp_id.equalsIgnoreCase("T03"))
			paint.setColor(Color.parseColor("#6e3c58"));
		else if(temp_id.equalsIgnoreCase("T04"))
			paint.setColor(Color.parseColor("#e5174d"));
		else if(temp_id.equalsIgnoreCase("T05"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T06"))
			paint.setColor(Color.parseColor("#c11656"));
		else if(temp_id.equalsIgnoreCase("T07"))
			paint.setColor(Color.parseColor("#ffea00"));
		else if(temp_id.equalsIgnoreCase("T08"))
			paint.setColor(Color.parseColor("#ec284c"));
		else if(temp_id.equalsIgnoreCase("T09"))
			paint.setColor(Color.parseColor("#db5131"));
		else if(temp_id.equalsIgnoreCase("T10"))
			paint.setColor(Color.parseColor("#cc2626"));
		else if(temp_id.equalsIgnoreCase("T11"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T12"))
			paint.setColor(Color.parseColor("#7e23a4"));
		else if(temp_id.equalsIgnoreCase("T13"))
			paint.setColor(Color.parseColor("#db166e"));
		else if(temp_id.equalsIgnoreCase("T14"))
			paint.setColor(Color.parseColor("#ffea3d"));
		else if(temp_id.equalsIgnoreCase("T15"))
			paint.setColor(Color.parseColor("#f8ff2c"));
		else if(temp_id.equalsIgnoreCase("T16"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T17"))
			paint.setColor(Color.parseColor("#db5131"));
		else if(temp_id.equalsIgnoreCase("T18"))
			paint.setColor(Color.parseColor("#b33922"));
		else if(temp_id.equalsIgnoreCase("T19"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T20"))
			paint.setColor(Color.parseColor("#dbe12b"));
		else if(temp_id.equalsIgnoreCase("T21"))
			paint.setColor(Color.parseColor("#ffd02c"));
		else if(temp_id.equalsIgnoreCase("T22"))
			paint.setColor(Color.parseColor("#b70000"));
		else if(temp_id.equalsIgnoreCase("T23"))
			paint.setColor(Color.parseColor("#159b54"));
		else if(temp_id.equalsIgnoreCase("T24"))
			paint.setColor(Color.parseColor("#600300"));
		else if(temp_id.equalsIgnoreCase("T25"))
			paint.setColor(Color.parseColor("#bd3b3b"));
		else if(temp_id.equalsIgnoreCase("T26"))
			paint.setColor(Color.parseColor("#3b0e1e"));
		else if(temp_id.equalsIgnoreCase("T27"))
			paint.setColor(Color.parseColor("#eeb722"));
		else if(temp_id.equalsIgnoreCase("T28"))
			paint.setColor(Color.parseColor("#e8fff1"));
		else if(temp_id.equalsIgnoreCase("T29"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T30"))
			paint.setColor(Color.parseColor("#2a2a2a"));
		else if(temp_id.equalsIgnoreCase("T31"))
			paint.setColor(Color.parseColor("#1a2627"));
		else if(temp_id.equalsIgnoreCase("T32"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T33"))
			paint.setColor(Color.parseColor("#d0975c"));
		else if(temp_id.equalsIgnoreCase("T34"))
			paint.setColor(Color.parseColor("#fefb01"));
		else if(temp_id.equalsIgnoreCase("T35"))
			paint.setColor(Color.parseColor("#ffea60"));
		else if(temp_id.equalsIgnoreCase("T36"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T37"))
			paint.setColor(Color.parseColor("#212121"));
		else if(temp_id.equalsIgnoreCase("T38"))
			paint.setColor(Color.parseColor("#fe6648"));
		else if(temp_id.equalsIgnoreCase("T39"))
			paint.setColor(Color.parseColor("#363e45"));
		else if(temp_id.equalsIgnoreCase("T40"))
			paint.setColor(Color.parseColor("#19a377"));
		else if(temp_id.equalsIgnoreCase("T41"))
			paint.setColor(Color.parseColor("#218e57"));
		else if(temp_id.equalsIgnoreCase("T42"))
			paint.setColor(Color.parseColor("#c0175a"));
		else if(temp_id.equalsIgnoreCase("T43"))
			paint.setColor(Color.parseColor("#1daf7a"));
		else if(temp_id.equalsIgnoreCase("T44"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T45"))
			paint.setColor(Color.parseColor("#2f2f2f"));
		else if(temp_id.equalsIgnoreCase("T46"))
			paint.setColor(Color.parseColor("#c34422"));
		else if(temp_id.equalsIgnoreCase("T47"))
			paint.setColor(Color.parseColor("#b92343"));
		else if(temp_id.equalsIgnoreCase("T48"))
			paint.setColor(Color.parseColor("#2c2c2c"));
		else if(temp_id.equalsIgnoreCase("T49"))
			paint.setColor(Color.parseColor("#ae3a3d"));
		else if(temp_id.equalsIgnoreCase("T50"))
			paint.setColor(Color.parseColor("#e31772"));
		else if(temp_id.equalsIgnoreCase("T51"))
			paint.setColor(Color.parseColor("#ff5104"));
		else if(temp_id.equalsIgnoreCase("T52"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T53"))
			paint.setColor(Color.parseColor("#a730ce"));
		else if(temp_id.equalsIgnoreCase("T54"))
			paint.setColor(Color.parseColor("#c53158"));
		else if(temp_id.equalsIgnoreCase("T55"))
			paint.setColor(Color.parseColor("#ffa626"));
		else if(temp_id.equalsIgnoreCase("T56"))
			paint.setColor(Color.parseColor("#292929"));
		else if(temp_id.equalsIgnoreCase("T57"))
			paint.setColor(Color.parseColor("#37543c"));
		else if(temp_id.equalsIgnoreCase("T58"))
			paint.setColor(Color.parseColor("#3780c4"));
		else if(temp_id.equalsIgnoreCase("T59"))
			paint.setColor(Color.parseColor("#a61e50"));
		else if(temp_id.equalsIgnoreCase("T60"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T61"))
			paint.setColor(Color.parseColor("#866544"));
		else if(temp_id.equalsIgnoreCase("T62"))
			paint.setColor(Color.parseColor("#d25515"));
		else if(temp_id.equalsIgnoreCase("T63"))
			paint.setColor(Color.parseColor("#00ff9c"));
		else if(temp_id.equalsIgnoreCase("T64"))
			paint.setColor(Color.parseColor("#292929"));
		else if(temp_id.equalsIgnoreCase("T65"))
			paint.setColor(Color.parseColor("#ffea00"));
		else if(temp_id.equalsIgnoreCase("T66"))
			paint.setColor(Color.parseColor("#343434"));
		else if(temp_id.equalsIgnoreCase("T67"))
			paint.setColor(Color.parseColor("#cf1d54"));
		else if(temp_id.equalsIgnoreCase("T68"))
			paint.setColor(Color.parseColor("#fff000"));
		else if(temp_id.equalsIgnoreCase("T69"))
			paint.setColor(Color.parseColor("#b71616"));
		else if(temp_id.equalsIgnoreCase("T70"))
			paint.setColor(Color.parseColor("#cd3309"));
		else if(temp_id.equalsIgnoreCase("T71"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T72"))
			paint.setColor(Color.parseColor("#c2421b"));
		else if(temp_id.equalsIgnoreCase("T73"))
			paint.setColor(Color.parseColor("#fcff00"));
		else if(temp_id.equalsIgnoreCase("T74"))
			paint.setColor(Color.parseColor("#2f2f2e"));
		else if(temp_id.equalsIgnoreCase("T75"))
			paint.setColor(Color.parseColor("#fff600"));
		else if(temp_id.equalsIgnoreCase("T76"))
			paint.setColor(Color.parseColor("#d8ff00"));
		else if(temp_id.equalsIgnoreCase("T77"))
			paint.setColor(Color.parseColor("#1c855c"));
		else if(temp_id.equalsIgnoreCase("T78"))
			paint.setColor(Color.parseColor("#47ab61"));
		else if(temp_id.equalsIgnoreCase("T79"))
			paint.setColor(Color.parseColor("#47ab61"));
		else if(temp_id.equalsIgnoreCase("T80"))
			paint.setColor(Color.parseColor("#6c7600"));
		else if(temp_id.equalsIgnoreCase("T81"))
			paint.setColor(Color.parseColor("#2f2e2e"));
		else if(temp_id.equalsIgnoreCase("T82"))
			paint.setColor(Color.parseColor("#2f2e2e"));
		else if(temp_id.equalsIgnoreCase("T83"))
			paint.setColor(Color.parseColor("#113f42"));
		else if(temp_id.equalsIgnoreCase("T84"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T85"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T86"))
			paint.setColor(Color.parseColor("#d02a55"));
		else if(temp_id.equalsIgnoreCase("T87"))
			paint.setColor(Color.parseColor("#27ffbf"));
		else if(temp_id.equalsIgnoreCase("T88"))
			paint.setColor(Color.parseColor("#575e05"));
		else if(temp_id.equalsIgnoreCase("T89")||temp_id.equalsIgnoreCase("T90"))
			paint.setColor(Color.parseColor("#475761"));
		else if(temp_id.equalsIgnoreCase("T91"))
			paint.setColor(Color.parseColor("#37a4ae"));
		else if(temp_id.equalsIgnoreCase("T92"))
			paint.setColor(Color.parseColor("#ffc443"));
		else if(temp_id.equalsIgnoreCase("T93"))
			paint.setColor(Color.parseColor("#870cba"));
		else if(temp_id.equalsIgnoreCase("T94"))
			paint.setColor(Color.parseColor("#a5102f"));
		else if(temp_id.equalsIgnoreCase("T95"))
			paint.setColor(Color.parseColor("#269b84"));
		else if(temp_id.equalsIgnoreCase("T96"))
			paint.setColor(Color.parseColor("#503d1a"));
		else if(temp_id.equalsIgnoreCase("T97"))
			paint.setColor(Color.parseColor("#475761"));
		else if(temp_id.equalsIgnoreCase("T98"))
			paint.setColor(Color.parseColor("#475761"));
		else if(temp_id.equalsIgnoreCase("T99"))
			paint.setColor(Color.parseColor("#37a4ae"));
		else if(temp_id.equalsIgnoreCase("T100"))
			paint.setColor(Color.parseColor("#ffc443"));
		else if(temp_id.equalsIgnoreCase("T101"))
			paint.setColor(Color.parseColor("#870cba"));
		else if(temp_id.equalsIgnoreCase("T102"))
			paint.setColor(Color.parseColor("#a5102f"));
		else if(temp_id.equalsIgnoreCase("T103"))
			paint.setColor(Color.parseColor("#269b84"));
		else if(temp_id.equalsIgnoreCase("T104"))
			paint.setColor(Color.parseColor("#503d1a"));
		else if(temp_id.equalsIgnoreCase("T105"))
			paint.setColor(Color.parseColor("#b0322a"));
		else if(temp_id.equalsIgnoreCase("T106"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T107"))
			paint.setColor(Color.parseColor("#385a79"));
		else if(temp_id.equalsIgnoreCase("T108"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T109"))
			paint.setColor(Color.parseColor("#42555f"));
		else if(temp_id.equalsIgnoreCase("T110"))
			paint.setColor(Color.parseColor("#e12525"));
		else if(temp_id.equalsIgnoreCase("T111"))
			paint.setColor(Color.parseColor("#bc1358"));
		else if(temp_id.equalsIgnoreCase("T112"))
			paint.setColor(Color.parseColor("#cb2228"));
		else if(temp_id.equalsIgnoreCase("T113"))
			paint.setColor(Color.parseColor("#2a2a2a"));
		else if(temp_id.equalsIgnoreCase("T114"))
			paint.setColor(Color.parseColor("#db2f35"));
		else if(temp_id.equalsIgnoreCase("T115"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T116"))
			paint.setColor(Color.parseColor("#bc2958"));
		else if(temp_id.equalsIgnoreCase("T117"))
			paint.setColor(Color.parseColor("#282828"));
		else if(temp_id.equalsIgnoreCase("T118"))
			paint.setColor(Color.parseColor("#ffde00"));
		else if(temp_id.equalsIgnoreCase("T119"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T120"))
			paint.setColor(Color.parseColor("#d27e1c"));
		else if(temp_id.equalsIgnoreCase("T121"))
			paint.setColor(Color.parseColor("#353535"));
		else if(temp_id.equalsIgnoreCase("T122"))
			paint.setColor(Color.parseColor("#981940"));
		else if(temp_id.equalsIgnoreCase("T123"))
			paint.setColor(Color.parseColor("#981940"));
		else if(temp_id.equalsIgnoreCase("T124"))
			paint.setColor(Color.parseColor("#434343"));
		else if(temp_id.equalsIgnoreCase("T125"))
			paint.setColor(Color.parseColor("#1c9675"));
		else if(temp_id.equalsIgnoreCase("T126"))
			paint.setColor(Color.parseColor("#de2156"));
		else if(temp_id.equalsIgnoreCase("T127"))
			paint.setColor(Color.parseColor("#444444"));
		else if(temp_id.equalsIgnoreCase("T128"))
			paint.setColor(Color.parseColor("#be6116"));
		else if(temp_id.equalsIgnoreCase("T129"))
			paint.setColor(Color.parseColor("#2a2a2a"));
		else if(temp_id.equalsIgnoreCase("T130"))
			paint.setColor(Color.parseColor("#375f90"));
		else if(temp_id.equalsIgnoreCase("T131"))
			paint.setColor(Color.parseColor("#1b9e62"));
		else if(temp_id.equalsIgnoreCase("T132"))
			paint.setColor(Color.parseColor("#d48d1d"));
		else if(temp_id.equalsIgnoreCase("T133"))
			paint.setColor(Color.parseColor("#1c9675"));
		else if(temp_id.equalsIgnoreCase("T134"))
			paint.setColor(Color.parseColor("#cc2665"));
		else if(temp_id.equalsIgnoreCase("T135"))
			paint.setColor(Color.parseColor("#3c4345"));
		else if(temp_id.equalsIgnoreCase("T136"))
			paint.setColor(Color.parseColor("#000000"));
		else if(temp_id.equalsIgnoreCase("T137"))
			paint.setColor(Color.parseColor("#2f2f2f"));
		else if(temp_id.equalsIgnoreCase("T138"))
			paint.setColor(Color.parseColor("#ffea00"));
		else if(temp_id.equalsIgnoreCase("T139"))
			paint.setColor(Color.parseColor("#383838"));
		else if(temp_id.equalsIgnoreCase("T140"))
			paint.setColor(Color.parseColor("#383838"));
		else if(temp_id.equalsIgnoreCase("T141"))
			paint.setColor(Color.parseColor("#c23e3f"));
		else if(temp_id.equalsIgnoreCase("T142"))
			paint.setColor(Color.parseColor("#ffffff"));
		else if(temp_id.equalsIgnoreCase("T143"))
			paint.setColor(Color.parseColor("#ac602e"));
		else if(temp_id.equalsIgnoreCase("T144"))
			paint.setColor(Color.parseColor("#ffffff"));
		// text size in pixels
		paint.setTextSize((int) (18 * scale));
		// White shadow with a 1 px radius, offset 1 px downward, drawn under the text for every
		// template.
		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

		// set text width to canvas width minus 16dp padding
		int textWidth = canvas.getWidth() - (int) (16 * scale);
		// Example at density 2 on an image 600 px wide: the base width is 600 - 32 = 568. T01 and
		// T05 keep three quarters, 568 - 142 = 426. T14 keeps two thirds, 568 - 189 = 379. The
		// listed group keeps half, 284, and every other template keeps 568.
		if(temp_id.equalsIgnoreCase("T01")||temp_id.equalsIgnoreCase("T05"))
			textWidth =textWidth-(textWidth/4);
		else if(temp_id.equalsIgnoreCase("T14"))
			textWidth =textWidth-(textWidth/3);
		else if(temp_id.equalsIgnoreCase("T02")||temp_id.equalsIgnoreCase("T15")||temp_id.equalsIgnoreCase("T19")
				||temp_id.equalsIgnoreCase("T20")||temp_id.equalsIgnoreCase("T22")||temp_id.equalsIgnoreCase("T23")
				||temp_id.equalsIgnoreCase("T24")||temp_id.equalsIgnoreCase("T28")||temp_id.equalsIgnoreCase("T32")
				||temp_id.equalsIgnoreCase("T34")||temp_id.equalsIgnoreCase("T40")||temp_id.equalsIgnoreCase("T57")
				||temp_id.equalsIgnoreCase("T61")||temp_id.equalsIgnoreCase("T67"))
			textWidth =textWidth-(textWidth/2);
		// Line spacing multiplier 1.0, no extra spacing and no font padding. Lines wrap at
		// textWidth, and each line is centred within that width.
		StaticLayout layout;
		// init StaticLayout for text
		 layout = new StaticLayout(gTitle, paint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

		// get height of multiline text
		int textHeight = layout.getHeight();

		// get position of text's top left corner
		float x = (bitmap.getWidth() - textWidth) / 2;
		// x is the left edge that centres the box. Subtraction and halving happen in ints before
		// the conversion to float, so (600 - 426) / 2 gives 87.
		float y = (bitmap.getHeight() - textHeight) / 3;

		// textPosition is the top edge of the text box. Most templates take a fraction of the free
		// height, which is the bitmap height minus the text height, using integer division: with
		// 400 and 72, /2 gives 164, /3 gives 109 and /7 gives 46. Some templates subtract a fixed
		// pixel count instead, and an unlisted template is centred vertically. If the text is
		// taller than the image, the free height is negative and the box starts above the top
		// edge.
		float textPosition = 0;
		System.out.println("~~ picture radies."+bitmap.getWidth()+","+textWidth + ", "+ bitmap.getHeight());
		System.out.println("~~ textWidth, x, y."+textWidth+", "+x+", "+y);
		if(temp_id.equalsIgnoreCase("T01")) {
			x = (bitmap.getWidth() - textWidth) / 2;
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		}
		else if(temp_id.equalsIgnoreCase("T02")){
			// T02 shifts 20 px to the right. Like every fixed offset in this table it is in raw
			// pixels, so how large it looks depends on the image's resolution.
			x=x+20;
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		}
		else if(temp_id.equalsIgnoreCase("T03"))
			textPosition = (bitmap.getHeight() - textHeight) / 4;
		else if(temp_id.equalsIgnoreCase("T04"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T05"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T06"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T07"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T08"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T09"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T10"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T11"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T12"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T13"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T14"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T15"))
			textPosition = ((bitmap.getHeight() - textHeight) / 2)+100;
		else if(temp_id.equalsIgnoreCase("T16"))
			textPosition = ((bitmap.getHeight() - textHeight) / 3)+40;
		else if(temp_id.equalsIgnoreCase("T17"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T18"))
			textPosition = (bitmap.getHeight() - textHeight) / 6;
		else if(temp_id.equalsIgnoreCase("T19")){
			// Anchored to the bottom: the top edge sits 20 px above the lowest position at which
			// the text still fits, and the box also shifts 20 px to the right.
			textPosition = (bitmap.getHeight() - textHeight)-20;
			x=x+20;
		}
		else if(temp_id.equalsIgnoreCase("T20"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T21"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T22")){
			textPosition = (bitmap.getHeight() - textHeight) / 7;
			// T22, T23, T24, T28 and T32 move 50 px to the left. Each of them also gets the halved
			// text width set above.
			x=x-50;
		}
		else if(temp_id.equalsIgnoreCase("T23")){
			textPosition = (bitmap.getHeight() - textHeight) / 7;
			x=x-50;
		}
		else if(temp_id.equalsIgnoreCase("T24")){
			textPosition = (bitmap.getHeight() - textHeight) / 7;
			x=x-50;
		}
		else if(temp_id.equalsIgnoreCase("T25"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T26"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T27"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T28")){
			textPosition = (bitmap.getHeight() - textHeight) / 7;
			x=x-50;
		}
		else if(temp_id.equalsIgnoreCase("T29"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T30"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T31"))
			textPosition = (bitmap.getHeight() - textHeight) / 6;
		else if(temp_id.equalsIgnoreCase("T32")){
			textPosition = (bitmap.getHeight() - textHeight) / 7;
			x=x-50;
		}
		else if(temp_id.equalsIgnoreCase("T33"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T34"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T35"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T36"))
			textPosition = (bitmap.getHeight() - textHeight)-60;
		else if(temp_id.equalsIgnoreCase("T37"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T38"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T39"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T40")){
			// T40 is centred vertically and moves 60 px to the left, together with its halved text
			// width.
			textPosition = (bitmap.getHeight() - textHeight) / 2;
			x=x-60;
		}
		else if(temp_id.equalsIgnoreCase("T41"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T42"))
			textPosition = ((bitmap.getHeight() - textHeight) / 2)+20;
		else if(temp_id.equalsIgnoreCase("T43"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T44"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T45"))
			textPosition = (bitmap.getHeight() - textHeight)-50;
		else if(temp_id.equalsIgnoreCase("T46"))
			textPosition = (bitmap.getHeight() - textHeight)-50;
		else if(temp_id.equalsIgnoreCase("T47"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T48"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T49"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T50"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T51"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T52"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T53"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T54"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T55"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T56"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T57"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T58"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T59"))
			textPosition = (bitmap.getHeight() - textHeight) / 5;
		else if(temp_id.equalsIgnoreCase("T60"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T61"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T62"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T63"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T64"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T65"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T66"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T67")){
			// T67 takes a fifth of the free height and moves 30 px to the left, together with its
			// halved text width.
			textPosition = (bitmap.getHeight() - textHeight) / 5;
			x=x-30;
		}
		else if(temp_id.equalsIgnoreCase("T68"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T69"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T70"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T71"))
			textPosition = (bitmap.getHeight() - textHeight)-60;
		else if(temp_id.equalsIgnoreCase("T72"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T73"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T74"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T75"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T76"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T77"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T78"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T79"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T80"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T81"))
			textPosition = (bitmap.getHeight() - textHeight)-120;
		else if(temp_id.equalsIgnoreCase("T82"))
			textPosition = (bitmap.getHeight() - textHeight)-40;
		else if(temp_id.equalsIgnoreCase("T83"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T84"))
			textPosition = (bitmap.getHeight() - textHeight) / 4;
		else if(temp_id.equalsIgnoreCase("T85"))
			textPosition = (bitmap.getHeight() - textHeight)-40;
		else if(temp_id.equalsIgnoreCase("T86"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T87"))
			textPosition = (bitmap.getHeight() - textHeight)-40;
		else if(temp_id.equalsIgnoreCase("T88"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T89"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T90"))
			textPosition = (bitmap.getHeight() - textHeight) / 5;
		else if(temp_id.equalsIgnoreCase("T91"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T92"))
			textPosition = (bitmap.getHeight() - textHeight)-100;
		else if(temp_id.equalsIgnoreCase("T93"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T94"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T95"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T96"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T97"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T98"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T99"))
			textPosition = (bitmap.getHeight() - textHeight)-200;
		else if(temp_id.equalsIgnoreCase("T100"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T101"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T102"))
			textPosition = (bitmap.getHeight() - textHeight) / 5;
		else if(temp_id.equalsIgnoreCase("T103"))
			textPosition =(bitmap.getHeight() - textHeight)-150;
		else if(temp_id.equalsIgnoreCase("T104"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T105"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T106"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T107"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T108"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T109"))
			textPosition = (bitmap.getHeight() - textHeight)-50;
		else if(temp_id.equalsIgnoreCase("T110"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T111"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T112"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T113"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T114"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T115"))
			textPosition = (bitmap.getHeight() - textHeight)-150;
		else if(temp_id.equalsIgnoreCase("T116"))
			textPosition = (bitmap.getHeight() - textHeight) / 4;
		else if(temp_id.equalsIgnoreCase("T117"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T118"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T119"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T120"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T121"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T122"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T123"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T124"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T125"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T126"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T127"))
			textPosition = (bitmap.getHeight() - textHeight) / 3;
		else if(temp_id.equalsIgnoreCase("T128"))
			textPosition = (bitmap.getHeight() - textHeight) / 5;
		else if(temp_id.equalsIgnoreCase("T129"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T130"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T131"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T132"))
			textPosition = (bitmap.getHeight() - textHeight) / 6;
		else if(temp_id.equalsIgnoreCase("T133"))
			textPosition =(bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T134"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T135"))
			textPosition = (bitmap.getHeight() - textHeight) / 5;
		else if(temp_id.equalsIgnoreCase("T136"))
			textPosition =(bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T137"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T138"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T139"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T140"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T141"))
			textPosition = (bitmap.getHeight() - textHeight) / 2;
		else if(temp_id.equalsIgnoreCase("T142"))
			textPosition =(bitmap.getHeight() - textHeight) / 6;
		else if(temp_id.equalsIgnoreCase("T143"))
			textPosition =(bitmap.getHeight() - textHeight) / 7;
		else if(temp_id.equalsIgnoreCase("T144"))
			textPosition = (bitmap.getHeight() - textHeight) / 7;
		else textPosition = (bitmap.getHeight() - textHeight) / 2;
		// StaticLayout.draw draws from the canvas origin, so translating moves that origin to (x,
		// textPosition), and restore undoes the translation.
		canvas.save();
		canvas.translate(x, textPosition);
		layout.draw(canvas);
		canvas.restore();
		return  bitmap;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds one item in group 1 with id 2 and the main-menu icon. onOptionsItemSelected matches
		// it by id 2.
		menu.add(1, 2, 0, context.getResources().getString(R.string.cont_menu_main_var)).setIcon(R.drawable.main_menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != 2) {
			return super.onOptionsItemSelected(item);
		}
		// Opens first_screen and finishes this activity so it is not left behind on the back
		// stack.
		startActivity(new Intent(context, first_screen.class));
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens My_Wallet on the vouchers tab (selectedTab 2) and finishes this activity.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			My_Wallet.selectedTab=2;
			intent = new Intent(context,My_Wallet.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Clearing the static commercialUcid first lets onInstallFinished tell, from a non-null value,
	 * that this install produced one. The InstallController constructor shows the installing
	 * dialog at once. restoreTask re-attaches the object from getLastNonConfigurationInstance when
	 * it is a ProfilerInstallTask, but startInstall then replaces it with a new task for
	 * merch_ucid.
	 */
	public void installVoucher(String merch_ucid){
		ProfilerInstallTask.commercialUcid = null;
		System.out.println("~~ alex check 2nd sep."+merch_ucid);
		installController = new InstallController (this, this);
		installController.restoreTask(this.getLastNonConfigurationInstance());
		installController.startInstall(new ProfilerInstallTask( this.context), merch_ucid);
	}
    /**
     * ProgressController.onTaskCancelled calls this after dismissing its dialog. Apart from
     * logging the static error message, it only checks for cancellation, so nothing is done with
     * the result here.
     */
    public  void onSearchCompleted(LoyaltyTask searchTask)
    {
        System.out.println("~~ aug 30th status from xml parser. "+LoyaltyTask.errorMessage);

		if (searchTask.isCancelled())
			return;
    }
	/**
	 * Runs after an install reports success or an existing profile, with commercial_ucid already
	 * set by onInstallFinished. restoreTask receives the context, which is not a LoyaltyTask, so
	 * nothing is restored, and startTask sends userKey and commercial_ucid with a new task.
	 */
	public void startVoucherProcess(){

		progressControllerRef = new ProgressController(context, null);
		progressControllerRef.restoreTask(context);

		progressControllerRef.startTask(new LoyaltyTask(context));
	}
	/**
	 * Shows a progress dialog for the loyalty request and relays the task's callbacks. The dialog
	 * cannot be cancelled by the user, so it leaves only when onTaskCancelled dismisses it.
	 */
	public class ProgressController implements com.pribevan.MainActivity.InstallListener, ProgressListener {
		private LoyaltyTask searchTask;
		private final InstallCallback listener;
		public ProgressController(Context context, InstallCallback listener)
		{
			this.listener=listener;
			String title = Map_Voucher.this.context.getApplicationContext().getString(R.string.loading_wait_var);
			String message = Map_Voucher.this.context.getApplicationContext().getString(R.string.msg_obtaining);
			progressDialog = ProgressDialog.show(Map_Voucher.this.context, title, message);
			// The custom process_rec_voc layout replaces the dialog's standard content after
			// show().
			progressDialog.setContentView(R.layout.process_rec_voc);

			progressDialog.setCancelable(false);
		}


		@Override
		public void onTaskCancelled() {
			progressDialog.dismiss();
			System.out.println("~~123.status from xml parser:"+LoyaltyTask.errorMessage);
			Map_Voucher.this.onSearchCompleted(searchTask);
			searchTask = null;
		}

		@Override
		public void updateProgress(String msg) {
			if (!progressDialog.isShowing())
				progressDialog.show();
			progressDialog.setMessage(msg);
		}

		/**
		 * Re-attaches only a LoyaltyTask and resets its setup to nulls. Any other object is
		 * ignored.
		 */
		public void restoreTask(Object task)
		{
			if (task instanceof LoyaltyTask) {
				searchTask = (LoyaltyTask)task;
				searchTask.setup(null, null, null, null);
			}
		}

		/**
		 * setup must come before execute: it gives the task this controller for callbacks, along
		 * with the user key, commercial_ucid and the context.
		 */
		public void startTask(LoyaltyTask task)
		{
			searchTask = task;
			System.out.println("~~ final ws val send."+userKey+", "+commercial_ucid);

			searchTask.setup(this, userKey, commercial_ucid, context);
			searchTask.execute();
		}
	}

	/**
	 * The callbacks each controller implements for its task. onTaskCancelled ends the wait and
	 * reports the task back, and updateProgress puts text in the shared progressDialog, reopening
	 * it if it was closed.
	 */
	public interface ProgressListener {
		void onTaskCancelled();

		void updateProgress(String msg);
	}

	/**
	 * InstallController calls this from two places: when its task reports back through
	 * onTaskCancelled, and when the user cancels the dialog, through the listener in onCancel. A
	 * cancelled task returns at once. get() waits for the task's result, and its failures are only
	 * printed. The outcome is read from the static resultMessage and commercialUcid.
	 */
	@Override
	public void onInstallFinished(ProfilerInstallTask installTask) {

		if (installTask.isCancelled())
			return;

		Boolean resultStatus = null;

		try {
			resultStatus = installTask.get();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try{
			System.out.println("status from xml parser:"+ProfilerInstallTask.resultMessage);
			System.out.println("commercial ucid for install:"+ProfilerInstallTask.commercialUcid);
		}
		catch (Exception e) {
			System.out.println("Exception while getting parser status:"+e);
		}
		// The success text, matched ignoring case, plays the android_pro sound once, with
		// ReleaseOnCompletion set as the completion listener.
		if(ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler installed successfully")) {
			try {
				System.out.println("alexmorgan m~player executed1");
				MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.android_pro);
				mPlayer.setOnCompletionListener(ReleaseOnCompletion.INSTANCE);
				mPlayer.start();
			} catch (IllegalStateException e) {

				e.printStackTrace();
			}

		}
		System.out.println("testing to commercial");
		// A non-null commercialUcid means the install produced one, since installVoucher cleared
		// it before starting. In that case, both success and "already exist" continue into
		// startVoucherProcess, and any other message ends without a dialog.
		if (ProfilerInstallTask.commercialUcid != null) {
			System.out.println("testing to commercial1");
			if (ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler installed successfully")) {
				System.out.println("testing to commercial000" + ProfilerInstallTask.commercialUcid + ", " + ProfilerInstallTask.resultMessage);
				this.commercial_ucid = ProfilerInstallTask.commercialUcid;
				startVoucherProcess();
			} else if (ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler already exist")) {
				System.out.println("testing to commercial111" + ProfilerInstallTask.commercialUcid + ", " + ProfilerInstallTask.resultMessage);
				this.commercial_ucid = ProfilerInstallTask.commercialUcid;
				startVoucherProcess();
			}
		} else {
			String msgNote = "";
			Dialog dialog;
			// Error messages carry a prefix. "error#" shows the text after the first "#", up to
			// the next one, so "error#Limit reached" shows "Limit reached". "error1#" logs the
			// text after its seven-character prefix and shows a generic message, as does "unknown
			// exception". Anything else gets the generic message as well.
			if (ProfilerInstallTask.resultMessage.startsWith("error#")) {
				msgNote = ProfilerInstallTask.resultMessage.split("#")[1];
				dialog = new MessageDialog(context, null, context.getResources().getString(R.string.msg_proces_problem), msgNote, "error");
			} else if (ProfilerInstallTask.resultMessage.startsWith("error1#")) {
				System.out.println("unknown exception error:  " + ProfilerInstallTask.resultMessage.substring(7, ProfilerInstallTask.resultMessage.length()));
				dialog = new MessageDialog(context, null, context.getResources().getString(R.string.msg_proces_problem), context.getResources().getString(R.string.msg_proces_problem), "error");
			} else {
				if (ProfilerInstallTask.resultMessage.startsWith("unknown exception")) {
					dialog = new MessageDialog(context, null, context.getResources().getString(R.string.msg_proces_problem), context.getResources().getString(R.string.msg_proces_problem), "error");
				} else {
					System.out.println("unknown exception error:  " + ProfilerInstallTask.resultMessage.substring(7, ProfilerInstallTask.resultMessage.length()));
					dialog = new MessageDialog(context, null, context.getResources().getString(R.string.msg_proces_problem), context.getResources().getString(R.string.msg_proces_problem), "error");
				}
			}
			dialog.show();
			dialog.setCancelable(true);
		}

	}
	/**
	 * Shows a cancellable installing dialog and drives one ProfilerInstallTask. Cancelling the
	 * dialog cancels the task and reports it to listener, where onInstallFinished returns early
	 * because the task is cancelled.
	 */
	public final class InstallController implements ProgressListener, DialogInterface.OnCancelListener, com.pribevan.MainActivity.InstallListener {

		private ProfilerInstallTask installTask;
		private final InstallCallback listener;

		public InstallController(Context context, InstallCallback listener) {

			this.listener = listener;
			String title = "";
			String msg = Map_Voucher.this.context.getResources().getString(R.string.blue_installing_var);
			progressDialog = ProgressDialog.show(Map_Voucher.this.context, title, msg);

			progressDialog.setContentView(R.layout.progress_dialog1);

			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
		}

		/**
		 * Dismisses the dialog, hands the task to onInstallFinished, then drops this controller's
		 * reference to it.
		 */
		@Override
		public void onTaskCancelled()
		{
			progressDialog.dismiss();
			Map_Voucher.this.onInstallFinished(installTask);
			installTask = null;
		}

		@Override
		public void updateProgress(String msg) {
			if (!progressDialog.isShowing())
				progressDialog.show();
			progressDialog.setMessage(msg);
		}

		/**
		 * Re-attaches a retained ProfilerInstallTask by calling startInstall with this controller
		 * and every other argument null. Other objects are ignored.
		 */
		public void restoreTask(Object task)
		{
			if (task instanceof ProfilerInstallTask) {
				installTask = (ProfilerInstallTask)task;
				installTask.startInstall(this, null, null, null, null, null, null, null, null, null, null);
			}
		}

		/**
		 * The parameter commercial_ucid hides the outer field of the same name, and that field is
		 * not changed here. The task gets this controller for callbacks, the fixed arguments
		 * shown, the ucid and the activity context, and execute must come after that setup.
		 */
		public void startInstall(ProfilerInstallTask task, String commercial_ucid)
		{
			installTask = task;

			String inviteTwitterAccountId = null;

			System.out.println("the values for installing  are: "+commercial_ucid+"  "+inviteTwitterAccountId);

			installTask.startInstall(this, "others", "commercial", commercial_ucid, "", null, "", "", "", "", Map_Voucher.this.context);
			installTask.execute();
		}

		@Override
		public void onCancel(DialogInterface arg0) {
			// cancel(true) may interrupt the running task. The listener is this activity, whose
			// onInstallFinished returns at once for a cancelled task.
			installTask.cancel(true);
			listener.onInstallFinished(installTask);
			installTask = null;
		}

	}
	/**
	 * Has no background work. It defers refreshMap and addVoucherMarkers to onPostExecute, on the
	 * main thread, after the selection callback that started it has returned.
	 */
	private class RefreshTask extends AsyncTask<String,Void,String> {
		@Override
		protected String doInBackground(String... strings) {
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			Map_Voucher.this.refreshMap();
			// Before onMapReady there is no map to draw on; onMapReady draws the markers then.
			if (googleMap != null)
				Map_Voucher.this.addVoucherMarkers();
		}
	}
	/**
	 * Stores the chosen label and position. Any position other than 0 refreshes in place. Position
	 * 0 refreshes in place the first time, which covers the spinner's initial report. A later
	 * choice of position 0 relaunches this activity with the same "lat_longi" and with "filerOn"
	 * set to "yes", so the screen is rebuilt from the original records and opens with the filter
	 * panel toggled.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
							   long arg3) {
		selectedFilter=arg0.getItemAtPosition(arg2).toString();
		selectedItemIndex=arg2;
		filteredCount=0;
		System.out.println("~~ val check. "+arg2+" , "+firstSelectionFlag);
		if(arg2!=0) {
			new RefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			if(firstSelectionFlag==0) {
				firstSelectionFlag = 1;
				new RefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				Intent  intent = new Intent(context,Map_Voucher.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("lat_longi", latLongParam);
				intent.putExtra("filerOn", "yes");
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
		// googleMap is stored before the refresh so that refreshMap and addVoucherMarkers find a
		// map.
		googleMap = map;
		// A filter picked before the map was ready is drawn now.
		if (selectedFilter != null) {
			refreshMap();
			addVoucherMarkers();
		}
	}

	/**
	 * Needs selectedFilter set and googleMap ready. The first pass copies into the filtered lists
	 * each _all row whose business type equals selectedFilter, or every row when selectedFilter is
	 * the show-all label. The second pass adds one draggable marker per filtered row and centres
	 * the camera on the first.
	 */
	public void addVoucherMarkers(){
		image_name_list.clear();
		template_name_list.clear();
		voucher_type_list.clear();
		voucher_data_list.clear();
		ucid_list.clear();
		voucher_id_list.clear();
		bus_type_list.clear();
		logo_url_list.clear();
		desc_color_list.clear();
		bgcolor_list.clear();
		position_list.clear();
		coordinate_list.clear();
		filteredCount=0;
		// Example on a first call, with business types Cafe, Bar and Cafe and the filter Cafe: row
		// 0 writes markerIndexMap[0] = 0 and row 2 writes markerIndexMap[1] = 1. The Bar row
		// reaches continue, which also skips the markerCount increment, so markerCount ends at 2
		// and the next build starts writing at slot 2.
		for (int i = 0; i < bus_type_list_all.size(); i++) {
				String s= context.getResources().getString(R.string.show_all);
				// The show-all test ignores case, while the business-type test below is
				// case-sensitive.
				if(selectedFilter.equalsIgnoreCase(s)){
					ucid_list.add( ucid_list_all.get(i));
					voucher_id_list.add(voucher_id_list_all.get(i));
					bus_type_list.add(bus_type_list_all.get(i));
					logo_url_list.add( logo_url_list_all.get(i));
					desc_color_list.add(desc_color_list_all.get(i));
					bgcolor_list.add(bgcolor_list_all.get(i));
					position_list.add(position_list_all.get(i));
					coordinate_list.add(coordinate_list_all.get(i));
					voucher_data_list.add(voucher_data_list_all.get(i));
					voucher_type_list.add(voucher_type_list_all.get(i));
					template_name_list.add(template_name_list_all.get(i));
					image_name_list.add(image_name_list_all.get(i));
					// markerCount is a field that keeps counting across calls, as the map's marker
					// numbers do. The entry is filteredCount, the row just added, which starts at 0
					// on every rebuild.
					markerIndexMap[markerCount % markerIndexMap.length]=filteredCount;
					System.out.println("~~alexmorgan. "+ucid_list_all.get(i)+" - "+voucher_id_list_all.get(i)+" - "+ bus_type_list_all.get(i)+" - "+logo_url_list_all.get(i)+" - "+voucher_type_list_all.get(i)+" - "+desc_color_list_all.get(i)+" - "+template_name_list_all.get(i)+" - "+image_name_list_all.get(i));
					filteredCount+=1;
				}else if(bus_type_list_all.get(i).toString().equals(selectedFilter)){
					ucid_list.add( ucid_list_all.get(i));
					voucher_id_list.add(voucher_id_list_all.get(i));
					bus_type_list.add(bus_type_list_all.get(i));
					logo_url_list.add( logo_url_list_all.get(i));
					desc_color_list.add(desc_color_list_all.get(i));
					bgcolor_list.add(bgcolor_list_all.get(i));
					position_list.add(position_list_all.get(i));
					coordinate_list.add(coordinate_list_all.get(i));
					voucher_data_list.add(voucher_data_list_all.get(i));
					voucher_type_list.add(voucher_type_list_all.get(i));
					template_name_list.add(template_name_list_all.get(i));
					image_name_list.add(image_name_list_all.get(i));
					markerIndexMap[markerCount % markerIndexMap.length]=filteredCount;
					System.out.println("~~alexmorgan..custest. "+markerCount+" - "+filteredCount+" - "+ucid_list_all.get(i)+" - "+voucher_id_list_all.get(i)+" - "+ bus_type_list_all.get(i)+" - "+logo_url_list_all.get(i)+" - "+voucher_type_list_all.get(i)+" - "+desc_color_list_all.get(i)+" - "+template_name_list_all.get(i)+" - "+image_name_list_all.get(i));
					filteredCount+=1;
				}else{
					continue;
				}
				markerCount+=1;
		}

		// position_list has one entry per filtered row, so i walks the filtered rows in order.
		// coordinate_list supplies the "lat,lng" text, and text without a comma, or with parts
		// that are not numbers, throws here.
		for (int i = 0; i < position_list.size(); i++) {
			latLngParts= null;
				latLngParts= coordinate_list.get(i).split(",");
			System.out.println("~alex voc type."+voucher_type_list.get(i).toString());
			markerOptions = new com.google.android.gms.maps.model.MarkerOptions()
					.position(new LatLng(Double.parseDouble(latLngParts[0]),Double.parseDouble(latLngParts[1])));
			LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater2.inflate(R.layout.voucher_marker_layout, null);
			Bitmap icon = createMarkerBitmap(context, view);
			markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(icon));
			// Markers are draggable so that the drag listener set in refreshMap can react to drops
			// on the delete button.
			markerOptions.draggable(true);
			// Markers are added in filtered-row order, the same order in which the first pass
			// wrote markerIndexMap.
			googleMap.addMarker(markerOptions);
			if (i == 0) {
				// center the camera on the first marker
				double source_lat = Double.parseDouble(latLngParts[0]);
				double source_long = Double.parseDouble(latLngParts[1]);

				moveCameraTo(new LatLng(source_lat,source_long));
			}
		}

	}
}
