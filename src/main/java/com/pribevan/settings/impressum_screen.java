/*
 * A progress dialog covers the page load until the WebView reports that the page has finished, and
 * onDestroy dismisses it if it is still up. The exit menu item returns result 1, the main menu
 * item opens first_screen, and Back opens About rather than the previous screen.
 */
package com.pribevan.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.profiler.MainActivity;

import com.pribevan.MainActivity.About;
import com.pribevan.MainActivity.first_screen;
import com.pribevan.version.R;

/**
 * Shows the Impressum page in a WebView, using MainActivity's language code as the lan query
 * parameter. Result code 1 closes this screen and is passed up to the caller.
 */
public class impressum_screen extends Activity {

	Context context;
	ProgressDialog progressDialog;
	WebView webview;
	String url;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A child returning 1 means exit, so this screen passes 1 on to its own caller and
		// finishes as well.
		if (resultCode == 1) {
			setResult(1);
			System.out.println("finish executed");
			finish();

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_profiler_screen);
		context = this;
		// The address is built once at creation from the host, the Impressum path and the detected
		// language code. A language change shows only when the screen is created again.
		url = app.profiler.MainActivity.host("https://app-host.example") + "/mobi_view/Impressum?lan="
				+ MainActivity.detectLanguageCode();
		// The dialog can be cancelled, so the user may dismiss it before the page loads.
		progressDialog = ProgressDialog.show(impressum_screen.this, "", context
				.getResources().getString(R.string.loading_wait_var), true);
		progressDialog.setContentView(R.layout.progressbar_screen);
		progressDialog.setCancelable(true);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new LinkWebViewClient());
		webview.loadUrl(url);
		// This client's onPageFinished closes the progress dialog once loading ends.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the Activity is destroyed would leak its window, so it is
		// dismissed first.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(
				0,
				1,
				0,
				context.getResources().getString(R.string.cont_menu_exit_var))
				.setIcon(R.drawable.exit);
		menu.add(0, 2, 0,
				context.getResources().getString(R.string.cont_menu_main_var))
				.setIcon(R.drawable.main_menu);
		// Return from this event handler

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent refeshscreen;
		switch (item.getItemId()) {
		case 1:
			System.out.println("exit is pressed");
			// Result 1 tells the caller to close as well, in the same way as onActivityResult
			// above.
			setResult(1);
			finish();

			break;

		case 2:
			refeshscreen = new Intent(getApplicationContext(),
					first_screen.class);
			startActivity(refeshscreen);
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and always opens About, then finishes this screen.
		if (((keyCode == KeyEvent.KEYCODE_BACK)))

		{
			Intent back = new Intent(context.getApplicationContext(),
					About.class);
			startActivity(back);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * WebViewClient that opens links inside the WebView.
	 */
	private class LinkWebViewClient extends WebViewClient {
		/**
		 * Loading the link in the same view and returning true keeps navigation inside the
		 * WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
