/*
 * Binds house layout types to rows that show an image, rooms, area, name and an optional sell
 * status, and hides the divider on the final row. Children are looked up on every bind because no
 * holder is kept.
 */
package com.selnorio.client.ui.house.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.client.R;
import com.selnorio.client.model.HouseTypeInfo;

import org.apache.commons.lang.StringUtils;

public class HouseTypeAdapter extends BaseCacheListAdapter<HouseTypeInfo> {

	private LayoutInflater inflater;
	
	public HouseTypeAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		if(view == null){
			view = inflater.inflate(R.layout.item_housetype_list, null);
		}
		ImageView image = (ImageView)view.findViewById(R.id.image);
		TextView tv_house_type_rooms = (TextView)view.findViewById(R.id.tv_house_type_rooms);
		TextView tv_house_type_area = (TextView)view.findViewById(R.id.tv_house_type_area);
		TextView tv_house_type_name = (TextView)view.findViewById(R.id.tv_house_type_name);
		TextView tv_sellstatus = (TextView) view.findViewById(R.id.tv_sellstatus);
		HouseTypeInfo info = getItem(pos);
		setCacheImage(image, info.getP_url(), R.drawable.img_default_small, 1);
		tv_house_type_area.setText(info.getP_area());
		tv_house_type_rooms.setText(info.getP_layout());
		tv_house_type_name.setText(info.getP_name());
		// The sell status is hidden when empty or null, since StringUtils.isEmpty treats null as
		// empty.
		if(!StringUtils.isEmpty(info.getP_ss())){
			tv_sellstatus.setVisibility(View.VISIBLE);
			tv_sellstatus.setText(info.getP_ss());
		}else{
			tv_sellstatus.setVisibility(View.GONE);
		}
		// The divider is set in both branches because a row that was last may be recycled into the
		// middle; with 5 items, only position 4 hides it.
		if(pos == getCount()-1){
			view.findViewById(R.id.line).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.line).setVisibility(View.VISIBLE);
		}
		return view;
	}

}
