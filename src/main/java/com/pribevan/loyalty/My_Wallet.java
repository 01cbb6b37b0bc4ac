/*
 * Hosts four loyalty tabs (points, stamps, vouchers and bill history) in a TabHost, with four
 * separate buttons acting as the visible tab bar. onCreate reads the "filerOn" and "selectTab"
 * extras, builds the tabs in index order 0 to 3 through the show methods, then switches to the tab
 * held in the static selectedTab. Each show method sets the host's current tab, adds its TabSpec
 * only the first time, and calls highlightTab to recolour the buttons. Other screens set
 * selectedTab or pass "selectTab" before returning here, to control which tab opens.
 */
package com.pribevan.loyalty;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;

import app.profiler.MainActivity;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.settings.LocaleSwitcher;
import com.pribevan.version.R;

import java.util.Locale;

public class My_Wallet extends TabActivity{

	
	TabHost tabHost;
	Intent pointsIntent,stampsIntent,vouchersIntent,historyIntent;
	TabHost.TabSpec pointsTabSpec,stampsTabSpec,vouchersTabSpec,historyTabSpec;
	public Button tab1Button,tab2Button,tab3Button,tab4Button;
	Context context;
	Resources resources;
	Locale locale;
	/**
	 * Static, so the choice outlives any one instance; it keeps its last value when no "selectTab"
	 * extra arrives.
	 */
	public static int selectedTab;
	/**
	 * Set to "yes" or "no" in onCreate before the vouchers tab is first built.
	 */
	String voucherFilter = "off";
	/**
	 * Count of unviewed loyalty items; when it is above zero, the vouchers button uses its red
	 * icon variants.
	 */
	public int offerCount = 0;
	
	@Override

		public void onCreate(Bundle savedInstanceState) {	
			
		//Hide the keyboard 
		this.getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywallet_layout);
		context = My_Wallet.this; 
		resources = getResources();
		
		//apply language set in application
		LocaleSwitcher localeSwitcher = new LocaleSwitcher();		 
		localeSwitcher.setAppLocale(resources, locale, context);
		
		

		offerCount = MainActivity.countUnviewedLoyalty();
		
		tabHost = getTabHost();
		tab1Button = (Button) findViewById(R.id.Tab1);
		tab2Button = (Button) findViewById(R.id.Tab2);
		tab3Button = (Button) findViewById(R.id.Tab3);
		tab4Button = (Button) findViewById(R.id.Tab4);
	
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
	    
		
		Intent startingIntent = getIntent();
    	
	    // Any non-null value of the "filerOn" extra turns the filter on. This runs before the first
	    // showVouchersTab call, so that call sees the value.
	    if(startingIntent.getStringExtra("filerOn")!=null){
	    	voucherFilter = "yes";
	    }else{
	    	voucherFilter = "no";
	    }
		
		// Order matters: each call appends its spec at the next index, so these must run as 0, 1,
		// 2, 3 for the indexes passed to setCurrentTab to match their tabs.
		showPointsTab();
		showStampsTab();
		showVouchersTab();
		showHistoryTab();
		
		
		// The extra is parsed as an integer; for example, "2" later selects the vouchers tab.
		if(startingIntent.getStringExtra("selectTab")!=null)
			selectedTab = Integer.parseInt(startingIntent.getStringExtra("selectTab"));

		System.out.println("check tab id selected"+selectedTab);
		
