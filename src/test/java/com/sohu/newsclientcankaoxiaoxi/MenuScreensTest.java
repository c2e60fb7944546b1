/*
 * Checks the screens the tab host's menu opens: share, user guide, about, settings and user
 * message. open chooses a menu item, takes the intent the tab host started and builds that
 * activity from the intent's class name, because Robolectric only records the start. text reads a
 * child of the first view under the content root by its index, so the checks depend on the child
 * order in each layout.
 */
package com.sohu.newsclientcankaoxiaoxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sohu.newsclientcankaoxiaoxi.nui.NewsTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Chooses the item in the tab host's menu and opens the screen it starts. */
	private Activity open(NewsTabActivity tabHost, int itemId) throws Exception {
		AppRun.chooseMenuItem(tabHost, itemId);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// asSubclass fails at once if the started class is not an Activity, instead of failing
		// later at a cast.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	private static TextView text(Activity screen, int index) {
		ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (TextView) root.getChildAt(index);
	}

	@Test
	public void shareSendsTheRecommendationByTheWayChosen() {
		NewsTabActivity tabHost = AppRun.start().get();
		AppRun.chooseMenuItem(tabHost, R.id.menu_shareFriend);
		AlertDialog ways = ShadowAlertDialog.getLatestAlertDialog();
		// Two ways are listed: item 0 is SMS and item 1 is e-mail, as ShareList branches on them.
		assertEquals(2, ways.getListView().getCount());

		shadowOf(ways).clickOnItem(0);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// The menu gives no text, so ShareList fell back to R.string.share_text.
		assertEquals(app.getString(R.string.share_text), sms.getStringExtra("sms_body"));

		shadowOf(ways).clickOnItem(1);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(app.getString(R.string.share_text), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void userGuideAndAboutShowTheirTextsAndTheVersion() throws Exception {
		NewsTabActivity tabHost = AppRun.start().get();
		assertEquals(app.getString(R.string.help_text), text(open(tabHost, R.id.menu_userGuide), 0).getText().toString());
		Activity about = open(tabHost, R.id.menu_about);
		assertEquals(app.getString(R.string.app_name), text(about, 1).getText().toString());
		assertEquals("Version 1.0", text(about, 2).getText().toString());
	}

	@Test
	public void settingsSwitchTheAnimationThatTheTabHostFollows() throws Exception {
		// With the extra "isNews" and the animation on by default, the tab host uses
		// ActivityAnimation1, as the first assertion shows.
		Intent news = new Intent(app, NewsTabActivity.class).putExtra("isNews", true);
		ActivityController<NewsTabActivity> tabHost = Robolectric.buildActivity(NewsTabActivity.class, news).setup();
		assertEquals(R.style.ActivityAnimation1, tabHost.get().getWindow().getAttributes().windowAnimations);

		CheckBox animation = (CheckBox) open(tabHost.get(), R.id.menu_setting).findViewById(R.id.setting_animation);
		assertTrue(animation.isChecked());
		// pause and resume replay the tab host's onResume, which reads the setting again; the
		// click in between unchecks the box, so the style becomes ActivityAnimation.
		tabHost.pause();
		animation.performClick();
		tabHost.resume();
		assertEquals(R.style.ActivityAnimation, tabHost.get().getWindow().getAttributes().windowAnimations);
		tabHost.pause();
		// Checking the box again brings back ActivityAnimation1 on the next resume.
		animation.performClick();
		tabHost.resume();
		assertEquals(R.style.ActivityAnimation1, tabHost.get().getWindow().getAttributes().windowAnimations);
	}

	@Test
	public void messageShowsTheUserMessagePage() throws Exception {
		NewsTabActivity tabHost = AppRun.start().get();
		Activity message = open(tabHost, R.id.menu_message);
		// The screen's content view is the WebView itself, and its shadow records the last URL
		// given to loadUrl.
		WebView page = (WebView) ((ViewGroup) message.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.userMessageUrl), shadowOf(page).getLastLoadedUrl());
		// Choosing Message also appends a usage line of type options and value 20 to the log.
		assertTrue(AppRun.log().endsWith("\toptions\t20\n"));
	}
}
