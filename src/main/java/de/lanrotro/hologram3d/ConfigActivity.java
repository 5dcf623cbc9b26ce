/*
 * Lets the user set two persisted display settings in the "app_prefs" preferences: an integer
 * width under cfgDisplayWidth and a scale factor under cfgDisplayScale. onResume reads both, sizes
 * all views against a 1080px-wide design, draws a preview block for the scale, and installs the
 * click listeners. Each accepted change is written to the preferences immediately, and the scale
 * buttons also redraw the block and the percent label. onStop recycles the title and block
 * bitmaps. Ad handling mirrors the about screen, except only ad slots 0 and 1 are enabled.
 */
package de.lanrotro.hologram3d;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanrotro.hologram3d.helper.MyAdManager;

public class ConfigActivity extends Activity {

	private static final String APP_TAG = "de.lanrotro.hologram3d";
	/**
	 * Kept in a field so onStop can recycle it. The same bitmap is also reached through ivTitle,
	 * which is why the later recycle checks isRecycled first.
	 */
	private Bitmap logoBitmap = null;
	private ImageView ivTitle = null;
	private EditText etScreenWidth = null;
	private ImageView ivSizeBlock = null;
	private Button btLarger;
	private Button btSmaller;
	private TextView tvScale = null;
	/**
	 * Both colours are parsed with Color.parseColor, but only the border colour is used in
	 * drawSizeBlock.
	 */
	private final String colorSizeBlockBorder = "#FFFFFF";
	private final String colorSizeBlockBackground = "#000000";
	
	private DisplayMetrics displayMetrics;
	private int screenHeightPx;
	private int screenWidthPx;
	private float screenScale;
	
	/**
	 * A value of 0 is shown as an empty input field. It is replaced from the preferences on every
	 * resume.
	 */
	private int displayWidth = 0;
	/**
	 * Both buttons change this in steps of 0.005. Smaller acts only while it is above 0.21 and
	 * Larger only while it is below 1, so the last step can pass either bound by up to 0.005.
	 */
	private float scaleFactor = 1;
	
    private MyAdManager myAdManager = new MyAdManager(this);
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(APP_TAG, "onCreate ConfigActivity");
	   	requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	setContentView(R.layout.config_activity);

	    // AdManager
	    myAdManager.initAdTypes[0] = true;
	    myAdManager.initAdTypes[1] = true;
	    myAdManager.onCreate();
	    myAdManager.loadAd(0);
	    myAdManager.loadAd(1, 3250, 15);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(APP_TAG, "onResume ConfigActivity");
		
		// UI-stuff
		displayMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	screenWidthPx = displayMetrics.widthPixels;
    	screenHeightPx = displayMetrics.heightPixels;
    	// sizes are designed for a 1080px wide screen
    	screenScale = ((float)screenWidthPx/1080.0F);
    	
    	SharedPreferences settings = getSharedPreferences("app_prefs", MODE_PRIVATE);
		// Falls back to 60 when no width has been saved yet.
		displayWidth = settings.getInt("cfgDisplayWidth", 60);
		
		scaleFactor = settings.getFloat("cfgDisplayScale", 1.0F);
		
		ivTitle = (ImageView)findViewById(R.id.ivTitle);

