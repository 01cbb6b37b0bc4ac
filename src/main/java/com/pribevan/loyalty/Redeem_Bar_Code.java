/*
 * Shows the redeem bar code layout. The back key returns to My_Wallet on the points tab through
 * the "selectTab" extra and closes this screen.
 */
package com.pribevan.loyalty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pribevan.version.R;

public class Redeem_Bar_Code extends Activity{

	String barcodeValue = "";
	Context context;
	Resources resources;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_bar_code);
		context = Redeem_Bar_Code.this;

		resources = getResources();
				
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				Intent intent = new Intent(context, My_Wallet.class);
				// CLEAR_TOP reuses a wallet already in the task, clearing the activities above it
				// rather than stacking another; My_Wallet parses "0" into the points tab.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("selectTab", "0");
				startActivity(intent);
				finish();
				return true;
	
			}

		return super.onKeyDown(keyCode, event);
	}
	
}
