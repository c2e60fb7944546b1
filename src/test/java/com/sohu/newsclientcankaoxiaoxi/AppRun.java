package com.sohu.newsclientcankaoxiaoxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sohu.newsclientcankaoxiaoxi.nui.NewsTabActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Runs the app as a user starts it: the launcher, then the tab host it opens, with the stub news
 * server up.
 */
public class AppRun {

	private static HttpServer stub;

	public static void stubUp() throws Exception {
		if (stub == null) {
			stub = StubServer.start(new File("stubs"));
		}
	}

	public static void stubDown() {
		stub.stop(0);
		stub = null;
	}

	public static ActivityController<NewsTabActivity> start() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent tabHost = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(NewsTabActivity.class, tabHost).setup();
	}

	/** Runs the main Looper until the condition holds: worker threads answer through it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		assertTrue("timed out", condition.call());
	}
}
