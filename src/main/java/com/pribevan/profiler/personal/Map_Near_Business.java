/*
 * Shows a set of businesses on a Google map as draggable markers, filtered by an area spinner, and
 * starts a profile install for a chosen business. onCreate parses the "lat_longi" intent extra
 * into parallel lists and fills the spinner. The spinner callback (through MarkerRefreshTask) and
 * onMapReady both call setupMapListeners and refreshMarkers, except when position 0 is chosen
 * again. refreshMarkers does nothing until the map exists, and otherwise needs an area already
 * selected. Marker callbacks find their entry in the filtered lists through indexMap. An
 * info-window tap or a drop onto the delete button calls commercialInstall, and onInstallFinished
 * then opens a detail screen or shows an error dialog.
 */
package com.pribevan.profiler.personal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.profiler.MainActivity;
import app.profiler.ProfilerInstallTask;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.online_profiler_installation_screen;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.loyalty.Map_Voucher;
import com.pribevan.loyalty.My_Wallet;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;
import com.pribevan.profiler.commercial.BitmapHelper;
import com.pribevan.MainActivity.ReleaseOnCompletion;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own InstallCallback, so the InstallController created in commercialInstall reports
 * back through onInstallFinished; it is also the spinner listener and the map-ready callback.
 */
public class Map_Near_Business extends FragmentActivity implements InstallCallback,AdapterView.OnItemSelectedListener,OnMapReadyCallback{
	ImageButton deleteMarkerButton;
	private GoogleMap map;
	 private InstallController installController;
	public SharedPreferences preferences;
	ProgressDialog progressDialog;
	String[] uniqueAreas;
	
	/**
	 * Static, so these values are shared by every instance; onItemSelected and onKeyDown pass them
	 * on in the intents they start.
	 */
	public static String viewMode,latLongExtra;
	public static String emptyText = "",emptyTextAlt="";
	ImageView showHideButton;
	CheckBox dontShowCheckBox;
	Animation growAnimation;
	Animation disappearAnimation;
	RelativeLayout filterLayout;
	Typeface type;
	Bitmap bitmap;
	String selectedArea ;
	Marker selectedMarker;
	RelativeLayout topLayout;
	String description;
	Spinner areaSpinner;
	String noAddressText="No address found";
	Context context;
	/**
	 * Scratch array reused by refreshMarkers and onMarkerDragEnd for the "lat,lng" pair split at
	 * the comma.
	 */
	String coordinateParts[];
	Intent intent;
	/**
	 * Maps a marker's wrapped number to its position in the filtered lists; filled by
	 * refreshMarkers.
	 */
	int indexMap[];
	String[] areaNamesWithAll;
	LatLng lastLatLng;
	/**
	 * The filtered lists are rebuilt by refreshMarkers in marker order, so index k in each one
	 * describes the k-th marker of the current refresh.
	 */
	ArrayList<String> filteredNames=new ArrayList<String>();
	/**
	 * The unfiltered lists are filled once in onCreate and kept in step: index i in names, titles,
	 * areas, snippets and coordinates all describe the same entry. names holds each entry's first
	 * field, which is later passed to commercialInstall as the ucid.
	 */
	ArrayList<String> names=new ArrayList<String>();
	ArrayList<String> filteredTitles=new ArrayList<String>();
	ArrayList<String> titles=new ArrayList<String>();
	ArrayList<String> filteredAreas=new ArrayList<String>();
	ArrayList<String> areas=new ArrayList<String>();
	ArrayList<String> filteredSnippets=new ArrayList<String>();
	ArrayList<String> snippets=new ArrayList<String>();
	ArrayList<String> filteredCoordinates=new ArrayList<String>();
	ArrayList<String> coordinates=new ArrayList<String>();
	String emptyStringField="";
	String checkedStatus="",defaultValue="0";
	/**
	 * filteredCount counts markers added over this instance's life and is never reset. matchCount
	 * restarts at 0 on each refresh. spinnerInitCount marks whether position 0 has already been
	 * handled once.
	 */
	int selectedPosition=0,spinnerInitCount=0,filteredCount=0,matchCount=0; 
	
