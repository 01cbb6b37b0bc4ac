/*
 * Shows a titled message dialog whose confirm button leads to the next screen, chosen from a
 * stored update setting and the dialog's type. The constructor first copies four settings from the
 * loyalty database into static fields, then builds the view. For type "info1" the body becomes
 * HTML naming the profile and its UCID, and for success types a sound plays. The click handler
 * reads updateType, so it relies on loadSettings having run in the constructor.
 */
package com.pribevan.custom.dialogbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;

import com.pribevan.MainActivity.CustomizeDialog;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.MainActivity.flash_screen_update;
import com.pribevan.version.R;
import com.pribevan.MainActivity.ReleaseOnCompletion;

import java.io.IOException;
import java.util.ArrayList;

public class CustomDialogBox extends Dialog implements
		android.content.DialogInterface.OnClickListener {
	
	/**
	 * These fields are static, so all instances share them, and every construction overwrites them
	 * from the database.
	 */
	public static String lastUpdate,updateFrequency,updateType,defaultPage;
	
	
	Context context;
	final TextView confirmButton;
	
	public CustomDialogBox(final Context context, Bitmap b,
			String headerTitle, String bodyText,final String type)
	{
		super(context);
		this.context = context;
		
		
		loadSettings();
		
		
	
	
			// Android requires the window feature to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialogbox1);
		
		// Color 0 makes the window background transparent, so only the layout's own shapes show.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		

		TextView header_title = (TextView) findViewById(R.id.tex_title);
		TextView mess = (TextView) findViewById(R.id.text_body);
		  
		System.out.println("ow person test"+type);
		
		confirmButton = (TextView)findViewById(R.id.button1);
   	header_title.setText(headerTitle);
    // type must not be null here; every type other than "info1" shows bodyText as plain text.
    if(!type.equals("info1"))
    {
    mess.setText(bodyText);
    }
    else
    {
    	String totalProfileName=CustomizeDialog.profilerType;
		// A name longer than 18 characters is cut to its first 15; for example, 20 characters
		// become 15, while a name of 16 to 18 characters stays whole.
		if(CustomizeDialog.profilerType.length()>18)
		{
			totalProfileName=(String)totalProfileName.subSequence(0, 15);
			
		}
		System.out.println("jordan k! CustomizedialogBox1 ELSE PART");
    
    mess.setText(Html.fromHtml(context.getResources().getString(R.string.pupup_provide_msg)+" "+totalProfileName+"'s UCID:" + "<h1>" + "<u>"+CustomizeDialog.ucid+"</u>" + "</h1>"));
    
   
    }
    	
    // startsWith lets any type carrying that prefix also play the sound.
    if(type.equalsIgnoreCase("success_personal")||type.equalsIgnoreCase("own_profiler_success")||(type.startsWith("#own_personal_success"))||type.equalsIgnoreCase("success_corporate")||type.equalsIgnoreCase("success_commercial")||type.equalsIgnoreCase("Success_restore")||type.equalsIgnoreCase("restore_profiler"))
    	
	 {
    	try
       {
    		System.out.println("jordan k~player executed1");
       MediaPlayer mp = MediaPlayer.create(context, R.raw.android_pro);
       // The shared listener releases the player when playback ends.
       mp.setOnCompletionListener(ReleaseOnCompletion.INSTANCE);
       mp.start();
       }
       catch (IllegalStateException e) {
       e.printStackTrace();
       }
    }
    
    
		System.out.println("casey here test 1:"+confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent stDate = null;
				CustomDialogBox.this.dismiss();
			
				
				// "Automatic" takes priority over the dialog type; a null updateType would throw
				// here.
				if(updateType.equalsIgnoreCase("Automatic"))
				{
					stDate = new Intent(context, flash_screen_update.class);
				}
				else
				{
				
						if(type.startsWith("#own_personal_success"))
						{
							
							
							Bitmap point=  BitmapFactory.decodeStream(CustomDialogBox.this.context.getResources().openRawResource(R.drawable.question));
										
							String sharetitle=  context.getResources().getString(R.string.pupup_share_pribevan_msg);
							String shareinfo=  context.getResources().getString(R.string.share_ph_contacts_msg);
						
							String type1=type;
							android.os.Handler callingActivity=null;
						   
							
							Dialog createPribevan=new ActionDialog(CustomDialogBox.this.context,point,sharetitle,shareinfo,type1,callingActivity);
								
							    createPribevan.show();
								createPribevan.setCancelable(true);
								

							// Returning skips starting an activity and finishing the current one.
							return;
						}
					    else
					    {
					    	stDate = new Intent(context, first_screen.class);
					    }
					
					}
			
	
				
				stDate.putExtra("auto_up_doo_frpg", "flash_screen");                                                                      
				// context must be an Activity, because it is cast to one and finished once the
				// next screen starts.
				context.startActivity(stDate);
				((Activity) context).finish();
				
				
				
			}});
		
	
	
	
	}
	 
	/**
	 * Copies the first settings row into the four static fields and closes the database
	 * afterwards.
	 */
	private void loadSettings() {
		/****sqlite database feching the values********/

		 
		 
		System.out.println("database Access1");
		LoyaltyDatabase obj1 = LoyaltyDatabase.getInstance(context);
			
			try {
				obj1.prepareDatabase();
				
			} catch (IOException e) {
				System.out.println("Error in creating the database: "+e);
				
				
			}
		
		obj1.openDatabase();
		// Takes row 0, so the settings table must hold at least one row; the columns are read in
		// SELECT order.
		ArrayList<?> updateList = (ArrayList<?>) obj1.query(
				"SELECT last_update,update_frequency,update_type,default_page from pribevan_settings;",null).get(0);
		
        lastUpdate=(String) updateList.get(0);
		
		updateFrequency=(String) updateList.get(1);
		
		updateType=(String) updateList.get(2);
		
		defaultPage=(String) updateList.get(3);
		
		
		System.out.println("Update date value in the Database: " + lastUpdate);
		System.out.println("Update frequency  value in the Database: " + updateFrequency);
		System.out.println("Update type value in the Database: " + updateType);
		
		obj1.close();

		/******** end of fetching the DB *****/
		
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
	

}
