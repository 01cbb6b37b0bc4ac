/*
 * Shows a map with markers for the device's last known position and for a destination passed in
 * the launching intent, then asks the directions web service for a transit route between them and
 * draws it as a polyline. onCreate reads the intent extras, parses the destination, adds a map
 * fragment and requests the map, then fills originLatLng and addressText through
 * loadCurrentLocation. onMapReady places markers and starts RouteFetchTask. That task downloads
 * the JSON and hands it to DirectionsParseTask, which parses it off the main thread and draws the
 * line. A custom info-window adapter fills a badge image, a title and a snippet for each tapped
 * marker, using the local profile database, the image loader or bundled category icons.
 */
package com.pribevan.profiler.personal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.profiler.LocationTracker;
import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.profiler.commercial.BitmapHelper;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.version.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Map_draw_route extends androidx.fragment.app.FragmentActivity implements com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Null until onMapReady assigns it; the info-window adapter and DirectionsParseTask both draw
     * on this map.
     */
    com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * Marker whose info contents were built last; getInfoWindow uses it to re-open that window
     * after an image has loaded.
     */
    private com.google.android.gms.maps.model.Marker selectedMarker;
    /**
     * Created lazily by the adapter the first time a marker without a title is shown, so at most
     * one such marker is added per activity.
     */
    private com.google.android.gms.maps.model.Marker ownPositionMarker;
    /**
     * context is this activity itself, set in onCreate; backIntent is rebuilt on each back-key
     * press.
     */
    Context context; public Intent backIntent;
   /**
    * Maps a marker id string to the image URL shown in its info-window badge.
    */
   private Hashtable<String, String> markerImageUrls = new Hashtable<>();
    /**
     * Process-wide loader instance, initialised in onCreate only when no earlier screen has done
     * so.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    String userId;
    /**
     * Static, so these values outlive this activity and are shared with other screens. originLabel
     * and originInfo become the start marker's title and snippet; the three address fields keep
     * their default text until loadCurrentLocation overwrites them.
     */
    public static String originInfo, originLabel, viewName, currentAddress = "address", currentCity = "city", currentCountry = "country";
   /**
    * These intent extras are passed back unchanged when the activity navigates back or opens the
    * instruction screen.
    */
   String expPos, focusPos = "0", latLongString = "", fromScreen = "",businessType = "";
    LatLng originLatLng;
    /**
     * destLatLng stays null when the "lat_longi" extra is empty, and no route is then requested;
     * addressText is the multi-line address built by loadCurrentLocation.
     */
    LatLng destLatLng;String addressText;
   /**
    * Static list whose size alone decides, in the options menu, whether the instruction screen
    * opens or a no-route dialog appears.
    */
   public static ArrayList<String> routeInstructions = new ArrayList<>();
    String[] latLngParts;
   /**
    * Latitude at index 0 and longitude at index 1; getLastLocation returns 0,0 when permission is
    * missing or no provider has a fix.
    */
   public double[] currentLocation = null;
    private LocationManager locationManager;
    private String bestProvider;
    /**
     * Shown by RouteFetchTask.onPreExecute and dismissed by DirectionsParseTask.onPostExecute, so
     * it spans both tasks.
     */
    public ProgressDialog progressDialog;
    /**
     * iconBitmap is shared by both category-icon loaders and the adapter, so whichever ran last
     * decides the badge; circleBitmap holds its rounded copy.
     */
    Bitmap iconBitmap; Bitmap circleBitmap;


    /*----Values of current personal details---*/
    String ownUcid = "", ownSex = "", ownPicture = "", pictureUrl = "";
    ArrayList routePoints = new ArrayList();
    @Override
    @SuppressLint("MissingSuperCall")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is passed up with setResult and this screen finishes, so a chain of
        // screens started for a result closes one after another.
        if (resultCode == 1) {
            setResult(1);
            System.out.println("finish executed");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.map_route for the fragment and R.id.menulist for the menu
        // button.
        setContentView(R.layout.map_directions);
        context = Map_draw_route.this;
        // Init runs at most once per process; isInited keeps a second init from being attempted
        // when another screen already set up the loader.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

         Intent map_int_in = getIntent();
        viewName = map_int_in.getStringExtra("view");
        focusPos = map_int_in.getStringExtra("foc_pos1");
         expPos = map_int_in.getStringExtra("exp_pos");
        userId = map_int_in.getStringExtra("userid");
        fromScreen = map_int_in.getStringExtra("fromScreen");
        businessType = map_int_in.getStringExtra("bus_type");

        // The "lat_longi" extra must be present; trim is called on it directly.
        latLongString = map_int_in.getStringExtra("lat_longi").trim();
        System.out.println("~~ alexcheck the lato. "+latLongString+", "+originInfo);


        RelativeLayout menuParent = (RelativeLayout) findViewById(R.id.menulist);
        // From API 16 the layout's menu area opens the options menu on tap; on older versions it
        // is hidden.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            menuParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOptionsMenu();
                }
            });
        } else {
            menuParent.setVisibility(View.GONE);
        }

        /*get the map screen position*/

       if(!latLongString.equalsIgnoreCase("")){
           // The expected format is latitude, "-/", longitude. For example "-12.5-/77.6" splits
           // into "-12.5" and "77.6", because a minus sign alone is not the separator.
           latLngParts = latLongString.split("-/");
           double lat2 = Double.parseDouble(latLngParts[0].toString());
           double lng2 = Double.parseDouble(latLngParts[1].toString());
           destLatLng = new LatLng(lat2, lng2);
       }





        // adding the map fragment and requesting the map

        SupportMapFragment smp = SupportMapFragment.newInstance();
        // The map fragment is added in code rather than from the layout, and this activity is
        // registered as its OnMapReadyCallback.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_route, smp);
        fragmentTransaction.commit();
        smp.getMapAsync(this);
        // This fills originLatLng, which onMapReady later passes into the route URL and the start
        // markers.
        loadCurrentLocation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item ids 2 (home) and 3 (directions) are the values switched on in
        // onOptionsItemSelected.
        menu.add(1, 2, 0, context.getResources().getString(R.string.cont_menu_main_var)).setIcon(R.drawable.home_menu);
        menu.add(1, 3, 0, context.getResources().getString(R.string.cont_menu_direction_var));
         return super.onCreateOptionsMenu(menu);
    }

    public Intent instructionScreen;

    /**
     * Back always finishes this screen and consumes the key. viewName must be non-null here. Any
     * view other than "map_near_business" returns to Mapnew_mainActivity with the same extras,
     * started for result code 1; "map_near_business" goes to first_screen instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){

            System.out.println("alex k~:activity_val(MainActivity, back key pressed):"+viewName);if (!viewName.equalsIgnoreCase("map_near_business")) {backIntent = new Intent(context, Mapnew_mainActivity.class);

            backIntent.putExtra("foc_pos1", focusPos);backIntent.putExtra("view", viewName);

            backIntent.putExtra("lat_longi", latLongString);backIntent.putExtra("exp_pos", expPos);
            backIntent.putExtra("userid",userId);
            startActivityForResult(backIntent, 1);} else {
                backIntent = new Intent(context, first_screen.class);
                startActivity(backIntent);
            }
            finish();return  true;
        }return super.onKeyDown(keyCode, event);}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
              switch (itemId) {
            // Home opens first_screen and finishes this activity.
            case 2:
                /*open the main screen */ System.out.println("Main menu is pressed");

                startActivity(new Intent(context, first_screen.class));finish();return true;
            case 3:
                /*open the direction menu screen */

                System.out.println("alex k~:activity_val(MainActivity, instruction pressed):" + viewName+", "+routeInstructions.size());


                // The instruction screen reads Map_route_instructions.viewSource, so that static
                // field is set before the intent starts; the same extras are forwarded and this
                // screen finishes.
                if (routeInstructions.size() > 0) {/*open the instruction */

                    Map_route_instructions.viewSource=expPos;
                    instructionScreen = new Intent(context, Map_route_instructions.class);
                    instructionScreen.putExtra("view", viewName);
                    instructionScreen.putExtra("foc_pos1", focusPos);
                    instructionScreen.putExtra("userid", userId);
                    instructionScreen.putExtra("lat_longi", latLongString);
                    instructionScreen.putExtra("exp_pos", expPos);
                    instructionScreen.putExtra("bus_type",businessType);
                    instructionScreen.putExtra("fromScreen", fromScreen);
                    startActivity(instructionScreen);finish();
                } else {

                    String title = context.getResources().getString(R.string.msg_proces_problem);
                    String message = context.getResources().getString(R.string.map_unable_find_route);

                    // With no instructions, a cancelable message dialog tagged "no_route_found"
                    // reports that no route could be found.
                    Dialog dialog = new MessageDialog(context, null,
                            title,
                            message,
                            "no_route_found"
                    );
                    dialog.show();
                    dialog.setCancelable(true);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;

        // originLatLng comes from loadCurrentLocation and is 0,0 when no location fix was
        // available; the route is still requested then.
        if (destLatLng != null) {
            String url = buildDirectionsUrl(originLatLng, destLatLng);
            System.out.print("print the url :" + url);
            /*task to get the route*/
            RouteFetchTask fetchRoute = new RouteFetchTask();
            // Runs asynchronously; its completion later hands off to DirectionsParseTask.
            fetchRoute.execute(url);
        }

        // Every marker and camera step shares this try. An exception in one skips all later steps
        // and is only printed. The route request above, if any, has already started by then.
        try {
            /*route finisher with address*/
            MarkerOptions newMarker = new MarkerOptions().position(destLatLng).snippet(addressText);
            // The destination marker (hue 240) gets addressText as snippet and no title, so the
            // adapter's no-title branch also applies to it.
            newMarker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(240));googleMap.addMarker(newMarker);

            /*starting route with address*/
            MarkerOptions startMarker = new MarkerOptions().position(originLatLng).title(originLabel).snippet(originInfo);
            // Start marker at the origin with hue 210.
            startMarker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(210));googleMap.addMarker(startMarker);

            // The camera target is parsed again from the split extra rather than taken from
            // destLatLng; latLngParts is null when the extra was empty.
            CameraPosition mapCamera = new CameraPosition.Builder().target(new LatLng(Double.parseDouble(latLngParts[0]),
                    Double.parseDouble(latLngParts[1]))).zoom(15.0f).build();

            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(mapCamera));
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter());

            // A second marker at the origin, with a bundled drawable icon and the same title and
            // snippet as the hue-210 marker.
            MarkerOptions startMarkerLat = new MarkerOptions()
                    .position(originLatLng)
                    .title(originLabel)
                    .snippet(originInfo)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.family_friendly));

            com.google.android.gms.maps.model.Marker current1 = googleMap.addMarker(startMarkerLat);
            // The key is current1.getId(). The adapter's getInfoContents looks up images by the same key.
            markerImageUrls.put(current1.getId(), "drawable/male");

            // These calls come after the animation toward the destination, so the camera's last
            // requests centre it on the origin: jump to zoom 15, then zoom out to 10 over 2000 ms.
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(originLatLng, 15));
            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(10), 2000, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single view is inflated once and reused for every marker, so each call to getInfoContents overwrites the
     * badge, title and snippet of the previous one.
     */
    private class MapInfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {
        /**
         * Inflated with a null parent because the map renders the returned view itself.
         */
        private View infoView = getLayoutInflater().inflate(R.layout.custom_info_window, null);

        public MapInfoWindowAdapter() {
        }

        @Override
        public View getInfoContents(final com.google.android.gms.maps.model.Marker marker) {
            // Recorded so getInfoWindow can refresh this marker's window when an asynchronous
            // image arrives.
            selectedMarker = marker;String url;

            // An image URL is used only when the marker's getId() key has an entry in markerImageUrls.
            // The key is stored in onMapReady as "drawable/male".
            if (marker.getId() != null && markerImageUrls != null && markerImageUrls.size() > 0 &&
                    markerImageUrls.get(marker.getId()) != null && markerImageUrls.get(marker.getId()) != null) {
                url = markerImageUrls.get(marker.getId());
            } else {
                url = null;
            }
            // clearFocus leaves the image it held for the previous marker; each branch below must
            // set a new bitmap or that old image stays.
            ImageView img = ((ImageView) infoView.findViewById(R.id.badge));
            img.clearFocus();

            if (url != null && !url.equalsIgnoreCase("null") && !url.equalsIgnoreCase("")) {
                // The listener calls getInfoWindow with the same marker once the image has loaded. getInfoWindow itself
                // always returns null.
                imageLoader.displayImage(url, img, displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        MapInfoWindowAdapter.this.getInfoWindow(marker);
                    }
                });
            } else {
                System.out.println("~activity_val: " + viewName);
                {
                    // From the near-business screen, the icon is chosen from the businessType
                    // extra. The userId check below still runs afterwards and may round or replace
                    // this icon.
                    if (fromScreen!=null && fromScreen.equalsIgnoreCase("mapNearBusiness")) {
                        System.out.println("~~ val check 24th nov by alex. "+fromScreen+", "+userId+", "+businessType);
                        loadCategoryIconFor(userId,businessType);
                        img.setImageBitmap(iconBitmap);
                    }
                    // userId must be non-null. Ids shorter than 5 characters get the current
                    // iconBitmap, or the male drawable when none is loaded yet, as a rounded
                    // badge; longer ids get a category icon from loadCategoryIcon.
                    if(userId.length()<5){
                        if(iconBitmap==null){
                            iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.male));
                        }
                        circleBitmap = BitmapHelper.getRoundedBitmap(iconBitmap);
                        img.setImageBitmap(circleBitmap);
                    }else{
                        loadCategoryIcon();
                        img.setImageBitmap(iconBitmap);
                    }
                }
            }
              // A marker with no getTitle() text is handled as the user's own position. The first such
              // call adds a marker at originLatLng; each call fills the badge from the local profile.
              String titleText = marker.getTitle();
            final TextView title = (TextView) infoView.findViewById(R.id.title);
            if (titleText != null) { title.setTypeface(null, Typeface.BOLD);
                // The marker added here uses hue 0, and the null check keeps it to one marker
                // however often the window opens.
                title.setText(titleText);} else {if (ownPositionMarker == null) {ownPositionMarker = googleMap.addMarker(new MarkerOptions().position(originLatLng).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(0)));}
                title.setText(context.getResources().getString(R.string.map_u_r_in));
                LoyaltyDatabase loyaltyDatabase = LoyaltyDatabase.getInstance(context);
                // The database is closed in both branches below once the profile row has been
                // read.
                loyaltyDatabase.openDatabase();

                // Only the first active own-profile row is used. Columns are read by index: 0
                // ucid, 1 sex, 3 picture, 4 first_name.
                ArrayList<ArrayList<String>> personalDetails = loyaltyDatabase.query(
                        "SELECT ucid,sex,profiler_status,picture,first_name FROM personal WHERE profiler_type = 'OWN_PERSONAL' AND profiler_status='ACTIVE';",
                        null);
                if (personalDetails.size() > 0) {ArrayList personalRow = (ArrayList) personalDetails.get(0);
                    ownUcid = ((String) personalRow.get(0));ownSex = ((String) personalRow.get(1));
                    ownPicture = ((String) personalRow.get(3));
                    System.out.println("~~alex test14th nov. " + ownUcid + " # " + ownSex + " # " + ownPicture + ", " + pictureUrl);
                    // Example: first_name "Sam" shows as a bold "Sam" followed by the "you are in"
                    // text in brackets.
                    title.setTypeface(null, Typeface.NORMAL);title.setText(
                            Html.fromHtml("<b>" + ((String) personalRow.get(4)) + "</b> (" + context.getResources().getString(R.string.map_u_r_in) + ")"));


                    // A picture value other than "NO" is used as the file extension. For example,
                    // ucid "A1" with picture "jpg" gives baseUrl +
                    // "/personal/my_profiler/upload/A1.jpg". Any exception is caught; the badge
                    // then keeps its previous image.
                    if (!ownPicture.equalsIgnoreCase("NO")) {

                        pictureUrl = MainActivity.baseUrl + "/personal/my_profiler/upload/" + ownUcid + "." + ownPicture;try {
                            URL infoPcture = new URL(pictureUrl);
                            // The stream is closed by try-with-resources before the finally block
                            // disconnects the connection.
                            HttpURLConnection connection = (HttpURLConnection) infoPcture.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            Bitmap picture;
                            try (InputStream input = connection.getInputStream()) {
                                picture = BitmapFactory.decodeStream(input);
                            } finally {
                                connection.disconnect();
                            }
                            circleBitmap = BitmapHelper.getRoundedBitmap(picture);
                            img.setImageBitmap(circleBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any sex value other than "Female", compared case-insensitively, falls
                        // back to the male drawable.
                        if (ownSex.equalsIgnoreCase("Female")) {
                            iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.female));
                        } else {
                            iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.male));
                        }
                        circleBitmap = BitmapHelper.getRoundedBitmap(iconBitmap);
                        img.setImageBitmap(circleBitmap);
                    }
                    loyaltyDatabase.close();
                } else {
                    // With no active own profile, the male drawable is used as the badge.
                    iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.male));
                    circleBitmap = BitmapHelper.getRoundedBitmap(iconBitmap);
                    img.setImageBitmap(circleBitmap);
                    loyaltyDatabase.close();
                }
            }
            String snippetText = marker.getSnippet();
            TextView gettingValues = ((TextView) infoView.findViewById(R.id.snippet));
            // A marker with no snippet shows the current address built in loadCurrentLocation.
            if (snippetText == null) {
                snippetText = addressText;
            }
            gettingValues.setText(snippetText);
            // The same view object is returned for every marker.
            return this.infoView;
        }

        /**
         * Returning null makes the map use its default frame around getInfoContents. Because the
         * map draws a static snapshot of the contents, hiding and re-showing an open window is
         * what makes a freshly loaded badge image appear.
         */
        @Override
        public View getInfoWindow(final com.google.android.gms.maps.model.Marker marker) {
            if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();selectedMarker.showInfoWindow();}return null;}
    }

    /*--to get current location--*/

