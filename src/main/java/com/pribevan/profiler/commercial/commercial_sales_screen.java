/*
 * Shows the page whose address is read from commercial_list_screen.syncStatus in a WebView with
 * JavaScript, file access and DOM storage on and zoom off. A cancelable loading dialog covers the
 * screen until a page finishes. Every link followed is loaded in the same view by the inner
 * client, which uses the pageLoaded and redirecting flags so that the finish callback of a
 * redirected load does not close the dialog early. Back presses step through the WebView history
 * before leaving the activity.
 */
package com.pribevan.profiler.commercial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevan.version.R;

/**
 * Activity that displays a web page in a WebView.
 */
public class commercial_sales_screen extends Activity {

	WebView webView;

	/* loadingDialog */
	ProgressDialog loadingDialog = null;

	/* flags for preventing loading callback in onPageFinished() method */
	boolean pageLoaded = true, redirecting = false;

	/* Declare context */
	Context context = null;

	/**
	 * This method shows loading dialog box with text, loading message and
	 * shader for progress indicator.
	 */
	public void showLoadingDialog() {
		// Reads context, so onCreate must assign it before calling this method.
		loadingDialog = ProgressDialog.show(
				commercial_sales_screen.this, "",
				context.getResources().getString(R.string.loading_wait_var),
				true);

		loadingDialog.setContentView(R.layout.progressbar_screen);
		loadingDialog.setCancelable(true);
	}

	@Override
	public void onBackPressed() {
		// An index above 0 means an earlier page exists in this view's history.
		if (webView.copyBackForwardList().getCurrentIndex() > 0) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		context = commercial_sales_screen.this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_screen_webpage);
		showLoadingDialog();
		webView = (WebView) findViewById(R.id.webview_detail);
		webView.setWebViewClient(new SalesWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);

		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		webView.setInitialScale(100);
		webView.loadUrl(commercial_list_screen.syncStatus);
	}

	/**
	 * This class extends webViewClient and opens the specified url into the same
	 * activity/webview
	 */
	private class SalesWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// A new URL arriving before the previous load finished counts as a redirect, so the
			// next onPageFinished keeps the dialog open.
			if (!pageLoaded) {
				redirecting = true;
			}
			pageLoaded = false;
			System.out.println("web t" + url + "#stream");
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoaded = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// For a chain A to B, A's finish sees redirecting, clears it and keeps the dialog; B's
			// finish then sets pageLoaded and dismisses it.
			if (!redirecting) {
				pageLoaded = true;
			}
			if (pageLoaded && !redirecting) {

				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						// Nulling the field stops onDestroy from dismissing the dialog a second
						// time.
						loadingDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				redirecting = false;
			}
		}
	}
}
