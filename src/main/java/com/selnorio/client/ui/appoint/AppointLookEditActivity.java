/*
 * Books a visit to the House passed in the intent, using a form panel first and a result panel
 * after a successful submit. The date comes back from CalendarActivity through onActivityResult,
 * and the hour is picked from a popup list of whole hours. submit validates the form fields and
 * then runs AppointSubmitTask, which calls appointSeeHouse in the background. On result 1 the task
 * hides view1, shows view2 filled with the returned Conselor, and increments step. The shared
 * bt_submit reads step, so the same button first submits and later opens MenuActivity.
 */
package com.selnorio.client.ui.appoint;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.LoginActivity;
import com.selnorio.client.MenuActivity;
import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.AppointLookHomeInfo;
import com.selnorio.client.model.Conselor;
import com.selnorio.client.model.House;
import com.selnorio.client.model.ReflectCommonResultInfo;
import com.selnorio.client.model.User;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.ui.house.adapter.TimesAdapter;
import com.selnorio.client.ui.view.CalendarActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AppointLookEditActivity extends BaseCommonActivity implements
		OnClickListener {
	/**
	 * initData reads a Serializable House under this key and calls getName on it without a null
	 * check, so callers must always supply it.
	 */
	public static final String INTENT_HOUSE_KEY = "house";
	/**
	 * This is the only request code onActivityResult handles; any other code is ignored.
	 */
	public static final int REQ_CODE_APPOINT_DATE = 1;// 约看日期或时间
	private FyApplication mApp;
	private HeadNavigateView head_view;// 标题栏
	/**
	 * Both stubs are inflated together in initView, and the steps are switched by visibility
	 * rather than by later inflation.
	 */
	private ViewStub vs_appoint_1, vs_appoint_2;// 填写约看信息 ,已约看
	private View view1, view2;// 根据step切换

	private TextView tv_house_name;// 楼盘名
	/**
	 * An empty or null value means unset; the time is held as "H:00", for example "9:00" or
	 * "15:00".
	 */
	private String appointment_date, appointment_time;// 约看日期时间

	private TextView tv_choose_date, tv_choose_time;
	private EditText et_name;
	private RadioGroup rg_gender;
	private RadioButton radio_male, radio_female;
	private Button bt_submit;
	/**
	 * Stays null until a radio button is checked, and submit rejects a null or empty value.
	 */
	private String gender;// 0:女 1:男

	private House house;
	/**
	 * Raised once by a successful submit; onClick treats any value other than 0 as the finished
	 * step.
	 */
	private int step = 0;// 步骤 0:填写约看页 1：已约看页

	private String uname;
	private AppointLookHomeInfo info;// 成功时返回的结果

	private View pop_time_layout, close_pop;
	private PopupWindow timePopupWindow;
	private ListView timelistView;
	TimesAdapter popTimesAdapter;
	private List<String> times;
	/**
	 * Formats both the min and max dates sent to CalendarActivity and today's date in the same-day
	 * hour check.
	 */
	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_appoint_edit);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vs_appoint_1 = (ViewStub) findViewById(R.id.vs_appoint_1);
		vs_appoint_2 = (ViewStub) findViewById(R.id.vs_appoint_2);
		// A ViewStub can be inflated only once, so initView must not run a second time on this
		// activity.
		view1 = vs_appoint_1.inflate();
		view2 = vs_appoint_2.inflate();

		tv_house_name = (TextView) findViewById(R.id.tv_house_name);

		tv_choose_date = (TextView) view1.findViewById(R.id.tv_choose_date);
		tv_choose_time = (TextView) view1.findViewById(R.id.tv_choose_time);
		et_name = (EditText) view1.findViewById(R.id.et_name);
		rg_gender = (RadioGroup) view1.findViewById(R.id.rg_gender);
		radio_male = (RadioButton) view1.findViewById(R.id.radio_male);
		radio_female = (RadioButton) view1.findViewById(R.id.radio_female);
		rg_gender
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_male:
							gender = "1";
							break;
						case R.id.radio_female:
							gender = "0";
							break;

						}
					}
				});
		tv_choose_date.setOnClickListener(this);
		tv_choose_time.setOnClickListener(this);

		imageView = (ImageView) view2.findViewById(R.id.imageView);
		btn_chat = (ImageView) view2.findViewById(R.id.btn_chat);
		tv_name = (TextView) view2.findViewById(R.id.tv_name);
		view_progress = view2.findViewById(R.id.view_progress);
		view_progress_unfinished = view2
				.findViewById(R.id.view_progress_unfinished);
		view_tag_list = (LinearLayout) view2.findViewById(R.id.view_tag_list);
		// Found on the activity rather than inside a stub, so the same button serves both steps;
		// its label and action change with step.
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);

		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);
	}

	private void showTimePopupWindow() {
		// The popup and its list are built on the first call only and reused on later calls.
		if (timePopupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pop_time_layout = mLayoutInflater.inflate(R.layout.pop_time_layout,
					null);

			close_pop = pop_time_layout.findViewById(R.id.close_pop);

			timelistView = (ListView) pop_time_layout
					.findViewById(R.id.lvGroup);
			popTimesAdapter = new TimesAdapter(this);
			timelistView.setAdapter(popTimesAdapter);
			popTimesAdapter.clear();

			times = new ArrayList<String>();
			// i runs from 8 to 19, giving 12 entries from "8:00" to "19:00"; 20:00 is not offered.
			for (int i = 8; i < 20; i++)
				times.add(i + ":00");
			popTimesAdapter.addAll(times);
			popTimesAdapter.notifyDataSetChanged();

			// 设置弹出窗体的宽和高
			timePopupWindow = new PopupWindow(pop_time_layout,
					mApp.getScreenWidth() * 4 / 5,
					mApp.getScreenHeight() * 2 / 5);
			timePopupWindow.setAnimationStyle(R.style.anim_pop);
		}
		// A non-null background is set so that the focusable window is dismissed by a touch
		// outside it.
		timePopupWindow.setFocusable(true);
		timePopupWindow.setOutsideTouchable(true);
		timePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- timePopupWindow.getWidth() / 2;
		timePopupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		// The listener is rebound on every show and reads appointment_date when the item is
		// clicked, so it sees the latest chosen date.
		timelistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (timePopupWindow != null)
					timePopupWindow.dismiss();

				String time = popTimesAdapter.getItem(position);
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				// Removing ":00" leaves the bare hour, so "15:00" becomes "15" for the integer
				// comparison below.
				String selectedHour = time.replace(":00", "");
				if (!StringUtils.isEmpty(appointment_date)) {
					if (appointment_date.equals(dateformat.format(cal
							.getTime()))) {// 当前日期
						// The hour must be strictly later than now: at 14:30, "14:00" is rejected
						// and cleared, while "15:00" is accepted.
						if (Integer.valueOf(selectedHour) > hour) {
							appointment_time = time;
							tv_choose_time.setText(time);
						} else {
							showToast("请选择晚于当前点的时间");
							appointment_time = "";
							tv_choose_time.setText("");
						}
					} else {
						appointment_time = time;
						tv_choose_time.setText(time);
					}
				} else {
					showToast("请先选择预约日期");
					appointment_time = "";
					tv_choose_time.setText("");
				}
			}
		});
		close_pop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timePopupWindow != null)
					timePopupWindow.dismiss();
			}
		});
	}

	@Override
	protected void initData() {
		house = (House) getIntent().getSerializableExtra(INTENT_HOUSE_KEY);
		tv_house_name.setText(house.getName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or failed result leaves the date and time unchanged.
		if (resultCode == RESULT_OK) {
			String date = intent.getStringExtra("date");
			switch (requestCode) {
			case REQ_CODE_APPOINT_DATE:
				tv_choose_date.setText(date);
				appointment_date = date;
				// The time is cleared because an hour accepted for another date might be in the
				// past for the new one.
				appointment_time = "";
				tv_choose_time.setText("");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			if (step == 0) {
				User user = mApp.getUser_2();
				// Without a logged-in user only the login screen opens, and nothing is submitted.
				if (user != null) {
					bt_submit.setEnabled(true);
					submit();
				} else {
					Intent intent = new Intent(thisInstance, LoginActivity.class);
					startActivity(intent);
				}
			} else {
				// After success, the button opens MenuActivity with tab "1", clears activities
				// above it and closes this screen.
				Intent intent = new Intent(thisInstance, MenuActivity.class);
				intent.putExtra("tab", "1");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.tv_choose_date:
			// Allowed dates run from today to 60 days ahead; the current label is passed as the
			// initial selection.
			Calendar calMin = Calendar.getInstance();
			Calendar calMax = Calendar.getInstance();
			calMax.add(Calendar.DATE, 60);
			String minDate = dateformat.format(calMin.getTime());
			String maxDate = dateformat.format(calMax.getTime());
			Intent intent = new Intent(thisInstance, CalendarActivity.class);
			intent.putExtra("date", tv_choose_date.getText().toString());
			intent.putExtra("start_date", minDate);
			intent.putExtra("end_date", maxDate);
			startActivityForResult(intent, REQ_CODE_APPOINT_DATE);
			break;

		case R.id.tv_choose_time:
			showTimePopupWindow();
			break;
		}
	}

	/**
	 * The checks run in a fixed order (name, gender, date, time), and only the first missing field
	 * is reported. StringUtils.isEmpty does not count spaces as empty, so a name made only of
	 * spaces passes.
	 */
	private void submit() {
		uname = et_name.getText().toString();

		if (StringUtils.isEmpty(uname)) {
			showToast("请输入您的真实姓名");
		} else if (StringUtils.isEmpty(gender)) {
			showToast("请选择您的性别");
		} else if (StringUtils.isEmpty(appointment_date)) {
			showToast("请选择预约日期");
		} else if (StringUtils.isEmpty(appointment_time)) {
			showToast("请选择预约时间");
		} else {
			new AppointSubmitTask(thisInstance).execute();
		}

	}

	/**
	 * Reads the outer activity's house, uname, gender and appointment fields from the background
	 * method, so they must not change while a request runs.
	 */
	class AppointSubmitTask extends
			FYAsyncTask<ReflectCommonResultInfo<AppointLookHomeInfo>> {

		public AppointSubmitTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button is disabled while a request runs and is re-enabled in
			// onAfterDoInBackgroup and in both error callbacks.
			bt_submit.setEnabled(false);
		}

		@Override
		public void onAfterDoInBackgroup(
				ReflectCommonResultInfo<AppointLookHomeInfo> r) {
			if (r != null) {
				// Only result 1 counts as success; any other value shows the message returned with
				// the result.
				if (r.getResult() == 1) {
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					bt_submit.setText("我的约看日程");
					step++;

					info = r.getData(new AppointLookHomeInfo());

					// A null payload still switches to view2 and advances step, but leaves the
					// counselor widgets unfilled.
					if (info != null) {
						fillView(info);
					}
				} else {
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
			bt_submit.setEnabled(true);
		}

		@Override
		public ReflectCommonResultInfo<AppointLookHomeInfo> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// The date and hour are sent as one string joined by a single space, such as the
			// chosen date followed by " 9:00".
			return ((FyApplication) mApplication).getApi()
					.appointSeeHouse(
							house.getPid(),
							uname,
							gender,
							appointment_date + " " + appointment_time);
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			bt_submit.setEnabled(true);
		}

		@Override
		protected void onNetworkUnavailable() {
			super.onNetworkUnavailable();
			bt_submit.setEnabled(true);
		}
	}

	/**
	 * These view2 widgets are assigned in initView and are used only by fillView and setTags.
	 */
	private ImageView imageView, btn_chat;// btn_chat 打电话
	private TextView tv_name;
	private View view_progress, view_progress_unfinished;
	private LinearLayout view_tag_list;

	public void fillView(AppointLookHomeInfo info) {
		final Conselor conselor = info.getMember();
		if (conselor != null) {
			setImage(imageView, conselor.getAvatar(), R.drawable.img_default, 1);
			tv_name.setText(conselor.getName());

			ViewGroup.LayoutParams layoutParmas = view_progress
					.getLayoutParams();
			// judge is treated as a percentage of the bar width. If the converted width is 113 px
			// and judge is 80, the filled part gets (int)(113*0.8)=90 px and the unfinished part
			// gets 113-90=23 px, so the two always add up to the full width.
			float f = (float) conselor.getJudge() / 100;
			int progress = (int) (ViewUtil.dip2pix(
					((FyApplication) getApplicationContext()).getMetrics(), 56.5f) * f);
			layoutParmas.width = progress;
			view_progress.setLayoutParams(layoutParmas);

			ViewGroup.LayoutParams layoutParmas2 = view_progress_unfinished
					.getLayoutParams();// 取控件View当前的布局参数
			layoutParmas2
					.width = ViewUtil.dip2pix(
					((FyApplication) getApplicationContext()).getMetrics(),
					56.5f)
					- progress;
			view_progress_unfinished.setLayoutParams(layoutParmas2);

			// The tag row is shown only for a non-empty tag string; otherwise the whole row is
			// hidden.
			if (!TextUtils.isEmpty(conselor.getTag_list())) {
				view_tag_list.setVisibility(View.VISIBLE);
				setTags(conselor);
			} else {
				view_tag_list.setVisibility(View.GONE);
			}
			btn_chat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no phone number the tap does nothing, and no call intent is started.
					if (!TextUtils.isEmpty(conselor.getPhone())) {
						startActivity(IntentUtil.getCallIntent(conselor
								.getPhone()));
					}
				}
			});
		}
	}

	private void setTags(Conselor conselor) {
		// Tags are separated by ";", and each piece becomes one label, including any empty piece
		// between two separators.
		String[] fs = conselor.getTag_list().split(";");
		// Old rows are cleared so that a second fillView call does not stack duplicate tags.
		view_tag_list.removeAllViews();

		Drawable drawable = getResources().getDrawable(R.drawable.btn_chat);
		int dwidth = drawable.getIntrinsicWidth();
		// The usable row width is the screen width minus the chat icon's intrinsic width and a
		// fixed dip offset.
		int layout_width = mApp.getScreenWidth() - dwidth
				- ViewUtil.dip2pix(mApp.getMetrics(), 103 + 10);
		int w = 0, margin = ViewUtil.dip2pix(mApp.getMetrics(), 8), margin_top = ViewUtil
				.dip2pix(mApp.getMetrics(), 5);
		LinearLayout tempLinerLayout = new LinearLayout(thisInstance);
		tempLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view_tag_list.addView(tempLinerLayout, layoutParams);
		for (int i = 0; i < fs.length; i++) {
			String s = fs[i];
			TextView tv = createTextView(s, margin);

			// Each label is measured before layout so that its width can be added to the running
			// total.
			ViewUtil.measureView(tv);
			int mw = tv.getMeasuredWidth() + margin;
			// w keeps growing even for labels that are skipped. With a 500 px limit and widths of
			// 200, 200 and 150, the totals are 200, 400 and 550, so the third label and every
			// later one are dropped, and only one row is ever filled.
			w = w + mw;
			if (w < layout_width)
				tempLinerLayout.addView(tv);

		}
	}

	private TextView createTextView(String text, int margin) {
		TextView textView = new TextView(thisInstance);
		textView.setTextAppearance(thisInstance, R.style.font12_title_select);
		textView.setBackgroundResource(R.drawable.bg_feature);
		textView.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This right margin is the same margin that setTags adds to each measured width, so the
		// running total matches the space the labels actually take.
		params.rightMargin = margin;
		textView.setLayoutParams(params);
		int padding = ViewUtil.dip2pix(mApp.getMetrics(), 5);
		textView.setPadding(padding, 0, padding, 0);
		return textView;
	}
}
