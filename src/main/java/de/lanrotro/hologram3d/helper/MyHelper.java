package de.lanrotro.hologram3d.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small helpers shared by the activities.
 */
public class MyHelper {

	private Context context;

	public MyHelper(Context context) {
		this.context = context;
	}

	/**
	 * True when the device has a network connection that is connected or connecting.
	 */
	@SuppressWarnings("deprecation")
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
}
