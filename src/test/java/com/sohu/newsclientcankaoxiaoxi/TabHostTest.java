/*
 * Drives the NewsTabActivity tab host through AppRun helpers that start it, tap views, press keys,
 * choose menu items and poll with waitFor. Each test then checks what the user would see: which
 * child activity AppRun.current reports, its root view, the tab icons, the panel shown by the menu
 * key, the exit dialog and the log. Tab choices are written to PersonalPreference, so a later
 * start or a new intent on an earlier host shows the saved tab. One test brackets stubDown and
 * stubUp to see the subscription tab fail.
 */
package com.sohu.newsclientcankaoxiaoxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sohu.newsclientcankaoxiaoxi.nui.AboutActivity;
import com.sohu.newsclientcankaoxiaoxi.nui.HomeActivity2;
import com.sohu.newsclientcankaoxiaoxi.nui.NewsTabActivity;
import com.sohu.newsclientcankaoxiaoxi.nui.NewsWebViewActivity;
import com.sohu.newsclientcankaoxiaoxi.util.PersonalPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class TabHostTest {

	/**
	 * JUnit makes a new instance for each test, so this field holds the application that
	 * Robolectric set up for that test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void stubUp() throws Exception {
		AppRun.stubUp();
	}

	/**
	 * Returns the first child of the content frame of the child activity the tab host shows, which
	 * is the root view that activity set. Callers cast it to ListView or WebView, depending on the
	 * tab.
	 */
	private static View content(NewsTabActivity tabHost) {
		return ((ViewGroup) AppRun.current(tabHost).findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Compares tab icons by the resource Robolectric records as the drawable's source rather than
	 * by pixels.
	 */
	private static int imageOf(NewsTabActivity tabHost, int id) {
		return shadowOf(((ImageView) tabHost.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsSwitchAndTheChosenTabIsSavedAndRestored() throws Exception {
		ActivityController<NewsTabActivity> first = AppRun.start();
		NewsTabActivity tabHost = first.get();
		final ListView papers = (ListView) content(tabHost);
		// The paper list fills in asynchronously, so the adapter is polled until it is set.
		// Reading it at once could give null.
		AppRun.waitFor(() -> papers.getAdapter() != null);
		assertEquals(3, papers.getAdapter().getCount());
		assertEquals("Reference News Daily", papers.getAdapter().getItem(0));

		// Tapping the news-center tab swaps in NewsWebViewActivity with cankaoxiaoxi_url. The
		// icons flip, so the chosen tab shows its pressed image and the subscription tab shows its
		// normal one.
		AppRun.tap(tabHost, tabHost.findViewById(R.id.news_center));
		assertTrue(AppRun.current(tabHost) instanceof NewsWebViewActivity);
		assertEquals(app.getString(R.string.cankaoxiaoxi_url), shadowOf((WebView) content(tabHost)).getLastLoadedUrl());
		assertEquals(R.drawable.news_center_image_press, imageOf(tabHost, R.id.news_center_image));
		assertEquals(R.drawable.news_rss_normal, imageOf(tabHost, R.id.news_rss_image));
		AppRun.tap(tabHost, tabHost.findViewById(R.id.news_picture));
		assertTrue(AppRun.current(tabHost) instanceof NewsWebViewActivity);

		// A second start picks up the tab saved by the taps above, so it opens on a web view tab
		// rather than the subscription list.
		NewsTabActivity next = AppRun.start().get();
		assertTrue(AppRun.current(next) instanceof NewsWebViewActivity);
		AppRun.tap(next, next.findViewById(R.id.news_rss));
		assertEquals(NewsTabActivity.TAB_RSS_NEWS, PersonalPreference.getInstance(app).getActiveMainTab(app, -1));
		// After the second host saves the subscription tab, a new intent to the first, still live
		// host makes it show HomeActivity2.
		first.newIntent(new Intent(app, NewsTabActivity.class));
		assertTrue(AppRun.current(tabHost) instanceof HomeActivity2);
	}

	@Test
	public void menuKeyShowsTheMenuAndATapOnAnItemChoosesItAndClosesIt() {
		NewsTabActivity tabHost = AppRun.start().get();
		View menu = tabHost.findViewById(R.id.includeHomeMenu);
		// The menu key toggles the panel: the first press shows it and the second hides it.
		AppRun.pressKey(tabHost, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, menu.getVisibility());
		AppRun.pressKey(tabHost, KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, menu.getVisibility());

		// After the choice the panel is GONE and AboutActivity is the next activity started.
		AppRun.chooseMenuItem(tabHost, R.id.menu_about);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backClosesTheMenuThenAsksAndConfirmExits() throws Exception {
		NewsTabActivity tabHost = AppRun.start().get();
		AppRun.pressKey(tabHost, KeyEvent.KEYCODE_MENU);
		// With the panel open, back only closes it, and no exit dialog appears yet.
		AppRun.pressKey(tabHost, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, tabHost.findViewById(R.id.includeHomeMenu).getVisibility());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		AppRun.pressKey(tabHost, KeyEvent.KEYCODE_BACK);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.quit_desc), shadowOf(confirm).getMessage());
		// The button's dismissal work is posted, so the looper is idled before checking that the
		// negative answer left the host running.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tabHost.isFinishing());
		AppRun.pressKey(tabHost, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabHost.isFinishing());
		// The confirmed exit must be the last entry in the log, ending in the options field with
		// 15.
		assertTrue(AppRun.log().endsWith("\toptions\t15\n"));
	}

	@Test
	public void exitTabHostHidesTheMenuOrClearsTheOpenFlagOrGoesBackToTheLauncher() {
		NewsTabActivity tabHost = AppRun.start().get();
		AppRun.pressKey(tabHost, KeyEvent.KEYCODE_MENU);
		// First call: with the panel visible, exitTabHost hides it and returns true.
		assertTrue(tabHost.exitTabHost("HomeActivity2"));
		assertEquals(View.GONE, tabHost.findViewById(R.id.includeHomeMenu).getVisibility());

		// Second call: with the panel already hidden, it clears the client open flag and returns
		// false without finishing.
		assertFalse(tabHost.exitTabHost("HomeActivity2"));
		assertFalse(PersonalPreference.getClientOpenFlag(app));
		assertFalse(tabHost.isFinishing());

		// Third call: it starts SplashActivity with exactly CLEAR_TOP and SINGLE_TOP, so no other
		// flag may be added, and it finishes the host.
		assertFalse(tabHost.exitTabHost("HomeActivity2"));
		Intent launcher = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, launcher.getFlags());
		assertTrue(tabHost.isFinishing());
	}

	@Test
	public void menuRefreshReloadsTheShownTab() throws Exception {
		NewsTabActivity tabHost = AppRun.start().get();
		final ListView papers = (ListView) content(tabHost);
		AppRun.waitFor(() -> papers.getAdapter() != null);
		// The first adapter is kept so the wait can detect the refresh as a new adapter object.
		// The item count stays 3, so the contents alone can't show it.
		final ListAdapter loaded = papers.getAdapter();
		AppRun.chooseMenuItem(tabHost, R.id.menu_refresh);
		AppRun.waitFor(() -> papers.getAdapter() != loaded);
		assertEquals(3, papers.getAdapter().getCount());

		AppRun.tap(tabHost, tabHost.findViewById(R.id.news_center));
		WebView page = (WebView) content(tabHost);
		// Loads another page first, so the refresh can be seen to return to the tab's own
		// cankaoxiaoxi_url rather than reload the current page.
		page.loadUrl(app.getString(R.string.userMessageUrl));
		AppRun.chooseMenuItem(tabHost, R.id.menu_refresh);
		assertEquals(app.getString(R.string.cankaoxiaoxi_url), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void subscriptionTabShowsAnErrorWhenTheServerIsDown() throws Exception {
		// The finally restores stubUp for the later tests, which share the class-wide set-up.
		// Without it they would run against the failing state.
		AppRun.stubDown();
		try {
			AppRun.start();
			AppRun.waitFor(() -> app.getString(R.string.subscribeLoadError).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AppRun.stubUp();
		}
	}
}
