/*
 * Shows a title and an HTML body in a scrolling dialog that closes when the footer is tapped or on
 * a downward fling over the scroll area. The scroll view's touch listener feeds each event to the
 * ScrollView, so it still scrolls, and to a GestureDetector that calls back into this class.
 * onFling tests the two touch points against distance and velocity thresholds to decide whether to
 * close. For type "invalid pribevan" with a body starting "http", the body also opens that address
 * in a browser.
 */
package com.pribevan.custom.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribevan.version.R;

public class ScrollableInfoDialog extends Dialog implements android.content.DialogInterface.OnClickListener,View.OnTouchListener, GestureDetector.OnGestureListener {
	ScrollView scrollView;
    private GestureDetector gestureDetector;

	TextView bodyText;
	public RelativeLayout footerLayout;
	/**
	 * Pixel and pixels-per-second limits for onFling: closing needs more than 300 px vertical
	 * travel, more than 1000 px/s vertical speed and no more than 700 px sideways drift.
	 */
	private int minFlingDistance = 300;
	private int maxHorizontalDrift = 700;
	private int minFlingVelocity = 1000;
	
	public ScrollableInfoDialog(final Context context,Bitmap image,String title, final String body,String type) {
		super(context);
  		requestWindowFeature(Window.FEATURE_NO_TITLE);
  		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
  		setContentView(R.layout.customdialogbox3);

  		// This class is the gesture listener, so onDown, onFling and the other callbacks below
  		// receive the detector's results.
  		gestureDetector = new GestureDetector(this);
  		


		TextView textView= (TextView) findViewById(R.id.text_title);
		 scrollView=(ScrollView) findViewById(R.id.scrollView1);

		bodyText=(TextView) findViewById(R.id.text_body);
		
		footerLayout = (RelativeLayout) findViewById(R.id.footerBg );
		
		textView.setText(title);
		
		      
		// The body is parsed as HTML for display, while the link handler below uses the raw body
		// string as the URI.
		bodyText.setText(Html.fromHtml(body));

		// the body is a link that opens in the browser
		if(type.equalsIgnoreCase("invalid pribevan") && body.startsWith("http"))
		{

			bodyText.setMovementMethod(LinkMovementMethod.getInstance());
			bodyText.setTextColor(Color.BLUE);

			bodyText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(body));
					context.startActivity(intent);		

				}
			});
		}



		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScrollableInfoDialog.this.dismiss();
			}

		});
		
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so the ScrollView is driven by this manual
				// call; without it the view would not scroll.
				scrollView.onTouchEvent(event);
				gestureDetector.onTouchEvent(event);

				
				return true;
			}
		});
 	
	
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		
	}

	@Override
	public boolean onDown(MotionEvent e) {
		System.out.println("on down is process");
		
			return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
    	
		// Example: start (100,200), end (150,700), velocityY 1500. dx is 50, within the 700 limit;
		// the horizontal test fails. dy is 500 (over 300) and 1500 is over 1000, and the end is
		// below the start, so the dialog closes.
		float dx=Math.abs(e1.getX()-e2.getX());
		float dy=Math.abs(e1.getY()-e2.getY());
		// ignore flings with a large horizontal drift
		if(dx > maxHorizontalDrift )
			return false;
		
		velocityX=Math.abs(velocityX);
		velocityY=Math.abs(velocityY);
		System.out.println("now cheit");
		if(velocityX > minFlingVelocity && dx > minFlingDistance ) {       
			// horizontal swipes are ignored
		}
		else if(velocityY > minFlingVelocity && dy > minFlingDistance)
		{
			// a downward swipe closes the dialog
			if(e1.getY()<=e2.getY())
			{
				
				dismiss();
			}
			
		}   
		
		
		// Returns false even after dismissing, so the fling is reported as unhandled.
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
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		System.out.println("on ontouchevent is process");
		// Touches the dialog receives outside the scroll view's own listener reach the same
		// detector here.
		return gestureDetector.onTouchEvent(event);
	}
}
