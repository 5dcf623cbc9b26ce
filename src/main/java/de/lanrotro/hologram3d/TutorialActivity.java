/*
 * Shows a scrolling tutorial for building a 3D hologram pyramid, with text and images sized
 * against a 1080-pixel-wide layout. onResume decodes and scales every image, sizes the text, and
 * reads the stored display width and scale from the "app_prefs" preferences to print the pyramid
 * dimensions. onStop detaches and recycles those bitmaps, so onResume must rebuild them each time
 * the activity comes back. Every lifecycle callback is also forwarded to MyAdManager. The options
 * menu offers sharing, a more-apps screen and a store rating page.
 */
package de.lanrotro.hologram3d;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanrotro.hologram3d.helper.MyAdManager;

// show tutorial for creating a 3d hologram effect
public class TutorialActivity extends Activity {
	
	/**
	 * Log tag shared by every lifecycle message below.
	 */
	private static final String APP_TAG = "de.lanrotro.hologram3d";
		
	/**
	 * Image views kept as fields so onStop can reach their bitmaps; onStop sets them to null, and
	 * its null checks then skip views already released.
	 */
	private ImageView ivTitle = null;
	private ImageView ivStep21 = null;
	private ImageView ivStep22 = null;
	private ImageView ivStep31 = null;
	private ImageView ivStep41 = null;
	
	/**
	 * Filled in each onResume; screenScale maps 1080-based resource sizes to real pixels, e.g. a
	 * 720 px wide screen gives 0.6667.
	 */
	private DisplayMetrics screenMetrics;
	private int screenWidth;
	private int screenHeight;
	private float screenScale;
	
