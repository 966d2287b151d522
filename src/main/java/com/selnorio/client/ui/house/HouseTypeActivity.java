/*
 * Shows one floor-plan entry of a House at a time: a ViewPager of the house's photohome list, with
 * text fields below it describing the entry currently selected. The base class calls
 * preparedCreate, initView and initData, so the layout is set before views are looked up, and
 * views exist before data is bound. initData reads the House and a starting index from the
 * launching Intent. Every page change re-runs showInfo for the new index. The adapter and the text
 * fields both index the same house.getPhotohome() list.
 */
package com.selnorio.client.ui.house;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.TextUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;
import com.selnorio.client.model.House;
import com.selnorio.client.model.HouseTypeInfo;
import com.selnorio.client.ui.house.adapter.HouseTypePicAdapter;
import com.selnorio.client.ui.tools.LoanCalActivity;

public class HouseTypeActivity extends BaseCommonActivity {
	/**
	 * Intent extra keys: the caller must put a Serializable House under INTENT_HOUSE, while
	 * INTENT_POSITION is optional and defaults to 0.
	 */
	public static final String INTENT_HOUSE="house";
	public static final String INTENT_POSITION="position";

	private HeadNavigateView head_view;
	private View layout_pager;
	private ViewPager mPager;
	private TextView tv_name;
	private TextView tv_area;
	private TextView tv_or;
	private TextView tv_price;
	private TextView tv_pay_first;
	private TextView tv_desc;
	private TextView tv_sellstatus;

	private House house;
	private HouseTypePicAdapter adapter;
	private int mPosition=0;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_house_type);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView)findViewById(R.id.head_view);

		head_view.setTvTitleText(R.string.title_house_detail);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPager=(ViewPager)findViewById(R.id.pager);

		layout_pager=findViewById(R.id.layout_pager);
		ViewGroup.LayoutParams layoutparams=layout_pager.getLayoutParams();
		// pager height is 4/5 of the screen width
		layoutparams.height=(int)(mApplication.getScreenWidth()/5.0f*4.0f);

		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_area=(TextView)findViewById(R.id.tv_area);
		tv_or=(TextView)findViewById(R.id.tv_or);
		tv_price=(TextView)findViewById(R.id.tv_price);
		tv_pay_first=(TextView)findViewById(R.id.tv_pay_first);
		tv_desc=(TextView)findViewById(R.id.tv_desc);
		tv_sellstatus=(TextView)findViewById(R.id.tv_sellstatus);

		// Opens the loan calculator without passing any figures from the current entry.
		findViewById(R.id.tv_cal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HouseTypeActivity.this,LoanCalActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		// The house extra is required, because initData dereferences it right away at
		// getPhotohome().
		house=(House)getIntent().getSerializableExtra(INTENT_HOUSE);

		adapter=new HouseTypePicAdapter(this);
		mPager.setAdapter(adapter);

		adapter.addAll(house.getPhotohome());

		adapter.notifyDataSetChanged();

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showInfo(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The listener is attached before setCurrentItem, and showInfo is also called directly
		// because the pager does not report a page change when the index equals its current one,
		// such as the default 0.
		mPosition=getIntent().getIntExtra(INTENT_POSITION, 0);
		mPager.setCurrentItem(mPosition);
		showInfo(mPosition);
	}

	private void showInfo(int position){
		// The title counts from 1, so position 2 of a five-entry list reads "3/5".
		head_view.setTvTitleText((position+1)+"/"+adapter.getCount());
		// position must be a valid index into the same list the adapter was filled from.
		HouseTypeInfo typeInfo=house.getPhotohome().get(position);
		tv_name.setText(typeInfo.getP_name());
		tv_area.setText("面积:"+TextUtil.getNullText(typeInfo.getP_area()));
		tv_or.setText("朝向:"+TextUtil.getNullText(typeInfo.getP_cx()));
		tv_price.setText(getResources().getString(R.string.text_house_type_price,TextUtil.getNullText(typeInfo.getP_zj())));
		tv_pay_first.setText("首付:"+TextUtil.getNullText(typeInfo.getP_sf()));
		tv_desc.setText(typeInfo.getP_merit());
		tv_sellstatus.setText(typeInfo.getP_ss());
	}
}
