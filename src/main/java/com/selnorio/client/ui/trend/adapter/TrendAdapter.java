/*
 * Recycling list adapter that sets both text views of each row from one TrendInfo. Both are set on
 * every call, so a reused row never keeps old text.
 */
package com.selnorio.client.ui.trend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.client.R;
import com.selnorio.client.model.TrendInfo;

/**
 * A project's news: title and text a row (layout item_message, TextViews tv_title and tv_content).
 */
public class TrendAdapter extends BaseCacheListAdapter<TrendInfo> {

	public TrendAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates with the ListView as parent but not attached, so the layout's own row
			// params apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
		}
		TrendInfo trend = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(trend.getNewstitle());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(trend.getNewscontent());
		return convertView;
	}

}
