/*
 * Shows a list of records as markers on a Google map and starts an install for a record when its
 * marker is dropped on a button. onCreate parses the "lat_longi" extra into parallel lists of ids,
 * titles, logo values, address snippets and "lat,lng" strings, geocoding any record that has no
 * usable position. onMapReady later reads those lists by index to place slightly offset markers
 * and to register the drag and info-window handlers. A marker id is turned into a list index by
 * stripping "m" and parsing the rest, so the lists must stay aligned and in marker order. Dropping
 * a marker on the button runs installCommercial, which reports back through InstallController to
 * onInstallFinished; that method either opens a detail screen or shows an error dialog.
 */
package com.pribevan.profiler.personal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.profiler.ProfilerInstallTask;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.online_profiler_installation_screen;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;
import com.pribevan.profiler.commercial.BitmapHelper;
import com.pribevan.MainActivity.ReleaseOnCompletion;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class Map_baranches extends androidx.fragment.app.FragmentActivity implements InstallCallback,com.google.android.gms.maps.OnMapReadyCallback  {
	
	Intent intent;
	Context context;
	String addressText;
	/**
	 * Launch extras that are stored only so that the Back key can hand them back to the list
	 * screen.
	 */
	String expPosition;
	/**
	 * Static, and overwritten by each record that onMapReady parses, so each holds the last
	 * unjittered position read.
	 */
	public static double latitude;
	public static double longitude;
	String focPosition = "0";
	ProgressDialog progressDialog;
	/**
	 * Parallel lists: entry n of titles, snippets, ucids, logoUrls and latLngStrings all describe
	 * the same record, which becomes marker n.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> snippets = new ArrayList<String>();
	ArrayList<String> ucids = new ArrayList<String>();
	ArrayList<String> logoUrls = new ArrayList<String>();
	String noAddressMessage="No address found";
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private InstallController installer;
	/**
	 * Maps a marker id to an image URL; getInfoContents prefers this over the category icon when
	 * an entry exists.
	 */
	private Hashtable<String, String> markerImages;
	/**
	 * Set by getInfoContents to the marker whose info window was last built; getInfoWindow uses it
	 * to redraw that window.
	 */
	private com.google.android.gms.maps.model.Marker selectedMarker;
	LatLng dragStartPosition;
	LatLng centerLatLng;
	/**
	 * One "lat,lng" string per kept record. It is filled either directly from the record or by
	 * geocodeAddress, and onDragEnd reads it to put a dragged marker back.
	 */
	ArrayList<String> latLngStrings = new ArrayList<String>();
	private com.google.android.gms.maps.GoogleMap googleMap;
	public static String viewName;
	public static String latLongData;
	public static String userId;
	/**
	 * The last result of jitterCoordinates: latitude, longitude and an unused third value.
	 */
	double[] coordinates;
	/**
	 * Drop target: a marker released over this button starts an install for its record.
	 */
	ImageButton deleteMarkerButton;
    Bitmap iconBitmap;
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_activity_werecommend);
        
		context = this;
		intent=getIntent();
		viewName = intent.getStringExtra("view");
		focPosition = intent.getStringExtra("foc_pos1");
		expPosition = intent.getStringExtra("exp_pos");
		// The lat_longi extra must be present. Records are separated by "~~/" and the fields
		// inside a record by "~/".
		latLongData = intent.getStringExtra("lat_longi").trim();
		userId = intent.getStringExtra("userid");
		System.out.println("~ lat long from list screen: "+latLongData);
		String latLongStrings[] = latLongData.split("~~/");

		for(int i=0;i<latLongStrings.length;i++)
		{
		// A limit of -1 keeps trailing empty fields, so an empty last field still counts as the
		// position. Example: "id~/Name~/logo~/Street 1~/~/City~/45.1,19.8" gives ucid "id", title
		// "Name", logo "logo", address "Street 1\nCity" (geocode form "Street 1,City") and
		// position "45.1,19.8".
		String latLongSplit[] = latLongStrings[i].split("~/", -1);

		ucids.add(latLongSplit[0].toString());
		titles.add(latLongSplit[1].toString());
		logoUrls.add(latLongSplit[2].toString());
		addressText="";
		String addr="";
		// Fields from index 3 up to the one before last are address parts. The last field is
		// always taken as the position, and empty parts are skipped in both address forms.
		for(int k=3;k<latLongSplit.length-1;k++)
		{
			if(!latLongSplit[k].equalsIgnoreCase(""))
			{
				if(addressText.equalsIgnoreCase(""))
				{
					addressText=latLongSplit[k];
					addr=latLongSplit[k];
				}
				else
				{
					addressText=addressText+"\n"+latLongSplit[k];
					addr=addr+","+latLongSplit[k];
				}
			}
		}
		System.out.println("~ lat long from list address: "+addr);
		snippets.add(addressText.toString());
		// A missing, empty or "0.0,0.0" position is replaced by geocoding the comma-joined
		// address. On success geocodeAddress adds the position to latLngStrings itself, so nothing
		// is added here.
		if(latLongSplit[latLongSplit.length-1] == null ||  latLongSplit[latLongSplit.length-1].equalsIgnoreCase("") || latLongSplit[latLongSplit.length-1].equalsIgnoreCase("0.0,0.0") || latLongSplit[latLongSplit.length-1] == null )
		{
			if(geocodeAddress(addr) == null)
			{
				// Without a position the record gets no marker, so its other fields are dropped too.
				ucids.remove(ucids.size()-1);
				titles.remove(titles.size()-1);
				logoUrls.remove(logoUrls.size()-1);
				snippets.remove(snippets.size()-1);
			}
		}
		else
		{
			latLngStrings.add(latLongSplit[latLongSplit.length-1]);
		}
	}
    	// The map fragment is added in code and filled asynchronously; onMapReady runs after
    	// onCreate, by which time all the lists have been built.
    	deleteMarkerButton = (ImageButton)findViewById(R.id.ibDeleteMarker);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.map, mapFragment);

        transaction.commit();

        mapFragment.getMapAsync(this);
		
		System.out.println("~jdoe activity_val: "+viewName+" | "+focPosition+" | "+expPosition+" | "+latLongData+" | "+userId);
    }	
    
    /**
     * Shows an install progress dialog and forwards the end or cancellation of a
     * ProfilerInstallTask to an InstallCallback. It writes the activity's progressDialog field, so
     * only one controller's dialog is referenced at a time.
     */
    public final class InstallController implements
    DialogInterface.OnCancelListener , com.pribevan.MainActivity.InstallListener
    {
        private ProfilerInstallTask installTask;
        private final InstallCallback callback;

    /**
         * Shows a progress dialog for the installation; the callback is notified when it finishes.
         *
         * @param callback receives the finished install task
         */
    public InstallController(Context context, InstallCallback callback)
    {
        this.callback = callback;

        // Create the progress dialog.
        progressDialog = ProgressDialog.show(Map_baranches.this.context, "", Map_baranches.this.context.getResources().getString(R.string.blue_installing_var));
        progressDialog.setContentView(R.layout.progress_dialog1);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
    }

    /**
     * Closes the dialog, hands the task to the callback, then drops the reference so that a second
     * cancellation does not report it again.
     */
    @Override
    public void onTaskCancelled()
    {
        progressDialog.dismiss();
        callback.onInstallFinished(installTask);
        installTask = null;
    }

    @Override
    public void updateProgress(String message)
    {
        // Shows the dialog again if it was hidden, so every progress message is visible.
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
        }
        progressDialog.setMessage(message);
    }

    /**
     * Only a ProfilerInstallTask is adopted; any other object, including null, is ignored. The
     * adopted task is started with null arguments and no listener.
     */
    public void attachTask(Object task)
    {
        if (task instanceof ProfilerInstallTask)
        {
            installTask = (ProfilerInstallTask) task;
            installTask.startInstall(null, null,null,null,null,null,null,null,null,null,null);
        }
    }

    /**
     * Replaces any task adopted by attachTask, registers this controller as its listener and then
     * runs it. The order matters: startInstall must set up the task before execute() runs it.
     */
    public void startInstall(ProfilerInstallTask activationTask, String commercialId)
    {
        // Keep a reference to the install task.
        installTask = activationTask;		
		System.out.println("~~jdoe.the values for installing  are: "+commercialId+"  "+null);
        // Register this controller as the listener so that progress is displayed.
        installTask.startInstall(this, "others", "commercial", commercialId,"",null,"","","","",context);

        // Run the install task.
        installTask.execute();
    }

    /**
     * User cancellation stops the task and still reports it. Because the task is then cancelled,
     * onInstallFinished skips it.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancel the install task and report it to the callback.
        installTask.cancel(true);
        callback.onInstallFinished(installTask);
        installTask = null;
    }
}
	
	
    /**
     * Picks a map icon from keyword groups, which are tested in order; the first group with a
     * whole-word match wins and anything unmatched gets the default icon. Example: "City Bank"
     * becomes "city bank" and matches "bank". "barbershop" does not match "bar", because the
     * word-boundary test fails inside a word. The one fixed id checked first gets its own icon.
     * The result is also left in the iconBitmap field.
     */
    private Bitmap loadCategoryIcon(String sd)
    {
    	if(!sd.equalsIgnoreCase("5VG7I3L7"))
		{
    		// Lowercasing is needed because matchesWord is case-sensitive and every keyword is
    		// lowercase.
    		sd = sd.toLowerCase();
			System.out.println("sd value is: "+sd);
		if((matchesWord(sd, "bank") || matchesWord(sd, "insurance") || matchesWord(sd, "deposit") || matchesWord(sd, "fund") || matchesWord(sd, "accounting") || matchesWord(sd, "auditing"))){
			 iconBitmap = decodeRawResource(R.drawable.bank);
			 System.out.println("bank:"+iconBitmap);
		}else if (matchesWord(sd, "restaurant") || matchesWord(sd, "cantina") || matchesWord(sd, "bistro") || matchesWord(sd, "cafe") || matchesWord(sd, "canteen")){
			 iconBitmap = decodeRawResource(R.drawable.restaurent);
			 System.out.println("restaurent:"+iconBitmap);
		}else if (matchesWord(sd, "advertisement") || matchesWord(sd, "advertising") || matchesWord(sd, "marketing")){	
			iconBitmap = decodeRawResource(R.drawable.advertise);
		}else if (matchesWord(sd, "airport") || matchesWord(sd, "flight") || matchesWord(sd, "airline")){	
			iconBitmap = decodeRawResource(R.drawable.airline);
			//airport
		}else if (matchesWord(sd, "bar") || matchesWord(sd, "pub") || matchesWord(sd, "tavern")){
			  //bar
			iconBitmap = decodeRawResource(R.drawable.bar);
		}else if (matchesWord(sd, "library") || matchesWord(sd, "bookshop") || matchesWord(sd, "study")){
			//library
			iconBitmap = decodeRawResource(R.drawable.book_store);
		}else if (matchesWord(sd, "bus") || matchesWord(sd, "coach")){
			  //bus
			iconBitmap = decodeRawResource(R.drawable.bus);
		}else if (matchesWord(sd, "car") || matchesWord(sd, "auto") || matchesWord(sd, "automobile") || matchesWord(sd, "car-rental")){
			iconBitmap = decodeRawResource(R.drawable.car);
			//car
		}else if (matchesWord(sd, "it") || matchesWord(sd, "it") || matchesWord(sd, "computer") || matchesWord(sd, "software") || matchesWord(sd, "game") || matchesWord(sd, "graphic") || matchesWord(sd, "digital") || matchesWord(sd, "hardware") || matchesWord(sd, "computing")){
			 //computer
			iconBitmap = decodeRawResource(R.drawable.computer);
		}else if (matchesWord(sd, "electronic") || matchesWord(sd, "electrical") || matchesWord(sd, "processor")){
			 //electronic
			iconBitmap = decodeRawResource(R.drawable.electronic);
		}else if (matchesWord(sd, "government") || matchesWord(sd, "institution")){
			  //government
			iconBitmap = decodeRawResource(R.drawable.government);
		}else if (matchesWord(sd, "hairdressing") || matchesWord(sd, "barber") || matchesWord(sd, "hairstylist") || matchesWord(sd, "salons") || matchesWord(sd, "beauty")){
			  //hair_dressing
			iconBitmap = decodeRawResource(R.drawable.hair_dressing);
		}else if (matchesWord(sd, "health") || matchesWord(sd, "fitness")){
			  //health
			iconBitmap = decodeRawResource(R.drawable.health);
		}else if (matchesWord(sd, "home") || matchesWord(sd, "house") || matchesWord(sd, "household")){
			  //home
			iconBitmap = decodeRawResource(R.drawable.home);
		}else if ((matchesWord(sd, "hospital") || matchesWord(sd, "clinic") || matchesWord(sd, "nursing") || matchesWord(sd, "pharmacy") || matchesWord(sd, "chemist") || matchesWord(sd, "blood") || matchesWord(sd, "organ"))){
			  //hospital
			iconBitmap = decodeRawResource(R.drawable.hospital);
		}else if (matchesWord(sd, "hotel") || matchesWord(sd, "hostel") || matchesWord(sd, "inn") || matchesWord(sd, "motel") || matchesWord(sd, "resort")){
			 //hotel
			iconBitmap = decodeRawResource(R.drawable.hotel);
		}else if (matchesWord(sd, "industry") || matchesWord(sd, "industrial") || matchesWord(sd, "factory") || matchesWord(sd, "manufacturing")){
			  //industrial
			iconBitmap = decodeRawResource(R.drawable.industrial);
		}else if (matchesWord(sd, "motor") || matchesWord(sd, "engine") || matchesWord(sd, "mechanical") || matchesWord(sd, "machine")){
			  //motor
			iconBitmap = decodeRawResource(R.drawable.motor);
		}else if (matchesWord(sd, "school") || matchesWord(sd, "college") || matchesWord(sd, "university") || matchesWord(sd, "academy") || matchesWord(sd, "training") || matchesWord(sd, "faculty")){
			  //school
			iconBitmap = decodeRawResource(R.drawable.school);
		}else if (matchesWord(sd, "shop") || matchesWord(sd, "market") || matchesWord(sd, "supermarket") || matchesWord(sd, "store")){
			  //shop
			iconBitmap = decodeRawResource(R.drawable.shop);
		}else if (matchesWord(sd, "taxi") || matchesWord(sd, "cab") || matchesWord(sd, "minicab") || matchesWord(sd, "taxicab")){
			  //taxi
			iconBitmap = decodeRawResource(R.drawable.taxi);
		}
		else if (matchesWord(sd, "business") || matchesWord(sd, "consulting")){
			  //business
			iconBitmap = decodeRawResource(R.drawable.business_centre);
		}
		else if (matchesWord(sd, "supermarkets") || matchesWord(sd, "supermarket") || matchesWord(sd, "market") || matchesWord(sd, "markets")){
			  //shopping centre
			iconBitmap = decodeRawResource(R.drawable.shopping_centre_near_by);
		}
		else if (matchesWord(sd, "bicycles") || matchesWord(sd, "bicycle")){
			  //bicycle
			iconBitmap = decodeRawResource(R.drawable.bicycles_allowed);
		}
		else
		{
			iconBitmap = decodeRawResource(R.drawable.default_icon_com);
		}
		}
    	else
    	{
    		 iconBitmap = decodeRawResource(R.drawable.fracnso);

    	}
		// Every branch assigns iconBitmap, so the value returned belongs to this call even though
		// it is kept in a field.
		return iconBitmap;
        }
    
    /**
     * Renders a view that is not attached to the window into a bitmap. The context must be an
     * Activity because of the cast; the screen size is used to measure and lay out the view, and
     * the bitmap takes the view's measured size.
     */
    public static Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(dm.widthPixels, dm.heightPixels);
        view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    
    /**
     * Each offset lies in [-0.001, 0.001) degrees, roughly ±110 m of latitude, so records with the
     * same position do not draw exactly on top of each other. The third value lies in [145, 155)
     * and is not read by onMapReady().
     */
    private double[] jitterCoordinates(double lat, double lng) {
        // Example: Math.random() returning 0.75 gives (0.75 - 0.5) / 500 = 0.0005 degrees.
        double jitterLat = (Math.random() - 0.5) / 500;
        double jitterLng = (Math.random() - 0.5) / 500;
        double jitterHue = 150 + (Math.random() - 0.5) * 10;

        return new double[] {
            lat + jitterLat,
            lng + jitterLng,
            jitterHue
        };
    }
    
    /**
     * Counts a point as over the view when it lies within one view width and one view height of
     * the view's top-left screen corner, so the hit area is twice the view's size on each axis.
     * Example: a 50x40 view at (100,200) accepts x in (50,150) and y in (160,240), with the bounds
     * excluded.
     */
    private boolean isPointOverView(Point point, ImageView img) {
        int[] imgLocation = new int[2];
        img.getLocationOnScreen(imgLocation);
        Log.e("", " ****** Img x:" +imgLocation[0]+ " y:" +imgLocation[1]+"    Point x:" + point.x +"  y:"+point.y+ " Width:"+img.getWidth()+" Height:"+img.getHeight());
        boolean x_check= false,y_check =false;
        if((point.x<imgLocation[0]+img.getWidth() && point.x>imgLocation[0]-img.getWidth()))
        	x_check=true;
       if( (point.y<imgLocation[1]+img.getHeight() && point.y>imgLocation[1]-img.getHeight()))
    	   y_check=true;
       if(x_check && y_check)
    	return true;
        else
        return false;
    }
	

	// Function to geocode the address.
	public String geocodeAddress(String toGeoCode){
		// Find the Geocoding Services first.
		Geocoder geocoder = new Geocoder(this);
		List<Address> addresses = null;
		String coords = null;
		try {
			// Up to five matches are requested, but only the first is used.
			addresses = geocoder.getFromLocationName(toGeoCode, 5);

			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address location = addresses.get(0);
			location.getLatitude();
			location.getLongitude();
			coords = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
			// Keep the found position for placing the markers.
			latLngStrings.add(coords);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns "lat,lng", the format onMapReady and onMarkerDragEnd split on the comma, or null
		// when nothing was found or the lookup threw an IOException. onCreate drops the record
		// when it gets null.
		return coords;
	}

	// Decodes a raw resource and closes its stream.
	private Bitmap decodeRawResource(int resId)
	{
		return BitmapHelper.decodeRawResource(getResources(), resId);
	}

	// Matching one word.
	boolean matchesWord(String srcString, String toMatchString)
    {
        // The word is placed into the regex without escaping and is matched only at word
        // boundaries. Example: "car" matches "car-rental" but not "carpet".
        return Pattern.compile("\\b"+toMatchString+"\\b").matcher(srcString).find();
    }
    
    /**
     * Builds the controller, which shows the dialog, adopts any retained task, then starts a new
     * task for this ucid. The result arrives in onInstallFinished.
     */
    public void installCommercial(String ucid) {
    	System.out.println("wat is going on hereqa");
	    this.installer = new InstallController(this, this);
	    // A retained non-configuration object, if it is a ProfilerInstallTask, is started here.
	    // startInstall on the next line then replaces the controller's reference to it.
	    this.installer.attachTask(getLastNonConfigurationInstance());

	    this.installer.startInstall(new ProfilerInstallTask(context), ucid);
		
	}

		/**
		 * Called through InstallController from onTaskCancelled and onCancel. It reads the outcome
		 * from the static fields resultMessage and commercialUcid of ProfilerInstallTask rather
		 * than from the task's own result.
		 */
		@Override
		public void onInstallFinished(ProfilerInstallTask profilerInstallTask) {
			Intent toCall;
			// A cancelled task produces no sound, no navigation and no dialog.
			if (!profilerInstallTask.isCancelled())
			{
				Boolean installResult = null;
				try
				{
				// get() waits for the task's result; a failure is only printed, and processing
				// goes on with the static fields.
				installResult = profilerInstallTask.get();
				}
				catch (Exception e){
					e.printStackTrace();
				}

				try
				{
					System.out.println("status from xml parser:"+ProfilerInstallTask.resultMessage);
					System.out.println("commercial ucid for install:"+ProfilerInstallTask.commercialUcid);
				}
				catch(Exception e)
				{
					System.out.println("Exception while getting parser status:"+e);
				}
				
					// Only the exact success message, ignoring case, plays the sound; the player
					// releases itself on completion.
					if(ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler installed successfully"))
					{
						try
						{
							
							System.out.println("jdoe m~player executed1");
							MediaPlayer mp = MediaPlayer.create(context, R.raw.android_pro);
							mp.setOnCompletionListener(ReleaseOnCompletion.INSTANCE);
							mp.start();
						}
						catch(IllegalStateException e)
						{
							e.printStackTrace();
						}
					}
				System.out.println("testing to commercial");
				// A non-null ucid means the task has a record to show. The success and "already
				// exist" messages both open the detail screen for it; any other message returns
				// with no dialog.
				if(ProfilerInstallTask.commercialUcid!=null)
				{
					System.out.println("testing to commercial1");
					if (ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler installed successfully")){
						System.out.println("testing to commercial2");
						toCall=new Intent(context,commercial_list_detail_screen.class);
					} else
					if(ProfilerInstallTask.resultMessage.equalsIgnoreCase("commercial profiler already exist"))
					{
						toCall=new Intent(context,commercial_list_detail_screen.class);
					}
					else
					{
						return;
					}
					toCall.putExtra("userid", ProfilerInstallTask.commercialUcid);
					toCall.putExtra("view", "commercial");
					toCall.putExtra("foc_pos1", "0");
					startActivity(toCall);
					finish();
					// Cleared after navigating so that a later result does not reuse this ucid.
					ProfilerInstallTask.commercialUcid=null;
				}else
				{
					// With no ucid, every message leads to an error dialog; only the "error#" form
					// shows text taken from the message itself.
					Dialog chooseContinueDialog = null;
					if(ProfilerInstallTask.resultMessage.startsWith("error#"))
					{
						Resources resources = context.getResources();
						String title =resources.getString(R.string.msg_proces_problem);
						// Example: "error#Server down" splits into "error" and "Server down", and
						// the second part becomes the dialog text.
						String[] exceptionmsg=ProfilerInstallTask.resultMessage.split("#");
						String message =exceptionmsg[1];
						chooseContinueDialog = new com.pribevan.custom.dialogbox.MessageDialog(context, null, title, message, "error");
					}
					else if(ProfilerInstallTask.resultMessage.startsWith("error1#"))
					{
						// The 7 characters skipped are exactly the "error1#" prefix, so only the
						// detail is logged.
						System.out.println("unknown exception error:  "+ProfilerInstallTask.resultMessage.substring(7,ProfilerInstallTask.resultMessage.length()));
						Resources resources = context.getResources();
						String title =resources.getString(R.string.msg_proces_problem);
						String message =context.getResources().getString(R.string.msg_proces_problem);
						chooseContinueDialog = new com.pribevan.custom.dialogbox.MessageDialog(context, null, title, message, "error");
					}
					else if(ProfilerInstallTask.resultMessage.startsWith("unknown exception"))
					{
						Resources resources = context.getResources();
						String title =resources.getString(R.string.msg_proces_problem);
						String message =context.getResources().getString(R.string.msg_proces_problem);
						chooseContinueDialog = new com.pribevan.custom.dialogbox.MessageDialog(context, null, title, message, "error");
					}
					else
					{
						System.out.println("unknown exception error:  "+ProfilerInstallTask.resultMessage.substring(7,ProfilerInstallTask.resultMessage.length()));
						Resources resources = context.getResources();
						String title =resources.getString(R.string.msg_proces_problem);
						String message =context.getResources().getString(R.string.msg_proces_problem);
						chooseContinueDialog = new com.pribevan.custom.dialogbox.MessageDialog(context, null, title, message, "error");
					}
					chooseContinueDialog.show();
					chooseContinueDialog.setCancelable(true);
				}
			}			
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		
			super.onCreateOptionsMenu(menu);
			// Item id 2 is the one onOptionsItemSelected handles.
			menu.add(Menu.FIRST, 2, Menu.NONE, context.getResources().getString(R.string.cont_menu_main_var)).setIcon(R.drawable.main_menu);
			
			return super.onCreateOptionsMenu(menu);
			
			
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			switch(item.getItemId()){		
			
			case 2:
				// Goes to the first screen and closes this map.
				startActivity(new Intent(context, first_screen.class));
				finish();
			return true;
			}
			return super.onOptionsItemSelected(item);
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Rebuilds the launching list screen with the extras this activity received, so that
			// it can restore its state. For any other view value, intent still holds the launching
			// intent, and that intent is started again.
			if (keyCode == KeyEvent.KEYCODE_BACK )
			{
				System.out.println("~jdoe back key pressed: "+viewName);
				if(viewName.equalsIgnoreCase("commercial"))
				{
					intent = new Intent(context, commercial_list_detail_screen.class);
				}
				else if(viewName.equalsIgnoreCase("commercial_list"))
				{
					intent = new Intent(context, commercial_list_screen.class);
				}
				intent.putExtra("view", viewName);
				intent.putExtra("foc_pos1", focPosition);
				intent.putExtra("lat_longi", latLongData);
				intent.putExtra("userid", userId);
				intent.putExtra("exp_pos", expPosition);
				startActivity(intent);
				finish();
			}
			// The key is still passed on, so the default Back handling also runs after the new
			// screen starts.
			return super.onKeyDown(keyCode, event);
		}
		
		/**
		 * Supplies the contents of a marker's info window from one inflated view, which is reused
		 * for every marker.
		 */
		private class MarkerInfoWindowAdapter  implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter
		{
			private View v;

			public MarkerInfoWindowAdapter()
			{
				v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
			}

			@Override
			public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
				selectedMarker = marker;
				String urlString = null;
				if(marker.getId() !=null && markerImages != null && markerImages.size()>0 && markerImages.get(marker.getId())!=null && markerImages.get(marker.getId())!=null)
				{
					urlString = markerImages.get(marker.getId());
				}

				ImageView badge = ((ImageView) v.findViewById(R.id.badge));
				if(urlString != null && !urlString.equalsIgnoreCase("null") && !urlString.equalsIgnoreCase(""))
				{
					// The image loads asynchronously, so getInfoWindow() is run again on this marker once the
					// bitmap has arrived.
					imageLoader.displayImage(urlString, badge,imageOptions,new SimpleImageLoadingListener(){
							@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							MarkerInfoWindowAdapter.this.getInfoWindow(marker);
						}
					});
				}
				else
				{
					Bitmap mapImage = null;
					// Index of the record behind this marker, taken from its id by removing "m".
					int activity_val = Integer.parseInt(marker.getId().replace("m", ""));

					System.out.println("~activity_val: "+activity_val);
					if (ucids.get(activity_val).equalsIgnoreCase("5VG7I3L7"))
					{
						mapImage = loadCategoryIcon("5VG7I3L7");
					}
					else
					{
						mapImage = loadCategoryIcon(logoUrls.get(activity_val).toString());
					}
					badge.setImageBitmap(mapImage);
				}
				
				
				// Null text is shown as empty so that the reused view does not keep the previous
				// marker's title.
				String title = marker.getTitle();
				TextView titleUi = ((TextView) v.findViewById(R.id.title));
				if (title != null) {
					titleUi.setText(title);
				} else {
					titleUi.setText("");
				}

				String snippet = marker.getSnippet();
				TextView snippetUi = ((TextView) v.findViewById(R.id.snippet));
				if (snippet != null) {
					snippetUi.setText(snippet);
				} else {
					snippetUi.setText("");
				}

				return v;
			}

			/**
			 * Returning null keeps the default frame, with getInfoContents providing the inside.
			 * If the selected marker's window is open, hiding and showing it again rebuilds the
			 * window, which lets a badge image that loaded later appear.
			 */
			@Override
			public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
				if(selectedMarker!=null)
				{
					if(selectedMarker.isInfoWindowShown())
					{
						selectedMarker.hideInfoWindow();
						selectedMarker.showInfoWindow();

					}
				}
				return null;
			}
		}
		
		@Override
		public void onMapReady(com.google.android.gms.maps.GoogleMap gMap) {
			// Places one marker per entry of latLngStrings, registers the drag and info-window
			// handlers, and then handles any previously selected marker.
			googleMap=gMap;
			
			try{
				for(int j=0;j<latLngStrings.size();j++)
				{
					// Splits "lat,lng"; a position that does not parse throws, which jumps to the
					// catch and skips all remaining markers and handlers.
					String split[] = latLngStrings.get(j).split(",");
					latitude =Double.parseDouble(split[0].toString());
					longitude = Double.parseDouble(split[1].toString());
					// The marker is drawn at the offset position, while latLngStrings keeps the
					// exact one.
					coordinates = jitterCoordinates(latitude,longitude);
					
					final com.google.android.gms.maps.model.MarkerOptions markerOptions =
						new com.google.android.gms.maps.model.MarkerOptions().position(new LatLng(coordinates[0], coordinates[1])).
						title(titles.get(j).toString()).
						snippet(snippets.get(j).toString());
						
					LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					// Every marker gets the same icon, drawn from marker_layout.
					View mView = inflater.inflate(R.layout.marker_layout, null);	
					Bitmap markerIcon = viewToBitmap(context,mView);
					markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(markerIcon));
						
					// Dragging has to be enabled, because dropping a marker on the button is how
					// an install starts.
					markerOptions.draggable(true);
					googleMap.addMarker(markerOptions);
					
					// The camera is animated on every pass, and each call replaces the previous
					// animation, so the view ends on the last marker at zoom 6.
					CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(coordinates[0], coordinates[1])).zoom(6).build();
					googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
				}
				googleMap.setOnMarkerDragListener(new com.google.android.gms.maps.GoogleMap.OnMarkerDragListener() {

			        @Override
			        public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {

			        	Log.d("System out", "onMarkerDragStart..."+marker.getPosition().latitude+"..."+marker.getPosition().longitude+ marker.getPosition());
			        	dragStartPosition = marker.getPosition();
			           
			        }

			        @Override
			        public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {

			        	// Swaps the button image while the dragged marker is over it, showing that
			        	// a release there will install.
			        	Point point = googleMap.getProjection().toScreenLocation(marker.getPosition());
			        	if(isPointOverView(point,deleteMarkerButton))
			        	{
			        		deleteMarkerButton.setImageResource(R.drawable.circlelayol);
			        	}
				         else
				         {
				        	 deleteMarkerButton.setImageResource(R.drawable.circlelayol_b);
				         }			        	
			        }

			        @Override
			        public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
			        	Point point = googleMap.getProjection().toScreenLocation(marker.getPosition());
			        	// Maps the marker back to its record. Markers added before this listener
			        	// were created in list order, so marker n is record n.
			        	int act_value = Integer.parseInt(marker.getId().replace("m", ""));
			        	if(isPointOverView(point,deleteMarkerButton))
			        	{
			        		System.out.println("Find the ucid id "+ marker.getId());
			        		installCommercial(ucids.get(act_value));
			        	}
			        	// Put the marker back on its original position.
			        	String coordinates[] =  latLngStrings.get(act_value).split(",");
			        	System.out.println("latidue and long "+ coordinates[0]+" : "+coordinates[1]);
				        marker.setPosition(new LatLng(Double.parseDouble(coordinates[0]),Double.parseDouble(coordinates[1])));
			        }
			    });
				if(googleMap != null)
				{
					// Only runs when a marker was selected before this method ran. It adds a
					// marker for that record with its category icon, records a fixed image value
					// for the new marker, then jumps to centerLatLng at zoom 15 and animates to
					// zoom 10 over 2000 ms.
					googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
					if(selectedMarker != null)
					{

					int activity_val = Integer.parseInt(selectedMarker.getId().replace("m", ""));
					com.google.android.gms.maps.model.Marker marker11 = null;
					if(ucids.get(activity_val).equalsIgnoreCase("5VG7I3L7"))
					{
						marker11 = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().
								title(titles.get(activity_val).toString()).
								snippet(snippets.get(activity_val).toString()).
								icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(loadCategoryIcon("5VG7I3L7"))));
					}
					else
					{
						marker11 = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().
								title(titles.get(activity_val).toString()).
								snippet(snippets.get(activity_val).toString()).
								icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(loadCategoryIcon(logoUrls.get(activity_val).toString()))));
					}
					markerImages.put(marker11.getId(), "drawable/male");
					googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(centerLatLng, 15f));
					googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(10.0f), 2000, null);
					}
				}
				
			}
			catch(Exception e)
			{
				// Any failure here is only printed, and the steps after it, such as the handlers,
				// are not registered.
				e.printStackTrace();
			}
			
			
			
		}
		
}
