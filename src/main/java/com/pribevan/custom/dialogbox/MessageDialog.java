/*
 * Builds a dialog that shows a title and a body and acts on a string key when its clickable layout
 * is tapped. The constructor splits delimited keys into the static fields viewKey, category,
 * extraId, extraOne and extraTwo. It then picks the body text (localized HTML legends, caller HTML
 * or plain text) and plays a sound for success keys. The click listener reads the same key and
 * those fields to dismiss, finish the host Activity or start another screen. Because the fields
 * are static, every instance sees the values from the most recently built dialog.
 */
package com.pribevan.custom.dialogbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.profiler.LoyaltyDatabase;
import app.profiler.MainActivity;

import com.pribevan.MainActivity.CustomizeDialog;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.loyalty.Redeem_Info;
import com.pribevan.profiler.commercial.commercial_list_detail_screen;
import com.pribevan.profiler.commercial.commercial_list_screen;
import com.pribevan.version.R;
import com.pribevan.MainActivity.ReleaseOnCompletion;

import java.util.ArrayList;

/**
 * Implements DialogInterface.OnClickListener with an empty body, so taps are handled only by the
 * listener set on clickLayout.
 */
public class MessageDialog extends Dialog implements android.content.DialogInterface.OnClickListener{
	 Context context;
	 final RelativeLayout clickLayout;
	 /**
	  * Static, so they outlive this dialog and are shared by all instances; each key-parsing
	  * branch in the constructor overwrites them.
	  */
	 public static String viewKey,category,extraId,ucid,extraOne,extraTwo;
	 /**
	  * Stays null unless a commercial branch in the click handler creates it; the null checks
	  * there decide whether any screen is started.
	  */
	 Intent pendingIntent;
	Typeface mediumTypeface,lightTypeface,regularTypeface;
	  
	public MessageDialog(final Context context,Bitmap image,String title,String body,final String key) {
		super(context);
		this.context = context;
		
  		// A transparent window background lets the layout's own background show instead of the
  		// default dialog frame.
  		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
  		
  		// Must run before setContentView, which comes next; Android throws if a window feature is
  		// requested after content is added.
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialogbox1);
		
		
		TextView textView= (TextView) findViewById(R.id.tex_title);
		TextView footerView= (TextView) findViewById(R.id.text_body);
		TextView button= (TextView) findViewById(R.id.button1);
		clickLayout = (RelativeLayout) findViewById(R.id.relaviteLayout03 );
	
		textView.setText(title);
		
				// Fonts are loaded from assets on each construction; createFromAsset throws if a
				// file is missing.
				mediumTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Medium.ttf");
				lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Light.ttf");
				regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Regular.ttf");
				textView.setTypeface(mediumTypeface);
				footerView.setTypeface(lightTypeface);
				button.setTypeface(regularTypeface);
		
		// key format "success_commercial:<view>"
		if(key.startsWith("success_commercial"))
		{
			  // For "success_commercial:42" this gives category "commercial", viewKey "42" and
			  // extraId "1"; a key with no colon makes str[1] throw
			  // ArrayIndexOutOfBoundsException.
			  String[] str=key.split(":");
				   category=str[0].replace("success_", "");
				   System.out.println(""+category);	   
				   viewKey=str[1];
				   
				   if(category.equalsIgnoreCase("commercial"))
				   {
					   extraId="1";
				   }
		}
		
		// key format ":<view>:<category>:<id>"
		if(key.startsWith(":"))
		{
			 // The leading colon makes str[0] empty, so ":commercial:home:7" gives viewKey
			 // "commercial", category "home" and extraId "7"; fewer than four parts throws.
			 String[] str=key.split(":");
			   viewKey=str[1];
			   System.out.println("str check "+viewKey+category);
			   category=str[2];
			   extraId=str[3];     
		}
		
