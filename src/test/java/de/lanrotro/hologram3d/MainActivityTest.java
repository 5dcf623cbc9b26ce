/*
 * Robolectric tests for the main menu and for what MainActivity does when it starts, plus helpers
 * that the other test classes call: prefs, pressKey, pickMenuItem and clickDialogButton. Start
 * state is kept in app_prefs. appStartCounter rises on each start, appStartFirst is written once,
 * appStartLast is refreshed, and the rating prompt depends on the counter. start(count) presets
 * the counter one below, so the activity it builds is the count-th start. NATIVE graphics mode
 * gives bitmaps real pixels, which the colour checks need.
 */
package de.lanrotro.hologram3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/** The app's preferences, "app_prefs". */
	static SharedPreferences prefs() {
		// Same name and mode as MyNewAppsChecker uses, so the tests see exactly what the app
		// stores.
		return RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs",
				Context.MODE_PRIVATE);
	}

	/** Starts MainActivity as the app's start count-th start. */
	private static MainActivity start(int count) {
		// commit rather than apply, so the write has finished before the activity reads it.
		prefs().edit().putInt("appStartCounter", count - 1)
				.putInt("appLastNewMsg", Integer.MAX_VALUE / 2).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static int backgroundOf(ImageView button) {
		// Reads one pixel of the button's bitmap as an ARGB int to compare against parsed colours.
		return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(10, 10);
	}

	/** Presses a key through the window, where a device delivers it. */
	static void pressKey(Activity activity, int keyCode) {
		// Dispatching through the decor view sends the key along the window's path to the
		// activity, as on a device. Both down and up are sent, so handlers that act on either one
		// run.
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Opens the options menu with the menu key and picks the item. */
	static Intent pickMenuItem(Activity activity, int itemId) {
		pressKey(activity, KeyEvent.KEYCODE_MENU);
		// getPanelState is a hidden method of the window. The menu it holds is the one that the
		// menu key just prepared.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
				ClassParameter.from(boolean.class, false));
		Menu menu = ReflectionHelpers.getField(panel, "menu");
		// performIdentifierAction returns true only when the item was found and handled.
		assertTrue(menu.performIdentifierAction(itemId, 0));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks a button of the latest dialog, as a user would. */
	static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling the main looper runs the click work and the dialog's dismissal that were posted,
		// before the test checks their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainMenuOpensEveryScreen() {
		MainActivity main = start(1);
		assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.ivTitle))
				.getDrawable()).getBitmap());

		ImageView start = main.findViewById(R.id.ivButtonStart);
		// A touch down swaps in the lighter background and a touch up restores the darker one.
		assertEquals(Color.parseColor("#36474E"), backgroundOf(start));
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(Color.parseColor("#455A64"), backgroundOf(start));
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(Color.parseColor("#36474E"), backgroundOf(start));

		int[] buttons = { R.id.ivButtonStart, R.id.ivButtonConfig, R.id.ivButtonTutorial,
				R.id.ivButtonMoreApps, R.id.ivButtonAbout };
		Class<?>[] screens = { SelectHologramActivity.class, ConfigActivity.class,
				TutorialActivity.class, MoreGamesActivity.class, AboutActivity.class };
		// Each button must start exactly its screen, and that screen must build from the intent
		// without finishing itself.
		for (int i = 0; i < buttons.length; i++) {
			assertTrue(main.findViewById(buttons[i]).performClick());
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class),
					intent).setup().get();
			assertFalse(screen.isFinishing());
		}

		main.findViewById(R.id.ivButtonExit).performClick();
		assertEquals(main.getString(R.string.dialog_quitapp),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void tenthStartAsksForRatingAndYesOpensTheMarket() {
		MainActivity main = start(10);
		// start(10) presets 9, so this start stores 10 and gets the rating question.
		assertEquals(10, prefs().getInt("appStartCounter", 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_ratemarket_question),
				shadowOf(dialog).getMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=de.lanrotro.hologram3d", market.getDataString());
	}

	@Test
	public void ratingPromptOnlyOnTheTenthTwentiethAndThirtiethStart() {
		// Together with the test above, only the 10th, 20th and 30th starts ask. 9 and 11 are one
		// off, and 40 is past the last prompt.
		int[] counts = { 9, 11, 20, 30, 40 };
		boolean[] asks = { false, false, true, true, false };
		for (int i = 0; i < counts.length; i++) {
			// Resetting between runs keeps a dialog from an earlier start from being counted.
			ShadowAlertDialog.reset();
			start(counts[i]);
			assertEquals(asks[i], ShadowAlertDialog.getLatestAlertDialog() != null);
		}
	}

	@Test
	public void startsAreCountedAndTheFirstStartIsKept() {
		// Cleared prefs make this the first start, which must write a positive appStartFirst.
		prefs().edit().clear().commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		int first = prefs().getInt("appStartFirst", 0);
		assertTrue(first > 0);
		// Moving appStartFirst back 100 s shows that the second start keeps the stored value,
		// while appStartLast is refreshed to at least the first time.
		prefs().edit().putInt("appStartFirst", first - 100).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(2, prefs().getInt("appStartCounter", 0));
		assertEquals(first - 100, prefs().getInt("appStartFirst", 0));
		assertTrue(prefs().getInt("appStartLast", 0) >= first);
	}

	@Test
	public void backOpensTheQuitDialogAndYesLeavesForMoreApps() {
		MainActivity main = start(1);
		pressKey(main, KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_quitapp_morequestion),
				shadowOf(dialog).getMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(MoreGamesActivity.class.getName(), more.getComponent().getClassName());
		// The QuitApp extra is what makes MoreGamesActivity ask for the leaving ad at once, as
		// AboutAndMoreAppsTest shows.
		assertTrue(more.getBooleanExtra("QuitApp", false));
		assertTrue(main.isFinishing());
	}

	@Test
	public void quitDialogNoThanksFinishesAndCancelStays() {
		MainActivity main = start(1);
		main.findViewById(R.id.ivButtonExit).performClick();
		// The negative button cancels: nothing starts and the screen stays open.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.ivButtonExit).performClick();
		// The neutral button finishes the screen without opening the more-apps screen.
		clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void optionsMenuSharesMoreAppsAndRates() {
		MainActivity main = start(1);
		// The share item wraps a plain-text ACTION_SEND intent in a chooser, so the inner intent
		// is read from EXTRA_INTENT.
		Intent chooser = pickMenuItem(main, R.id.menu_sharefriends);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(main.getString(R.string.share_app_subject),
				share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.app_sharelink),
				share.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals(MoreGamesActivity.class.getName(),
				pickMenuItem(main, R.id.menu_moreapps).getComponent().getClassName());
		assertEquals(main.getString(R.string.app_marketlink),
				pickMenuItem(main, R.id.menu_rateapp).getDataString());
	}
}
