/*
 * Shows a pull-to-refresh list of houses for the current city in one of two modes, chosen by the
 * page_type extra. Home mode has a city header, an ad pager and a condition bar; search mode has a
 * keyword box with history and suggestions. The dropdowns, the filter popup and the search box
 * write shared fields (searchParams*, price_range, area_range, house_rooms, fitment_type,
 * house_tag, keyWord), and GetHouseTask reads them on each load, so every change ends in
 * refreshData. GetConfigDictTask loads the server dictionary that feeds the dropdowns, the filter
 * checkboxes and getHouseSearchParams. A city-change broadcast resets all of this state and
 * reloads.
 */
package com.selnorio.client.ui.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONArray;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.util.ResourceUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.core.view.viewpager.CirclePageIndicator;
import cn.rick.core.view.viewpager.ex.ViewPagerCustomDuration;

import com.selnorio.client.R;
import com.selnorio.client.api.HttpApi;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.Ad;
import com.selnorio.client.model.House;
import com.selnorio.client.model.HouseDict;
import com.selnorio.client.model.HouseResult;
import com.selnorio.client.model.HouseSecondConditionDict;
import com.selnorio.client.model.SearchHistory;
import com.selnorio.client.task.GetLocationTask;
import com.selnorio.client.ui.house.adapter.AdAdapter;
import com.selnorio.client.ui.house.adapter.HouseAdapter;
import com.selnorio.client.ui.search.adapter.HouseMindAdatper;
import com.selnorio.client.ui.search.adapter.SearchHistoryAdapter;
import com.selnorio.client.ui.user.CityChangeActivity;
import com.selnorio.client.ui.util.CommonCallbackListener;
import com.selnorio.client.ui.view.RangeSeekBar;
import com.selnorio.client.ui.view.SearchConditionPopView;
import com.selnorio.client.ui.view.SearchConditionPopView.OnCondtionSeclect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;

/**
 * Acts as the click listener for the search button and the clear icon, and as the checked-change
 * listener for every filter checkbox that createCellOfRow builds; onClick dispatches on view id
 * and onCheckedChanged on the view's tag.
 */
public class HouseActivity extends BaseCommonActivity implements OnClickListener, OnCheckedChangeListener {
	// ----常量
	public static final int PAGE_TYPE_LIST_HOME = 0;
	public static final int PAGE_TYPE_SEARCH = 1;
	/**
	 * Read once in preparedCreate; a missing extra means PAGE_TYPE_LIST_HOME, and the search icon
	 * starts a new instance with PAGE_TYPE_SEARCH.
	 */
	public static final String INTENT_PAGE_TYPE_KEY = "page_type";
	// ----上下文
	private FyApplication mApp;

	// ----变量
	private int pageType;
	private HouseAdapter adapter;
	/**
	 * Trimmed search-box text, set only by search() and reset to null on a city change; passed to
	 * getHouseList as it is.
	 */
	private String keyWord;

	/**
	 * Server query keys mapped to server values, built by getHouseSearchParams from each
	 * dropdown's selection; null until a choice is made and again after a city change.
	 */
	private Map<String, String> searchParamsDistrict;
	private Map<String, String> searchParamsType;
	private Map<String, String> searchParamsSort;
	/**
	 * Set on filter submit: price_range and area_range are "min,max" strings, house_rooms is a
	 * single digit, and fitment_type and house_tag are dictionary keys joined with commas.
	 */
	private String price_range;
	private String area_range;
	private String house_rooms;
	private String fitment_type;
	private String house_tag;

	/**
	 * Last response of GetHouseTask, written on the worker thread and read by onRefreshHouse for
	 * the total count.
	 */
	private HouseResult houseResult;
	/**
	 * Server dictionary, null until refreshSearchDict succeeds and reset to null on failure or
	 * city change; the condition buttons refuse to open while it is null, and refreshSearchDict
	 * fetches only while it is null.
	 */
	private List<HouseDict> houseDicts;

	// ----视图
	private SearchHistoryAdapter searchHistoryAdapter;
	private HouseMindAdatper houseMindAdapter;
	/**
	 * Paging state shared by every GetHouseTask: refresh true restarts from the first page, false
	 * appends the next one.
	 */
	private RefreshInfo refreshInfo = new RefreshInfo();
	private GetConfigDictTask getConfigDictTask;
	// ========主页面
	private View layout_headview_1;
	private View layout_headview_2;
	private ImageView bt_left_1;
	private Button bt_city_1;
	private ImageView bt_search_1;

	private ImageView bt_left_2;
	private TextView bt_search_2;

	private TextView tv_house_num;
	private View layout_houselist;
	private PullToRefreshListView listView;
	private View layout_searchhistory;
	private ListView list_search_history;
	// ----头部广告
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private View viewpager_layout;

	/**
	 * Outer ad container whose visibility is toggled; viewpager_layout inside it only receives the
	 * computed height.
	 */
	private View viewpager_layout_p;
	private View bt_ico_close_ad;
	private AdAdapter adAdapter;
	// -----下拉菜单
	private TextView tv_con_district;
	private TextView tv_con_sort;
	private TextView tv_con_type;
	private TextView tv_con_filter;
	private SearchConditionPopView searchConditionPopViewDistrict;
	private SearchConditionPopView searchConditionPopViewType;
	private SearchConditionPopView searchConditionPopViewSort;

	private View noDataView;
	private EditText searchEditText;
	private ImageView clearView;
	private View list_search_history_header;
	private View list_search_history_footer;

	private View layout_list_mind; // 搜索联想

	private ListView list_house_mind; // 搜索联想