		// key format "~/<view>~/<category>~/<id>~/<extra>~/<extra>"
		if(key.startsWith("~/"))
		{
			 // "~/" has no regex metacharacters, so it splits literally; the leading delimiter
			 // leaves str[0] empty, and split drops trailing empty strings, so an empty last field
			 // makes str[5] throw.
			 String[] str=key.split("~/");
			   viewKey=str[1];
			   System.out.println("str check "+viewKey+category);
			   category=str[2];
			   extraId=str[3];
			   extraOne=str[4];
			   extraTwo=str[5];
			   
			   System.out.println("~jordan ok_val:"+key);
			   System.out.println("~jordan ok_val5:"+extraTwo);
			   
		}
		
		// Only info1 makes the ucid view visible, showing CustomizeDialog.ucid in the medium
		// typeface.
		if(key.equals("info1"))
		{
			
			TextView text3 = (TextView) findViewById(R.id.ucid);
			
		
			text3.setTypeface(mediumTypeface);
			
			if(CustomizeDialog.profilerType.length()>18)
			{
				   String sub= (String) CustomizeDialog.profilerType.subSequence(0, 15);
			}
			else
			{
				  String sub= CustomizeDialog.profilerType;
			}
			
			System.out.println("jordan x! CustomizedialogBox1 ELSE PART");
			
			footerView.setText("");
			text3.setText(CustomizeDialog.ucid);
			text3.setVisibility(View.VISIBLE);
			
		}
		
				if(key.equals("info"))
				{
					// Any language other than the German or Spanish names, English included, falls
					// back to the English legend; Html.fromHtml turns the font color tags into
					// colored bold spans.
					String language_val=MainActivity.loadLanguage();
					Spanned fromHtml=null;
					if(key.equals("info"))
					{

	
						if(language_val.equalsIgnoreCase("Deutsch"))
						{
							fromHtml = Html
									.fromHtml("Ihre Punkte haben drei Zust\u00e4nde. <font color='#737272'><b>Grau</b></font> bedeutet vor\u00fcbergehend, also noch nicht nutzbar. <font color='#6699ff'><b>Blau</b></font> markierte Punkte sind bereit zu nutzen, aber nicht genug, um einzul\u00f6sen. Die <font color='#47c87d'><b>gr\u00fcnen</b></font> Punkte stehen zum einl\u00f6sen zur Verf\u00fcgung.");
						}
						else if(language_val.equalsIgnoreCase("Espa\u00f1ol"))
						{
							fromHtml = Html
									.fromHtml("Los puntos est\u00e1n divididos en tres colores. <font color='#737272'><b>Gris</b></font> significa que los puntos son temporales, aun est\u00e1n por confirmar, por lo tanto todav\u00eda no est\u00e1n listos para ser usados. Los puntos marcados en <font color='#6699ff'><b>azul</b></font> est\u00e1n confirmados pero no son suficientes para canjearlos. Los puntos mostrados en <font color='#47c87d'><b>verde</b></font> est\u00e1n disponibles para canjear.");
						}
						else 
							fromHtml = Html
									.fromHtml("Your points have three states. <font color='#737272'><b>Grey</b></font> means temporary, they are not yet ready to be used. <font color='#6699ff'><b>Blue</b></font> marked points are ready but not enough to redeem. The points shown <font color='#47c87d'><b>green</b></font> are available to redeem.");
						footerView.setText(fromHtml);
					}
	
				}
				else if(key.equals("stamp_color_info"))
				{
					
					// Same language choice as the info legend, with two stamp states instead of
					// three point states.
					String language_val=MainActivity.loadLanguage();
					Spanned fromHtml=null;
					
					if(language_val.equalsIgnoreCase("Deutsch"))
					{
						fromHtml = Html
								.fromHtml("Ihre Stempel haben zwei Zust\u00e4nde. <font color='#ea1c0a'><b>Rot</b></font> markierte Stempel sind bereit, aber nicht genug, um einzul\u00f6sen. Die <font color='#47c87d'><b>gr\u00fcn</b></font> angezeigten Stempel stehen zum Einl\u00f6sen zur Verf\u00fcgung.");
					}
					else if(language_val.equalsIgnoreCase("Espa\u00f1ol"))
					{
						fromHtml = Html
								.fromHtml("Los sellos tienen dos estados. Los sellos marcados en <font color='#ea1c0a'><b>Rojo</b></font> est\u00e1n listos pero no son suficientes para canjearlos.  Los sellos que se muestran en <font color='#47c87d'><b>Verde</b></font> est\u00e1n disponibles para canjear."); 
					}
					else
						fromHtml = Html
								.fromHtml("Your stamps  have two states. <font color='#ea1c0a'><b>Red</b></font> marked stamps are ready but not enough to redeem. The stamps shown <font color='#47c87d'><b>Green</b></font> are available to redeem.");
					
					footerView.setText(fromHtml);
					
				}
				else if(key.equals("info_notifi"))
				{
					// Only info_notifi renders the caller's body as HTML; the other unmatched keys
					// show it as plain text.
					Spanned fromHtml = Html
							.fromHtml(body);
					footerView.setText(fromHtml);
				}
				else
				{
			// Reached by every key not matched above, including info1, so the body replaces the
			// empty text set for info1.
			footerView.setText(body);
				}
		
