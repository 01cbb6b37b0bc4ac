/*
 * Reads the extras passed from Map_draw_route, parses "lat_longi", and turns each route step
 * string into a Spanned item in a ListView adapter. The steps come from its own copy of the static
 * list, or from saved state when the screen is recreated. Back sets Map_draw_route's static origin
 * fields according to "view" before starting that screen again. The home menu option opens
 * first_screen instead.
 */
package com.pribevan.profiler.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.version.R;

import java.util.ArrayList;

/**
 * Lists the route steps from Map_draw_route.routeInstructions as rendered HTML. Back returns to
 * Map_draw_route with the same extras this screen received.
 */
public class Map_route_instructions extends Activity{

	Context context;
	ListView directionsList;
	ArrayList<String> directionsHtml;
	private ArrayAdapter<Spanned> directionsAdapter;
	public String viewMode;
	String userIdValue,businessType,sourceScreen,expandPosition;
	public Intent intent;
	public static String viewSource = "";
	/**
	 * focusPosition starts as "0" but is overwritten by the "foc_pos1" extra. latitude and
	 * longitude stay 0.0 when "lat_longi" is empty.
	 */
	String latLongString,focusPosition = "0";
	double latitude=0.0,longitude=0.0;
	
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is caught and printed, leaving the steps after it undone.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.directions);
			context = this;
			intent = getIntent();
		    viewMode = intent.getStringExtra("view");
			focusPosition = intent.getStringExtra("foc_pos1");
			expandPosition  = intent.getStringExtra("exp_pos");
			userIdValue=intent.getStringExtra("userid");
			businessType=intent.getStringExtra("bus_type");
			sourceScreen = intent.getStringExtra("fromScreen");
			
			RelativeLayout menuList	= (RelativeLayout)findViewById(R.id.menulist);
			// The tap-to-open-menu strip is only active from Jelly Bean on; on older versions it
			// is hidden.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				menuList.setOnClickListener(new View.OnClickListener(){ 
					public void onClick(View v){
						openOptionsMenu();
					}
				});
			}
			else{
				menuList.setVisibility(View.GONE);
			}
			
			latLongString = intent.getStringExtra("lat_longi").trim();
			System.out.println("~alex k~:activity Finalmaps latlongrecVal:"+latLongString);
			if(!latLongString.equalsIgnoreCase("")){
				// For example, "12.5-/77.6" gives latitude 12.5 and longitude 77.6.
				String latLngVal[] = latLongString.split("-/");
				latitude = (Double.parseDouble(latLngVal[0].toString()));
				longitude = (Double.parseDouble(latLngVal[1].toString()));
			}
			
		    directionsList = (ListView)findViewById(R.id.direct_list);
		    directionsHtml = new ArrayList<String>();
		    // This is a copy of the static field, so clearing the static list leaves these steps
		    // in place. A recreated screen takes them from its saved state. The adapter keeps its
		    // own converted Spanned items.
		    directionsHtml = new ArrayList<String>(Map_draw_route.routeInstructions);
		    // Saved steps take priority over the static list, which this screen has already
		    // cleared.
		    if(savedInstanceState != null && savedInstanceState.getStringArrayList("directionsHtml") != null){
		    	directionsHtml = savedInstanceState.getStringArrayList("directionsHtml");
		    }
		    System.out.println("~~ alex check sep 18th. "+directionsHtml.size());
		    directionsAdapter = new ArrayAdapter<Spanned>(Map_route_instructions.this,R.layout.directions_text);
		    for (int i = 0; i < directionsHtml.size(); i++) {
		        // Html.fromHtml turns each step's markup into styled text, so the adapter holds
		        // Spanned items rather than the raw strings.
		        directionsAdapter.add(Html.fromHtml(directionsHtml.get(i)));
		    }
		    
		    directionsList.setAdapter(directionsAdapter);
			Map_draw_route.routeInstructions.clear();
		    
		} catch (Exception e) {
			System.out.println("Errror in view:" + e);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// directionsHtml is null only if onCreate failed before assigning it, and then nothing is
		// saved.
		if(directionsHtml != null){
			outState.putStringArrayList("directionsHtml", directionsHtml);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 2 is the one matched in onOptionsItemSelected.
		MenuItem menuItem1 = menu.add(1,2,0,context.getResources().getString(R.string.cont_menu_main_var));
		menuItem1.setIcon(R.drawable.home_menu);
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both lists are emptied so that no steps remain once this screen closes.
			directionsHtml.clear();
			Map_draw_route.routeInstructions.clear();
			
			// For "map_near_business", both origin fields come from Map_Near_Business. Otherwise
			// only originLabel is set, from Mapnew_mainActivity.markerTitle, and originInfo keeps
			// its value.
			if(viewMode.equalsIgnoreCase("map_near_business")){
				   Map_draw_route.originLabel = Map_Near_Business.emptyText;
				   Map_draw_route.originInfo = Map_Near_Business.emptyTextAlt;
			 }
			else
			{
				Map_draw_route.originLabel = Mapnew_mainActivity.markerTitle;
			}		
			// Map_draw_route is started again with the same seven extras this screen received, and
			// this screen finishes.
			intent=new Intent(Map_route_instructions.this,Map_draw_route.class);
			intent.putExtra("view",viewMode); 
			intent.putExtra("foc_pos1", focusPosition);
			intent.putExtra("userid", userIdValue);
			intent.putExtra("lat_longi", latLongString);
		    intent.putExtra("exp_pos", expandPosition);
		    intent.putExtra("bus_type", businessType);
		    intent.putExtra("fromScreen", sourceScreen);
			startActivity(intent);
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			System.out.println("Main menu is pressed");
			// The home option opens first_screen and finishes this screen, without touching the
			// route lists.
			Intent First_screen = new Intent(context,first_screen.class);
			startActivity(First_screen);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
