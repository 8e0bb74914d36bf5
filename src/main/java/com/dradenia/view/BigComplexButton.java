/*
 * Extends BigTextButton to paint a small corner label before the inherited drawing. If the hint is
 * "#", it draws a bitmap icon; if the hint is other non-blank text, it draws that text in the
 * inherited colour; otherwise it adds nothing. Pixel sizes and the paint are computed once in
 * init.
 */
package com.dradenia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.gallania.calc.lite.R;

import org.apache.commons.lang.StringUtils;

public class BigComplexButton extends BigTextButton {
    private static final int TXT_SIZE_DP = 12;
    private static final int MARGIN_DP = 5;
    private int mPixelMetric;
    private int mPixelMarginMetric;
    private Paint mPaint;
    private Bitmap mBitmapConfigs;

	public BigComplexButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BigComplexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BigComplexButton(Context context) {
		super(context);
		init();
	}

    /**
     * Converts the fixed dp sizes to pixels for this display. For example, at density 2.0 the text
     * size is 24 px and the margin is 10 px.
     */
    private void init()
    {
        // The null check makes a second call to init a no-op, so the bitmap is decoded only once
        // per instance.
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
    		// The comparison is case-insensitive, but "#" has no case, so in practice this matches
    		// only the exact hint "#".
    		if(complex.toString().equalsIgnoreCase("#")) {
                canvas.drawBitmap(mBitmapConfigs, mPixelMarginMetric, mPixelMarginMetric, null);
            }
            else {
                mPaint.setColor( mColor );
                // The y value is the text baseline. At density 2.0 it is 24 + 10 = 34 px, which
                // leaves the top of the glyphs about one margin below the edge.
                canvas.drawText(complex.toString(), mPixelMarginMetric, mPixelMetric+mPixelMarginMetric, mPaint);
            }
        }

		// The super call comes last, so the button's own text and background are painted over the
		// corner mark.
		super.onDraw(canvas);
	}

}
