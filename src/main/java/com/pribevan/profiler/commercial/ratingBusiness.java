/*
 * Collects a star rating, a like or unlike recommendation, two free-text comments and, when the
 * local database holds an own personal profile, a yes/no answer, then sends them to a server and
 * shows the outcome in a dialog. onCreate reads the launching extras, checks connectivity once,
 * calls loadOwnProfiles and wires the controls. The submit click copies the inputs into shared
 * String fields and validates them. submitFeedback then builds the inner FeedbackTask, which shows
 * a progress dialog and passes those fields to app.profiler.FeedbackTask; its onFinished callback
 * leads to onParseFinished, which picks a success or error MessageDialog from the static
 * resultMessage. Cancel, the back key and the home menu item leave by starting another Activity
 * and finishing this one.
 */
package com.pribevan.profiler.commercial;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pribevan.MainActivity.first_screen;
import com.pribevan.custom.dialogbox.MessageDialog;
import com.pribevan.version.R;

import app.profiler.LoyaltyDatabase;
import app.profiler.SyncCallback;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen for rating a business. It reads the extras "businessname", "userid", "foc_pos1" and
 * "view", and sends the rating through app.profiler.FeedbackTask.
 */
public class ratingBusiness extends Activity{
	LinearLayout submitLayout, cancelLayout;
	TextView headerText, subHeaderText, likeText, likeMostText, unlikeMostText;
	Button actionButton;
	ToggleButton yesNoToggle;
	RatingBar ratingBar;
    ImageButton likeImage,unlikeImage;
    /**
     * Each is 1 while that thumb is selected and 0 otherwise; the click handlers keep at most one
     * of them at 1, and the submit handler derives recommendation from them.
     */
    int likeState=0,unlikeState=0;
    EditText likeEdit,unlikeEdit;
    Context context;
    String ratingValue;
    Typeface boldFont, regularFont;
    Intent intent;
    /**
     * The first four come from the launching extras in onCreate; the rest are set by the submit
     * handler just before submitFeedback, and startTask reads them all when it configures the
     * server task.
     */
    String businessName, userId, focPosition, viewMode, yesNoAnswer;
    String recommendation, likeComment, unlikeComment, feedbackDate;
    /**
     * Stays "" unless loadOwnProfiles finds an OWN_PERSONAL row. It is kept after a result dialog
     * is shown, so a later submission on this screen sends it again.
     */
    String ownUcid = "";
    /**
     * Parallel arrays sized by loadOwnProfiles to the row count, so index i in both refers to the
     * same database row.
     */
    public String[] ucids;
    public String[] profilerTypes;
    /**
     * Set once in onCreate from the active network and not refreshed, so the submit handler uses
     * the connection state from when the screen was created.
     */
    public boolean connected;
    public boolean hasOwnProfile = false;
    /**
     * Replaced by a new instance on every successful submit click.
     */
    FeedbackTask feedbackTask;
    /**
     * Shared with the inner FeedbackTask: its constructor creates the dialog, onMessage updates it
     * and onFinished dismisses it.
     */
    public ProgressDialog progressDialog;
    
    //this method loads the own personal profile from the personal database table
 	public void loadOwnProfiles() {
 		System.out.println("personal and corporate database");
 		LoyaltyDatabase myDb;

 		// An IOException from prepareDatabase is only printed; the method still opens and queries
 		// the database.
 		myDb = LoyaltyDatabase.getInstance(this.context);
 		try {
 			myDb.prepareDatabase();
 			System.out.println("database created:");
 		} catch (IOException e){
 			System.out.println("Error in creating the database: "+e);
 		}
 		myDb.openDatabase();
 		
 		// The WHERE clause limits rows to OWN_PERSONAL, and each row is read as column 0 ucid and
 		// column 1 profiler_type, matching the SELECT order. With several matching rows, ownUcid
 		// ends up holding the last one's ucid.
 		ArrayList<ArrayList<String>> result_set = myDb.query("SELECT ucid,profiler_type from personal where profiler_type='OWN_PERSONAL'", null);
 		System.out.println("size is: " + result_set.size());
 		ucids = new String[result_set.size()];
 		profilerTypes = new String[result_set.size()];
 		for (int i = 0; i < result_set.size(); i++) {
 			ArrayList<String> row = result_set.get(i);
 			System.out.println(row.size());
 				try {
 					ucids[i] = row.get(0);
 					profilerTypes[i] = row.get(1);
 					if(profilerTypes[i].equalsIgnoreCase("OWN_PERSONAL")){
 						hasOwnProfile = true;
 						ownUcid = ucids[i];
 					}						
 				}  
 				 catch (Exception e) {
 					 System.out.println("error " + e);
 				}				
 		}
 		myDb.close();
 	}

