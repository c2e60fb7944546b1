/*
 * Test helpers that drive the app under Robolectric as a user would. start runs the splash, takes
 * the intent it started and builds the tab host with that intent. pressKey, tap and chooseMenuItem
 * feed input to the current tab or to the tab host, then idle the main Looper so posted work runs.
 * stubUp starts the stub server from the "stubs" folder, and stubDown stops it. waitFor polls a
 * condition while running the main Looper, since worker threads report back through it.
 */
package com.sohu.newsclientcankaoxiaoxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sohu.newsclientcankaoxiaoxi.nui.NewsTabActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.StubServer;

/**
 * Runs the app as a user starts it: the launcher, then the tab host it opens, with the stub news
 * server up.
 */
public class AppRun {

	private static HttpServer stub;

	public static void stubUp() throws Exception {
		// The null check lets every test call stubUp; only the first call starts a server, until
		// stubDown clears the field.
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
		// Robolectric records started activities without running them; getNextStartedActivity
		// returns the intent the splash sent.
		Intent tabHost = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(NewsTabActivity.class, tabHost).setup();
	}

	public static Activity current(NewsTabActivity tabHost) {
		return tabHost.getLocalActivityManager().getCurrentActivity();
	}

	/** A key pressed on the tab shown: the embedded screen gets it. */
	public static void pressKey(NewsTabActivity tabHost, int keyCode) {
		current(tabHost).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap on the middle of the view. */
	public static void tap(Activity activity, View view) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		// Example: a view at (10, 40) sized 100 by 20 is tapped at (60, 50).
		float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
		// The down event must be taken by the view, or the following up event has no view to
		// complete the tap on.
		assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Menu key, then a tap on the item. */
	public static void chooseMenuItem(NewsTabActivity tabHost, int itemId) {
		pressKey(tabHost, KeyEvent.KEYCODE_MENU);
		tap(tabHost, tabHost.findViewById(itemId));
	}

	/** The usage log that LogManager writes. */
	public static String log() throws Exception {
		return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt").toPath()));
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
