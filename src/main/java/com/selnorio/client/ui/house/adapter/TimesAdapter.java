/*
 * Shows a list of plain strings, one per row, reusing the popup item layout and its single text
 * view through a ViewHolder kept in the row's tag.
 */
package com.selnorio.client.ui.house.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.client.R;

public class TimesAdapter extends BaseCacheListAdapter<String> {

	public TimesAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pop_metro_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.metroItem = (TextView) convertView
					.findViewById(R.id.metroItem);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Strings are shown as they are, with no colour or checked state, unlike the rows of the
		// metro popup.
		String time = getItem(position);
		holder.metroItem.setText(time);
		return convertView;
	}

	static class ViewHolder {
		TextView metroItem;
	}
}
