/*
 * Binds house layout types to rows of the map list, showing a picture, rooms, area, a price from
 * getP_zj and one line of feature tags. Rows cache their children in a ViewHolder kept as the
 * view's tag. setTags splits the comma-separated features and adds tags until their running width
 * reaches the screen width minus 100 dp, using screen size and metrics from the application
 * object.
 */
package com.selnorio.client.ui.house.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.ViewUtil;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.HouseTypeInfo;

public class MapHouseTypeAdapter extends BaseCacheListAdapter<HouseTypeInfo>  {
	
	private LayoutInflater inflater;
	/**
	 * The application object, taken from the context, is the source of screen width and display
	 * metrics for sizing the tags.
	 */
	private FyApplication mApp;


	public MapHouseTypeAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		mApp = (FyApplication) inflater.getContext().getApplicationContext();
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder;
		// A new row looks up its children once and stores them in the holder; a recycled row takes
		// the holder back from its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_map_housetype_list, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.tv_house_type_rooms = (TextView) view.findViewById(R.id.tv_house_type_rooms);
			holder.tv_house_type_area = (TextView) view.findViewById(R.id.tv_house_type_area);
			holder.tv_house_type_price = (TextView) view.findViewById(R.id.tv_house_type_price);
			holder.tv_house_type_feature = (LinearLayout) view.findViewById(R.id.tv_house_type_feature);
			holder.tv_sellstatus = (TextView) view.findViewById(R.id.tv_sellstatus);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		HouseTypeInfo bean = getItem(pos);
		setCacheImage(holder.image, bean.getP_url(), R.drawable.img_default_small, 1);
		holder.tv_house_type_area.setText(bean.getP_area());
		holder.tv_house_type_rooms.setText(bean.getP_layout());
		holder.tv_house_type_price.setText(bean.getP_zj());
		// An empty feature string hides the tag container; otherwise the container is shown and
		// rebuilt, since the row may be recycled.
		if (TextUtils.isEmpty(bean.getP_feature())) {
			holder.tv_house_type_feature.setVisibility(View.GONE);
		} else {
			holder.tv_house_type_feature.setVisibility(View.VISIBLE);
			setTags(holder, bean);
		}
		return view;
	}
	
	/**
	 * Works as a one-line flow: each comma-separated feature becomes a tag and is kept only while
	 * the running sum of measured width plus margin stays under the screen width minus 100 dp.
	 * Skipped tags still add to the sum, so after the first overflow all later tags are dropped.
	 * Example: with a 780 px limit and tags of 150 px plus a 24 px margin, the totals run 174,
	 * 348, 522, 696 and 870, so four fit.
	 */
	private void setTags(ViewHolder holder, HouseTypeInfo bean) {
		String[] fs = bean.getP_feature().split(",");
		// Removes the tags from the previous bind of this recycled row.
		holder.tv_house_type_feature.removeAllViews();
		int layout_width = mApp.getScreenWidth()
				- ViewUtil.dip2pix(mApp.getMetrics(), 100);
		int margin = ViewUtil.dip2pix(mApp.getMetrics(), 8);
		int padding = ViewUtil.dip2pix(mApp.getMetrics(), 5);
		int w = 0;
		int mw;
		LinearLayout tempLinerLayout = new LinearLayout(context);
		tempLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.tv_house_type_feature.addView(tempLinerLayout, layoutParams);
		for (int i = 0; i < fs.length; i++) {
			String s = fs[i];
			TextView tv = createTextView(s, margin);
			// The tag is measured here, before layout, so its width is known while deciding
			// whether it fits.
			ViewUtil.measureView(tv);
			mw = tv.getMeasuredWidth() + margin;
			w += mw;
			if (w < layout_width) {
				tempLinerLayout.addView(tv);
			}
		}
	}
	
	/**
	 * Builds one tag with the feature text style and background, wrap-content size, the given
	 * right margin and 5 dp of horizontal padding.
	 */
	private TextView createTextView(String text, int margin) {
		TextView textView = new TextView(context);
		textView.setTextAppearance(context, R.style.font12_title_select);
		textView.setBackgroundResource(R.drawable.bg_feature);
		textView.setText(text);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = margin;
		textView.setLayoutParams(layoutParams);
		int padding = ViewUtil.dip2pix(mApp.getMetrics(), 5);
		textView.setPadding(padding, 0, padding, 0);
		return textView;
	}

	private class ViewHolder {
		ImageView image;
		TextView tv_house_type_rooms;
		TextView tv_house_type_area;
		TextView tv_house_type_price;
		LinearLayout tv_house_type_feature;
		TextView tv_sellstatus;
	}

}