		LinearLayout.LayoutParams lpLogo = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);		
		lpLogo.setMargins(0, (int)(72.0F*screenScale), 0, (int)(80.0F*screenScale));
		lpLogo.gravity = Gravity.CENTER_HORIZONTAL;
    	logoBitmap = Bitmap.createScaledBitmap(
    		BitmapFactory.decodeResource(getResources(), R.drawable.title),
    		(int)(960.0F*screenScale),
    		(int)(330.0F*screenScale), true);
    	ivTitle.setImageBitmap(logoBitmap);
    	ivTitle.setLayoutParams(lpLogo);
    	
		LinearLayout.LayoutParams lpLinearLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);    	
		lpLinearLayout.gravity = Gravity.CENTER;
		lpLinearLayout.setMargins(0, 0, 0, (int)(64.0F*screenScale));		

		// -------------- Screenwidth --------------
		LinearLayout llScreenWidth = (LinearLayout)findViewById(R.id.llScreenWidth);
		llScreenWidth.setLayoutParams(lpLinearLayout);
		
		LinearLayout.LayoutParams lpScreenWidth = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);    	
		lpScreenWidth.gravity = Gravity.CENTER;
		lpScreenWidth.setMargins(0, 0, 0, (int)(18.0F*screenScale));	
		// textview
		TextView tvScreenWidth = (TextView)findViewById(R.id.tvScreenWidth);
		tvScreenWidth.setTextSize((int)(56.0F*screenScale));
		tvScreenWidth.setLayoutParams(lpScreenWidth);
		
		LinearLayout llScreenWidthText = (LinearLayout)findViewById(R.id.llScreenWidthText);
		llScreenWidthText.setLayoutParams(lpScreenWidth);
		// textview
		TextView tvScreenWidthMM = (TextView)findViewById(R.id.tvScreenWidthMM);
		tvScreenWidthMM.setTextSize((int)(32.0F*screenScale));
		
		// edittext
		etScreenWidth = (EditText)findViewById(R.id.etScreenWidth);
		etScreenWidth.setTextSize((int)(52.0F*screenScale));
		// A stored 0 is shown as an empty field rather than "0".
		etScreenWidth.setText( displayWidth==0?"":Integer.toString(displayWidth) );
		
		// button		
		Button btSaveScreenWidth = (Button) findViewById(R.id.btSaveScreenWidth);
		btSaveScreenWidth.setTextSize((int)(52.0F*screenScale));
		btSaveScreenWidth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get EditText-value and make him an Integer
				int etScreenWidthValue;
				try{
					// Every non-digit is removed first, so "60 mm" parses as 60. An empty result,
					// or a digit string too long for an int, throws NumberFormatException and
					// becomes 0.
					etScreenWidthValue = Integer.parseInt( etScreenWidth.getText().toString().replaceAll("[\\D]", "") );
				} catch(NumberFormatException nfe) {
					Log.d(APP_TAG,"screenwidth-input is not an integer");
					etScreenWidthValue = 0;
				}
				
				// check if value is not zero and is different from already saved value
				if (etScreenWidthValue != 0 && etScreenWidthValue != displayWidth) {
					displayWidth = etScreenWidthValue;
					// and show cleaned value in EditText
					etScreenWidth.setText(Integer.toString(displayWidth));	
					
					// save to sharedPrefs
					SharedPreferences settings = getSharedPreferences("app_prefs", MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = settings.edit();
					prefEditor.putInt("cfgDisplayWidth", displayWidth);
					// apply() commits to memory at once and writes to storage in the background.
					prefEditor.apply();				
				}
			}
		});
		
		
		// -------------- Scalefactor --------------
		// textview		
		TextView tvScalefactor = (TextView)findViewById(R.id.tvScalefactor);
		tvScalefactor.setTextSize((int)(52.0F*screenScale));
		tvScalefactor.setLayoutParams(lpScreenWidth);

		LinearLayout.LayoutParams lpScalefactor = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);    	
		lpScalefactor.gravity = Gravity.CENTER;
		lpScalefactor.setMargins((int)(52.0F*screenScale), 0, (int)(52.0F*screenScale), (int)(64.0F*screenScale));		
		
		// textview		
		TextView tvScalefactorDesc = (TextView)findViewById(R.id.tvScalefactorDesc);
		tvScalefactorDesc.setTextSize((int)(32.0F*screenScale));
		tvScalefactorDesc.setLayoutParams(lpScalefactor);
		
		// Adjust magins of sizeblock-linearlayout
		LinearLayout llSizeBlock = (LinearLayout) findViewById(R.id.llSizeBlock);
		llSizeBlock.setLayoutParams(lpLinearLayout);
		
		//Draw SizeBlock-Rectangle
		ivSizeBlock = (ImageView) findViewById(R.id.ivSizeBlock);
		// The block is the screen width times the scale, with a height of one sixth of that. For
		// example, 1080px at 0.75 gives 810x135.
		int blockWidth = (int)(screenWidthPx * scaleFactor);
		int blockHeight = blockWidth/6;
		ivSizeBlock.setImageBitmap(drawSizeBlock(blockWidth, blockHeight));
		
		tvScale = (TextView) findViewById(R.id.tvScale);
		LinearLayout.LayoutParams lpScale = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);    	
		lpScale.setMargins((int)(56.0F*screenScale), 0, (int)(56.0F*screenScale), 0);		
		tvScale.setLayoutParams(lpScale);
		tvScale.setTextSize((int)(62.0F*screenScale));
		// The int cast truncates the percentage, so 0.75 shows "75 %" and any fraction of a
		// percent is dropped.
		tvScale.setText( Integer.toString((int)(scaleFactor*100))+" %" );
		
		//Scale-down button
		btSmaller = (Button) findViewById(R.id.btSmaller);
		btSmaller.setTextSize((int)(62.0F*screenScale));
		btSmaller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click redraws a new block bitmap, updates the label and saves the new
				// factor right away.
				if(scaleFactor > 0.21){
					scaleFactor -= 0.005;
					int blockWidth = (int)(screenWidthPx * scaleFactor);
					int blockHeight = blockWidth/6;
					ivSizeBlock.setImageBitmap(drawSizeBlock(blockWidth, blockHeight));
					tvScale.setText( Integer.toString((int)(scaleFactor*100))+" %" );
					
					// save to sharedPrefs
					SharedPreferences settings = getSharedPreferences("app_prefs", MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = settings.edit();
					prefEditor.putFloat("cfgDisplayScale", scaleFactor);
					prefEditor.apply();
				}
			}
		});

		//Scale-up button
		btLarger = (Button) findViewById(R.id.btLarger);
		btLarger.setTextSize((int)(62.0F*screenScale));
		btLarger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(scaleFactor < 1){
					// Mirrors the Smaller button, but with the upper bound 1, so the block can
					// grow to roughly the full screen width.
					scaleFactor += 0.005;
					int blockWidth = (int)(screenWidthPx * scaleFactor);
					int blockHeight = blockWidth/6;
					ivSizeBlock.setImageBitmap(drawSizeBlock(blockWidth, blockHeight));
					tvScale.setText( Integer.toString((int)(scaleFactor*100))+" %" );

					// save to sharedPrefs
					SharedPreferences settings = getSharedPreferences("app_prefs", MODE_PRIVATE);
					SharedPreferences.Editor prefEditor = settings.edit();
					prefEditor.putFloat("cfgDisplayScale", scaleFactor);
					prefEditor.apply();
				}
			}
		});

		
		myAdManager.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(APP_TAG, "onPause ConfigActivity");

	    myAdManager.onPause();
		
	}

	@Override
	public void onStop() {
		Log.i(APP_TAG, "onStop ConfigActivity");
	    super.onStop();
	    // The ad manager is stopped before any bitmaps are released.
	    myAdManager.onStop();
	    
	    // UI-stuff
    	if (ivTitle != null){
    	 	// Uses the same release order as the title in AboutActivity: the view reference is
    	 	// cleared before recycling, and the field is set to null so a repeated onStop skips
    	 	// this block.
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
    	if (ivSizeBlock != null){
    	 	// Releases the current size-block bitmap, which is the most recent one set by onResume
    	 	// or a scale button.
    	 	BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) ivSizeBlock.getDrawable();
    	 	ivSizeBlock.setImageBitmap(null);
    	 	ivSizeBlock.setImageDrawable(null);
	    	ivSizeBlock = null;

	    	if (tmpBitmapDrawable != null){
	    		Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
	    		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
	    			tmpBitmap.recycle();
	    		}
		    }
    	}	    
    	if (logoBitmap != null){
    		// ivTitle's drawable was already recycled above when it held this bitmap, so this
    		// check stops a second recycle.
    		if (!logoBitmap.isRecycled()) {
    			logoBitmap.recycle();
    		}
		    logoBitmap = null;  		
    	}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(APP_TAG, "onSaveInstanceState ConfigActivity");
		myAdManager.onSaveInstanceState(outState);
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(APP_TAG, "onRestoreInstanceState ConfigActivity");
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
	
	/**
	 * Draws a white measuring graphic: horizontal arrows from each edge toward a centred square of
	 * side height, plus a vertical bar at both ends. The bitmap height is always screenWidthPx/6,
	 * the block height at scale 1, so the square shrinks inside a band of constant height. Offsets
	 * of lineSize/2 keep the 4px strokes, which are centred on their paths, inside the bitmap. For
	 * example, width 810, height 135 and screen 1080 give a bitmap of 810x180. The square runs
	 * from x 340 to 470 and y 25 to 155, and the arrows run at y 88, since width/2 and height/2
	 * use integer division.
	 */
	private Bitmap drawSizeBlock(int width, int height){
		float lineSize = 4;  
		Bitmap bitmap = Bitmap
				.createBitmap(width, screenWidthPx/6, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		
		// draw arrows
		paint.setColor(Color.parseColor(colorSizeBlockBorder));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineSize);
		canvas.drawLine(0, bitmap.getHeight()/2-lineSize/2, width/2-height/2, bitmap.getHeight()/2-lineSize/2, paint);
		canvas.drawLine(width/2+height/2, bitmap.getHeight()/2-lineSize/2, width, bitmap.getHeight()/2-lineSize/2, paint);
		canvas.drawLine(lineSize/2, 0, lineSize/2, bitmap.getHeight(), paint);
		canvas.drawLine(width-lineSize/2, 0, width-lineSize/2, bitmap.getHeight(), paint);
		

		// draw box
		canvas.drawRect(new RectF(width/2-height/2+lineSize/2, bitmap.getHeight()/2-height/2+lineSize/2, width/2+height/2-lineSize/2, bitmap.getHeight()/2+height/2-lineSize/2), paint);

		return bitmap;
	}
	

}
