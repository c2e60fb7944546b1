/*
 * Tests app start under Robolectric. AppRun.start gives a controller for NewsTabActivity, and the
 * test then reads which child activity the tab host shows, the saved main tab, the open flag and
 * any toast. It then moves the paused main looper's clock to check when the delayed NewsService
 * start with type "startup" fires. That start comes at 10 s normally, and at 30 s when offline
 * with refresh times stored. AppRun.stubUp runs once for the class before any test.
 */
package com.sohu.newsclientcankaoxiaoxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sohu.newsclientcankaoxiaoxi.nui.HomeActivity2;
import com.sohu.newsclientcankaoxiaoxi.nui.NewsTabActivity;
import com.sohu.newsclientcankaoxiaoxi.util.PersonalPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void stubUp() throws Exception {
		// @BeforeClass needs a static method, and the set-up it makes is shared by every test in
		// this class.
		AppRun.stubUp();
	}

	@Test
	public void startOpensTheSubscriptionTabAndStartsTheServiceAfterTenSeconds() {
		Application app = RuntimeEnvironment.getApplication();
		NewsTabActivity tabHost = AppRun.start().get();

		assertTrue(tabHost.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity2);
		assertEquals(NewsTabActivity.TAB_RSS_NEWS, PersonalPreference.getInstance(app).getActiveMainTab(app, -1));
		assertTrue(PersonalPreference.getClientOpenFlag(app));
		assertNull(ShadowToast.getLatestToast());

		// The paused main looper runs posted work only as its clock moves on. At 9.9 s the delayed
		// start is still pending, and the next 100 ms brings the total to exactly 10 000 ms, when
		// it must have fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
		// getNextStartedService pops from Robolectric's record of started services, so null means
		// none has been started yet.
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NewsService.class.getName(), service.getComponent().getClassName());
		assertEquals("startup", service.getStringExtra("type"));
	}

	@Test
	public void offlineWithStoredRefreshTimesToastsAndWaitsThirtySeconds() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the active network as disconnected, so the start takes its offline branch.
		shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(false);
		// commit writes at once, so the stored refresh times are in place before start reads them.
		// Together with the offline state, they lead to the toast and the 30 s delay checked
		// below.
		app.getSharedPreferences("personalPreference", Context.MODE_PRIVATE).edit()
				.putString("allSubscribeFreshTime", "1:08:00,2:09:30").commit();

		AppRun.start();

		assertEquals(app.getString(R.string.networkNotAvailable), ShadowToast.getTextOfLatestToast());
		// Twenty-nine seconds and then one more: nothing may start before 30 s, and the service
		// must be started at exactly 30 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("startup", shadowOf(app).getNextStartedService().getStringExtra("type"));
	}
}
