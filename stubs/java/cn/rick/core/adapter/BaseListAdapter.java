/*
 * Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
 * A list adapter over a List<T>: the rows a BaseListAsyncTask replaces on refresh and appends to
 * on load-more.
 */
package cn.rick.core.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	private final List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	/** The live list: callers may remove rows from it and then notify. */
	public List<T> getList() {
		return list;
	}

	/**
	 * Empties the list and notifies at once, so a list view never lays out against a count it was
	 * not told about (callers clear and fill later, e.g. after a background load).
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void addAll(List<T> items) {
		if (items != null) {
			list.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
