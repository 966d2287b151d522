/*
 * Shows a counselor card (avatar, name, a rating bar, a row of tags and a call button) and the
 * number of appointed houses. Tapping the count area opens AppointLookDetailListActivity.
 * GetDetailTask loads the data on each resume and on each CHANGE_CITY broadcast. On success it
 * shows the panels and calls fillView; null data or a null response shows layout_no_data instead.
 * Unlike the detail list, failures here leave the screen open. The receiver is registered in
 * preparedCreate and must be unregistered in onDestroy.
 */
package com.selnorio.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.activity.BaseMenuActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.util.ViewUtil;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.AppointLookHomeInfo;
import com.selnorio.client.model.Conselor;
import com.selnorio.client.model.ReflectCommonResultInfo;
import com.selnorio.client.task.FYAsyncTask;

public class AppointLookHomeActivity extends BaseMenuActivity {

	private ImageView imageView;
	private TextView tv_name;
	private View view_progress;
	private LinearLayout view_tag_list;
	private AppointLookHomeInfo info;
	private View layout_conselor_server;
	private TextView tv_appoint_num;
	private ImageView btn_chat;
	private View view_progress_unfinished;
	private View layout_appoints;
	private FyApplication mApp;
	private View layout_no_data;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_appoint_home);
		mApp = (FyApplication) mApplication;
		registerReceiver(city_change_receiver, new IntentFilter(
				"com.selnorio.client.action.CHANGE_CITY"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(city_change_receiver);
	}

	@Override
	protected void initView() {

		layout_conselor_server = findViewById(R.id.layout_conselor_server);

		imageView = (ImageView) findViewById(R.id.imageView);
		btn_chat = (ImageView) findViewById(R.id.btn_chat);
		tv_name = (TextView) findViewById(R.id.tv_name);
		view_progress = findViewById(R.id.view_progress);
		view_progress_unfinished = findViewById(R.id.view_progress_unfinished);
		view_tag_list = (LinearLayout) findViewById(R.id.view_tag_list);
		tv_appoint_num = (TextView) findViewById(R.id.tv_appoint_num);
		layout_appoints = findViewById(R.id.layout_appoints);
		layout_no_data = findViewById(R.id.layout_no_data);

		// Opens the full valid and invalid list.
		layout_appoints.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppointLookHomeActivity.this,
						AppointLookDetailListActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData is empty, so each resume does the load, the first one included.
		getData();
	}

	private void getData() {
		new GetDetailTask(AppointLookHomeActivity.this).execute();
	}

	class GetDetailTask extends
	FYAsyncTask<ReflectCommonResultInfo<AppointLookHomeInfo>> {

		public GetDetailTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public void onAfterDoInBackgroup(
				ReflectCommonResultInfo<AppointLookHomeInfo> reflectResult) {
			if (reflectResult != null) {
				// A non-1 code only shows the server message, so the panels keep whatever
				// visibility the last load left.
				if (reflectResult.getResult() == 1) {
					info = reflectResult.getData(new AppointLookHomeInfo());
					if (info != null) {
						layout_conselor_server.setVisibility(View.VISIBLE);
						layout_appoints.setVisibility(View.VISIBLE);
						layout_no_data.setVisibility(View.GONE);
						fillView(info);
					} else {
						layout_conselor_server.setVisibility(View.GONE);
						layout_appoints.setVisibility(View.GONE);
						layout_no_data.setVisibility(View.VISIBLE);
					}
				} else {
					ActivityUtil.showToast(context, reflectResult.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
				layout_conselor_server.setVisibility(View.GONE);
				layout_appoints.setVisibility(View.GONE);
				layout_no_data.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public ReflectCommonResultInfo<AppointLookHomeInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi()
					.getAppoitLookHomeInfo();
		}

		@Override
		protected void commonDealError() {
			super.commonDealError();
			showToast(R.string.text_loading_error);
		}
	}

	public void fillView(AppointLookHomeInfo info) {

		// fillView is called only with non-null info, so the getNum call below is reached in every
		// case. Only the member part may be null, and then only the panels are hidden.
		final Conselor conselor = info.getMember();

		if (conselor != null) {
			setImage(imageView, conselor.getAvatar(),
					R.drawable.img_conselor, 1);
			tv_name.setText(conselor.getName());

			ViewGroup.LayoutParams layoutParmas = view_progress.getLayoutParams();
			// judge is treated as a percentage of a 56.5dp bar that is split between two views.
			// For example, at 2x density the bar is 113px; judge 80 gives (int)(113*0.8)=90px
			// filled and 23px unfinished.
			float ratio = conselor.getJudge() * 1.0f / 100;
			int progress = (int) (ViewUtil.dip2pix(
					((FyApplication) getApplicationContext()).getMetrics(),
					56.5f) *

					ratio);
			layoutParmas.width = progress;
			view_progress.setLayoutParams(layoutParmas);

			ViewGroup.LayoutParams layoutParmas2 = view_progress_unfinished
					.getLayoutParams();
			layoutParmas2.width = ViewUtil.dip2pix(
					((FyApplication) getApplicationContext()).getMetrics(),
					56.5f) - progress;
			view_progress_unfinished.setLayoutParams(layoutParmas2);

			// Tags come as one semicolon-separated string; null or empty hides the whole row.
			if (TextUtils.isEmpty(conselor.getTag_list())) {
				view_tag_list.setVisibility(View.GONE);
			} else {
				view_tag_list.setVisibility(View.VISIBLE);
				setTags(conselor);
			}

			// The listener keeps this conselor, so a reload sets a new one. A tap with an empty
			// phone does nothing.
			btn_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(conselor.getPhone())) {
						startActivity(IntentUtil.getCallIntent(conselor
								.getPhone()));
					}
				}
			});
		} else {
			layout_conselor_server.setVisibility(View.GONE);
			layout_appoints.setVisibility(View.GONE);
			layout_no_data.setVisibility(View.VISIBLE);
		}

		// Set even when the counselor is missing, so the count always reflects the latest
		// successful load.
		tv_appoint_num.setText("约看房源共" + info.getNum() + "个");
	}

	// Shows the tags in a single row; tags that no longer fit are left out.
	private void setTags(Conselor conselor) {
		// String.split drops trailing empty parts, but "a;;b" still yields an empty middle tag
		// that renders as an empty chip.
		String[] fs = conselor.getTag_list().split(";");
		// Cleared first because this runs on every reload; otherwise rows would stack.
		view_tag_list.removeAllViews();
		Drawable drawable = getResources().getDrawable(R.drawable.btn_chat);
		int dwidth = drawable.getIntrinsicWidth();
		// The usable row width leaves out the chat drawable's width, already in pixels, plus 113dp.
		int layout_width = mApp.getScreenWidth() - dwidth
				- ViewUtil.dip2pix(mApp.getMetrics(), 103 + 10);
		// w sums the width of every tag, skipped ones included. Once one tag overflows, every
		// later tag is also dropped, so what shows is always a leading run. For example, with a
		// 300px limit and widths 120, 150 and 40, w becomes 120, 270 and 310, so the third is
		// dropped.
		int w = 0;
		int margin = ViewUtil.dip2pix(mApp.getMetrics(), 8);
		int padding = ViewUtil.dip2pix(mApp.getMetrics(), 5);
		LinearLayout tempLinerLayout = new LinearLayout(thisInstance);
		tempLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view_tag_list.addView(tempLinerLayout, layoutParams);
		int mw = 0;
		for (int i = 0; i < fs.length; i++) {
			String s = fs[i];
			TextView tv = createTextView(s, margin);
			// The view is not attached yet, so it must be measured before getMeasuredWidth returns
			// a size. The measured width includes padding but not the right margin, which is why
			// margin is added next.
			ViewUtil.measureView(tv);
			mw = tv.getMeasuredWidth() + margin;
			w += mw;
			// The check is strict, so a tag that ends exactly at the limit is also dropped.
			if (w < layout_width) {
				tempLinerLayout.addView(tv);
			}
		}
	}

	private TextView createTextView(String text, int margin) {
		TextView textView = new TextView(thisInstance);
		textView.setTextAppearance(thisInstance, R.style.font12_title_select);
		textView.setBackgroundResource(R.drawable.bg_feature);
		textView.setText(text);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The right margin matches the margin added per tag in setTags, so the running total
		// follows the real layout.
		layoutParams.rightMargin = margin;
		textView.setLayoutParams(layoutParams);
		int padding = ViewUtil.dip2pix(mApp.getMetrics(), 5);
		textView.setPadding(padding, 0, padding, 0);
		return textView;

	}

	/**
	 * Any CHANGE_CITY broadcast while the activity exists reloads the card.
	 */
	private BroadcastReceiver city_change_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
	};

}
