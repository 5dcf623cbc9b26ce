/*
 * Plays one of six looping raw video clips, chosen by the Hologram intent extra, in a centred
 * square whose side is the shorter screen side times a stored scale. A tap on the layout or the
 * player calls touchPlayerAction, which starts the clip after a one-second guard or stops it if it
 * is playing. While stopped, the player shows a bitmap with an X marking its area, and the ad
 * banner is shown; during playback both are removed. The VideoView is released and set to null in
 * onStop and looked up again in onResume, so every use checks it for null.
 */
package de.lanrotro.hologram3d;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import de.lanrotro.hologram3d.helper.MyAdManager;

public class PlayerActivity extends Activity {
	private static final String APP_TAG						= "de.lanrotro.hologram3d";
	private final String colorSizeBitmapBorder				= "#EFEFEF";
	/**
	 * Wall-clock time in whole seconds of the last start or resume; touchPlayerAction compares
	 * against it to ignore a start within the same second.
	 */
	private int timeLast									= 0;
	private DisplayMetrics displayMetrics;
	private int screenWidthPx 								= 0;
	private int screenHeightPx								= 0;
	private float screenScale								= 0;
	private VideoView vvPlayer								= null;
	private BitmapDrawable drawSizeDrawable					= null;
	private String hologramFile								= null;
	private MyAdManager myAdManager							= new MyAdManager(this);
	/**
	 * Window flags and the no-title feature are applied before super.onCreate and setContentView,
	 * since a feature request must come before content is added; the screen is kept on for
	 * playback. Ad slot 0 is enabled and loaded once here, not on every resume.
	 */
	@SuppressWarnings("deprecation")

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// maximize & hide actionbar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onCreate(savedInstanceState);
        Log.i(APP_TAG, "onCreate PlayerActivity");
        setContentView(R.layout.player_activity);

