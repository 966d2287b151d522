/*
 * Shows a first-run guide as a fragment-backed ViewPager with a circle page indicator. On back, it
 * sends the user to CityChangeActivity flagged with isFirst=1. The layout is set in preparedCreate
 * and the views are wired in initView; initData does nothing.
 */
package com.selnorio.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.view.viewpager.CirclePageIndicator;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.ui.user.CityChangeActivity;
import com.selnorio.client.ui.user.adapter.PageViewFragmentAdapter;

import java.util.List;

public class UserGuideActivity extends BaseCommonActivity {

	private PageViewFragmentAdapter vpAdapter;
	private ViewPager vp;
	private CirclePageIndicator mIndicator;

	private List<View> views;
	private FyApplication mApplication;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

		setContentView(R.layout.userguide);
		mApplication = (FyApplication) getApplication();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is acted on; repeats are ignored. Every key, back
		// included, is reported as unhandled by returning false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, CityChangeActivity.class);
			intent.putExtra("isFirst", 1);
			startActivity(intent);
			finish();
		}

		return false;
	}

	@Override
	protected void initView() {

		vp = (ViewPager) findViewById(R.id.viewPager);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page events are only logged, at error level; selecting or scrolling a page
				// triggers nothing else.
				CorePreferences.ERROR("pagechange" + position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				CorePreferences.ERROR("onPageScrolled" + position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Besides the fragment manager, the adapter receives the pager itself, this activity and
		// the value 3.
		vpAdapter = new PageViewFragmentAdapter(
				getSupportFragmentManager(), vp, this, 3);

		vp.setAdapter(vpAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		
		// 一定要先设置ViewPager，后设置Listener
		mIndicator.setViewPager(vp);
		// Page selection is observed here through the indicator once it is bound, in addition to
		// the listener set directly on the pager above.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				CorePreferences.ERROR("pagechange" +position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	protected void initData() {

	}
	


}
