/*
 * Shows the profile tab: a header with the user's name, phone and avatar, plus entries to personal
 * screens, settings and a hotline call. The header is redrawn from FyApplication's logged-in user
 * on every resume and whenever the refresh_user broadcast arrives, using fillUserView when a user
 * exists and clearUserView when not. The receiver is registered in preparedCreate and unregistered
 * in onDestroy, so the two must stay paired. onClick sends users who are not logged in to the
 * login screen for the entries that need an account.
 */
package com.selnorio.client.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseMenuActivity;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.LoginActivity;
import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.User;
import com.selnorio.client.ui.group.GroupListActivity;
import com.selnorio.client.ui.intelligent.MyIntelligenceSolutionListActivity;
import com.selnorio.client.ui.tools.LoanCalActivity;
import com.selnorio.client.ui.user.UserBaseinfoActivity;
import com.selnorio.client.ui.view.CircularImage;

/**
 * 我的
 */
public class MeActivity extends BaseMenuActivity implements View.OnClickListener {

	/**
	 * Number dialled by the hotline button through IntentUtil's call intent.
	 */
	public static final String SEVICE_TEL = "4000000000";
	private HeadNavigateView head_view;
	private View info_layout;

	private CircularImage headView;
	private TextView name;
	private TextView tv_phone;
	private FyApplication mApp;

	@Override
	protected void onDestroy() {

		unregisterReceiver(refresh_receiver);
		super.onDestroy();

	}

	/**
	 * Lets other screens refresh the header after login or logout without waiting for onResume.
	 */
	private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mApp.getUser_2() == null) {
				clearUserView();
			} else {
				fillUserView();
			}
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_me);
		// mApp is set here, before the receiver registered next can fire, because onReceive reads
		// it.
		mApp = (FyApplication) mApplication;
		registerReceiver(refresh_receiver, new IntentFilter(
				"com.selnorio.client.action.refresh_user"));

	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		info_layout = findViewById(R.id.info_layout);
		headView = (CircularImage) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		info_layout.setOnClickListener(this);
		findViewById(R.id.my_intelligence).setOnClickListener(this);
		findViewById(R.id.my_group).setOnClickListener(this);
		findViewById(R.id.my_browser_history).setOnClickListener(this);
		findViewById(R.id.my_cal).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		findViewById(R.id.bt_consult).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mApp = (FyApplication) mApplication;
		

	}

	@Override
	protected void onResume() {

		super.onResume();
		User user = mApp.getUser_2();
		if (user == null) {
			clearUserView();
		} else {
			fillUserView();
		}
	}

	private void fillUserView() {
		User user = mApp.getUser_2();
		// An empty realname blanks the name, which replaces the not-logged-in prompt set by
		// clearUserView.
		if (!TextUtils.isEmpty(user.getRealname())) {
			name.setText(user.getRealname());
		} else {
			name.setText("");
		}
		if (!TextUtils.isEmpty(user.getMobile())) {
			tv_phone.setText(user.getMobile());
			tv_phone.setVisibility(View.VISIBLE);
		}
		// 设置头像
		if (!TextUtils.isEmpty(user.getAvatar()))
			setImage(headView, user.getAvatar(), R.drawable.head_default, 1);
		
	}

	private void clearUserView() {
		// Shows a not-logged-in prompt with the login part highlighted, hides the phone row and
		// restores the default avatar.
		name.setText(Html.fromHtml("您尚未登录" + "  " + "<font "
				+ "color='#29b0e0'>" + "请登录" + "</font>"));
		tv_phone.setText("");
		tv_phone.setVisibility(View.GONE);
		headView.setImageResource(R.drawable.head_default);
	}

	private void needLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The user is read once per click. The first three entries require a login, while history,
		// loan calculator, settings and the hotline work without one.
		User user = mApp.getUser_2();
		switch (v.getId()) {
		case R.id.info_layout:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this, UserBaseinfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_intelligence:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this,
						MyIntelligenceSolutionListActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_group:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(this, GroupListActivity.class);
				intent.putExtra("from_type", GroupListActivity.FROM_TYPE_GROUP_MINE);
				startActivity(intent);
			}
			break;
		case R.id.my_browser_history:
			// This intent is declared in the switch block's scope, so the cases below reuse it by
			// assignment.
			Intent intent = new Intent(this, MyBrowserActivity.class);
			startActivity(intent);
			break;
		case R.id.my_cal:
			intent = new Intent(this, LoanCalActivity.class);
			startActivity(intent);
			break;
		case R.id.setting:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_consult:// 咨询热线
			if (!TextUtils.isEmpty(SEVICE_TEL))
				startActivity(IntentUtil.getCallIntent(SEVICE_TEL));
			break;
		default:
			break;
		}
	}

}
