/*
 * Bottom-anchored popup for a house picked on a map: setInfoData stores a House that needs at
 * least its pid, binds views and starts a background request for that house's short detail. When
 * the request succeeds, the parsed House replaces the stored one, and fillView writes its name,
 * price, area, status, address, distance and feature tags. fillHouseTypeView then fills the list
 * of house types and resizes the window to fit. Tapping the header or any list row opens the
 * detail screen for the stored pid and dismisses the dialog. mHouse is the state shared by the
 * listeners, the task and the sizing step.
 */
package com.selnorio.client.ui.house;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.util.ViewUtil;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.ui.house.adapter.MapHouseTypeAdapter;

public class MapHouseDialog extends Dialog {

	/**
	 * Application object taken from the context, used for screen size, display metrics and the API
	 * client.
	 */
	FyApplication mApplicaiton;

	private ImageView imageView;
	private ImageView iv_isgroup;
	private TextView tv_name;
	private TextView text_area;
	private TextView text_price;
	private TextView text_sellstatus;
	private TextView text_address;
	private TextView text_distance;
	private LinearLayout feature_container;
	private View head_view;
	private ListView listView;
	private House mHouse;

	private RefreshInfo refreshInfo;
	private MapHouseTypeAdapter adapter;
	
	/**
	 * Kept for starting activities and building views; fillView additionally requires it to be a
	 * HouseActivityGroup.
	 */
	private Context context;