	/**
	 * Built lazily by showFilterPopupWindow and reused on later opens; set to null on a city
	 * change so it is rebuilt from the new city's lists.
	 */
	private PopupWindow filterPopupWindow;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_houses);
		mApp = (FyApplication) mApplication;
		// Paired with unregisterReceiver in onDestroy; the receiver writes to views and fields
		// that initView sets up.
		registerReceiver(city_change_receiver, new IntentFilter("com.selnorio.client.action.CHANGE_CITY"));
		pageType = getIntent().getIntExtra(INTENT_PAGE_TYPE_KEY, PAGE_TYPE_LIST_HOME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(city_change_receiver);
	}

	@Override
	protected void initView() {
		layout_headview_1 = findViewById(R.id.layout_headview_1);
		layout_headview_2 = findViewById(R.id.layout_headview_2);
		bt_left_1 = (ImageView) findViewById(R.id.bt_left_1);
		bt_city_1 = (Button) findViewById(R.id.bt_city_1);
		bt_search_1 = (ImageView) findViewById(R.id.bt_search_1);
		bt_left_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the content of the enclosing HouseActivityGroup with the map search
				// window through the group's local activity manager, instead of starting a
				// separate activity.
				Intent intent = new Intent(thisInstance, MapSearchHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = HouseActivityGroup.group.getLocalActivityManager().startActivity("SecondActivity", intent);
				View view = w.getDecorView();
				HouseActivityGroup.group.setContentView(view);
			}
		});
		bt_city_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisInstance, CityChangeActivity.class);
				startActivity(intent);
			}
		});
		bt_search_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a second HouseActivity in search mode rather than switching this one,
				// because pageType is fixed when the activity is created.
				Intent intent = new Intent(thisInstance, HouseActivity.class);
				intent.putExtra(INTENT_PAGE_TYPE_KEY, PAGE_TYPE_SEARCH);
				startActivity(intent);
			}
		});

		bt_left_2 = (ImageView) findViewById(R.id.bt_left_2);
		bt_left_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish(), which first stores any typed keyword in
				// the history.
				finish();
			}
		});
		bt_search_2 = (TextView) findViewById(R.id.bt_search_2);
		bt_search_2.setOnClickListener(this);

		tv_house_num = (TextView) findViewById(R.id.tv_house_num);
		layout_houselist = findViewById(R.id.layout_houselist);
		layout_searchhistory = findViewById(R.id.layout_searchhistory);
		list_search_history = (ListView) findViewById(R.id.list_search_history);
		layout_filter = findViewById(R.id.layout_filter);

		// ------头部广告
		bt_ico_close_ad = findViewById(R.id.bt_ico_close_ad);
		viewpager_layout_p = findViewById(R.id.viewpager_layout_p);
		viewpager_layout = findViewById(R.id.viewpager_layout);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mPager = (ViewPager) findViewById(R.id.pager);
		ViewGroup.LayoutParams layoutparams = viewpager_layout.getLayoutParams();
		// Keeps the ad strip at 140/640 of the screen width; e.g. a 1080-pixel-wide screen gives
		// (1080 / 640.0) * 140 = 236.25, truncated to 236.
		layoutparams.height = (int) ((mApp.getScreenWidth() / 640.0) * 140);

		adAdapter = new AdAdapter(HouseActivity.this);
		// The pager in the layout must be a ViewPagerCustomDuration; the casts here and in
		// onPause, onResume and GetAdTask depend on it. Ads auto-advance every 4000 ms with a 1000
		// ms slide.
		mPager.setAdapter(adAdapter);
		((ViewPagerCustomDuration) mPager).setConsumeTouchEvent(true);
		((ViewPagerCustomDuration) mPager).setScrollDuration(1000L);
		((ViewPagerCustomDuration) mPager).setTimeSpan(4000L);
		mIndicator.setViewPager(mPager);

		// Stops the auto-scroll timer and hides the whole strip; onResume starts the timer again
		// when there is more than one page.
		bt_ico_close_ad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewPagerCustomDuration) mPager).stopAutoFlowTimer();
				viewpager_layout_p.setVisibility(View.GONE);
			}
		});

		tv_con_district = (TextView) findViewById(R.id.tv_con_district);
		tv_con_type = (TextView) findViewById(R.id.tv_con_type);
		tv_con_sort = (TextView) findViewById(R.id.tv_con_sort);
		tv_con_filter = (TextView) findViewById(R.id.tv_con_filter);
		// ----区域二级下拉框
		searchConditionPopViewDistrict = new SearchConditionPopView(HouseActivityGroup.group, tv_con_district, mApplication.getScreenWidth(),
				mApplication.getScreenHeight(), (int) (mApplication.getScreenHeight() * 2.0 / 5), new OnCondtionSeclect() {

					@Override
					public void onSelect(int firstPosition, int secondPosition, String firstStr, String secondStr) {
					}

					@Override
					public void afterSelect(LinkedHashMap<String, String> checkDatas) {
						// Only the first checked value becomes the button caption; the catch-all
						// labels 不限, 全城 and 全部 restore the default caption 区域.
						if (null != checkDatas && null != checkDatas.values() && checkDatas.values().size() > 0) {
							String value = checkDatas.values().iterator().next();
							if ("不限".equals(value) || "全城".equals(value) || "全部".equals(value)) {
								tv_con_district.setText("区域");
							} else {
								tv_con_district.setText(value);
							}
						}
						// Translates the popup's display labels into server keys; the first
						// resulting key decides whether a location fix is needed before loading.
						searchParamsDistrict = getHouseSearchParams(checkDatas);
						String key = searchParamsDistrict.keySet().iterator().next();
						// For the house_near group the list reloads only after GetLocationTask
						// reports result 1; on any other result the popup's choice is cleared, a
						// toast is shown and the current list stays as it is.
						if (isNear(key)) {
							new GetLocationTask(HouseActivityGroup.group, R.string.text_locationing, new CommonCallbackListener() {
								@Override
								public void callback(CommonResultInfo result) {
									if (result.getResult() == 1) {
										refreshData();
									} else {
										searchConditionPopViewDistrict.cleanCheckDatas();
										showToast(R.string.text_location_error);
									}
								}
							}).execute();
						} else {
							refreshData();
						}
					}
				}, false, false);
		tv_con_district.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four condition buttons check houseDicts first, because the popups' data and
				// getHouseSearchParams both come from it.
				if (houseDicts == null) {
					showToast("获取配置信息失败，请检查网络!");
				} else {
					searchConditionPopViewDistrict.show();
				}
			}
		});
		// ---类型选择
		searchConditionPopViewType = new SearchConditionPopView(HouseActivity.this, tv_con_type, mApplication.getScreenWidth(),
				mApplication.getScreenHeight(), (int) (mApplication.getScreenHeight() * 2.0 / 5), new OnCondtionSeclect() {

					@Override
					public void onSelect(int firstPosition, int secondPosition, String firstStr, String secondStr) {

					}

					@Override
					public void afterSelect(LinkedHashMap<String, String> checkDatas) {
						if (null != checkDatas && null != checkDatas.values() && checkDatas.values().size() > 0) {
							String value = checkDatas.values().iterator().next();
							if ("不限".equals(value) || "全城".equals(value) || "全部".equals(value)) {
								tv_con_type.setText("类型");
							} else {
								tv_con_type.setText(value);
							}
						}
						// Same label-to-key translation as the district popup; any type choice
						// reloads from the first page at once.
						searchParamsType = getHouseSearchParams(checkDatas);
						refreshData();
					}
				}, true, false);
		tv_con_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (houseDicts == null) {
					showToast("获取配置信息失败，请检查网络!");
				} else {
					searchConditionPopViewType.show();
				}
			}
		});
		// --排序
		searchConditionPopViewSort = new SearchConditionPopView(HouseActivity.this, tv_con_sort, mApplication.getScreenWidth(),
				mApplication.getScreenHeight(), (int) (mApplication.getScreenHeight() * 2.0 / 5), new OnCondtionSeclect() {
					@Override
					public void onSelect(int firstPosition, int secondPosition, String firstStr, String secondStr) {

					}

					@Override
					public void afterSelect(LinkedHashMap<String, String> checkDatas) {
						if (null != checkDatas && null != checkDatas.values() && checkDatas.values().size() > 0) {
							String value = checkDatas.values().iterator().next();
							if ("不限".equals(value) || "全城".equals(value) || "全部".equals(value)) {
								tv_con_sort.setText("排序");
							} else {
								tv_con_sort.setText(value);
							}
						}
						// Sort choices are translated and stored the same way, and the list
						// reloads from the first page.
						searchParamsSort = getHouseSearchParams(checkDatas);
						refreshData();
					}
				}, true, false);
		tv_con_sort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (houseDicts == null) {
					showToast("获取配置信息失败，请检查网络!");
				} else {
					searchConditionPopViewSort.show();
				}
			}
		});
		// 筛选
		tv_con_filter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (houseDicts == null) {
					showToast("获取配置信息失败，请检查网络!");
				} else {
					showFilterPopupWindow();
				}
			}

		});

		listView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new HouseAdapter(this, "");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);
		noDataView = findViewById(R.id.no_data);
		((TextView) noDataView.findViewById(R.id.tv_nodata)).setText(R.string.text_no_house);

		searchEditText = (EditText) findViewById(R.id.search_input);
		clearView = (ImageView) findViewById(R.id.clear);
		clearView.setOnClickListener(this);
		// The watcher only acts while the history panel is visible, so text set in list mode
		// triggers no suggestion request.
		searchEditText.addTextChangedListener(textWatcher);
		// Gaining focus enters the history panel and losing it returns to the list;
		// hideHistoryListView moves focus to layout_headview_2 so the box gives it up.
		searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showHistoryListView();
				} else {
					hideHistoryListView();
				}
			}
		});
		searchHistoryAdapter = new SearchHistoryAdapter(this);
		list_search_history_header = LayoutInflater.from(this).inflate(R.layout.search_history_header, null);
		list_search_history_footer = LayoutInflater.from(this).inflate(R.layout.search_history_footer, null);
		// The header takes list position 0, so item positions run one ahead of adapter indexes;
		// the item click handler subtracts one.
		list_search_history.addHeaderView(list_search_history_header);
		list_search_history.addFooterView(list_search_history_footer);
		list_search_history.setAdapter(searchHistoryAdapter);
		// Clears the stored history and redraws the panel, which hides this footer again because
		// the list is now empty.
		list_search_history_footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mApp.clearSearchHistory();
				showHistoryListView();
			}
		});
		list_search_history.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header and is ignored. A TYPE_HOUSE entry opens its detail
				// page directly; any other entry refills the box and runs a keyword search.
				if (position > 0) {
					SearchHistory searchHistory = searchHistoryAdapter.getItem(position - 1);
					hideHistoryListView();
					if (searchHistory.getType() == SearchHistory.TYPE_HOUSE) {
						Intent intent = new Intent(HouseActivity.this, HouseDetailActvity.class);
						intent.putExtra("id", searchHistory.getId());
						startActivity(intent);
					} else {
						searchEditText.setText(searchHistory.getKeyword());
						search();
					}
				}
			}
		});

		// 搜索联想
		layout_list_mind = findViewById(R.id.layout_list_mind);
		list_house_mind = (ListView) findViewById(R.id.list_house_mind);
		houseMindAdapter = new HouseMindAdatper(HouseActivity.this);
		list_house_mind.setAdapter(houseMindAdapter);
		list_house_mind.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				House house = houseMindAdapter.getItem(position);
				// The suggestion is stored with the house id, so clicking that history entry later
				// opens the detail page instead of searching.
				SearchHistory sh = new SearchHistory(house.getName(), house.getPid());
				mApp.addSearchHistory(sh);
				hideHistoryListView();
				Intent intent = new Intent(HouseActivity.this, HouseDetailActvity.class);
				intent.putExtra("id", house.getPid());
				startActivity(intent);
			}
		});

		// Home mode shows the city header, ads and condition bar; search mode hides them and
		// focuses the box, which through the focus listener opens the history panel at once.
		if (pageType == PAGE_TYPE_LIST_HOME) {
			layout_headview_1.setVisibility(View.VISIBLE);
			layout_headview_2.setVisibility(View.GONE);

			viewpager_layout_p.setVisibility(View.VISIBLE);
			layout_filter.setVisibility(View.VISIBLE);
		} else {
			layout_headview_1.setVisibility(View.GONE);
			layout_headview_2.setVisibility(View.VISIBLE);

			viewpager_layout_p.setVisibility(View.GONE);
			layout_filter.setVisibility(View.GONE);
			searchEditText.requestFocus();
		}
	}

	private void fillCityInfo() {
		bt_city_1.setText(mApp.getCityName());
	}

	@Override
	protected void initData() {
		fillCityInfo();
		// Search mode loads nothing until a keyword is searched; home mode loads the first page of
		// houses and the ads right away.
		if (pageType == PAGE_TYPE_LIST_HOME) {
			refreshData();
		}

		if (pageType == PAGE_TYPE_LIST_HOME) {
			new GetAdTask(thisInstance).execute();
		}
	}

	private void refreshData() {
		// Restarts paging at the first page and scrolls the list to the top; every filter, sort
		// and keyword change ends here.
		refreshInfo.refresh = true;
		new GetHouseTask(this, listView, refreshInfo, adapter).execute();
		listView.getActureListView().setSelection(0);
	}

	private void getMoreData() {
		// Leaves the page state in refreshInfo as it is, so the task appends the next page to the
		// rows already shown.
		refreshInfo.refresh = false;
		new GetHouseTask(this, listView, refreshInfo, adapter).execute();
	}

	/**
	 * 数据更新时
	 */
	private void onRefreshHouse(boolean success) {
		// success is true only when the adapter holds rows after a load; the count shown is the
		// server's total in houseResult, not the number of rows loaded.
		tv_house_num.setText(getResources().getString(R.string.text_house_num, success ? houseResult.getNum() : 0));
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
			House house = adapter.getItem(pos);
			Intent intent = new Intent(HouseActivity.this, HouseDetailActvity.class);
			// The detail page is keyed by the house pid under the extra "id", the same key that
			// the history and suggestion clicks use.
			intent.putExtra("id", house.getPid());
			startActivity(intent);
		}
	};

	private OnRefreshListener refreshListener = new OnRefreshListener() {
		@Override
		public void onHeaderRefresh() {
			// Pulling down reloads from page one; pulling past the end loads the next page.
			refreshData();
		}

		@Override
		public void onFooterRefresh() {
			getMoreData();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		((ViewPagerCustomDuration) mPager).stopAutoFlowTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but refreshSearchDict returns at once while houseDicts is already
		// set, so the server is asked only on the first resume or after a failure or city change.
		getConfigDictTask = new GetConfigDictTask(thisInstance);
		getConfigDictTask.execute();
		// Auto-scroll runs only when there are at least two ad pages.
		if (((ViewPagerCustomDuration) mPager).getAdapter().getCount() > 1) {
			((ViewPagerCustomDuration) mPager).startAutoFlowTimer();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// bt_search_2 shows 取消 when the box is empty and 搜索 otherwise (see textWatcher); both
		// leave the history panel, but only non-empty text is stored and searched.
		case R.id.bt_search_2:
			hideHistoryListView();
			String s = searchEditText.getText().toString();
			if (!TextUtils.isEmpty(s)) {
				SearchHistory sh = new SearchHistory(s);
				mApp.addSearchHistory(sh);
				search();
			}
			break;
		case R.id.clear:
			// Emptying the box fires textWatcher, which hides the clear icon and the suggestions
			// while the history panel is shown.
			searchEditText.setText("");
			break;
		}
	}

	/**
	 * Returns to list mode: shows the house list, hides history and suggestions, tells the tab
	 * host to show its bottom tabs again and closes the keyboard.
	 */
	public void hideHistoryListView() {
		clearView.setVisibility(View.GONE);
		bt_left_1.setVisibility(View.VISIBLE);
		bt_search_2.setVisibility(View.GONE);
		layout_houselist.setVisibility(View.VISIBLE);
		layout_searchhistory.setVisibility(View.GONE);
		layout_list_mind.setVisibility(View.GONE);

		// 显示底部选项卡
		Intent intent = new Intent("com.selnorio.client.action.hide_tab");
		// Sent with false here to show the tab bar; showHistoryListView sends the same action with
		// true to hide it.
		intent.putExtra("hide_tab", false);
		sendBroadcast(intent);

		layout_headview_2.requestFocus();
		hideKeyboard();
	}

	/**
	 * Rebuilds the history list from the application's store on each opening, so entries added
	 * elsewhere appear; the clear-history footer shows only when there is at least one entry.
	 */
	public void showHistoryListView() {
		String s = searchEditText.getText().toString();
		// The clear icon is only turned on here; turning it off for empty text is left to
		// textWatcher and hideHistoryListView.
		if (!TextUtils.isEmpty(s)) {
			clearView.setVisibility(View.VISIBLE);
		}
		bt_search_2.setVisibility(View.VISIBLE);
		bt_left_1.setVisibility(View.GONE);

		// 隐藏底部选项卡
		Intent intent = new Intent("com.selnorio.client.action.hide_tab");
		intent.putExtra("hide_tab", true);
		sendBroadcast(intent);

		layout_searchhistory.setVisibility(View.VISIBLE);
		layout_houselist.setVisibility(View.GONE);
		searchHistoryAdapter.clear();
		List<SearchHistory> searchHistory = mApp.getSearchHistory();
		searchHistoryAdapter.addAll(searchHistory);
		searchHistoryAdapter.notifyDataSetChanged();
		if (searchHistory.size() > 0) {
			list_search_history_footer.setVisibility(View.VISIBLE);
		} else {
			list_search_history_footer.setVisibility(View.GONE);
		}
	}

	private void search() {
		// Trims before reloading, so "  garden " is sent as "garden".
		keyWord = searchEditText.getText().toString().trim();
		refreshData();
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (layout_searchhistory.getVisibility() == View.VISIBLE) {
				// An empty box hides the suggestions and turns the button into 取消; any text shows
				// the clear icon, turns the button into 搜索 and asks for suggestions.
				if (TextUtils.isEmpty(searchEditText.getText().toString())) {
					clearView.setVisibility(View.GONE);
					bt_search_2.setText("取消");
					layout_list_mind.setVisibility(View.GONE);
				} else {
					clearView.setVisibility(View.VISIBLE);
					bt_search_2.setText("搜索");
					// A new task starts on every edit and each one reads the box text when it
					// runs; every result replaces the suggestion list as it arrives.
					new GetHouseMindTask(HouseActivity.this).execute();
				}
			}
		}
	};

	/** 广告 */
	private class GetAdTask extends CommonAsyncTask<List<Ad>> {
		public GetAdTask(Context context) {
			super(context);
		}

		@Override
		public List<Ad> onDoInBackgroup() {
			// Any failure is logged and yields null, which onAfterDoInBackgroup treats like an
			// empty list by hiding the ad strip.
			List<Ad> adList = null;
			try {
				adList = ((FyApplication) mApplication).getApi().getAdList();
			} catch (Exception e) {
				CorePreferences.ERROR(e);
			}
			return adList;
		}

		@Override
		public void onAfterDoInBackgroup(List<Ad> v) {
			if (v != null && v.size() > 0) {
				viewpager_layout_p.setVisibility(View.VISIBLE);
				adAdapter.clear();
				adAdapter.addAll(v);
				adAdapter.notifyDataSetChanged();
				((ViewPagerCustomDuration) mPager).stopAutoFlowTimer();
				if (((ViewPagerCustomDuration) mPager).getAdapter().getCount() > 1) {
					((ViewPagerCustomDuration) mPager).startAutoFlowTimer();
				}
				mIndicator.notifyDataSetChanged();
				// The page dots appear only when there are two or more ads.
				if (v.size() > 1) {
					mIndicator.setVisibility(View.VISIBLE);
				} else {
					mIndicator.setVisibility(View.GONE);
				}
			} else {
				viewpager_layout_p.setVisibility(View.GONE);
			}
		}
	}

	/** 搜索联想 */
	public class GetHouseMindTask extends CommonAsyncTask<List<House>> {
		public GetHouseMindTask(Context context) {
			super(context);
		}

		@Override
		public List<House> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// Sends the box text as it is when the background work runs, not when the task was
			// created.
			return mApp.getApi().getHouseMindList(searchEditText.getText().toString());
		}

		@Override
		public void onAfterDoInBackgroup(List<House> r) {
			// Old suggestions are always cleared first; a null or empty result hides the panel.
			houseMindAdapter.clear();
			if (r != null && r.size() > 0) {
				houseMindAdapter.addAll(r);
				layout_list_mind.setVisibility(View.VISIBLE);
			} else {
				layout_list_mind.setVisibility(View.GONE);
			}
		}
	}

	/** 房源列表 */
	private class GetHouseTask extends BaseListAsyncTask<House> {

		public GetHouseTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter) {
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<House> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			HttpApi api = mApp.getApi();
			// Reads every shared filter field and the page number from refreshInfo on the worker
			// thread, and keeps the whole response in houseResult so onRefreshHouse can show the
			// total count.
			houseResult = api.getHouseList("", keyWord, searchParamsDistrict, searchParamsType, searchParamsSort, null, refreshInfo.page, refreshInfo.getAvgpage(),
					price_range, area_range, house_rooms, fitment_type, house_tag);
			return houseResult.getHouse();
		}

		@Override
		protected void onAfterRefresh(List<House> v) {
			super.onAfterRefresh(v);
			boolean isSuccess = false;
			// Only an empty list shows the no-data view; a load-more that brings nothing keeps
			// the rows and the count. On an error, commonDealError keeps the old rows visible if
			// there are any.
			if (adapter.getCount() == 0) {
				noDataView.setVisibility(View.VISIBLE);
			} else {
				isSuccess = true;
				noDataView.setVisibility(View.GONE);
			}
			onRefreshHouse(isSuccess);
		}

		@Override
		protected void commonDealError() {
			super.commonDealError();
			if (adapter.getCount() > 0) {
				noDataView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Turns each popup selection, keyed by group label and holding the item label, into a server
	 * pair of the group's dkey and the item's dkey. E.g. a selection "Region" → "North" finds the
	 * HouseDict whose dvalue is "Region" and the condition whose dvalue is "North", giving
	 * {Region's dkey: North's dkey}. Labels without a match are left out; houseDicts must be
	 * non-null.
	 */
	public Map<String, String> getHouseSearchParams(LinkedHashMap<String, String> checkDatas) {
		Map<String, String> params = new HashMap<String, String>();
		for (Entry<String, String> entry : checkDatas.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			HouseDict tHouseDict = null;
			for (HouseDict houseDict : houseDicts) {
				if (houseDict.getDvalue().equals(key)) {
					tHouseDict = houseDict;
					break;
				}
			}
			if (tHouseDict != null) {
				for (HouseSecondConditionDict sCondtionDict : tHouseDict.getConds()) {
					if (sCondtionDict.getDvalue().equals(value)) {
						params.put(tHouseDict.getDkey(), sCondtionDict.getDkey());
						break;
					}
				}
			}
		}
		return params;
	}

	/**
	 * Runs refreshSearchDict on a worker thread; a result other than 1 shows an error toast and
	 * closes the screen through the overridden finish().
	 */
	private class GetConfigDictTask extends CommonAsyncTask<Integer> {

		public GetConfigDictTask(Context context) {
			super(context);
		}

		@Override
		public Integer onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			try {
				refreshSearchDict();
			} catch (Exception e) {
				decorationArrays = null;
				featureArrays = null;
				CorePreferences.ERROR("", e);
				return 0;
			}
			return 1;
		}

		@Override
		public void onAfterDoInBackgroup(Integer r) {
			if (r != 1) {
				showToast("获取配置信息失败，请重试！");
				HouseActivity.this.finish();
			}

		}

	}

	/**
	 * Condition lists behind the two checkbox groups of the filter popup, with their 全部 entry
	 * removed; null until the dictionary loads and after a city change. createCellOfRow and
	 * initFilter index them in step with the checkbox lists.
	 */
	private List<HouseSecondConditionDict> decorationArrays;
	private List<HouseSecondConditionDict> featureArrays;

	/**
	 * Fetches only while houseDicts is null, turns each JSON object into a HouseDict, then fills
	 * three dropdowns and the two checkbox lists by filtering on dkey. Any exception is logged and
	 * houseDicts goes back to null, so the next resume tries again and the condition buttons stay
	 * blocked.
	 */
	private void refreshSearchDict() {
		// Local copy used only for the null check; the rest of the method reads and writes the
		// field.
		List<HouseDict> houseDicts = this.houseDicts;
		try {
			if (houseDicts == null) {
				JSONArray searchDictInfo = mApp.getApi().getHouseSearchDictInfo();
				if (null != searchDictInfo) {
					this.houseDicts = new LinkedList<HouseDict>();
					for (int i = 0; i < searchDictInfo.length(); i++) {
						this.houseDicts.add(ReflectUtil.copy(HouseDict.class, searchDictInfo.getJSONObject(i)));
					}
				}
				// 区域下拉框赋值
				LinkedHashMap<String, List<String>> searchDatas = new LinkedHashMap<String, List<String>>();
				for (HouseDict dict : this.houseDicts) {
					if (isDistrict(dict.getDkey())) {
						List<String> arrays = new ArrayList<String>();
						for (HouseSecondConditionDict sDict : dict.getConds()) {
							arrays.add(sDict.getDvalue());
						}
						searchDatas.put(dict.getDvalue(), arrays);
					}
				}
				searchConditionPopViewDistrict.setDatas(searchDatas);

				// 类型下拉框赋值
				searchDatas = new LinkedHashMap<String, List<String>>();
				for (HouseDict dict : this.houseDicts) {
					if (isType(dict.getDkey())) {
						List<String> arrays = new ArrayList<String>();
						for (HouseSecondConditionDict sDict : dict.getConds()) {
							arrays.add(sDict.getDvalue());
						}
						searchDatas.put(dict.getDvalue(), arrays);
					}
				}
				searchConditionPopViewType.setDatas(searchDatas);

				// 排序下拉框赋值
				searchDatas = new LinkedHashMap<String, List<String>>();
				for (HouseDict dict : this.houseDicts) {
					if (isSort(dict.getDkey())) {
						List<String> arrays = new ArrayList<String>();
						for (HouseSecondConditionDict sDict : dict.getConds()) {
							arrays.add(sDict.getDvalue());
						}
						searchDatas.put(dict.getDvalue(), arrays);
					}
				}
				searchConditionPopViewSort.setDatas(searchDatas);

				// 装修风格，户型特色 赋值
				decorationArrays = new ArrayList<HouseSecondConditionDict>();
				featureArrays = new ArrayList<HouseSecondConditionDict>();
				// fitment_type conditions go to the decoration list and house_tag conditions to
				// the feature list; other keys add to neither.
				for (HouseDict dict : this.houseDicts) {
					if (isFitmentType(dict.getDkey())) {
						decorationArrays.addAll(dict.getConds());
					}
					
					if (isHouseTag(dict.getDkey())) {
						featureArrays.addAll(dict.getConds());
					}
				}
				// 因为有全部的筛选选项，所以要去掉
				for (HouseSecondConditionDict decoration : decorationArrays) {
					if ("全部".equals(decoration.getDvalue())) {
						decorationArrays.remove(decoration);
						break;
					}
				}
				for (HouseSecondConditionDict feature : featureArrays) {
					if ("全部".equals(feature.getDvalue())) {
						featureArrays.remove(feature);
						break;
					}
				}

			}
		} catch (Exception e) {
			CorePreferences.ERROR("获取配置信息失败", e);
			this.houseDicts = null;
		}
	}

	private boolean isNear(String key) {
		return "house_near".equals(key);
	}

	private boolean isMetro(String key) {
		// Any key with the "line" prefix counts as a metro group and goes to the district popup.
		return key.startsWith("line");
	}

	private boolean isDistrict(String key) {
		return "house_region".equals(key) || isMetro(key) || isNear(key);
	}

	private boolean isPrice(String key) {
		return "house_price".equals(key);
	}

	private boolean isSort(String key) {
		return "orderby".equals(key);
	}

	private boolean isType(String key) {
		return "house_type".equals(key);
	}
	
	//户型特色
	private boolean isHouseTag(String key) {
		return "house_tag".equals(key);
	}
	
	//装修类型
	private boolean isFitmentType(String key) {
		return "fitment_type".equals(key);
	}

	private boolean isMore(String key) {
		return !isDistrict(key) && !isPrice(key) && !isType(key);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() without an argument reports whether any view is the input target; only then
		// is the keyboard hidden from the search box's window.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void finish() {
		// Before closing, returns to list mode (showing the tabs again), and any typed text is
		// stored in the history and searched; this also runs when GetConfigDictTask closes the
		// screen.
		hideHistoryListView();
		String s = searchEditText.getText().toString();
		if (!TextUtils.isEmpty(s)) {
			SearchHistory sh = new SearchHistory(s);
			mApp.addSearchHistory(sh);
			search();
		}
		super.finish();
	}

	private View pop_map_filter_layout;
	private LinearLayout layout_price;
	private RangeSeekBar<Integer> layout_price_seekBar;
	private LinearLayout layout_area;
	private RangeSeekBar<Integer> layout_area_seekBar;
	private View close_pop_filter;
	/**
	 * Condition bar under the header, looked up in initView and shown only in home mode.
	 */
	private View layout_filter;
	private View btn_filter_reset;
	private View btn_filter_submit;
	private RadioGroup rg_house_rooms;
	private RadioButton rb_house_rooms_1;
	private RadioButton rb_house_rooms_2;
	private RadioButton rb_house_rooms_3;
	private RadioButton rb_house_rooms_4;
	private RadioButton rb_house_rooms_5plus;
	private LinearLayout layout_house_decoration;
	private LinearLayout layout_house_feature;

	/**
	 * Builds the popup once, and again after a city change; each show calls initFilter to load the
	 * last submitted values into the controls, so edits from an earlier opening that were never
	 * submitted are discarded.
	 */
	private void showFilterPopupWindow() {
		if (filterPopupWindow == null) {
			pop_map_filter_layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_map_filter_layout, null);
			layout_price = (LinearLayout) pop_map_filter_layout.findViewById(R.id.layout_price);
			// The price bar runs 0..25001 and both ends count as 不限, so only values strictly
			// inside become a bound on submit; the area bar works the same with 0..1001.
			layout_price_seekBar = new RangeSeekBar<Integer>(0, 25001, this, ResourceUtil.getColor(this, R.color.seekbar_green).getDefaultColor(),
					ResourceUtil.getColor(this, R.color.gray_light).getDefaultColor(), R.drawable.icon_price_seekbar, R.drawable.icon_price_seekbar, "不限", "不限");
			layout_price.addView(layout_price_seekBar);
			layout_area = (LinearLayout) pop_map_filter_layout.findViewById(R.id.layout_area);
			layout_area_seekBar = new RangeSeekBar<Integer>(0, 1001, this, ResourceUtil.getColor(this, R.color.seekbar_green).getDefaultColor(),
					ResourceUtil.getColor(this, R.color.gray_light).getDefaultColor(), R.drawable.icon_price_seekbar, R.drawable.icon_price_seekbar, "不限", "不限");
			layout_area.addView(layout_area_seekBar);
			close_pop_filter = pop_map_filter_layout.findViewById(R.id.close_pop_filter);
			btn_filter_reset = pop_map_filter_layout.findViewById(R.id.btn_filter_reset);
			btn_filter_submit = pop_map_filter_layout.findViewById(R.id.btn_filter_submit);
			rg_house_rooms = (RadioGroup) pop_map_filter_layout.findViewById(R.id.rg_house_rooms);
			rb_house_rooms_1 = (RadioButton) pop_map_filter_layout.findViewById(R.id.rb_house_rooms_1);
			rb_house_rooms_2 = (RadioButton) pop_map_filter_layout.findViewById(R.id.rb_house_rooms_2);
			rb_house_rooms_3 = (RadioButton) pop_map_filter_layout.findViewById(R.id.rb_house_rooms_3);
			rb_house_rooms_4 = (RadioButton) pop_map_filter_layout.findViewById(R.id.rb_house_rooms_4);
			rb_house_rooms_5plus = (RadioButton) pop_map_filter_layout.findViewById(R.id.rb_house_rooms_5plus);
			rg_house_rooms.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Writes the room count straight into house_rooms, with "5" for the 5-plus
					// button. clearCheck reports -1, which matches no case, so reset and
					// initFilter set house_rooms themselves.
					switch (checkedId) {
					case R.id.rb_house_rooms_1:
						house_rooms = "1";
						break;
					case R.id.rb_house_rooms_2:
						house_rooms = "2";
						break;
					case R.id.rb_house_rooms_3:
						house_rooms = "3";
						break;
					case R.id.rb_house_rooms_4:
						house_rooms = "4";
						break;
					case R.id.rb_house_rooms_5plus:
						house_rooms = "5";
						break;
					}
				}
			});

			layout_house_decoration = (LinearLayout) pop_map_filter_layout.findViewById(R.id.layout_house_decoration);
			layout_house_feature = (LinearLayout) pop_map_filter_layout.findViewById(R.id.layout_house_feature);
			close_pop_filter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (filterPopupWindow != null) {
						filterPopupWindow.dismiss();
					}
				}
			});
			btn_filter_reset.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isFilterResetIng = true;
					layout_price_seekBar.setSelectedMinValue(0);
					layout_price_seekBar.setSelectedMaxValue(25001);
					layout_area_seekBar.setSelectedMinValue(0);
					layout_area_seekBar.setSelectedMaxValue(1001);
					rg_house_rooms.clearCheck();
					house_rooms = "";
					// Unchecking each box fires onCheckedChanged, which removes its key from
					// checkedDecoration or checkedFeature.
					for (int i = 0; i < decorationCheckboxArrays.size(); i++) {
						decorationCheckboxArrays.get(i).setChecked(false);
					}
					fitment_type = "";
					for (int i = 0; i < featureCheckboxArrays.size(); i++) {
						featureCheckboxArrays.get(i).setChecked(false);
					}
					house_tag = "";
				}
			});

			btn_filter_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isFilterResetIng = false;
					int price_range_min = layout_price_seekBar.getSelectedMinValue();
					int price_range_max = layout_price_seekBar.getSelectedMaxValue();
					// An end at either limit becomes 不限; e.g. min 0 and max 8000 give "不限,8000",
					// while untouched bars give "不限,不限".
					price_range = (price_range_min == 0 || price_range_min == 25001 ? "不限" : price_range_min) + "," + (price_range_max == 0 || price_range_max == 25001 ? "不限" : price_range_max);

					int area_range_min = layout_area_seekBar.getSelectedMinValue();
					int area_range_max = layout_area_seekBar.getSelectedMaxValue();
					area_range = (area_range_min == 0 || area_range_min == 1001 ? "不限" : area_range_min) + "," + (area_range_max == 0 || area_range_max == 1001 ? "不限" : area_range_max);

					// Joins the checked keys with commas in the order they were checked; an empty
					// list gives "", which counts as no filter.
					StringBuffer decorationsb = new StringBuffer();
					if (checkedDecoration.size() > 0) {
						for (int i = 0; i < checkedDecoration.size(); i++) {
							decorationsb.append(checkedDecoration.get(i));
							if (i < checkedDecoration.size() - 1) {
								decorationsb.append(",");
							}
						}
					}
					fitment_type = decorationsb.toString();

					StringBuffer house_tagsb = new StringBuffer();
					if (checkedFeature.size() > 0) {
						for (int i = 0; i < checkedFeature.size(); i++) {
							house_tagsb.append(checkedFeature.get(i));
							if (i < checkedFeature.size() - 1) {
								house_tagsb.append(",");
							}
						}
					}
					house_tag = house_tagsb.toString();
					// Commits the submitted state; initFilter and onDismiss restore the controls
					// and working fields from these copies.
					price_range_min_temp = layout_price_seekBar.getSelectedMinValue();
					price_range_max_temp = layout_price_seekBar.getSelectedMaxValue();
					area_range_min_temp = layout_area_seekBar.getSelectedMinValue();
					area_range_max_temp = layout_area_seekBar.getSelectedMaxValue();
					house_rooms_temp = house_rooms;
					fitment_type_temp = fitment_type;
					house_tag_temp = house_tag;

					// Counts active groups for the button caption; e.g. a price bound plus two
					// feature tags gives 2, shown as 筛选(2), while zero restores the plain 筛选.
					int filterCount = 0;
					if (!"不限,不限".equals(price_range)) {
						filterCount++;
					}
					if (!"不限,不限".equals(area_range)) {
						filterCount++;
					}
					if (!StringUtils.isEmpty(house_rooms)) {
						filterCount++;
					}
					if (!StringUtils.isEmpty(fitment_type)) {
						filterCount++;
					}
					if (!StringUtils.isEmpty(house_tag)) {
						filterCount++;
					}
					if (filterCount >= 1) {
						tv_con_filter.setText("筛选(" + filterCount + ")");
					} else {
						tv_con_filter.setText("筛选");
					}

					refreshData();
					if (filterPopupWindow != null) {
						filterPopupWindow.dismiss();
					}
				}
			});

			// The checkboxes are built from decorationArrays and featureArrays as they are when
			// the popup is created (first, and after a city change). If those lists are still
			// null, no checkboxes are created.
			createCellOfRow(1);
			createCellOfRow(2);
			// 90% of the screen width and 80% of its height; e.g. 1080x1920 gives 972x1536.
			filterPopupWindow = new PopupWindow(pop_map_filter_layout, mApp.getScreenWidth() * 9 / 10, mApp.getScreenHeight() * 4 / 5);
			filterPopupWindow.setAnimationStyle(R.style.anim_pop);
			filterPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// A room choice that was not submitted is dropped. The flag is set by reset
					// and cleared by submit, so only a reset that was never submitted is rolled
					// back when the popup closes.
					house_rooms = house_rooms_temp;
					if (isFilterResetIng) {
						isFilterResetIng = false;
						initFilter();
					}
				}
			});
		}
		
		// Runs on every show, for a new popup and for a reused one alike.
		initFilter();

		filterPopupWindow.setFocusable(true);
		filterPopupWindow.setOutsideTouchable(true);
		// 生成一个背景，这样用户才能点击其他地方来关闭
		filterPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int centerX = windowManager.getDefaultDisplay().getWidth() / 2 - filterPopupWindow.getWidth() / 2;
		// Centered on this window's decor view with zero offsets.
		filterPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Checkboxes per row in the filter grid; also the divisor for the row count.
	 */
	int cellInRows = 4;

	// 创建列
	public void createCellOfRow(int type) {
		// type 1 fills the decoration grid from decorationArrays; any other value fills the
		// feature grid from featureArrays. Nothing is added when the chosen list is null.
		LayoutInflater layoutInflater = LayoutInflater.from(HouseActivity.this);
		int topMargin = ViewUtil.dip2pix(mApplication.getMetrics(), 10);
		LinearLayout layout = (type == 1) ? layout_house_decoration : layout_house_feature;
		List<HouseSecondConditionDict> arrays = (type == 1) ? decorationArrays : featureArrays;
		if (arrays == null) {
			return;
		} else {
			// Rounds up; e.g. 6 conditions give 6 / 4 = 1 plus 1 for the remainder 2, so 2 rows.
			int rows = arrays.size() / cellInRows + (arrays.size() % cellInRows == 0 ? 0 : 1);
			// Advances for every cell, filled or not, and is only compared with the list size.
			int tempIdx = 0;
			for (int i = 0; i < rows; i++) {
				LinearLayout rowLayout = new LinearLayout(HouseActivity.this);
				LinearLayout.LayoutParams layoutParmas = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParmas.setMargins(0, topMargin, 0, 0);
				rowLayout.setLayoutParams(layoutParmas);

				for (int j = 0; j < cellInRows; j++) {
					LinearLayout cellLayout = new LinearLayout(HouseActivity.this);
					LinearLayout.LayoutParams celllayoutParmas = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					celllayoutParmas.weight = 1;
					cellLayout.setLayoutParams(celllayoutParmas);
					cellLayout.setGravity(Gravity.CENTER_HORIZONTAL);

					// Cells past the end stay empty but still take weight 1, so a short last row's
					// boxes line up with the columns above; e.g. with 6 items the second row has 2
					// boxes and 2 empty cells.
					if (tempIdx < arrays.size()) {
						HouseSecondConditionDict dict = arrays.get(tempIdx);
						CheckData checkData = new CheckData(type, dict);
						CheckBox checkBox = (CheckBox) layoutInflater.inflate(R.layout.item_checkbox_filter, null);
						checkBox.setTextAppearance(HouseActivity.this, R.style.checkbox_filter_gray_style);
						checkBox.setText(dict.getDvalue());
						// The CheckData tag tells the shared onCheckedChanged which group and
						// which condition a box belongs to.
						checkBox.setTag(checkData);
						checkBox.setOnCheckedChangeListener(HouseActivity.this);
						LinearLayout.LayoutParams layoutParmas1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						layoutParmas1.width = ViewUtil.dip2pix(mApplication.getMetrics(), 70);
						checkBox.setLayoutParams(layoutParmas1);
						int paddingV = ViewUtil.dip2pix(mApplication.getMetrics(), 5);
						int paddingH = ViewUtil.dip2pix(mApplication.getMetrics(), 5);
						checkBox.setPadding(paddingV, paddingH, paddingV, paddingH);
						cellLayout.addView(checkBox);
						// Boxes are appended in the same order as the list, so index i of the
						// checkbox list matches index i of the condition list for initFilter.
						if (type == 1) {
							decorationCheckboxArrays.add(checkBox);
						} else {
							featureCheckboxArrays.add(checkBox);
						}
					}
					rowLayout.addView(cellLayout);
					tempIdx++;
				}
				layout.addView(rowLayout);
			}
		}
	}

	/**
	 * Filled by createCellOfRow and cleared on a city change together with the popup.
	 */
	List<CheckBox> decorationCheckboxArrays = new ArrayList<CheckBox>();
	List<CheckBox> featureCheckboxArrays = new ArrayList<CheckBox>();
	/**
	 * Dictionary keys of the boxes that are checked now, kept up to date by onCheckedChanged;
	 * submit joins them into fitment_type and house_tag.
	 */
	private List<String> checkedDecoration = new ArrayList<String>();
	private List<String> checkedFeature = new ArrayList<String>();
	/**
	 * Set by reset and cleared by submit or by onDismiss.
	 */
	private boolean isFilterResetIng;

	/**
	 * Decoration boxes act as a single choice: checking B while A is checked unchecks A in the
	 * loop, whose own callback removes A's key, and then B's key is added, leaving only B. Feature
	 * boxes allow several choices and skip keys already present.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 处理逻辑
		CheckData checkData = (CheckData) buttonView.getTag();
		CorePreferences.ERROR(checkData.dict.getDvalue());
		if (checkData.type == 1) {
			// 装修类型，单选
			if (isChecked) {
				// 选中的要取消
				for (int i = 0; i < decorationCheckboxArrays.size(); i++) {
					if (buttonView != decorationCheckboxArrays.get(i)) {
						decorationCheckboxArrays.get(i).setChecked(false);
					}
				}
				checkedDecoration.add(checkData.dict.getDkey());
			} else {
				checkedDecoration.remove(checkData.dict.getDkey());
			}
		} else {
			// 户型特色，多选
			if (isChecked) {
				if (!checkedFeature.contains(checkData.dict.getDkey())) {
					checkedFeature.add(checkData.dict.getDkey());
				}
			} else {
				checkedFeature.remove(checkData.dict.getDkey());
			}
		}
	}

	/**
	 * Tag payload for one filter checkbox, pairing its group with the condition it stands for.
	 */
	class CheckData {
		int type;// 1代表装修风格 2代表户型特色
		HouseSecondConditionDict dict;

		public CheckData(int type, HouseSecondConditionDict dict) {
			super();
			this.type = type;
			this.dict = dict;
		}
	}

	/**
	 * Committed filter values as of the last submit; they start at the full ranges with nothing
	 * chosen, and a city change sets them back to these starting values.
	 */
	private Integer price_range_min_temp = 0;
	private Integer price_range_max_temp = 25001;

	private Integer area_range_min_temp = 0;
	private Integer area_range_max_temp = 1001;

	private String house_rooms_temp;
	private String fitment_type_temp;
	private String house_tag_temp;

	/**
	 * Pushes the committed values back into the controls and the working fields, then sets
	 * house_rooms, fitment_type and house_tag from the copies, so the state matches the last
	 * submit.
	 */
	private void initFilter() {
		layout_price_seekBar.setSelectedMinValue(price_range_min_temp);
		layout_price_seekBar.setSelectedMaxValue(price_range_max_temp);
		layout_area_seekBar.setSelectedMinValue(area_range_min_temp);
		layout_area_seekBar.setSelectedMaxValue(area_range_max_temp);
		if ("1".equals(house_rooms_temp)) {
			rb_house_rooms_1.setChecked(true);
			rg_house_rooms.check(R.id.rb_house_rooms_1);
		} else if ("2".equals(house_rooms_temp)) {
			rb_house_rooms_2.setChecked(true);
			rg_house_rooms.check(R.id.rb_house_rooms_2);
		} else if ("3".equals(house_rooms_temp)) {
			rb_house_rooms_3.setChecked(true);
			rg_house_rooms.check(R.id.rb_house_rooms_3);
		} else if ("4".equals(house_rooms_temp)) {
			rb_house_rooms_4.setChecked(true);
			rg_house_rooms.check(R.id.rb_house_rooms_4);
		} else if ("5".equals(house_rooms_temp)) {
			rb_house_rooms_5plus.setChecked(true);
			rg_house_rooms.check(R.id.rb_house_rooms_5plus);
		} else {
			rg_house_rooms.clearCheck();
		}
		house_rooms = house_rooms_temp;
		
		// Uses the same index for decorationArrays and decorationCheckboxArrays, so the two lists
		// must stay parallel. The checkboxes are built with the popup.
		for (int i = 0; i < decorationArrays.size(); i++) {
			decorationCheckboxArrays.get(i).setChecked(false);
		}
		for (int i1 = 0; i1 < decorationArrays.size(); i1++) {
			// fitment_type_temp is compared as one whole key, which fits the single-choice
			// decoration group.
			if (decorationArrays.get(i1).getDkey().equals(fitment_type_temp)) {
				decorationCheckboxArrays.get(i1).setChecked(true);
			}
		}
		fitment_type = fitment_type_temp;
		
		for (int i = 0; i < featureArrays.size(); i++) {
			featureCheckboxArrays.get(i).setChecked(false);
		}
		// house_tag_temp is split on commas; e.g. "a,b" checks the boxes whose keys are a and b,
		// and each box's callback adds its key back to checkedFeature after the loop above cleared
		// them.
		if (!StringUtils.isEmpty(house_tag_temp)) {
			String[] house_tag_temp_arr = house_tag_temp.split(",");
			for (int j = 0; j < house_tag_temp_arr.length; j++) {
				for (int i2 = 0; i2 < featureArrays.size(); i2++) {
					if (featureArrays.get(i2).getDkey().equals(house_tag_temp_arr[j])) {
						featureCheckboxArrays.get(i2).setChecked(true);
						break;
					}
				}
			}
		}
		house_tag = house_tag_temp;
	}

	/**
	 * Sets every condition, the keyword, the dictionary and all filter values back to their
	 * starting state, drops the filter popup and its checkboxes, then reloads the dictionary and
	 * the first page for the new city.
	 */
	private BroadcastReceiver city_change_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			houseDicts = null;
			searchParamsDistrict = null;
			searchParamsType = null;
			searchParamsSort = null;
			tv_con_district.setText("区域");
			tv_con_type.setText("类型");
			tv_con_sort.setText("排序");
			keyWord = null;
			// Emptying the box fires textWatcher, which only acts if the history panel is visible.
			searchEditText.setText("");
			fillCityInfo();

			houseDicts = null;
			decorationArrays = null;
			featureArrays = null;
			price_range = null;
			area_range = null;
			house_rooms = null;
			fitment_type = null;
			house_tag = null;
			price_range_min_temp = 0;
			price_range_max_temp = 25001;
			area_range_min_temp = 0;
			area_range_max_temp = 1001;
			house_rooms_temp = null;
			fitment_type_temp = null;
			house_tag_temp = null;
			// The popup and its checkboxes are built again from the new city's lists.
			filterPopupWindow = null;
			decorationCheckboxArrays.clear();
			featureCheckboxArrays.clear();
			checkedDecoration.clear();
			checkedFeature.clear();
			tv_con_filter.setText("筛选");
			getConfigDictTask = new GetConfigDictTask(context);
			getConfigDictTask.execute();
			// Starts right after the dictionary task without waiting for it; with all conditions
			// null the first page loads unfiltered.
			refreshData();
		}
	};
}
