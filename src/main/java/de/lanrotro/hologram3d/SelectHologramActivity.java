/*
 * Shows a title image and six hologram buttons, and starts PlayerActivity with the chosen number
 * when one is tapped. All sizes are designed for a 1080 px wide screen and multiplied by a scale
 * taken from the real width. Views, bitmaps and listeners are built in onResume, and onStop
 * recycles those bitmaps and nulls the fields, so each return to the screen rebuilds them.
 * drawButton renders each button image at runtime, and a touch listener redraws it in pressed or
 * released colors. Every lifecycle callback forwards to the MyAdManager instance.
 */
package de.lanrotro.hologram3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.lanrotro.hologram3d.helper.MyAdManager;

/**
 * This Activity lets the user select one of the holograms to play.
 */
public class SelectHologramActivity extends Activity {


    // LOG
    private static final String APP_TAG = "de.lanrotro.hologram3d";
    /**
     * Whole seconds since the Unix epoch, taken once when the instance is constructed and narrowed
     * to int.
     */
    private final int timeNow = (int) (System.currentTimeMillis() / 1000);
    // GLOBALS
    private DisplayMetrics displayMetrics;          // get display size, etc.
    private int screenWidthPx;                      // get display width
    private int screenHeightPx;                     // get display height
    /**
     * screenWidthPx / 1080, so 1.0 on a 1080 px wide display and about 0.667 on a 720 px one;
     * every pixel size below is multiplied by it.
     */
    private float screenScale;                      // get scale factor
    /**
     * Loaded in onResume from the app assets; if loading throws, it becomes Typeface.DEFAULT, so
     * drawButton always has a typeface to set.
     */
    private Typeface tfBaseRegular;                 // Typeface Roboto-Regular
    // START LAYOUT CONFIG VARIABLES //
    private String  layoutButtonUpColor =           "#78909C",
                    layoutButtonDownColor =         "#ECEFF1",
                    layoutButtonUpBgcolor =         "#36474E",
                    layoutButtonDownBgcolor =       "#455A64";
    // END LAYOUT CONFIG VARIABLES //
    private ImageView ivTitle = null;               // ImageView Title
    /**
     * Reassigned by findViewById in every onResume and set to null in onStop after their bitmaps
     * are recycled.
     */
    private ImageView
            buttonHologram01 = null,
            buttonHologram02 = null,
            buttonHologram03 = null,
            buttonHologram04 = null,
            buttonHologram05 = null,
            buttonHologram06 = null;

    /**
     * The anonymous click listeners use this to build their Intents, because inside them "this"
     * would be the listener and not the Activity.
     */
    private Context context = this;
    /**
     * Built at field initialization with this Activity; each lifecycle callback below forwards to
     * the method of the same name.
     */
    private MyAdManager myAdManager = new MyAdManager(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(APP_TAG, "onCreate SelectHologramActivity");

        // Must run before setContentView, because Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selecthologram_activity);
        // Both flags are set before the manager's onCreate is forwarded, so they are in place when
        // that call runs.
        myAdManager.initAdTypes[0] = true;
        myAdManager.initAdTypes[1] = true;
        myAdManager.onCreate();
        // Called once at creation, while loadAd(1, 1250, 30) runs again on every resume.
        myAdManager.loadAd(0);
    }


