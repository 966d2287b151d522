/*
 * Supplies a ViewPager with up to three guide pages as fragments. getItem passes only the page
 * index in the arguments Bundle, and GuideFragment reads it back in onCreateView to pick a layout
 * from PAGES; that index is the only state the two share. A page whose layout has btn_guide_enter
 * wires the button to start CityChangeActivity with extra isFirst set to 1 and to close the
 * hosting activity.
 */
package com.selnorio.client.ui.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnorio.client.R;
import com.selnorio.client.ui.user.CityChangeActivity;

/**
 * The guide pages (layouts step_1_guide_item to step_3_guide_item) as fragments. The enter button
 * of the last page goes on to the first city choice, as Back does on the guide.
 */
public class PageViewFragmentAdapter extends FragmentPagerAdapter {

	private static final int[] PAGES = { R.layout.step_1_guide_item, R.layout.step_2_guide_item,
			R.layout.step_3_guide_item };

	private int count;

	public PageViewFragmentAdapter(FragmentManager fm, ViewPager pager, Activity activity, int count) {
		super(fm);
		// Clamping to PAGES.length keeps every getItem position inside PAGES; e.g. a count of 5
		// becomes 3, so GuideFragment never indexes past step_3_guide_item.
		this.count = Math.min(count, PAGES.length);
	}

	@Override
	public Fragment getItem(int position) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		// The index travels in the arguments rather than a field so that it is still there when
		// the framework recreates the fragment.
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}

	public static class GuideFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(PAGES[getArguments().getInt("position")], container, false);
			View enter = view.findViewById(R.id.btn_guide_enter);
			// Only layouts that contain the enter button get a listener; the other pages return
			// their view as inflated.
			if (enter != null) {
				enter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity activity = getActivity();
						Intent intent = new Intent(activity, CityChangeActivity.class);
						intent.putExtra("isFirst", 1);
						activity.startActivity(intent);
						// Finishing drops the guide from the back stack, so Back on the city
						// screen does not return to it.
						activity.finish();
					}
				});
			}
			return view;
		}
	}

}
