/*
 * Wraps a Resources object to read screen size in density-independent pixels and to convert dp
 * values to pixels. Every result reads the current display metrics on each call, so it follows
 * configuration changes.
 */
package com.dradenia.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ViewUtils {

    private Resources resources;

    public ViewUtils( Resources resources ){
        this.resources = resources;
    }

    public boolean isModeLandscape() {
        int h = getDeviceHeightInDip();
        int w = getDeviceWidthInDip();
        // A square screen is not wider than it is tall, so isModeLandscape returns false for it
        // and isModePortrait returns true.
        return ( w > h );
    }

    public boolean isModePortrait() {
        return !isModeLandscape();
    }

    public int getDeviceHeightInDip() {
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float screenHeightInDp = displayMetrics.heightPixels / displayMetrics.density;
        // For example, 1080 px at density 3.0 gives 360 dp. Math.round then rounds any fraction to
        // the nearest whole dp.
        return Math.round(screenHeightInDp);
    }

    public int getDeviceWidthInDip() {
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float screenWidthInDp = displayMetrics.widthPixels / displayMetrics.density;
        return Math.round(screenWidthInDp);
    }

    public int computeDip(int dip) {
        float scale = resources.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dip * scale + 0.5f);
    }

    public float dipToPixels(float dipValue) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Unlike computeDip, this returns the unrounded float.
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
}