    /**
     * All setup lives here rather than in onCreate because onStop recycles the bitmaps and clears
     * the fields; doing it on every resume redraws them after returning from PlayerActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(APP_TAG, "onResume SelectHologramActivity");

        // INITIALIZE DEFAULT GLOBALS //
        // get display width, height, density and scale
        displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the current display's size; it is read again on each resume,
        // so a new width also changes screenScale.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidthPx = displayMetrics.widthPixels;
        screenHeightPx = displayMetrics.heightPixels;
        // The float divisor forces float division. On a 720 px wide screen, 720 / 1080f gives
        // about 0.6667.
        screenScale = screenWidthPx / 1080f;

        try
        {   // set default font Roboto Regular
            // The font is read from assets on each resume; any failure is logged and does not stop
            // the screen from building.
            tfBaseRegular = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
        }
        catch (Exception e)
        {   // if error: Typeface default
            Log.e(APP_TAG, "Typeface.createFromAsset: " + e);
            tfBaseRegular = Typeface.DEFAULT;
        }


        // INIT IMAGEVIEW TITLE //
        ivTitle = (ImageView) findViewById(R.id.ivTitle);
        // set layout params of ivTitle and scale it to fit screen
        LinearLayout.LayoutParams lpLogo = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 72 and 80 design px above and below the title; at scale 0.6667 these become
        // 48 and 53 px after int truncation.
        lpLogo.setMargins(0, (int) (72 * screenScale), 0, (int) (80 * screenScale));
        lpLogo.gravity = Gravity.CENTER_HORIZONTAL;

        // create title bitmap
        Bitmap logoBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.title), (int) (960 * screenScale),
                (int) (330 * screenScale), true);

        // set bitmap to ivTitle
        ivTitle.setImageBitmap(logoBitmap);
        // The title bitmap is 960 x 330 design px, which is 640 x 220 at a 720 px width. It
        // replaces the one recycled in the last onStop.
        ivTitle.setLayoutParams(lpLogo);



        // INIT BUTTONS //
        // find all buttons
        buttonHologram01 = (ImageView) findViewById(R.id.ivButtonHologram01);
        // These ids must exist in selecthologram_activity; a missing one returns null and the
        // setImageBitmap call below would throw.
        buttonHologram02 = (ImageView) findViewById(R.id.ivButtonHologram02);
        buttonHologram03 = (ImageView) findViewById(R.id.ivButtonHologram03);
        buttonHologram04 = (ImageView) findViewById(R.id.ivButtonHologram04);
        buttonHologram05 = (ImageView) findViewById(R.id.ivButtonHologram05);
        buttonHologram06 = (ImageView) findViewById(R.id.ivButtonHologram06);
        // set layout params of all buttons
        LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by all six buttons, so changing it changes them all.
        // The bottom gap is 42 design px, or 28 px at a 720 px width.
        lpButton.setMargins(0, 0, 0, (int)(42 * screenScale));
        lpButton.gravity = Gravity.CENTER_HORIZONTAL;

        // BUTTON 01
        // set bitmap
        buttonHologram01.setImageBitmap(drawButton(getResources().getString(
                R.string.hologram_01), layoutButtonUpColor, layoutButtonUpBgcolor));
        // Starts PlayerActivity with the int extra "Hologram" set to 1; the other buttons pass 2
        // to 6 under the same key.
        buttonHologram01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PlayerActivity.class);
                i.putExtra("Hologram", 1);
                startActivity(i);
            }
        });
        // ACTION_DOWN draws the button in the pressed colors. ACTION_UP and ACTION_CANCEL restore
        // the idle colors, so a press that slides off the button still returns to idle. Each
        // change draws a new bitmap.
        buttonHologram01.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // Compares the raw action without masking; other actions such as ACTION_MOVE fall
                // through and leave the current image.
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                    buttonHologram01.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_01), layoutButtonDownColor, layoutButtonDownBgcolor));
                else if (e.getAction() == MotionEvent.ACTION_UP ||
                        e.getAction() == MotionEvent.ACTION_CANCEL)
                    buttonHologram01.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_01), layoutButtonUpColor, layoutButtonUpBgcolor));

                // return FALSE to let other events being processed, TRUE would consume them!
                return false;
            }
        });
        // set layout params
        buttonHologram01.setLayoutParams(lpButton);

        // BUTTON 02
        // set bitmap
        buttonHologram02.setImageBitmap(drawButton(getResources().getString(
                R.string.hologram_02), layoutButtonUpColor, layoutButtonUpBgcolor));
        buttonHologram02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PlayerActivity.class);
                // Button 02 follows the same pattern as button 01, passing 2 as the hologram
                // number.
                i.putExtra("Hologram", 2);
                startActivity(i);
            }
        });
        // Same pressed and released redraw as button 01, using the hologram_02 text.
        buttonHologram02.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                    buttonHologram02.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_02), layoutButtonDownColor, layoutButtonDownBgcolor));
                else if (e.getAction() == MotionEvent.ACTION_UP ||
                        e.getAction() == MotionEvent.ACTION_CANCEL)
                    buttonHologram02.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_02), layoutButtonUpColor, layoutButtonUpBgcolor));

                // return FALSE to let other events being processed, TRUE would consume them!
                return false;
            }
        });
        // set layout params
        buttonHologram02.setLayoutParams(lpButton);

        // BUTTON 03
        // set bitmap
        buttonHologram03.setImageBitmap(drawButton(getResources().getString(
                R.string.hologram_03), layoutButtonUpColor, layoutButtonUpBgcolor));
        buttonHologram03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PlayerActivity.class);
                i.putExtra("Hologram", 3);
                startActivity(i);
            }
        });
        buttonHologram03.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                    buttonHologram03.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_03), layoutButtonDownColor, layoutButtonDownBgcolor));
                else if (e.getAction() == MotionEvent.ACTION_UP ||
                        e.getAction() == MotionEvent.ACTION_CANCEL)
                    buttonHologram03.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_03), layoutButtonUpColor, layoutButtonUpBgcolor));

                // return FALSE to let other events being processed, TRUE would consume them!
                return false;
            }
        });
        // set layout params
        buttonHologram03.setLayoutParams(lpButton);

        // BUTTON 04
        // set bitmap
        buttonHologram04.setImageBitmap(drawButton(getResources().getString(
                R.string.hologram_04), layoutButtonUpColor, layoutButtonUpBgcolor));
        buttonHologram04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PlayerActivity.class);
                // Button 04 passes 4; the receiver tells the six buttons apart only by this
                // integer.
                i.putExtra("Hologram", 4);
                startActivity(i);
            }
        });
        buttonHologram04.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                    buttonHologram04.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_04), layoutButtonDownColor, layoutButtonDownBgcolor));
                else if (e.getAction() == MotionEvent.ACTION_UP ||
                        e.getAction() == MotionEvent.ACTION_CANCEL)
                    buttonHologram04.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_04), layoutButtonUpColor, layoutButtonUpBgcolor));

                // return FALSE to let other events being processed, TRUE would consume them!
                return false;
            }
        });
        // set layout params
        buttonHologram04.setLayoutParams(lpButton);

        // BUTTON 05
        // set bitmap
        buttonHologram05.setImageBitmap(drawButton(getResources().getString(
                R.string.hologram_05), layoutButtonUpColor, layoutButtonUpBgcolor));
        buttonHologram05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PlayerActivity.class);
                i.putExtra("Hologram", 5);
                startActivity(i);
            }
        });
        buttonHologram05.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                    buttonHologram05.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_05), layoutButtonDownColor, layoutButtonDownBgcolor));
                else if (e.getAction() == MotionEvent.ACTION_UP ||
                        e.getAction() == MotionEvent.ACTION_CANCEL)
                    buttonHologram05.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_05), layoutButtonUpColor, layoutButtonUpBgcolor));

                // return FALSE to let other events being processed, TRUE would consume them!
                return false;
            }
        });
        // set layout params
        buttonHologram05.setLayoutParams(lpButton);

        // BUTTON 06
        // set bitmap
        buttonHologram06.setImageBitmap(drawButton(getResources().getString(
                R.string.hologram_06), layoutButtonUpColor, layoutButtonUpBgcolor));
        buttonHologram06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PlayerActivity.class);
                i.putExtra("Hologram", 6);
                // Button 06 passes 6, the highest value any button sends.
                startActivity(i);
            }
        });
        buttonHologram06.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN)
                    buttonHologram06.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_06), layoutButtonDownColor, layoutButtonDownBgcolor));
                else if (e.getAction() == MotionEvent.ACTION_UP ||
                        e.getAction() == MotionEvent.ACTION_CANCEL)
                    buttonHologram06.setImageBitmap(drawButton(getResources().getString(
                            R.string.hologram_06), layoutButtonUpColor, layoutButtonUpBgcolor));

                // return FALSE to let other events being processed, TRUE would consume them!
                return false;
            }
        });
        // set layout params
        buttonHologram06.setLayoutParams(lpButton);

        // Runs after all views are rebuilt, then the resume is forwarded to the manager.
        myAdManager.loadAd(1, 1250, 30);
        myAdManager.onResume();

    } // END onResume()


    @Override
    public void onPause() {
        super.onPause();
        Log.i(APP_TAG, "onPause SelectHologramActivity");
        // Forwarded after super.onPause, matching the order used in the other callbacks.
        myAdManager.onPause();
    }


    /**
     * Releases the bitmaps drawn in onResume. The null checks let this run safely even if onResume
     * never finished or onStop runs twice.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i(APP_TAG, "onStop SelectHologramActivity");
        myAdManager.onStop();

        // The drawable is read before the view is cleared, because afterwards getDrawable returns
        // null. The bitmap is recycled only after it is detached, since a view drawing a recycled
        // bitmap throws. The cast holds because setImageBitmap wraps the bitmap in a
        // BitmapDrawable.
        if (ivTitle != null)
        {   // check if ivTitle still exists
            BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) ivTitle.getDrawable();
            ivTitle.setImageBitmap(null);
            ivTitle.setImageDrawable(null);
            ivTitle = null;

            if (tmpBitmapDrawable != null) {
                Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();

                // isRecycled guards against recycling the same bitmap twice.
                if (tmpBitmap != null && !tmpBitmap.isRecycled())
                    tmpBitmap.recycle();
            }
        }

        // Same detach-then-recycle order as the title, for the bitmap currently shown, whether
        // idle or pressed.
        if (buttonHologram01 != null)
        {   // check if buttonHologram01 still exists
            BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) buttonHologram01.getDrawable();
            buttonHologram01.setImageBitmap(null);
            buttonHologram01.setImageDrawable(null);
            buttonHologram01 = null;

            if (tmpBitmapDrawable != null) {
                Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();

                if (tmpBitmap != null && !tmpBitmap.isRecycled())
                    tmpBitmap.recycle();
            }
        }

        // Same release steps, repeated for buttons 02 to 06.
        if (buttonHologram02 != null)
        {   // check if buttonHologram02 still exists
            BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) buttonHologram02.getDrawable();
            buttonHologram02.setImageBitmap(null);
            buttonHologram02.setImageDrawable(null);
            buttonHologram02 = null;

            if (tmpBitmapDrawable != null) {
                Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();

                if (tmpBitmap != null && !tmpBitmap.isRecycled())
                    tmpBitmap.recycle();
            }
        }

        if (buttonHologram03 != null)
        {   // check if buttonHologram03 still exists
            BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) buttonHologram03.getDrawable();
            buttonHologram03.setImageBitmap(null);
            buttonHologram03.setImageDrawable(null);
            buttonHologram03 = null;

            if (tmpBitmapDrawable != null) {
                Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();

                if (tmpBitmap != null && !tmpBitmap.isRecycled())
                    tmpBitmap.recycle();
            }
        }

        if (buttonHologram04 != null)
        {   // check if buttonHologram04 still exists
            BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) buttonHologram04.getDrawable();
            buttonHologram04.setImageBitmap(null);
            buttonHologram04.setImageDrawable(null);
            buttonHologram04 = null;

            if (tmpBitmapDrawable != null) {
                Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();

                if (tmpBitmap != null && !tmpBitmap.isRecycled())
                    tmpBitmap.recycle();
            }
        }

        if (buttonHologram05 != null)
        {   // check if buttonHologram05 still exists
            BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) buttonHologram05.getDrawable();
            buttonHologram05.setImageBitmap(null);
            buttonHologram05.setImageDrawable(null);
            buttonHologram05 = null;

            if (tmpBitmapDrawable != null) {
                Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();

                if (tmpBitmap != null && !tmpBitmap.isRecycled())
                    tmpBitmap.recycle();
            }
        }

        if (buttonHologram06 != null)
        {   // check if buttonHologram06 still exists
            BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) buttonHologram06.getDrawable();
            buttonHologram06.setImageBitmap(null);
            buttonHologram06.setImageDrawable(null);
            buttonHologram06 = null;

            if (tmpBitmapDrawable != null) {
                Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();

                if (tmpBitmap != null && !tmpBitmap.isRecycled())
                    tmpBitmap.recycle();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(APP_TAG, "onDestroy SelectHologramActivity");

        // Forwarded after super.onDestroy, which is the last callback this Activity receives.
        myAdManager.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(APP_TAG, "onSaveInstanceState SelectHologramActivity");
        // The manager writes its own state into the same Bundle after the framework has saved its
        // state.
        myAdManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(APP_TAG, "onRestoreInstanceState SelectHologramActivity");
        // Unlike the other callbacks, the manager restores its state before the framework's super
        // call runs.
        myAdManager.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * drawButton - draw a button bitmap
     *
     * @param string text to display
     * @param bordercolor color of button border line
     * @param backgroundcolor color of button background
     * @return Bitmap
     */
    public Bitmap drawButton(String string, String bordercolor, String backgroundcolor) {
        // The button spans the display width minus 110 scaled px and is 120 scaled px high. At
        // 1080 px wide that is 970 x 120; at 720 px it is 647 x 80. This relies on screenWidthPx
        // and screenScale being set in onResume first.
        Bitmap bitmap = Bitmap.createBitmap((screenWidthPx -  (int)(110 * screenScale)),
                (int)(120 * screenScale), Bitmap.Config.ARGB_8888);
        // Every call allocates a new ARGB_8888 bitmap of 4 bytes per pixel, about 466 KB at 970 x
        // 120. The caller owns it, and onStop recycles the one each view holds.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTypeface(tfBaseRegular);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias( true );

        // draw border
        paint.setColor(Color.parseColor(bordercolor));
        // The border is a full-size rounded rectangle in the border color. The background drawn
        // over it is inset by 2 px, leaving a 2 px outline. The corner radius 12 and the inset are
        // not scaled.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 12, 12, paint);

        // draw background
        paint.setColor(Color.parseColor(backgroundcolor));
        canvas.drawRoundRect(new RectF(2, 2, bitmap.getWidth() -  2,
                bitmap.getHeight() -  2), 12, 12, paint);

        // write text in border color
        paint.setColor(Color.parseColor(bordercolor));
        // Must come after setColor, because setColor replaces alpha with the color's own, which is
        // 255 for a #RRGGBB string. 200 of 255 gives about 78 percent opacity.
        paint.setAlpha(200);
        // Text is 72 design px high and drawn with a fake bold stroke; at a 720 px width it is 48
        // px.
        paint.setTextSize(72.f * screenScale);
        paint.setFakeBoldText(true);
        // With center alignment, x is the horizontal middle and y is the text baseline. At 1080 px
        // this puts the text at x 485 with the baseline 84 px down a 120 px button.
        canvas.drawText(string, bitmap.getWidth() / 2, (84.f * screenScale), paint);

        // The caller gets a new bitmap every time; nothing here caches or reuses earlier ones.
        return bitmap;
    }


}
