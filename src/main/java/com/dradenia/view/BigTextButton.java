package com.dradenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that keeps its text color in mColor, so subclasses can draw in the same color.
 */
public class BigTextButton extends Button {
    protected int mColor;

	public BigTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BigTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BigTextButton(Context context) {
		super(context);
	}

    /**
     * Only this int overload updates mColor.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        mColor = color;
    }
}
