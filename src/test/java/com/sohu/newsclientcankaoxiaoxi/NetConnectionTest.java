/*
 * Exercises NetConnection against a local HTTP server on a free port. Each fetch builds the
 * connection on the main thread, runs it on a worker and joins that worker. It then checks that no
 * callback has run yet and idles the main Looper so the listener's answer arrives; answer takes
 * that answer off the list. The server echoes the request URI with the SCOOKIE and X-Online-Host
 * headers, so each assertion shows the URL, cookie and proxy header that were sent.
 */
package com.sohu.newsclientcankaoxiaoxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sohu.newsclientcankaoxiaoxi.net.BaseEntity;
import com.sohu.newsclientcankaoxiaoxi.net.IEventListener;
import com.sohu.newsclientcankaoxiaoxi.net.NetConnection;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetConnectionTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> answers = new ArrayList<String>();
	/**
	 * Counts requests to /retry; only the first one gets 405.
	 */
	private final AtomicInteger retries = new AtomicInteger();
	private HttpServer server;
	private String base;

	/** Answers 200 with "uri|SCOOKIE|X-Online-Host", gzip on /gzip, 405 once on /retry, 404 on /missing, dropped mid-body on /cut.zip. */
	@Before
	public void serverUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// getFirst gives null for an absent header, which the echo prints as "null"; an empty
			// header leaves nothing between the bars.
			byte[] body = (exchange.getRequestURI() + "|" + exchange.getRequestHeaders().getFirst("SCOOKIE") + "|"
					+ exchange.getRequestHeaders().getFirst("X-Online-Host")).getBytes("UTF-8");
			// Example: the first /retry gets 405 and raises the count to 1; the second gets 200
			// and raises it to 2, the number the retry test checks.
			int code = path.equals("/missing") ? 404 : path.equals("/retry") && retries.getAndIncrement() == 0 ? 405 : 200;
			if (path.equals("/gzip")) {
				ByteArrayOutputStream packed = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(packed);
				gzip.write("packed text ü".getBytes("UTF-8"));
				gzip.close();
				body = packed.toByteArray();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			if (path.equals("/cut.zip")) {
				// Length 0 means a chunked body, so the client cannot tell that the body ended
				// early until the exception drops the connection.
				exchange.sendResponseHeaders(code, 0);
				exchange.getResponseBody().write(body);
				exchange.getResponseBody().flush();
				throw new IOException("connection dropped");
			}
			// -1 means no body at all, which the error codes use.
			exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
			if (code == 200) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void serverDown() {
		server.stop(0);
		// The proxy test sets these properties; clearing them keeps later tests on direct
		// connections.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Built here on the main thread, run on a worker; the listener hears only when the main Looper runs. */
	private BaseEntity fetch(String url, int type, boolean cancel) throws Exception {
		answers.clear();
		BaseEntity entity = new BaseEntity(url, type);
		NetConnection connection = new NetConnection(entity, new IEventListener() {
			@Override
			public void onDataReady(BaseEntity entity) {
				answers.add("ready");
			}

			@Override
			public void onDataError(BaseEntity entity) {
				answers.add("error");
			}
		});
		if (cancel) {
			connection.cancelTask();
		}
		Thread worker = new Thread(connection);
		worker.start();
		worker.join();
		// The worker has finished, yet no callback has run, which shows that answers come only
		// through the main Looper.
		assertTrue(answers.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		return entity;
	}

	private String answer() {
		// "none" stands for no callback at all, as after a cancel.
		return answers.isEmpty() ? "none" : answers.remove(0);
	}

	@Test
	public void givesTextFromPlainAndGzipBodiesBytesAndSavedFiles() throws Exception {
		// Type 1 gives text. The empty part between the bars shows that an empty SCOOKIE was sent,
		// and without a client id no p1 parameter is added.
		assertEquals("/news||null", fetch(base + "/news", 1, false).getObject());
		assertEquals("ready", answer());
		// The gzip body comes back decoded as UTF-8, the ü included.
		assertEquals("packed text ü", fetch(base + "/gzip", 1, false).getObject());
		assertEquals("ready", answer());
		// Type 3 gives the raw bytes, and the null cookie shows that image requests carry no
		// SCOOKIE.
		assertArrayEquals("/photo.jpg|null|null".getBytes("UTF-8"), (byte[]) fetch(base + "/photo.jpg", 3, false).getObject());
		assertEquals("ready", answer());

		String path = (String) fetch(base + "/files/paper.zip", 4, false).getObject();
		assertEquals("ready", answer());
		// Type 4 saves the body in the cache folder under the URL's last segment and gives the
		// file's path.
		assertEquals(new File(app.getCacheDir(), "paper.zip").getPath(), path);
		assertEquals("/files/paper.zip||null", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
	}

	@Test
	public void userIdAndCookieGoOnlyWithNonImageRequests() throws Exception {
		app.getSharedPreferences("personalPreference", Context.MODE_PRIVATE).edit()
				.putString("clientId", "42").putString("scookie", "s=1").commit();
		// clientId 42 is sent as p1=NDI%3D, Base64 then URL-encoded, joined with ? when the URL
		// has no query and with & when it has one.
		assertEquals("/news?p1=NDI%3D|s=1|null", fetch(base + "/news", 1, false).getObject());
		assertEquals("/news?id=7&p1=NDI%3D|s=1|null", fetch(base + "/news?id=7", 1, false).getObject());
		// The image request keeps the bare URL and sends no cookie.
		assertEquals("/photo.png|null|null", new String((byte[]) fetch(base + "/photo.png", 3, false).getObject(), "UTF-8"));
	}

	@Test
	public void retriesA405OnceReportsA404OrACutDownloadAndStaysSilentWhenCanceled() throws Exception {
		assertEquals("/retry||null", fetch(base + "/retry", 1, false).getObject());
		assertEquals("ready", answer());
		// Two requests were made: the one answered 405 and the retry that succeeded.
		assertEquals(2, retries.get());
		fetch(base + "/missing", 1, false);
		assertEquals("error", answer());
		fetch(base + "/cut.zip", 4, false);
		assertEquals("error", answer());
		// Calling cancelTask before the run means neither ready nor error arrives.
		fetch(base + "/news", 1, true);
		assertEquals("none", answer());
		fetch(base + "/files/paper.zip", 4, true);
		assertEquals("none", answer());
	}

	@Test
	public void proxyAndCmwapRoutesReachTheProxy() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// With the http.proxyHost properties pointing at the local server, the server acts as the
		// proxy, so the echoed URI is the whole absolute URL.
		assertEquals("http://paper.invalid:8080/news?id=7||null", fetch("http://paper.invalid:8080/news?id=7", 1, false).getObject());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marking the network "CMWAP" selects the cmwap route, since isCmwapNet ignores case. Only
		// the path reaches the server, and the real host and port travel in X-Online-Host.
		shadowOf(connectivity.getActiveNetworkInfo()).setExtraInfo("CMWAP");
		assertEquals("/news?id=7||paper.invalid:8080", fetch("http://paper.invalid:8080/news?id=7", 1, false).getObject());
		assertEquals("ready", answer());
	}
}
