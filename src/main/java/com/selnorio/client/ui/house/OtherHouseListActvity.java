/*
 * Shows a pull-to-refresh list of houses whose source is picked by the "from" intent extra; that
 * value sets the title, goes to the adapter and is sent with each API query, and for "recommend" a
 * pid extra is also read. initData wires the adapter and listeners, then loads the first page.
 * Header and footer pulls share one RefreshInfo: its refresh flag is set to true or false just
 * before a GetHouseTask starts. Tapping a row opens the detail screen; in "fav" mode a long press
 * asks for confirmation and runs FavTask, which reloads the list when the server returns result 1.
 */
package com.selnorio.client.ui.house;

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
import com.selnorio.client.model.House;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.tools.CustomDialogUtil;
import com.selnorio.client.ui.house.adapter.HouseAdapter;

import java.util.List;

/**
 * 描述：其他房源列表
 * <p/>
 * 包名： com.selnorio.client.ui.house
 */
public class OtherHouseListActvity extends BaseCommonActivity {
    private HeadNavigateView head_view;
    private PullToRefreshListView listView;

    private HouseAdapter adapter;
    private View noDataView;

    /**
     * List source from the intent. It is null when the extra is missing; then no title is set, no
     * long press is wired, and null goes to both the adapter and the API.
     */
    private String from;
    /**
     * Set only for "recommend"; otherwise it stays null but is still passed to getOtherHouseList.
     */
    private String pid;
    public static final String INTENT_FROM = "from";
    public static final String INTENT_PID = "pid";
    private FyApplication mApp;
    /**
     * Paging state shared by every GetHouseTask. Its page and page size are read while the task
     * runs, so the refresh flag must be set before execute.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();


    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_other_house);
        // The base class's application is cast to the app's own type; both tasks reach the API
        // through mApp.getApi().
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
    }

    @Override
    protected void initData() {
        // Needs initView to have run first, because head_view and listView are used here.
        from = getIntent().getStringExtra(INTENT_FROM);
        if ("open".equals(from)) {
            head_view.setTvTitleText("最新开盘");
        } else if ("reduce".equals(from)) {
            head_view.setTvTitleText("降价楼盘");
        } else if ("recommend".equals(from)) {
            head_view.setTvTitleText("推荐楼盘");
            pid = getIntent().getStringExtra(INTENT_PID);
        } else if ("fav".equals(from)) {
            head_view.setTvTitleText("我的关注");
            // Long press, and with it the confirm dialog and FavTask, is wired only for the "fav"
            // list.
            listView.setOnItemLongClickListener(itemLongLickListener);
        }
        adapter = new HouseAdapter(this, from);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        noDataView = findViewById(R.id.nodata_layout);
        ((TextView) noDataView.findViewById(R.id.tv_nodata)).setText(R.string.text_no_result);
        // The page size is set before the first load, so even the first request asks for 20 rows.
        refreshInfo.setAvgpage(20);
        refreshData();
    }

    /**
     * The first load, a header pull and a FavTask with result 1 all come here; refresh is set true
     * before the task is built.
     */
    private void refreshData() {
        refreshInfo.refresh = true;
        new GetHouseTask(OtherHouseListActvity.this, listView, refreshInfo, adapter).execute();
    }

    /**
     * A footer pull runs the same task with refresh false, so the base task gets the non-refresh
     * case.
     */
    private void getMoreData() {
        refreshInfo.refresh = false;
        new GetHouseTask(OtherHouseListActvity.this, listView, refreshInfo, adapter).execute();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            House house = adapter.getItem(pos);
            Intent intent = new Intent(OtherHouseListActvity.this, HouseDetailActvity.class);
            // The house's pid is passed to the detail screen as the "id" extra.
            intent.putExtra("id", house.getPid());
            startActivity(intent);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongLickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The house is captured before the dialog opens, so the positive button acts on the
            // row that was pressed, not on whatever is at that position later.
            final House house = adapter.getItem(position);
            CustomDialogUtil.showCustomerDialog(OtherHouseListActvity.this,
                    R.string.title_prompt,
                    R.string.msg_delete_prompt,
                    R.string.text_apply_submit,
                    R.string.dialog_button_cancel, new ConfirmDialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    new FavTask(OtherHouseListActvity.this, house.getPid()).execute();
                    dialog.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            // Returning true consumes the long press, so no item click fires after it.
            return true;
        }
    };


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

    /**
     * A non-static inner class, so onDoInBackgroup reads the activity's from, pid and refreshInfo
     * as they are at run time.
     */
    private class GetHouseTask extends BaseListAsyncTask<House> {
        public GetHouseTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
            super(context, listView, listRefresh, adapter);
        }

        @Override
        public List<House> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            return mApp.getApi().getOtherHouseList(from, pid,
                    refreshInfo.page, refreshInfo.getAvgpage());
        }

        @Override
        protected void onAfterRefresh(List<House> v) {
            // The base class handles the result first, then the empty placeholder is toggled: only
            // an empty list shows it, so a load-more that brings nothing keeps the rows.
            super.onAfterRefresh(v);
            if (adapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Shows text_loading while it runs. Its own pid field shadows the activity's pid, so the API
     * gets the pressed row's pid rather than the "recommend" pid.
     */
    class FavTask extends FYAsyncTask<CommonResultInfo> {
        private String pid;

        public FavTask(Context context, String pid) {
            super(context, R.string.text_loading);
            this.pid = pid;
        }

        @Override
        protected void commonDealError() {
            super.commonDealError();
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo r) {
            // A null result shows the generic load error. Otherwise the server's msg is shown
            // whatever the result is, and only result 1 reloads the list.
            if (r != null) {
                if (r.getResult() == 1) {
                    refreshData();
                }
                OtherHouseListActvity.this.showToast(r.getMsg());
            } else {
                ActivityUtil.showToast(context, R.string.msg_load_error);
            }

        }

        @Override
        public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            return mApp.getApi().fav(false, pid);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }
}
