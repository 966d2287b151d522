/*
 * Shows one property listing's full detail page. initData reads the listing id from the launching
 * intent and runs GetHouseDetailTask, which calls the app API in the background, turns the JSON
 * result into the shared mHouse field, and on success calls fillView. fillView and its fill*
 * helpers then fill the photo pager, price and status texts, tags, discounts, news, map,
 * consultants, layouts, parameters and nearby listings from mHouse. The onClick method handles
 * most taps and sends them to other screens, dialogs or further API tasks. A broadcast can trigger
 * a reload at any time, so fillView first clears the dynamic rows before adding them again.
 */
package com.selnorio.client.ui.house;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.util.RegexUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.util.map.baidu.BaiduMapUtils;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.NoScrollListView;
import cn.rick.core.view.scaleablescrollview.HeaderScaleController;
import cn.rick.core.view.scaleablescrollview.HeaderScaleScrollView;

import com.selnorio.client.LoginActivity;
import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.constant.AppArrays;
import com.selnorio.client.model.Conselor;
import com.selnorio.client.model.House;
import com.selnorio.client.model.HousePhotoInfo;
import com.selnorio.client.model.RecommenHouse;
import com.selnorio.client.model.TrendInfo;
import com.selnorio.client.model.User;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.tools.CustomDialogUtil;
import com.selnorio.client.tools.CustomToastUtil;
import com.selnorio.client.ui.appoint.AppointLookEditActivity;
import com.selnorio.client.ui.conselor.ConselorDetailActivity;
import com.selnorio.client.ui.house.adapter.HouseAdapter;
import com.selnorio.client.ui.house.adapter.HousePicAdapter;
import com.selnorio.client.ui.house.adapter.HouseTypeAdapter;
import com.selnorio.client.ui.house.location.HouseLocationMapActivity;
import com.selnorio.client.ui.intelligent.adapter.ConselorAdapter;
import com.selnorio.client.ui.me.HouseHistoryDBService;
import com.selnorio.client.ui.tools.LoanCalActivity;
import com.selnorio.client.ui.trend.TrendActvity;
import com.selnorio.client.ui.util.ShareOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Implements OnClickListener so one onClick method can serve as the shared handler for the buttons
 * and layouts that register this activity.
 */
public class HouseDetailActvity extends BaseCommonActivity implements OnClickListener {
	/**
	 * Page size for the consultant switcher and for the grouping in fillConselorView.
	 */
	private static final int CONSELOR_GROUP_SIZE = 3;

	/**
	 * Intent extra key that carries the listing id; initData reads it, and the nearby-listing rows
	 * set it when they open another detail page.
	 */
	public static final String INTENT_HOUSE_ID = "id";

	private HeadNavigateView head_view;
	private HeaderScaleScrollView headerScaleScrollView;
	private HeaderScaleController controller;

	private TextView tv_name, tv_pic_num;
	private TextView text_price, tv_buildtype, text_sellstatus, text_opentime, text_stay_time, text_address_abstract;
	private LinearLayout feature_container;
	private View layout_discounthouse, layout_lookhouse;
	private TextView text_discounthouse, text_discounthouse_op, text_lookhouse, text_lookhouse_op;
	private View layout_trends, layout_first_trend, text_more_trends;
	private TextView tv_trend_title, tv_trend_content;
	private View layout_entire_house_type;
	private LinearLayout layout_house_type;
	private TextView text_more_housetype;
	private View layout_conselor;
	private TextView conselor_switch;
	private NoScrollListView listView_conselor;
	private LinearLayout layout_listView_conselor;
	private LinearLayout layout_recommended_house;

	// house params
	private TextView openTime;
	private TextView propertyType;
	private TextView buildType;
	private TextView totalHouseholds;
	private TextView plotRatio;
	private TextView greenRate;
	private TextView parkingNum;
	private TextView fitment;
	private TextView developers;
	private TextView propertyCompany;
	private TextView propertyFee;
	private TextView text_sell_point;
	private TextView text_staytime;
	private TextView text_area;
	private TextView text_propertylife;
	private TextView text_license;

	private View layout_more_params;
	private ImageView iv_more_params;
	private View bt_tel, bt_appoint;

	private House mHouse;
	private HousePicAdapter picAdapter;
	private ViewPager mPager;

	private ConselorAdapter conselorAdapter;
	private HouseAdapter recommenHouseAdapter;
	private HouseTypeAdapter houseTypeAdapter;

	private FyApplication mApp;

	// data
	private String hId;
	private boolean showMoreParams;

	/**
	 * Index in the consultant list of the last consultant shown; the switch button moves forward
	 * from it, and fillConselorView resets it on every fill.
	 */
	private int currGroupMaxIndex = 1;

