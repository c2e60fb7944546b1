/*
 * News centre tab: a WebView showing the URL from the extra "rurl", with Back and Menu handed to
 * the tab host from the extra "HomeNewsCenterActivity". The view and the URL are static so that
 * loadUrl can be called without an instance for the menu's Refresh. Each onCreate overwrites both,
 * so the latest screen decides what loadUrl reloads.
 */
package com.sohu.newsclientcankaoxiaoxi.nui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sohu.newsclientcankaoxiaoxi.comm.Utility2_1;
import com.sohu.newsclientcankaoxiaoxi.inter.ITabHostMenuHandler;

/**
 * The news centre tab: the page at the extra "rurl".
 */
public class NewsWebViewActivity extends Activity {

	private static WebView webView = null;
	private static String rurl = null;
	private ITabHostMenuHandler tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabHost = (ITabHostMenuHandler) getIntent().getSerializableExtra("HomeNewsCenterActivity");
		rurl = getIntent().getStringExtra("rurl");
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		loadUrl();
	}

	/**
	 * Loads the tab's page again (menu Refresh).
	 */
	public static void loadUrl() {
		// Throws NullPointerException if called before any onCreate has set webView.
		webView.loadUrl(rurl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return Utility2_1.handKeyToTabHost(tabHost, keyCode, event, getClass().getSimpleName())
				|| super.onKeyDown(keyCode, event);
	}
}
