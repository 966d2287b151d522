/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * A row of dots, one per page of a ViewPager, the current page's dot filled. Layout attributes
 * (app namespace): radius, strokeWidth, fillColor, pageColor, strokeColor, centered, snap.
 */
package cn.rick.core.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.rick.core.view.ViewAttrs;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final boolean centered;
	private final boolean snap;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private int snapPage;
	private float pageOffset;
	private int scrollState;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = ViewAttrs.getDimension(context, attrs, "radius", 3 * density);
		centered = ViewAttrs.getBoolean(context, attrs, "centered", true);
		snap = ViewAttrs.getBoolean(context, attrs, "snap", false);
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(ViewAttrs.getColor(context, attrs, "pageColor", Color.TRANSPARENT));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(ViewAttrs.getColor(context, attrs, "strokeColor", 0xFFDDDDDD));
		strokePaint.setStrokeWidth(ViewAttrs.getDimension(context, attrs, "strokeWidth", density));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(ViewAttrs.getColor(context, attrs, "fillColor", Color.WHITE));
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = snapPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	/** The listener told of the pager's page changes (the indicator takes the pager's own slot). */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Redraws after the pager's adapter changed its pages. */
	public void notifyDataSetChanged() {
		if (viewPager != null) {
			currentPage = snapPage = viewPager.getCurrentItem();
		}
		pageOffset = 0;
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float step = radius * 3;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float first = getPaddingLeft() + radius;
		if (centered) {
			float room = getWidth() - getPaddingLeft() - getPaddingRight();
			first += (room - ((count - 1) * step + 2 * radius)) / 2f;
		}
		float pageRadius = radius - strokePaint.getStrokeWidth() / 2f;
		for (int i = 0; i < count; i++) {
			float cx = first + i * step;
			if (pagePaint.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, pageRadius, pagePaint);
			}
			if (strokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, cy, pageRadius, strokePaint);
			}
		}
		float fillX = first + (snap ? snapPage : currentPage + pageOffset) * step;
		canvas.drawCircle(fillX, cy, radius, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			snapPage = position;
			pageOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
