/*
 * Makes one pager page per house layout type. Each page is a plain ImageView filled from the
 * type's picture URL through the image cache, centred to fit, with a small default image, and no
 * click handling is attached.
 */
package com.selnorio.client.ui.house.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rick.core.adapter.BaseCacheListPagerAdapter;

import com.selnorio.client.R;
import com.selnorio.client.model.HouseTypeInfo;

public class HouseTypePicAdapter extends BaseCacheListPagerAdapter<HouseTypeInfo> {

	public HouseTypePicAdapter(Context context) {
		super(context);
	}

	@Override
	public View getAdapterView(PagerAdapter adapter, View container,
			int position) {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each call builds a new view, and nothing is reused between pages.
		ImageView iv = new ImageView(context);
		HouseTypeInfo info = getItem(position);
		setCacheImage(iv, info.getP_url(), R.drawable.img_default_small, 1, ImageView.ScaleType.FIT_CENTER);
		return iv;
	}

}