	/**
	 * On the refresh broadcast, fetches the detail again; fillView clears the rows it built before
	 * so a reload does not duplicate them.
	 */
	private BroadcastReceiver refresh_house = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				GetHouseDetailTask task = new GetHouseDetailTask(HouseDetailActvity.this);
				task.execute();

			} catch (Exception e) {
				CorePreferences.ERROR("", e);				
			}
		}
	};

	private List<Conselor> tempConselorList;

	private int conselorGroupNum;// 顾问的组数

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in preparedCreate; without it the receiver would
		// outlive the activity.
		unregisterReceiver(refresh_house);
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_house_details);
		mApp = (FyApplication) mApplication;
		// Registered here and removed in onDestroy; any sender of this action string makes the
		// page reload its data.
		registerReceiver(refresh_house, new IntentFilter("com.selnorio.client.action.refresh_house_detail"));
	}

	@Override
	protected void initView() {

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText(R.string.title_house_detail);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		head_view.getBtn_right().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String shareMsg = "[" + mHouse.getName() + "优质房源推荐] 买房呀，找房呀，房呀品质房源品鉴！"
						+ mHouse.getName()
						+ "优质房源现正发售：";
				ShareOperation.shareMessageDirect(HouseDetailActvity.this, findViewById(android.R.id.content),
						"买房呀，找房呀", shareMsg, mHouse.getPic(),
						"http://api.house-share.example/index.php?m=touch&c=house&a=detail&id=" + mHouse.getPid(), mApplication,
						null);
			}
		});
		headerScaleScrollView = (HeaderScaleScrollView) findViewById(R.id.scroll_view);
		controller = (HeaderScaleController) findViewById(R.id.controller);
		controller.setAnimationCacheEnabled(false);
		headerScaleScrollView.setAnimationCacheEnabled(false);
		// Header sizes come from the screen width: for a width of 1080 px, the visible header
		// height is 540 px (5/10) and the top offset is 216 px (2/10).
		int visibileH = (int) (mApplication.getScreenWidth() / 1.0f / 10 * 5);
		int headerMarginTop = (int) (mApplication.getScreenWidth() / 1.0f / 10 * 2);
		mPager = (ViewPager) findViewById(R.id.pager);
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
		// A negative top margin moves the pager up by the offset, so part of the photo sits above
		// the visible header area until the scale controller enlarges it.
		layoutparams.topMargin = -headerMarginTop;
		// Ties the pager, the scroll view and the bottom layout to the controller, with visibileH
		// as the resting header height.
		controller.setHeader(mPager, headerScaleScrollView, findViewById(R.id.layout_buttom), visibileH);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_pic_num = (TextView) findViewById(R.id.tv_pic_num);
		text_price = (TextView) findViewById(R.id.text_price);
		tv_buildtype = (TextView) findViewById(R.id.tv_buildtype);
		text_sellstatus = (TextView) findViewById(R.id.text_sellstatus);
		text_opentime = (TextView) findViewById(R.id.text_opentime);
		text_stay_time = (TextView) findViewById(R.id.text_stay_time);
		feature_container = (LinearLayout) findViewById(R.id.feature_container);
		text_address_abstract = (TextView) findViewById(R.id.text_address2);
		layout_discounthouse = findViewById(R.id.layout_discounthouse);
		layout_lookhouse = findViewById(R.id.layout_lookhouse);
		text_discounthouse = (TextView) findViewById(R.id.text_discounthouse);
		text_discounthouse_op = (TextView) findViewById(R.id.text_discounthouse_op);
		text_lookhouse = (TextView) findViewById(R.id.text_lookhouse);
		text_lookhouse_op = (TextView) findViewById(R.id.text_lookhouse_op);

		layout_trends = findViewById(R.id.layout_trends);
		layout_first_trend = findViewById(R.id.layout_first_trend);
		tv_trend_title = (TextView) findViewById(R.id.tv_trend_title);
		tv_trend_content = (TextView) findViewById(R.id.tv_trend_content);
		text_more_trends = findViewById(R.id.text_more_trends);

		layout_entire_house_type = findViewById(R.id.layout_entire_house_type);
		layout_house_type = (LinearLayout) findViewById(R.id.layout_house_type);
		text_more_housetype = (TextView) findViewById(R.id.text_more_housetype);

		layout_conselor = findViewById(R.id.layout_conselor);
		conselor_switch = (TextView) findViewById(R.id.conselor_switch);
		listView_conselor = (NoScrollListView) findViewById(R.id.listView_conselor);
		layout_listView_conselor = (LinearLayout) findViewById(R.id.layout_listView_conselor);
		listView_conselor.setFocusable(false);

		layout_recommended_house = (LinearLayout) findViewById(R.id.layout_recommended_house);

		// init more params
		openTime = (TextView) findViewById(R.id.text_open_time);
		propertyType = (TextView) findViewById(R.id.text_property_type);
		buildType = (TextView) findViewById(R.id.text_build_type);
		totalHouseholds = (TextView) findViewById(R.id.text_total_households);
		plotRatio = (TextView) findViewById(R.id.text_plot_ratio);
		greenRate = (TextView) findViewById(R.id.text_green_rate);
		parkingNum = (TextView) findViewById(R.id.text_park_num);
		fitment = (TextView) findViewById(R.id.text_fitment_condition);
		developers = (TextView) findViewById(R.id.text_developers);
		propertyCompany = (TextView) findViewById(R.id.text_property_company);
		propertyFee = (TextView) findViewById(R.id.text_property_fee);
		text_sell_point = (TextView) findViewById(R.id.text_sell_point);
		text_staytime = (TextView) findViewById(R.id.text_staytime);
		text_area = (TextView) findViewById(R.id.text_area);
		text_propertylife = (TextView) findViewById(R.id.text_propertylife);

		text_license = (TextView) findViewById(R.id.text_license);

		layout_more_params = findViewById(R.id.layout_more_params);
		iv_more_params = (ImageView) findViewById(R.id.iv_more_params);

		findViewById(R.id.tv_cal).setOnClickListener(this);
		bt_tel = findViewById(R.id.bt_tel);
		bt_appoint = findViewById(R.id.bt_appoint);

		bt_tel.setOnClickListener(this);
		bt_appoint.setOnClickListener(this);
		// The phone-number dialog content is inflated once here and reused by each showPhoneDialog
		// call, which only changes its texts.
		dialogView = getLayoutInflater().inflate(R.layout.content_reg, null);
		tv_label = (TextView) dialogView.findViewById(R.id.tv_label);
		tv_tip = (TextView) dialogView.findViewById(R.id.tv_tip);
		et_mobile = (EditText) dialogView.findViewById(R.id.et_mobile);
	}

	@Override
	protected void initData() {
		// hId stays null when the intent has no id extra, and the null is passed straight to the
		// detail API call.
		if (getIntent() != null) {
			hId = getIntent().getStringExtra(INTENT_HOUSE_ID);
		}
		// First load; later reloads come only from the refresh broadcast.
		new GetHouseDetailTask(this).execute();

	}

	/**
	 * Fetches the listing detail off the UI thread and, back on the UI thread, either fills the
	 * page or closes it.
	 */
	class GetHouseDetailTask extends FYAsyncTask<CommonResultInfo> {

		public GetHouseDetailTask(Context context) {
			super(context, R.string.text_loading_house_detail);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				// A result code of 1 means success; any other code shows the server message and
				// closes the page.
				if (r.getResult() == 1) {
					try {
						if (!TextUtils.isEmpty(r.getData())) {
							// mHouse is assigned only when the data string is not empty and
							// parses; on a reload with bad data, the earlier listing remains and
							// is drawn again.
							mHouse = ReflectUtil.copy(House.class, new JSONObject(r.getData()));

						}
					} catch (ReflectException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Parsing failures are only printed, so a first load with no usable data ends
					// here with finish() and no toast.
					if (mHouse != null) {
						fillView();
					} else {
						finish();
					}
				} else {
					ActivityUtil.showToast(context, r.getMsg());
					finish();
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
				finish();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			return mApp.getApi().getHouseDetail(hId);
		}

		/**
		 * Error hook from FYAsyncTask; on this page such an error shows a toast and closes the
		 * activity, because there is nothing to show.
		 */
		@Override
		protected void commonDealError() {
			super.commonDealError();
			showToast(R.string.text_loading_error);
			finish();
		}

	}

	/**
	 * Sends a group-discount signup for the given listing; onClick starts it only when a user is
	 * logged in.
	 */
	class JoinGroupTask extends FYAsyncTask<CommonResultInfo> {
		private House grouphouse;

		public JoinGroupTask(Context context, House house) {
			super(context, R.string.text_loading);
			this.grouphouse = house;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				if (r.getResult() == 1) {
					CustomToastUtil.showApplyGroupSuccToast(context, 1);
				} else {
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			// The logged-in user's mobile number is sent with the listing pid; the user object is
			// read again here, in the background method.
			return ((FyApplication) mApplication).getApi().makeHouseGroup(grouphouse.getPid(),
					((FyApplication) context.getApplicationContext()).getUser_2().getMobile());
		}

	}

	/**
	 * Runs after every successful load, including reloads, so each section either resets its views
	 * or hides them before filling.
	 */
	private void fillView() {
		// Records the listing in browse history on a background thread, so the database write does
		// not block the layout work below.
		saveBrowseHistory();
		tv_name.setText(mHouse.getName());
		picAdapter = new HousePicAdapter(this, mHouse, controller);
		// The pager shows photos grouped by category in this fixed order, and the counter below
		// counts across all of them.
		List<HousePhotoInfo> pics = new ArrayList<HousePhotoInfo>();
		pics.addAll(mHouse.getPhotoimpression());
		pics.addAll(mHouse.getPhotoreality());
		pics.addAll(mHouse.getPhotoHomeSimple());
		pics.addAll(mHouse.getPhotosupport());
		pics.addAll(mHouse.getPhototemplate());
		pics.addAll(mHouse.getPhototraffic());

		mPager.setAdapter(picAdapter);
		picAdapter.addAll(pics);
		picAdapter.notifyDataSetChanged();

		// With pictures, the counter starts at the first page as "1/N"; with none, it is left
		// blank.
		if (picAdapter.getCount() > 0)
			tv_pic_num.setText("1/" + picAdapter.getCount());
		else {
			tv_pic_num.setText("");
		}
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pages are zero-based, so with 12 pictures page index 4 shows "5/12".
				tv_pic_num.setText((position + 1) + "/" + picAdapter.getCount());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		head_view.setTvTitleText(mHouse.getName());
		// Appends a full-width colon so the label runs straight into the price value.
		tv_buildtype.setText(mHouse.getHousetype() + "：");

		// The unit text goes in front of the price when both are present; with no price, a fixed
		// placeholder is shown whatever the unit.
		if (!TextUtils.isEmpty(mHouse.getPrice())) {
			if (!TextUtils.isEmpty(mHouse.getPriceunit())) {
				text_price.setText(mHouse.getPriceunit() + mHouse.getPrice());
			} else {
				text_price.setText(mHouse.getPrice());
			}

		} else {
			text_price.setText("待定");
		}
		text_sellstatus.setText(mHouse.getSellstatus());
		if (!TextUtils.isEmpty(mHouse.getOpentime())) {
			text_opentime.setText(mHouse.getOpentime());
		} else {
			text_opentime.setText("待定");
		}
		if (!TextUtils.isEmpty(mHouse.getStaytime())) {
			text_stay_time.setText(mHouse.getStaytime());
		} else {
			text_stay_time.setText("待定");
		}
		// Each empty field already got the placeholder; only when both are empty are the two texts
		// hidden together.
		if (TextUtils.isEmpty(mHouse.getOpentime()) && TextUtils.isEmpty(mHouse.getStaytime())) {
			text_opentime.setVisibility(View.GONE);
			text_stay_time.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(mHouse.getFeature())) {
			feature_container.setVisibility(View.GONE);
		} else {
			feature_container.setVisibility(View.VISIBLE);
			setTags(mHouse);
		}

		// The discount row is clickable only when the listing is a group deal with discount data;
		// otherwise it is hidden.
		if (mHouse.getIsgroup() == 1 && mHouse.getDiscount_arr() != null) {
			text_discounthouse.setText(mHouse.getDiscount_arr().getDiscountstr());
			layout_discounthouse.setOnClickListener(this);
		} else {
			layout_discounthouse.setVisibility(View.GONE);
		}
		// The viewing-signup row needs both the flag and the look data, because showPhoneDialog
		// later reads getLook() for its label.
		if (mHouse.getTag_look() == 1 && mHouse.getLook() != null) {
			layout_lookhouse.setOnClickListener(this);
			text_lookhouse.setText(mHouse.getLook().getTitle());
		} else {
			layout_lookhouse.setVisibility(View.GONE);
		}
		bt_tel.setOnClickListener(this);
		// The appointment button appears only when the listing's reserve status is 1; onClick then
		// checks the user's own reserve status.
		if (mHouse.getReserve_status() == 1) {
			bt_appoint.setVisibility(View.VISIBLE);
			bt_appoint.setOnClickListener(this);
		} else {
			bt_appoint.setVisibility(View.GONE);
		}
		// Only the first news item is previewed; tapping it or the "more" text opens the full news
		// list.
		if (mHouse.getNews() != null && mHouse.getNews().size() > 0) {
			layout_trends.setVisibility(View.VISIBLE);
			TrendInfo trendInfo = mHouse.getNews().get(0);
			tv_trend_title.setText(trendInfo.getNewstitle());
			tv_trend_content.setText(trendInfo.getNewscontent());
			layout_first_trend.setOnClickListener(this);
			text_more_trends.setOnClickListener(this);
		} else {
			layout_trends.setVisibility(View.GONE);
		}

		// A zero latitude or longitude counts as "no location", and the whole map section is
		// hidden.
		if (mHouse.getLat() != 0 && mHouse.getLng() != 0) {

			ImageView mapImage = (ImageView) findViewById(R.id.map_image);

			if (!StringUtils.isEmpty(mHouse.getAddress())) {
				text_address_abstract.setVisibility(View.VISIBLE);
				text_address_abstract.setText("地址:" + mHouse.getAddress());
			} else {
				text_address_abstract.setVisibility(View.GONE);
			}

			// Builds a static map image URL at zoom level 15, sized to the image view's current
			// measured width and height.
			String mapImageUrl = BaiduMapUtils.createStaticImageUrl(this, mHouse.getLat(), mHouse.getLng(),
					15, mapImage.getMeasuredWidth(), mapImage.getMeasuredHeight());
			CorePreferences.DEBUG("Map image url: " + mapImageUrl);
			setImage(mapImage, mapImageUrl, R.drawable.img_default_small, 1);
			findViewById(R.id.layout_map).setOnClickListener(this);

		} else {
			findViewById(R.id.map_image).setVisibility(View.GONE);
			findViewById(R.id.layout_map).setVisibility(View.GONE);
			findViewById(R.id.text_more_address).setVisibility(View.GONE);
		}

		// Removes the rows that earlier fills added; the recommended layout keeps its first child
		// and only the rows after it are removed.
		layout_listView_conselor.removeAllViews();
		layout_house_type.removeAllViews();
		layout_recommended_house.removeViews(1, layout_recommended_house.getChildCount() - 1);
		fillConselorView();
		fillHouseTypeView();
		fillHouseParams();
		fillOtherLikeView();
	}

	/**
	 * Builds one tag label with a right margin, so the width measured in setTags includes the gap
	 * to the next tag.
	 */
	private TextView createTextView(String text, int margin) {
		TextView textView = new TextView(thisInstance);
		textView.setTextAppearance(thisInstance, R.style.font12_title_select);
		textView.setBackgroundResource(R.drawable.bg_feature);
		textView.setText(text);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = margin;
		textView.setLayoutParams(layoutParams);
		int padding = ViewUtil.dip2pix(mApp.getMetrics(), 5);
		textView.setPadding(padding, 0, padding, 0);
		return textView;
	}

	/**
	 * Splits the comma-separated feature string and lays the tags out on one horizontal row.
	 */
	private void setTags(House house) {
		String[] fs = house.getFeature().split(",");
		feature_container.removeAllViews();
		// Available width is the screen width minus 20 dp of side space.
		int layout_width = mApp.getScreenWidth() - ViewUtil.dip2pix(mApp.getMetrics(), 20);
		int w = 0;
		int margin = ViewUtil.dip2pix(mApp.getMetrics(), 8);
		LinearLayout tempLinerLayout = new LinearLayout(thisInstance);
		tempLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		feature_container.addView(tempLinerLayout, layoutParams);
		// tags that no longer fit on the single line are dropped
		for (int i = 0; i < fs.length; i++) {
			String s = fs[i];
			TextView tv = createTextView(s, margin);
			ViewUtil.measureView(tv);
			// w adds up each tag's width plus its margin and never shrinks, so once one tag
			// overflows, every tag after it is skipped as well, even a short one. For example,
			// with 300 px available and tags of 120, 150 and 40 px, the sums are 120, 270 and 310,
			// so only the first two are added.
			int mw = tv.getMeasuredWidth() + margin;
			w += mw;
			if (w < layout_width) {
				tempLinerLayout.addView(tv);
			}
		}

	}

	/**
	 * Fills the expandable parameter panel; each empty field gets the same placeholder text used
	 * in the summary area.
	 */
	private void fillHouseParams() {
		// open time
		if (!TextUtils.isEmpty(mHouse.getOpentime())) {
			openTime.setText(mHouse.getOpentime());
		} else {
			openTime.setText("待定");
		}

		// property type 物业类别
		if (!TextUtils.isEmpty(mHouse.getHousetype())) {
			propertyType.setText(mHouse.getHousetype());
		} else {
			propertyType.setText("待定");
		}
		// build type 建筑类别
		if (!TextUtils.isEmpty(mHouse.getBuildingtype())) {
			buildType.setText(mHouse.getBuildingtype());
		} else {
			buildType.setText("待定");
		}

		// total houseolds 总户数
		if (!TextUtils.isEmpty(mHouse.getHomenum())) {
			totalHouseholds.setText(mHouse.getHomenum());
		} else {
			totalHouseholds.setText("待定");
		}

		// plot ratio 容积率
		if (!TextUtils.isEmpty(mHouse.getVolume())) {
			plotRatio.setText(mHouse.getVolume());
		} else {
			plotRatio.setText("待定");
		}
		// green rate 绿化率
		if (!TextUtils.isEmpty(mHouse.getGreen())) {
			greenRate.setText(mHouse.getGreen());
		} else {
			greenRate.setText("待定");
		}

		// park num 停车位

		if (!TextUtils.isEmpty(mHouse.getCarnum())) {
			parkingNum.setText(mHouse.getCarnum());
		} else {
			parkingNum.setText("待定");
		}

		// fitment 装修
		if (!TextUtils.isEmpty(mHouse.getFitment())) {
			fitment.setText(mHouse.getFitment());
		} else {
			fitment.setText("待定");
		}
		// developers 开发商
		if (!TextUtils.isEmpty(mHouse.getKfs())) {
			developers.setText(mHouse.getKfs());
		} else {
			developers.setText("待定");
		}

		// property company 物业公司
		if (!TextUtils.isEmpty(mHouse.getPropertymc())) {
			propertyCompany.setText(mHouse.getPropertymc());
		} else {
			propertyCompany.setText("待定");
		}

		// property fee 物业费
		if (!TextUtils.isEmpty(mHouse.getPropertyfees())) {
			propertyFee.setText(mHouse.getPropertyfees());
		} else {
			propertyFee.setText("待定");
		}

		// 驻场期:
		if (!TextUtils.isEmpty(mHouse.getStaytime())) {
			text_staytime.setText(mHouse.getStaytime());
		} else {
			text_staytime.setText("待定");
		}
		// 占地面积:
		if (!TextUtils.isEmpty(mHouse.getArea())) {
			text_area.setText(mHouse.getArea());
		} else {
			text_area.setText("待定");
		}
		// 产权:
		if (!TextUtils.isEmpty(mHouse.getPropertylife())) {
			text_propertylife.setText(mHouse.getPropertylife());
		} else {
			text_propertylife.setText("待定");
		}
		// 许可:
		if (!TextUtils.isEmpty(mHouse.getLicense())) {
			text_license.setText(mHouse.getLicense());
		} else {
			text_license.setText("待定");
		}
		// 销售点:
		if (!TextUtils.isEmpty(mHouse.getSelladdress())) {
			text_sell_point.setText(mHouse.getSelladdress());
		} else {
			text_sell_point.setText("待定");
		}

		// The arrow is wired here, so the panel can be toggled only after the data has loaded.
		iv_more_params.setOnClickListener(this);

	}

	private void fillConselorView1() {
		conselorAdapter.clear();
		conselorAdapter.setInterest_desc("咨询楼盘:" + mHouse.getName());
		if (mHouse.getMember_list() != null && mHouse.getMember_list().size() > 0) {
			layout_conselor.setVisibility(View.VISIBLE);
			conselorGroupNum = mHouse.getMember_list().size() / CONSELOR_GROUP_SIZE;
			conselorGroupNum = (mHouse.getMember_list().size() % CONSELOR_GROUP_SIZE > 0) ? ++conselorGroupNum : conselorGroupNum;
			if (mHouse.getMember_list() != null && mHouse.getMember_list().size() > 0) {

				if (mHouse.getMember_list().size() > CONSELOR_GROUP_SIZE) {
					conselorAdapter.addAll(mHouse.getMember_list().subList(0, CONSELOR_GROUP_SIZE));
					currGroupMaxIndex = 2;
				} else {
					conselorAdapter.addAll(mHouse.getMember_list());
					currGroupMaxIndex = (mHouse.getMember_list().size() - 1);
				}
			}
		} else {
			layout_conselor.setVisibility(View.GONE);
		}
		conselorAdapter.notifyDataSetChanged();

		conselor_switch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				conselorAdapter.clear();
				final List<Conselor> consleorList = mHouse.getMember_list();
				if (consleorList != null && mHouse.getMember_list().size() > 0) {
					int consleorListSize = mHouse.getMember_list().size();
					for (int count = 0; count < CONSELOR_GROUP_SIZE; count++) {

						currGroupMaxIndex += 1;
						if (currGroupMaxIndex <= (consleorListSize - 1)) {
							conselorAdapter.getList().add(consleorList.get(currGroupMaxIndex));
						} else {
							currGroupMaxIndex = (currGroupMaxIndex % consleorListSize);
							conselorAdapter.getList().add(consleorList.get(currGroupMaxIndex));
						}
					}
				}
				conselorAdapter.notifyDataSetChanged();
			}
		});
		conselor_switch.setVisibility(conselorGroupNum <= 1 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows at most three consultants at a time as rows added directly to a LinearLayout, with a
	 * switch button that rotates through the full list.
	 */
	private void fillConselorView() {

		if (mHouse.getMember_list() != null && mHouse.getMember_list().size() > 0) {
			conselorAdapter = new ConselorAdapter(thisInstance);
			conselorAdapter.setInterest_desc("咨询楼盘:" + mHouse.getName());
			layout_conselor.setVisibility(View.VISIBLE);
			// The group count is the list size divided by three, rounded up: with 7 consultants,
			// 7/3 = 2 with remainder 1, which gives 3 groups.
			conselorGroupNum = mHouse.getMember_list().size() / CONSELOR_GROUP_SIZE;
			conselorGroupNum = (mHouse.getMember_list().size() % CONSELOR_GROUP_SIZE > 0) ? ++conselorGroupNum : conselorGroupNum;

			if (mHouse.getMember_list() != null && mHouse.getMember_list().size() > 0) {
				// More than three consultants: show the first three and mark index 2 as the last
				// shown; otherwise show all of them and mark the last index.
				if (mHouse.getMember_list().size() > CONSELOR_GROUP_SIZE) {
					conselorAdapter.addAll(mHouse.getMember_list().subList(0, CONSELOR_GROUP_SIZE));
					currGroupMaxIndex = 2;
				} else {
					conselorAdapter.addAll(mHouse.getMember_list());
					currGroupMaxIndex = (mHouse.getMember_list().size() - 1);
				}
			}
			for (int i = 0; i < conselorAdapter.getList().size(); i++) {

				final int position = i;
				// Each row view comes from the adapter but is added to the plain layout, so the
				// adapter serves only as a view factory and data holder here.
				View view = conselorAdapter.getDropDownView(i, null, null);
				layout_listView_conselor.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the item by position at click time, so after a switch the same
						// position refers to the consultant in the current group.
						Conselor conselor = conselorAdapter.getItem(position);
						Intent intent = new Intent(thisInstance, ConselorDetailActivity.class);
						intent.putExtra("intent_fopenid", conselor.getOpenid());
						startActivity(intent);
					}
				});
			}

		} else {
			layout_conselor.setVisibility(View.GONE);
		}

		conselor_switch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap clears the rows and the adapter, then takes the next three consultants
				// after currGroupMaxIndex and wraps past the end with a modulo.
				layout_listView_conselor.removeAllViews();
				conselorAdapter.clear();
				final List<Conselor> consleorList = mHouse.getMember_list();
				if (consleorList != null && mHouse.getMember_list().size() > 0) {
					int consleorListSize = mHouse.getMember_list().size();
					// With 5 consultants and index 2, a tap shows 3, 4 and then 5 % 5 = 0, leaving
					// index 0; the next tap shows 1, 2 and 3.
					for (int count = 0; count < CONSELOR_GROUP_SIZE; count++) {
						currGroupMaxIndex += 1;
						if (currGroupMaxIndex <= (consleorListSize - 1)) {
							conselorAdapter.getList().add(consleorList.get(currGroupMaxIndex));
						} else {
							currGroupMaxIndex = (currGroupMaxIndex % consleorListSize);
							conselorAdapter.getList().add(consleorList.get(currGroupMaxIndex));
						}
					}
				}
				for (int i = 0; i < conselorAdapter.getList().size(); i++) {

					final int position = i;
					View view = conselorAdapter.getDropDownView(i, null, null);
					layout_listView_conselor.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Conselor conselor = conselorAdapter.getItem(position);
							Intent intent = new Intent(thisInstance, ConselorDetailActivity.class);
							intent.putExtra("intent_fopenid", conselor.getOpenid());
							startActivity(intent);
						}
					});
				}
			}
		});
		// The switch is hidden when there are three consultants or fewer, because the whole list
		// already fits in one group.
		conselor_switch.setVisibility(conselorGroupNum <= 1 ? View.GONE : View.VISIBLE);
	}

	/**
	 * One row per floor-plan photo; tapping a row opens the floor-plan screen at that photo, and
	 * "more" opens it at the first one.
	 */
	private void fillHouseTypeView() {
		if (mHouse.getPhotohome() != null && mHouse.getPhotohome().size() > 0) {
			layout_entire_house_type.setVisibility(View.VISIBLE);
			houseTypeAdapter = new HouseTypeAdapter(this);
			houseTypeAdapter.addAll(mHouse.getPhotohome());
			for (int i = 0; i < houseTypeAdapter.getList().size(); i++) {

				final int position = i;
				View view = houseTypeAdapter.getDropDownView(i, null, null);
				layout_house_type.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpHouseType(position);
					}
				});
			}

			text_more_housetype.setOnClickListener(this);
		} else {
			layout_entire_house_type.setVisibility(View.GONE);
		}
	}

	private void fillRecommenHouseView() {

		RecommenHouse recom = new RecommenHouse();
		mHouse.setRecom(recom);
		mHouse.getRecom().setNum(3);
		recom.setHouse(new ArrayList<House>());
		recom.getHouse().add(mHouse);
		recom.getHouse().add(mHouse);
		recom.getHouse().add(mHouse);

		if (mHouse.getRecom().getNum() > 0) {
			recommenHouseAdapter = new HouseAdapter(this, "");
			recommenHouseAdapter.addAll(mHouse.getRecom().getHouse());
			for (int i = 0; i < recommenHouseAdapter.getList().size(); i++) {

				final int position = i;
				View view = recommenHouseAdapter.getDropDownView(i, null, null);
				layout_recommended_house.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HouseDetailActvity.this, HouseDetailActvity.class);
						intent.putExtra(HouseDetailActvity.INTENT_HOUSE_ID,
								recommenHouseAdapter.getItem(position).getPid());
						startActivity(intent);
					}
				});
			}
		} else {
			layout_recommended_house.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills nearby listings below the recommended header; each row opens a new instance of this
	 * activity for that listing's pid.
	 */
	private void fillOtherLikeView() {
		if (mHouse.getNearhouse() != null && mHouse.getNearhouse().size() > 0) {
			recommenHouseAdapter = new HouseAdapter(this, "");
			recommenHouseAdapter.addAll(mHouse.getNearhouse());
			for (int i = 0; i < recommenHouseAdapter.getList().size(); i++) {

				final int position = i;
				View view = recommenHouseAdapter.getDropDownView(i, null, null);
				layout_recommended_house.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HouseDetailActvity.this, HouseDetailActvity.class);
						intent.putExtra(HouseDetailActvity.INTENT_HOUSE_ID,
								recommenHouseAdapter.getItem(position).getPid());
						startActivity(intent);
					}
				});
			}
		} else {
			layout_recommended_house.setVisibility(View.GONE);
		}

	}

	private void jumpAddressMap() {
		// Here a missing location is marked by -1, whereas fillView hides the map for 0; the map
		// screen receives the whole House object.
		if (mHouse.getLat() == -1 || mHouse.getLng() == -1) {
			showToast("该楼盘无地图信息");
			return;
		}
		Intent intent = new Intent(this, HouseLocationMapActivity.class);
		intent.putExtra("house", mHouse);
		startActivity(intent);
	}

	private void jumpTrendList() {
		Intent intent = new Intent(this, TrendActvity.class);
		intent.putExtra("id", mHouse.getPid());
		startActivity(intent);
	}

	/**
	 * Passes the whole listing plus the index of the chosen floor plan to start from.
	 */
	private void jumpHouseType(int position) {
		Intent intent = new Intent(this, HouseTypeActivity.class);
		intent.putExtra("house", mHouse);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * Opens the other-listings screen in recommend mode for this listing's pid.
	 */
	private void jumpOtherHouse() {
		Intent intent = new Intent(this, OtherHouseListActvity.class);
		intent.putExtra("from", "recommend");
		intent.putExtra("pid", mHouse.getPid());
		startActivity(intent);
	}

	private void saveBrowseHistory() {
		new Thread() {
			@Override
			public void run() {
				// The history store gets the listing, the current city key and a limit of 20
				// entries.
				HouseHistoryDBService.getDBService(thisInstance).saveHouseLimited(mHouse, mApp.getCityKey(), 20);
			}
		}.start();
	}

	private View dialogView;
	private TextView tv_label, tv_tip;
	private EditText et_mobile;
	private Dialog alertDialog;
	/**
	 * Signup type for the dialog; the positive button reads this field when tapped, so a reused
	 * dialog submits the most recent type.
	 */
	int phoneType = AppArrays.TYPE_SIGN_OPEN;

	/**
	 * Sets the dialog label for the signup type, pre-fills the logged-in user's mobile number, and
	 * creates the dialog on first use or shows it again.
	 */
	public void showPhoneDialog(int type) {
		this.phoneType = type;
		if (phoneType == AppArrays.TYPE_SIGN_REDUCE) {
			tv_label.setText("降价通知第一时间发送到您的手机");
		} else if (phoneType == AppArrays.TYPE_SIGN_OPEN) {
			tv_label.setText("开盘通知第一时间发送到您的手机");
		} else if (phoneType == AppArrays.TYPE_SIGN_DISCOUNT) {
			tv_label.setText("楼盘优惠将发送到您的手机");
		} else if (phoneType == AppArrays.TYPE_SIGN_LOOK) {
			// The viewing type shows the look title and description on two lines through HTML, and
			// it is the only type that sets the tip text.
			tv_label.setText(Html.fromHtml(mHouse.getLook().getTitle() + "<br/>" + mHouse.getLook().getLookstr()));
			tv_tip.setText("房呀专业购房顾问将第一时间与您联系");
		}
		if (mApp.getUser_2() != null) {
			et_mobile.setText(mApp.getUser_2().getMobile());
		} else {
			et_mobile.setText("");
		}
		// The dialog is created once and kept in alertDialog; later calls only call show(), since
		// the label and number were already updated above.
		if (alertDialog == null) {
			alertDialog = CustomDialogUtil.showCustomerDialogWithContent(this, "报名看房", dialogView, 0, "确定", "取消",
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							// An empty or malformed number stays in the dialog with a toast; only
							// a valid number starts SignTask.
							String mobile = et_mobile.getText().toString().trim();
							if (TextUtils.isEmpty(mobile)) {
								showToast("请输入您的手机号码");
							} else if (!RegexUtil.isMobileNumber(mobile)) {
								showToast(R.string.msg_phone_invalidate);
							} else {
								SignTask task = new SignTask(HouseDetailActvity.this, phoneType, mobile);
								task.execute();
							}
						}

						@Override
						public void onNegative(DialogInterface dialog) {

						}
					});
		} else {
			alertDialog.show();
		}
	}

	/**
	 * Sends the signup type, mobile number and listing pid to the API; any reply shows its message
	 * and closes the dialog.
	 */
	class SignTask extends FYAsyncTask<CommonResultInfo> {

		private int type;
		private String mobile;

		public SignTask(Context context, int type, String mobile) {
			super(context, R.string.text_loading);
			this.type = type;
			this.mobile = mobile;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// A non-null reply is treated as finished whatever its result code; on a null reply
			// the dialog stays open so the user can try again.
			if (r != null) {
				showToast(r.getMsg());
				alertDialog.dismiss();
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			return mApp.getApi().sign(type, mobile, mHouse.getPid());
		}

	}

	/**
	 * Shared click handler; each view ID maps to a navigation step, dialog or API task.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cal:
			Intent intent = new Intent(this, LoanCalActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_discounthouse:

			// Group signup needs a logged-in user, because JoinGroupTask sends that user's mobile
			// number; without one, the login screen opens instead.
			User user = mApp.getUser_2();
			if (user == null) {
				needLogin();
			} else {
				JoinGroupTask jTask = new JoinGroupTask(thisInstance, mHouse);
				jTask.execute();
			}
			break;
		case R.id.layout_lookhouse:
			showPhoneDialog(AppArrays.TYPE_SIGN_LOOK);
			break;

		case R.id.layout_map:
		case R.id.text_address:
			jumpAddressMap();
			break;

		case R.id.text_more_housetype:
			jumpHouseType(0);
			break;
		case R.id.iv_more_params:
			togoleMoreParams();
			break;
		case R.id.text_more_trends:
		case R.id.layout_first_trend:
			jumpTrendList();
			break;
		// Dials the listing's sales number through a call intent, or shows a toast when the number
		// is empty.
		case R.id.bt_tel:
			if (!TextUtils.isEmpty(mHouse.getSelltel())) {
				startActivity(IntentUtil.getCallIntent(mHouse.getSelltel()));
			} else {
				showToast("对不起,您所拨打的号码是空号,请联系房呀客服!");
			}
			break;
		case R.id.bt_appoint:
			// A user reserve status of 0 means the user has not yet booked a viewing, so the
			// booking editor opens; any other value shows a reminder.
			if (mHouse != null && mHouse.getUser_reserve_status() == 0) {
				Intent appoint_intent = new Intent(this, AppointLookEditActivity.class);
				appoint_intent.putExtra("house", mHouse);
				startActivity(appoint_intent);
			} else {
				showToast("您已约看此楼盘,请保持电话畅通,耐心等待房呀顾问与您联系~");
			}

			break;
		}
	}

	/**
	 * The flag holds the state before the toggle: from hidden (false), the arrow turns up and the
	 * panel shows, then the flag becomes true.
	 */
	private void togoleMoreParams() {
		iv_more_params.setImageResource(showMoreParams ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
		layout_more_params.setVisibility(showMoreParams ? View.GONE : View.VISIBLE);
		showMoreParams = !showMoreParams;
	}

	/**
	 * Only opens the login screen; nothing here retries the group signup after login.
	 */
	private void needLogin() {
		Intent intent = new Intent(thisInstance, LoginActivity.class);
		startActivity(intent);
	}

}
