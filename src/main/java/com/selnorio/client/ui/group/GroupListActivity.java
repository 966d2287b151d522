/*
 * Shows a pull-to-refresh list of group-purchase houses: either the general list or the signed-in
 * user's own groups, chosen by the from_type extra. It also lets a user apply for a new group by
 * project name. A header pull reloads and a footer pull loads more. Both go through GetListTask,
 * which fetches on a background thread and shares one refreshInfo and one adapter. The apply
 * button sends a logged-out user to LoginActivity. Otherwise it opens a reused input dialog whose
 * confirm button starts ApplyGroupTask.
 */
package com.selnorio.client.ui.group;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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

import com.selnorio.client.LoginActivity;
import com.selnorio.client.R;
import com.selnorio.client.api.HttpApi;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.model.HouseResult;
import com.selnorio.client.model.User;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.tools.CustomDialogUtil;
import com.selnorio.client.tools.CustomToastUtil;
import com.selnorio.client.ui.group.adapter.GroupAdapter;
import com.selnorio.client.ui.house.HouseDetailActvity;

import java.util.List;

public class GroupListActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;

	private PullToRefreshListView listView;
	private View nodata_layout;
	private TextView nodataTexView;
	private GroupAdapter adapter;
	/**
	 * Paging state shared by every GetListTask: refreshData and getMoreData set its refresh flag
	 * on this one object, and onDoInBackgroup reads its page from it.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private Dialog alertDialog;
	private TextView tv_label;
	private EditText et_input;
	private View dialogView;
	private View bt_not_find_apply, layout_toolbar;

	/**
	 * Values for the from_type extra. Only FROM_TYPE_GROUP_MINE is ever tested, so a missing extra
	 * or any other value behaves as the general list.
	 */
	public static final int FROM_TYPE_GROUP_LIST = 0;
	public static final int FROM_TYPE_GROUP_MINE = 1;

	public static final String INTENT_FROM_TYPE_KEY = "from_type";

	private int fromType;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_list);
		// A missing extra yields 0, the general list; initView, the adapter and both tasks branch
		// on this value.
		fromType = getIntent().getIntExtra(INTENT_FROM_TYPE_KEY, 0);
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
		// Inflated once with no parent and kept, so the lazily built apply dialog and applyGroup
		// work on the same label and input views.
		dialogView = getLayoutInflater().inflate(R.layout.content_input_dialog,
				null);
		tv_label = (TextView) dialogView.findViewById(R.id.tv_label);
		et_input = (EditText) dialogView.findViewById(R.id.et_input);

		listView = (PullToRefreshListView) findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		
		bt_not_find_apply = findViewById(R.id.bt_not_find_apply);
		layout_toolbar = findViewById(R.id.layout_toolbar);
		nodataTexView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);

		// fromType goes to the adapter so it can hide each row's action buttons in the user's own
		// list.
		adapter = new GroupAdapter(this, fromType);
		listView.setAdapter(adapter);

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
				House data = adapter.getItem(position);
				Intent intent = new Intent(thisInstance,
						HouseDetailActvity.class);
				// The detail screen is keyed by the house pid under "id", the same key the
				// adapter's row click uses.
				intent.putExtra("id", data.getPid());
				startActivity(intent);
			}
		});
		bt_not_find_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null user from the application means nobody is logged in, so the apply dialog
				// opens only for a logged-in user.
				User user = ((FyApplication) mApplication).getUser_2();
				if (user == null) {
					needLogin();
				} else {
					applyGroup();
				}
			}
		});
		// Own-groups mode hides the toolbar that holds the apply button and retitles the header.
		if(fromType == FROM_TYPE_GROUP_MINE){
			layout_toolbar.setVisibility(View.GONE);
			head_view.getTv_center().setText("我的拼团");
		}
	}

	private void refreshData() {
		// Set before each new task so the task sees a full reload; getMoreData sets it false to
		// request the next page instead.
		refreshInfo.refresh = true;

		new GetListTask(this, listView, refreshInfo, adapter).execute();

	}

	private void getMoreData() {
		refreshInfo.refresh = false;
		new GetListTask(this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() {
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class GetListTask extends BaseListAsyncTask<House> {

		public GetListTask(Context context,
				PullToRefreshListView pullListView,
				RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, pullListView, listRefresh, adapter);
		}

		@Override
		public List<House> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			List<House> houseList;
			// Own-groups mode gets a plain list, while the general mode gets a HouseResult wrapper
			// and unwraps its house list; both pass refreshInfo.page and getAvgpage() for paging.
			if(fromType == FROM_TYPE_GROUP_MINE){
				HttpApi httpApi = ((FyApplication) mApplication).getApi();
				houseList = httpApi.getMyGroupHouseList(refreshInfo.page, refreshInfo.getAvgpage());
			}else{
				HouseResult houseResult = ((FyApplication) mApplication)
						.getApi().getGroupHouseList("1", refreshInfo.page,
								refreshInfo.getAvgpage());
				houseList = houseResult.getHouse();
			}
			
			return houseList;
		}

		@Override
		protected void onAfterRefresh(List<House> v) {
			super.onAfterRefresh(v);
			// This also runs after a load-more: only an empty list shows the no-data view.
			if (adapter.getCount() == 0) {
				showNodataView();
			} else {
				nodata_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the empty-state panel and chooses its message by fromType: text_no_my_group for own
	 * groups, text_no_group for the general list.
	 */
	private void showNodataView() {
		nodata_layout.setVisibility(View.VISIBLE);
		ImageView ivStatus = (ImageView) nodata_layout
				.findViewById(R.id.iv_nodata);
		ivStatus.setImageResource(R.drawable.img_no_data);
		if(fromType == FROM_TYPE_GROUP_MINE){
			((TextView) nodata_layout
					.findViewById(R.id.tv_nodata))
					.setText(R.string.text_no_my_group);
		}else{
			((TextView) nodata_layout
					.findViewById(R.id.tv_nodata))
					.setText(R.string.text_no_group);
		}
	}
	private void applyGroup() {
		// The dialog view is reused, so label and input are cleared each time; otherwise a
		// previous name would still be in the field.
		tv_label.setText("");
		tv_label.setVisibility(View.GONE);
		et_input.setHint("请输入楼盘名称");
		et_input.setText("");
		
		getPopDialog().show();
	}
	/**
	 * Builds the dialog on the first call only and caches it in alertDialog, so later calls reuse
	 * it along with dialogView. Because it is not cancelable, the back key does not close it.
	 */
	private Dialog getPopDialog() {

		if (alertDialog == null) {
			alertDialog = CustomDialogUtil.showCustomerDialogWithContent(this,
					"申请拼团", dialogView, 0, "确定", "取消",
					new ConfirmDialogListener() {

						@Override
						public void onNegative(DialogInterface dialog) {
						}

						@Override
						public void onPositive(DialogInterface dialog) {
							onDialogClick();
						}
					});

			alertDialog.setCancelable(false);

		}
		return alertDialog;
	}

	/**
	 * A blank or whitespace-only name only shows a toast, and the dialog is not dismissed here.
	 * Otherwise the dialog is dismissed and the trimmed name is sent by ApplyGroupTask.
	 */
	private void onDialogClick() {
		String prj_name = et_input.getText().toString().trim();

		if (TextUtils.isEmpty(prj_name)) {
			showToast("请输入楼盘名称");
		} else {
			alertDialog.dismiss();
			new ApplyGroupTask(thisInstance, prj_name).execute();
		}

	}
	
	/**
	 * 需要登录
	 */
	private void needLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

	}
	/**
	 * Sends the project name while showing the loading text.
	 */
	class ApplyGroupTask extends FYAsyncTask<CommonResultInfo> {

		private String prj_name;

		public ApplyGroupTask(Context context, String prj_name) {
			super(context, R.string.text_loading);

			this.prj_name = prj_name;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo v) {
			// A result of 1 shows the apply success toast, any other result shows the server's
			// message, and a null result shows msg_load_error.
			if (v != null) {
				if (v.getResult() == 1) {
					CustomToastUtil.showApplyGroupSuccToast(thisInstance, 1);
				} else {
					ActivityUtil.showToast(context, v.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}

		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {

			return ((FyApplication) mApplication).getApi().applyGroup(prj_name);
		}

	}

}
