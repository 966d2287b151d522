/*
 * Shows a house's parameters, such as opening time, plot ratio, developer and presale licence, one
 * per TextView. initView binds the views and the back button. initData reads the House from the
 * Intent and, only when one is present, fillView copies each field into its view, showing "待定" (to
 * be determined) in place of null or empty text.
 */
package com.selnorio.client.ui.house;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;
import com.selnorio.client.model.House;

/**
 * 房屋参数页面
 * 
 */
public class HouseParameterActivity extends BaseCommonActivity {

	public static final String INTENT_HOUSE = "house";

	private House house;

	private TextView openTime;// 开盘时间
	private TextView propertyType;
	private TextView buildType;
	private TextView totalHouseholds;
	private TextView plotRatio;// 容积率
	private TextView greenRate;
	private TextView parkingNum;// 停车位
	private TextView fitment;// 装修情况
	private TextView developers;// 开发商
	private TextView propertyCompany;// 物业公司
	private TextView propertyFee;// 物业费
	private TextView text_staytime;
	private TextView text_area;// 区域
	private TextView text_propertylife;// 产权
	private TextView text_license;// 预售许可证

	/**
	 * Header bar whose title is set to the parameters title and whose left button closes the page.
	 */
	private HeadNavigateView head_view;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_house_param);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText(R.string.title_house_param);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each field is bound to its TextView by id; fillView writes to all fifteen, so every id
		// must exist in activity_house_param or setText would fail on a null view.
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
		text_staytime = (TextView) findViewById(R.id.text_staytime);
		text_area = (TextView) findViewById(R.id.text_area);
		text_propertylife = (TextView) findViewById(R.id.text_propertylife);
		text_license = (TextView) findViewById(R.id.text_license);
	}

	@Override
	protected void initData() {
		// A missing House skips fillView, leaving every view with the text from the layout instead
		// of "待定".
		house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		if (house != null) {
			fillView();
		}
	}

	/**
	 * Every field follows one rule: TextUtils.isEmpty is true for null and for "", so both show
	 * "待定", while a string of spaces is not empty and is shown as is. For example, getVolume()
	 * returning "2.5" shows 2.5 as the plot ratio, and returning null shows 待定.
	 */
	private void fillView() {
		if (!TextUtils.isEmpty(house.getOpentime())) {
			openTime.setText(house.getOpentime());
		} else {
			openTime.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getHousetype())) {
			propertyType.setText(house.getHousetype());
		} else {
			propertyType.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getBuildingtype())) {
			buildType.setText(house.getBuildingtype());
		} else {
			buildType.setText("待定");
		}
		// Household count, plot ratio, green rate and parking count are shown as the text the
		// House holds, with no number formatting.
		if (!TextUtils.isEmpty(house.getHomenum())) {
			totalHouseholds.setText(house.getHomenum());
		} else {
			totalHouseholds.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getVolume())) {
			plotRatio.setText(house.getVolume());
		} else {
			plotRatio.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getGreen())) {
			greenRate.setText(house.getGreen());
		} else {
			greenRate.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getCarnum())) {
			parkingNum.setText(house.getCarnum());
		} else {
			parkingNum.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getFitment())) {
			fitment.setText(house.getFitment());
		} else {
			fitment.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getKfs())) {
			developers.setText(house.getKfs());
		} else {
			developers.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getPropertymc())) {
			propertyCompany.setText(house.getPropertymc());
		} else {
			propertyCompany.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getPropertyfees())) {
			propertyFee.setText(house.getPropertyfees());
		} else {
			propertyFee.setText("待定");
		}

		// Stay time, area, property life and licence use the same fallback as the fields above.
		if (!TextUtils.isEmpty(house.getStaytime())) {
			text_staytime.setText(house.getStaytime());
		} else {
			text_staytime.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getArea())) {
			text_area.setText(house.getArea());
		} else {
			text_area.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getPropertylife())) {
			text_propertylife.setText(house.getPropertylife());
		} else {
			text_propertylife.setText("待定");
		}
		if (!TextUtils.isEmpty(house.getLicense())) {
			text_license.setText(house.getLicense());
		} else {
			text_license.setText("待定");
		}
	}

}
