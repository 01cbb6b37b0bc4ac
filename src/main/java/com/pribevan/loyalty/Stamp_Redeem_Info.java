/*
 * Shows a business's stamp card: a title with the business name, the business logo, and a grid of
 * stamp slots. onCreate parses the stamp counts from the intent, numbers the slots 1 to
 * stampsRequired, and hands them with stampsAvailable to StampGridAdapter. loadLogo then replaces
 * the default rounded logo with an uploaded image or a bundled one. Closing the screen or pressing
 * back returns to My_Wallet with "selectTab" set to "1".
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import app.profiler.MainActivity;

import com.pribevan.MainActivity.ImageLoader;
import com.pribevan.profiler.commercial.BitmapHelper;
import com.pribevan.version.R;

public class Stamp_Redeem_Info extends Activity {

	
	Context context;
	Resources resources;
	LinearLayout closeButton;
	Typeface boldFont,regularFont;
	TextView titleView;
	GridView stampGrid;
	TextView buttonText;
	int stampsRequired;
	int stampsAvailable;
	String ucid;
	int[] stampSlots;
	ImageView logoView;
    Bitmap logoBitmap;
    Bitmap defaultLogo;
    /**
     * Static and shared across instances. loadLogo clears it for PRIBEVAN12, and for other
     * businesses without an uploaded logo it shows busName only when this label holds non-blank
     * text.
     */
    public static  String logoLabel="";
	String busName;
	String logoExtension;
	/**
	 * Made visible while the uploaded logo loads, and passed to ImageLoader together with
	 * logoView.
	 */
	public static ProgressBar progressBar;
	TextView userText;
	
	Bitmap decodedLogo=null;
	
	private Bitmap decodeRawBitmap(int resId){
		return BitmapHelper.decodeRawResource(getResources(), resId);
	}
	
	/**
	 * Needs logoView, progressBar and userText bound first, as onCreate does. Any exception,
	 * including one from a null logo_extn, is swallowed and leaves the default logo set in
	 * onCreate.
	 */
	public void loadLogo(){
		
		try{
			String logoStatus = logoExtension.trim();
			
			// "NO" in any case, or a blank extension, means there is no uploaded logo. For
			// example, ucid "B12" with extension "png" loads baseUrl +
			// "/business/my_profiler/upload/B12.png".
			if(!logoExtension.trim().equalsIgnoreCase("NO") && !logoExtension.trim().equalsIgnoreCase("")){
				String logoUrl=MainActivity.baseUrl+"/business/my_profiler/upload/"+ucid+"."+logoStatus;
				progressBar.setVisibility(View.VISIBLE);
				System.out.println("~~ bus logo url." + logoUrl);
				ImageLoader imageLoader=new ImageLoader(context);
				imageLoader.displayImage(logoUrl, progressBar, logoView);
			} else {
				if(ucid.equalsIgnoreCase("PRIBEVAN12")){
					decodedLogo = decodeRawBitmap(R.drawable.pribevan12);
					logoLabel="";
				} else {
					decodedLogo = decodeRawBitmap(R.drawable.default_logo);
					if(!logoLabel.trim().equals("")){
						userText.setText(busName);
						userText.setTextColor(Color.parseColor("#000000"));
					}
				}
				
				// Both bundled cases end here: the chosen drawable is rounded and stretched to
				// fill the view.
				Bitmap bitmap=  BitmapHelper.getRoundedBitmap(decodedLogo);
				logoView.setImageBitmap(bitmap);
				logoView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		} catch(Exception ex){
			
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stamp_redeem_info);
		
		context=this;
		resources=getResources();
		
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.circle_layout);
		
		titleView=(TextView)findViewById(R.id.contents_text_view);
		buttonText=(TextView)findViewById(R.id.buttextcal);
		closeButton=(LinearLayout)findViewById(R.id.close_but);
		
		boldFont=Typeface.createFromAsset(context.getAssets(),"fonts/Roboto_Bold.ttf");
		regularFont=Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular.ttf");
		
		titleView.setTypeface(boldFont);
		buttonText.setTypeface(regularFont);
		Intent intent=getIntent();
		ucid=intent.getStringExtra("ucid");
		busName=intent.getStringExtra("bus_name");
		// bus_name is a required extra; if it is missing, replace throws here and onCreate fails.
		busName=busName.replace("amp;", "");	
		busName=busName.replace("&amp;", "&");	
		logoExtension=intent.getStringExtra("logo_extn");
		
		// Both counts arrive as strings and must be decimal integers, or parseInt throws
		// NumberFormatException and onCreate fails.
		stampsRequired=Integer.parseInt(intent.getStringExtra("stamp_required"));
		stampsAvailable=Integer.parseInt(intent.getStringExtra("stamp_available"));
		
		// A negative count makes this allocation throw, and zero gives an empty grid. With
		// stampsRequired 5, the loop fills {1, 2, 3, 4, 5}.
		stampSlots=new int[stampsRequired];
		
		for(int index=0; index<stampSlots.length; index++){
			stampSlots[index]=index+1;
		}
		
		String  titleText  = context.getResources().getString(R.string.stamps_txt).toUpperCase()+" "+context.getResources().getString(R.string.from_txt).toUpperCase();
        titleText += " " + busName.toUpperCase();
        titleView.setText(titleText);
        logoBitmap=  decodeRawBitmap(R.drawable.default_logo);
	    defaultLogo = BitmapHelper.getRoundedBitmap(logoBitmap);
	    
	    progressBar=(ProgressBar)findViewById(R.id.t_progress);
	    logoView=(ImageView)findViewById(R.id.business_logo);
	    userText=(TextView)findViewById(R.id.user_tv);
	    
	    // The default rounded logo is set first, so it stays visible if loadLogo fails and while
	    // the download runs.
	    logoView.setImageBitmap(defaultLogo);
	    
	    loadLogo();
	    
	    StampGridAdapter gridAdapter=new StampGridAdapter(this, stampSlots, stampsAvailable);
	    stampGrid=(GridView)findViewById(R.id.grid);
	    stampGrid.setAdapter(gridAdapter);
	    // Disabled so the grid is display-only and taps on slots do nothing.
	    stampGrid.setClickable(false);
	    stampGrid.setEnabled(false);
	    
	    closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Both exits go to My_Wallet with FLAG_ACTIVITY_CLEAR_TOP and "selectTab" "1", so
				// activities above an existing My_Wallet in the task are closed.
				Intent intent=new Intent(Stamp_Redeem_Info.this,My_Wallet.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("selectTab", "1");
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			
			Intent intent=new Intent(context,My_Wallet.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("selectTab", "1");
			startActivity(intent);
			finish();
			return true;
	 	}
		
		return super.onKeyDown(keyCode, event);
	 }

}
