/*
 * Adapter for a list of strings in which one row is current and any number of rows hold a pick.
 * getView works out both marks from currentSelected and the selected list each time it binds a
 * row. The setters do not refresh the list, so their changes show only after it redraws.
 */
package com.selnorio.client.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First list of SearchConditionPopView (rows: layout item_condition, a TextView): the current row
 * stands out on white, and rows that hold a pick are written in the selection colour.
 */
public class FirstGradeListAdapter extends BaseCacheListAdapter<String> {

	private String currentSelected;
	/**
	 * Starts empty so that contains works before setSelected is called; setSelected keeps the
	 * caller's list itself, so later changes to that list show on the next redraw.
	 */
	private List<String> selected = new ArrayList<String>();

	public FirstGradeListAdapter(Context context) {
		super(context);
	}

	public String getCurrentSelected() {
		return currentSelected;
	}

	public void setCurrentSelected(String currentSelected) {
		this.currentSelected = currentSelected;
	}

	/**
	 * The rows that hold a pick.
	 */
	public void setSelected(List<String> selected) {
		this.selected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, since recycled and new views alike are cast to
		// it.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_condition, parent, false));
		String item = getItem(position);
		// Plain string equality; a null currentSelected marks no row as current.
		boolean current = item.equals(currentSelected);
		row.setText(item);
		// Background and colour are set in both cases because recycled rows would otherwise keep a
		// previous row's look.
		row.setBackgroundColor(current ? Color.WHITE : Color.TRANSPARENT);
		// e.g. the current row gets a white background and title_select, while a row that is only
		// in selected keeps a transparent background but is also written in title_select.
		row.setTextColor(context.getResources().getColor(
				current || selected.contains(item) ? R.color.title_select : R.color.title_normal));
		return row;
	}

}
