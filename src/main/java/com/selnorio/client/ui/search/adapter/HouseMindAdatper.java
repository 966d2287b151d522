/*
 * Inflates a row only when no recycled view is offered, then sets just the project's name, so each
 * reused row is fully overwritten.
 */
package com.selnorio.client.ui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.client.R;
import com.selnorio.client.model.House;

/**
 * Search suggestions: one project name a row (layout item_pop_house_mind, TextView tv_house).
 */
public class HouseMindAdatper extends BaseCacheListAdapter<House> {

	public HouseMindAdatper(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot false: the ListView adds the row itself, and passing parent still
			// applies the layout's params.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_house_mind, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_house)).setText(getItem(position).getName());
		return convertView;
	}

}
