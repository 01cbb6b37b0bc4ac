/*
 * Screen shown in the manual-code tab that puts the user id in its header and decides where to go
 * when it is closed or the back key is pressed. Close and back share the same routing. Business
 * list or detail callers return to vouchersSingleBus, and loyalty detail callers return to
 * My_Wallet on tab 2. Every other caller triggers a points refresh when a network is connected, or
 * goes straight to My_Wallet's first tab otherwise. The refresh runs PointsUpdater2 on a worker
 * thread and hands control back through updateHandler, which closes the shared progress dialog and
 * opens My_Wallet.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.profiler.MainActivity;
import app.profiler.PointsUpdater2;

import com.pribevan.version.R;

public class Redeem_Manual_Code extends Activity {

	Context context;
	String from="";
	Resources resources;
	LinearLayout closeButton;
	TextView headTextView;
	String userId;
	/**
	 * This initial value is replaced by MainActivity.loadOwnUcid() just before each refresh, so
	 * updatePoints never receives this literal from either exit path.
	 */
	String pointsCode="NPTU";
	/**
	 * Static so updateHandler, which runs after the worker thread finishes, can reach the dialog
	 * opened by whichever exit path started the refresh.
	 */
	public static ProgressDialog progressDialog;
	String busUcid;
	
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	String pageFrom;
	String ucid;
	String blankText="";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_manual_code);
			
		context=this;
		resources=getResources();
		
		headTextView=(TextView)findViewById(R.id.contents_text_view_head);
		
		Intent intent=getIntent();
		busUcid=intent.getStringExtra("bus_ucid");
		userId=intent.getStringExtra("userid");
		from=intent.getStringExtra("from");
		// ucid is read from "busUCID", not "bus_ucid", and is the value forwarded to
		// vouchersSingleBus, PointsUpdater2 and My_Wallet.
		ucid=intent.getStringExtra("busUCID");
		// pageFrom must be non-null. from must also be non-null whenever pageFrom matches neither
		// business screen, because both exit paths call equalsIgnoreCase on them directly.
		pageFrom=intent.getStringExtra("pageFrom");
		
		headTextView.setText(userId);
		
		closeButton=(LinearLayout)findViewById(R.id.close_but);
		// Gives press feedback by swapping the background on down and up. Returning false leaves
		// the event unconsumed, so the click listener below still fires.
		closeButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						closeButton.setBackgroundColor(Color.parseColor("#f1f1f1"));
						break;
						
					case MotionEvent.ACTION_UP:
						closeButton.setBackgroundColor(Color.parseColor("#c7c7c7"));
						break;
						
					default:
						break;
				}
				return false;
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = null;
				
				// The pageFrom check comes first, so it wins even when from is also
				// "loyalty_detaild_screen".
				if(pageFrom.equalsIgnoreCase("businessListScreen")||pageFrom.equalsIgnoreCase("businessDetaildScreen")) {
					intent=new Intent(context,vouchersSingleBus.class);
					intent.putExtra("ucid", ucid);
					intent.putExtra("pageFrom", pageFrom);				
				} else if(from.equalsIgnoreCase("loyalty_detaild_screen")){
						
					// Here the tab choice travels through the static My_Wallet.selectedTab,
					// whereas the back-key path passes a "selectTab" extra instead.
					My_Wallet.selectedTab=2;
					
					intent=new Intent(context,My_Wallet.class);
				} else {
					
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					networkInfo = connectivityManager.getActiveNetworkInfo();
					
					// A null active network and a network that is present but not connected both
					// fall back to My_Wallet without refreshing points.
					if(networkInfo!=null) {
						if(networkInfo.isConnected()) {
							
							// The dialog cannot be cancelled, so the screen stays blocked until
							// updateHandler dismisses it after the worker finishes.
							progressDialog= ProgressDialog.show(context , blankText ,context.getString(R.string.points_update));
			        		progressDialog.setContentView(R.layout.progress_points_updateall);
			        		progressDialog.setCancelable(false);
			        		
							My_Wallet.selectedTab=0;
							pointsCode=MainActivity.loadOwnUcid();
							updatePoints();
							// Returns before startActivity and finish, because updateHandler
							// starts My_Wallet and finishes this activity once the refresh
							// completes.
							return;
						} else {
							
							My_Wallet.selectedTab=0;
							intent=new Intent(Redeem_Manual_Code.this,My_Wallet.class);
						}
					} else {
						
						My_Wallet.selectedTab=0;
						intent=new Intent(Redeem_Manual_Code.this,My_Wallet.class);
					}
					
				}
				
				startActivity(intent);
				
				finish();
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=null;
			
			if(pageFrom.equalsIgnoreCase("businessListScreen")||pageFrom.equalsIgnoreCase("businessDetaildScreen")) {
				intent=new Intent(context,vouchersSingleBus.class);
				intent.putExtra("ucid", ucid);
				intent.putExtra("pageFrom", pageFrom);				
			} else if(from.equalsIgnoreCase("loyalty_detaild_screen")){
					
				// If My_Wallet is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
				// activities above it instead of stacking another copy. The tab arrives as the
				// string extra "2".
				intent=new Intent(context,My_Wallet.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("selectTab", "2");
			} else {
				
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				
				if(networkInfo!=null) {
					if(networkInfo.isConnected()) {
						
						progressDialog= ProgressDialog.show(context , blankText ,context.getString(R.string.points_update));
		        		progressDialog.setContentView(R.layout.progress_points_updateall);
		        		progressDialog.setCancelable(false);
		        		
						My_Wallet.selectedTab=0;
						pointsCode=MainActivity.loadOwnUcid();
						updatePoints();
						
						// Consumes the back key while the refresh runs; navigation happens later
						// in updateHandler.
						return true;
					} else {
						
						My_Wallet.selectedTab=0;
						intent=new Intent(this,My_Wallet.class);
					}
				} else {
					
					My_Wallet.selectedTab=0;
					intent=new Intent(this,My_Wallet.class);
				}
				
			}
			
			startActivity(intent);
			finish();
			return true;
	 	}
		
		return super.onKeyDown(keyCode, event);
	 }
	
	/**
	 * Runs the network update off the UI thread. Exceptions are printed and swallowed, and message
	 * 1 is sent regardless, so the dialog is dismissed and navigation happens even when the update
	 * fails.
	 */
	private void updatePoints(){
		
		Thread loadPointsThread = new Thread() {
			public void run(){
				try {
					System.out.println("~mpPP points update start.." + pointsCode + ", " + ucid);
					PointsUpdater2.updatePoints(pointsCode, ucid, Redeem_Manual_Code.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				updateHandler.sendEmptyMessage(1);
			}
		};  
		
		loadPointsThread.start();
	}
	
        /**
         * Created while the activity is constructed on the UI thread, so handleMessage runs there,
         * where dismissing the dialog and starting activities is allowed.
         */
        private Handler updateHandler = new Handler() {

                public void handleMessage(Message msg) {
                	// Only message code 1, sent by updatePoints, triggers navigation; My_Wallet
                	// receives ucid as an extra.
                	if(msg.what==1){
                		System.out.println("~mp points update done..");
                		if(progressDialog.isShowing()){
            				progressDialog.dismiss();
            			}
                		
                		Intent intent = new Intent( Redeem_Manual_Code.this , My_Wallet.class);
                		intent.putExtra("ucid", ucid);
                        startActivity(intent);
                        Redeem_Manual_Code.this.finish();   
                        
                	}
                	super.handleMessage(msg);
                }
        };
}
