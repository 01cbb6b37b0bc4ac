/*
 * Tab host for redeeming a code, presenting the ucid value as a QR code, a barcode or a manual
 * code in three child activities. onCreate reads the caller's extras and cleans the business name
 * for the header. It then adds the tabs by calling the three show methods in a fixed order, after
 * which selectTab switches to the static initialTab. The show methods share tabCount as an
 * insertion cursor, so later calls only switch the visible tab and move the marker image under the
 * buttons. The barcode button detours through a short AsyncTask that shows a progress dialog
 * before switching.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.QRScanner.Redeem_coupon_Bar;
import com.pribevan.QRScanner.Redeem_coupon_qr;
import com.pribevan.version.R;

import java.util.Locale;

/**
 * Tab host with three tabs: QR at index 0, barcode at 1 and manual code at 2. Each show method
 * builds its intent and adds its tab spec only if that tab is not yet present.
 */
public class Redeem_screen extends TabActivity implements TabHost.OnTabChangeListener{
	
	TabHost tabHost;
	static Context context;
	Resources resources;
	/**
	 * Set in onStart and read by onCreateOptionsMenu and onOptionsItemSelected to load strings and
	 * start the main screen.
	 */
	public static Activity activity;
	TabHost.TabSpec tab1Spec, tab2Spec, tab3Spec;
	String ucid;
	String focusPosition="0";
	String busName;
	Intent qrIntent,barIntent, manualIntent;
	/**
	 * Height plus width of the default display, set in onCreate; for example 800 by 480 gives
	 * 1280.
	 */
	public static int screenSum;
	public static int screenHeight;
	/**
	 * Read once at the end of onCreate. 2 selects the manual tab, 1 the barcode tab, and any other
	 * value, including the default 0, the QR tab.
	 */
	public static int initialTab;
	public static Typeface typeface;	
	public Button tab1Button,tab2Button,tab3Button;
	public ImageView tab1Mark, tab2Mark, tab3Mark;
	
	public ProgressDialog progressDialog;
	TextView headerText;
	String from;
	/**
	 * Counts the tabs added so far and acts as a cursor. Each show method adds its tab only when
	 * tabCount equals that tab's index, so tabs can only be added in the order QR, barcode,
	 * manual.
	 */
	int tabCount=0;
	Locale locale = null;
	String busUcid;
	String pageFrom;
	String defaultCode="NPTU";
	
	public void onCreate(Bundle savedInstance) {
		// Keeps the soft keyboard hidden whenever this window takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		super.onCreate(savedInstance);
		
		setContentView(R.layout.redeem_screen);
		
		context=this;
		
		resources=getResources();
		
		RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.menulist);
		
