/*
 * Robolectric tests for the about and more-apps screens. Each test opens the screen the way the
 * app does, by building it from the intent that MainActivity started, and then reads the
 * leaving-interstitial count from the screen's MyAdManager. The count at loadedAds[2] only grows
 * when the activity enabled that type in initAdTypes and then called loadAd for it. So each count
 * shows whether, and when, the screen asked for that ad.
 */
package de.lanrotro.hologram3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.lanrotro.hologram3d.helper.MyAdManager;

@RunWith(RobolectricTestRunner.class)
public class AboutAndMoreAppsTest {

	/** Opens a screen from the main menu's button. */
	private static <T extends Activity> T openFromMainMenu(int button, Class<T> screen) {
		// The screen is built from the very intent the button started, so it gets the same extras
		// as in the app.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup()
				.get();
	}

	/**
	 * Index 2 is the interstitial shown on leaving. It stays 0 unless initAdTypes[2] is set,
	 * because loadAd returns before counting otherwise.
	 */
	private static int leavingAdsAsked(Activity activity) {
		// The ad manager is a private field, so it is read by reflection under its exact name.
		MyAdManager ads = ReflectionHelpers.getField(activity, "myAdManager");
		return ads.loadedAds[2];
	}

	private static MoreGamesActivity openToQuit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ivButtonExit).performClick();
		// The positive button of the quit dialog starts MoreGamesActivity with the QuitApp extra
		// set, as MainActivityTest checks.
		MainActivityTest.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
	}

	@Test
	public void aboutShowsItsTextAndBackAsksForTheLeavingAd() {
		AboutActivity about = openFromMainMenu(R.id.ivButtonAbout, AboutActivity.class);
		assertEquals(about.getString(R.string.about_text),
				((TextView) about.findViewById(R.id.tvAbout)).getText().toString());
		// 0 before back and 1 after it show that the ad is asked for on leaving, not on opening.
		assertEquals(0, leavingAdsAsked(about));
		MainActivityTest.pressKey(about, KeyEvent.KEYCODE_BACK);
		assertEquals(1, leavingAdsAsked(about));
		assertTrue(about.isFinishing());
	}

	@Test
	public void moreAppsLoadsThePageAndBackAsksForTheLeavingAd() {
		MoreGamesActivity more = openFromMainMenu(R.id.ivButtonMoreApps, MoreGamesActivity.class);
		WebView browser = more.findViewById(R.id.wvBrowser);
		assertEquals("http://localhost:8765/moreapps.html", shadowOf(browser).getLastLoadedUrl());
		assertEquals(0, leavingAdsAsked(more));
		MainActivityTest.pressKey(more, KeyEvent.KEYCODE_BACK);
		assertEquals(1, leavingAdsAsked(more));
		assertTrue(more.isFinishing());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void loadErrorShowsTheOfflinePage() throws Exception {
		MoreGamesActivity more = openFromMainMenu(R.id.ivButtonMoreApps, MoreGamesActivity.class);
		WebView browser = more.findViewById(R.id.wvBrowser);
		// Simulates a failed page load through the WebView's own client; -2 is
		// WebViewClient.ERROR_HOST_LOOKUP.
		shadowOf(browser).getWebViewClient().onReceivedError(browser, -2, "offline",
				more.getString(R.string.app_moreappsbydeveloper));
		assertEquals("file:///android_asset/html/offline.html", shadowOf(browser).getLastLoadedUrl());
		// Opening the asset proves that the offline page is really packaged; open throws if it is
		// absent.
		more.getAssets().open("html/offline.html").close();
		assertEquals(more.getString(R.string.app_moreappsbydeveloper_offline),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openedToQuitItAsksForTheLeavingAdAtOnceAndNotOnBack() {
		MoreGamesActivity more = openToQuit();
		// Opened to quit, the screen asks for the ad once at creation. Back must not ask again, so
		// the count stays 1.
		assertEquals(1, leavingAdsAsked(more));
		MainActivityTest.pressKey(more, KeyEvent.KEYCODE_BACK);
		assertEquals(1, leavingAdsAsked(more));
		assertTrue(more.isFinishing());
	}
}
