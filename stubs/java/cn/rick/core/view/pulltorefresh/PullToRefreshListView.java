/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * Pull-to-refresh around a ListView. Item positions given to the click listeners are adapter
 * positions (the header and footer are not list rows).
 */
package cn.rick.core.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The list takes the layout's list attributes (divider, selector...) but not its id or visibility. */
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(View.NO_ID);
		listView.setVisibility(View.VISIBLE);
		return listView;
	}

	public ListView getActureListView() {
		return mRefreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mRefreshableView.setOnItemLongClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mRefreshableView.getChildAt(0);
		return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return false;
		}
		int last = mRefreshableView.getLastVisiblePosition();
		if (last < adapter.getCount() - 1) {
			return false;
		}
		View lastView = mRefreshableView.getChildAt(last - mRefreshableView.getFirstVisiblePosition());
		return lastView == null
				|| lastView.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
