/*
 * Shows a sales image in a zoomable PhotoView, which Picasso loads from a URL built on
 * MainActivity.baseUrl. The "img" extra holds one file name or two joined by "~/". For a pair, the
 * "vers" extra picks which one is shown. The arrow button or a horizontal fling then starts this
 * same activity with the other "vers" value and the same other extras, and finishes the current
 * one. With no image, a language-specific default image is loaded. Tapping the photo opens a
 * PopupDialog carrying the web link that matches the shown image.
 */
package com.pribevan.profiler.commercial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.profiler.MainActivity;
import com.squareup.picasso.Picasso;

import com.pribevan.Photoview.OnMatrixChangeListener;
import com.pribevan.Photoview.OnPhotoTapListener;
import com.pribevan.Photoview.OnSingleFlingListener;
import com.pribevan.Photoview.PhotoView;
import com.pribevan.custom.dialogbox.PopupDialog;
import com.pribevan.version.R;

public class sales_view extends Activity  implements GestureDetector.OnGestureListener  ,View.OnTouchListener  {
	private PhotoView photoView;
    Context context;
	String img,imageUrl,version,userCid,webUrls,firstWebUrl,secondWebUrl,orient,orientBase,mobOrient;
	public Intent intent;
	RelativeLayout rootLayout;
	public static ProgressBar progressBar;
	private GestureDetector gestureDetector;
	/**
	 * Thresholds used by onFling, in pixels and pixels per second: a swipe counts only when its
	 * horizontal travel is above 120 and at most 600, and its horizontal speed is above 120.
	 */
	private int minFlingDistance		= 120;
	private int maxFlingDistance		= 600;
	private int minFlingVelocity		= 120;
	String language;
	ImageButton arrowButton;
	public static Typeface fontTypeface;
	String[] imageParts,orientParts,webUrlParts;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_view);
		context = this;
		intent = getIntent();
		gestureDetector = new GestureDetector(sales_view.this);
		orient = intent.getStringExtra("orient");
		img = intent.getStringExtra("img");
		userCid=intent.getStringExtra("ucid");
		version=intent.getStringExtra("vers");
		webUrls=intent.getStringExtra("weburls");
		// For example, "a~/lowMob" gives orientBase "a" and mobOrient "lowMob". The second part is
		// kept only when it equals "lowMob", ignoring case.
		if(orient != null){
		 orientParts = orient.split("~/");	
		 orientBase=orientParts[0];
		 if(orientParts[1].equalsIgnoreCase("lowMob")){
			 mobOrient=orientParts[1];
		 }
		}
		progressBar=(ProgressBar)findViewById(R.id.t_progress);
		rootLayout=(RelativeLayout)findViewById(R.id.rels);
		arrowButton=(ImageButton)findViewById(R.id.arrowve);
		// A null or empty "img" falls through to the default image. Otherwise "weburls" is split
		// the same way as "img", so index 0 and index 1 of each belong to the same image.
		if(img != null && !img.equalsIgnoreCase("")){
			webUrlParts = webUrls.split("~/");
			firstWebUrl = webUrlParts[0].toString();
			secondWebUrl = webUrlParts[1].toString();
			if(img.contains("~/")){
				imageParts = img.split("~/");
				// With img "a.jpg~/b.jpg" and vers "0", the URL ends in "/sales_upload/a.jpg" and
				// a right arrow leads to vers "1". Any other vers shows b.jpg with a left arrow
				// leading to vers "0".
				if(version.equalsIgnoreCase("0")){
				imageUrl = MainActivity.baseUrl + "/business/my_profiler/sales_upload/" + imageParts[0];
				System.out.println("~~ url isdsfdsfsf. "+imageUrl );
				arrowButton.setVisibility(View.VISIBLE);
				arrowButton.setBackgroundResource(R.drawable.arrowright);
				// finish() right after startActivity keeps a single viewer on the back stack, and
				// overridePendingTransition then replaces the default animation with a slide.
				arrowButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Intent firstintent = new Intent(context,sales_view.class);
						firstintent.putExtra("orient",orient);
						firstintent.putExtra("img",img);
						firstintent.putExtra("ucid",userCid);
						firstintent.putExtra("vers","1");
						firstintent.putExtra("weburls",webUrls);
						startActivity(firstintent);
						finish();
						overridePendingTransition(R.anim.sale_in_left, R.anim.sales_out_left);
					}
				});
				
				if(firstWebUrl.equalsIgnoreCase("NO")){
				}	
				}
				else{
				   imageUrl = MainActivity.baseUrl + "/business/my_profiler/sales_upload/" + imageParts[1];
				   arrowButton.setVisibility(View.VISIBLE);
				   arrowButton.setBackgroundResource(R.drawable.arrowleft);
				   arrowButton.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {	
							Intent firstintent = new Intent(context,sales_view.class);
							firstintent.putExtra("orient",orient);
							firstintent.putExtra("img",img);
							firstintent.putExtra("ucid",userCid);
							firstintent.putExtra("vers","0");
							firstintent.putExtra("weburls",webUrls);
							startActivity(firstintent);
							finish();
							overridePendingTransition(R.anim.sales_in_right, R.anim.sales_out_right);
						}
				   });
				   
				   if(secondWebUrl.equalsIgnoreCase("NO")){
				   }
				}
			}else{
			// A single name has no partner image, so the arrow is hidden and flings do nothing.
			imageUrl = MainActivity.baseUrl + "/business/my_profiler/sales_upload/" + img;
				arrowButton.setVisibility(View.GONE);
			}
		}
		else {
			// The file name comes from the detected language code: a code "en" gives
			// "defaultimg_en.jpg" under "/images/sales/".
			language = MainActivity.detectLanguageCode();
			String	defaultimg = "defaultimg_" + language + ".jpg";
			System.out.println("languafe"+language);
			imageUrl = MainActivity.baseUrl + "/images/sales/" + defaultimg;
			arrowButton.setVisibility(View.GONE);
		}
		
		// fontTypeface and progressBar are static, so they can be reached through the class
		// without an instance.
		fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/pribevan_font.ttf");
		progressBar.setVisibility(View.VISIBLE);
		photoView = (PhotoView) findViewById(R.id.iv_photo);
		photoView.setOnMatrixChangeListener(new MatrixChangeListener());
        photoView.setOnPhotoTapListener(new PhotoTapListener());
        photoView.setOnSingleFlingListener(new FlingListener());
		
		// Picasso loads the image asynchronously, so onCreate returns before the image is shown.
		Picasso imgLoader = Picasso.with(context);
	    imgLoader.load(imageUrl).into(photoView);
	    // The popup is titled with the raw "img" extra and gets the web link of the image of
	    // the pair that is shown.
	    photoView.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 String dialogTitle = img;
				 // This repeats the image choice made above: the second link is used only for a
				 // "~/" pair whose vers is not "0". With no "img", webUrls was never split, so
				 // firstWebUrl is null.
				 String shownWebUrl = (img != null && img.contains("~/") && !version.equalsIgnoreCase("0")) ? secondWebUrl : firstWebUrl;
				 Dialog dialog = new PopupDialog(context,dialogTitle,"promo",shownWebUrl,imageUrl,null);
	  			 dialog.show(); 
	  			 dialog.setCancelable(true);
		   	}
		});
		
	}	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go through the gesture detector, which calls onDown and
		// onFling below.
		return gestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
	
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		// For example, a swipe from x 500 to x 300 at velocity -900 gives deltaX 200, which is
		// inside 120..600, and a speed of 900, which is above 120. So it counts as a leftward
		// swipe. Any drag longer than 600 px is ignored.
		final float deltaX			= Math.abs(e1.getX() - e2.getX());
		if (deltaX > maxFlingDistance) {
			return false;
		}
		if (Math.abs(velocityX) > minFlingVelocity && deltaX > minFlingDistance) {
			// a horizontal swipe switches between the two images of a "~/" pair
			if(img != null && img.contains("~/")){
				// A leftward swipe moves from the first image to the second only when vers is "0".
				// A rightward swipe moves back only when vers is exactly "1", whereas the arrow
				// accepts any vers other than "0".
				if (e1.getX() > e2.getX()) {
					if(version.equalsIgnoreCase("0")){
					Intent firstintent = new Intent(context,sales_view.class);
					firstintent.putExtra("orient",orient);
					firstintent.putExtra("img",img);
					firstintent.putExtra("ucid",userCid);
					firstintent.putExtra("vers","1");
					firstintent.putExtra("weburls",webUrls);
					startActivity(firstintent);
					finish();
					overridePendingTransition(R.anim.sale_in_left, R.anim.sales_out_left);
					}
				} else {
					if(version.equalsIgnoreCase("1")){
						Intent firstintent = new Intent(context,sales_view.class);
						firstintent.putExtra("orient",orient);
						firstintent.putExtra("img",img);
						firstintent.putExtra("ucid",userCid);
						firstintent.putExtra("vers","0");
						firstintent.putExtra("weburls",webUrls);
						startActivity(firstintent);
						finish();
						overridePendingTransition(R.anim.sales_in_right, R.anim.sales_out_right);
					}
				}
			}
		}
		// The fling is always reported as not handled, even when it started a new screen.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	/**
	 * Returns true for every single fling that PhotoView reports, and does nothing else.
	 */
	private class FlingListener implements OnSingleFlingListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
      
    }
    private class MatrixChangeListener implements OnMatrixChangeListener {
    	@Override
    	public void onMatrixChanged(RectF rect) {
    	}
    }
     private class PhotoTapListener implements OnPhotoTapListener {
      	@Override
    	 public void onPhotoTap(ImageView view, float x, float y) {
    	 }	
    }
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply finishes this viewer and consumes the key, so no other screen is started.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    }
