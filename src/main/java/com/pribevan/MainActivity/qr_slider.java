/*
 * Shows a code image, and the first touch on it opens first_screen for result with request code 1
 * and an upward slide animation. The launched flag stops a second launch until onResume clears it.
 * A lift after a launch only closes the screen, while a lift that comes first both launches and
 * closes.
 */
package com.pribevan.MainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pribevan.version.R;

@SuppressLint("NewApi")
public class qr_slider extends Activity implements View.OnTouchListener

{
	ImageView imageView;

	/**
	 * Set by the first handled touch and cleared in onResume, so returning to this screen allows
	 * one new launch.
	 */
	private boolean launched;

	@Override
	protected void onResume()
	{
		super.onResume();
		launched = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.encode);

		imageView = (ImageView) findViewById(R.id.imageView1);

		imageView.setOnTouchListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent me) 
	{
		// The first of down, move or up starts first_screen with request code 1. Only up finishes
		// this screen.
		switch (me.getAction()) 
		{

		case MotionEvent.ACTION_DOWN:
			if (launched) return true;
			launched = true;
			startActivityForResult(new Intent(this, first_screen.class), 1);
			overridePendingTransition(R.anim.slide_out_up,R.anim.slide_out_up);
			return true;

		case MotionEvent.ACTION_MOVE:
			if (launched) return true;
			launched = true;
			startActivityForResult(new Intent(this, first_screen.class), 1);
			overridePendingTransition(R.anim.slide_out_up,R.anim.slide_out_up);
			return true;

		case MotionEvent.ACTION_UP:
			if (launched)
			{
				finish();
				return true;
			}
			launched = true;
			startActivityForResult(new Intent(this, first_screen.class), 1);
			overridePendingTransition(R.anim.slide_out_up,R.anim.slide_out_up);
			finish();
			return true;
		}

		// Every action, handled or not, is consumed, so no other touch handling on the image runs.
		return true;
	}

}
