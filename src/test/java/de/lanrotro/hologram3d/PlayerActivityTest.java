/*
 * Robolectric tests for choosing a hologram and playing it. The six selection buttons start
 * PlayerActivity with a Hologram extra from 1 to 6. The player sizes its VideoView as a square of
 * the shorter screen edge times cfgDisplayScale and shows a still background until a tap starts
 * the matching raw video. A further tap pauses it, restores the still and shows the banner. The
 * tests sleep around second boundaries because they expect a tap in the same wall-clock second as
 * the screen's start to be ignored.
 */
package de.lanrotro.hologram3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.lanrotro.hologram3d.helper.MyAdManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	/**
	 * Index n-1 holds the button for hologram n.
	 */
	private static final int[] BUTTONS = { R.id.ivButtonHologram01, R.id.ivButtonHologram02,
			R.id.ivButtonHologram03, R.id.ivButtonHologram04, R.id.ivButtonHologram05,
			R.id.ivButtonHologram06 };

	/** The intent that the selection screen's button for hologram n (1..6) starts. */
	private static Intent choose(int n) {
		SelectHologramActivity select = Robolectric.buildActivity(SelectHologramActivity.class)
				.setup().get();
		// performClick is true only if a click listener ran.
		assertTrue(select.findViewById(BUTTONS[n - 1]).performClick());
		return shadowOf(select).getNextStartedActivity();
	}

	private static PlayerActivity play(int n) {
		return Robolectric.buildActivity(PlayerActivity.class, choose(n)).setup().get();
	}

	private static VideoView player(PlayerActivity activity) {
		return activity.findViewById(R.id.vvPlayer);
	}

	private static MyAdManager ads(PlayerActivity activity) {
		return ReflectionHelpers.getField(activity, "myAdManager");
	}

	/**
	 * The square's side at full scale is the shorter of the two display edges in pixels.
	 */
	private static int shorterEdge(PlayerActivity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	@Test
	public void eachSelectionButtonOpensThePlayerWithItsHologram() {
		for (int n = 1; n <= 6; n++) {
			Intent intent = choose(n);
			assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(n, intent.getIntExtra("Hologram", 0));
		}
	}

	@Test
	public void tapPlaysTheChosenHologramAndTapAgainStopsIt() throws Exception {
		PlayerActivity activity = play(3);
		VideoView player = player(activity);
		assertEquals(shorterEdge(activity), player.getLayoutParams().width);
		assertEquals(shorterEdge(activity), player.getLayoutParams().height);
		// BitmapDrawable does not override equals, so the check after pausing requires the very
		// same drawable object to come back.
		BitmapDrawable x = (BitmapDrawable) player.getBackground();
		assertEquals(activity.getString(R.string.player_centerpyramid),
				ShadowToast.getTextOfLatestToast());

		// Waits so that the tap falls in a later second than the screen's start.
		Thread.sleep(1000);
		assertTrue(player.performClick());
		assertTrue(player.isPlaying());
		// The video URI is built from the package name and the raw resource id of the chosen
		// hologram.
		assertEquals("android.resource://de.lanrotro.hologram3d/" + R.raw.hologram_03,
				shadowOf(player).getVideoURIString());
		// While the video plays, the still is removed and the banner stays hidden.
		assertNull(player.getBackground());
		assertFalse(ads(activity).bannerShown);
		assertEquals(activity.getString(R.string.player_taptopause),
				ShadowToast.getTextOfLatestToast());

		// A tap on the surrounding layout pauses playback.
		assertTrue(activity.findViewById(R.id.llMain).performClick());
		assertFalse(player.isPlaying());
		assertEquals(x, player.getBackground());
		// bannerShown can only be true if the activity enabled ad type 0, since showBanner copies
		// initAdTypes[0].
		assertTrue(ads(activity).bannerShown);
		assertEquals(activity.getString(R.string.player_taptoresume),
				ShadowToast.getTextOfLatestToast());

		MainActivityTest.pressKey(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playerMenuOpensConfig() {
		Intent config = MainActivityTest.pickMenuItem(play(1), R.id.menu_config);
		assertEquals(ConfigActivity.class.getName(), config.getComponent().getClassName());
	}

	@Test
	public void tapInTheSecondOfTheResumeDoesNotStart() throws Exception {
		// Sleeps to the start of the next second, leaving almost a full second to build the screen
		// and tap within it.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		VideoView player = player(play(1));
		player.performClick();
		assertFalse(player.isPlaying());
	}

	@Test
	public void displayScaleSizesTheSquare() {
		MainActivityTest.prefs().edit().putFloat("cfgDisplayScale", 0.5f).commit();
		PlayerActivity activity = play(1);
		// Scale 0.5 halves the side; integer division matches the int layout size.
		assertEquals(shorterEdge(activity) / 2, player(activity).getLayoutParams().width);
		assertEquals(shorterEdge(activity) / 2, player(activity).getLayoutParams().height);
	}

	@Test
	public void backWhilePlayingStopsAndStays() throws Exception {
		PlayerActivity activity = play(6);
		Thread.sleep(1000);
		player(activity).performClick();
		assertTrue(player(activity).isPlaying());
		// Back while playing only stops the video and keeps the screen open, unlike back after
		// pausing in the tap test.
		MainActivityTest.pressKey(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(player(activity).isPlaying());
		assertFalse(activity.isFinishing());
	}
}
