/*
 * Builds the app's start screen: a scaled title image and six self-drawn text buttons that open
 * the hologram picker, settings, tutorial, more-apps or about screens, or a quit dialog. onCreate
 * counts app starts in shared preferences. It shows a rating prompt on the 10th, 20th and 30th
 * start, and otherwise may request the new-apps list once a day has passed since the stored last
 * check. onResume measures the screen, derives one scale factor from a 1080 px reference width and
 * draws each button bitmap with drawButton. onStop recycles those bitmaps and drops the view
 * references, so each resume rebuilds them, and each lifecycle callback is forwarded to the ad
 * manager.
 */
package de.lanrotro.hologram3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.lanrotro.hologram3d.helper.MyAdManager;
import de.lanrotro.hologram3d.helper.MyHelper;
import de.lanrotro.hologram3d.helper.MyNewAppsChecker;

public class MainActivity extends Activity {

	/**
	 * Log tag for every lifecycle and dialog message of this activity.
	 */
	private static final String APP_TAG = "de.lanrotro.hologram3d";
	/**
	 * Screen size and scale are filled in onResume only, and drawButton reads them, so buttons
	 * must not be drawn before onResume has run: a zero width makes Bitmap.createBitmap throw.
	 */
	private DisplayMetrics displayMetrics;
	private int screenWidthPx;
	private int screenHeightPx;
	/**
	 * Ratio of the screen width to a 1080 px reference, e.g. 720 px gives 0.667, so a 72 px design
	 * margin becomes 48 px.
	 */
	private float screenScale;

	/**
	 * Minimum spacing in seconds between new-app checks, compared against the stored last check
	 * time.
	 */
	private final static int newAppCheckDelay = 86400; // 60 * 60 * 24 => a day
	/**
	 * Seconds since the epoch, taken once when the activity object is created and reused for all
	 * preference timestamps and the day check.
	 */
	private final int timeNow = (int) (System.currentTimeMillis() / 1000);

	/**
	 * Button font, loaded in onResume with Typeface.DEFAULT as the fallback.
	 */
	private Typeface tfBaseRegular;

	/**
	 * Colours passed to Color.parseColor in drawButton: the Up pair draws the resting button and
	 * the Down pair the pressed one, each pair being the border/text colour and then the fill
	 * colour.
	 */
	private String layoutButtonUpColor = "#78909C";
	private String layoutButtonDownColor = "#ECEFF1";
	private String layoutButtonUpBgcolor = "#36474E";
	private String layoutButtonDownBgcolor = "#455A64";

	/**
	 * Set from findViewById in onResume and reset to null in onStop after their bitmaps are
	 * recycled.
	 */
	private ImageView ivTitle = null;
	private ImageView buttonStart = null;
	private ImageView buttonConfig = null;
	private ImageView buttonTutorial = null;
	private ImageView buttonMoreApps = null;
	private ImageView buttonAbout = null;
	private ImageView buttonExit = null;

	/**
	 * Activity reference for the anonymous listeners, where this would name the listener instead.
	 */
	private Context context = this;
	private MyAdManager myAdManager;

	/**
	 * The ad manager is created with the activity before any lifecycle callback, so onCreate can
	 * configure it at once.
	 */
	public MainActivity() {
		myAdManager = new MyAdManager(this);
	}