 	//Shows the message returned from the server once the feedback task has finished
     public void onParseFinished(app.profiler.FeedbackTask result) {
     	 System.out.println("status from xml parser:" +app.profiler.FeedbackTask.resultMessage);
         // A cancelled task returns here without showing any dialog.
         if (result.isCancelled()) {
             return;
         }
         
         try {
         	// Exceptions from get() are only printed; the dialog below is still chosen from
         	// resultMessage.
         	result.get();
         	System.out.println("status from xml parser:" +app.profiler.FeedbackTask.resultMessage);
         } catch (Exception e) {
             e.printStackTrace();
         }
         try {
         	// Error branch: "error#Server down" is shown as "Server down", while "unknown
         	// exception" is shown unchanged. The title is feedback_success_msg in both branches.
         	if(app.profiler.FeedbackTask.resultMessage.startsWith("error") || app.profiler.FeedbackTask.resultMessage.equalsIgnoreCase("unknown exception")){
        		Bitmap decodeImage1 = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.cross));
     			String successMsg = context.getResources().getString(R.string.feedback_success_msg);
     			String message =app.profiler.FeedbackTask.resultMessage;
     			message = message.replace("error#", "");
     			final String url = "error";
     			MessageDialog dialog = new MessageDialog(context, decodeImage1,successMsg, message, url);                 			
     			dialog.show();    			
     			dialog.setCancelable(true);                 			
        	 }else{
     			Bitmap decodeImage = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.tick));
     			String successMsg = context.getResources().getString(R.string.feedback_success_msg);
     			String message = app.profiler.FeedbackTask.resultMessage;
     			// With userId "42", this gives "Success_FeedBack#42", which is passed to
     			// MessageDialog together with the tick icon and the server message.
     			final String url = "Success_FeedBack#"+userId;
     			MessageDialog dialog = new MessageDialog(context, decodeImage,successMsg, message, url);                
     			dialog.show();    			
     			dialog.setCancelable(true);    			
     		}  
         	
         	
         }catch (Exception e){
    		Bitmap decodeImage1 = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.cross));
 			String successMsg = context.getResources().getString(R.string.pup_feddback_msg);
 			String message = context.getResources().getString(R.string.msg_proces_problem);
 			final String url = "error";
 			MessageDialog dialog = new MessageDialog(context, decodeImage1,successMsg, message, url);                 			
 			dialog.show();    			
 			dialog.setCancelable(true);    		
    	}      	
     }
     
 	//Starts the feedback submission task
     protected void submitFeedback() {
     	System.out.println("Task called...");
     	// Constructing the inner FeedbackTask shows the non-cancelable progress dialog at once,
     	// before the server task starts.
     	feedbackTask = new FeedbackTask(this, null);
         final Object data = getLastNonConfigurationInstance();
         // A retained app.profiler.FeedbackTask, if present, is reconfigured with all nulls, which
         // detaches it from this screen. The next line then starts a fresh task.
         feedbackTask.restoreTask(data);
         // startTask configures the new task with the inner object as its callback and the current
         // field values, then executes it.
         feedbackTask.startTask(new app.profiler.FeedbackTask(context));
     }

    //Callbacks from the feedback submission task
    public interface TaskCallback {
        void onFinished();

        void onMessage(String message);
    }
     
    //Shows the progress dialog while the feedback information is sent to the server
     public class FeedbackTask implements TaskCallback {

             private final SyncCallback config;

             /**
              * The progress dialog is built from the outer context, with the title
              * loading_wait_var and the message msg_obtaining. Its content is then replaced by the
              * feedbackbar_screen layout, and it is made non-cancelable so it stays up while the
              * task runs.
              */
             public FeedbackTask(Context ct, SyncCallback cb) {
                 config = cb;
                 Context cxt = context;
                 progressDialog = ProgressDialog.show(cxt, cxt.getResources().getString(R.string.loading_wait_var), context.getResources().getString(R.string.msg_obtaining));
                 progressDialog.setContentView(R.layout.feedbackbar_screen);
                 progressDialog.setCancelable(false);

             }
            /**
             * Holds the server task from startTask until onFinished clears it.
             */
            private app.profiler.FeedbackTask task;
            @Override
            public void onFinished() {
                // The progress dialog is dismissed before the result dialog opens, and
                // onParseFinished receives task before the field is cleared.
                progressDialog.dismiss();
                System.out.println("status from xml parser:" +app.profiler.FeedbackTask.resultMessage);
                onParseFinished(task);
                task = null;
            }
            @Override
            public void onMessage(String message) {
                // Re-shows the progress dialog if it was dismissed, then replaces its message with
                // the text from the task.
                if(!progressDialog.isShowing())
                    progressDialog.show();
                progressDialog.setMessage(message);
            }
            public void restoreTask(Object data) {
                if (data instanceof app.profiler.FeedbackTask) {
                    task = (app.profiler.FeedbackTask) data;
                    task.configure(null, null, null, null,
                    		null, null, null, null, null, null);
                }

           }
            /**
             * The configure arguments must stay in this order: callback, userId, ownUcid,
             * feedbackDate, ratingValue, yesNoAnswer, recommendation, likeComment, unlikeComment,
             * context.
             */
            public void startTask(app.profiler.FeedbackTask object) {
            	task = object;
            	System.out.println("new for testing all the doc: "+userId+": "+ownUcid+": "+yesNoAnswer);
            	task.configure(this, userId, ownUcid, 
            			feedbackDate, ratingValue, 
            			yesNoAnswer, recommendation, 
            			likeComment, unlikeComment, 
            			context);
            	task.execute();
            }

        }
             
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businessrating);
        
        @SuppressWarnings("deprecation")
		RelativeLayout menulayout = (RelativeLayout) findViewById(R.id.menulist);
		// On API 16 and above, a tap on the menulist layout opens the options menu; on older
		// versions the layout is hidden.
		if (Build.VERSION.SDK_INT >= 16){
			menulayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					openOptionsMenu();
				}			
			});
		}else menulayout.setVisibility(View.GONE);
	      
        // A null active network counts as not connected.
        ConnectivityManager connectionService = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectionService.getActiveNetworkInfo();
       if (activeInfo != null)  connected = activeInfo.isConnected();
       else connected = false;
       
        // context is assigned before loadOwnProfiles and every handler below, which all read it.
        this.context = this;
        boldFont=Typeface.createFromAsset(getAssets(), "fonts/Roboto_Bold.ttf");
        regularFont=Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular.ttf");
        
        intent = getIntent();
        businessName = intent.getStringExtra("businessname");
        userId = intent.getStringExtra("userid");
        focPosition = intent.getStringExtra("foc_pos1"); 
        viewMode= intent.getStringExtra("view");
        // This must run before the hasOwnProfile check below, which decides whether the yes/no
        // toggle is shown.
        loadOwnProfiles(); //load profiler details
        System.out.println("foc_pos1 :"+focPosition+" , Ucid:"+userId);
        
        TextView head = (TextView)findViewById(R.id.heading_tv);
        // The bus_feed_h2_var format string is filled with businessName.
        head.setText(String.format(context.getResources().getString(R.string.bus_feed_h2_var),businessName));
		head.setTypeface(boldFont);
		
        yesNoToggle = (ToggleButton) findViewById(R.id.toggle);
        actionButton = (Button) findViewById(R.id.butggle);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        likeImage = (ImageButton) findViewById(R.id.like_img);
        unlikeImage = (ImageButton) findViewById(R.id.unlike_img);
        likeEdit = (EditText) findViewById(R.id.editlike);
        unlikeEdit = (EditText) findViewById(R.id.editunlike);
        submitLayout = (LinearLayout) findViewById(R.id.submit_layout);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
        headerText = (TextView) findViewById(R.id.header_text);
        subHeaderText = (TextView) findViewById(R.id.header_text1);
        likeText = (TextView) findViewById(R.id.like_text);
        likeMostText = (TextView) findViewById(R.id.likemost_text);
        unlikeMostText = (TextView) findViewById(R.id.unlikemost_text);
        headerText.setTypeface(regularFont);
        subHeaderText.setTypeface(regularFont);
        likeText.setTypeface(regularFont);
        likeMostText.setTypeface(regularFont);
        unlikeMostText.setTypeface(regularFont);
        
        // With an own profile, the visible toggle's state is sent as yesNoAnswer ("YES" or "NO").
        // Without one, the toggle is hidden and unchecked, so "NO" is sent.
        if(hasOwnProfile){
        	actionButton.setVisibility(View.GONE);
        	yesNoToggle.setVisibility(View.VISIBLE);
            yesNoToggle.setEnabled(true);      
        	// The listener only swaps the background and returns false, so the toggle still
        	// handles the tap and flips its checked state.
        	yesNoToggle.setOnTouchListener(new View.OnTouchListener() 
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) 
                {  
                		yesNoToggle.setBackgroundResource(R.drawable.btntoggleselector);            		         		
                       return false;
                }
            });
        	
        }else{
        	yesNoToggle.setVisibility(View.GONE);
        	actionButton.setVisibility(View.VISIBLE);
        	// This changes only the label; isChecked stays false, so the submit handler sends
        	// "NO".
        	yesNoToggle.setText("NO");
        }
       
        /*****like image clicked******/
     
   	   likeImage.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	    	 
	    	  // Example: with likeState 0 and unlikeState 1, a tap sets likeState 1 and
	    	  // unlikeState 0 and greys the unlike image. A second tap sets likeState back to 0,
	    	  // leaving neither thumb selected.
	    	  if(likeState == 0){
	    		   likeImage.setBackgroundResource(R.drawable.like);
		           unlikeImage.setBackgroundResource(R.drawable.unlikegray);
	    		   unlikeState = 0;
	    		   likeState = 1;
		       }else{
		    	   likeImage.setBackgroundResource(R.drawable.likegray);
		    	   likeState = 0;
		       }
	      }
	    });
  
   	   /*****unlike image clicked******/
   	   
   	   unlikeImage.setOnClickListener(new View.OnClickListener() {
 	      @Override
 	      public void onClick(View v) {
 	    	  // The mirror of the like handler: selecting unlike clears like, and a second tap
 	    	  // clears unlike.
 	    	  if(unlikeState == 0){
 	    		   unlikeImage.setBackgroundResource(R.drawable.unlike);
 		           likeImage.setBackgroundResource(R.drawable.likegray);
 	    		   unlikeState = 1;
 	    		   likeState = 0;
 		       }else{
 		    	   unlikeImage.setBackgroundResource(R.drawable.unlikegray);
 		    	   unlikeState = 0;
 		       }
 	    	  		       
 	      }
 	   });
   	   
   	   /*****submit and cancel button press colours******/
   	   
     	   submitLayout.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            // These touch listeners only change the press colour and return false, so the
		            // click listener below still fires.
		            switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:             
		            	submitLayout.setBackgroundColor(Color.parseColor("#99e2ff"));
		                break;
		            case MotionEvent.ACTION_UP:
		                
		            	submitLayout.setBackgroundColor(Color.parseColor("#02b8ff"));
		                break;
		            }
		            return false;
		        }
		    });
   	   	   
   	   cancelLayout.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:             
		            	cancelLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
		                break;
		            case MotionEvent.ACTION_UP:              
		            	cancelLayout.setBackgroundColor(Color.parseColor("#c7c7c7"));
		                break;
		            }
		            return false;
		        }
		    });
   	   /*
   	    * Validates the input and submits the feedback, or shows what is missing
   	    */
      	  submitLayout.setOnClickListener(new View.OnClickListener() {
      	    @Override
      	    public void onClick(View v) {
      	    	Dialog dialog;
      	    	// Uses the connection state stored in onCreate.
      	    	if(connected){
      	    		yesNoAnswer = yesNoToggle.isChecked() ? "YES" : "NO";
      	    		 // The cast truncates half stars: 3.5 sends "3", and 0.5 becomes 0, which
      	    		 // brings up the missing-rating dialog.
      	    		 int rating1 = (int) ratingBar.getRating();
      	    		 ratingValue = Integer.toString(rating1);
      	    		 likeComment = likeEdit.getText().toString();
      	    		 unlikeComment = unlikeEdit.getText().toString();
      	    		// recommendation is "YES" when like is selected, "NO" when unlike is selected
      	    		// and "" when neither is.
      	    		if(likeState == 1 || unlikeState ==1){ recommendation = likeState ==1 ? "YES":"NO";
      	    		}else  recommendation = "";
      	    		 
      	    		 // The rating is checked before the recommendation, so only the first missing
      	    		 // input is reported.
      	    		 if(rating1 == 0){
       					Bitmap decodeImage = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.cross));
       					String message = context.getResources().getString(R.string.msg_proces_problem);
       					String body = context.getResources().getString(R.string.feedback_rat_msg);
       					final String url = "FeedBack";
       					dialog = new MessageDialog(ratingBusiness.this.context, decodeImage,message, body, url);                   			
       	    		 } else if(recommendation.equalsIgnoreCase("")){
      	    		 		Bitmap decodeImage = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.cross));
      	    		 		String message = context.getResources().getString(R.string.msg_proces_problem);
      	    		 		String body = context.getResources().getString(R.string.feedback_recom_msg);
      	    		 		final String url = "FeedBack";
      	    		 		dialog = new MessageDialog(ratingBusiness.this.context, decodeImage,message, body, url);                   			
      	        		} else { 
      	    				// The timestamp uses the yyyy-MM-dd HH:mm:ss pattern in the device's
      	    				// default time zone.
      	    				DateFormat datefm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      	    	        Date date = new Date();
      	    	        feedbackDate = datefm.format(date).toString();
      	    				submitFeedback(); 
      	    				// The return skips dialog.show below, since dialog is assigned only on
      	    				// the other paths.
      	    				return;
      	    		 }
       	    	
      	    	}else{//No internet connection
      	    		Bitmap decodeImage = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.info_popup));
      					String message = context.getResources().getString(R.string.msg_proces_problem);
      					String body =context.getResources().getString(R.string.body_connecting_msg)+"\n"+context.getResources().getString(R.string.body_connecting_msgs);
      					final String url = "error";
      					dialog = new MessageDialog(ratingBusiness.this.context, decodeImage,message, body, url);                   			
		    	} 
      	    	
      	    	dialog.show();
        	    dialog.setCancelable(true);
      	    }
      	  });
   	   
   	   /*
   	    * This is where you cancel the current page to the list page
   	    */
      	cancelLayout.setOnClickListener(new View.OnClickListener() {			
      		@Override
      		public void onClick(View arg0) {
      			Intent i;
      			// The "commercial" view returns to the detail screen with view, foc_pos1 and
      			// userid. Any other value opens the list screen with no extras.
      			if(viewMode.equalsIgnoreCase("commercial")){
      				i = new Intent(ratingBusiness.this.context, commercial_list_detail_screen.class);
      				i.putExtra("view", "commercial");
      				i.putExtra("foc_pos1",focPosition);	
      				i.putExtra("userid",userId);
      				
      			}else{ i = new Intent(ratingBusiness.this.context, commercial_list_screen.class);
      							
      			}
      			startActivity(i);	
      			finish();
      		}
      	});
      	
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
     	super.onCreateOptionsMenu(menu);
     
		// Item id 2 is the one onOptionsItemSelected handles.
		menu.add(0, 2, 0, context.getResources().getString(R.string.cont_menu_main_var)).setIcon(R.drawable.home_menu);				
    	return true;  
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	  case 2:
			// Goes to first_screen and finishes this screen.
			startActivity(new Intent(ratingBusiness.this.context, first_screen.class  ));			
			finish();
			return true;
	}

		return super.onOptionsItemSelected(item);
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Returning true lets the menu be displayed.
		return true;
    }   
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Like cancel, except the list screen also gets foc_pos1. Returning true keeps the default
      // back handling from running.
      if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    	  Intent i = null;
    	  if(viewMode.equalsIgnoreCase("commercial")){
    		  i = new Intent(ratingBusiness.this.context, commercial_list_detail_screen.class);
    		  i.putExtra("view", viewMode);
    		  i.putExtra("foc_pos1",focPosition);	
    		  i.putExtra("userid", userId);		
    	  }else {i = new Intent(ratingBusiness.this.context, commercial_list_screen.class);
    	  i.putExtra("foc_pos1",focPosition);
    	  }
    	  startActivity(i);
  		  finish();
  		  return true;
      }
      
      // All other keys get the default handling.
      return super.onKeyDown(keyCode, event);
    }
}
