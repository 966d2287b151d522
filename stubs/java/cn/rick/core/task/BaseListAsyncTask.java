// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.task;

import android.content.Context;

import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * Loads one page of a list screen. With listRefresh.refresh the request asks for page 1 and
 * the rows replace the adapter's; otherwise they are appended. A non-empty page advances
 * listRefresh.page. Either way, and on failure, the pull state of the list view ends; then
 * onAfterRefresh gets the page (on failure the rows are left as they were).
 */
public abstract class BaseListAsyncTask<T> extends CommonAsyncTask<List<T>> {

	protected PullToRefreshListView listView;
	protected RefreshInfo listRefresh;
	@SuppressWarnings("rawtypes")
	protected BaseListAdapter adapter;

	@SuppressWarnings("rawtypes")
	public BaseListAsyncTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
		super(context);
		this.listView = listView;
		this.listRefresh = listRefresh;
		this.adapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listRefresh.refresh) {
			listRefresh.page = 1;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAfterDoInBackgroup(List<T> list) {
		if (listRefresh.refresh) {
			adapter.clear();
		}
		if (list != null && !list.isEmpty()) {
			adapter.addAll(list);
			listRefresh.page++;
		}
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		onAfterRefresh(list);
	}

	/** Runs after each page is shown (refresh or load-more); list may be null or empty. */
	protected void onAfterRefresh(List<T> list) {
	}

	@Override
	protected void commonDealError() {
		super.commonDealError();
		listView.onRefreshComplete();
	}
}
