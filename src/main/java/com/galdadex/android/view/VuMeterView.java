/*
 * Draws a horizontal level meter as columns of paired green bars whose run length follows the last
 * level given. setValue stores the level scaled by ten and raises the peak; it does not redraw, so
 * the new level appears at the next draw. onDraw maps the stored value against 26400 onto the view
 * width.
 */
package com.galdadex.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class VuMeterView extends View {

	/**
	 * Display density, used to turn the dp bar heights into pixels.
	 */
	final float scale;
	int mPeakValue, mCurrentValue, maxValue = 0;

	/**
	 * A stored level of 26400, that is setValue(2640), fills the full width.
	 */
	final int mMaxValue = 26400;

	public VuMeterView(Context context) {
		super(context);
		scale = getContext().getResources().getDisplayMetrics().density;
	}

	public VuMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scale = getContext().getResources().getDisplayMetrics().density;
	}

	public VuMeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scale = getContext().getResources().getDisplayMetrics().density;
	}

	// Set Current Value bars
	public void setValue(int value) {
		// Zero is ignored, so the meter keeps showing the last nonzero level.
		if (value != 0) {
			mCurrentValue = value * 10;
			if (value > mPeakValue) {
				mPeakValue = value;
			}
		}
	}

	public void resetPeak() {
		// The peak is kept unscaled, so a stored 1500 resets it to 150.
		mPeakValue = mCurrentValue / 10;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);

		// Paint color set to bar
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xff99cc00);

		int position = 0;

		// Example: a stored 13200 on a 600 px wide view gives 300, so columns start at 0, 15, ...
		// 300, which makes 21 columns.
		int current = mCurrentValue * getWidth() / mMaxValue;

		// Bar width and spacing are raw pixels; only the heights are scaled
		int mPaddingDP = 5;

		int mBarWidthDP = 10;

		int mBarHeightDP1 = 50;
		// Adding 0.5 rounds to the nearest pixel; at density 2, 50 dp becomes 100 px.
		int px2 = (int) (mBarHeightDP1 * scale + 0.5f);

		int mBarHeightDP2 = 60;
		int px3 = (int) (mBarHeightDP2 * scale + 0.5f);

		int mBarHeightDP3 = 110;
		int px4 = (int) (mBarHeightDP3 * scale + 0.5f);

		// A current value of 0 still draws one column, since position starts at 0.
		while (position <= current) {
			canvas.drawRect(position, 0, position + mBarWidthDP, px2, paint);
			canvas.drawRect(position, px3, position + mBarWidthDP, px4, paint);
			position += mPaddingDP + mBarWidthDP;

			if (position > maxValue)
				maxValue = position;
		}
	}

}
