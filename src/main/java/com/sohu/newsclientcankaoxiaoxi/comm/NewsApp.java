/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach one; getInstance returns null before onCreate has run.
 */
package com.sohu.newsclientcankaoxiaoxi.comm;

import android.app.Application;

/**
 * The application; NetConnection reaches the context through getInstance().
 */
public class NewsApp extends Application {

	private static NewsApp instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static NewsApp getInstance() {
		return instance;
	}
}
