package de.lanrotro.hologram3d.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import de.lanrotro.hologram3d.R;

/**
 * Asks the developer's server for news of a new app and offers it in a dialog. The answer is a
 * JSON object {"time": seconds since the epoch, "title", "message", "link"}. It is shown only when
 * its time is later than appLastNewMsg, and every answer that could be read stores appLastNewMsg,
 * so MainActivity waits a day before the next check.
 */
public class MyNewAppsChecker {

	private static final String APP_TAG = "de.lanrotro.hologram3d";
	private Activity activity;

	public MyNewAppsChecker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Fetches the url off the main thread. A failed request or an answer that is not such JSON is
	 * only logged.
	 */
	public void doRequest(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject news = new JSONObject(fetch(url));
					final String title = news.getString("title");
					final String message = news.getString("message");
					final String link = news.getString("link");
					int newsTime = news.getInt("time");

					SharedPreferences prefs = activity.getSharedPreferences("app_prefs",
							Context.MODE_PRIVATE);
					int prefsLastNewMsg = prefs.getInt("appLastNewMsg", 0);
					prefs.edit().putInt("appLastNewMsg",
							(int) (System.currentTimeMillis() / 1000)).apply();

					if (newsTime > prefsLastNewMsg) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showNewApp(title, message, link);
							}
						});
					}
				} catch (Exception e) {
					Log.e(APP_TAG, "MyNewAppsChecker.doRequest: " + e);
				}
			}
		}).start();
	}

	private String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private void showNewApp(String title, String message, final String link) {
		// A screen destroyed meanwhile, for example by a rotation, can no longer show a dialog.
		if (activity.isFinishing()
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()))
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(
				activity.getResources().getString(R.string.dialog_button_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(
				activity.getResources().getString(R.string.dialog_button_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
}
