/*
 * Version check and APK install. checkVersion reads a properties file from R.string.version_url,
 * stores its apkUrl for UpdateManager and compares its versionCode with the installed one.
 * installApk opens the system installer on a file. isCmwapNet tests the active network's extra
 * info against "cmwap", ignoring case.
 */
package com.sohu.newsclientcankaoxiaoxi.util;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;

import com.sohu.newsclientcankaoxiaoxi.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class Utility {

	/**
	 * 当前是否cmwap网络
	 */
	public static boolean isCmwapNet(Context context) {
		NetworkInfo info = ConnectionUtil.getActiveNetworkInfo(context);
		return info != null && "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}

	/**
	 * Reads the version file, keeps the APK's URL for UpdateManager and says whether the server
	 * has a newer version than this one. False when offline.
	 */
	public static boolean checkVersion(final Context context) throws Exception {
		if (!ConnectionUtil.isConnected(context)) {
			return false;
		}
		// Android refuses network access on the UI thread, where the menu checks.
		FutureTask<Properties> reader = new FutureTask<Properties>(new Callable<Properties>() {
			@Override
			public Properties call() throws Exception {
				Properties version = new Properties();
				InputStream in = new URL(context.getString(R.string.version_url)).openStream();
				try {
					version.load(in);
				} finally {
					in.close();
				}
				return version;
			}
		});
		new Thread(reader).start();
		// get blocks the caller until the worker finishes; an exception thrown in call comes out
		// as an ExecutionException.
		Properties version = reader.get();
		context.getSharedPreferences("updateManager", Context.MODE_PRIVATE).edit()
				.putString("apkUrl", version.getProperty("apkUrl")).commit();
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		// Example: installed versionCode 5 and a line "versionCode = 6" give true; equal values
		// give false. A missing or non-numeric value throws, and NewsService logs the exception.
		return Integer.parseInt(version.getProperty("versionCode").trim()) > versionCode;
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK is needed because UpdateManager passes the application context, which is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
