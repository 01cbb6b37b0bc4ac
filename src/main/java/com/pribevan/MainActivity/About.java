/*
 * Shows an about screen whose four text views share one font loaded from the app's assets, and
 * leads back to first_screen. The one options-menu item and the back key do the same thing: start
 * first_screen and finish this activity, so the about screen is not left on the back stack.
 */
package com.pribevan.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.pribevan.version.R;

public class About extends Activity {

	/**
	 * Set in onCreate and read later by the menu and key handlers, which the framework calls after
	 * onCreate.
	 */
	Typeface typeface;
	Resources resources;
	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_screen);

		context = this;

		resources = getResources();

		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Regular.ttf");

		TextView version_txt = (TextView)findViewById(R.id.version_txt);

		TextView copyright_txt = (TextView)findViewById(R.id.copyright_txt);

		TextView patents_txt = (TextView)findViewById(R.id.patents_txt);

		TextView sub_txt = (TextView)findViewById(R.id.sub_txt);

		version_txt.setTypeface(typeface);


		copyright_txt.setTypeface(typeface);


		patents_txt.setTypeface(typeface);


		sub_txt.setTypeface(typeface);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Id 3 is the value onOptionsItemSelected switches on, so the two must change together.
		MenuItem mainv = menu.add(0, 3, 0, resources.getString(R.string.cont_menu_main_var));
		mainv.setIcon(R.drawable.home_menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		return true;
	}

	// This method is responsible for triggering actions on the
	// selection of a particular menu option.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int item_id = item.getItemId();

		switch(item_id){

		case 3:

			Intent firstScreenIntent = new Intent(context, first_screen.class);
			startActivity(firstScreenIntent);
			finish();

			break;

		}
		// Reached for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true stops the default back handling, so only first_screen is opened.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent firstScreenIntent = new Intent(context, first_screen.class);
			startActivity(firstScreenIntent);
			finish();

			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

}
