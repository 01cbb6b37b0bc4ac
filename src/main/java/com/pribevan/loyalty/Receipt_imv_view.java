/*
 * Displays a receipt image in a zoomable PhotoView, loaded by Picasso from the URL in the
 * "rec_filename" extra. A progress bar shows until the load succeeds or fails. Tapping the image
 * opens a PopupDialog for the same URL, and the back key returns to My_Wallet on the points tab
 * instead of simply closing.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.pribevan.Photoview.OnMatrixChangeListener;
import com.pribevan.Photoview.OnPhotoTapListener;
import com.pribevan.Photoview.OnSingleFlingListener;
import com.pribevan.Photoview.PhotoView;
import com.pribevan.custom.dialogbox.PopupDialog;
import com.pribevan.version.R;

public class Receipt_imv_view extends Activity {
	
	
	public Intent intent;
	Context context;
	RelativeLayout rootLayout;
	String receiptName="";
	Bitmap receiptBitmap=null;
	public static Typeface fontTypeface;
	String receiptUrl;
	private PhotoView photoView;
	/**
	 * Static, and cleared in onDestroy; the load callback uses a local copy instead of this field.
	 */
	public static ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt_view);
		context=Receipt_imv_view.this;
		intent=getIntent();
		receiptUrl=intent.getStringExtra("rec_filename");
		
		progressBar = (ProgressBar)findViewById(R.id.t_progress);
		fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/pribevan_font.ttf");
		rootLayout=(RelativeLayout) findViewById(R.id.rels);
		// The progress bar is hidden again once the image load succeeds or fails.
		progressBar.setVisibility(View.VISIBLE);
		photoView = (PhotoView)findViewById(R.id.iv_photo);

		// The callback holds this local reference, so it can still hide the bar after onDestroy
		// has set the static field to null.
		final ProgressBar loadingBar = progressBar;
		Picasso.with(context).load(receiptUrl).into(photoView, new Callback() {
			@Override
			public void onSuccess() {
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				loadingBar.setVisibility(View.GONE);
			}
		});
		// These three listeners do nothing, apart from the fling listener marking single flings as
		// handled.
		photoView.setOnMatrixChangeListener(new NoOpMatrixChangeListener());

		photoView.setOnPhotoTapListener(new NoOpPhotoTapListener());

		photoView.setOnSingleFlingListener(new NoOpSingleFlingListener());

		photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				System.out.println("~receipt url is. "+receiptUrl);
				// Passes the receipt URL to the popup along with the "receipt_view" tag; the
				// dialog can be cancelled with back or an outside tap.
				Dialog dialog = new PopupDialog(context, null, "receipt_view", null, receiptUrl, null);
				dialog.show();
				dialog.setCancelable(true);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		progressBar = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		 if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	
	    	// Resets the wallet's static tab choice, so the My_Wallet started next opens on the
	    	// points tab.
	    	My_Wallet.selectedTab = 0;
			Intent newIntent = new Intent(Receipt_imv_view.this, My_Wallet.class);
			startActivity(newIntent);
			finish();
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	  }
	
	private class NoOpSingleFlingListener implements OnSingleFlingListener {
		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return true;
		}
	}

	private class NoOpPhotoTapListener implements OnPhotoTapListener {
		@Override
		public void onPhotoTap(ImageView arg0, float arg1, float arg2) {}
	}

	private class NoOpMatrixChangeListener implements OnMatrixChangeListener {
		@Override
		public void onMatrixChanged(RectF arg0) { }
	}	
	
}
