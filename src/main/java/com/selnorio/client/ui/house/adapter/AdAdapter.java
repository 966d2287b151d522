/*
 * Builds the pages of an ad carousel. Each ad becomes a full-size image loaded through the cached
 * image helper, and tapping the image opens either a web page or a house detail screen, depending
 * on the ad's type.
 */
package com.selnorio.client.ui.house.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rick.core.adapter.BaseCacheListPagerAdapter;

import com.selnorio.client.R;
import com.selnorio.client.model.Ad;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.web.CommonWebActivity;

public class AdAdapter extends BaseCacheListPagerAdapter<Ad> {

	public AdAdapter(Context context) {
		super(context);
	}

	@Override
	public View getAdapterView(PagerAdapter adapter, View container,
			int position) {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(mParams);
		// The ad is final so the click listener can read it later; each page captures its own ad.
		final Ad ad = getItem(position);
		setCacheImage(iv, ad.getPic(), R.drawable.img_default_small, 1);
		iv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Type 1 opens the ad's URL in the web screen, and type 2 opens the house whose id
				// is held in related. Any other type makes the tap do nothing.
				if(ad.getAd_type()==1){
					Intent intent = new Intent(context,CommonWebActivity.class);
					intent.putExtra(CommonWebActivity.INTENT_URL, ad.getAd_url());
					context.startActivity(intent);
				}else if(ad.getAd_type()==2){
					Intent intent = new Intent(context,HouseDetailActvity.class);
					intent.putExtra("id", ad.getRelated());
					context.startActivity(intent);
				}
			}
		});
		return iv;
	}

}
