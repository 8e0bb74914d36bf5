/*
 * A plain Button that paints a corner mark taken from its hint text: a bitmap when the hint is
 * "#", or the hint text itself otherwise. The mark is drawn before the button's normal content.
 * The mark's text colour follows the colour passed to setTextColor(int), which this class records.
 * It also exposes one string setting read from the app's default preferences.
 */
package com.dradenia.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.gallania.calc.lite.R;

import org.apache.commons.lang.StringUtils;

public class ComplexButton extends Button {
    private static final int TXT_SIZE_DP = 12;
    private static final int MARGIN_DP = 5;
    private int mPixelMetric;
    private int mPixelMarginMetric;
    private Paint mPaint;
    private Bitmap mBitmapConfigs;
    /**
     * Mirrors the last colour given to setTextColor(int). onDraw uses it for the hint text, so the
     * corner label matches the button text.
     */
    private int mColor;

	public ComplexButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ComplexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComplexButton(Context context) {
		super(context);
		init();
	}

    /**
     * Runs from every constructor and turns the 12 dp text size and 5 dp margin into pixels. At
     * density 1.5 these give 18 px and 7 px, since the cast truncates 7.5.
     */
    private void init()
    {
        if (mBitmapConfigs == null) {
            mBitmapConfigs = BitmapFactory.decodeResource(getResources(), R.drawable.configs);            
            mPixelMetric = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TXT_SIZE_DP, getResources().getDisplayMetrics());
            mPixelMarginMetric = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_DP, getResources().getDisplayMetrics());

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);            
            mPaint.setTextSize( mPixelMetric );
        }
    }

	@Override protected void onDraw(Canvas canvas) {
        CharSequence complex = getHint();
        if( complex != null && StringUtils.isNotBlank(complex.toString()) ) {
    		// A hint of "#" selects the bitmap; any other non-blank hint is drawn as text.
    		if(complex.toString().equalsIgnoreCase("#")) {
                canvas.drawBitmap(mBitmapConfigs, mPixelMarginMetric, mPixelMarginMetric, null);
            }
            else {
                mPaint.setColor( mColor );
                // The baseline sits at text size plus margin, so the glyphs start roughly one
                // margin below the top.
                canvas.drawText(complex.toString(), mPixelMarginMetric, mPixelMetric+mPixelMarginMetric, mPaint);
            }
        }

		super.onDraw(canvas);
	}
	
	
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Only the int overload is overridden, so colours set through other setTextColor overloads
        // do not update mColor.
        mColor = color;
    }

	public String getOperationsPadForeground(){
		// Returns the stored value, or "black" when the key has never been saved.
		return getPref().getString( "pref_operations_pad_foreground_colors", "black");
	}	

	private SharedPreferences getPref(){
		// Uses the application context, so every instance reads the same default preferences file.
		return PreferenceManager.getDefaultSharedPreferences( getContext().getApplicationContext() );
	}


}
