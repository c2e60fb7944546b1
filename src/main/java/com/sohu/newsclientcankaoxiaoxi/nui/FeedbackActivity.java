/*
 * Full-screen WebView that loads the URL from the extra "rurl"; the plain WebViewClient keeps
 * links and redirects inside this view instead of handing them to a browser.
 */
package com.sohu.newsclientcankaoxiaoxi.nui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The user message page at the extra "rurl".
 */
public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("rurl"));
	}
}
