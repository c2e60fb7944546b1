/*
 * Every instance reads and writes the same private preferences file, "personalPreference", through
 * the application context, so any screen can call getInstance freely. Setters commit
 * synchronously, so a value can be read right after the call. Defaults are empty strings for the
 * cookie, client id and refresh times, true for the animation, false for the open flags and 0 for
 * the APK size.
 */
package com.sohu.newsclientcankaoxiaoxi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and the client's state, in one preferences file.
 */
public class PersonalPreference {

	private static final String NAME = "personalPreference";
	private SharedPreferences preferences;

	private PersonalPreference(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static PersonalPreference getInstance(Context context) {
		return new PersonalPreference(context.getApplicationContext());
	}

	public String getSCookieVal() {
		return preferences.getString("scookie", "");
	}

	public String getClientID() {
		return preferences.getString("clientId", "");
	}

	public boolean isAnimationOpen() {
		return preferences.getBoolean("animationOpen", true);
	}

	public void setAnimationOpen(boolean open) {
		preferences.edit().putBoolean("animationOpen", open).commit();
	}

	/**
	 * The context argument is not used; the value comes from the same file, and defaultTab is
	 * returned when nothing is stored.
	 */
	public int getActiveMainTab(Context context, int defaultTab) {
		return preferences.getInt("activeMainTab", defaultTab);
	}

	public void setAcitiveMainTab(Context context, int tab) {
		preferences.edit().putInt("activeMainTab", tab).commit();
	}

	public static void setClientOpenFlag(Context context, boolean open) {
		getInstance(context).preferences.edit().putBoolean("clientOpen", open).commit();
	}

	public static boolean getClientOpenFlag(Context context) {
		return getInstance(context).preferences.getBoolean("clientOpen", false);
	}

	/**
	 * The refresh times of the subscriptions, as one string.
	 */
	public String getAllSubscribeFreshTime() {
		return preferences.getString("allSubscribeFreshTime", "");
	}

	public void setAppOpenFlag(boolean open) {
		preferences.edit().putBoolean("appOpen", open).commit();
	}

	public long getApkSize() {
		// 0 when no download was recorded; UpdateManager compares this value with the file's
		// length to tell whether the stored APK is complete.
		return preferences.getLong("apkSize", 0);
	}

	public void setApkSize(long size) {
		preferences.edit().putLong("apkSize", size).commit();
	}
}
