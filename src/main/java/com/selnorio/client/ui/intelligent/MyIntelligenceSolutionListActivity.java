/*
 * Lists the user's saved intelligent search solutions with pull-to-refresh paging, and lets the
 * user open or delete one. refreshData and getMoreData share one RefreshInfo, set its refresh
 * flag, then start a GetListTask that fetches the page named by that object and hands the list
 * view, RefreshInfo and adapter to BaseListAsyncTask. A tap opens
 * IntelligentFindhouseResultActivity for that solution in FROM_TYPE_MINE mode. A long press asks
 * for confirmation and runs RemoveSolutionTask, which removes the row locally only when the server
 * reports success. The no-data view appears when a refresh comes back empty or the last row is
 * deleted.
 */
package com.selnorio.client.ui.intelligent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.IntelligentSolutionInfo;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.tools.CustomDialogUtil;
import com.selnorio.client.ui.intelligent.adapter.IntelligentSolutionAdapter;

import java.util.List;

/**
 * 我的智能找房方案列表Activity
 */
public class MyIntelligenceSolutionListActivity extends BaseCommonActivity {

	private IntelligentSolutionAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * One instance serves both header and footer refreshes; the task reads page and page size from
	 * it, so its refresh flag must be set before each task starts.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();

	private View nodata_layout;
	private TextView nodataTexView;
	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_intelligent_solution_list);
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
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new IntelligentSolutionAdapter(this);
		listView.setAdapter(adapter);
		// Pulling the footer loads the next page; pulling the header reloads from the start.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onFooterRefresh() {
				getMoreData();
			}

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IntelligentSolutionInfo data = adapter.getItem(position);
				Intent intent = new Intent(thisInstance,
						IntelligentFindhouseResultActivity.class);
				// Passing FROM_TYPE_MINE makes the result screen hide its re-choose button, and
				// the non-empty solution id makes it load that saved solution instead of running a
				// new search.
				intent.putExtra(
						IntelligentFindhouseResultActivity.INTENT_SOLUTION_ID,
						data.getF_id());
				intent.putExtra(
						IntelligentFindhouseResultActivity.INTENT_FROM_TYPE,
						IntelligentFindhouseResultActivity.FROM_TYPE_MINE);
				startActivity(intent);
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Declared final so the dialog listener can capture the row that was long-pressed.
				final IntelligentSolutionInfo data = adapter
						.getItem(position);
				CustomDialogUtil.showCustomerDialog(thisInstance,
						R.string.title_prompt, R.string.msg_delete_prompt,
						R.string.text_apply_submit, R.string.dialog_button_cancel,
						new ConfirmDialogListener() {
							@Override
							public void onPositive(DialogInterface dialog) {
								new RemoveSolutionTask(thisInstance, data).execute();
								dialog.dismiss();
							}

							@Override
							public void onNegative(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
				// Returning true consumes the long press, so the item click handler does not also
				// open the solution.
				return true;
			}
		});
	}

	private void refreshData() {
		refreshInfo.refresh = true;
		new GetListTask(this, listView, refreshInfo, adapter).execute();
	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetListTask(this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() {
		// The first load goes through the same refresh path as a header pull.
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class GetListTask extends
			BaseListAsyncTask<IntelligentSolutionInfo> {
		public GetListTask(Context context,
				PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<IntelligentSolutionInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi()
					.getMyIntelligenceHouseList(
							refreshInfo.page, refreshInfo.getAvgpage());
		}

		@Override
		protected void onAfterRefresh(
				List<IntelligentSolutionInfo> list) {
			// The base class updates the list first; only then is the no-data view toggled against
			// the returned list.
			super.onAfterRefresh(list);
			// A null list and an empty list are treated the same and both show the no-data view.
			if (list != null && !list.isEmpty()) {
				nodata_layout.setVisibility(View.GONE);
			} else {
				showNodataView();
			}
		}
	}

	/** 暂无数据的提示 */
	private void showNodataView() {
		nodata_layout.setVisibility(View.VISIBLE);
		nodataTexView.setText(R.string.text_no_my_intelli);
	}

	/** 删除方案 */
	class RemoveSolutionTask extends FYAsyncTask<CommonResultInfo> {

		/**
		 * The row chosen in the long-press dialog; its f_id is sent to the server and the same
		 * object is removed from the adapter's list.
		 */
		private IntelligentSolutionInfo data;

		public RemoveSolutionTask(Context context, IntelligentSolutionInfo data) {
			super(context, R.string.msg_delete_loading);
			this.data = data;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// A null result means no response body was parsed, so a generic request-error toast is
			// shown instead of a server message.
			if (result != null) {
				// Only result 1 removes the row; on any other value the list is untouched, but the
				// server's message is still shown below.
				if (1 == result.getResult()) {
					adapter.getList().remove(data);
					adapter.notifyDataSetChanged();

					// Deleting the last remaining row switches to the no-data view, the same one
					// an empty refresh shows.
					if (adapter.isEmpty()) {
						showNodataView();
					}
				}
				ActivityUtil.showToast(thisInstance, result.getMsg());
			} else {
				ActivityUtil.showToast(thisInstance,
						R.string.text_http_request_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi()
					.delIntelligenceHouse(data.getF_id());
		}
	}
}
