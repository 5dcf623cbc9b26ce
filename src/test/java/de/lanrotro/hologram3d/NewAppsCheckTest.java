/*
 * Robolectric tests of the new-app check that MainActivity runs through MyNewAppsChecker, against
 * a local HTTP server serving files from a directory. Setting appStartCounter to 1 makes the built
 * activity the second start, where the tests expect the check. The checker fetches on its own
 * thread and posts the dialog to the main looper, so await sleeps and idles the looper in turn.
 * The request counter and the stored appLastNewMsg show whether a request was made and whether its
 * answer was read.
 */
package de.lanrotro.hologram3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewAppsCheckTest {

	/**
	 * Seconds in a day, matching the checker's second-based timestamps.
	 */
	private static final int DAY = 86400;
	private HttpServer server;
	/**
	 * Atomic, because the server's handler runs on server threads while the test reads the count
	 * on its own thread.
	 */
	private final AtomicInteger requests = new AtomicInteger();

	/** Serves stubs/server on 127.0.0.1:8765, where R.string.app_newjson points. */
	private void startServer() throws Exception {
		// Binding fails if port 8765 is already in use; a backlog of 0 leaves the queue size to
		// the system.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// The request path is resolved under the directory, so each URL path maps to a file
			// there.
			byte[] body = Files.readAllBytes(Paths.get("stubs/server", exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// server stays null in tests that fail before starting it.
		if (server != null)
			server.stop(0);
	}

	private static int now() {
		// Seconds since the epoch, cast to int like the timestamp the checker stores.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** Lets the checker's thread and the main looper run until the condition holds or 3 s pass. */
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 150 rounds of 20 ms give the 3 s; with a condition that never holds, await just waits
		// the full time.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	/** The announcement that the stand-in server serves. */
	private static JSONObject news() throws Exception {
		// Reads the same file the server sends, so the expected title, link and time come from the
		// served data.
		return new JSONObject(new String(
				Files.readAllBytes(Paths.get("stubs/server/newapps.json")), "UTF-8"));
	}

	private static void secondStart(int lastNewMsg) {
		// Counter 1 makes the next build the second start.
		MainActivityTest.prefs().edit().putInt("appStartCounter", 1)
				.putInt("appLastNewMsg", lastNewMsg).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void secondStartOffersTheNewAppOncePerDay() throws Exception {
		startServer();
		MainActivityTest.prefs().edit().putInt("appStartCounter", 1).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		JSONObject news = news();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(news.getString("title"), shadowOf(dialog).getTitle());
		// appLastNewMsg being set to about now, within 5 s, confirms that the answer was read.
		assertTrue(Math.abs(MainActivityTest.prefs().getInt("appLastNewMsg", 0) - now()) <= 5);
		MainActivityTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(news.getString("link"), link.getDataString());

		// Another start right after must not reach the server, so the request count stays 1.
		Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(500);
		assertEquals(1, requests.get());
	}

	@Test
	public void answerAfterTheScreenIsDestroyedShowsNoDialog() throws Exception {
		startServer();
		MainActivityTest.prefs().edit().putInt("appStartCounter", 1).commit();
		// The screen is destroyed before the answer arrives. The answer is still read and stored,
		// but showNewApp returns early because the activity is finishing or destroyed.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

		assertTrue(await(() -> MainActivityTest.prefs().getInt("appLastNewMsg", 0) != 0));
		// Waits the full 3 s so that a late dialog would have had time to appear.
		await(() -> false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkFailedOrOldNewsShowsNoDialog() throws Exception {
		int lastNewMsg = now() - 2 * DAY;
		// No server runs yet, so the fetch fails. The failure is only logged, and appLastNewMsg
		// keeps its value from two days ago.
		secondStart(lastNewMsg);
		await(() -> false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(lastNewMsg, MainActivityTest.prefs().getInt("appLastNewMsg", 0));

		startServer();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, isNetworkConnected is false and no request reaches the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		secondStart(lastNewMsg);
		Thread.sleep(500);
		assertEquals(0, requests.get());
		shadowOf(cm).setActiveNetworkInfo(network);

		int announced = news().getInt("time");
		// The stored time equals the news time, which is not later. The answer is stored, but no
		// dialog shows.
		secondStart(announced);
		assertTrue(await(() -> MainActivityTest.prefs().getInt("appLastNewMsg", 0) != announced));
		assertEquals(1, requests.get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
