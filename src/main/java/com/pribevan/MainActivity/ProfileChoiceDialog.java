/*
 * Shows a title-less, transparent popup that offers two ways to add a profile: manual entry, or
 * scanning a QR code. The constructor decodes the two row icons, reads the stored profiles through
 * loadProfiles, and then builds the list only when screenType is 1. Tapping a row starts the
 * matching Activity and finishes the hosting Activity, or first asks for camera permission. The
 * static launchIntent field holds the last Intent built here and is shared by every instance.
 */
package com.pribevan.MainActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.profiler.LoyaltyDatabase;

import com.pribevan.version.R;
import com.pribevan.profiler.commercial.BitmapHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ProfileChoiceDialog extends Dialog implements
View.OnClickListener {
	
	@Override
	public void onClick(View v) {
	}

	Context context;
	public String[] ucids;
	public String[] profilerTypes;
	public Bitmap[] bitmaps;
	ListView listView;
	RelativeLayout headerLayout;
	boolean hasProfileSet = false;
	boolean hasOwnPersonal = false;
	String ownProfileKey = "own_p";
	String ownUcid = "";
	String selectedUcid;
	/**
	 * Static, so each click overwrites it for all dialogs, and it stays set after the dialog is
	 * gone.
	 */
	public static Intent launchIntent = null;

	/**
	 * Only a screenType of 1 sets up the list adapter and the click and touch listeners; any other
	 * value shows the layout with no rows. ownprofile_val is only printed.
	 */
	public ProfileChoiceDialog(final Context context, int screenType, boolean ownprofile_val, int type_val) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the custom layout shows and no window
		// frame does.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.custom_poup_screen);
		this.context = context;

// Row i uses bitmaps[i], so the order here must match profileNames: the ucid icon goes with the
// manual entry and the QR icon with the scan entry.
final Bitmap bitmap = decodeRawResource(context, R.drawable.ucid);

final Bitmap bitmap_qr = decodeRawResource(context, R.drawable.qr_code);


		bitmaps = new Bitmap[] { bitmap,  bitmap_qr};

		// Runs before any view is looked up, so ucids, profilerTypes, hasOwnPersonal and ownUcid
		// are filled as soon as the constructor returns.
		loadProfiles();
		


		TextView textView = (TextView) findViewById(R.id.textView1);
		listView = (ListView) findViewById(R.id.listview4);
		headerLayout = (RelativeLayout) findViewById(R.id.headerBgss);

		if(screenType == 1)
		{
			
			
	    final PremiumListAdapter adapter;
	    
	    // The 11, 4 and 5 branch and the other branch build the same two rows with the same icons.
	    if(type_val == 11 ||
	    		type_val == 5 ||
	    		type_val == 4 )
	    {
	    	
	    	final String[] profileNames = {context.getString(R.string.share_manual_var),
    				context.getString(R.string.scan_qr_code)};

    		ArrayList<HashMap<String, Object>> addressList = new ArrayList<HashMap<String, Object>>();

    		for (int i = 0; i < profileNames.length; i++) {
    			HashMap<String, Object> map = new HashMap<String, Object>();


    			// Each row's map holds a single entry, keyed by its label and mapped to its icon.
    			map.put(profileNames[i], bitmaps[i]);
    			addressList.add(map);

    		}

    		listView.setSelected(false);

    		adapter = new PremiumListAdapter(context, profileNames,
    				addressList);    
	    	
	    }else{
	    	final String[] profileNames = {context.getString(R.string.share_manual_var),
    		context.getString(R.string.scan_qr_code)};

	ArrayList<HashMap<String, Object>> addressList = new ArrayList<HashMap<String, Object>>();

	for (int i = 0; i < profileNames.length; i++) {
		HashMap<String, Object> map = new HashMap<String, Object>();


		map.put(profileNames[i], bitmaps[i]);
		addressList.add(map);

	}

	listView.setSelected(false);

	adapter = new PremiumListAdapter(context, profileNames,
			addressList);

	    }

		listView.setAdapter(adapter);
		
		textView.setText(context.getString(R.string.get_var));
		
		System.out.println("Bluetooth:ownprofile_val:"+ownprofile_val);
		System.out.println("Bluetooth:type_val:"+type_val);
		
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the manual entry row and position 1 is the QR row.
				if(position==0)
				{
					
					ProfileChoiceDialog.launchIntent =
		                  new Intent(context, com.pribevan.MainActivity.online_profiler_installation_screen.class);
					ProfileChoiceDialog.launchIntent.putExtra("from_screen", "first_screen");
					ProfileChoiceDialog.launchIntent.putExtra("from", "first_screen");

					// The context must be an Activity, because the next step casts it to Activity
					// to finish it.
					context.startActivity(ProfileChoiceDialog.launchIntent);
					
					//finish
					((Activity) context).finish();
					
					
				}else if (position==1)
				{
					
				// If the permission is missing, the request is made and the scanner is not opened.
				// The result goes to the hosting Activity, not to this dialog.
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
								!= PackageManager.PERMISSION_GRANTED) {
				    // Camera permission has not been granted yet. Request it directly.
				    requestCameraPermission();
				} else {
				    // Camera permission is already available, open the QR scanner.
					
					
					ProfileChoiceDialog.launchIntent =
		                  new Intent(context, com.pribevan.QRScanner.CaptureActivity.class);
					ProfileChoiceDialog.launchIntent.putExtra("from", "i_icon");
					context.startActivity(ProfileChoiceDialog.launchIntent);
					
					//finish
					((Activity) context).finish();
					
				}
				}
				
				// Runs after every tap, including when only a permission request was made.
				dismiss();

			}
		});

		// A touch on the header closes the dialog. Returning false leaves the event unconsumed.
		headerLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				selectedUcid = "";
				dismiss();
				return false;
			}
		});

}
	
}

	private static Bitmap decodeRawResource(Context context, int resId) {
		return BitmapHelper.decodeRawResource(context.getResources(), resId);
	}

	/**
	 * Request code 100 is how the hosting Activity's permission callback can tell this request
	 * apart.
	 */
	private void requestCameraPermission() {
        // Permission has not been granted and must be requested.
		ActivityCompat.requestPermissions(((Activity) context),
                new String[]{Manifest.permission.CAMERA}, 100);
    }
	/**
	 * Reads every row of the personal table into ucids and profilerTypes at matching indexes. It
	 * also records whether an OWN_PERSONAL row exists.
	 */
	private void loadProfiles() {
		System.out.println("personal and corporate database");
		LoyaltyDatabase loyalty_db = LoyaltyDatabase
				.getInstance(context);
		

		// If preparation fails, the error is only logged and the method still opens and queries
		// the database.
		try {

			loyalty_db.prepareDatabase();

			System.out.println("database created:");

		} catch (IOException ioe) {
			System.out.println("Error in creating the database: "
					+ ioe);
		}

		loyalty_db.openDatabase();

ArrayList<ArrayList<String>> personal_array =
loyalty_db.query(
"SELECT ucid,profiler_type from personal;", null);
System.out.println("size is: " + personal_array.size());
 // Both arrays are sized to the number of rows, so a table with no rows gives empty arrays.
 ucids = new String[personal_array.size()];
 profilerTypes = new String[personal_array.size()];
for (int i = 0; i < personal_array.size(); i++) {
ArrayList<String> rowtemp = personal_array
                .get(i);
System.out.println(rowtemp.size());
// A failure on one row is logged and that row's slots stay null, so the remaining rows are still
// read.
try {
System.out.println("readed count " + i);

System.out.println("first value: " + rowtemp.get(0));

ucids[i] = rowtemp.get(0);
profilerTypes[i] = rowtemp.get(1);
// If several rows match, ownUcid keeps the last one, since later rows overwrite it.
if(profilerTypes[i].equalsIgnoreCase("OWN_PERSONAL"))
{
	hasOwnPersonal = true;
	ownUcid = ucids[i];
}

} catch (Exception e) {
System.out.println("error " + e);
}

}

		loyalty_db.close();
	}

}