	/**
	 * Counts this start in preferences and then picks between the rating dialog and a new-apps
	 * request; the branches are exclusive, so no request runs on the 10th, 20th or 30th start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(APP_TAG, "onCreate MainActivity");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);

		// MyHelper is used only for its network check further down.
		MyHelper myHelper = new MyHelper(this);
		int prefsStartCounter = 0;
		int prefsStartFirst = 0;
		int prefsLastNewAppCheck = 0;
		// load ad (define the type)
		myAdManager.initAdTypes[0] = true;
		// Slot 0 is flagged in initAdTypes before the manager's onCreate and before loadAd(0) asks
		// for that same slot.
		myAdManager.onCreate();
		myAdManager.loadAd(0);

		// save app start counter and calculate new message check delay
		SharedPreferences prefs = getSharedPreferences("app_prefs",
				Context.MODE_PRIVATE);
		// Missing keys read as 0, so on a first install the counter becomes 1 and appStartFirst
		// gets written below.
		prefsStartCounter = prefs.getInt("appStartCounter", 0);
		prefsStartFirst = prefs.getInt("appStartFirst", 0);
		prefsLastNewAppCheck = prefs.getInt("appLastNewMsg", 0);
		prefsStartCounter++;

		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putInt("appStartCounter", prefsStartCounter);

		// Only the first start stores its time here; later starts leave it alone because the
		// stored value is already positive.
		if (prefsStartFirst <= 0)
			prefEditor.putInt("appStartFirst", timeNow);

		prefEditor.putInt("appStartLast", timeNow);
		// apply writes in the background; the checks below use the local copies, not values
		// re-read from prefs.
		prefEditor.apply();

		// Exact matches only: starts 10, 20 and 30 show the prompt once each, and from start 31 on
		// it never appears again.
		if (prefsStartCounter == 10 || prefsStartCounter == 20
				|| prefsStartCounter == 30) // rate our app
		{
			AlertDialog.Builder dlgExit = new AlertDialog.Builder(this);
			dlgExit.setIcon(android.R.drawable.ic_dialog_alert);
			dlgExit.setTitle(getResources().getString(R.string.app_name));
			dlgExit.setMessage(getResources().getString(
					R.string.dialog_ratemarket_question));
			// Yes opens the store link from resources in a viewing activity; No just closes the
			// dialog.
			dlgExit.setPositiveButton(
					getResources().getString(R.string.dialog_button_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(getResources()
											.getString(
													R.string.app_marketlink)));
							startActivity(intent);
							dialog.dismiss();
						}
					});
			dlgExit.setNegativeButton(
					getResources().getString(R.string.dialog_button_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			AlertDialog dialog = dlgExit.create();
			dialog.show();
		} else if (prefsStartCounter >= 2 && myHelper.isNetworkConnected()
				&& prefsLastNewAppCheck + MainActivity.newAppCheckDelay <= timeNow) // new app?
		{
			// init and do request to look for new apps
			MyNewAppsChecker myNewAppsChecker = new MyNewAppsChecker(this);
			// Reached when no rating prompt shows, the app has started at least twice, a network
			// is up and appLastNewMsg + 86400 <= now; e.g. with the last check at 1000, a now of
			// 87400 qualifies and 87399 does not. A stored 0 always passes the time test.
			myNewAppsChecker.doRequest(getResources().getString(
					R.string.app_newjson));
		}

	}

	/**
	 * Rebuilds the whole screen each time, since onStop recycled the previous bitmaps and cleared
	 * the view fields; measurements and the font come first because drawButton depends on them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(APP_TAG, "onResume MainActivity");

		// get display metrics
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidthPx = displayMetrics.widthPixels;
		screenHeightPx = displayMetrics.heightPixels;
		// Float division; integer division would round the scale down to 0 on any screen narrower
		// than 1080 px.
		screenScale = (float) screenWidthPx / 1080;

		// fonts
		try {
			// Any failure to load the asset font is logged and replaced by the default typeface,
			// so drawing can go on.
			tfBaseRegular = Typeface.createFromAsset(getAssets(),
					"fonts/Roboto-Regular.ttf");
		} catch (Exception e) {
			Log.e(APP_TAG, "Typeface.createFromAsset: " + e);
			tfBaseRegular = Typeface.DEFAULT;
		}

		// init title image
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins and title size are design pixels times screenScale; at 720 px wide the title is
		// 640x220, with 48 px above it and 53 px below.
		logoParams.setMargins(0, (int) (72f * screenScale), 0,
				(int) (80f * screenScale));
		logoParams.gravity = Gravity.CENTER_HORIZONTAL;
		// The decoded resource is scaled into a new bitmap, which onStop later recycles through
		// the view's drawable.
		Bitmap logoBitmap = Bitmap.createScaledBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.title),
				(int) (960f * screenScale), (int) (330f * screenScale),
				true);
		ivTitle.setImageBitmap(logoBitmap);
		ivTitle.setLayoutParams(logoParams);

		// init buttons
		buttonStart = (ImageView) findViewById(R.id.ivButtonStart);
		buttonConfig = (ImageView) findViewById(R.id.ivButtonConfig);
		buttonTutorial = (ImageView) findViewById(R.id.ivButtonTutorial);
		buttonMoreApps = (ImageView) findViewById(R.id.ivButtonMoreApps);
		buttonAbout = (ImageView) findViewById(R.id.ivButtonAbout);
		buttonExit = (ImageView) findViewById(R.id.ivButtonExit);
		// One LayoutParams object is shared by all six buttons: centred horizontally with a scaled
		// gap below each.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// At scale 0.667 the bottom gap is 42 * 0.667, truncated to 28 px.
		buttonParams.setMargins(0, 0, 0, (int) (42f * screenScale));
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;

		// Starts in the resting Up colours; the touch listener below swaps the bitmap while the
		// button is pressed.
		buttonStart.setImageBitmap(drawButton(getResources().getString(
				R.string.mainscreen_buttonStart_title), layoutButtonUpColor,
				layoutButtonUpBgcolor));
		buttonStart.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SelectHologramActivity.class);
				startActivity(intent);
			}
		});
		// Down redraws the button in the pressed colours, Up or Cancel redraws the resting ones;
		// each redraw allocates a fresh bitmap through drawButton.
		buttonStart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonStart.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonStart_title),
							layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonStart.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonStart_title),
							layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs and the click listener fires on release.
				return false;
			}
		});
		buttonStart.setLayoutParams(buttonParams);

		buttonConfig.setImageBitmap(drawButton(
				getResources().getString(R.string.mainscreen_buttonConfig_title),
				layoutButtonUpColor, layoutButtonUpBgcolor));
		buttonConfig.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ConfigActivity.class);
				startActivity(intent);
			}
		});
		buttonConfig.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonConfig.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonConfig_title),
							layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonConfig.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonConfig_title),
							layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				return false;
			}
		});
		buttonConfig.setLayoutParams(buttonParams);

		buttonTutorial
				.setImageBitmap(drawButton(
						getResources().getString(R.string.mainscreen_buttonTutorial_title),
						layoutButtonUpColor, layoutButtonUpBgcolor));
		buttonTutorial.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, TutorialActivity.class);
				startActivity(intent);
			}
		});
		buttonTutorial.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonTutorial.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonTutorial_title),
							layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonTutorial.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonTutorial_title),
							layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				return false;
			}
		});
		buttonTutorial.setLayoutParams(buttonParams);

		buttonMoreApps.setImageBitmap(drawButton(getResources().getString(
				R.string.mainscreen_buttonMoreApps_title),
				layoutButtonUpColor, layoutButtonUpBgcolor));
		buttonMoreApps.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, MoreGamesActivity.class);
				startActivity(intent);
			}
		});
		buttonMoreApps.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonMoreApps.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonMoreApps_title),
							layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonMoreApps.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonMoreApps_title),
							layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				return false;
			}
		});
		buttonMoreApps.setLayoutParams(buttonParams);

		buttonAbout.setImageBitmap(drawButton(
				getResources().getString(R.string.mainscreen_buttonAbout_title),
				layoutButtonUpColor, layoutButtonUpBgcolor));
		buttonAbout.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutActivity.class);
				startActivity(intent);
			}
		});
		buttonAbout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonAbout.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonAbout_title),
							layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonAbout.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonAbout_title),
							layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				return false;
			}
		});
		buttonAbout.setLayoutParams(buttonParams);

		buttonExit.setImageBitmap(drawButton(
				getResources().getString(R.string.mainscreen_buttonExit_title),
				layoutButtonUpColor, layoutButtonUpBgcolor));
		// Exit shows the same quit dialog as the back key instead of finishing directly.
		buttonExit.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				quitApp();
			}
		});
		buttonExit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					buttonExit.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonExit_title),
							layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					buttonExit.setImageBitmap(drawButton(getResources()
							.getString(R.string.mainscreen_buttonExit_title),
							layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				return false;
			}
		});
		buttonExit.setLayoutParams(buttonParams);

		// The ad manager resumes only after the layout has been rebuilt.
		myAdManager.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(APP_TAG, "onPause MainActivity");
		myAdManager.onPause();
	}

	/**
	 * Releases the title and button bitmaps. For each view still referenced it takes the drawable,
	 * clears the image, nulls the field and then recycles the bitmap unless it is already
	 * recycled. Clearing the view first means it no longer holds the bitmap that gets recycled.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.i(APP_TAG, "onStop MainActivity");

		myAdManager.onStop();

		// free imageviews
		BitmapDrawable tmpBitmapDrawable = null;
		Bitmap tmpBitmap = null;
		if (ivTitle != null) {
			// The cast holds because setImageBitmap, used in onResume and in the touch listeners,
			// wraps each bitmap in a BitmapDrawable.
			tmpBitmapDrawable = (BitmapDrawable) ivTitle.getDrawable();
			ivTitle.setImageBitmap(null);
			ivTitle.setImageDrawable(null);
			// Nulling the field makes a repeated onStop skip this block; onResume assigns it
			// again.
			ivTitle = null;
			if (tmpBitmapDrawable != null) {
				tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null && !tmpBitmap.isRecycled())
					tmpBitmap.recycle();
			}
		}

		if (buttonStart != null) {
			tmpBitmapDrawable = (BitmapDrawable) buttonStart.getDrawable();
			buttonStart.setImageBitmap(null);
			buttonStart.setImageDrawable(null);
			buttonStart = null;
			if (tmpBitmapDrawable != null) {
				tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null && !tmpBitmap.isRecycled())
					tmpBitmap.recycle();
			}
		}

		if (buttonConfig != null) {
			tmpBitmapDrawable = (BitmapDrawable) buttonConfig.getDrawable();
			buttonConfig.setImageBitmap(null);
			buttonConfig.setImageDrawable(null);
			buttonConfig = null;
			if (tmpBitmapDrawable != null) {
				tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null && !tmpBitmap.isRecycled())
					tmpBitmap.recycle();
			}
		}

		if (buttonTutorial != null) {
			tmpBitmapDrawable = (BitmapDrawable) buttonTutorial.getDrawable();
			buttonTutorial.setImageBitmap(null);
			buttonTutorial.setImageDrawable(null);
			buttonTutorial = null;
			if (tmpBitmapDrawable != null) {
				tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null && !tmpBitmap.isRecycled())
					tmpBitmap.recycle();
			}
		}

		if (buttonMoreApps != null) {
			tmpBitmapDrawable = (BitmapDrawable) buttonMoreApps.getDrawable();
			buttonMoreApps.setImageBitmap(null);
			buttonMoreApps.setImageDrawable(null);
			buttonMoreApps = null;
			if (tmpBitmapDrawable != null) {
				tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null && !tmpBitmap.isRecycled())
					tmpBitmap.recycle();
			}
		}

		if (buttonAbout != null) {
			tmpBitmapDrawable = (BitmapDrawable) buttonAbout.getDrawable();
			buttonAbout.setImageBitmap(null);
			buttonAbout.setImageDrawable(null);
			buttonAbout = null;
			if (tmpBitmapDrawable != null) {
				tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null && !tmpBitmap.isRecycled())
					tmpBitmap.recycle();
			}
		}

		// Same release steps as above, for the exit button.
		if (buttonExit != null) {
			tmpBitmapDrawable = (BitmapDrawable) buttonExit.getDrawable();
			buttonExit.setImageBitmap(null);
			buttonExit.setImageDrawable(null);
			buttonExit = null;
			if (tmpBitmapDrawable != null) {
				tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null && !tmpBitmap.isRecycled())
					tmpBitmap.recycle();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(APP_TAG, "onDestroy MainActivity");

		myAdManager.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(APP_TAG, "onSaveInstanceState MainActivity");

		myAdManager.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(APP_TAG, "onRestoreInstanceState MainActivity");

		// The ad manager restores its state before super restores the views.
		myAdManager.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Renders a button as a bitmap sized from the current screen: its width is the screen width
	 * less a scaled 110 px, its height a scaled 120 px. At 1080 px wide (scale 1) that is 970x120,
	 * with 72 px text whose baseline sits at y 84.
	 */
	public Bitmap drawButton(String text, String bordercolor,
			String backgroundcolor) {
		// bitmap size, canvas and paint
		Bitmap bitmap = Bitmap.createBitmap(
				(screenWidthPx - (int) (110f * screenScale)),
				(int) (120f * screenScale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setTypeface(tfBaseRegular);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);

		// create rounded button with border
		paint.setColor(Color.parseColor(bordercolor));
		// A full-size round rect in the border colour, then one inset by 2 px in the fill colour,
		// leaves a 2 px border; the 12 px corner radius is not scaled.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap
				.getHeight()), 12, 12, paint);
		paint.setColor(Color.parseColor(backgroundcolor));
		canvas.drawRoundRect(new RectF(2, 2, bitmap.getWidth() - 2,
				bitmap.getHeight() - 2), 12, 12, paint);

