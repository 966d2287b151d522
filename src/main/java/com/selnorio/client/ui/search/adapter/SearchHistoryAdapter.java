/*
 * Same recycling pattern as the suggestions list. It shows getKeyword for both entry types because
 * project entries store the project name in keyword.
 */
package com.selnorio.client.ui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.client.R;
import com.selnorio.client.model.SearchHistory;

/**
 * Search history: one keyword or project name a row (layout item_search_history, TextView
 * tv_history).
 */
public class SearchHistoryAdapter extends BaseCacheListAdapter<SearchHistory> {

	public SearchHistoryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when the ListView has none to recycle; otherwise the old
			// text is simply overwritten.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_history)).setText(getItem(position).getKeyword());
		return convertView;
	}

}
