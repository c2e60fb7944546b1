/*
 * Tests the Check update menu item and the startup service against the files AppRun.stubUp makes
 * available. Each check must show a dialog whose message reflects the state: downloading,
 * installing an already downloaded file, no newer version, or offline. It must also append its log
 * entry. Confirming the dialog must start a view intent with the APK MIME type for a file
 * byte-identical to stubs/newsclient.apk. A file fetched by the startup service is found by a
 * later menu check, and a damaged file is fetched again.
 */
package com.sohu.newsclientcankaoxiaoxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sohu.newsclientcankaoxiaoxi.nui.NewsTabActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void stubUp() throws Exception {
		AppRun.stubUp();
	}

	/** Menu Check update: the dialog it shows, and whether it wrote its log entry. */
	private AlertDialog checkUpdate(NewsTabActivity tabHost, int messageId) throws Exception {
		AppRun.chooseMenuItem(tabHost, R.id.menu_checkUpdate);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is a CharSequence, so it is turned into a String before comparing with the
		// resource text.
		assertEquals(app.getString(messageId), shadowOf(dialog).getMessage().toString());
		assertTrue(AppRun.log().endsWith("\toptions\t21\n"));
		return dialog;
	}

	private Intent confirmAndWaitForTheInstaller(AlertDialog dialog) throws Exception {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The lambda can capture only effectively final locals, so a one-element array carries out
		// the intent it pops. getNextStartedActivity removes it from the record, so it must be
		// kept.
		final Intent[] installer = new Intent[1];
		AppRun.waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The path is relative to the working directory, so the tests must run from the folder
		// that holds stubs/.
		assertArrayEquals(Files.readAllBytes(new File("stubs/newsclient.apk").toPath()),
				Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
		return installer[0];
	}

	@Test
	public void checkUpdateDownloadsTheNewVersionThenOffersToInstallIt() throws Exception {
		NewsTabActivity tabHost = AppRun.start().get();
		Intent installer = confirmAndWaitForTheInstaller(checkUpdate(tabHost, R.string.downloadingNow));
		// A second check reports installingNow straight away, and its installer points at the same
		// file as the first.
		assertEquals(installer.getData(), confirmAndWaitForTheInstaller(checkUpdate(tabHost, R.string.installingNow)).getData());

		// Overwriting the file with three zero bytes makes the next check treat it as not
		// downloaded and report downloadingNow again.
		Files.write(new File(installer.getData().getPath()).toPath(), new byte[3]);
		checkUpdate(tabHost, R.string.downloadingNow);
	}

	@Test
	public void checkUpdateWithoutANewerVersionOrOffline() throws Exception {
		// Raises the installed versionCode through the package manager shadow to 2, which the
		// check then judges not older than the version on offer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		NewsTabActivity tabHost = AppRun.start().get();
		checkUpdate(tabHost, R.string.noNewVersion);

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same host is kept, so the message changes only because the network went down.
		shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(false);
		checkUpdate(tabHost, R.string.cannotUpdateClient);
	}

	@Test
	public void startupServiceDownloadsTheNewVersionWithoutTheInstaller() throws Exception {
		final ServiceController<NewsService> service = Robolectric.buildService(NewsService.class,
				new Intent(app, NewsService.class).putExtra("type", "startup")).create().startCommand(0, 1);
		// The service stopping itself marks the end of its background work, so the wait ends
		// there.
		AppRun.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		// The startup path must download without starting any installer.
		assertNull(shadowOf(app).getNextStartedActivity());

		// A fresh host's menu check finds the file the service fetched and offers installing at
		// once.
		confirmAndWaitForTheInstaller(checkUpdate(AppRun.start().get(), R.string.installingNow));
	}
}
