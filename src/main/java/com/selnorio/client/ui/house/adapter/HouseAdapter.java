/*
 * Binds a list of houses to recycled rows, filling in the name, price, region, address, sell
 * status, distance and one line of feature tags. Each row keeps its child views in a ViewHolder
 * stored as the row's tag, so every bind must set each visibility again rather than rely on
 * defaults. setTags sizes the tags with screen data from the application object. The from mode
 * picks between showing the booking time and showing a re-appoint button that opens the
 * appointment editor for that house.
 */
package com.selnorio.client.ui.house.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.selnorio.client.model.House;
import com.selnorio.client.ui.appoint.AppointLookEditActivity;

public class HouseAdapter extends BaseCacheListAdapter<House> {

	private LayoutInflater inflater;
	/**
	 * The application object, cast from the context, supplies the screen width and display metrics
	 * used by setTags and createTextView.
	 */
	private FyApplication mApp;
	/**
	 * Display mode set by the second constructor and null with the first; only the value
	 * lookDetailListInvalid changes behaviour.
	 */
	private String from;

	public HouseAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		mApp = (FyApplication) inflater.getContext().getApplicationContext();
	}
	
	public HouseAdapter(Context context,String from) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.from = from;
		mApp = (FyApplication) inflater.getContext().getApplicationContext();
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder;
		// A fresh row looks up its children once and caches them in the holder; a recycled row
		// reuses the holder from its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_house, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.image);
			holder.iv_isgroup = (ImageView) view.findViewById(R.id.iv_isgroup);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.text_area = (TextView) view.findViewById(R.id.text_area);
			holder.text_price = (TextView) view.findViewById(R.id.text_price);
			holder.text_sellstatus = (TextView)view.findViewById(R.id.text_sellstatus);
			holder.feature_container = (LinearLayout) view
					.findViewById(R.id.feature_container);
			holder.text_address = (TextView) view
					.findViewById(R.id.text_address);
			holder.text_distance = (TextView) view
					.findViewById(R.id.text_distance);
			holder.layout_appoint_look_datetime = view
					.findViewById(R.id.layout_appoint_look_datetime);
			holder.tv_appoint_look_datetime = (TextView) view
					.findViewById(R.id.tv_appoint_look_datetime);
			holder.layout_re_appoint_look = view
					.findViewById(R.id.layout_re_appoint_look);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final House house = getItem(pos);
		setCacheImage(holder.imageView, house.getPic(),
				R.drawable.icon_house_default, 1);
		holder.tv_name.setText(house.getName());
		// An empty or null price shows a fixed placeholder text instead.
		if(!TextUtils.isEmpty(house.getPrice())){
			holder.text_price.setText(house.getPrice());
		}else{
			holder.text_price.setText("待定");
		}
		if(house.getIsgroup()==1){
			holder.iv_isgroup.setVisibility(View.VISIBLE);
		}else{
			holder.iv_isgroup.setVisibility(View.GONE);
		}
		holder.text_area.setText(house.getRegion());
		if (TextUtils.isEmpty(house.getSellstatus())) {
			holder.text_sellstatus.setVisibility(View.GONE);
		} else {
			holder.text_sellstatus.setVisibility(View.VISIBLE);
			holder.text_sellstatus.setText(house.getSellstatus());
		}
		holder.text_address.setText(house.getAddress());
		if (TextUtils.isEmpty(house.getFeature())) {
			holder.feature_container.setVisibility(View.GONE);
		} else {
			holder.feature_container.setVisibility(View.VISIBLE);
			setTags(holder, house);
		}
		if (TextUtils.isEmpty(house.getDistance())) {
			holder.text_distance.setVisibility(View.GONE);
		} else {
			holder.text_distance.setVisibility(View.VISIBLE);
			holder.text_distance.setText(house.getDistance());
		}
		// Both appointment widgets are hidden first because a recycled row may still show them
		// from a previous house.
		holder.layout_appoint_look_datetime.setVisibility(View.GONE);
		holder.layout_re_appoint_look.setVisibility(View.GONE);
		// The booking time shows only when it is present and the adapter is not in the
		// lookDetailListInvalid mode; in that mode the re-appoint button shows instead.
		if(!TextUtils.isEmpty(house.getReserve_time()) && !"lookDetailListInvalid".equals(from)){
			holder.layout_appoint_look_datetime.setVisibility(View.VISIBLE);
			holder.tv_appoint_look_datetime.setText("看房时间："+house.getReserve_time());
		}
		if("lookDetailListInvalid".equals(from)){
			holder.layout_re_appoint_look.setVisibility(View.VISIBLE);
			holder.layout_re_appoint_look.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(context, AppointLookEditActivity.class);
					intent.putExtra("house", house);
					context.startActivity(intent);
				}
			});
		}
		return view;
	}

	/**
	 * Rebuilds the tag row from scratch. The feature string is split on commas, each piece becomes
	 * a styled TextView, and a tag is added only while the running total of measured width plus
	 * right margin stays below the screen width minus 125 dp. Skipped tags still add to the total,
	 * so once one tag overflows every later one is dropped. Example: with a 705 px limit, a 24 px
	 * margin and tags measuring 120 px, the totals run 144, 288, 432, 576 and 720, so four tags
	 * show.
	 */
	private void setTags(ViewHolder holder, House house) {
		String[] fs = house.getFeature().split(",");
		// Clears the tags left by a previous house on this recycled row.
		holder.feature_container.removeAllViews();
		int layout_width = mApp.getScreenWidth()
				- ViewUtil.dip2pix(mApp.getMetrics(), 125);
		int margin = ViewUtil.dip2pix(mApp.getMetrics(), 8);
		int padding = ViewUtil.dip2pix(mApp.getMetrics(), 5);
		int w = 0;
		int mw;
		LinearLayout tempLinerLayout = new LinearLayout(context);
		tempLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.feature_container.addView(tempLinerLayout, layoutParams);
		for (int i = 0; i < fs.length; i++) {
			String s = fs[i];
			TextView tv = createTextView(s, margin);
			// The tag is measured before layout so its width is known while deciding whether it
			// fits.
			ViewUtil.measureView(tv);
			mw = tv.getMeasuredWidth() + margin;
			w += mw;
			if (w < layout_width) {
				tempLinerLayout.addView(tv);
			}
		}
	}

	/**
	 * Makes one tag view with the feature style and background, wrap-content size, a right margin
	 * and 5 dp of horizontal padding.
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

	/**
	 * Child views of one row, looked up once and kept in the row's tag.
	 */
	private class ViewHolder {
		ImageView iv_isgroup;
		ImageView imageView;
		TextView tv_name;
		TextView text_price;
		TextView text_area;
		TextView text_sellstatus;
		TextView text_address;
		LinearLayout feature_container;
		TextView text_distance;
		View layout_appoint_look_datetime;
		TextView tv_appoint_look_datetime;
		View layout_re_appoint_look;
	}

}