    @Override   
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity_main);
        context=this;
       
        filterLayout=(RelativeLayout) findViewById(R.id.type_filter_layout);
		showHideButton = (ImageView) findViewById(R.id.showHide);
		type = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto_Regular.ttf");
		growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottomleft_to_topright);
		disappearAnimation=AnimationUtils.loadAnimation(this, R.anim.disappear);
        // Fixed at 10000 slots; refreshMarkers writes at filteredCount wrapped to that size.
        indexMap=new int[10000];
        // The map fragment is added in code, and getMapAsync delivers the map later through
        // onMapReady; until then map stays null and refreshMarkers returns at once.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map, mapFragment);
        fragmentTransaction.commit();
        mapFragment.getMapAsync(this);
        
        final String languageCode = MainActivity.detectLanguageCode();	 
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// This second assignment replaces the default preferences. The guide is hidden when the
		// "GUIDE_CHECK" file holds "checked" under "chked_status", a value written by the checkbox
		// listener below, or when the detected language code is "de".
		preferences = context.getSharedPreferences("GUIDE_CHECK",Context.MODE_PRIVATE);
		checkedStatus = preferences.getString("chked_status", "");
		System.out.println("~ chkbox status."+checkedStatus);
		if (checkedStatus.equalsIgnoreCase("checked") || languageCode.equalsIgnoreCase("de")) {
			topLayout = (RelativeLayout) findViewById(R.id.top_layout);
			topLayout.setVisibility(View.INVISIBLE);
		}
		else{
			topLayout = (RelativeLayout) findViewById(R.id.top_layout);
			topLayout.setVisibility(View.VISIBLE);
			dontShowCheckBox=(CheckBox) findViewById(R.id.dont_show_chk); 
			TextView slid_id=(TextView) findViewById(R.id.slid_i_botton);
			TextView show_text=(TextView) findViewById(R.id.dont_show_chk);
			
			slid_id.setTypeface(type);
			show_text.setTypeface(type);
			dontShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					// Only a check is stored. Unchecking writes nothing, so once saved the guide
					// stays hidden on later launches.
					if(isChecked)
					{
						preferences =PreferenceManager.getDefaultSharedPreferences(context);
						preferences = context.getSharedPreferences("GUIDE_CHECK",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
					    editor.putString("chked_status", "checked");
						editor.apply();
						topLayout.setVisibility(View.GONE);
					}
				}
			});
		}
    	intent=getIntent();
	 	viewMode = intent.getStringExtra("view");
		// The extra must be present, because trim() is called on it directly. It holds every
		// business to show, in the format described below.
		latLongExtra=intent.getStringExtra("lat_longi").trim();
    	System.out.println("~ lat long from list screen: "+latLongExtra);
        deleteMarkerButton=(ImageButton) findViewById(R.id.ibDeleteMarker);
		showHideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Toggles the filter panel. The animation starts before the visibility change, so
				// the panel animates in or out rather than just appearing or vanishing.
				if (filterLayout.getVisibility() == View.VISIBLE) {
					// Its visible
					filterLayout.startAnimation(disappearAnimation);
					filterLayout.setVisibility(View.INVISIBLE);

				} else {
					// Either gone or invisible
					filterLayout.startAnimation(growAnimation);
					filterLayout.setVisibility(View.VISIBLE);

				}

			}
		});

		// entries are separated by "~~/", fields by "~/": ucid, title, area, address lines..., "lat,lng"
		String extraTokens[]=latLongExtra.split("~~/");
		System.out.println("~~ concadination vadd0."+extraTokens.length);
		
		// Slot 0 holds the localized show-all label, and slot i+1 holds entry i's area, so the
		// spinner offers every area plus that label.
		areaNamesWithAll=new String[extraTokens.length+1];
		areaNamesWithAll[0]=context.getResources().getString(R.string.show_all);
		for(int i=0;i<extraTokens.length;i++)
    	{	
    		// Each entry needs at least three fields, or tokens[1] or tokens[2] throws
    		// ArrayIndexOutOfBoundsException.
    		final String tokens[]=extraTokens[i].split("~/");

    		names.add(tokens[0].toString());
    		titles.add(tokens[1].toString());
    		areas.add(tokens[2].toString());
    		if(extraTokens.length>0)
    			areaNamesWithAll[i+1]=tokens[2].toString();
   	
    		description="";
    		// The fields between the area and the last field are joined with newlines to form the
    		// marker snippet. Example: "U1~/Cafe Rosa~/restaurant~/Main St 1~/Town~/48.1,11.5"
    		// gives name U1, title Cafe Rosa, area restaurant, snippet "Main St 1\nTown" and
    		// coordinates "48.1,11.5".
    		for(int l=3;l<tokens.length-1;l++){
    			description=description.equalsIgnoreCase("")?tokens[l]:description+"\n"+tokens[l];
    		}
    		System.out.println("~~ concadination vaddl."+extraTokens.length+" - "+description.toString());

    		snippets.add(description.toString());
    		description="";
	 
    	
    		// An empty last field becomes "0.0,0.0", so every entry has a parsable coordinate pair
    		// and the lists stay the same length.
    		if(tokens[tokens.length-1]!=null&&!tokens[tokens.length-1].equalsIgnoreCase("")){
    			coordinates.add(tokens[tokens.length-1]);
    			System.out.println("~~ concadination val123."+tokens[tokens.length-1]+", "+tokens.length);
    		}else{
    			coordinates.add("0.0,0.0");
    		}
    	}
	  List<String> areaNamesList = Arrays.asList(areaNamesWithAll);
	  // The TreeSet drops duplicate areas and sorts the rest in case-sensitive String order. The
	  // show-all label therefore takes whatever spinner position its text sorts to.
	  TreeSet<String> uniqueSet=new TreeSet<String>(areaNamesList);
	  uniqueAreas=  uniqueSet.toArray(new String[uniqueSet.size()]);
	  System.out.println("~~ unique kai test. "+uniqueSet);
	  areaSpinner = (Spinner) findViewById(R.id.area_val);
	  ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.simple_spinner_item,uniqueAreas ); 
	  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	  areaSpinner.setAdapter(adapter);	
	  // Setting the listener after the adapter means the spinner's first automatic selection
	  // arrives in onItemSelected, which is where markers are first requested.
	  areaSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Renders a view that is not attached to any window into a bitmap sized to the view's measured
     * content. The context must be an Activity, because of the cast used to read the display size.
     */
    public static Bitmap viewToBitmap(Context context, View view){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Plain pixel counts carry no MeasureSpec mode bits, so they are read as UNSPECIFIED, and
        // the view measures to its own wanted size. The bitmap below uses that size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();

        Bitmap viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        view.draw(canvas);
        return viewBitmap;
    }
    /**
     * Chooses a marker icon from the business area text. Groups are tested in order, and the first
     * group with a whole-word match wins; otherwise the default icon is used. Example: "Barber
     * Shop" is lowercased and fails "bar", because "barber" has no word boundary after "bar". It
     * then matches "barber" in the hairdressing group before the shop group is reached.
     */
    private Bitmap loadCategoryIcon(String sd) {
        // Lowercasing comes first because every keyword is lowercase and containsWord is
        // case-sensitive. "IT Services" becomes "it services" and matches "it", while "italian"
        // does not.
        sd = sd.toLowerCase();

        System.out.println("sd value is: " + sd);
        if (containsWord(sd, "bank") || containsWord(sd, "insurance") || containsWord(sd, "deposit") || containsWord(sd, "fund") || containsWord(sd, "accounting") || containsWord(sd, "auditing")) {
            bitmap = decodeRawIcon(R.drawable.bank);
            System.out.println("bank:" + bitmap);
        } else if (containsWord(sd, "restaurant") || containsWord(sd, "cantina") || containsWord(sd, "bistro") || containsWord(sd, "cafe") || containsWord(sd, "canteen")) {
            bitmap = decodeRawIcon(R.drawable.restaurent);
            System.out.println("restaurent:" + bitmap);
        } else if (containsWord(sd, "advertisement") || containsWord(sd, "advertising") || containsWord(sd, "marketing")) {
            bitmap = decodeRawIcon(R.drawable.advertise);
        } else if (containsWord(sd, "airport") || containsWord(sd, "flight") || containsWord(sd, "airline")) {
            bitmap = decodeRawIcon(R.drawable.airline);
        } else if (containsWord(sd, "bar") || containsWord(sd, "pub") || containsWord(sd, "tavern") ) {
            bitmap = decodeRawIcon(R.drawable.bar);
        } else if (containsWord(sd, "library") || containsWord(sd, "bookshop") || containsWord(sd, "study")) {
            bitmap = decodeRawIcon(R.drawable.book_store);
        } else if (containsWord(sd, "bus") || containsWord(sd, "coach")) {
            bitmap = decodeRawIcon(R.drawable.bus);
        } else if (containsWord(sd, "car") || containsWord(sd, "auto") || containsWord(sd, "automobile") || containsWord(sd, "car-rental")) {
            bitmap = decodeRawIcon(R.drawable.car);
        } else if (containsWord(sd, "it") || containsWord(sd, "it") || containsWord(sd, "computer") ||containsWord(sd, "software")||containsWord(sd, "game")||containsWord(sd, "graphic")||containsWord(sd, "digital")||containsWord(sd, "hardware")||containsWord(sd, "computing") ) {
            bitmap = decodeRawIcon(R.drawable.computer);
        } else if (containsWord(sd, "electronic") ||containsWord(sd, "electrical") ||containsWord(sd, "processor")) {
            bitmap = decodeRawIcon(R.drawable.electronic);
        } else if (containsWord(sd, "government") ||containsWord(sd, "institution") ) {
            bitmap = decodeRawIcon(R.drawable.government);
        } else if (containsWord(sd, "hairdressing") ||containsWord(sd, "barber")||containsWord(sd, "hairstylist")||containsWord(sd, "salons")||containsWord(sd, "beauty")) {
            bitmap = decodeRawIcon(R.drawable.hair_dressing);
        } else if (containsWord(sd, "health") ||containsWord(sd, "fitness")) {
            bitmap = decodeRawIcon(R.drawable.health);
        } else if (containsWord(sd, "home") ||containsWord(sd, "house")||containsWord(sd, "household")) {
            bitmap = decodeRawIcon(R.drawable.home);
        } else if (containsWord(sd, "hospital") ||containsWord(sd, "clinic") ||containsWord(sd, "nursing") ||containsWord(sd, "pharmacy") ||containsWord(sd, "chemist") ||containsWord(sd, "blood") ||containsWord(sd, "organ")) {
            bitmap = decodeRawIcon(R.drawable.hospital);
        } else if (containsWord(sd, "hotel") ||containsWord(sd, "hostel")||containsWord(sd, "inn")||containsWord(sd, "motel")||containsWord(sd, "resort")) {
            bitmap = decodeRawIcon(R.drawable.hotel);
        } else if (containsWord(sd, "industry") ||containsWord(sd, "industrial") ||containsWord(sd, "factory") ||containsWord(sd, "manufacturing") ) {
            bitmap = decodeRawIcon(R.drawable.industrial);
        } else if (containsWord(sd, "motor") ||containsWord(sd, "engine")||containsWord(sd, "mechanical")||containsWord(sd, "machine")) {
            bitmap = decodeRawIcon(R.drawable.motor);
        }else if (containsWord(sd, "school") ||containsWord(sd, "college")||containsWord(sd, "university")||containsWord(sd, "academy")||containsWord(sd, "training")||containsWord(sd, "faculty")) {
            bitmap = decodeRawIcon(R.drawable.school);
        } else if (containsWord(sd, "shop") ||containsWord(sd, "market") || containsWord(sd, "supermarket") || containsWord(sd, "store") ) {
            bitmap = decodeRawIcon(R.drawable.shop);
        } else if (containsWord(sd, "taxi") ||containsWord(sd, "cab") || containsWord(sd, "minicab") || containsWord(sd, "taxicab")) {
            bitmap = decodeRawIcon(R.drawable.taxi);
        } else if (containsWord(sd, "business") || containsWord(sd, "consulting") ) {
            bitmap = decodeRawIcon(R.drawable.business_centre);
        }else if (containsWord(sd,"supermarkets") ||containsWord(sd,"supermarket") || containsWord(sd, "market") || containsWord(sd, "markets") ) {
            bitmap = decodeRawIcon(R.drawable.shopping_centre_near_by);
        }else if (containsWord(sd, "bicycles") || containsWord(sd, "bicycle") ) {
            bitmap = decodeRawIcon(R.drawable.bicycles_allowed);
        }else{
            bitmap = decodeRawIcon(R.drawable.default_icon_com);
        }
        // The chosen icon is also kept in the bitmap field, which the next call overwrites.
        return bitmap;
    }
    
    private Bitmap decodeRawIcon(int resId) {
        return BitmapHelper.decodeRawResource(getResources(), resId);
    }

    private void clearSelectedMarker() {

    	// Returns without doing anything until both the map and a held marker exist.
    	if (map == null || selectedMarker == null)
    	return;

    	System.out.println("~~ kai check marker id. "+selectedMarker.getId());
    	selectedMarker = null;
    	selectedMarker.setVisible(false);

    	}

    	private void moveCameraTo(LatLng latlng) {

    	// Jumps straight to zoom 15 on the target. The later calls animate the zoom, and the last
    	// one goes back to level 15 over 2000 ms, so the view settles at 15.
    	map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15.0f));
    	map.animateCamera(CameraUpdateFactory.zoomIn());
    	map.animateCamera(CameraUpdateFactory.zoomTo(15.0f), 2000, null);

    	}

    	/**
    	 * Hit test around the view's on-screen top-left corner, with both bounds exclusive.
    	 * Horizontally it allows one width either side of the left edge, vertically one height
    	 * either side of the top. Example: a view at (100,200) sized 50x40 accepts x in (50,150)
    	 * and y in (160,240).
    	 */
    	private boolean isPointOverView(Point point, ImageView img) {
    	int[] imgLocation = new int[2];
    	img.getLocationOnScreen(imgLocation);
    	Log.e("", " ****** Img x:" + imgLocation[0] + " y:"
    	+ imgLocation[1] + "    Point x:" + point.x + "  y:" + point.y
    	+ " Width:" + img.getWidth() + " Height:" + img.getHeight());

    	boolean isOverrideX = false;
    	boolean isOverrideY = false;

    	if (point.x < (imgLocation[0] + img.getWidth())
    	&& point.x > (imgLocation[0] - img.getWidth())) {
    	isOverrideX = true;
    	}

    	if (point.y < (imgLocation[1] + img.getHeight())
    	&& point.y > (imgLocation[1] - img.getHeight())) {
    	isOverrideY = true;
    	}

    	if (isOverrideX && isOverrideY) {
    	return true;
    	}
    	return false;

    	}

    	/**
    	 * Registers the info-window adapter and drag listener on the map, so map must be non-null.
    	 * Any exception thrown while registering is caught and printed, and then the method just
    	 * returns.
    	 */
    	public void setupMapListeners() {    	
    		try {

    		clearSelectedMarker();
    	map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(final Marker marker) {
				   // The marker id with every "m" removed must parse as an int, or
				   // NumberFormatException is thrown. The number, wrapped to indexMap's size,
				   // indexes indexMap.
				   int posi=Integer.parseInt(marker.getId().replace("m", "")) % indexMap.length;
				    // The window is built as a horizontal row: a 150x150 category icon, a vertical
				    // title/snippet column, and a download image.
				    LinearLayout myContentsView=new LinearLayout(context);
					myContentsView.setOrientation(LinearLayout.HORIZONTAL);
					myContentsView.setPadding(10, 10, 10, 10);
					ImageView image=new ImageView(context);
					LayoutParams leftLayoutParams = new LayoutParams(150, 150);
			        image.setLayoutParams(leftLayoutParams);
			        image.setScaleType(ScaleType.FIT_XY);
			        Bitmap bitmnp2 = null;
			        // Both lookups read the filtered lists through indexMap, so they reflect the
			        // most recent refreshMarkers.
			        if(filteredNames.get(indexMap[posi]).equalsIgnoreCase("5VG7I3L7")){
			             bitmnp2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.fracnso);
			        }
					else{
						 bitmnp2 =loadCategoryIcon(filteredAreas.get(indexMap[posi]).toString());
					}
			        image.setImageBitmap(bitmnp2);
			        LinearLayout ll=new LinearLayout(context);
			        ll.setOrientation(LinearLayout.VERTICAL);
					final TextView tvTitle = new TextView(context);
					tvTitle.setTextColor(Color.BLACK);
					tvTitle.setGravity(Gravity.CENTER);
					tvTitle.setTypeface(null, Typeface.BOLD);
					tvTitle.setText(marker.getTitle());

					final TextView tvSnippet = new TextView(context);
					tvSnippet.setTextColor(Color.GRAY);
					tvSnippet.setText(marker.getSnippet());
					// The Maps library draws an info window as a static image, so this button gets
					// no clicks of its own. The whole window's click listener below is what starts
					// the install.
					ImageButton downloadButton=new ImageButton(context);
					downloadButton.setBackgroundResource(R.drawable.download);
					LayoutParams params = new LayoutParams
							(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					downloadButton.setLayoutParams(params);
					downloadButton.setScaleType(ScaleType.CENTER_INSIDE);
					ll.addView(tvTitle);
					ll.addView(tvSnippet);
					 myContentsView.addView(image);
					
					 myContentsView.addView(ll);
					 myContentsView.addView(downloadButton);
					 // The click listener is registered again every time a window is built, and
					 // each registration replaces the last. Tapping any open window installs the
					 // business its marker maps to.
					 map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						
						@Override
						public void onInfoWindowClick(Marker marker12) {
							int clickedPosi=Integer.parseInt(marker12.getId().replace("m", "")) % indexMap.length;
							commercialInstall(filteredNames.get(indexMap[clickedPosi]));
						}
					});
				return myContentsView;
			}
			

			
			@Override
			public View getInfoContents(Marker marker) {
			// Returning null here is never reached for display, because getInfoWindow always
			// returns a view and so replaces the whole window.
			return null;
				
			}
		});
    	map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

		@Override
    	public void onMarkerDragStart(Marker marker) {
    			Log.d("System out", "onMarkerDragStart..."+marker.getPosition().latitude+"..."+marker.getPosition().longitude+marker.getPosition());
    			// Stores the starting position; the end handler restores the marker from
    			// filteredCoordinates, not from this value.
    			lastLatLng = marker.getPosition();
    			System.out.println("Find the ucid id0. " + marker.getId() + " = " + filteredNames.size());
    		}


    		@Override
    		public void onMarkerDragEnd(final Marker marker) {

    		// The drop point is converted to screen pixels so it can be compared with the button's
    		// location in isPointOverView.
    		Point markerPoint = map.getProjection().toScreenLocation(marker.getPosition());

    		final int posi=Integer.parseInt(marker.getId().replace("m", "")) % indexMap.length;

    		if (isPointOverView(markerPoint, deleteMarkerButton)) {
    		// dropped on the button: install this business's profile
    		System.out.println("Find the ucid id1. " + marker.getId() + " = " + filteredNames.size());
    		System.out.println("~~ kai 30th aug wat is going on hereqaD. " + filteredNames.get(indexMap[posi]));
    		
    		commercialInstall(filteredNames.get(indexMap[posi]));
    		}
    		
    		// Whether or not an install started, the marker snaps back to its stored coordinates,
    		// so dragging never moves a business on the map.
    		coordinateParts=null;
    		coordinateParts=filteredCoordinates.get(indexMap[posi]).split(",");
    		marker.setPosition(new LatLng(Double.parseDouble(coordinateParts[0]),Double.parseDouble(coordinateParts[1])));
    		}

    		@Override
    		public void onMarkerDrag(Marker marker) {
    			Point markerPoint = map.getProjection().toScreenLocation(marker.getPosition());
    			// Swaps the button image while dragging to show whether a drop would land on it;
    			// the test is the same one onMarkerDragEnd uses.
    			if (isPointOverView(markerPoint, deleteMarkerButton)) {
    				deleteMarkerButton.setImageResource(R.drawable.circlelayol);
    			} else {
    				deleteMarkerButton.setImageResource(R.drawable.circlelayol_b);
    			}
    		}
    	}); 
    
        
    	} catch (Exception e) {
    	e.printStackTrace();
    	}
    	}
  
   //マーカーアイコンの設置
   public void refreshMarkers(){
	   if (map == null)
		   return;
	   // Removes all markers before rebuilding, so markers from the previous filter do not remain.
	   map.clear();
	   
	   filteredNames.clear();
	   filteredTitles.clear();
	   filteredAreas.clear();
	   filteredSnippets.clear();
	   filteredCoordinates.clear();
	   matchCount=0;
	   // selectedArea must be non-null here; onMapReady checks this before calling, and
	   // onItemSelected sets it before starting the task.
	   for(int i=0;i<areas.size();i++){

		   String showAll = context.getResources().getString(R.string.show_all);

	      // The show-all label is compared ignoring case, but specific areas must match exactly.
	      // Example: with selected "Bank", entries whose area is "bank" are left out.
	      if(selectedArea.equalsIgnoreCase(showAll)){
	    	  filteredNames.add(names.get(i));
	    	  filteredTitles.add( titles.get(i));
	    	  filteredAreas.add(areas.get(i));
	    	  filteredSnippets.add(snippets.get(i));
	    	  filteredCoordinates.add(coordinates.get(i));
	    	  // Marker callbacks parse a marker's number n, wrapped to indexMap's size, and read
	    	  // the filtered lists at indexMap[n]. In both modes it maps to matchCount, which
	    	  // starts at 0 on every refresh.
	    	  indexMap[filteredCount % indexMap.length]=matchCount;
	    	  filteredCount++;
	    	  matchCount++;
	     }else if(areas.get(i).toString().equals(selectedArea)){
	    	 filteredNames.add(names.get(i));
	    	  filteredTitles.add( titles.get(i));
	    	  filteredAreas.add(areas.get(i));
	    	  filteredSnippets.add(snippets.get(i));
	    	  filteredCoordinates.add(coordinates.get(i));
	    	  // Example: a first refresh with 3 matches fills slots 0 to 2 with 0 to 2. A second
	    	  // refresh with 2 matches fills slot 3 with 0 and slot 4 with 1, and filteredCount
	    	  // ends at 5.
	    	  indexMap[filteredCount % indexMap.length]=matchCount;
	    	  filteredCount++;
	    	  matchCount++;
	     }
	   }
	   
	   // Markers are added in filtered-list order, which is the order that indexMap assumes.
	   for(int i=0;i<filteredCoordinates.size();i++){	
   		coordinateParts=null;
	   // Each stored coordinate must be "lat,lng" with two parsable numbers, or Double.parseDouble
	   // throws NumberFormatException.
	   coordinateParts=filteredCoordinates.get(i).split(",");
	   
	   MarkerOptions markerOptions = new MarkerOptions()
		.position(new LatLng(Double.parseDouble(coordinateParts[0]),Double.parseDouble(coordinateParts[1])))
		.title(filteredTitles.get(i).toString()).snippet(filteredSnippets.get(i).toString());
		 // The marker layout is inflated and rendered to a bitmap again for each marker, so all
		 // markers share one look; the category icon appears only in the info window.
		 View bus=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.business_marker_layout, null);
		 
	markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(context,bus)));
	   
	// Markers are draggable so they can be dropped onto the delete button, which triggers an
	// install in onMarkerDragEnd.
	markerOptions.draggable(true);
	  map.addMarker(markerOptions);
	   // The camera only centers on the first filtered marker; the other markers may be outside
	   // the view.
	   if(i==0){
		   double latt=Double.parseDouble(coordinateParts[0]);
			double longg=Double.parseDouble(coordinateParts[1]);
		   moveCameraTo(new LatLng(latt,longg));
	   }	   

  }
   }
  
   /**
    * Whole-word, case-sensitive search. The word is placed into the regex unescaped, so its
    * characters take their regex meanings; a hyphen outside brackets is literal.
    */
   boolean containsWord(String inputString, String word) 
   { 
       Pattern pattern = Pattern.compile("\\b"+word+"\\b"); 
       Matcher matcher = pattern.matcher(inputString); 
       return matcher.find(); 
   } 
    
  
   
   /**
    * Each call creates a new controller, whose constructor shows the progress dialog immediately.
    * restoreTask runs before startTask, which then overwrites the controller's task with a new one
    * for this ucid.
    */
   public void commercialInstall(String ucid) {
	   System.out.println("~~ kai 30th aug wat is going on hereqaC. "+ucid);
       installController = new InstallController(this, this);
       installController.restoreTask(getLastNonConfigurationInstance());

       installController.startTask(new ProfilerInstallTask(context), ucid);
   }

   @Override
   public void onInstallFinished(ProfilerInstallTask task) {
       // A cancelled task skips every step below, so cancelling only closes the progress dialog.
       if (!task.isCancelled()) {
           Boolean status = null;
           try {
               status = task.get();
           } catch (Exception e) {
               e.printStackTrace();
           }
           try {
               System.out.println("status from xml parser:" + ProfilerInstallTask.resultMessage);
               System.out.println("commercial ucid for install:" + ProfilerInstallTask.commercialUcid);
           } catch (Exception e) {
               System.out.println("Exception while getting parser status:" + e);
           }

           // The outcome is read from static fields of ProfilerInstallTask, not from task.get().
           // Success plays a sound, and the player is released when playback completes.
           if (ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler installed successfully")) {
               try {
                   System.out.println("kai m~player executed1");
                   MediaPlayer mp = MediaPlayer.create(context, R.raw.android_pro);
                   mp.setOnCompletionListener(ReleaseOnCompletion.INSTANCE);
                   mp.start();
               } catch (IllegalStateException t) {
                   t.printStackTrace();
               }
           }
           Intent commercialScreen = null;
           System.out.println("testing to commercial");
           // With a ucid set, "installed successfully" and "already exist" both open the detail
           // screen. Any other message returns with no dialog. commercialUcid is then set back to
           // null so that a later result starts clean.
           if (ProfilerInstallTask.commercialUcid != null) {
               System.out.println("testing to commercial1");
               if (ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler installed successfully")) {
                   System.out.println("testing to commercial2");
                   commercialScreen = new Intent(context, commercial_list_detail_screen.class);
               } else if (ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler already exist")) {
                   commercialScreen = new Intent(context, commercial_list_detail_screen.class);
               } else {
                   return;
               }
               commercialScreen.putExtra("userid", ProfilerInstallTask.commercialUcid);
               commercialScreen.putExtra("view", "commercial");
               commercialScreen.putExtra("foc_pos1", "0");
               startActivity(commercialScreen);
               finish();
               ProfilerInstallTask.commercialUcid = null;
           } else {
               // The dialog's detail text is the part after the first '#'. Example:
               // "error#Timeout" shows "Timeout". There must be text after the '#', or index 1 is
               // out of range.
               if (ProfilerInstallTask.resultMessage.startsWith("error#")) {
                   String error = context.getResources().getString(R.string.msg_proces_problem);
                   Dialog errorDialog = new MessageDialog(context, null, error, ProfilerInstallTask.resultMessage.split("#")[1], "error");
                   errorDialog.show();
                   errorDialog.setCancelable(true);
               } else if (ProfilerInstallTask.resultMessage.startsWith("error1#")) {
                           // "error1#" is seven characters long, so substring(7) logs only the
                           // text after that prefix.
                           System.out.println("unknown exception error:  " + ProfilerInstallTask.resultMessage.substring(7, ProfilerInstallTask.resultMessage.length()));
                           String error1 = context.getResources().getString(R.string.msg_proces_problem);
                           String info1 = context.getResources().getString(R.string.msg_proces_problem);
                           Dialog errorDialog1 = new MessageDialog(context, null, error1, info1, "error");
                           errorDialog1.show();
                           errorDialog1.setCancelable(true);
                       } else if (ProfilerInstallTask.resultMessage.startsWith("unknown exception")) {
                                   String error1 = context.getResources().getString(R.string.msg_proces_problem);
                                   String info1 = context.getResources().getString(R.string.msg_proces_problem);
                                   Dialog errorDialog1 = new MessageDialog(context, null, error1, info1, "error");
                                   errorDialog1.show();
                                   errorDialog1.setCancelable(true);
                               } else {
                                   // Fallback for every other message; substring(7) needs a
                                   // message at least seven characters long.
                                   System.out.println("unknown exception error:  " + ProfilerInstallTask.resultMessage.substring(7, ProfilerInstallTask.resultMessage.length()));
                                   String error1 = context.getResources().getString(R.string.msg_proces_problem);
                                   String info1 = context.getResources().getString(R.string.msg_proces_problem);
                                   Dialog errorDialog1 = new MessageDialog(context, null, error1, info1, "error");
                                   errorDialog1.show();
                                   errorDialog1.setCancelable(true);
                               }

           }

       }
   }
   
   /**
    * Inner class, so it uses the activity's progressDialog and context fields directly. It links
    * one ProfilerInstallTask to the dialog and to the callback that receives the result.
    */
   public final class InstallController
           implements DialogInterface.OnCancelListener, com.pribevan.MainActivity.InstallListener, Map_Voucher.ProgressListener {
       private final InstallCallback callback;
       private ProfilerInstallTask installTask;
       public InstallController(Context appContext, InstallCallback callback) {

           this.callback = callback;
           // The dialog is shown before any task exists and can be cancelled, so a user cancel
           // reaches onCancel below.
           progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.blue_installing_var));
           progressDialog.setContentView(R.layout.progress_dialog1);
           progressDialog.setCancelable(true);
           progressDialog.setOnCancelListener(this);
       }

       @Override
       public void onTaskCancelled() {
           progressDialog.dismiss();
           callback.onInstallFinished(installTask);
           installTask = null;
       }

       @Override
       public void updateProgress(String msg) {
           // Shows the dialog again if it was hidden, so progress messages stay visible.
           if (!progressDialog.isShowing()) {
               progressDialog.show();
           }
           progressDialog.setMessage(msg);
       }

       public void restoreTask(Object task) {
           // A null or non-task argument fails instanceof, and the method returns without changing
           // installTask.
           if (!(task instanceof ProfilerInstallTask)) {
               return;
           }
           installTask = (ProfilerInstallTask) task;
           installTask.startInstall(this, null, null, null, null, null, null, null, null, null, null);
           return;
       }

       public void startTask(ProfilerInstallTask task, String s) {
               installTask = task;
               // The task is configured first and then started with execute, which uses
               // AsyncTask's default serial executor.
               installTask.startInstall(this, "others", "commercial", s, "", null, "", "", "", "", context);
               installTask.execute(new Void[0]);
           }

       @Override
       public void onCancel(DialogInterface dialog) {
           // Cancelling the dialog cancels the task and reports it right away. onInstallFinished
           // sees isCancelled() as true and does nothing else.
           installTask.cancel(true);
           callback.onInstallFinished(installTask);
           installTask = null;
       }
   }
    
    /**
     * doInBackground does no work. The task only defers listener setup and marker refresh to
     * onPostExecute on the main thread, after the spinner callback returns. refreshMarkers does
     * nothing until onMapReady has set map, which then loads the markers itself.
     */
    private class MarkerRefreshTask extends AsyncTask<String, Void, String> {

    	@Override
    	protected String doInBackground(String... params) {


    	return "Executed";
    	}

    	@Override
    	protected void onPostExecute(String re) {

    	// Removes any held marker before the listeners and markers are rebuilt.
    	if (selectedMarker != null) {
    	selectedMarker.remove();
    	selectedMarker.setVisible(false);
    	}
    	setupMapListeners();
    	refreshMarkers();

    	}
    }
       
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(1, 2, 0, context.getResources().getString(R.string.cont_menu_main_var)).setIcon(R.drawable.home_menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	
	// Item 2 is the home entry added in onCreateOptionsMenu; it opens first_screen and closes this
	// activity.
	case 2:
		startActivity(new Intent(context, first_screen.class));
		finish();
		
		return true;

}
	return super.onOptionsItemSelected(item);
}

	/**
	 * The filtered lists are emptied so nothing refers to an earlier map's markers. Markers are
	 * added by refreshMarkers, called here only once an area is already selected.
	 */
	@Override
	public void onMapReady(GoogleMap map1) {
		// A map already held from an earlier callback is cleared before being replaced.
		if(map!=null){
			map.clear();
		}
		filteredNames.clear();
		filteredTitles.clear();
		filteredAreas.clear();
		filteredSnippets.clear();
		filteredCoordinates.clear();
		map = map1;	
		
		
			try {
				map1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				// Throws SecurityException without location permission. The catch only logs it, so
				// the UI settings after this line are not applied in that case, but listener setup
				// below still runs.
				map1.setMyLocationEnabled(true);
				map1.getUiSettings().setZoomControlsEnabled(true);
				map1.getUiSettings().setMyLocationButtonEnabled(true);
				map1.getUiSettings().setCompassEnabled(true);
				map.getUiSettings().setRotateGesturesEnabled(true);
				map.getUiSettings().setZoomGesturesEnabled(true);
				
			} catch (SecurityException e) {
				System.out.println("error"+e);
				}
			setupMapListeners();
			if (selectedArea != null)
				refreshMarkers();
			
	}

	/**
	 * Position 0 is handled specially. The first call at 0 loads markers once through
	 * spinnerInitCount. Any later return to 0 restarts this activity with the same "view" and "lat_longi"
	 * data and FLAG_ACTIVITY_CLEAR_TOP instead of refiltering in place. Other positions refilter
	 * asynchronously.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// The spinner calls this once on its own after the adapter is set, at position 0;
		// spinnerInitCount tells that call apart from a later user choice of position 0.
		selectedArea = arg0.getItemAtPosition(pos).toString();
		selectedPosition=pos;
		matchCount=0;
	      System.out.println("~~ val check. "+pos+" , "+spinnerInitCount);

		if(pos!=0){			
			MarkerRefreshTask markerRefreshTask = new MarkerRefreshTask();
	    	// Runs the task on the thread pool; its onPostExecute returns to the main thread to
	    	// touch the map.
	    	markerRefreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else if(spinnerInitCount==0){
			spinnerInitCount=1;
			MarkerRefreshTask markerRefreshTask = new MarkerRefreshTask();
	    	markerRefreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			// The relaunch carries the same view mode and business data, so the new instance
			// rebuilds everything from onCreate.
			Intent intent=new Intent(context,Map_Near_Business.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("view", viewMode);
			intent.putExtra("lat_longi", latLongExtra);
			intent.putExtra("filerOn", "yes");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {

		    if ((keyCode == KeyEvent.KEYCODE_BACK  )) {


		      System.out.println("~kai back key pressed: "+viewMode);
		      // Picks the screen to return to from the view mode. For any other mode, the intent
		      // field still holds this activity's launch intent from onCreate, and that intent is
		      // started. viewMode must be non-null.
		      if(viewMode.equalsIgnoreCase("commercial"))
		      {
		      intent=new Intent(context,commercial_list_detail_screen.class);
		      }
		      else if(viewMode.equalsIgnoreCase("commercial_list"))
		      {
		    	  intent=new Intent(context,commercial_list_screen.class);
		      }
		      else if(viewMode.equalsIgnoreCase("voucher_list"))
		      {
		    	  // Set before starting My_Wallet so that screen opens on that tab.
		    	  My_Wallet.selectedTab=1;
		    	  intent = new Intent(context,My_Wallet.class);
		      }
		      // The same view mode and business data are passed back, so the previous screen can
		      // rebuild its state.
		      intent.putExtra("view", viewMode);
		      intent.putExtra("lat_longi", latLongExtra);
		      startActivity(intent);
		      finish();
		    
		    }
		    return super.onKeyDown(keyCode, event);
	}
	

}
