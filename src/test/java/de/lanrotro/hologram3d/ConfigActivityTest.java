/*
 * Robolectric tests for the configuration screen and for the pyramid measures that
 * TutorialActivity derives from its settings. The screen width is typed into a field and saved by
 * a button as cfgDisplayWidth. The hologram size moves in steps through two buttons and is saved
 * as cfgDisplayScale, with the preview block resized to match. The tests read the same app_prefs
 * that the screens write.
 */
package de.lanrotro.hologram3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a freshly built screen.
	 */
	private final ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup()
			.get();

	/**
	 * Returns the field's text after saving, which shows how the screen rewrote the input.
	 */
	private String saveWidth(String typed) {
		EditText width = config.findViewById(R.id.etScreenWidth);
		width.setText(typed);
		config.findViewById(R.id.btSaveScreenWidth).performClick();
		return width.getText().toString();
	}

	private String scale() {
		return ((TextView) config.findViewById(R.id.tvScale)).getText().toString();
	}

	private int sizeBlockWidth() {
		return ((BitmapDrawable) ((ImageView) config.findViewById(R.id.ivSizeBlock)).getDrawable())
				.getBitmap().getWidth();
	}

	@Test
	public void typedWidthIsCleanedAndSaved() {
		// Non-digits are dropped, so "75 mm" is saved as 75.
		assertEquals("75", saveWidth("75 mm"));
		assertEquals(75, MainActivityTest.prefs().getInt("cfgDisplayWidth", 0));
	}

	@Test
	public void emptyZeroOrUnchangedWidthStoresNothing() {
		// 60 is what the field shows when nothing is saved, so typing 60 counts as unchanged.
		assertEquals("60", ((EditText) config.findViewById(R.id.etScreenWidth)).getText().toString());
		// Empty input, input without digits, zero and the unchanged value all leave the key
		// absent.
		for (String typed : new String[] { "", "mm", "0", "60" }) {
			saveWidth(typed);
			assertFalse(typed, MainActivityTest.prefs().contains("cfgDisplayWidth"));
		}
	}

	@Test
	public void minusMakesTheHologramSmallerAndIsStored() {
		int fullWidth = sizeBlockWidth();
		config.findViewById(R.id.btSmaller).performClick();
		// One step down from 1.0 stores 0.995, and the label shows it as 99 %.
		assertEquals("99 %", scale());
		assertEquals(0.995f, MainActivityTest.prefs().getFloat("cfgDisplayScale", 0), 0.0001f);
		// The preview bitmap's width is scaled by the same factor and cast to int.
		assertEquals((int) (fullWidth * 0.995f), sizeBlockWidth());
	}

	@Test
	public void sizeStepsStopAtTheirBounds() {
		// At 100 % the larger button changes nothing and stores nothing, so 100 % is the upper
		// bound.
		config.findViewById(R.id.btLarger).performClick();
		assertEquals("100 %", scale());
		assertFalse(MainActivityTest.prefs().contains("cfgDisplayScale"));

		// 200 steps of 0.005 would reach zero. The scale stops at 0.205, shown as 20 %.
		for (int i = 0; i < 200; i++)
			config.findViewById(R.id.btSmaller).performClick();
		assertEquals("20 %", scale());
		assertEquals(0.205f, MainActivityTest.prefs().getFloat("cfgDisplayScale", 0), 0.0001f);
	}

	@Test
	public void tutorialShowsThePyramidSizesForTheSavedWidthAndSize() {
		saveWidth("60");
		while (!scale().equals("80 %"))
			config.findViewById(R.id.btSmaller).performClick();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		// With A=60: B=60/6=10 and H=60*7/12=35. At 80 %, A=48, B=8 and H=28. The second block
		// appears because the scale is below 100 %.
		assertEquals("A=60mm; B=10mm; H=35mm;\n\n" + tutorial.getString(R.string.tutorial_step22)
				+ " (80%):\nA=48mm; B=8mm; H=28mm;",
				((TextView) tutorial.findViewById(R.id.tvStep22)).getText().toString());
	}

	@Test
	public void tutorialAtFullSizeShowsOneLineForTheDefaultWidth() {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		assertEquals("A=60mm; B=10mm; H=35mm;",
				((TextView) tutorial.findViewById(R.id.tvStep22)).getText().toString());
	}

	@Test
	public void tutorialHeightIsSevenTwelfthsOfTheWidth() {
		// 108/6=18 and 108*7/12=63; a width divisible by 12 keeps both results whole.
		saveWidth("108");
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		assertEquals("A=108mm; B=18mm; H=63mm;",
				((TextView) tutorial.findViewById(R.id.tvStep22)).getText().toString());
	}
}
