/*
 * Launcher that shows the splash layout, starts the tab host and finishes at once, so Back from
 * the tab host does not return to the splash.
 */
package com.sohu.newsclientcankaoxiaoxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sohu.newsclientcankaoxiaoxi.nui.NewsTabActivity;

/**
 * The launcher: shows the icon and the name, then opens the tab host.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		startActivity(new Intent(this, NewsTabActivity.class));
		finish();
	}
}
