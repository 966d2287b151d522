/*
 * Shows a paged, pull-to-refresh list of TrendInfo entries for the id passed in the launching
 * intent. initView wires the list, adapter and refresh listener, and initData reads the id, sets a
 * page size of 20 and starts the first load. Header pulls and footer pulls both run a
 * GetMessageTask over the same refreshInfo and differ only in its refresh flag. The task fetches a
 * page through the application API, then shows the no-data placeholder whenever the adapter ends
 * up empty.
 */
package com.selnorio.client.ui.trend;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.TrendInfo;
import com.selnorio.client.ui.trend.adapter.TrendAdapter;

import java.util.List;

public class TrendActvity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	private PullToRefreshListView listView;
	private TrendAdapter adapter;
	private FyApplication mApp;
	/**
	 * One RefreshInfo is shared by every GetMessageTask, so the flag and paging values set for one
	 * load are the ones the next load sees.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	/**
	 * Key under which the launching intent carries the id sent with every API request.
	 */
	public static final String INTENT_ID = "id";

	private String id;
	private View noDataView;

	/**
	 * Rows have no click action, because the listener body is empty.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};

	/**
	 * A header pull reloads through refreshData, and a footer pull asks for more through
	 * getMoreData.
	 */
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onHeaderRefresh() {
			refreshData();
		}

		@Override
		public void onFooterRefresh() {
			getMoreData();
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		// mApplication comes from the base activity and is cast so that the task can reach getApi.
		mApp = (FyApplication) mApplication;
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

		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new TrendAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);
		// The placeholder text is set once here, and after each load onAfterRefresh toggles its
		// visibility.
		noDataView = findViewById(R.id.nodata_layout);
		((TextView) noDataView.findViewById(R.id.tv_nodata))
				.setText(R.string.text_no_trend);
	}

	@Override
	protected void initData() {
		// If the intent has no such extra this is null, and it is still passed to the API as is.
		id = getIntent().getStringExtra(INTENT_ID);
		// Gives 20 rows per request, which getAvgpage hands to the API as the page size.
		refreshInfo.setAvgpage(20);
		// This must come after the id is read and the page size is set, so that the first request
		// uses both.
		refreshData();
	}

	private void refreshData() {
		// The flag lives on the shared refreshInfo handed to the task, so it has to be set before
		// execute.
		refreshInfo.refresh = true;
		new GetMessageTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetMessageTask(this, listView, refreshInfo, adapter).execute();
	}

	private class GetMessageTask extends
			BaseListAsyncTask<TrendInfo> {

		public GetMessageTask(Context context,
				PullToRefreshListView listView, RefreshInfo listRefresh,
				BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<TrendInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// id and the paging values are read from the outer fields when this runs, not when the
			// task was built.
			return mApp.getApi().getTrendInfoList(
					id,
					refreshInfo.page, refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(List<TrendInfo> list) {
			// The count is checked after super returns, so it reflects whatever the base class did
			// with list.
			super.onAfterRefresh(list);
			// Only an empty list shows the placeholder, so a load-more that brings nothing keeps the rows.
			if (adapter.getCount() == 0) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
			}
		}
	}
}
