/*
 * Shows a transparent, title-less popup with two tappable rows. Each row opens a different
 * settings screen, passes the caller's view name under the "view" extra, finishes the calling
 * activity and closes the popup. The window is non-modal and watches outside touches, so a touch
 * outside it reaches onTouchEvent as ACTION_OUTSIDE and dismisses it. Other touches go to a
 * GestureDetector, whose fling callback dismisses the popup on a long enough, fast enough swipe.
 * Both font faces are loaded into static fields on every construction, so all instances share the
 * last loaded pair.
 */
package com.pribevan.custom.dialogbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevan.settings.Report_prob;
import com.pribevan.settings.feedback_settings;
import com.pribevan.version.R;

public class FeedbackDialog extends Dialog implements DialogInterface.OnClickListener ,View.OnTouchListener,GestureDetector.OnGestureListener {

	
	/**
	 * Swipe limits in pixels, and in pixels per second, used by onFling; the horizontal minimum
	 * distance is also applied to vertical swipes.
	 */
	private int minSwipeDistanceX = 120;
	private int maxSwipeDistanceX = 600;
	private int minSwipeVelocity = 120;
	public static Typeface mediumTypeface,lightTypeface;
	TextView feedTitle,reportTitle;
	RelativeLayout feedLayout,reportLayout;
	TextView bodyText,bodyTextSecond;
	
	public FeedbackDialog(final Context context, Bitmap image, final String titleProv, String textProv,final String viewName) {
	    super(context);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		android.view.Window window = getWindow();
		// Lets touches outside the popup pass through to the window behind instead of being
		// blocked by it.
		window.setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Needed for the ACTION_OUTSIDE check in onTouchEvent; without this flag, outside touches
		// would not be reported to this dialog.
		window.setFlags(android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.feedbackpopup);
		// Must exist before any touch arrives, since onTouchEvent forwards every non-outside event
		// to it.
		gestureDetector = new GestureDetector(this);
		
		
        dismissNow(true);

		feedTitle = (TextView) findViewById(R.id.feed_id);
		reportTitle = (TextView) findViewById(R.id.rep_id);
		feedLayout=(RelativeLayout) findViewById(R.id.feed_layout);
		reportLayout=(RelativeLayout) findViewById(R.id.report_layout);
		bodyText=(TextView) findViewById(R.id.text_body);
		bodyTextSecond=(TextView) findViewById(R.id.text_body1);
		
		lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Light.ttf");
		mediumTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto_Medium.ttf");
		feedTitle.setTypeface(mediumTypeface);
		reportTitle.setTypeface(mediumTypeface);
		bodyText.setTypeface(lightTypeface);
		bodyTextSecond.setTypeface(lightTypeface);
		
		feedLayout.setOnTouchListener(new View.OnTouchListener (){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();

				// Recolours the row on both press and release; returning false leaves the event
				// unconsumed, so the row's click listener still fires.
				if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP){
					feedLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
				}
					return false;
				
			}
			
		});
		
		reportLayout.setOnTouchListener(new View.OnTouchListener (){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();

				if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP){
					reportLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
				}
					return false;
				
			}
			
		});
		
		feedLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context must be an Activity, because it is cast to one below so it can be
				// finished; the caller's viewName travels to the opened screen as the "view"
				// extra.
				Intent intent = new Intent(context,feedback_settings.class);
				intent.putExtra("view", viewName);
				context.startActivity(intent);
				((Activity) context).finish();
				FeedbackDialog.this.dismiss();
				
			}
		});
		
		reportLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same sequence as the feedback row, but it opens the problem-report screen with
				// the same "view" extra.
				Intent intent = new Intent(context,Report_prob.class);
				intent.putExtra("view", viewName);
				context.startActivity(intent);
				((Activity) context).finish();
				FeedbackDialog.this.dismiss();
				

				
			}
		});
	}


	public void dismissNow(boolean log) {
		
		FeedbackDialog.super.dismiss();
		
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		
		// Returning true reports the down event, which starts every gesture the detector tracks,
		// as handled back through onTouchEvent.
		System.out.println("on down is process");
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Horizontal drags longer than 600 px are rejected outright. Example: x from 100 to 300
		// with vX 400 gives dX 200, which is above 120 and within 600, so the horizontal branch
		// dismisses. A drag with dX 50 but dY 200 and vY 300 falls to the vertical branch and also
		// dismisses.
		float dX = Math.abs(e1.getX() - e2.getX());
        float dY = Math.abs(e1.getY() - e2.getY());
        if (dX > maxSwipeDistanceX)
        {
            return false;
        }
        float vX = Math.abs(velocityX);
        float vY = Math.abs(velocityY);
        System.out.println("now cheit");
        if (vX > minSwipeVelocity && dX > minSwipeDistanceX)
        {
            return onSwipe(e1.getX(), e2.getX());
        }
        else if (vY > minSwipeVelocity && dY > minSwipeDistanceX)
        {
            return onSwipe(e1.getY(), e2.getY());

        }
        return false;
	}

	/**
	 * Dismisses for either direction and returns false, which onFling passes back as its own
	 * result.
	 */
	private boolean onSwipe(float x, float y) {
        // The swipe occurred
        FeedbackDialog.super.dismiss();

        return false;
    }
	
	@Override
	public void onLongPress(MotionEvent e) {
		System.out.println("on long press is process");
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		System.out.println("on scroll is process"+e1+" event2:"+e2+" distanceX:"+distanceX+" distanceY:"+distanceY);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		System.out.println("on showpress is process");
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.println("on onsingleTapup is process");
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		System.out.println("on touch is process");
		return false;
	}
	
	 private GestureDetector gestureDetector;
	    @Override 
	    public boolean onTouchEvent(MotionEvent me){ 
	        System.out.println("on ontouchevent is process");
	        // Outside touches close the popup; any other event is fed to the gesture detector,
	        // whose result becomes this method's result.
	        if (MotionEvent.ACTION_OUTSIDE == me.getAction())
	        {
	            this.dismiss();
	            return true;
	        }
	        return gestureDetector.onTouchEvent(me);
	    }
	
	
	
}