		// If switching throws, the points tab is used instead.
		try{
			selectTab(selectedTab);
		}catch(Exception e){
			selectTab(0);
		}

}
	
	/**
	 * Maps 3 to history, 2 to vouchers, 1 to stamps, and anything else (for example 0 or 7) to
	 * points; since the specs already exist by now, each call only switches and highlights.
	 */
	private void selectTab(int tabId){

		try{
			if(tabId == 3)
				showHistoryTab();
			else if(tabId == 2)
				showVouchersTab();
			else if(tabId == 1)
				showStampsTab();
			else
				showPointsTab();
		} catch (Exception e) {		
			e.printStackTrace();
		} 	
	}

	
	public void showPointsTab() {
		try
		{
			tabHost.setCurrentTab(0);
			// The spec is built once; later calls only switch to index 0 and highlight.
			if(pointsTabSpec == null){
			pointsTabSpec = tabHost.newTabSpec("Tab1");
			pointsIntent = new Intent(context, points.class);
			pointsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pointsTabSpec.setIndicator(resources.getString(R.string.points_txt).toUpperCase()).setContent(pointsIntent);
			tabHost.addTab(pointsTabSpec);
			}
			
			highlightTab(this.tab1Button);
		} 
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public void showStampsTab() {
		try{

			tabHost.setCurrentTab(1);
			if(stampsTabSpec == null){
			stampsTabSpec = tabHost.newTabSpec("Tab2");
			stampsIntent = new Intent(context, stamps.class);
			stampsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			stampsTabSpec.setIndicator(resources.getString(R.string.points_txt).toUpperCase()).setContent(stampsIntent);
			tabHost.addTab(stampsTabSpec);
			}
			
			highlightTab(this.tab2Button);
			
		}
		catch (Resources.NotFoundException e)
		{
			System.out.println("~~ error in tab change. "+ e);
			e.printStackTrace();
		}
	}
	
	public void showVouchersTab(){
		try{
			tabHost.setCurrentTab(2);
			// Once built, the vouchers tab keeps whichever content was chosen the first time;
			// later calls only switch and highlight.
			if(vouchersTabSpec != null){
				highlightTab(this.tab3Button);
				return;
			}
			vouchersTabSpec = tabHost.newTabSpec("Tab3");
		}catch(Resources.NotFoundException e){
			System.out.println("~~ error in tab change. "+ e);
			e.printStackTrace();	
			return;
		}
		
		//Try to open vouchers list page if there is any loyalty records (payment or membership).
		int totalOffersCount = 0;
		// If counting throws, the total stays 0 and the map screen is used.
		try {
			totalOffersCount = MainActivity.countCommercialOffers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			System.out.println("~~ total loyalty record count0."+ totalOffersCount);
			// With at least one commercial offer the voucher list opens; with none, the map screen
			// opens instead.
			if(totalOffersCount > 0){
				vouchersIntent = new Intent(context, vouchers.class);
			}else{
				System.out.println("~~mapVocFilterStatus val. "+ voucherFilter);
				vouchersIntent = new Intent(context, Map_Under_Voucher_Tab.class);
			}
			vouchersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			vouchersTabSpec.setIndicator(resources.getString(R.string.vouchers_txt).toUpperCase()).setContent(vouchersIntent);
			
			// The filter extra is attached only when onCreate set "yes".
			if(voucherFilter.equalsIgnoreCase("yes"))
			vouchersIntent.putExtra("filerOn", voucherFilter);
			
			tabHost.addTab(vouchersTabSpec);
			highlightTab(this.tab3Button);	
			
		}catch(Resources.NotFoundException e){
			System.out.println("~~ error in tab change. "+ e);
			e.printStackTrace();	
		}
	}
	
	public void showHistoryTab(){
		try
		{
			tabHost.setCurrentTab(3);
			if(historyTabSpec == null){
			historyTabSpec = tabHost.newTabSpec("Tab4");
			historyIntent = new Intent(context, bill_history.class);
			historyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			historyTabSpec.setIndicator(resources.getString(R.string.history).toUpperCase()).setContent(historyIntent);
			tabHost.addTab(historyTabSpec);
			}
			
			highlightTab(this.tab4Button);
		}
		catch (Resources.NotFoundException e)
		{
			System.out.println("~~ error in tab change. "+ e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets all four buttons to grey with their normal icons, then paints the chosen one blue
	 * with a white icon. The icon is picked by id, so any button other than Tab1 to Tab3 gets the
	 * order icon. For example, with offerCount 3 and Tab3 chosen, it gets offer_white_red.
	 */
	public void highlightTab(Button selectedTab){
		tab1Button.setBackgroundColor(Color.parseColor("#e3e3e3"));
		tab1Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.points, 0, 0, 0);
		
		tab2Button.setBackgroundColor(Color.parseColor("#e3e3e3"));
		tab2Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stamptab, 0, 0, 0);

		tab3Button.setBackgroundColor(Color.parseColor("#e3e3e3"));
		tab3Button.setCompoundDrawablesWithIntrinsicBounds(offerCount>0?R.drawable.offer_red:R.drawable.offer, 0, 0, 0);
		
		tab4Button.setBackgroundColor(Color.parseColor("#e3e3e3"));
		tab4Button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.order, 0, 0, 0);
		
		selectedTab.setBackgroundColor(Color.parseColor("#02b8ff"));
		selectedTab.setCompoundDrawablesWithIntrinsicBounds(
				selectedTab.getId() == R.id.Tab1 ? R.drawable.points_white:
					selectedTab.getId() == R.id.Tab2 ? R.drawable.stamp_white :
						selectedTab.getId() == R.id.Tab3 ?(offerCount>0?R.drawable.offer_white_red:R.drawable.offer_white):
							R.drawable.order_white, 0, 0, 0);
		
	
	}
	/**
	 * Dispatches on the clicked view's id; any id other than Tab1 to Tab3 opens history.
	 */
	public void tabHandler(View v){
		try
		{
			if (v.getId() == R.id.Tab1) 
				showPointsTab();
			else if (v.getId() == R.id.Tab2) 
				showStampsTab();
			else if (v.getId() == R.id.Tab3) 
				showVouchersTab();
			else
				showHistoryTab();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);  
		// Adds a single item with id 2, which onOptionsItemSelected handles.
		MenuItem item2 = menu.add(0, 2, 0,
		context.getResources().getString(R.string.cont_menu_main_var));
		item2.setIcon(R.drawable.home_menu);
		return true;
	} 

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	                         //All of the menu items handler
		   switch (item.getItemId()) {

		   case 2:
			   // Opens the start screen and closes the wallet.
			   Intent intent = new Intent(context, first_screen.class);
			   startActivity(intent);
			   finish();
		       break;
		   
		   default:
			   break;
		   }

	 return super.onOptionsItemSelected(item);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	// A result code of 1 from a child screen is handed on to this activity's caller before the
	// wallet closes, so that code travels back up the chain.
	if (resultCode == 1){
		setResult(1);
		System.out.println("finish executed");
		finish();			
	}
	
}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
}