public double[] getLastLocation() {
    // Starts as 0,0 so callers always receive a two-element array.
    double[] currentArray= new double[]{0.00,0.00};//0-lat,1-long
    // On API 23 and later, missing both fine and coarse permission returns the zeros without
    // touching the location service.
    if (android.os.Build.VERSION.SDK_INT >= 23 &&  androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&  androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        return currentArray;
    }else {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked, in the order returned; the first provider with a
        // non-null cached fix wins, and no new fix is requested.
        List<String> providers = locationManager.getProviders(true);

        android.location.Location lastKnownLocation = null;
        for (int i=0;i<providers.size();i++){
            lastKnownLocation = locationManager.getLastKnownLocation(providers.get(i));if (lastKnownLocation !=null){
                break;}}
        if(lastKnownLocation!=null){
            currentArray[0]=lastKnownLocation.getLatitude();currentArray[1]=lastKnownLocation.getLongitude();

            System.out.println("lattt"+currentArray[0]+" longs"+currentArray[1]);}
        return currentArray;
    }
}


    /*----load current location -----*/
    private void loadCurrentLocation() {
        // originLatLng is set even when the array is still 0,0; only the address text below
        // depends on permission and provider state.
        currentLocation = getLastLocation();
        originLatLng = new LatLng(currentLocation[0],currentLocation[1]);
        System.out.println("nets"+currentLocation[0]);
        if (android.os.Build.VERSION.SDK_INT >= 23 &&  androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&  androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With an empty Criteria the best enabled provider is chosen. Its fix only decides between
        // geocoding and LocationTracker; the geocoded coordinates still come from currentLocation.
        bestProvider = locationManager.getBestProvider(criteria, true);
        Location location = bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);
        if (location != null)
        {      Geocoder gcd = new Geocoder(this, Locale.getDefault());
            List<Address> addresses;
            try {
                // At most one result is asked for. An empty list makes get(0) throw
                // IndexOutOfBoundsException, which is caught and leaves the address fields as they
                // were.
                addresses = gcd.getFromLocation(currentLocation[0], currentLocation[1], 1);
                // getAddressLine returns null past the last line, which string concatenation turns
                // into "null, ". The trimmed "null," checks below skip such lines.
                currentAddress = (addresses.get(0).getAddressLine(0)+", ");
                currentCity = (addresses.get(0).getAddressLine(1)+", ");
                currentCountry = (addresses.get(0).getAddressLine(2));
                System.out.println("geo~alex k~Current Location is: " + currentAddress + "~" + currentCity + " ~" + currentCountry + "||");
                if ((currentAddress != null) && (!currentAddress.toString().trim().equalsIgnoreCase("null,"))) {
                    addressText = currentAddress.toString();
                }
                if ((currentCity != null) && (!currentCity.toString().trim().equalsIgnoreCase("null,"))) {
                    addressText = (addressText + "\n" + currentCity.toString());
                }
                if ((currentCountry != null) && (!currentCountry.toString().trim().equalsIgnoreCase("null,"))) {
                    addressText = (addressText + " \n" + currentCountry.toString());
                }
                System.out.println("geo~alex k~Current Location is: " + addressText);
            }
            catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }
        else
        {
            System.out.println("Location not available");
            // Without a cached fix from the best provider, the address parts come from
            // LocationTracker and are joined with " \n " without null checks.
            LocationTracker lt = new LocationTracker(context);
            currentAddress = lt.getAddress(context);
            currentCity = lt.getCity(context);
            currentCountry = lt.getCountry(context);
            addressText = currentAddress+" \n " + currentCity+" \n " + currentCountry;
        }
    }

    /*----loading the path points ---*/