		// The menu row opens the options menu only from API 16 up; on older versions it is hidden.
		if(Build.VERSION.SDK_INT >= 16 ){
			listLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					openOptionsMenu();
				}
			});
			
		} else {
			listLayout.setVisibility(View.GONE);
		}
		
		Intent intent = getIntent();
		ucid = intent.getStringExtra("ucid");
		busName=intent.getStringExtra("bus_name");
		// bus_name must be non-null. Removing "amp;" first turns "A &amp; B" into "A & B".
		busName=busName.replace("amp;", "");	
		busName=busName.replace("&amp;", "&");
		from=intent.getStringExtra("from");
		busUcid=intent.getStringExtra("busUCID");
		pageFrom=intent.getStringExtra("pageFrom");
		
		System.out.println("~~ Receve values." + busUcid + ", " + pageFrom);
		
		headerText=(TextView)findViewById(R.id.header_text);
		headerText.setText((busName).toUpperCase());
		
		tabHost=getTabHost();
		
		tab1Button=(Button)findViewById(R.id.Tab1);
		tab2Button=(Button)findViewById(R.id.Tab2);
		tab3Button=(Button)findViewById(R.id.Tab3);
		
		tab1Mark=(ImageView)findViewById(R.id.mark1);
		tab2Mark=(ImageView)findViewById(R.id.mark2);
		tab3Mark=(ImageView)findViewById(R.id.mark3);
		
		System.out.println("~jordan lee~foc_pos(profiler_screen):"+focusPosition);
		
		Display display = getWindowManager().getDefaultDisplay();
		
		screenHeight=display.getHeight();
        screenSum=screenHeight + display.getWidth();
        
        tabHost=(TabHost) findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(this);
        
    	RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
		
		// Loaded from the app's assets on every onCreate and held in a public static field.
		typeface=Typeface.createFromAsset(getAssets(), "fonts/pribevan_font.ttf");
		
        // These calls must run in this order because of the tabCount cursor. Calling showManualTab
        // first would find tabCount at 0 and add no tab.
        showQrTab();
        showBarcodeTab();
		showManualTab();
		// With all three tabs present, this call only switches the tab and markers. For example,
		// initialTab 1 calls showBarcodeTab, which makes tab 1 current, skips addTab because
		// tabCount is 3, and shows only mark2.
		selectTab(initialTab);
	}
	
	private void selectTab(int selectedTab) {
		
		System.out.println("~ tab val. " + selectedTab);
		
		if(selectedTab==2){
			showManualTab();
		} else if(selectedTab==1){
			showBarcodeTab();
		} else {
			showQrTab();
		}
	}
	
	public void tabHandler(View view) {
		
		if(view.getId()==R.id.Tab1){
			showQrTab();
		} else if(view.getId()==R.id.Tab2){
			System.out.println("~ tab val 1. 2131296272 - " + view.getId());
			
			// The barcode button does not switch directly. ProgressTabLoader shows a dialog, waits
			// briefly on a worker thread and switches in onPostExecute.
			new ProgressTabLoader().execute();
		} else if(view.getId()==R.id.Tab3){
			showManualTab();
		}
	}
	
	public void showQrTab(){
		// On the first pass setCurrentTab runs before this tab exists. The spec and intent are
		// rebuilt on every call, but only the one built while tabCount is 0 is added.
		tabHost.setCurrentTab(0);
		tab1Spec=tabHost.newTabSpec("Tab1");
		
		qrIntent=new Intent(context, Redeem_coupon_qr.class);
		qrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		qrIntent.putExtra("view", "qr_slide");
		qrIntent.putExtra("UCID", ucid);
		
		qrIntent.putExtra("ENCODE_FORMAT", "ENCODE_FORMAT");
		qrIntent.putExtra("bus_name",busName);
		qrIntent.putExtra("per_code", ucid);
		// "bus_ucid" is set twice here; the later putExtra with busUcid replaces this ucid value,
		// so the child sees busUcid under that key.
		qrIntent.putExtra("bus_ucid", ucid);
		// DATA and per_code carry ucid as the content to encode, alongside the encode action set
		// below.
		qrIntent.putExtra("DATA", ucid);
		qrIntent.putExtra("TEXT_TYPE", "TEXT_TYPE");
		qrIntent.putExtra("ENCODE_SHOW_CONTENTS", true);
		qrIntent.putExtra("from", from);
		qrIntent.putExtra("busUCID", busUcid);
		qrIntent.setAction("com.google.zxing.client.android.ENCODE");
		qrIntent.putExtra("bus_ucid", busUcid);
		qrIntent.putExtra("pageFrom", pageFrom);
		
		tab1Spec.setIndicator(resources.getString(R.string.qrcode_txt)).setContent(qrIntent);
		if(tabCount==0) {
			tabHost.addTab(tab1Spec);
			tabCount++;
		}
		tab1Mark.setVisibility(View.VISIBLE);
		tab2Mark.setVisibility(View.INVISIBLE);
		tab3Mark.setVisibility(View.INVISIBLE);
	}
	
	public void showBarcodeTab(){
		tabHost.setCurrentTab(1);
		
		tab2Spec=tabHost.newTabSpec("Tab2");
		
		barIntent=new Intent(context, Redeem_coupon_Bar.class);
		barIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		barIntent.putExtra("view", "qr_slide");
		barIntent.putExtra("UCID", ucid);
		barIntent.putExtra("ENCODE_FORMAT", "ENCODE_FORMAT");
		barIntent.putExtra("bus_name",busName);
		barIntent.putExtra("per_code", ucid);
		barIntent.putExtra("bus_ucid", ucid);
		barIntent.putExtra("DATA", ucid);
		barIntent.putExtra("TEXT_TYPE", "TEXT_TYPE");
		barIntent.putExtra("ENCODE_SHOW_CONTENTS", true);
		barIntent.putExtra("from", from);
		barIntent.putExtra("busUCID", busUcid);
		barIntent.setAction("com.google.zxing.client.android.ENCODE");
		barIntent.putExtra("bus_ucid", busUcid);
		barIntent.putExtra("pageFrom", pageFrom);
		
		tab2Spec.setIndicator(resources.getString(R.string.barcode_txt)).setContent(barIntent);
		if(tabCount==1) {
			tabHost.addTab(tab2Spec);
			tabCount++;
		}
		tab1Mark.setVisibility(View.INVISIBLE);
		tab2Mark.setVisibility(View.VISIBLE);
		tab3Mark.setVisibility(View.INVISIBLE);
	}
		
	public void showManualTab(){
		tabHost.setCurrentTab(2);
		
		tab3Spec=tabHost.newTabSpec("Tab3");
		
		manualIntent=new Intent(context, Redeem_Manual_Code.class);
		manualIntent.putExtra("userid", ucid);
		// The same override applies here: "bus_ucid" ends up as busUcid, while "userid" carries
		// ucid, which Redeem_Manual_Code shows in its header.
		manualIntent.putExtra("bus_ucid",ucid);
		manualIntent.putExtra("from", from);
		manualIntent.putExtra("busUCID", busUcid);
		manualIntent.putExtra("bus_ucid", busUcid);
		manualIntent.putExtra("pageFrom", pageFrom);
		manualIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tab3Spec.setIndicator(resources.getString(R.string.manual_txt)).setContent(manualIntent);
		if(tabCount==2) {
			tabHost.addTab(tab3Spec);
			tabCount++;
		}
		tab1Mark.setVisibility(View.INVISIBLE);
		tab2Mark.setVisibility(View.INVISIBLE);
		tab3Mark.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Progress wrapper for switching to the barcode tab. onPreExecute shows a cancelable dialog on
	 * the UI thread, doInBackground sleeps 100 ms, and onPostExecute switches the tab and
	 * dismisses the dialog.
	 */
	private class ProgressTabLoader extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progressDialog= ProgressDialog.show(context , "" ,context.getResources().getString(R.string.blue_installing_var));
        	progressDialog.setContentView(R.layout.progressbar_screen);
        	progressDialog.setCancelable(true);
        	progressDialog.show() ;
		}

		@Override
		protected String doInBackground(String... f_url) {
			try {
				Thread.sleep(100);
			} catch (Exception e){
				Log.e("Categories Section:", e.getMessage());
			}
			return ("Executed");
		}

		@Override
		protected void onPostExecute(String result) {
			
			showBarcodeTab();
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		activity = this;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is forwarded unchanged to this activity's caller and the screen closes;
		// other codes are ignored.
		if(resultCode==1){
			setResult(1);
			System.out.println("finish executed");
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Uses the static activity set in onStart. Item id 2 is the one matched in
		// onOptionsItemSelected.
		menu.add(0, 2, 0, activity.getResources().getString(R.string.cont_menu_main_var)).setIcon(R.drawable.main_menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case 2:
            // Opens first_screen and finishes this screen.
            Intent intentMain = new Intent( activity , first_screen.class);
            startActivity(intentMain);
            finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}




	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so it neither closes this screen nor reaches the default handler.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onTabChanged(String tabId) {
		
	}
}
