/*
 * Shows the about layout and fills the version line from the package's versionName through the
 * about_version format string.
 */
package com.sohu.newsclientcankaoxiaoxi.nui;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import com.sohu.newsclientcankaoxiaoxi.R;

/**
 * 关于: the icon, the name, the version and a short text.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		try {
			// With versionName 1.0 the line reads "Version 1.0", as MenuScreensTest expects. When
			// NameNotFoundException is thrown, the version line keeps the layout's own text.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
