/*
 * Builds the rows of a sectioned city list on top of BaseSectionListAdapter, whose items pair a
 * CityInfo with its section letter. getView fills a recycled or new row, showing the letter bar
 * only on the row that isSectionHead marks. configurePinnedHeader writes the same upper-cased
 * letter into the header that stays pinned at the top.
 */
package com.selnorio.client.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.view.pinned.BaseSectionListAdapter;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.CityInfo;

/**
 * The city list under letter headers (rows: layout expandale_city_item; pinned header: layout
 * city_expandle_header). The city in use is ticked.
 */
public class ExpandableCityAdapter extends BaseSectionListAdapter {

	public ExpandableCityAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expandale_city_item, parent, false);
		}
		// The cast assumes every item the adapter holds wraps a CityInfo; any other payload throws
		// ClassCastException here.
		CityInfo city = (CityInfo) getItem(position).getItem();
		convertView.findViewById(R.id.friends_item_header_parent).setVisibility(
				isSectionHead(position) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.friends_item_header_text)).setText(getItem(position).getSection()
				.toUpperCase());
		((TextView) convertView.findViewById(R.id.friends_item)).setText(city.getCity_name());
		// The tick needs an exact, case-sensitive match with the city name held by FyApplication,
		// so a missing name there ticks no row. Rows are recycled, so the visibility is set in
		// both cases rather than only on a match.
		convertView.findViewById(R.id.ico_chose).setVisibility(
				city.getCity_name().equals(((FyApplication) context.getApplicationContext()).getCityName()) ? View.VISIBLE
						: View.GONE);
		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		((TextView) header.findViewById(R.id.header_text)).setText(getItem(position).getSection().toUpperCase());
	}

}