		// add text and transparency (hack) to blend border color and button
		// text together
		paint.setColor(Color.parseColor(bordercolor));
		// Alpha 200 of 255 affects only the text, since both rectangles were already drawn opaque.
		paint.setAlpha(200);
		paint.setTextSize(72f * screenScale);
		paint.setFakeBoldText(true);
		// With Align.CENTER the x value is the text's centre, so half the bitmap width centres it
		// horizontally.
		canvas.drawText(text, bitmap.getWidth() / 2, (84f * screenScale),
				paint);
		return bitmap;
	}

	/**
	 * Back opens the quit dialog, and super is skipped for that key, so the default back handling
	 * does not finish the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quitApp();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.defaultmenu, menu);
		return true;
	}

	/**
	 * Every item, unknown ones included, is reported as handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		// Share sends the share link as plain text through a chooser whose title comes from
		// resources.
		case R.id.menu_sharefriends: {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.share_app_subject));
			intent.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.app_sharelink));
			startActivity(Intent.createChooser(intent, getResources()
					.getString(R.string.share_via)));
			break;
		}
		case R.id.menu_moreapps: {
			Intent intent = new Intent(this, MoreGamesActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.menu_rateapp: {
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(getResources().getString(R.string.app_marketlink)));
			startActivity(intent);
			break;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * Offers three choices: Yes opens the more-apps screen with a QuitApp flag and finishes this
	 * activity, No thanks just finishes it, and Cancel only logs and lets the dialog close.
	 */
	public void quitApp()
	// end app with a nice little dialog
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialog_quitapp));
		builder.setMessage(getResources().getString(
				R.string.dialog_quitapp_morequestion));
		builder.setPositiveButton(
				getResources().getString(R.string.dialog_button_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(APP_TAG, "load more apps (user clicked yes)");
						Intent intent = new Intent(context, MoreGamesActivity.class);
						intent.putExtra("QuitApp", true);
						startActivity(intent);
						MainActivity.this.finish();
						// Called right after finish with 0, 0, so no window transition animation
						// plays for this switch.
						MainActivity.this.overridePendingTransition(0, 0);
					}
				});
		builder.setNeutralButton(
				getResources().getString(R.string.dialog_button_nothanks),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(APP_TAG, "quit app");
						// Finishes with the default transition, with no other screen started.
						MainActivity.this.finish();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.dialog_button_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(APP_TAG, "cancel quit");
					}
				});
		builder.show();
	}

}
