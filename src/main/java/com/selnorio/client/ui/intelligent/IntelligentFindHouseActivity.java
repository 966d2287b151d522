/*
 * Runs a three-step house search wizard: family status, then living region, then average price
 * range. All three step layouts are inflated up front and only their visibility changes, with step
 * recording which one shows; finish() and the back key move one step back. On resume,
 * GetConfigDictTask loads the search dictionary through refreshSearchDict into regionArrays and
 * pricesArrays, and createCellOfRow then builds checkbox grids whose changes onCheckedChanged
 * records in checkedRegion and checkedPrice. The last step joins the chosen keys with commas and
 * opens the result screen. If no user is logged in, it opens the login screen first and continues
 * in onActivityResult.
 */
package com.selnorio.client.ui.intelligent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONArray;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.LoginActivity;
import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.HouseDict;
import com.selnorio.client.model.HouseSecondConditionDict;
import com.selnorio.client.model.User;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IntelligentFindHouseActivity extends BaseCommonActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	
	private HeadNavigateView head_view;  
	private ViewStub vs_intelligent_find_house_1; // 第一步骤页面ViewStub
	private ViewStub vs_intelligent_find_house_2; // 第二步骤页面ViewStub
	private ViewStub vs_intelligent_find_house_3; // 第三步骤页面ViewStub
	
	private Button submit_step_1; // 第一步骤下一步按钮
	private Button submit_step_2; // 第二步骤下一步按钮
	private Button submit_step_3; // 第三步骤确定搜索按钮
	private View vs_1; // 第一步ViewStub
	private View vs_2; // 第二步ViewStub
	private View vs_3; // 第三步ViewStub
	/**
	 * Runs from 1 to 3; onClick raises it as steps are passed and finish() lowers it, so it must
	 * always match the visible step layout.
	 */
	private int step = 1;  // 步骤： 1、2、3
	/**
	 * Filled by createCellOfRow so onCheckedChanged can uncheck the other region boxes when one is
	 * checked.
	 */
	List<CheckBox> regionCheckboxArrays = new ArrayList<CheckBox>();
	List<CheckBox> priceCheckboxArrays = new ArrayList<CheckBox>();
	/**
	 * createCellOfRow overwrites this before each grid is built: 3 for regions, 2 for prices.
	 */
	int cellInRows = 4; // 每行上多少个选项
	
	// 各种控件
	private ImageView imgView_house1;              // 第一步骤的房子结构图片
	private RadioGroup rg_family_statuses;		   // 第一步骤的家庭结构
	private RadioButton rb_single;
	private RadioButton rb_couple;
	private RadioButton rb_smallfamily;
	private RadioButton rb_bigfamily;
	private LinearLayout layout_regions;	       // 第二步骤的区域选择
	private LinearLayout layout_avg_prices;		   // 第三步骤的均价范围选择
	/**
	 * ========================================================================= <br>
	 * 常量创建 <br>
	 * ========================================================================= <br>
	 */
	private static final int INTELLIGENCE_FIND_LOGIN_REQ   = 111;
	 
	/**
	 * ========================================================================= <br>
	 * 变量创建 <br>
	 * ========================================================================= <br>
	 */
	private List<HouseDict> houseDicts;	
	/**
	 * Stays null until a fetch succeeds and is set back to null when it fails; onResume uses this
	 * to decide whether to fetch.
	 */
	private List<HouseSecondConditionDict> regionArrays; // 服务器端返回的区域选择数组
	private List<HouseSecondConditionDict> pricesArrays; // 服务器端返回的均价范围选择数组
	/**
	 * Holds the dkey of each checked region box; step 2 and step 3 refuse to go on while it is
	 * empty.
	 */
	private List<String> checkedRegion = new ArrayList<String>();  // 已经存在的区域信息
	private List<String> checkedPrice = new ArrayList<String>();   // 已经存在的均价范围信息
	/**
	 * Set to "1" to "4" by the radio group listener; while it is null or empty, step 1 cannot
	 * advance.
	 */
	private String family_status; // 居住状态
	/**
	 * Comma-joined keys, built only when step 3 is submitted and then put into the result Intent.
	 */
	private String living_region; // 区域
	private String average_price; // 均价范围 
	
	/**
	 * Extra keys under which the three search values are sent to
	 * IntelligentFindhouseResultActivity.
	 */
	public static final String INTENT_FAMILY_STATUS  = "family_status";  // 用来传递family_status的Intent
	public static final String INTENT_LIVING_REGION  = "living_region";  // 用来传递living_region的Intent
	public static final String INTENT_AVERAGE_PRICE  = "average_price";  // 用来传递average_price的Intent
	
	private FyApplication mApp;
	
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_intelligent_find_house);
		// Typed view of mApplication, used for the logged-in user and for the API call.
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		// 页面Head信息
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		vs_intelligent_find_house_1 = (ViewStub) findViewById(R.id.vs_intelligent_find_house_1);
		vs_intelligent_find_house_2 = (ViewStub) findViewById(R.id.vs_intelligent_find_house_2);
		vs_intelligent_find_house_3 = (ViewStub) findViewById(R.id.vs_intelligent_find_house_3);
		// All three stubs are inflated at once, so every step's views exist from the start and
		// moving between steps only toggles visibility.
		vs_1 = vs_intelligent_find_house_1.inflate();
		vs_2 = vs_intelligent_find_house_2.inflate();
		vs_3 = vs_intelligent_find_house_3.inflate();
		 
		// 第一步的控件初始化
		imgView_house1 = (ImageView) vs_1.findViewById(R.id.imgView_house1);
		rg_family_statuses = (RadioGroup) vs_1.findViewById(R.id.rg_family_statuses);
		rb_single = (RadioButton) vs_1.findViewById(R.id.rb_single);
		rb_couple = (RadioButton) vs_1.findViewById(R.id.rb_couple);
		rb_smallfamily = (RadioButton) vs_1.findViewById(R.id.rb_smallfamily);
		rb_bigfamily = (RadioButton) vs_1.findViewById(R.id.rb_bigfamily);
		
		// 第二步的控件初始化
		layout_regions = (LinearLayout) vs_2.findViewById(R.id.layout_regions);
		
		// 第三步的控件初始化
		layout_avg_prices = (LinearLayout) vs_3.findViewById(R.id.layout_avg_prices);
		
		// 中间三个过程的下一步按钮
		submit_step_1 = (Button) vs_1.findViewById(R.id.submit_step_1);
		submit_step_2 = (Button) vs_2.findViewById(R.id.submit_step_2);
		submit_step_3 = (Button) vs_3.findViewById(R.id.submit_step_3);
		submit_step_1.setOnClickListener(this);
		submit_step_2.setOnClickListener(this);
		submit_step_3.setOnClickListener(this);
		
		// Only the first step shows at start, matching the initial step value of 1.
		vs_1.setVisibility(View.VISIBLE);
		vs_2.setVisibility(View.GONE);
		vs_3.setVisibility(View.GONE);
		
		// 家庭结构状态选择改变控件
		rg_family_statuses.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_single:
					family_status = "1";
					imgView_house1.setImageResource(R.drawable.img_family_status_1);
					break;
				case R.id.rb_couple:
					family_status = "2";
					imgView_house1.setImageResource(R.drawable.img_family_status_2);
					break;
				case R.id.rb_smallfamily:
					family_status = "3";
					imgView_house1.setImageResource(R.drawable.img_family_status_3);
					break;
				case R.id.rb_bigfamily:
					family_status = "4";
					imgView_house1.setImageResource(R.drawable.img_family_status_4);
					break;
				default:break;
				}
			}
		});
	}
	@Override
	protected void initData() {
		 
	}

	/**
	 * 页面恢复时，若尚未获取配置字典信息，则启动任务从服务器端获取
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Fetches only while both lists are still null, so coming back from the login screen or
		// another app does not load the dictionary again.
		if(regionArrays==null&&pricesArrays==null){
			new GetConfigDictTask(this,R.string.loading).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_step_1:
			// Step 1 advances only when a family status has been picked.
			if(!StringUtils.isEmpty(family_status)){
				vs_1.setVisibility(View.GONE);
				vs_3.setVisibility(View.GONE);
				vs_2.setVisibility(View.VISIBLE);				
				step++;
			}else{
				showToast("请选择居住状态！");
			} 
			break;	
		case R.id.submit_step_2:
			// The region grid gives keys only through checkbox changes, so this waits until at
			// least one region is checked.
			if(checkedRegion==null || checkedRegion.size() == 0){
				showToast("请选择居住区域！");
			}else{
				vs_1.setVisibility(View.GONE);
				vs_2.setVisibility(View.GONE);
				vs_3.setVisibility(View.VISIBLE);
				step++;		
			}
			break;	
		case R.id.submit_step_3:
			// All three choices are checked again here, since the user can reach step 3 and go
			// back and change them.
			if(!StringUtils.isEmpty(family_status)){
				if (checkedRegion==null || checkedRegion.size() == 0) {
					showToast("请选择居住区域！");
				} else {
					if (checkedPrice == null || checkedPrice.size() == 0) {
						showToast("请选择楼盘均价！");
					} else {
						// 居住区域
						StringBuffer living_regionsb = new StringBuffer();
						if (checkedRegion.size() > 0) {
							for (int i = 0; i < checkedRegion.size(); i++) {
								living_regionsb.append(checkedRegion.get(i));
								if(i<checkedRegion.size()-1){
									living_regionsb.append(",");
								}
							}
							living_region = living_regionsb.toString();
						}
						// 均价范围
						StringBuffer average_pricesb = new StringBuffer();
						if (checkedPrice.size() > 0) {
							for (int i = 0; i < checkedPrice.size(); i++) {
								average_pricesb.append(checkedPrice.get(i));
								if(i<checkedPrice.size()-1){
									average_pricesb.append(",");
								}
							}
							average_price = average_pricesb.toString();
						}
						// 检查用户是否已经登录，未登录则跳转到登录页面
						User user=mApp.getUser_2();
			
						if(user!=null){
							Intent intent = new Intent(thisInstance,IntelligentFindhouseResultActivity.class);
							intent.putExtra(INTENT_FAMILY_STATUS, family_status);
							intent.putExtra(INTENT_LIVING_REGION, living_region);
							intent.putExtra(INTENT_AVERAGE_PRICE, average_price);
							startActivity(intent);
							// super.finish() is called on purpose, because the overridden finish()
							// would only step back to step 2 instead of closing.
							step =1; 
							super.finish();
						}else{
							Intent intent = new Intent(thisInstance,LoginActivity.class);
							startActivityForResult(intent, INTELLIGENCE_FIND_LOGIN_REQ);	
						}
					}
				}
			}else{
				showToast("请选择居住状态！");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes or canceled logins are ignored, and the wizard stays on
		// step 3.
		if(resultCode==RESULT_OK&&requestCode==INTELLIGENCE_FIND_LOGIN_REQ){
			User user=mApp.getUser_2();
			
			// The user is read again after login; if there is still none, the login screen opens
			// once more.
			if(user!=null){
				Intent intent = new Intent(thisInstance,IntelligentFindhouseResultActivity.class);
				intent.putExtra(INTENT_FAMILY_STATUS, family_status);
				intent.putExtra(INTENT_LIVING_REGION, living_region);
				intent.putExtra(INTENT_AVERAGE_PRICE, average_price);
				startActivity(intent);
				step =1; 
				super.finish();
			}else{
				Intent intent = new Intent(thisInstance,LoginActivity.class);
				startActivityForResult(intent, INTELLIGENCE_FIND_LOGIN_REQ);	
			}
		}
	}
 
	/**
	 * The head back button, the back key and a failed dictionary load all go through here, so at
	 * step 2 or 3 they step back and only at step 1 close the screen.
	 */
	@Override
	public void finish() {
		// 非第一步骤时返回上一步骤，否则关闭页面
		if (step == 3) {
			vs_1.setVisibility(View.GONE);
			vs_3.setVisibility(View.GONE);
			vs_2.setVisibility(View.VISIBLE);
			step-=1; 
		}else if(step==2){
			vs_2.setVisibility(View.GONE);
			vs_3.setVisibility(View.GONE);
			vs_1.setVisibility(View.VISIBLE);
			step-=1; 
		}else{
			super.finish();  
		}
		 
	}
	
	/**
	 * ========================================================================= <br>
	 * 监控Android返回键的输入事件，返回上一步骤 <br>
	 * ========================================================================= <br>
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts only on the first key event, so holding the key does not skip several steps.
		// Every back event is consumed; other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	} 
	
	/**
	 * 自定义需要传入的数据信息
	 */
	class CheckData {
		/**
		 * Attached to each checkbox as its tag; type 1 marks a region option and type 2 a price
		 * option, and dict provides the key and label.
		 */
		int type;
		HouseSecondConditionDict dict;

		public CheckData(int type, HouseSecondConditionDict dict) {
			super();
			this.type = type;
			this.dict = dict;
		}
	}

	/**
	 * ========================================================================= <br>
	 * createCellOfRow 创建每个CheckBox控件对应的选项信息，数据从实体类中获取，
	 * type为1时创建区域信息，type为2时创建均价范围信息。
	 * ========================================================================= <br>
	 */
	public void createCellOfRow(int type) {
		// Callers pass only 1 or 2; any other type leaves layout null.
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		int spacingDp = 10; // 行间距
		int spacingPix = ViewUtil.dip2pix(mApplication.getMetrics(), spacingDp);
		LinearLayout layout = null;
		List<HouseSecondConditionDict> arrays = null;
		switch (type) {
		case 1:
			layout = layout_regions;
			arrays = regionArrays;
			cellInRows = 3;
			break;
		case 2:
			layout = layout_avg_prices;
			arrays = pricesArrays;
			cellInRows = 2;
			break;
		default:
			;
		}
		// 清除所有的孩子
		layout.removeAllViews();

		if (arrays != null) {
			// 通过List集合创建CheckBox控件
			int rows = arrays.size() / cellInRows
					+ (arrays.size() % cellInRows == 0 ? 0 : 1);
			// Runs across all rows, so cell j of row i shows item i * cellInRows + j.
			int tempIdx = 0;
			for (int i = 0; i < rows; i++) {
				// 创建对应的行
				LinearLayout rowLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParmas = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParmas.setMargins(0, spacingPix, 0, 0);
				rowLayout.setLayoutParams(layoutParmas);

				// Every row gets cellInRows cells, even past the end of the list, so a short last
				// row keeps the same column widths as the rows above.
				for (int j = 0; j < cellInRows; j++) {
					// 创建对应的单元格
					LinearLayout cellLayout = new LinearLayout(this);
					LinearLayout.LayoutParams celllayoutParmas = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Weight 1 on each cell splits the row width equally among the cells.
					celllayoutParmas.weight = 1;
					cellLayout.setLayoutParams(celllayoutParmas);
					cellLayout.setGravity(Gravity.CENTER_HORIZONTAL);

					// 创建CheckBox
					if (tempIdx < arrays.size()) {
						HouseSecondConditionDict dict = arrays.get(tempIdx);
						CheckData checkData = new CheckData(type, dict);
						// Inflated with no parent, so the layout params are set explicitly below.
						CheckBox checkBox = (CheckBox) layoutInflater.inflate(
								R.layout.item_checkbox, null);
						checkBox.setTextAppearance(this,
								R.style.checkbox_blue_style);
						checkBox.setText(dict.getDvalue());
						checkBox.setTag(checkData);
						checkBox.setOnCheckedChangeListener(this);
						LinearLayout.LayoutParams layoutParmas1 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Region boxes are 80dp wide and price boxes 140dp, which fits three
						// regions or two prices per row.
						if (type == 1) { // 区域信息
							layoutParmas1.width = ViewUtil.dip2pix(
									mApplication.getMetrics(), 80);
							checkBox.setLayoutParams(layoutParmas1);
						} else if (type == 2) { // 均价范围信息
							layoutParmas1.width = ViewUtil.dip2pix(
									mApplication.getMetrics(), 140);
							checkBox.setLayoutParams(layoutParmas1);
						}
						int pading = ViewUtil.dip2pix(mApplication.getMetrics(), 8);
						checkBox.setPadding(pading, pading, pading, pading);
						cellLayout.addView(checkBox);

						// 保存页面上CheckBox的信息，因为有互斥选项
						if (type == 1) {
							regionCheckboxArrays.add(checkBox);
						} else if (type == 2) {
							priceCheckboxArrays.add(checkBox);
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
	 * ========================================================================= <br>
	 * 实现onCheckedChanged方法，把选中的CheckBox信息保存到checkedRegion或checkedPrice集合中 <br>
	 * ========================================================================= <br>
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every box built by createCellOfRow carries a CheckData tag, which this cast depends on.
		CheckData checkData = (CheckData) buttonView.getTag();
		CorePreferences.ERROR(checkData.dict.getDvalue());
		if (checkData.type == 1) { // 区域选择处理
			if (isChecked) {
				// Checking a box unchecks every other region box; each of those fires this
				// listener again and removes its own key, so checkedRegion ends up with the newly
				// checked key.
				for (int i = 0; i < regionCheckboxArrays.size(); i++) {
					if (buttonView != regionCheckboxArrays.get(i)) {
						regionCheckboxArrays.get(i).setChecked(false);
					}
				}
				checkedRegion.add(checkData.dict.getDkey()); // 选中 保存到List集合中
			} else {
				// Removes the first equal String entry, which is the key added when the box was
				// checked.
				checkedRegion.remove(checkData.dict.getDkey()); // 未选中
															   // 从List集合中移除
			}
		} else if (checkData.type == 2) { // 均价范围处理
			if (isChecked) {
				for (int i = 0; i < priceCheckboxArrays.size(); i++) {
					if (buttonView != priceCheckboxArrays.get(i)) {
						priceCheckboxArrays.get(i).setChecked(false);
					}
				}
				checkedPrice.add(checkData.dict.getDkey()); // 选中 保存到List集合中
			} else {
				checkedPrice.remove(checkData.dict.getDkey()); // 未选中
														      // 从List集合中移除
			}
		}
	}

	/**
	 * ========================================================================= <br>
	 * 自定义异步任务，获取配置信息，因为网络数据获取有一点点延迟 <br>
	 * ========================================================================= <br>
	 */
	private class GetConfigDictTask extends CommonAsyncTask<Integer> {
		public GetConfigDictTask(Context context, int resourcesId) {
			super(context, resourcesId);
		}

		@Override
		public void onAfterDoInBackgroup(Integer result) {
			// Only a result of 1 builds the grids; after 0 the lists were cleared, so a later
			// onResume would fetch again.
			if (result == 1) {
				createCellOfRow(1);
				createCellOfRow(2); 
			} else {
				showToast("获取配置信息失败，请重试！");
				finish();
			}
		}

		@Override
		public Integer onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			try {
				refreshSearchDict();
			} catch (Exception e) {
				// Both lists are set back to null so they match the failed state that onResume
				// checks.
				regionArrays = null;
				pricesArrays = null;
				CorePreferences.ERROR("", e);
				return 0;
			}
			return 1;
		}
	}

	/**
	 * ========================================================================= <br>
	 * 从服务器中提取配置信息 houseDicts与HouseDict对应。
	 * 每个HouseDict保存着每个类型对应的全部可选项。
	 * ========================================================================= <br>
	 */
	private void refreshSearchDict() throws Exception {
		// The parsed dictionary is kept on the instance, so a later call does nothing and the
		// region and price lists keep their values.
		if (houseDicts == null) {
			try {
				JSONArray ja = mApp.getApi().getHouseSearchDictInfo(); // 从服务器获取配置信息
				if (ja != null) {
					houseDicts = new LinkedList<HouseDict>();
					for (int i = 0; i < ja.length(); i++) {
						// Each element of the returned array becomes one HouseDict, in the order
						// the server sent them.
						houseDicts.add(ReflectUtil.copy(HouseDict.class, ja.getJSONObject(i)));
					}
				}
				/**
				 * 提取房源信息在第二阶段和第三阶段对应的数据
				 */
				regionArrays = new ArrayList<HouseSecondConditionDict>();
				pricesArrays = new ArrayList<HouseSecondConditionDict>();
				// Options of every house_region entry go to the region list and of every
				// house_price entry to the price list, appended in dictionary order.
				for (HouseDict dict : houseDicts) {
					// 提取到房源区域信息联动
					if (isRegion(dict.getDkey())) {
						regionArrays.addAll(dict.getConds());
					}
					// 提取到房源楼盘均价和单价选择的信息
					if (isAvgPrice(dict.getDkey())) {
						pricesArrays.addAll(dict.getConds());
					}
				}
				// 去除“全部”类型的一项
				for (HouseSecondConditionDict price : pricesArrays) {
					if ("全部".equals(price.getDvalue())) { 
						pricesArrays.remove(price);
						break;
					}
				}
			} catch (Exception e) {
				CorePreferences.ERROR("获取配置信息失败", e);
				// Clearing the cache lets the next call try the server again, and the rethrow
				// makes the task report failure.
				houseDicts = null;
				throw e;
			}
		}
	}
	
	/**
	 * A dictionary entry is a region group only when its key is exactly "house_region".
	 */
	private boolean isRegion(String key){
		return "house_region".equals(key);
	}
	
	/**
	 * A dictionary entry is a price group only when its key is exactly "house_price".
	 */
	private boolean isAvgPrice(String key){
		return "house_price".equals(key);
	}
}
