/*
 * Binds dictionary entries to single-text rows of a popup list, showing each entry's value and
 * colouring it to mark whether the entry is checked.
 */
package com.selnorio.client.ui.house.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.client.R;
import com.selnorio.client.model.HouseDict;

public class PopMetroAdapter extends BaseCacheListAdapter<HouseDict> {

	public PopMetroAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pop_metro_item, null);
			holder = new ViewHolder();
			// The holder is tagged before its field is filled; the tag refers to the same object,
			// so the order does not matter.
			convertView.setTag(holder);
			holder.metroItem = (TextView) convertView
					.findViewById(R.id.metroItem);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HouseDict houseDict = getItem(position);
		holder.metroItem.setText(houseDict.getDvalue());
		// Checked entries use the title_select colour and others use black. Both branches set the
		// colour because a recycled row still carries the previous item's colour.
		if (houseDict.isChecked()) {
			holder.metroItem.setTextColor(context.getResources().getColor(
					R.color.title_select));
		} else {
			holder.metroItem.setTextColor(context.getResources().getColor(
					R.color.black));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView metroItem;
	}
}
