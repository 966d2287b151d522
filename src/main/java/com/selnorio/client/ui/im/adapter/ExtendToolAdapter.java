/*
 * Fills a grid of extension tools: each cell shows a Toolmodel's drawable resource and name. Cells
 * are recycled, with their child views cached in a ViewHolder kept in the view's tag.
 */
package com.selnorio.client.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.client.R;
import com.selnorio.client.ui.im.model.Toolmodel;

public class ExtendToolAdapter extends BaseCacheListAdapter<Toolmodel> {

	private LayoutInflater inflater;

	public ExtendToolAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Only a new cell is inflated and looked up; a recycled convertView reuses the holder
			// in its tag.
			convertView = inflater.inflate(R.layout.item_grid_im_extend_tool, null);
			holder = new ViewHolder();
			holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.tvTool=(TextView) convertView.findViewById(R.id.tvTool);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Toolmodel tool= getItem(position);
		// getImage is used as a drawable resource id and getName as the label text.
		holder.iv_face.setImageResource(tool.getImage());
		holder.tvTool.setText(tool.getName());
		return convertView;
	}
	
	class ViewHolder {
		private ImageView iv_face;
		private TextView tvTool;
	}

}
