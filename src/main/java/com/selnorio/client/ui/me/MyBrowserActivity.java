/*
 * Lists the houses viewed in the current city, as stored by HouseHistoryDBService, and opens a
 * house's detail screen when a row is tapped. Every onResume starts a GetListTask that reads the
 * history in onDoInBackgroup. It then refills the adapter, or shows the no-data view when nothing
 * comes back.
 */
package com.selnorio.client.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.house.adapter.HouseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史
 * 
 */
public class MyBrowserActivity extends BaseCommonActivity {
	private ListView listView;
	private View nodata_layout;
	private TextView nodataTexView;
	private HeadNavigateView head_view;
	private HouseAdapter adapter;
	private RefreshInfo refreshInfo = new RefreshInfo();

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_browser_list);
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
		listView = (ListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new HouseAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The house's pid is sent to the detail screen as "id".
				House data = adapter.getItem(position);
				Intent intent = new Intent(thisInstance,
						HouseDetailActvity.class);
				intent.putExtra("id", data.getPid());
				startActivity(intent);
			}
		});
	}

	/**
	 * Each call flags refreshInfo as a refresh and starts a new task that shows the loading text.
	 */
	private void refreshData() {
		refreshInfo.refresh = true;
		new GetListTask(this, R.string.loading).execute();
	}

	@Override
	protected void initData() {
	}

	/**
	 * Reloading here picks up houses viewed on other screens since this one was last shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class GetListTask extends FYAsyncTask<List<House>> {

		public GetListTask(Context context, int resId) {
			super(context, resId);
		}

		/**
		 * Reads the list for the application's current city key. Any exception is logged and
		 * turned into an empty list, so the screen shows the no-data view instead of failing.
		 */
		@Override
		public List<House> onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			List<House> houseList = null;
			try {
				houseList = HouseHistoryDBService.getDBService(thisInstance)
						.getHouseList((
								(FyApplication) getApplicationContext())
								.getCityKey());
			} catch (Exception e) {
				CorePreferences.ERROR(e);
				houseList = new ArrayList<House>(0);
			}
			return houseList;
		}

		@Override
		public void onAfterDoInBackgroup(List<House> v) {
			// Clearing first keeps repeated resumes from appending the same houses twice.
			// notifyDataSetChanged runs in both branches, so an emptied list is redrawn too.
			adapter.clear();
			if (v == null || v.isEmpty()) {
				showNodataView();
			} else {
				nodata_layout.setVisibility(View.GONE);
				adapter.addAll(v);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示无数据
	 */
	private void showNodataView() {
		nodata_layout.setVisibility(View.VISIBLE);
		nodataTexView.setText(R.string.text_no_my_history);
	}

}
