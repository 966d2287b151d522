/*
 * Custom View with two draggable thumbs that choose a range inside fixed absolute bounds. Values
 * are held as doubles and converted back to the caller's numeric type through toT, which follows
 * the runtime type of absoluteMinValue. valueToX and xToValue map between values and pixels across
 * the width, leaving half a thumb free at each end, and drawing, touch handling and the setters
 * all go through them. Every setter and every drag keeps absMin <= minValue <= maxValue <= absMax.
 */
package com.selnorio.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Above each
 * thumb its value is written, or minLabel / maxLabel while it sits on the end of the bar.
 */
public class RangeSeekBar<T extends Number> extends View {

	private final double absMin;
	private final double absMax;
	/**
	 * Kept only for its runtime class, which decides the boxed type that toT returns.
	 */
	private final T typeSample;
	private final int activeColor;
	private final int inactiveColor;
	private final Drawable thumbMin;
	private final Drawable thumbMax;
	private final int thumbSize;
	private final String minLabel;
	private final String maxLabel;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double minValue;
	private double maxValue;
	/** The thumb being dragged: 0 none, 1 min, 2 max. */
	private int pressed;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context, int activeColor, int inactiveColor,
			int thumbMinRes, int thumbMaxRes, String minLabel, String maxLabel) {
		super(context);
		this.absMin = absoluteMinValue.doubleValue();
		this.absMax = absoluteMaxValue.doubleValue();
		this.typeSample = absoluteMinValue;
		this.activeColor = activeColor;
		this.inactiveColor = inactiveColor;
		this.thumbMin = getResources().getDrawable(thumbMinRes);
		this.thumbMax = getResources().getDrawable(thumbMaxRes);
		// Both thumbs are sized from thumbMin's intrinsic size; a drawable with no intrinsic size
		// reports -1, so 24 dp is used instead.
		int size = Math.max(thumbMin.getIntrinsicWidth(), thumbMin.getIntrinsicHeight());
		this.thumbSize = size > 0 ? size : (int) (24 * getResources().getDisplayMetrics().density);
		this.minLabel = minLabel;
		this.maxLabel = maxLabel;
		// The whole range starts out selected.
		this.minValue = absMin;
		this.maxValue = absMax;
		// Labels are drawn at 12 sp, centred over each thumb.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public T getSelectedMinValue() {
		return toT(minValue);
	}

	public T getSelectedMaxValue() {
		return toT(maxValue);
	}

	public void setSelectedMinValue(T value) {
		// Clamped between absMin and the current maxValue: with bounds 0 to 100 and max 60,
		// setting 80 gives a min of 60. When both ends change, the order of the two setter calls
		// therefore matters.
		minValue = Math.max(absMin, Math.min(maxValue, value.doubleValue()));
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		// Clamped between the current minValue and absMax, the mirror of setSelectedMinValue.
		maxValue = Math.min(absMax, Math.max(minValue, value.doubleValue()));
		invalidate();
	}

	@SuppressWarnings("unchecked")
	private T toT(double v) {
		if (typeSample instanceof Integer) {
			// Integer and Long round to the nearest whole number, e.g. 12.5 gives 13; Float
			// narrows, and any other type yields a Double.
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (typeSample instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		} else if (typeSample instanceof Float) {
			return (T) Float.valueOf((float) v);
		}
		return (T) Double.valueOf(v);
	}

	private float thumbHalf() {
		return thumbSize / 2f;
	}

	private float valueToX(double v) {
		float half = thumbHalf();
		// e.g. width 300, thumb 24 (half 12) and bounds 0 to 100: value 50 maps to 12 + 0.5 * 276
		// = 150.
		return (float) (half + (v - absMin) / (absMax - absMin) * (getWidth() - 2 * half));
	}

	private double xToValue(float x) {
		float half = thumbHalf();
		// Inverse of valueToX, clamped so that dragging past an end stops at the bound; with the
		// same sizes, x of 5 would give about -2.5 and becomes 0.
		double v = absMin + (x - half) / (getWidth() - 2 * half) * (absMax - absMin);
		return Math.max(absMin, Math.min(absMax, v));
	}

	private float textHeight() {
		return paint.getFontSpacing();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width constraint the bar takes 200 pixels; in any other mode it takes the whole
		// offered width.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
				: MeasureSpec.getSize(widthMeasureSpec);
		// Leaves room for one thumb plus a text band of 1.5 lines above it.
		int height = (int) (thumbSize + textHeight() * 1.5f);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bar runs below the text band, and the labels have their baselines at one line height
		// from the top.
		float top = textHeight() * 1.5f;
		float centerY = top + thumbSize / 2f;
		float minX = valueToX(minValue);
		float maxX = valueToX(maxValue);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(inactiveColor);
		// The inactive track spans the usable width first; the active segment between the thumbs
		// is then drawn over it.
		canvas.drawLine(thumbHalf(), centerY, getWidth() - thumbHalf(), centerY, paint);
		paint.setColor(activeColor);
		canvas.drawLine(minX, centerY, maxX, centerY, paint);
		drawThumb(canvas, thumbMin, minX, centerY);
		drawThumb(canvas, thumbMax, maxX, centerY);
		// A thumb at an end shows its label instead of a number: min at absMin shows minLabel, and
		// the >= absMax check also covers a min dragged right up to the top.
		canvas.drawText(minValue <= absMin || minValue >= absMax ? minLabel : getSelectedMinValue().toString(), minX,
				textHeight(), paint);
		canvas.drawText(maxValue >= absMax || maxValue <= absMin ? maxLabel : getSelectedMaxValue().toString(), maxX,
				textHeight(), paint);
	}

	private void drawThumb(Canvas canvas, Drawable thumb, float x, float y) {
		int half = thumbSize / 2;
		thumb.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
		thumb.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN picks the nearer thumb, and ties go to the min thumb.
			pressed = Math.abs(x - valueToX(minValue)) <= Math.abs(x - valueToX(maxValue)) ? 1 : 2;
			// When both thumbs share a spot, distance cannot tell them apart, so the side of the
			// touch decides. Touching left moves min and anything else moves max, so a range
			// squeezed to either bound can still be opened.
			if (minValue == maxValue) {
				pressed = x < valueToX(minValue) ? 1 : 2;
			}
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressed == 1) {
				// The thumbs cannot cross: min stops at maxValue and, below, max stops at
				// minValue.
				minValue = Math.min(maxValue, xToValue(x));
			} else if (pressed == 2) {
				maxValue = Math.max(minValue, xToValue(x));
			}
			invalidate();
			break;
		default:
			// UP, CANCEL and any other action end the drag, so later MOVE events change nothing
			// until the next DOWN.
			pressed = 0;
			break;
		}
		return true;
	}

}
