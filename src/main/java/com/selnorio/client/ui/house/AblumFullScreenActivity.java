/*
 * Shows a house's photos one at a time in a full-screen album. A header gives the current photo's
 * name, its 1-based place in the list and a download button, and below it is a scrollable row of
 * category tabs. preparedCreate reads the photo list, start position and House from the Intent;
 * initView builds the album from the photo paths and wires its listener; initData fills the header
 * and adds one tab per non-empty photo category. mPosition is the shared cursor: set from the
 * Intent, updated on each page change, and read by the download button.
 */
package com.selnorio.client.ui.house;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseAlbumAdapter;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.AlbumView;

import com.selnorio.client.R;
import com.selnorio.client.model.House;
import com.selnorio.client.model.HousePhotoInfo;
import com.selnorio.client.model.Photo;
import com.selnorio.client.task.SaveImageAsync;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AblumFullScreenActivity extends BaseCommonActivity {

	public static final String INTENT_PICS = "pic_list";
	public static final String INTENT_POSITION = "position";
	public static final String INTENT_HOUSE = "house";

	private AlbumView albumView;
	private BaseAlbumAdapter adapter;

	private AlphaAnimation showAnimation;
	private AlphaAnimation hideAnimation;

	private TextView tv_name;
	private TextView tv_nums;
	private HorizontalScrollView scrollview;
	private LinearLayout layout_photo_type;

	private List<HousePhotoInfo> piclist;
	private List<String> picStrList;
	private int mPosition;

	private House house;

	/**
	 * Maps each category label to its photos in insertion order; the LinkedHashMap keeps tabs and
	 * their index ranges in the order initData puts them, which a HashMap would not.
	 */
	private LinkedHashMap<String, List<HousePhotoInfo>> picTypes = new LinkedHashMap<String, List<HousePhotoInfo>>();

	private List<ViewRef> viewRefList = new ArrayList<ViewRef>();

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ablum_fullscreen);
		// No null check follows: initView iterates piclist and initData dereferences house, so
		// both extras must be present, while the position defaults to 0.
		piclist = (ArrayList<HousePhotoInfo>) getIntent().getSerializableExtra(INTENT_PICS);
		mPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
		house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);

	}

	@Override
	protected void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the photo now on screen, because onChange keeps mPosition in step with the
				// album; the file name is "fy" followed by the current time in milliseconds, so
				// saves made in different milliseconds get different names.
				String picurl = piclist.get(mPosition).getPath();
				long date = System.currentTimeMillis();
				String filename = "fy" + date + ".jpg";
				Photo photoItem = new Photo(filename, picurl);
				if (FileUtil.isSDCARDMounted()) {
					new SaveImageAsync(AblumFullScreenActivity.this, filename).execute(photoItem);
				} else {
					showToast("SD卡不存在或不可用");
				}

			}
		});
		scrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
		layout_photo_type = (LinearLayout) findViewById(R.id.layout_photo_type);
		/**
		 * 封装一下数据
		 */
		picStrList = new ArrayList<String>();
		for (HousePhotoInfo info : piclist) {
			picStrList.add(info.getPath());
		}

		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setFillAfter(true);
		showAnimation.setDuration(500);
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(500);

		albumView = (AlbumView) findViewById(R.id.albumView);
		adapter = new BaseAlbumAdapter(this);
		adapter.setResBg(R.drawable.img_default_big);
		adapter.addAll(picStrList);
		adapter.notifyDataSetChanged();
		albumView.setFullScreen(false);
		albumView.setAdapter(adapter);
		albumView.setCurrentPosition(mPosition);

		albumView.setAlbumViewListener(new AlbumView.AlumViewListener() {

			@Override
			public void onFullScreen(boolean isFullScreen, int position) {
				CorePreferences.DEBUG("onFullScreen: " + isFullScreen);
				if (isFullScreen) {
					findViewById(R.id.head_layout).setVisibility(View.INVISIBLE);
					findViewById(R.id.head_layout).startAnimation(hideAnimation);
				} else {
					findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.head_layout).startAnimation(showAnimation);
				}
			}

			@Override
			public void onChange(int position) {
				// Keeps the header and tab highlight in step with the page, e.g. position 0 of 10
				// photos shows "1/10"; storing the position in mPosition lets the download button
				// save the page now shown.
				tv_name.setText(piclist.get(position).getPicname());
				tv_nums.setText((position + 1) + "/" + piclist.size());
				setViewRefStyle(position);
				mPosition = position;
			}

		});
		albumView.setFullScreen(false);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_nums = (TextView) findViewById(R.id.tv_nums);
	}

	@Override
	protected void initData() {
		tv_name.setText(piclist.get(mPosition).getPicname());
		tv_nums.setText((mPosition + 1) + "/" + piclist.size());

		if (house.getPhotoimpression() != null && house.getPhotoimpression().size() > 0) {
			picTypes.put("效果图", house.getPhotoimpression());
		}
		if (house.getPhotoreality() != null && house.getPhotoreality().size() > 0) {
			picTypes.put("实景图", house.getPhotoreality());
		}
		if (house.getPhotoHomeSimple() != null && house.getPhotoHomeSimple().size() > 0) {
			picTypes.put("户型图", house.getPhotoHomeSimple());
		}
		if (house.getPhotosupport() != null && house.getPhotosupport().size() > 0) {
			picTypes.put("配套图", house.getPhotosupport());
		}
		if (house.getPhototemplate() != null && house.getPhototemplate().size() > 0) {
			picTypes.put("样板间", house.getPhototemplate());
		}
		if (house.getPhototraffic() != null && house.getPhototraffic().size() > 0) {
			picTypes.put("交通图", house.getPhototraffic());
		}

		// idx counts the photos in the categories added so far, giving each tab a contiguous
		// inclusive range: with 3 impression and 2 reality photos the tabs cover 0–2 and 3–4. A
		// tab click jumps to the start of its range, so the ranges line up with the album only if
		// the passed photo list holds the categories in this same order.
		int idx = 0;
		int padding = ViewUtil.dip2pix(mApplication.getMetrics(), 20);
		for (final Map.Entry<String, List<HousePhotoInfo>> entry : picTypes.entrySet()) {
			TextView tv = new TextView(this);
			tv.setText(entry.getKey());
			final int tPosition = idx;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					albumView.setCurrentPosition(tPosition);
				}
			});
			tv.setPadding(padding, padding, padding, padding);
			viewRefList.add(new ViewRef(idx, idx + entry.getValue().size() - 1, tv));
			idx += entry.getValue().size();

			layout_photo_type.addView(tv);
		}
		setViewRefStyle(mPosition);
	}

	/**
	 * Highlights the tab whose range holds currPosition, resets the rest, and scrolls to center
	 * the highlighted tab. w sums the widths of earlier tabs, so it is that tab's left edge; with
	 * w = 300, a 1080-pixel screen and a 120-pixel tab the target is 300 − 540 + 60 = −180, which
	 * the scroll view clamps to 0. Widths stay 0 until the tabs are laid out, so the call from
	 * initData sums zeros.
	 */
	public void setViewRefStyle(int currPosition) {
		int w = 0;
		for (ViewRef viewRef : viewRefList) {
			if (viewRef.isInRange(currPosition)) {
				viewRef.getTv().setTextAppearance(this, R.style.font16_title_select);
				scrollview.smoothScrollTo(w - mApplication.getScreenWidth() / 2 + viewRef.getTv().getWidth() / 2, 0);
			} else {
				viewRef.getTv().setTextAppearance(this, R.style.font16_white);
			}
			w += viewRef.getTv().getWidth();
		}
	}

	class ViewRef {
		int start;
		int end;
		TextView tv;

		public ViewRef(int startIdx, int endIdx, TextView tView) {
			start = startIdx;
			end = endIdx;
			tv = tView;
		}

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public TextView getTv() {
			return tv;
		}

		public void setTv(TextView tv) {
			this.tv = tv;
		}

		/**
		 * Both ends are inclusive, so a one-photo category at position 5 has start = end = 5 and
		 * matches only 5.
		 */
		public boolean isInRange(int idx) {
			return idx >= start && idx <= end;
		}

	}
}
