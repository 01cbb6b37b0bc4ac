package com.pribevan.MainActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevan.version.R;

/**
 * Shows the web page whose URL comes in the extra "page" (a business's website), keeping links
 * inside the view; Back steps back through the pages first.
 */
public class detail_screen_webpage extends Activity {
	WebView webView;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_screen_webpage);
		webView = (WebView) findViewById(R.id.webview_detail);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(getIntent().getStringExtra("page"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