		// success messages play a sound
		if(key.startsWith("success_personal") || key.startsWith("own_profiler_success#") ||
				key.startsWith("#own_profiler_success") || key.startsWith("success_corporate") || key.startsWith("success_commercial") || key.equalsIgnoreCase("Success_restore") )
		{
			try
			 {
				System.out.println("jordan x~player executed1");
				MediaPlayer mediaplayer = MediaPlayer.create(context, R.raw.android_pro); 
				// The completion listener is set before start, so when playback ends the player is
				// handed to ReleaseOnCompletion.INSTANCE.
				mediaplayer.setOnCompletionListener(ReleaseOnCompletion.INSTANCE);
				mediaplayer.start();  
			 } 
			 catch(IllegalStateException e)
			 { 
						e.printStackTrace();
			 }
		}

		// The checks up to error_blue are independent ifs; from register on they form one else-if
		// chain. Every path reaches the dismiss at the bottom, so a key can both start a screen
		// and close this dialog.
		clickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(key.equals("error"))
				{
					dismiss();
				}
				if(key.equals("Success_restore"))
				{
					dismiss();
				}
				if(key.equals("points_update_success"))
				{
					openRedeemInfo();
				}
				if(key.equalsIgnoreCase("Notification"))
				{
					dismiss();
				}
				if(key.equalsIgnoreCase("sign_in_first"))
				{
					// Starting the next screen and then finishing the host replaces it in the back
					// stack; the cast needs an Activity context or it throws ClassCastException.
					Intent intent = new Intent(context,SignInDialog.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
				if(key.equals("saved_conform") || key.equals("saved_conform_first") || key.equals("saved_conform_profiler") || key.equals("saved_conform_sync"))
				{
					Intent intent = new Intent(context,first_screen.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
				if(key.equals("error_blue"))
				{
					((Activity) context).finish();
				}
				if(key.equals("register"))
				{
					Intent intent = new Intent(context,first_screen.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
				else if(key.startsWith("Success_FeedBack#"))
				{
					// "Success_FeedBack#12" stores "12" in the static extraId; the intent itself
					// carries no extras, so the id travels only through that field.
					extraId = key.replace("Success_FeedBack#", "");
					Intent intent = new Intent(context,commercial_list_screen.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
				else if(key.startsWith("pribevanFeedBack#"))
				{
					Intent intent;
					if(key.equalsIgnoreCase("pribevanFeedBack#settings_screen"))
					{
						intent = new Intent(context,first_screen.class);
					}
					else
				     intent = new Intent(context,first_screen.class);
					
					context.startActivity(intent);
					((Activity) context).finish();
				}
				else if(key.startsWith("#own_profiler_success"))
				{
					String unregProfCongrats = MessageDialog.this.context.getResources().getString(R.string.pupup_share_pribevan_msg);
					String saveBtnKey        = MessageDialog.this.context.getResources().getString(R.string.share_ph_contacts_msg);
					// Opens a share dialog on top using message strings from resources; the final
					// dismiss still closes this dialog, leaving the share dialog showing.
					ActionDialog shareDialog = new ActionDialog(MessageDialog.this.context,null,unregProfCongrats,saveBtnKey,key,null); 
					shareDialog.show();
					shareDialog.setCancelable(true);
				}
				else if(key.startsWith("success_personal") || key.startsWith("success_corporate") || key.startsWith("success_commercial"))
				 {
					System.out.println("str check "+viewKey+category);
					// pendingIntent is created only for commercial keys; the putExtra
					// calls below run only when it is set.
					if(key.startsWith("success_commercial") && category.equalsIgnoreCase("commercial"))
					{
						pendingIntent = new Intent(context,commercial_list_detail_screen.class);
						pendingIntent.putExtra("userid", viewKey);
					}
					
					if(pendingIntent != null)
					{
						// For "success_commercial:42" this starts the detail screen with userid
						// "42", view "commercial" and foc_pos1 "1".
						pendingIntent.putExtra("view", category);
						pendingIntent.putExtra("foc_pos1", extraId);
						context.startActivity(pendingIntent);
						((Activity) context).finish();
					}
				 }
				else if(key.equals("duplicate"))
				{
					  dismiss();
				}
				else if(key.startsWith(":"))
				{
					   System.out.println("str check "+viewKey+category);
						// Here viewKey holds the second field, so ":commercial:home:7" starts the
						// detail screen with userid "7", view "commercial" and foc_pos1 "home".
						if(viewKey.equalsIgnoreCase("commercial"))
						{
							pendingIntent = new Intent(context,commercial_list_detail_screen.class);
							pendingIntent.putExtra("userid", extraId);
						}
						
						if(pendingIntent != null)
						{
							pendingIntent.putExtra("view", viewKey);
							pendingIntent.putExtra("foc_pos1", category);
							context.startActivity(pendingIntent);
							((Activity) context).finish();
						}
				}
				else if(key.equals("Business_Card_Update"))
				{
					Intent intent;
					intent = new Intent(context,first_screen.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
				else if(key.equals("forgot_pass_sent_success"))
				{
					Intent intent;
					intent = new Intent(context,first_screen.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}

				
				dismiss();
			}

				// opens the redeem info screen for the business with the stored ucid
				private void openRedeemInfo() {
					LoyaltyDatabase loyaltyDatabase=LoyaltyDatabase.getInstance(context);
					
					
					try{
						loyaltyDatabase.openDatabase();
						// Doubling single quotes keeps the value inside the SQL string literal;
						// String.valueOf turns a null ucid into the text "null".
						String qry="SELECT business_name,imgname,bg_color from commercial where ucid='"+String.valueOf(ucid).replace("'", "''")+"'";
						System.out.println("~ query value."+qry);
						ArrayList<ArrayList<String>> qry_retrived_val = loyaltyDatabase.query(qry, null);
						
						// Only the first row is used, with columns in SELECT order (name, image
						// name, background color); with no row, nothing starts and the dialog just
						// closes.
						if(qry_retrived_val.size()!=0){

							ArrayList<String> strarr1=qry_retrived_val.get(0);
							Intent i=new Intent(context,Redeem_Info.class);
							i.putExtra("ucid", ucid);
							i.putExtra("bus_name", strarr1.get(0));
							i.putExtra("logo_extn", strarr1.get(1));
							i.putExtra("bg_color", strarr1.get(2));
							context.startActivity(i);
							((Activity) context).finish();
						}
						
					}
					catch(Exception e){
						System.out.println("Error in creating the database: "+e);
					}
					// Placed after the try, so the database is closed whether the query succeeds
					// or throws.
					loyaltyDatabase.close();
				}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}	

}
