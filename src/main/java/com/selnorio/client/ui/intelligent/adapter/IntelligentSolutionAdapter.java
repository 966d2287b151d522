/*
 * Binds each IntelligentSolutionInfo to a row showing its f_name and dateline text, reusing
 * inflated rows through a ViewHolder kept in the view's tag.
 */
package com.selnorio.client.ui.intelligent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.client.R;
import com.selnorio.client.model.IntelligentSolutionInfo;

public class IntelligentSolutionAdapter extends
		BaseCacheListAdapter<IntelligentSolutionInfo> {

	private LayoutInflater inflater;
	private Context context;
	private int from;

	public IntelligentSolutionAdapter(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public IntelligentSolutionAdapter(Context context, int from) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.from = from;
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder = null;
		// Only a null view is inflated; a recycled one brings its holder back from the tag, and
		// both text fields are overwritten for the new item so no stale text remains.
		if (view == null) {
			view = inflater.inflate(R.layout.item_intelligent_solution, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.text_datetime = (TextView) view
					.findViewById(R.id.text_datetime);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final IntelligentSolutionInfo intelli = this.getItem(pos);
		holder.tv_name.setText(intelli.getF_name());
		holder.text_datetime.setText(intelli.getDateline());
		return view;
	}

	/**
	 * Caches the two TextViews looked up when the row was inflated.
	 */
	private class ViewHolder {
		TextView tv_name;
		TextView text_datetime;
	}
}
