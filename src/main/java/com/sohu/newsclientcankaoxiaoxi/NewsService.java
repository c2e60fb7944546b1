/*
 * Runs the automatic update check off the main thread when started with the extra "type" set to
 * "startup". Utility.checkVersion asks the server for its version, and when the server's is newer,
 * UpdateManager downloads the APK, reusing a complete earlier download and never opening the
 * installer.
 */
package com.sohu.newsclientcankaoxiaoxi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sohu.newsclientcankaoxiaoxi.comm.ExpressLog;
import com.sohu.newsclientcankaoxiaoxi.comm.Utility2_1;
import com.sohu.newsclientcankaoxiaoxi.util.UpdateManager;
import com.sohu.newsclientcankaoxiaoxi.util.Utility;

/**
 * Background work of the client. Type "startup": the automatic update check, which downloads a
 * new version without opening the installer.
 */
public class NewsService extends Service {

	private static final String TAG = NewsService.class.getSimpleName();

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String type = intent.getStringExtra("type");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if ("startup".equals(type) && Utility.checkVersion(NewsService.this)) {
						UpdateManager.getInstance(NewsService.this).startDownload(true, false);
					}
				} catch (Exception e) {
					ExpressLog.error(TAG, "version check error:" + Utility2_1.getErrorInfo(e));
				}
				// stopSelf(startId) rather than stopSelf(): if a later start arrived meanwhile,
				// its id differs, so the service stays up for that start's worker. It runs whether
				// the check succeeded, found nothing or threw.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
