/*
 * Shows a web page in a WebView, with a progress dialog over it until a page finishes loading, and
 * offers an options menu and back-key handling that close the screen. onCreate builds the page URL
 * from the host helper and the detected language code, then loads it. The dialog field is shared
 * by the page-finished callback and onDestroy. A result code of 1 from a child screen is passed up
 * and closes this one too, so an exit can unwind a stack of screens.
 */
package com.pribevan.myprofiler;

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

import com.pribevan.version.R;

public class terms_condition extends Activity {
	WebView webView;
	ProgressDialog progressDialog;
	Context context;
	String url;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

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

		String languageCode = MainActivity.detectLanguageCode();
		url = app.profiler.MainActivity.host("https://loyalty-portal.example") + "/mobi_view/Mobi_Privacy?lan=" + languageCode;
		progressDialog = ProgressDialog.show(terms_condition.this, "", context.getResources().getString(
				R.string.loading_wait_var), true);
		progressDialog.setContentView(R.layout.progressbar_screen);
		progressDialog.setCancelable(true);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new UrlOverrideClient());
		webView.loadUrl(url);

		// This client replaces the UrlOverrideClient set above, so from here the only hook in
		// effect is the one that dismisses the dialog when a page finishes.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();

			}

		});
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing before the activity goes away keeps its window
		// from outliving the activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private class UrlOverrideClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item id 1 carries the exit label and icon and id 2 the main-menu ones;
		// onOptionsItemSelected switches on these same ids.
		final MenuItem itemBack = menu.add(0, 1, 0, context.getResources().getString(R.string.cont_menu_exit_var));
		itemBack.setIcon(R.drawable.exit);

		final MenuItem itemExit = menu.add(0, 2, 0, context.getResources().getString(R.string.cont_menu_main_var));
		itemExit.setIcon(R.drawable.main_menu);

		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		final int chooseItem = item.getItemId();
		switch (chooseItem) {

			// Id 1 finishes and then ends the whole process, while id 2 only closes this screen
			// and returns to the one below it.
			case 1:
				System.out.println("exit is pressed");
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case 2:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

}
