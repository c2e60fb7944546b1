/*
 * Shows the help layout only; its text comes from the layout, which MenuScreensTest compares with
 * R.string.help_text.
 */
package com.sohu.newsclientcankaoxiaoxi.nui;

import android.app.Activity;
import android.os.Bundle;

import com.sohu.newsclientcankaoxiaoxi.R;

/**
 * 用户指南
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
