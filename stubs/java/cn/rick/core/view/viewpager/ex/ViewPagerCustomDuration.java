/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * A ViewPager that turns to the next page (wrapping round) every time span while its auto-flow
 * timer runs, with a settable page-turn duration; a finger on it holds the timer.
 */
package cn.rick.core.view.viewpager.ex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean consumeTouchEvent;
	private long timeSpan = 4000L;
	private boolean autoFlow;

	private final Runnable flow = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** When true, a drag on the pager is never taken over by the views around it. */
	public void setConsumeTouchEvent(boolean consume) {
		consumeTouchEvent = consume;
	}

	/** Every animated page turn then takes duration milliseconds. */
	public void setScrollDuration(final long duration) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			Interpolator interpolator = (Interpolator) interpolatorField.get(null);
			field.set(this, new Scroller(getContext(), interpolator) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
					super.startScroll(startX, startY, dx, dy, (int) duration);
				}
			});
		} catch (Exception e) {
			// ViewPager's inner Scroller is not reachable: page turns keep their usual speed
		}
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		handler.removeCallbacks(flow);
		handler.postDelayed(flow, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		handler.removeCallbacks(flow);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (consumeTouchEvent && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			handler.removeCallbacks(flow);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && autoFlow) {
			handler.removeCallbacks(flow);
			handler.postDelayed(flow, timeSpan);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(flow);
		super.onDetachedFromWindow();
	}
}
