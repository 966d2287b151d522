/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * A vertical box around a scrollable view with a header above it and a footer below it: pulling
 * down at the top past the threshold and letting go calls onHeaderRefresh, pulling up at the
 * bottom calls onFooterRefresh; the header or footer then shows its progress until
 * onRefreshComplete. Layout attribute (app namespace) pullmode: 1 header only, 2 footer only,
 * 3 both (default).
 */
package cn.rick.core.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rick.core.view.ViewAttrs;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onHeaderRefresh();

		void onFooterRefresh();
	}

	private static final int MODE_PULL_DOWN = 0x1;
	private static final int MODE_PULL_UP = 0x2;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_HEADER = 1;
	private static final int STATE_PULL_FOOTER = 2;
	private static final int STATE_REFRESHING = 3;

	protected final T mRefreshableView;
	private final StateView mHeader;
	private final StateView mFooter;
	private final int mMode;
	private final int mTouchSlop;
	private final int mRefreshHeight;
	private OnRefreshListener mOnRefreshListener;
	private int mState = STATE_IDLE;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(0, 0, 0, 0);
		mMode = ViewAttrs.getInt(context, attrs, "pullmode", MODE_PULL_DOWN | MODE_PULL_UP);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new StateView(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooter = new StateView(context, "上拉加载更多", "松开加载更多", "正在加载...");
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** The scrollable view, built from the same layout attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content is scrolled to its top, so a downward pull shows the header. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the content is scrolled to its end, so an upward pull shows the footer. */
	protected abstract boolean isReadyForPullUp();

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** Shows the header in its refreshing state without calling the listener. */
	public void showRefreshView() {
		mFooter.show(0, false);
		mHeader.show(mRefreshHeight, true);
		mState = STATE_REFRESHING;
	}

	/** Ends any refresh or load-more: header and footer fold away. */
	public void onRefreshComplete() {
		mHeader.show(0, false);
		mFooter.show(0, false);
		mState = STATE_IDLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			if (mState != STATE_REFRESHING) {
				mState = STATE_IDLE;
			}
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// reached only when the content did not take the touch (e.g. an empty list)
			mDownY = ev.getY();
			return mState == STATE_IDLE && mMode != 0;
		case MotionEvent.ACTION_MOVE:
			if (!startPull(ev)) {
				return false;
			}
			float pulled = (ev.getY() - mDownY) / 2;
			int height = (int) Math.max(0, mState == STATE_PULL_HEADER ? pulled : -pulled);
			(mState == STATE_PULL_HEADER ? mHeader : mFooter).pull(height, height >= mRefreshHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == STATE_PULL_HEADER || mState == STATE_PULL_FOOTER) {
				boolean header = mState == STATE_PULL_HEADER;
				StateView view = header ? mHeader : mFooter;
				if (view.getLayoutParams().height >= mRefreshHeight) {
					view.show(mRefreshHeight, true);
					mState = STATE_REFRESHING;
					if (mOnRefreshListener != null) {
						if (header) {
							mOnRefreshListener.onHeaderRefresh();
						} else {
							mOnRefreshListener.onFooterRefresh();
						}
					}
				} else {
					view.show(0, false);
					mState = STATE_IDLE;
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/** Whether a pull is under way, starting one when the finger has moved far enough the right way. */
	private boolean startPull(MotionEvent ev) {
		if (mState == STATE_PULL_HEADER || mState == STATE_PULL_FOOTER) {
			return true;
		}
		if (mState != STATE_IDLE) {
			return false;
		}
		float dy = ev.getY() - mDownY;
		if (dy > mTouchSlop && (mMode & MODE_PULL_DOWN) != 0 && isReadyForPullDown()) {
			mState = STATE_PULL_HEADER;
		} else if (-dy > mTouchSlop && (mMode & MODE_PULL_UP) != 0 && isReadyForPullUp()) {
			mState = STATE_PULL_FOOTER;
		} else {
			return false;
		}
		mDownY = ev.getY();
		return true;
	}

	/** The header or footer: a spinner and a label whose height follows the pull. */
	private static class StateView extends LinearLayout {
		private final ProgressBar progress;
		private final TextView label;
		private final String pullText;
		private final String releaseText;
		private final String refreshingText;

		StateView(Context context, String pullText, String releaseText, String refreshingText) {
			super(context);
			this.pullText = pullText;
			this.releaseText = releaseText;
			this.refreshingText = refreshingText;
			setGravity(Gravity.CENTER);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			progress.setVisibility(View.GONE);
			addView(progress);
			label = new TextView(context);
			label.setTextColor(Color.GRAY);
			label.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
			addView(label);
		}

		void pull(int height, boolean release) {
			label.setText(release ? releaseText : pullText);
			progress.setVisibility(View.GONE);
			setHeight(height);
		}

		void show(int height, boolean refreshing) {
			label.setText(refreshing ? refreshingText : pullText);
			progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
			setHeight(height);
		}

		private void setHeight(int height) {
			LayoutParams lp = (LayoutParams) getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
		}
	}
}