	/**
	 * Created with the activity instance and driven from each lifecycle callback in this class.
	 */
	private MyAdManager myAdManager = new MyAdManager(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(APP_TAG, "onCreate TutorialActivity");
		// remove title bar.
		// should be called BEFORE setContentView!
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutorial_activity);
		// Both flags are set before the manager's onCreate is called; loadAd below then uses the
		// same indices 0 and 1.
		myAdManager.initAdTypes[0] = true;
		myAdManager.initAdTypes[1] = true;
		myAdManager.onCreate();
		myAdManager.loadAd(0);
		myAdManager.loadAd(1, 4000, 15);
	}
	
	/**
	 * The deprecation warning comes from getDefaultDisplay and getMetrics, used below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		Log.i(APP_TAG, "onResume TutorialActivity");
		// get display sizes and scale between display and resources
		screenMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
		this.screenWidth = screenMetrics.widthPixels;
		this.screenHeight = screenMetrics.heightPixels;
		// this is the scale between resources and display.
		// 1080 = resources width, 
		// width of display is obtained above.
		screenScale = (float) screenWidth / 1080.0f;
		
		
		// Views are looked up and images decoded here rather than in onCreate because onStop
		// recycles the bitmaps, so each resume needs fresh ones.
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		// set layoutParams for app logo 
		// create layoutParams programmatically
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// left, top, right, bottom
		logoParams.setMargins(0, (int)(72*screenScale), 0, (int)(80*screenScale));
		logoParams.gravity = Gravity.CENTER_HORIZONTAL;
		// set app logo
		Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.title);
		// Target size follows the screen width: on a 720 px screen the logo becomes 640 x 220 px,
		// with margins of 48 px above and 53 px below.
		logoBitmap = Bitmap.createScaledBitmap(logoBitmap, (int)(960*screenScale), (int)(330*screenScale), true);
		ivTitle.setImageBitmap(logoBitmap);
		ivTitle.setLayoutParams(logoParams);
		
		// get current settings from shared preferences
		SharedPreferences settings = getSharedPreferences("app_prefs", MODE_PRIVATE);
		// Defaults of 60 mm and 1.0 apply when nothing has been stored, which gives the unscaled
		// 60/10/35 mm output below.
		int cfgDisplayWidth = settings.getInt("cfgDisplayWidth", 60);
		float cfgDisplayScale = settings.getFloat("cfgDisplayScale", 1.0f);
		
		// set layoutParams for tutorial images 
		// create layoutParams programmatically
		LinearLayout.LayoutParams tutImgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object is shared by all four tutorial images, so changing it changes every
		// image.
		tutImgParams.gravity = Gravity.CENTER_HORIZONTAL;
		tutImgParams.setMargins(0, 0, 0, (int)(72*screenScale));
		
		// set layoutParams for tutorial TextView objects 
		// create layoutParams programmatically
		LinearLayout.LayoutParams tutTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Shared by every text view; MATCH_PARENT lets the text wrap across the full width.
		tutTvParams.setMargins(0, 0, 0, (int)(72*screenScale));
		
		// step 1
		TextView tvStep11 = (TextView) findViewById(R.id.tvStep11);
		// setTextSize(float) takes sp units; the int cast truncates, e.g. 40 x 0.6667 = 26.67
		// becomes 26.
		tvStep11.setTextSize((int)(40*screenScale));
		tvStep11.setLayoutParams(tutTvParams);
		
		// step 2
		TextView tvStep21 = (TextView) findViewById(R.id.tvStep21);
		tvStep21.setTextSize((int)(40*screenScale));
		tvStep21.setLayoutParams(tutTvParams);
		
		// set layoutParams for tutorial output image
		// create layoutParams programmatically
		ivStep21 = (ImageView) findViewById(R.id.ivStep21);
		// Each step image is decoded from resources and scaled by the same screenScale rule as the
		// logo.
		Bitmap bitmapStep = BitmapFactory.decodeResource(getResources(), R.drawable.tut_4pieces);
		bitmapStep = Bitmap.createScaledBitmap(bitmapStep, (int)(800*screenScale), (int)(533*screenScale), true);
		ivStep21.setImageBitmap(bitmapStep);
		ivStep21.setLayoutParams(tutImgParams);

		TextView tvStep22 = (TextView) findViewById(R.id.tvStep22);
		tvStep22.setTextSize((int)(40*screenScale));
		tvStep22.setLayoutParams(tutTvParams);
		// pyramid sizes in mm derived from the configured display width
		float pyramidBase = 1.0f*cfgDisplayWidth;
		// Side B is a sixth and height H seven twelfths of base A. A 60 mm display width gives
		// A=60, B=10, H=35, as does no stored width. The int casts truncate to whole mm; H is
		// divided last so a width of 108 gives exactly 63.
		float pyramidSide = 0.16666667f*cfgDisplayWidth;
		float pyramidHeight = 7.0f*cfgDisplayWidth/12.0f;
		String tutSize = "A="+Integer.toString((int)pyramidBase)+"mm; "+"B="+Integer.toString((int)pyramidSide)+"mm; "+"H="+Integer.toString((int)pyramidHeight)+"mm;";
		String tutTxt = "";
		// The second, scaled block is added only for a non-default scale; with width 60 and scale
		// 0.5 it reads "(50%)" and A=30, B=5, H=17, since 35 x 0.5 = 17.5 truncates.
		if (cfgDisplayScale != 1.0f)
			tutTxt = "\n\n"+getResources().getString(R.string.tutorial_step22)+" ("+Integer.toString((int)(cfgDisplayScale*100))+"%):"+"\n"+"A="+Integer.toString((int)(pyramidBase*cfgDisplayScale))+"mm; "+"B="+Integer.toString((int)(pyramidSide*cfgDisplayScale))+"mm; "+"H="+Integer.toString((int)(pyramidHeight*cfgDisplayScale))+"mm;";
		// Without a custom scale, only the unscaled A/B/H line is shown.
		tvStep22.setText(tutSize+tutTxt);
		
		// set layoutParams for tutorial output image
		// create layoutParams programmatically
		ivStep22 = (ImageView) findViewById(R.id.ivStep22);
		// Reassigning bitmapStep does not free the previous bitmap, which ivStep21 still holds
		// until onStop recycles it.
		bitmapStep = BitmapFactory.decodeResource(getResources(), R.drawable.tut_template);
		bitmapStep = Bitmap.createScaledBitmap(bitmapStep, (int)(800*screenScale), (int)(600*screenScale), true);
		ivStep22.setImageBitmap(bitmapStep);
		ivStep22.setLayoutParams(tutImgParams);

		TextView tvStep23 = (TextView) findViewById(R.id.tvStep23);
		tvStep23.setTextSize((int)(40*screenScale));
		tvStep23.setLayoutParams(tutTvParams);
		
		// step 3
		TextView tvStep31 = (TextView) findViewById(R.id.tvStep31);
		tvStep31.setTextSize((int)(40*screenScale));
		tvStep31.setLayoutParams(tutTvParams);
		
		// set layoutParams for tutorial output image
		// create layoutParams programmatically
		ivStep31 = (ImageView) findViewById(R.id.ivStep31);
		bitmapStep = BitmapFactory.decodeResource(getResources(), R.drawable.tut_hologrampyramid);
		bitmapStep = Bitmap.createScaledBitmap(bitmapStep, (int)(800*screenScale), (int)(533*screenScale), true);
		ivStep31.setImageBitmap(bitmapStep);
		ivStep31.setLayoutParams(tutImgParams);

		TextView tvStep41 = (TextView) findViewById(R.id.tvStep41);
		tvStep41.setTextSize((int)(40*screenScale));
		tvStep41.setLayoutParams(tutTvParams);
		
		// set layoutParams for tutorial output image
		// create layoutParams programmatically
		ivStep41 = (ImageView) findViewById(R.id.ivStep41);
		bitmapStep = BitmapFactory.decodeResource(getResources(), R.drawable.tut_hologram);
		bitmapStep = Bitmap.createScaledBitmap(bitmapStep, (int)(800*screenScale), (int)(533*screenScale), true);
		ivStep41.setImageBitmap(bitmapStep);
		ivStep41.setLayoutParams(tutImgParams);

		TextView tvTips = (TextView) findViewById(R.id.tvTips);
		tvTips.setTextSize((int)(40*screenScale));
		tvTips.setLayoutParams(tutTvParams);
		
		// resume banner ad
		myAdManager.onResume();		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(APP_TAG, "onPause TutorialActivity");
		// pause banner ad
		myAdManager.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i(APP_TAG, "onStop TutorialActivity");
		// The ad manager is stopped first; the image cleanup below is independent of it.
		myAdManager.onStop();
		// get Bitmap object from ImageView to clear the bitmap memory
		if (ivTitle != null) {
			// The cast holds because onResume set this image with setImageBitmap. The view is
			// cleared before the bitmap is recycled so it never draws a recycled bitmap.
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) ivTitle.getDrawable();
			ivTitle.setImageBitmap(null);
			ivTitle.setImageDrawable(null);
			ivTitle = null;
			// Each check guards the next step, so a missing drawable or an already recycled bitmap
			// is skipped without error.
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
		// Same release sequence as for the logo, repeated for each step image.
		if (ivStep21 != null) {
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) ivStep21.getDrawable();
			ivStep21.setImageBitmap(null);
			ivStep21.setImageDrawable(null);
			ivStep21 = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
		if (ivStep22 != null) {
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) ivStep22.getDrawable();
			ivStep22.setImageBitmap(null);
			ivStep22.setImageDrawable(null);
			ivStep22 = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
		if (ivStep31 != null) {
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) ivStep31.getDrawable();
			ivStep31.setImageBitmap(null);
			ivStep31.setImageDrawable(null);
			ivStep31 = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
		if (ivStep41 != null) {
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) ivStep41.getDrawable();
			ivStep41.setImageBitmap(null);
			ivStep41.setImageDrawable(null);
			ivStep41 = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(APP_TAG, "onDestroy TutorialActivity");
		// The ad manager gets its destroy call after the activity's own teardown.
		myAdManager.onDestroy();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(APP_TAG, "onSaveInstanceState TutorialActivity");
		// Ad state is written into the same bundle the activity saves.
		myAdManager.onSaveInstanceState(outState);
	}
	  
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(APP_TAG, "onRestoreInstanceState TutorialActivity");
		// The ad manager reads its state before super restores the view hierarchy.
		myAdManager.onRestoreInstanceState(savedInstanceState);
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	// inflate items from menu resource
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    // Returning true makes the inflated menu visible.
	    inflater.inflate(R.menu.defaultmenu, menu);
	    return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Ids not matched below fall through and still return true.
	    switch (item.getItemId()) {
		case (R.id.menu_sharefriends):
			// open chooser to share the app link
			Intent intentShare = new Intent(Intent.ACTION_SEND);
			intentShare.setType("text/plain");
			intentShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject));
			intentShare.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_sharelink));
			startActivity(Intent.createChooser(intentShare, getResources().getString(R.string.share_via)));
			break;		
			
		case (R.id.menu_moreapps):
			// show more apps
			Intent intentMoreApps = new Intent(this, MoreGamesActivity.class);
			startActivity(intentMoreApps);
			break;
			
		case (R.id.menu_rateapp):
			// start market app to rate our application
			Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_marketlink)));
			startActivity(intentMarket);
			break;
					
		} // end of switch (item.getItemId())
	    return true;
	}		
}
