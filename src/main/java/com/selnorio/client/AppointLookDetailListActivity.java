/*
 * Shows two lists of houses, valid and invalid, with a count line above them, all from one API
 * call. Each onResume and each CHANGE_CITY broadcast starts a GetDetailTask. On success the task
 * stores the result in appointInfo and calls fillView, which refills both HouseAdapters. Any
 * failure shows a toast and closes the screen. Tapping a row in either list opens
 * HouseDetailActvity with that house's pid as the "id" extra. The receiver is registered in
 * preparedCreate and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.selnorio.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.NoScrollListView;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.AppointLookDetailInfo;
import com.selnorio.client.model.House;
import com.selnorio.client.model.ReflectCommonResultInfo;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.house.adapter.HouseAdapter;

import java.util.List;

public class AppointLookDetailListActivity extends BaseCommonActivity {

	private HouseAdapter validAdapter;
	private HouseAdapter invalidAdapter;
	private FyApplication mApp;
	private HeadNavigateView head_view;

	private NoScrollListView validListView;

	private NoScrollListView invalidListView;
	private TextView tv_appoint_num;

	private View tip_no_data_valid;

	private View tip_no_data_invalid;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_appoint_detail);
		mApp = (FyApplication) mApplication;
		registerReceiver(city_change_receiver, new IntentFilter(
				"com.selnorio.client.action.CHANGE_CITY"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in preparedCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(city_change_receiver);
	}

	@Override
	protected void initView() {

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_appoint_num = (TextView) findViewById(R.id.tv_appoint_num);


		validListView = (NoScrollListView) findViewById(R.id.listView_valid);
		validListView.setFocusable(false);
		validAdapter = new HouseAdapter(thisInstance);
		validListView.setAdapter(validAdapter);
		validListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to the adapter's House, which is filled in fillView.
				House house = validAdapter.getItem(position);
				Intent intent = new Intent(thisInstance,
						HouseDetailActvity.class);
				intent.putExtra("id",
						house.getPid());
				startActivity(intent);
			}
		});

		invalidListView = (NoScrollListView) findViewById(R.id.listView_invalid);
		invalidListView.setFocusable(false);
		invalidAdapter = new HouseAdapter(thisInstance, "lookDetailListInvalid");
		invalidListView.setAdapter(invalidAdapter);
		invalidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				House house = invalidAdapter.getItem(position);
				Intent intent = new Intent(thisInstance,
						HouseDetailActvity.class);
				intent.putExtra("id",
						house.getPid());
				startActivity(intent);
			}
		});


		tip_no_data_valid = findViewById(R.id.tip_no_data_valid);
		tip_no_data_invalid = findViewById(R.id.tip_no_data_invalid);

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData is empty, so this is both the first load and the refresh each time the screen
		// comes back to the front.
		getData();
	}

	private void getData() {
		// Each call starts a new task, so a resume and a broadcast close together can run two
		// loads; whichever finishes last fills the view.
		new GetDetailTask(AppointLookDetailListActivity.this).execute();
	}

	class GetDetailTask extends
	FYAsyncTask<ReflectCommonResultInfo<AppointLookDetailInfo>> {

		public GetDetailTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public void onAfterDoInBackgroup(ReflectCommonResultInfo<AppointLookDetailInfo> reflectResult) {
			// Result code 1 means success. A null response, a non-1 code or null data each close
			// the screen, and only the first two show a toast.
			if (reflectResult != null) {
				if (reflectResult.getResult() == 1) {
					appointInfo = reflectResult.getData(new AppointLookDetailInfo());
					if (appointInfo != null) {
						fillView();
					} else {
						finish();
					}
				} else {
					ActivityUtil.showToast(context,
							reflectResult.getMsg());
					finish();
				}
			} else {
				ActivityUtil.showToast(context,
						R.string.msg_load_error);
				finish();
			}

		}

		@Override
		public ReflectCommonResultInfo<AppointLookDetailInfo> onDoInBackgroup() throws NetworkUnavailableException,
		HtppApiException, HttpParseException {
			return ((FyApplication) mApplication).getApi()
					.getAppointLookDetail();
		}

		@Override
		protected void commonDealError() {
			super.commonDealError();
			showToast(R.string.text_loading_error);
			finish();
		}
	}

	/**
	 * Written only by GetDetailTask and read by fillView.
	 */
	private AppointLookDetailInfo appointInfo;

	public void fillView() {
		if (appointInfo != null) {
			List<House> valid = appointInfo.getValid();
			List<House> invalid = appointInfo.getInvalid();
			// Clearing first makes a reload replace the rows rather than append to them.
			validAdapter.clear();
			invalidAdapter.clear();
			// Both lists must be non-null before any row or count is shown. For example, with
			// valid=[a,b] and invalid=null, both adapters stay empty and the count text keeps its
			// last value.
			if(valid != null && invalid != null){
				tv_appoint_num.setText(Html.fromHtml("已预约楼盘<font color='red'>"+valid.size()+"</font>个；失效<font color='red'>"+invalid.size()+"</font>个"));
				validAdapter.addAll(valid);
				invalidAdapter.addAll(invalid);
			}
			validAdapter.notifyDataSetChanged();
			invalidAdapter.notifyDataSetChanged();
			// The tip shows only for a non-null empty list; a null list leaves the empty ListView
			// visible with the tip hidden.
			if(valid != null && valid.size() == 0) {
				tip_no_data_valid.setVisibility(View.VISIBLE);
				validListView.setVisibility(View.GONE);
			} else {
				tip_no_data_valid.setVisibility(View.GONE);
				validListView.setVisibility(View.VISIBLE);
			}
			if(invalid != null && invalid.size() == 0) {
				tip_no_data_invalid.setVisibility(View.VISIBLE);
				invalidListView.setVisibility(View.GONE);
			} else {
				tip_no_data_invalid.setVisibility(View.GONE);
				invalidListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Any CHANGE_CITY broadcast while the activity exists triggers a fresh load.
	 */
	private BroadcastReceiver city_change_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
	};

}
