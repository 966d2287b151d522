/*
 * Fills the emoticon grid: each cell shows a FaceDto's image, loaded from an asset path through
 * ResourceUtil and stretched with FIT_XY. Cells are recycled through a ViewHolder stored in the
 * view's tag.
 */
package com.selnorio.client.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.ResourceUtil;

import com.selnorio.client.R;
import com.selnorio.client.ui.im.model.FaceDto;

public class FaceAdapter extends BaseCacheListAdapter<FaceDto> {

	private LayoutInflater inflater;

	public FaceAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_im_face, null);
			holder = new ViewHolder();
			holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.iv_face.setAdjustViewBounds(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Sizing and scale settings are applied on every bind, so new and recycled cells end up
		// the same.
		holder.iv_face.setAdjustViewBounds(true);
		holder.iv_face.setScaleType(ImageView.ScaleType.FIT_XY);
		// The drawable is loaded from assets again on every bind; this adapter keeps no cache of
		// it.
		holder.iv_face.setImageDrawable(ResourceUtil.getDrawalbeFromAsset(context,  getItem(position).getFacePath()));
		return convertView;
	}
	
	class ViewHolder {
		private ImageView iv_face;
		
	}

}
