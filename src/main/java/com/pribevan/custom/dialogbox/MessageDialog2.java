/*
 * Shows a borderless message dialog whose body text, sound and button action are all chosen by the
 * code string passed to the constructor. The constructor parses some code formats into the public
 * static fields viewId, focusId, userId and the extra values, and the button handler later reads
 * them to build intents. Clicking the button layout runs a chain of code checks that may start
 * another screen and finish the host Activity, open the redeem screen after a database lookup, or
 * chain to an ActionDialog, and every click ends by dismissing this dialog. Codes that finish the
 * host need a Context that is an Activity.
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

public class MessageDialog2 extends Dialog implements DialogInterface.OnClickListener {
	/**
	 * These fields are static, so they keep the last parsed values across dialog instances; ucid
	 * is read by openRedeemScreen and must already hold the wanted id before a
	 * points_update_success click.
	 */
	public static String viewId ,focusId;
	public static String  extraValue1;
	public static String  extraValue2;
	public static String userId,ucid;
	Context context;
	final RelativeLayout buttonLayout;
	Typeface titleFont,bodyFont,buttonFont;
	
	Intent detailIntent;
	public MessageDialog2(final Context context, Bitmap bmp, String title, String body,final String code) {

		super(context);
		
		this.context=context;
		// ColorDrawable(0) is fully transparent, so only the inflated layout is visible around the
		// content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	
		// requestWindowFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialogbox_info);

		TextView text_title = (TextView) findViewById(R.id.tex_title);
		TextView text_body = (TextView) findViewById(R.id.text_body);
	
	TextView button01 = (TextView) findViewById(R.id.button1);
	
	// The whole relative layout, not the button text view, receives the click listener set further
	// down.
	buttonLayout=(RelativeLayout)findViewById(R.id.relaviteLayout03);
	text_title.setText(title);

		titleFont=Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Medium.ttf");
		bodyFont=Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Light.ttf");
		buttonFont=Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Regular.ttf");
text_title.setTypeface(titleFont);
text_body.setTypeface(bodyFont);
button01.setTypeface(buttonFont);
	
	
	
	/** check condition is success commercial, get view id and focus id*/
	if(code.startsWith("success_commercial")){
		
		// The code needs a colon after the prefix, or str[1] throws; for example
		// "success_commercial:42" gives focusId "commercial", viewId "42" and userId "1".
		String[] str =code.split(":");
		focusId=str[0].replace("success_", "");
		System.out.println("" + focusId);
		viewId=str[1];
		if (focusId.equalsIgnoreCase("commercial")) {
			userId=("1");

		}
	}
	if(code.startsWith(":"))
	{
		// A leading colon makes str[0] empty, so ":commercial:3:7" gives viewId "commercial",
		// focusId "3" and userId "7"; at least three colons are needed.
		String[] str =code.split(":");
		viewId=str[1];
		System.out.println("str check "+viewId+focusId);
		focusId=str[2];
		userId=str[3];
	}
	if(code.startsWith("~/"))
	{
		
		// A leading "~/" makes str[0] empty, so the code must hold at least five separated values
		// after it, filling viewId, focusId, userId, extraValue1 and extraValue2 in that order.
		String[] str =code.split("~/");
		viewId=str[1];
		System.out.println("str check "+viewId+focusId);
		focusId=str[2];
		userId=str[3];
		extraValue1=str[4];
		extraValue2=str[5];
		System.out.println("~tester ok_val:"+code);
		System.out.println("~tester ok_val5:"+extraValue2);
		
	}
	
	
	/** Customized dialog box for Profiler**/
	if(code.equals("info1")){
		TextView texucid = (TextView) findViewById(R.id.ucid);
		texucid.setTypeface(titleFont);
		String profiler="";
		
		if(CustomizeDialog.profilerType.length()>18){	
             profiler=(String)CustomizeDialog.profilerType.subSequence(0, 15);		
		}
		
		else{
			    profiler=CustomizeDialog.profilerType; 
		}
		
		System.out.println("tester! CustomizedialogBox1 ELSE PART");
		text_body.setText("");
		// The info1 layout shows the ucid from CustomizeDialog in its own view, which is made
		// visible here.
		texucid.setText(CustomizeDialog.ucid);
		
		texucid.setVisibility(View.VISIBLE);

	}	
	
	/** explain the point colours in the selected language**/				
	if (code.equals("info")) {

		// Any language other than Deutsch or Español falls through to the English explanation.
		String language = MainActivity.loadLanguage();
		Spanned spanned = null;
		if (language.equalsIgnoreCase("Deutsch")) {
		
			spanned = Html.fromHtml("Ihre Punkte haben drei Zustände. "
					+ "<font color='#737272'><b>Grau</b></font> bedeutet vorübergehend, also noch nicht nutzbar. "
					+ "<font color='#6699ff'><b>Blau</b></font> markierte Punkte sind bereit zu nutzen, aber nicht genug, um einzulösen. "
					+ "Die <font color='#47c87d'><b>grünen</b></font> Punkte stehen zum einlösen zur Verfügung.");
			

		} else if (language.equalsIgnoreCase("Español")) {
			
			spanned = Html.fromHtml("Los puntos están divididos en tres colores. "
					
					+ "<font color='#737272'><b>Gris</b></font> significa que los puntos son temporales, aun están por confirmar, "
					+ "por lo tanto todavía no están listos para ser usados. "
					+ "Los puntos marcados en <font color='#6699ff'><b>azul</b></font> están confirmados pero no son suficientes para canjearlos. "
					+ "Los puntos mostrados en <font color='#47c87d'><b>verde</b></font> están disponibles para canjear.");
			
		} else {
			
			spanned = Html.fromHtml("Your points have three states. <font color='#737272'><b>Grey</b></font> means temporary, they are not yet ready to be used. <font color='#6699ff'><b>Blue</b></font> marked points are ready but not enough to redeem. The points shown <font color='#47c87d'><b>green</b></font> are available to redeem.");
			
		}
		text_body.setText(spanned);
		
	}
	else if(code.equals("info_notifi")){
		Spanned spanned = Html.fromHtml(body);
		text_body.setText(spanned);
	}else{
		// Every code other than info and info_notifi, including info1, lands here, so the passed
		// body replaces the text cleared above.
		text_body.setText(body);	
	}
	
	// play music
	if ((code.startsWith("success_personal"))
			|| (code.startsWith("own_profiler_success#"))
			|| (code.startsWith("#own_profiler_success"))
			|| (code.startsWith("success_corporate"))
			|| (code.startsWith("success_commercial")) 
			|| (code.equalsIgnoreCase("Success_restore"))) {
		
		// Only IllegalStateException is caught, so the dialog still opens if playback start fails
		// in that way.
		try {
			System.out.println("tester~player executed1");
	    	MediaPlayer player = MediaPlayer.create(context, R.raw.android_pro);
	    	player.setOnCompletionListener(ReleaseOnCompletion.INSTANCE);
	    	player.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	
	}
	
	
	// The first checks are independent ifs and the rest form one else-if chain, but every path
	// reaches the dismiss call at the end of onClick.
	buttonLayout.setOnClickListener(new View.OnClickListener() {

		
		@Override
		public void onClick(View v) {
			
			/**if condition error click case**/
			if(code.equals("error")){
				dismiss();	
			}
			/**if condition success Restored click case**/
			if(code.equals("Success_restore")){
				dismiss();	
			}
			
			
			/**if condition update point click case**/
			if(code.equals("points_update_success")){
				openRedeemScreen();
			}
			/**if condition sign in first click case**/
			if(code.equalsIgnoreCase("sign_in_first")){
				
				 // The cast to Activity fails with ClassCastException if the dialog was built with
				 // a non-Activity Context.
				 Intent intent = new Intent(context, SignInDialog.class);
			     context.startActivity(intent);
			     ((Activity) context).finish();
			}
		if (code.equals("saved_conform")
				|| code.equals("saved_conform_first")
				|| code.equals("saved_conform_profiler")
				|| code.equals("saved_conform_sync")) {

			Intent intent = new Intent(context, first_screen.class);
			context.startActivity(intent);
			((Activity) context).finish();
		} 	if(code.equals("error_blue")){
				((Activity) context).finish();
			}else if (code.equals("register")) {

				Intent intent = new Intent(context, first_screen.class);
				context.startActivity(intent);
				((Activity) context).finish();
			} else if((code.startsWith("Success_FeedBack#"))){
				
				// The text after the prefix becomes the static userId, so "Success_FeedBack#5"
				// stores "5" before the list screen starts.
				userId=code.replace("Success_FeedBack#", "");
				Intent intent = new Intent(context, commercial_list_screen.class);
				context.startActivity(intent);
				((Activity) context).finish();
			}else if((code.startsWith("pribevanFeedBack#"))){
				
				Intent intent=null;
				
				// Both branches open first_screen, so the settings suffix does not change the
				// target today.
				if(code.equalsIgnoreCase("pribevanFeedBack#settings_screen")){
					
					 intent = new Intent(context, first_screen.class);
					
				}else{
					 
					 intent = new Intent(context, first_screen.class);
				}
				
					context.startActivity(intent);
					((Activity) context).finish();
			}else if(code.startsWith("#own_profiler_success")){
				
	String string=context.getResources().getString(R.string.pupup_share_pribevan_msg);
				
				String string2=context.getResources().getString(R.string.share_ph_contacts_msg);
				
				// The follow-up dialog uses the same context and code; this dialog is still
				// dismissed once the chain ends.
				ActionDialog dialog = new ActionDialog(MessageDialog2.this.context,null,string, string2,code,null);
				dialog.show();
				dialog.setCancelable(true);
				
			}	
			
			
			else if((code.startsWith("success_personal")) ||(code.startsWith("success_corporate")) ||(code.startsWith("success_commercial"))){
				System.out.println("str check "+viewId+focusId);
				// Only the commercial focus starts a detail screen; personal and corporate codes
				// just dismiss, e.g. "success_commercial:42" sends userid 42, view commercial,
				// foc_pos1 1.
				if ("commercial".equalsIgnoreCase(focusId)) {
					
					detailIntent = new Intent(context,
							commercial_list_detail_screen.class);
					
					detailIntent.putExtra("userid", viewId);
				
				detailIntent.putExtra("view", focusId);
				detailIntent.putExtra("foc_pos1", userId);
				context.startActivity(detailIntent);
				((Activity) context).finish();
				}
				
				
			}else if(code.equals("duplicate")){
				dismiss();
				
			}else if((code.startsWith(":"))){
				
				System.out.println("str check "+viewId+focusId);
				
				// The colon format stores its fields in a different order than the success format,
				// so ":commercial:3:7" sends userid 7, view commercial and foc_pos1 3.
				if (viewId.equalsIgnoreCase("commercial")) {
					
					detailIntent = new Intent(context,
							commercial_list_detail_screen.class);
					
					detailIntent.putExtra("userid", userId);
				
				detailIntent.putExtra("view", viewId);
				detailIntent.putExtra("foc_pos1", focusId);
				context.startActivity(detailIntent);
				((Activity) context).finish();
				}
				
				
			}else if (code.equals("Business_Card_Update")) {
				Intent intent = new Intent(context, first_screen.class);
				context.startActivity(intent);
				((Activity) context).finish();
			} else if (code.equals("forgot_pass_sent_success")) {

				Intent intent = new Intent(context, first_screen.class);
				context.startActivity(intent);
				((Activity) context).finish();
			}
				// Reached after every branch, including those that already finished the Activity
				// or showed another dialog.
				dismiss();
			}
		 
			
		/**Open Redeem Screen*/
		private void openRedeemScreen() {
			
			String business_name="";
			String bg_color="";
			// Looks up the commercial row for the static ucid; columns come back in select order,
			// so index 0 is business_name, 1 is imgname and 2 is bg_color.
			LoyaltyDatabase mDbHelper = LoyaltyDatabase.getInstance(context);
			
			try {
				mDbHelper.openDatabase();

				  
			  	    
			  	    String tablName="commercial";
			  	    String query="SELECT business_name,imgname,bg_color from "+tablName+" where ucid='"+ucid+"'";
					
					System.out.println("~ query value."+query);
					ArrayList<ArrayList<String>> keyList = mDbHelper.query(query, null);

					// With no matching row nothing starts, and the caller then just dismisses the
					// dialog.
					if(keyList.size()!=0){
						ArrayList<String> arrayList = keyList.get(0);
						business_name=arrayList.get(0);
						bg_color=arrayList.get(2);

						
						Intent intent = new Intent(context, Redeem_Info.class);
						
						intent.putExtra("ucid", ucid);
						intent.putExtra("bus_name",business_name);
						intent.putExtra("logo_extn", arrayList.get(1));
						intent.putExtra("bg_color",bg_color);
						
						context.startActivity(intent);
						((Activity) context).finish();
						
					}
			  	   
			} catch (Exception e) {
				
				System.out.println("Error in creating the database: " + e);	
			}
			
			// Because the catch takes every Exception, close runs after both a successful lookup
			// and a failed one.
			mDbHelper.close();
				
					
				}
		
	});

}
	/**
	 * This DialogInterface callback does nothing; the real button handling is the View listener on
	 * buttonLayout.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 
		
	}
}
