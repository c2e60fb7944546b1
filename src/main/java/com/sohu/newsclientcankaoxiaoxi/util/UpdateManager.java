/*
 * Downloads the APK whose URL Utility.checkVersion stored as "apkUrl" in the "updateManager"
 * preferences, and records where the file went. startDownload skips the download when reuse is
 * allowed and the stored path exists with the length recorded after the last complete download. It
 * then optionally opens the installer on the path. Any failure is logged and ends the call without
 * opening the installer.
 */
package com.sohu.newsclientcankaoxiaoxi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sohu.newsclientcankaoxiaoxi.comm.ExpressLog;
import com.sohu.newsclientcankaoxiaoxi.comm.Utility2_1;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the new version's APK that Utility.checkVersion found.
 */
public class UpdateManager {

	private static final String TAG = UpdateManager.class.getSimpleName();
	private Context context;

	private UpdateManager(Context context) {
		this.context = context;
	}

	public static UpdateManager getInstance(Context context) {
		return new UpdateManager(context.getApplicationContext());
	}

	/**
	 * Downloads the APK into the files folder and keeps its path ("apkPath" in "updateManager")
	 * and its size (PersonalPreference.getApkSize). Runs on the caller's thread.
	 * @param keepCompleteFile a complete APK already downloaded is not downloaded again
	 * @param openInstaller the installer is opened on the APK afterwards
	 */
	@SuppressWarnings("deprecation")
	public void startDownload(boolean keepCompleteFile, boolean openInstaller) {
		SharedPreferences preferences = context.getSharedPreferences("updateManager", Context.MODE_PRIVATE);
		PersonalPreference personalPreference = PersonalPreference.getInstance(context);
		String apkPath = preferences.getString("apkPath", null);
		try {
			// Example: with reuse allowed, a stored file of 1000 bytes while getApkSize says 2048
			// fails the length test, so the APK is fetched again.
			if (!keepCompleteFile || apkPath == null || !new File(apkPath).exists()
					|| new File(apkPath).length() != personalPreference.getApkSize()) {
				// getString gives null when checkVersion never stored a URL, and new URL(null)
				// throws, which the catch below logs.
				URL url = new URL(preferences.getString("apkUrl", null));
				String name = new File(url.getPath()).getName();
				InputStream in = url.openStream();
				// The installer, another app, reads the file.
				OutputStream out = context.openFileOutput(name, Context.MODE_WORLD_READABLE);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
				File apkFile = context.getFileStreamPath(name);
				apkPath = apkFile.getPath();
				// The size and path are stored only after the stream ends, so a download cut short
				// leaves the earlier record, and the next call fetches the file again.
				personalPreference.setApkSize(apkFile.length());
				preferences.edit().putString("apkPath", apkPath).commit();
			}
			if (openInstaller) {
				Utility.installApk(context, apkPath);
			}
		} catch (Exception e) {
			ExpressLog.error(TAG, "download error:" + Utility2_1.getErrorInfo(e));
		}
	}
}
