/*
 * Shows the result of an intelligent house search as a list of houses plus a list of recommended
 * consultants, both filled from one background request. initData reads either a saved solution id
 * or three search criteria from the intent, and GetIntelligentTask picks its API call by whether
 * that id is empty. When the result arrives, the house list is refilled, the house names are
 * joined into a description handed to the consultant adapter, and the consultant list is refilled.
 * Tapping a row opens the house or consultant detail screen. The re-choose button goes back to the
 * search form and is hidden when the screen is opened from the saved-solution list.
 */
package com.selnorio.client.ui.intelligent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.NoScrollListView;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.Conselor;
import com.selnorio.client.model.House;
import com.selnorio.client.model.IntelligenceHouseInfo;
import com.selnorio.client.model.ReflectCommonResultInfo;
import com.selnorio.client.ui.conselor.ConselorDetailActivity;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.house.adapter.HouseAdapter;
import com.selnorio.client.ui.intelligent.adapter.ConselorAdapter;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 智能找房结果列表Activity
 */
public class IntelligentFindhouseResultActivity extends BaseCommonActivity {

	// 房产结果列表ListView
	private NoScrollListView listView_house;
	/**
	 * Cleared and refilled on each task result; the item click handler reads houses from it by
	 * position, so its order matches the rows on screen.
	 */
	private HouseAdapter houseAdapter;

	// 推荐顾问
	private NoScrollListView listView_conselor;
	/**
	 * Besides the consultant rows, it receives the description built from the house names of the
	 * latest result.
	 */
	private ConselorAdapter conselorAdapter;

	// 住家类型
	private String family_status;
	// 住家地区
	private String living_region;
	// 平均房价
	private String average_price;
	// 智能找房方案id
	private String solutionId;

	/**
	 * Both views are set to VISIBLE only when the result's recommend flag equals 1; nothing in
	 * this class hides them again.
	 */
	private View recommand_tip;
	private View recommend_divider;

	// 重新选择
	private View layout_rechoose;
	private Button re_choose;
	// 来源类型：1我的智能 / 0前台智能
	private int fromType;
	// 0从找房搜索进来
	public static final int FROM_TYPE_FRONT = 0;
	// 1从我的智能找房列表进来
	public static final int FROM_TYPE_MINE = 1;

	private FyApplication mApp;
	private HeadNavigateView head_view;

	/**
	 * Extra keys shared with MyIntelligenceSolutionListActivity, which sets both when opening a
	 * saved solution.
	 */
	public static final String INTENT_SOLUTION_ID = "solution_id";
	public static final String INTENT_FROM_TYPE = "from_type";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_intelligent_find_house_result);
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
		
		// The view is stored in recommand_tip even though its id is recommend_tip.
		recommand_tip = findViewById(R.id.recommend_tip);
		recommend_divider = findViewById(R.id.recommend_divider);
		listView_house = (NoScrollListView) findViewById(R.id.listView_house);
		houseAdapter = new HouseAdapter(thisInstance);
		listView_house.setAdapter(houseAdapter);

		listView_conselor = (NoScrollListView) findViewById(R.id.listView_conselor);
		conselorAdapter = new ConselorAdapter(thisInstance);
		listView_conselor.setAdapter(conselorAdapter);

		layout_rechoose = findViewById(R.id.layout_rechoose);
		re_choose = (Button) findViewById(R.id.re_choose);
		re_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisInstance,
						IntelligentFindHouseActivity.class);
				startActivity(intent);
				// Finishing here keeps this result screen from staying under the new search form.
				finish();
			}
		});

		// A missing extra defaults to 0, i.e. FROM_TYPE_FRONT, so only an explicit FROM_TYPE_MINE
		// hides the re-choose row.
		fromType = getIntent().getIntExtra(IntelligentFindhouseResultActivity.INTENT_FROM_TYPE, 0);
		if(fromType == IntelligentFindhouseResultActivity.FROM_TYPE_MINE){
			layout_rechoose.setVisibility(View.GONE);
		}
		
		listView_house.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				House house = houseAdapter.getItem(position);
				Intent intent = new Intent(thisInstance,
						HouseDetailActvity.class);
				// The detail screen receives the house's pid under the plain key "id".
				intent.putExtra("id", house.getPid());
				startActivity(intent);
			}
		});

		listView_conselor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Conselor conselor = conselorAdapter.getItem(position);
				Intent intent = new Intent(thisInstance,
						ConselorDetailActivity.class);
				// 顾问
				intent.putExtra("intent_fopenid", conselor.getOpenid());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		// Null when opened from the search form; the task then falls back to the three criteria
		// below.
		solutionId = getIntent().getStringExtra(
				IntelligentFindhouseResultActivity.INTENT_SOLUTION_ID);
		family_status = getIntent().getStringExtra("family_status");
		living_region = getIntent().getStringExtra("living_region");
		average_price = getIntent().getStringExtra("average_price");
		
		new GetIntelligentTask(thisInstance).execute();
	}

	private class GetIntelligentTask extends
			CommonAsyncTask<ReflectCommonResultInfo<IntelligenceHouseInfo>> {

		public GetIntelligentTask(Context context) {
			super(context);
		}

		@Override
		public void onAfterDoInBackgroup(
				ReflectCommonResultInfo<IntelligenceHouseInfo> result) {
			IntelligenceHouseInfo iInfo = result
					.getData(new IntelligenceHouseInfo());

			// Cleared before the null check, so a result without data leaves the house list empty
			// rather than showing stale rows.
			houseAdapter.clear();

			if (iInfo != null) {
				if(iInfo.getRecommend() == 1){
					recommand_tip.setVisibility(View.VISIBLE);
					recommend_divider.setVisibility(View.VISIBLE);
				}
				
				List<House> houses = iInfo.getHouse_list();
				List<Conselor> conselores = iInfo.getMember_list();

				if (houses != null && houses.size() > 0) {
					houseAdapter.addAll(houses);
					
					// Joins names with commas and no trailing comma, e.g. houses A, B, C give
					// "A,B,C" and a single house gives "A"; the description is not updated when
					// the list is empty.
					String names = "";
					for (int i = 0; i < houses.size(); i++) {
						if(i < houses.size() -1){
							names += houses.get(i).getName() + ",";
						}else{
							names += houses.get(i).getName();
						}
					}
					conselorAdapter.setInterest_desc("咨询楼盘:" + names);
				}
				houseAdapter.notifyDataSetChanged();

				conselorAdapter.clear();
				if (conselores != null && conselores.size() > 0) {
					conselorAdapter.addAll(conselores);
				}
			}
			// Runs even when data is null, unlike the house adapter's refresh inside the block.
			conselorAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onNetworkUnavailable() {
			Toast.makeText(context, R.string.text_no_network,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public ReflectCommonResultInfo<IntelligenceHouseInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			ReflectCommonResultInfo<IntelligenceHouseInfo> result;
			// isEmpty treats null and "" alike, so either value routes to the criteria-based
			// search; a non-empty id loads that saved solution's houses.
			if (StringUtils.isEmpty(solutionId)) {
				result = ((FyApplication) mApplication).getApi()
						.getHouseListByIntelligence(family_status, living_region,
								average_price);
			} else {
				result = ((FyApplication) mApplication).getApi()
						.getMyIntelligenceHouseList(solutionId);
			}
			return result;
		}
	}
}