private String downloadUrl(String urlString)
          throws IOException
        {
          // Returns "" when the request fails inside the try, because the exception is only
          // logged. DirectionsParseTask then fails to parse that empty string and receives null
          // routes.
          String data = "";
          InputStream iStream = null;
          HttpURLConnection urlConnection = null;
          try{
          URL url = new URL(urlString);
          urlConnection = (HttpURLConnection)url.openConnection();
          urlConnection.connect();
          iStream = urlConnection.getInputStream();
          BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
          StringBuffer buffer = new StringBuffer();
          while (true)
          {
            String line = reader.readLine();
            if (line == null)
            {
              data = buffer.toString();
              reader.close();
              break;
            }
            // readLine strips line breaks, so the lines are joined without separators, which JSON
            // parsing tolerates.
            buffer.append(line);
          }

          }
            catch (Exception e)
            {
              Log.d("Exception", e.toString());
            }
            finally
            {
              iStream.close();
              urlConnection.disconnect();
            }
            return data;
        }

     private String buildDirectionsUrl(LatLng origin, LatLng destination)
    {
          // Example: origin (12.5, 77.6) and destination (13.0, 77.7) give
          // "origin=12.5,77.6&destination=13.0,77.7&sensor=false&mode=TRANSIT&key=…".
          String originParam = "origin=" + origin.latitude + "," + origin.longitude;
          String destinationParam = "destination=" + destination.latitude + "," + destination.longitude;
          String params = originParam + "&" + destinationParam + "&sensor=false&mode=TRANSIT&key=YOUR_API_KEY";
          // The service base is passed through MainActivity.host before the directions JSON path
          // and query are appended.
          return app.profiler.MainActivity.host("https://maps.googleapis.com") + "/maps/api/directions/json?" + params;
    }

    /**
     * Downloads the directions JSON off the main thread and then chains DirectionsParseTask, so
     * the progress dialog opened here stays up until parsing and drawing finish.
     */
    private class RouteFetchTask extends AsyncTask<String, Void, String>
    {
          String str = "";

          private RouteFetchTask()
          {
          }

          protected void onPostExecute(String result)
          {
            // Runs on the main thread; the downloaded text, possibly "", is passed on unchanged
            // for parsing.
            new DirectionsParseTask().execute(new String[] { result });
          }

          protected void onPreExecute()
          {
                // Non-cancelable, with a custom layout, so the user waits until
                // DirectionsParseTask dismisses it.
                progressDialog = ProgressDialog.show(context, context.getApplicationContext().getString(R.string.cont_menu_direction_var),context.getApplicationContext().getString(R.string.loading_wait_var));
               progressDialog.setContentView(R.layout.process_map_direction);
                progressDialog.setCancelable(false);
          }

          protected String doInBackground(String[] urls)
           {
             System.out.println("check the prob" + Map_draw_route.this.destLatLng + "  " + Map_draw_route.this.originLatLng);
             String str = "";
            try
              {
                // downloadUrl already catches most failures and returns ""; this catch logs
                // anything it still throws, such as an IOException from its finally block.
                str = Map_draw_route.this.downloadUrl(urls[0]);
              }
           catch (Exception e)
              {
                Log.d("Background Task", e.toString());
              }
             return str;
           }
          }


   /**
    * Turns the JSON string into routes of lat/lng maps in the background, then draws them on the
    * main thread.
    */
   private class DirectionsParseTask extends AsyncTask<String, Integer, List<List<HashMap>>>
 {
   private DirectionsParseTask()
         {
         }

   protected List<List<HashMap>> doInBackground(String[] jsonData)
        {
          JSONObject jsonObject = null;
          List routes = null;
          try
            {
          jsonObject = new JSONObject(jsonData[0]);
                DirectionsParser parser = new DirectionsParser();
                // Any parse failure, including the empty string from a failed download, leaves
                // routes null.
                routes = parser.parseRoutes(jsonObject);

            }
          catch (Exception e)
            {
              e.printStackTrace();
            }
          return routes;
        }

   /**
    * Each route is a list of maps whose "lat" and "lng" values are numeric strings; a non-numeric
    * value throws here. polylineOptions is replaced at the start of every route, and googleMap.addPolyline
    * runs once after the loop. So only the options for the last route are passed on, and with zero
    * routes a fresh empty object is passed. The progress dialog from RouteFetchTask is dismissed
    * only at that point, or at once when routes is null.
    */
   protected void onPostExecute(List<List<HashMap>> routes)
        {
          // markerOptions is created but never added to the map.
          PolylineOptions polylineOptions = new PolylineOptions();
          MarkerOptions markerOptions = new MarkerOptions();
          // The null case must still dismiss the dialog, otherwise the non-cancelable dialog would
          // block the screen.
          if (routes == null) {
            progressDialog.dismiss();
            return;
          }
          System.out.println("map points" + routes.size());
          for (int i = 0; ; i++)
            {
              if (i >= routes.size())
            {

                 googleMap.addPolyline(polylineOptions);
                 progressDialog.dismiss();
                    return;
            }
              ArrayList pointsArrayList = new ArrayList();
              // Each route starts with fresh options, so the points of earlier routes are not
              // carried into later ones.
              polylineOptions = new PolylineOptions();
              List pointsList = (List) routes.get(i);
              for (int j = 0; ; j++) {
                if (j >= pointsList.size()) {
                  // Points are added in the order received, so the line follows the parser's
                  // sequence; width 20 px, colour #00b3fd, geodesic segments.
                  polylineOptions.addAll(pointsArrayList);
                  polylineOptions.width(20.0f);
                  polylineOptions.color(Color.parseColor("#00b3fd"));
                  polylineOptions.geodesic(true);
                  break;
                }
                HashMap point = (HashMap) pointsList.get(j);
                System.out.println("map points" + point);
                double lat = Double.parseDouble((String) point.get("lat"));
                double lng = Double.parseDouble((String) point.get("lng"));
                LatLng latLng = new LatLng(lat, lng);
                pointsArrayList.add(latLng);
              }
            }
        }
    }





    /*---------Loading the category icon images --------------*/

    private void loadCategoryIcon() {

        // Sets iconBitmap from the business type held in
        // commercial_list_detail_screen.businessType. One fixed user id always gets its own
        // drawable.
        if (userId.equalsIgnoreCase("5VG7I3L7")) {
            iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.fracnso));

        } else {
            String sd = commercial_list_detail_screen.businessType;
            // A null type returns without changing iconBitmap, so the badge keeps whatever icon
            // was loaded before.
            if (sd == null) {
                return;
            }
            // Rules are tested in order and the first match wins. For example "barber shop" fails
            // the bar rule through its barber exclusion and lands on hair_dressing before the shop
            // rule is reached. "pub" matches because a space is appended before searching for "pub
            // ".
            sd=sd.toLowerCase();
            System.out.println("sd value is: "+sd);
            if(sd.contains("bank")||sd.contains("insurance")||sd.contains("deposit")||sd.contains("fund")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.bank));
                System.out.println("bank:"+iconBitmap);
            }else if(sd.contains("restaurant")||sd.contains("cantina")||sd.contains("bistro")||sd.contains("cafe")||sd.contains("canteen")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.restaurent));
                System.out.println("restaurent:"+iconBitmap);
            }else if(sd.contains("advertisement")||sd.contains("advertising")||sd.contains("marketing")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.advertise));
            }else if(sd.contains("airport")||sd.contains("flight")||sd.contains("airline")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.airline));
            }else if((sd.contains("bar")&&!sd.contains("barber"))||(sd + " ").contains("pub ")||sd.contains("tavern")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.bar));
            }else if(sd.contains("library")||sd.contains("bookshop")||sd.contains("study")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.book_store));
            }else if(sd.contains("bus")||sd.contains("coach")||sd.contains("study")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.bus));
            }else if(sd.contains("car")||sd.contains("auto")||sd.contains("automobile")||sd.contains("car rental")||sd.contains("car wash")||sd.contains("motocar")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.car));
            }else if(sd.contains("IT")||java.util.regex.Pattern.compile("\\bit\\b").matcher(sd).find()||sd.contains("computer")||sd.contains("software")||sd.contains("hardware")||sd.contains("computing")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.computer));
            }else if(sd.contains("electronic")||sd.contains("electrical")||sd.contains("processor")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.electronic));
            }else if(sd.contains("government")||sd.contains("institution")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.government));
            }else if(sd.contains("hairdressing")||sd.contains("barber")||sd.contains("hairstylist")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.hair_dressing));
            }else if(sd.contains("health")||sd.contains("fitness")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.health));
            }else if(sd.contains("home")||sd.contains("house")||sd.contains("household")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.home));
            }else if(sd.contains("hospital")||sd.contains("clinic")||sd.contains("nursing")||sd.contains("pharmacy")||sd.contains("chemist")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.hospital));
            }else if(sd.contains("hotel")||sd.contains("hostel")||sd.contains("inn")||sd.contains("motel")||sd.contains("resort")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.hotel));
            }else if(sd.contains("industry")||sd.contains("industrial")||sd.contains("factory")||sd.contains("manufacturing")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.industrial));
            }else if(sd.contains("motor")||sd.contains("engine")||sd.contains("mechanical")||sd.contains("machine")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.motor));
            }else if(sd.contains("school")||sd.contains("college")||sd.contains("university")||sd.contains("academy")||sd.contains("training")||sd.contains("faculty")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.school));
            }else if(sd.contains("shop")||sd.contains("market")||sd.contains("supermarket")||sd.contains("store")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.shop));
            }else if(sd.contains("taxi")||sd.contains("cab")||sd.contains("minicab")||sd.contains("taxicab")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.taxi));
            }else{
                // Any type that matches no keyword gets the default commercial icon.
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_icon_com));
            }
        }
    }


    /**
     * Uses the same ordered keyword table as loadCategoryIcon, but the user id and business type
     * are passed in, here from the intent's "userid" and "bus_type" extras.
     */
    private void loadCategoryIconFor(String usrId,String busType) {

        if (usrId.equalsIgnoreCase("5VG7I3L7")) {
            iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.fracnso));
        } else {
            String sd = busType;
            // A null busType leaves iconBitmap unchanged, and the adapter then shows the previous
            // icon, or none if nothing was loaded yet.
            if (sd == null) {
                return;
            }
            // Lower-casing makes the keyword tests case-insensitive; as above, the first matching
            // rule decides the drawable.
            sd=sd.toLowerCase();
            System.out.println("sd value is: "+sd);
            if(sd.contains("bank")||sd.contains("insurance")||sd.contains("deposit")||sd.contains("fund")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.bank));
                System.out.println("bank:"+iconBitmap);
            }else if(sd.contains("restaurant")||sd.contains("cantina")||sd.contains("bistro")||sd.contains("cafe")||sd.contains("canteen")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.restaurent));
                System.out.println("restaurent:"+iconBitmap);
            }else if(sd.contains("advertisement")||sd.contains("advertising")||sd.contains("marketing")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.advertise));
            }else if(sd.contains("airport")||sd.contains("flight")||sd.contains("airline")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.airline));
            }else if((sd.contains("bar")&&!sd.contains("barber"))||(sd + " ").contains("pub ")||sd.contains("tavern")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.bar));
            }else if(sd.contains("library")||sd.contains("bookshop")||sd.contains("study")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.book_store));
            }else if(sd.contains("bus")||sd.contains("coach")||sd.contains("study")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.bus));
            }else if(sd.contains("car")||sd.contains("auto")||sd.contains("automobile")||sd.contains("car rental")||sd.contains("car wash")||sd.contains("motocar")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.car));
            }else if(sd.contains("IT")||java.util.regex.Pattern.compile("\\bit\\b").matcher(sd).find()||sd.contains("computer")||sd.contains("software")||sd.contains("hardware")||sd.contains("computing")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.computer));
            }else if(sd.contains("electronic")||sd.contains("electrical")||sd.contains("processor")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.electronic));
            }else if(sd.contains("government")||sd.contains("institution")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.government));
            }else if(sd.contains("hairdressing")||sd.contains("barber")||sd.contains("hairstylist")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.hair_dressing));
            }else if(sd.contains("health")||sd.contains("fitness")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.health));
            }else if(sd.contains("home")||sd.contains("house")||sd.contains("household")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.home));
            }else if(sd.contains("hospital")||sd.contains("clinic")||sd.contains("nursing")||sd.contains("pharmacy")||sd.contains("chemist")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.hospital));
            }else if(sd.contains("hotel")||sd.contains("hostel")||sd.contains("inn")||sd.contains("motel")||sd.contains("resort")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.hotel));
            }else if(sd.contains("industry")||sd.contains("industrial")||sd.contains("factory")||sd.contains("manufacturing")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.industrial));
            }else if(sd.contains("motor")||sd.contains("engine")||sd.contains("mechanical")||sd.contains("machine")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.motor));
            }else if(sd.contains("school")||sd.contains("college")||sd.contains("university")||sd.contains("academy")||sd.contains("training")||sd.contains("faculty")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.school));
            }else if(sd.contains("shop")||sd.contains("market")||sd.contains("supermarket")||sd.contains("store")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.shop));
            }else if(sd.contains("taxi")||sd.contains("cab")||sd.contains("minicab")||sd.contains("taxicab")){
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.taxi));
            }else{
                // Types that match no keyword fall back to the default commercial icon.
                iconBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.default_icon_com));
            }
        }
    }

}
