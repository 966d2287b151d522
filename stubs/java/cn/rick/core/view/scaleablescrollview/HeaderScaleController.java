/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * The box at the top of a HeaderScaleScrollView holding a header (the photo pager, pulled up by a
 * negative top margin so only visibleHeight of it shows). Pulling the scroll view down at its top
 * grows the box and slides the header down to show the rest of it, fading the bottom view; on
 * release everything springs back.
 */
package cn.rick.core.view.scaleablescrollview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class HeaderScaleController extends RelativeLayout {

	private View header;
	private View bottom;
	private int visibleHeight;
	private int hiddenTop;
	private int pull;
	private ValueAnimator restoreAnimator;

	public HeaderScaleController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * header: the view whose top margin hides its upper part; scrollView: the scroll view whose pull
	 * drives this box; bottom: a view faded out while pulling; visibleHeight: the box's resting height.
	 */
	public void setHeader(View header, HeaderScaleScrollView scrollView, View bottom, int visibleHeight) {
		this.header = header;
		this.bottom = bottom;
		this.visibleHeight = visibleHeight;
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		hiddenTop = lp instanceof MarginLayoutParams ? -((MarginLayoutParams) lp).topMargin : 0;
		lp.height = visibleHeight + hiddenTop;
		header.setLayoutParams(lp);
		scrollView.setHeaderScaleController(this);
		apply(0);
	}

	/** Shows distance more pixels of the header (at most the hidden part). */
	void pull(int distance) {
		if (restoreAnimator != null) {
			restoreAnimator.cancel();
		}
		apply(Math.max(0, Math.min(distance, hiddenTop)));
	}

	boolean isPulled() {
		return pull > 0;
	}

	/** Springs back to the resting height. */
	void release() {
		if (pull == 0) {
			return;
		}
		restoreAnimator = ValueAnimator.ofInt(pull, 0);
		restoreAnimator.setDuration(300);
		restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				apply((Integer) animation.getAnimatedValue());
			}
		});
		restoreAnimator.start();
	}

	private void apply(int distance) {
		pull = distance;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.height = visibleHeight + distance;
			setLayoutParams(lp);
		}
		MarginLayoutParams hlp = (MarginLayoutParams) header.getLayoutParams();
		hlp.topMargin = distance - hiddenTop;
		header.setLayoutParams(hlp);
		if (bottom != null && hiddenTop > 0) {
			bottom.setAlpha(1f - (float) distance / hiddenTop);
		}
	}
}