	public MapHouseDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		mApplicaiton=(FyApplication) context.getApplicationContext();
	}

	public MapHouseDialog(Context context) {
		super(context);
		this.context=context;
		mApplicaiton=(FyApplication) context.getApplicationContext();
	}

	/**
	 * Call only after the dialog's layout is set, since initView looks views up by id and those
	 * lookups find nothing before then.
	 */
	public void setInfoData(House house){
		mHouse=house;
		initView();
		initData();

	}
	protected void initView() {
		head_view=findViewById(R.id.head_view);
		imageView=(ImageView)findViewById(R.id.image);
		iv_isgroup=(ImageView)findViewById(R.id.iv_isgroup);
		tv_name=(TextView)findViewById(R.id.tv_name);
		text_area=(TextView)findViewById(R.id.text_area);
		text_price=(TextView)findViewById(R.id.text_price);
		text_sellstatus=(TextView)findViewById(R.id.text_sellstatus);
		feature_container=(LinearLayout)findViewById(R.id.feature_container);
		text_address=(TextView)findViewById(R.id.text_address);
		text_distance=(TextView)findViewById(R.id.text_distance);
		listView=(ListView)findViewById(R.id.listView);

		head_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header and the list rows both lead to the same screen, with the pid under
				// the "id" extra; which row was tapped is not used.
				Intent intent=new Intent(context,HouseDetailActvity.class);
				intent.putExtra("id", mHouse.getPid());
				context.startActivity(intent);
				dismiss();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(context,HouseDetailActvity.class);
				intent.putExtra("id", mHouse.getPid());
				context.startActivity(intent);
				dismiss();
			}
		});
	}

	
	protected void initData() {
		refreshInfo=new RefreshInfo();
		adapter=new MapHouseTypeAdapter(context);
		listView.setAdapter(adapter);

		// The task is built with HouseActivityGroup.group as its context rather than this dialog's
		// context.
		new GetHouseDetailTask(HouseActivityGroup.group).execute();
	}
	
	/**
	 * Adds 0.5 before truncating, to round to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.
	 */
	public int dp2px(Context context,float dp){
		float scale=context.getResources().getDisplayMetrics().density;
		return (int) (dp*scale+0.5f);
	}

	public void fillView(House house){
		((MapSearchHomeActivity) ((HouseActivityGroup)context).getLocalActivityManager().getActivity("FirstActivity")).setImage(imageView, house.getPic(),R.drawable.icon_house_default, 1);
		tv_name.setText(house.getName());
		// A null or empty price shows "待定" instead.
		if (!TextUtils.isEmpty(house.getPrice())) {
			text_price.setText(house.getPrice());
		}else {
			text_price.setText("待定");
		}
		// The group badge shows only when isgroup equals 1; any other value hides it.
		if (house.getIsgroup()==1) {
			iv_isgroup.setVisibility(View.VISIBLE);
		}else {
			iv_isgroup.setVisibility(View.GONE);
		}
		text_area.setText(house.getRegion());
		text_sellstatus.setText(house.getSellstatus());
		text_address.setText(house.getAddress());
		if (TextUtils.isEmpty(house.getDistance())) {
			text_distance.setVisibility(View.GONE);
		}else {
			text_distance.setVisibility(View.VISIBLE);
			text_distance.setText(house.getDistance());
		}
		if (TextUtils.isEmpty(house.getFeature())) {
			feature_container.setVisibility(View.GONE);
		}else {
			feature_container.setVisibility(View.VISIBLE);
			setTags(house);
		}
		fillHouseTypeView();
	}
	
	private void setTags(House house){
		String[] fs=house.getFeature().split(",");
		feature_container.removeAllViews();
		// The available row width is the screen width less 125 dp.
		int layout_width=mApplicaiton.getScreenWidth()-ViewUtil.dip2pix(mApplicaiton.getMetrics(), 125);
		int width=0;
		int margin=ViewUtil.dip2pix(mApplicaiton.getMetrics(), 8);
		LinearLayout tempLinerLayout=new LinearLayout(context);
		tempLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		feature_container.addView(tempLinerLayout,layoutParams);
		
		// only tags that fit into a single row are shown
		for (int i = 0; i < fs.length; i++) {
			String string=fs[i];
			TextView tv=createTextView(string, margin);
			ViewUtil.measureView(tv);
			int mw=tv.getMeasuredWidth()+margin;
			// width keeps growing even for skipped tags, so once one tag overflows, every later
			// tag is skipped too. Example: a 600 px row and tags of 200, 250, 120 and 50 px
			// including margin give totals of 200, 450, 570 and 620, so only the first three are
			// added. The strict less-than also drops a tag that would end exactly at the edge.
			width+=mw;
			if (width<layout_width) {
				tempLinerLayout.addView(tv);
			}
		}
	}
	
	private TextView createTextView(String text,int margin){
		TextView textView=new TextView(context);
		textView.setTextAppearance(context, R.style.font12_title_select);
		textView.setBackgroundResource(R.drawable.bg_feature);
		textView.setText(text);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin=margin;
		textView.setLayoutParams(layoutParams);
		int padding=ViewUtil.dip2pix(mApplicaiton.getMetrics(), 5);
		textView.setPadding(padding, 0, padding, 0);
		return textView;
	}

	private void fillHouseTypeView(){
		adapter.clear();
		// Window attributes are edited in place and applied only by the setAttributes call at the
		// end.
		WindowManager.LayoutParams params=getWindow().getAttributes();
		params.x=0;
		params.y=0;
		params.width=mApplicaiton.getScreenWidth();
		// The header is measured with unbounded specs so that its natural height can be added to
		// the window height.
		head_view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		if (mHouse.getPhotohome()!=null&&mHouse.getPhotohome().size()>0) {
			listView.setVisibility(View.VISIBLE);
			adapter.addAll(mHouse.getPhotohome());
			adapter.notifyDataSetChanged();
			// More than three types caps the window at half the screen height and lets the list
			// scroll. Three or fewer sizes the window to the list's measured height plus the
			// header, and no types shows only the header.
			if (mHouse.getPhotohome().size()>3) {
				params.height=mApplicaiton.getScreenHeight()/2;
			}else {
				listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				params.height=listView.getMeasuredHeight()+head_view.getMeasuredHeight();
			}
		}else {
			listView.setVisibility(View.GONE);
			params.height=head_view.getMeasuredHeight();
		}
		params.gravity=Gravity.BOTTOM;
		getWindow().setAttributes(params);
	}

	class GetHouseDetailTask extends FYAsyncTask<CommonResultInfo>{

		public GetHouseDetailTask(Context context) {
			super(context, R.string.text_loading_house_detail);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result!=null) {
				// A result code of 1 means success; otherwise the server message is shown as a
				// toast.
				if (result.getResult()==1) {
					try {
						if (!TextUtils.isEmpty(result.getData())) {
							// If the data is empty or parsing throws, mHouse keeps the house given
							// to setInfoData, and the view is still drawn from that house.
							mHouse=ReflectUtil.copy(House.class, new JSONObject(result.getData()));
						}
					} catch (ReflectException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mHouse!=null) {
						fillView(mHouse);
					}
				}else{
					ActivityUtil.showToast(context, result.getMsg());
				}
			}else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Uses the pid of the house passed to setInfoData, so that house must be set before
			// execute().
			return mApplicaiton.getApi().getSimpleHouseDetail(mHouse.getPid());
		}

		@Override
		protected void commonDealError() {
			super.commonDealError();
			ActivityUtil.showToast(context, R.string.text_loading_error);
		}

	}
}
