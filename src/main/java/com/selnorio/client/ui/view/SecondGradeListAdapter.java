/*
 * Adapter for a list of strings that writes the row equal to currentSelected in title_select and
 * every other row in title_normal. The colour is worked out on each bind, so a new currentSelected
 * shows only when the list redraws.
 */
package com.selnorio.client.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.client.R;

/**
 * Second list of SearchConditionPopView (rows: layout item_condition, a TextView): the current
 * pick is written in the selection colour.
 */
public class SecondGradeListAdapter extends BaseCacheListAdapter<String> {

	private String currentSelected;

	public SecondGradeListAdapter(Context context) {
		super(context);
	}

	public String getCurrentSelected() {
		return currentSelected;
	}

	public void setCurrentSelected(String currentSelected) {
		this.currentSelected = currentSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, since recycled and new views alike are cast to
		// it.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_condition, parent, false));
		String item = getItem(position);
		row.setText(item);
		// The colour is set in both cases because recycled rows keep their last colour; a null
		// currentSelected marks no row.
		row.setTextColor(context.getResources().getColor(
				item.equals(currentSelected) ? R.color.title_select : R.color.title_normal));
		return row;
	}

}
