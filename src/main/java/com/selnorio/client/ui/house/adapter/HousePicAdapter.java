/*
 * Supplies the pages of a house photo pager. Each photo becomes a HeaderScaleImageView wired to
 * the shared scale controller and loaded from the cache aligned to the top. Tapping a photo opens
 * the full-screen album with the tapped index, the whole photo list and the house.
 */
package com.selnorio.client.ui.house.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rick.core.adapter.BaseCacheListPagerAdapter;
import cn.rick.core.view.scaleablescrollview.HeaderScaleController;

import com.selnorio.client.R;
import com.selnorio.client.model.House;
import com.selnorio.client.model.HousePhotoInfo;
import com.selnorio.client.ui.house.AblumFullScreenActivity;
import com.selnorio.client.ui.view.HeaderScaleImageView;

import java.io.Serializable;

public class HousePicAdapter extends BaseCacheListPagerAdapter<HousePhotoInfo> {

	/**
	 * The same controller is handed to every page image view created here.
	 */
	HeaderScaleController controller;
	private House house;

	public HousePicAdapter(Context context,House house, HeaderScaleController controller) {
		super(context);
		this.house = house;
		this.controller = controller;
	}

	@Override
	public View getAdapterView(PagerAdapter adapter, View container,
			final int position) {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		HeaderScaleImageView iv = new HeaderScaleImageView(context);
		iv.setHeaderScaleController(controller);
		HousePhotoInfo info = getItem(position);
		setCacheImage(iv, info.getPath(), R.drawable.img_default_big, 1, ImageView.ScaleType.FIT_START);
		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(context, AblumFullScreenActivity.class);
				// The position parameter is final so the listener can send the tapped page index
				// under the key position.
				intent.putExtra("position", position);
				// getList() is cast to Serializable for the extra, so the list the adapter holds
				// must be serializable or the cast throws ClassCastException.
				intent.putExtra("pic_list", (Serializable)getList());
				intent.putExtra("house", house);
				context.startActivity(intent);
			}
		});
		return iv;
	}
}
