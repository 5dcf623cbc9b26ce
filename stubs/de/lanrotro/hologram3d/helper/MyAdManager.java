/*
 * Stand-in for the ad network that MyAdManager fronts in the published app. It shows no ad and
 * calls no network: it logs each call and keeps which ad types were asked for and whether the
 * banner is shown, so that the activities' calls can be followed.
 */
package de.lanrotro.hologram3d.helper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class MyAdManager {

	private static final String APP_TAG = "de.lanrotro.hologram3d";
	private Activity activity;

	/**
	 * Ad types: 0 banner, 1 delayed interstitial, 2 interstitial when leaving.
	 */
	public boolean[] initAdTypes = new boolean[3];
	/**
	 * How often each ad type was asked for with loadAd.
	 */
	public int[] loadedAds = new int[3];
	public boolean bannerShown = false;

	public MyAdManager(Activity activity) {
		this.activity = activity;
	}

	private void log(String call) {
		Log.d(APP_TAG, "MyAdManager (stand-in) " + call + " for "
				+ activity.getClass().getSimpleName());
	}

	public void onCreate() {
		log("onCreate");
	}

	public void loadAd(int type) {
		loadAd(type, 0, 0);
	}

	public void loadAd(int type, int delay, int chance) {
		log("loadAd " + type + " delay " + delay + " chance " + chance);
		if (!initAdTypes[type])
			return;
		loadedAds[type]++;
		if (type == 0)
			bannerShown = true;
	}

	public void showBanner() {
		log("showBanner");
		bannerShown = initAdTypes[0];
	}

	public void hideBanner() {
		log("hideBanner");
		bannerShown = false;
	}

	public void onResume() {
		log("onResume");
	}

	public void onPause() {
		log("onPause");
	}

	public void onStop() {
		log("onStop");
	}

	public void onDestroy() {
		log("onDestroy");
	}

	public void onSaveInstanceState(Bundle outState) {
		log("onSaveInstanceState");
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		log("onRestoreInstanceState");
	}
}
