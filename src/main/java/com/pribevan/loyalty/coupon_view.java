/*
 * Shows a coupon page from loyalty_list_detail_screen.couponImageUrl in a WebView, with a loading
 * dialog that stays up until a page finishes while no redirect is pending. Every link is loaded
 * inside the same WebView, and the back key walks the WebView history before leaving the activity.
 */
package com.pribevan.loyalty;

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

public class coupon_view extends Activity {
	WebView webView;
	ProgressDialog progressDialog = null;
	Context context;
	// Tracks whether the current page load has completed without a redirect in between
	boolean pageLoading = true;
	/**
	 * Set when a new URL is requested while a page is still loading, so the interrupted page's
	 * finish does not dismiss the dialog.
	 */
	boolean redirecting = false;

	public void showLoadingDialog() {
		progressDialog = ProgressDialog.show(coupon_view.this, "",
				context.getResources().getString(R.string.loading_wait_var),
				true);
		progressDialog.setContentView(R.layout.progressbar_screen);
		progressDialog.setCancelable(true);
	}

	@Override
	public void onBackPressed() {
		// An index above 0 means there is an earlier page in the WebView history to return to.
		if (webView.copyBackForwardList().getCurrentIndex() > 0) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		// Must be assigned before showLoadingDialog, which reads its resources.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_screen_webpage);
		showLoadingDialog();

		webView = (WebView) findViewById(R.id.webview_detail);
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setInitialScale(125);
		webView.loadUrl(loyalty_list_detail_screen.couponImageUrl);
	}

	private class PageWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// With no redirect pending, pageLoading becomes true and the dialog is dismissed.
			// Otherwise the flag is only cleared, so the next finished page dismisses the dialog.
			if (!redirecting) {
				pageLoading = true;
			}

			if (pageLoading && !redirecting) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				redirecting = false;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!pageLoading)
				redirecting = true;

			pageLoading = false;
			System.out.println("web t" + url + "#stream");
			view.loadUrl(url);
			return true;
		}
	}

}
