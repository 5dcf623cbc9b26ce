/*
 * Shows a web page, whose address comes from a string resource, in a full-window WebView, and
 * falls back to a bundled offline page with a toast when loading fails. Every lifecycle callback
 * is forwarded to a MyAdManager instance after the matching super call, except restore, where the
 * manager runs first. The boolean QuitApp extra, read once in onCreate, decides whether ad slot 2
 * is loaded at creation or only when the back key closes the screen.
 */
package de.lanrotro.hologram3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.lanrotro.hologram3d.helper.MyAdManager;

public class MoreGamesActivity extends Activity {
	private static final String APP_TAG						= "de.lanrotro.hologram3d";
	private Context context										= this;
	private MyAdManager myAdManager								= new MyAdManager(this);
	/**
	 * Taken from the QuitApp extra; it stays false when the intent has no extras, and then the
	 * back key loads ad slot 2 and finishes the activity.
	 */
	private boolean isQuitApp									= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        Log.i(APP_TAG, "onCreate MoreGamesActivity");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_activity);
		
        // ads
		myAdManager.initAdTypes[2] = true;
		myAdManager.onCreate();

		// check parameters
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle != null){
			isQuitApp = bundle.getBoolean("QuitApp", false);
		}
		
		// load interstitial
		if (isQuitApp){
			myAdManager.loadAd(2);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
        Log.i(APP_TAG, "onResume MoreGamesActivity");

        // get webview
    	final WebView wvBrowser = (WebView)findViewById(R.id.wvBrowser);
        // do not load new browser for link-clicks
    	wvBrowser.setWebViewClient(new WebViewClient() {
    		@Override
    	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(APP_TAG, "webview-error: "+errorCode);
                // show in offline mode
    	        view.loadUrl("file:///android_asset/html/offline.html");
    	    	Toast.makeText(context, getResources().getString(R.string.app_moreappsbydeveloper_offline), Toast.LENGTH_LONG).show();
    	    }   
    	});	
    	// set zoom and scrollbar
    	wvBrowser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    	wvBrowser.getSettings().setJavaScriptEnabled(true);
    	wvBrowser.getSettings().setSupportMultipleWindows(false);
    	wvBrowser.getSettings().setSupportZoom(false);
    	wvBrowser.setScrollbarFadingEnabled(true);
    	wvBrowser.setVerticalScrollBarEnabled(false);
    	// load other games
   		wvBrowser.loadUrl(getResources().getString(R.string.app_moreappsbydeveloper));

		// ads
		myAdManager.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
        Log.i(APP_TAG, "onPause MoreGamesActivity");

        // ads
    	myAdManager.onPause();
	}
	
	@Override
	protected void onStop () {
		super.onStop ();
        Log.i(APP_TAG, "onStop MoreGamesActivity");

        // ads
		myAdManager.onStop();
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy ();
        Log.i(APP_TAG, "onDestroy MoreGamesActivity");

		//ads
		myAdManager.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        Log.i(APP_TAG, "onSaveInstanceState MoreGamesActivity");

		// ads
		myAdManager.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        Log.i(APP_TAG, "onRestoreInstanceState MoreGamesActivity");
		myAdManager.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the screen was not opened with QuitApp, back loads ad slot 2 and finishes the
		// activity itself; with QuitApp set, slot 2 was already loaded in onCreate and the key
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isQuitApp){
			//load ads
			myAdManager.loadAd(2);
			finish();
			return false;
		}
    	else
    		return super.onKeyDown(keyCode, event);
	}

}
