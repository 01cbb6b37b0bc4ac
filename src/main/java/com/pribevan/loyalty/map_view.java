/*
 * Shows a web map page for the "qrCode" and "lang" extras in a WebView, asking for fine location
 * first on Android M and later. onCreate requests the permission, configures the WebView and loads
 * the map URL. The GeoChromeClient grants page geolocation only to an origin whose scheme, host
 * and port match that URL. PageLoadClient shows a progress dialog from page start to page finish
 * and keeps every link inside this WebView. A denied permission result finishes the activity.
 */
package com.pribevan.loyalty;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.pribevan.version.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class map_view extends Activity {
	Button closeButton;
	private WebView webView;
	private PageLoadClient pageLoadClient;
	String qrCode, lang, mapUrl;
	private int loadingState;
	
	private final int permissionRequestCode = 124 ;
    private final int stateOne = 1 ;
    private final int stateTwo = 2 ;
	

	/**
	 * Requests the permission in either branch of addPermissionIfMissing. When the permission is
	 * missing and no rationale is due, it shows "App need access to Show Location" and requests
	 * only when OK is pressed. When a rationale is due, it requests at once. When the permission
	 * is already granted, it does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestLocationPermission(){
		List<String> list;

		list = new ArrayList<String>();
		List<String> permissionsNeeded = new ArrayList<String>();

		String message = null ;
		if(!addPermissionIfMissing(permissionsNeeded, android.Manifest.permission.ACCESS_FINE_LOCATION))
			list.add("Show Location");

		if(permissionsNeeded.size() > 0){
			//==>Some or all permissions are not granted yet ... request permissions

			//==>Check for permission rationale
			if(list.size() > 0){
				message = "App need access to "+list.get(0);

				for(int index=1;index<list.size();index++){
					message += ", " + list.get(index);
				}

				showPermissionRationale(message, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), permissionRequestCode);
					}
				});
			}
			else{
				requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), permissionRequestCode);
			}
		}

	}



	@TargetApi(Build.VERSION_CODES.M)
	private boolean addPermissionIfMissing(List<String> permissionsNeeded, String permission){
		if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
			permissionsNeeded.add(permission);
			if(!shouldShowRequestPermissionRationale(permission))
				return false ;
		}

		return true ;
	}






	private void showPermissionRationale(String message, DialogInterface.OnClickListener okListener){
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton("OK", okListener)
		.setNegativeButton("Cancel", null)
		.create()
		.show();
	}



	/**
	 * Left empty, so the back key does nothing. Only the close button finishes the activity.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking_map);

		webView = (WebView)findViewById(R.id.map);
		closeButton = (Button)findViewById(R.id.close_but);

		Intent fromIntent = getIntent();
		qrCode = fromIntent.getStringExtra("qrCode");
		lang = fromIntent.getStringExtra("lang");

		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}});

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			requestLocationPermission();


		// Together with overview mode and a wide viewport, a scale of 1 makes the page fit the
		// screen width.
		webView.setInitialScale(1);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setBuiltInZoomControls(true);
		pageLoadClient = new PageLoadClient();
		webView.setWebViewClient(pageLoadClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.setWebChromeClient(new GeoChromeClient());

		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		// The extras are URL-encoded before they are appended, and a missing extra appears as
		// the text "null".
		mapUrl = app.profiler.MainActivity.host("https://loyalty-app.example") + "/Menu/maploc.php?id="+Uri.encode(qrCode)+"&lang="+Uri.encode(lang);
		System.out.println("map url : " + mapUrl);
		webView.loadUrl(mapUrl);
	}
	
	public class GeoChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
			// Passing false for retain means the decision is not remembered, so the prompt is
			// asked again on each request.
			callback.invoke(origin, isMapOrigin(origin), false);
		}
	}

	private boolean isMapOrigin(String origin) {
		if (origin == null || mapUrl == null)
			return false;
		Uri requested = Uri.parse(origin);
		Uri map = Uri.parse(mapUrl);
		return map.getScheme() != null && map.getScheme().equalsIgnoreCase(requested.getScheme())
				&& map.getHost() != null && map.getHost().equalsIgnoreCase(requested.getHost())
				&& map.getPort() == requested.getPort();
	}
	
	public class PageLoadClient extends WebViewClient {
		/**
		 * This first Dialog is never shown, so the first onPageStarted replaces it with a
		 * ProgressDialog.
		 */
		Dialog loadingDialog = new Dialog(map_view.this);

		@Override
		public void onPageFinished(WebView view, String urlWeb) {
			// onPageStarted always sets stateOne, so this dismisses the dialog after each load.
			// Setting the field to null lets the next page start show a new one.
			if (loadingState == stateOne && loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}

		@Override
		public void onPageStarted(WebView view, String urlWeb, Bitmap fAVicon) {
			super.onPageStarted(view, urlWeb, fAVicon);
			loadingState = stateOne;
			 
			if (loadingDialog == null || !loadingDialog.isShowing()) { 
				loadingDialog = ProgressDialog.show(map_view.this, "",
						"Loading Please Wait", true, true,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			}  
			// This overrides the cancelable flag passed to show, so the user cannot dismiss the
			// dialog while the page loads.
			loadingDialog.setCancelable(false);
		}
		
		@Override
		 public boolean shouldOverrideUrlLoading(WebView view, final String urlApp) {
		     // Every navigated URL loads in this same WebView instead of leaving the app.
		     view.loadUrl(urlApp);
		     return true;
		 }
	}
	
	
	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed before the activity is destroyed, so its window does
		// not outlive the activity.
		if (pageLoadClient != null && pageLoadClient.loadingDialog != null && pageLoadClient.loadingDialog.isShowing())
			pageLoadClient.loadingDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		switch(requestCode){
		case permissionRequestCode :
			//===>Make hash map for permissions and grant results

			Map<String, Integer> permissionResultMap = new HashMap<>();
			// The map is seeded with GRANTED, so a result list that omits the location permission,
			// such as an empty one, counts as granted.
			permissionResultMap.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED) ;


			//===>Iterate over request and put respective result in map
			for(int count=0;count<permissions.length;count++){
				permissionResultMap.put(permissions[count], grantResults[count]);
			}


			//===> Check whether location permission was denied and take action .
			boolean permissionsOK = permissionResultMap.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

			// Only an explicit denial reaches this branch, which shows a toast and closes the map
			// screen.
			if(!permissionsOK){
				Toast.makeText(this, "One or More Permissions are DENIED Exiting App :(", Toast.LENGTH_SHORT).show();
				finish();
			}
			break ;

		default:
			  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			  break ;
		}
	}

}