        // ads
		myAdManager.initAdTypes[0] = true;
		myAdManager.onCreate();
		myAdManager.loadAd(0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume(){
		super.onResume();
        Log.i(APP_TAG, "onResume PlayerActivity");
		// Resetting this here means a tap in the same second as resuming does not start the video.
		timeLast = (int) (System.currentTimeMillis()/1000L);

		// get display params
		displayMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidthPx = displayMetrics.widthPixels;
		screenHeightPx = displayMetrics.heightPixels;
		// Ratio of the display width to 1080 pixels, e.g. a 720-pixel-wide display gives about
		// 0.667.
		screenScale = (float)screenWidthPx / 1080;

		// general preferences
		SharedPreferences preferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
		// Multiplier for the player side, read from the app_prefs store; the default 1 makes the
		// player span the full shorter side.
		float scaleFactor = preferences.getFloat("cfgDisplayScale", 1);

		// check given parameters
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if (bundle!=null){
			// Builds an android.resource URI from the package name and the raw resource id. A
			// missing Hologram value or one outside 1 to 6 falls back to hologram_01, and the path
			// is only set when the intent has extras.
			hologramFile = "android.resource://"+getPackageName()+"/";
			switch (bundle.getInt("Hologram", 1)) {
				case 1:
					hologramFile += R.raw.hologram_01;
					break;
				case 2:
					hologramFile += R.raw.hologram_02;
					break;
				case 3:
					hologramFile += R.raw.hologram_03;
					break;
				case 4:
					hologramFile += R.raw.hologram_04;
					break;
				case 5:
					hologramFile += R.raw.hologram_05;
					break;
				case 6:
					hologramFile += R.raw.hologram_06;
					break;
				default:
					hologramFile += R.raw.hologram_01;
					break;
			}
		}

		// set player on display
    	vvPlayer = (VideoView) findViewById(R.id.vvPlayer);
      	LinearLayout.LayoutParams lpPlayer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      	// The player is a square sized from the shorter side times the scale, e.g. 1920x1080 with
      	// scale 0.8 gives 864x864, so it fits in either orientation.
      	if (screenWidthPx>screenHeightPx) {
            lpPlayer.height=(int)(screenHeightPx * scaleFactor);
      		lpPlayer.width=(int)(screenHeightPx * scaleFactor);
      	} else {
      		lpPlayer.width=(int)(screenWidthPx * scaleFactor);
            lpPlayer.height=(int)(screenWidthPx * scaleFactor);     		
      	}
      	lpPlayer.gravity = Gravity.CENTER;
      	vvPlayer.setLayoutParams(lpPlayer);
      	// set hologram for repeat
      	vvPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
    		@Override    
      		public void onPrepared(MediaPlayer mp) {    
    			mp.setLooping(true);    
      		}    
        });
      	// set drawing size & place in background
      	drawSizeDrawable = new BitmapDrawable(getResources(), drawSizeBitmap(lpPlayer.width, lpPlayer.height));
      	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      		vvPlayer.setBackground(drawSizeDrawable);
      	} else {
      		vvPlayer.setBackgroundDrawable(drawSizeDrawable);
      	}

      	// play/pause hologram with click
      	LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
      	// Taps on the surrounding layout and on the player both toggle playback, so the whole
      	// screen acts as the control.
      	llMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				touchPlayerAction();
			}
      	});

      	// play/pause hologram with click
      	vvPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				touchPlayerAction();
			}
      	});

      	// tip to user
      	Toast.makeText(PlayerActivity.this, this.getResources().getString(R.string.player_centerpyramid), Toast.LENGTH_SHORT).show();

        // ads
    	myAdManager.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
        Log.i(APP_TAG, "onPause PlayerActivity");

        // ads
    	myAdManager.onPause();
	}
	
	@Override
	public void onStop(){
		super.onStop();
        Log.i(APP_TAG, "onStop MainActivity");

        // ads
    	myAdManager.onStop();

    	// VideoView Behandlung
		if (vvPlayer!=null) {
	    	if (vvPlayer.isPlaying()) vvPlayer.stopPlayback();
	    	vvPlayer.suspend();
			vvPlayer = null;
		}
	}

	@Override
	protected void onDestroy () {
		super.onDestroy ();
        Log.i(APP_TAG, "onDestroy PlayerActivity");

		//ads
		myAdManager.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        Log.i(APP_TAG, "onSaveInstanceState AboutActivity");

		// ads
		myAdManager.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        Log.i(APP_TAG, "onRestoreInstanceState AboutActivity");
		myAdManager.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Starts the clip when it is not playing and a whole-second boundary has passed since
	 * timeLast, e.g. timeLast 100 with now 100 is ignored while now 101 starts; otherwise it stops
	 * the clip if it is playing. Starting sets the URI anew because stopPlayback releases the
	 * earlier media.
	 */
	private void touchPlayerAction() {
		if (vvPlayer!=null){
			if (!vvPlayer.isPlaying() && timeLast+1<=(int) (System.currentTimeMillis()/1000L)) {
      			timeLast = (int) (System.currentTimeMillis()/1000L);
      			Log.d(APP_TAG, "start playing");
      			// instantiate & configure player
  				vvPlayer.setVideoURI(Uri.parse(hologramFile));
  				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
  		      		// The guide background is cleared so only the video shows, and the ad banner
  		      		// is hidden for the time the clip plays.
  		      		vvPlayer.setBackground(null);
  		      	} else {
  		      		vvPlayer.setBackgroundDrawable(null);
  		      	}
  				Toast.makeText(PlayerActivity.this, this.getResources().getString(R.string.player_taptopause), Toast.LENGTH_SHORT).show();
   				// stop ad-banner
  				if (myAdManager!=null) myAdManager.hideBanner();
  				// finally start playing
  				vvPlayer.start();
      		}
			else {
				if (vvPlayer.isPlaying()) {
					vvPlayer.stopPlayback();
					// After stopping, the size guide returns as background, and the banner comes
					// back only if ad slot 0 was enabled.
					if (drawSizeDrawable!=null) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				      		vvPlayer.setBackground(drawSizeDrawable);
				      	} else {
				      		vvPlayer.setBackgroundDrawable(drawSizeDrawable);
				      	}
					}
	    	      	// start ad-banner
	    	      	if (myAdManager!=null && myAdManager.initAdTypes[0]) myAdManager.showBanner();
					// tip to user
					Toast.makeText(PlayerActivity.this, this.getResources().getString(R.string.player_taptoresume), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the clip plays stops it instead of leaving the screen; in every other case
		// the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && vvPlayer!=null && vvPlayer.isPlaying()) {
			touchPlayerAction();
			return false;
		}
    	else
    		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.player, menu);
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that match no case fall through, yet the method still reports the selection as
        // handled.
        switch (item.getItemId()) {
	        case R.id.menu_rateapp:
	        {
    	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getResources().getString(R.string.app_marketlink)));
        		startActivity(intent);
        		break;	
	        }
	        case R.id.menu_sharefriends:
	        {
	        	String subject = this.getResources().getString(R.string.share_app_subject);
	        	String text = this.getResources().getString(R.string.app_sharelink);
	        	Intent sintent = new Intent(Intent.ACTION_SEND);
	        	sintent.setType("text/plain");
	        	sintent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        	sintent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	        	startActivity(Intent.createChooser(sintent, this.getResources().getString(R.string.share_via)));
	        	break;
	        }
	        case R.id.menu_moreapps:
	        {
	    		Intent intent = new Intent(PlayerActivity.this, MoreGamesActivity.class);
        		startActivity(intent);
        		break;	
	        }
	        case R.id.menu_config:
	        {
        		Intent intent = new Intent(this, ConfigActivity.class);
        		startActivity(intent);
        		break;	
	        }
        }
        return true;
    }

    /**
     * Returns a transparent ARGB bitmap of the given size with two 2-pixel lines from corner to
     * corner, forming an X that crosses at the player centre. A width or height of 0, e.g. from a
     * stored scale of 0, is rejected by Bitmap.createBitmap.
     */
    private Bitmap drawSizeBitmap(int width, int height){
    	float thickLine = 2;
    	Bitmap	srcBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(srcBitmap);
    	Paint paint = new Paint();
    	paint.setColor(Color.parseColor(colorSizeBitmapBorder));
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setStrokeWidth(thickLine);
    	canvas.drawLine(0, 0, width, height, paint);
    	canvas.drawLine(0, height, width, 0, paint);
    	return (srcBitmap);
    }
}
