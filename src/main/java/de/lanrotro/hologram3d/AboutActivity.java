/*
 * Shows the about screen and keeps its ad manager in step with the activity lifecycle. onCreate
 * sets a title-less layout, enables ad slots 0 to 2 before calling the manager's onCreate, and
 * loads slots 0 and 1. Every resume measures the screen again and sizes the title image, its
 * margins and the text relative to a 1080px-wide design. onStop releases the title bitmap. The
 * options menu offers share, more apps and rate actions, and Back loads slot 2 before finishing.
 */
package de.lanrotro.hologram3d;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanrotro.hologram3d.helper.MyAdManager;

public class AboutActivity extends Activity {

	private static final String APP_TAG = "de.lanrotro.hologram3d";
	private ImageView ivTitle = null;
	
	private DisplayMetrics displayMetrics;
	private int screenHeightPx;
	private int screenWidthPx;
	private float screenScale;
	
    /**
     * Built with this activity at construction time. Each lifecycle callback below forwards to it,
     * so its calls follow the activity's own order.
     */
    private MyAdManager myAdManager = new MyAdManager(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(APP_TAG, "onCreate AboutActivity");
	   	// Must come before setContentView, because Android rejects window feature requests once
	   	// content has been set.
	   	requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	setContentView(R.layout.about_activity);

	    // AdManager
	    myAdManager.initAdTypes[0] = true;
	    // The slot flags are set before myAdManager.onCreate() so it sees them. Slot 2 is only
	    // loaded later, from the Back key handler.
	    myAdManager.initAdTypes[1] = true;
	    myAdManager.initAdTypes[2] = true;
	    myAdManager.onCreate();
	    myAdManager.loadAd(0);
	    myAdManager.loadAd(1, 1250, 0);
	}

	@Override
	public void onResume() {
	    super.onResume();
		Log.i(APP_TAG, "onResume AboutActivity");
		
		// UI-stuff
		displayMetrics = new DisplayMetrics();
    	// Measured on every resume rather than once, so a changed display size is picked up. For
    	// example, at 720px wide screenScale is 0.667, giving a 640x220 logo, margins of 48 and
    	// 53, and text size 32.
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	screenWidthPx = displayMetrics.widthPixels;
    	screenHeightPx = displayMetrics.heightPixels;
    	// sizes are designed for a 1080px wide screen
    	screenScale = ((float)screenWidthPx/1080.0F);
    	
		ivTitle = (ImageView)findViewById(R.id.ivTitle);
		LinearLayout.LayoutParams lpLogo = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpLogo.setMargins(0, (int)(72.0F*screenScale), 0, (int)(80.0F*screenScale));
		lpLogo.gravity = Gravity.CENTER_HORIZONTAL;
		// The resource is decoded at full size and then scaled. The scaled bitmap is the one
		// onStop later recycles through the ImageView.
		Bitmap logoBitmap = Bitmap.createScaledBitmap(
			BitmapFactory.decodeResource(getResources(), R.drawable.title),
			(int)(960.0F*screenScale),
			(int)(330.0F*screenScale), true);
		ivTitle.setImageBitmap(logoBitmap);
		ivTitle.setLayoutParams(lpLogo);

		// textview
		TextView tvAbout = (TextView)findViewById(R.id.tvAbout);
		// A plain float passed to setTextSize is read as sp. The int cast truncates, so 48 × 0.667
		// becomes 32.
		tvAbout.setTextSize((int)(48.0F*screenScale));
		
		myAdManager.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(APP_TAG, "onPause AboutActivity");
	    myAdManager.onPause();
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  Log.i(APP_TAG, "onStop AboutActivity");
	  // The view's reference is cleared before recycling so it never draws a recycled bitmap.
	  // Setting ivTitle to null makes a repeated onStop skip this block, and the next onResume
	  // looks the view up again.
	  myAdManager.onStop();

	  // UI-stuff
	  if (ivTitle != null){
	  	BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) ivTitle.getDrawable();
	  	ivTitle.setImageBitmap(null);
	  	ivTitle.setImageDrawable(null);
	  	ivTitle = null;

	  	if (tmpBitmapDrawable != null){
	  		Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
	  		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
	  			tmpBitmap.recycle();
	  		}
	      }
	  }	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(APP_TAG, "onSaveInstanceState AboutActivity");
		myAdManager.onSaveInstanceState(outState);
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(APP_TAG, "onRestoreInstanceState AboutActivity");
	    // The ad manager restores its saved state before the superclass restores the view
	    // hierarchy.
	    myAdManager.onRestoreInstanceState(savedInstanceState);
	    super.onRestoreInstanceState(savedInstanceState);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.defaultmenu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent;
		// Any other item id falls through and the method still reports the selection as handled.
		switch (item.getItemId()) {
	       case R.id.menu_sharefriends:
	    	   intent = new Intent(android.content.Intent.ACTION_SEND);
	    	   intent.setType("text/plain");
	    	   intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject));
	    	   intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.app_sharelink));
	    	   startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
	    	   break;
	       case R.id.menu_moreapps:
	    	   intent = new Intent(this, MoreGamesActivity.class);
	           startActivity(intent);
	           break;
	       case R.id.menu_rateapp:
	    	   intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_marketlink)));
	    	   startActivity(intent);
	    	   break;
	    }
	    return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back is intercepted: ad slot 2 is loaded and then the activity finishes. Every other
	    	// key goes to the default handling.
	    	myAdManager.loadAd(2);
	    	finish();
	    	return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}	
}
