/*
 * Hosts the main screen as four tabs tagged "0" to "3", each tab label holding an unread-count
 * badge kept in messageCountViews. It listens for broadcasts that switch tabs after login, hide
 * the tab bar, refresh the message badge, start IM sync and clear the badge on logout. These
 * receivers are registered in preparedCreate and unregistered in onDestroy. Tabs 1 and 2 intercept
 * touches when no user is set and open LoginActivity, which later sends ACTION_LOGIN back here
 * with the chosen tab. Back must be pressed twice within 2000 ms to clear the user and broadcast
 * logout.
 */
package com.selnorio.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.rick.core.action.ActionTag;
import cn.rick.core.activity.BaseTabActivity;
import cn.rick.core.anim.AnimBean;
import cn.rick.core.task.UpgradeTask;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.task.GetLocationCityTask;
import com.selnorio.client.ui.house.HouseActivityGroup;
import com.selnorio.client.ui.im.IMContactHistoryActivity;
import com.selnorio.client.ui.im.task.ImSyncManager;
import com.selnorio.client.ui.me.MeActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MenuActivity extends BaseTabActivity {

	public static final String ACTION_LOGIN = "ACTION_LOGIN";
	public static final String INTENT_TAB = "tab";
	public static final String INTENT_HIDE_TAB = "hide_tab";

	private FyApplication mApp;

	private long mExitTime;
	private LayoutInflater inflater;

	private TabHost tabhost;
	/**
	 * The entries are index-aligned with tabTitles and tabIcons; tab i gets the tag
	 * String.valueOf(i).
	 */
	private Intent[] tabIntens;

	/** 标识要切换到的那个tab */
	private String setCheckTabTag;

	/**
	 * Must match tabIcons and tabIntens in length, because initTabHost indexes all three with the
	 * bounds of tabTitles.
	 */
	private final int[] tabTitles = { R.string.tab_home, R.string.tab_visit, R.string.tab_message, R.string.tab_my };

	private final int[] tabIcons = { R.drawable.tab_home, R.drawable.tab_appoint, R.drawable.tab_chat,
			R.drawable.tab_me, };

	/**
	 * Receives ACTION_LOGIN from LoginActivity; a missing tab extra leaves the current tab
	 * unchanged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String tab = intent.getStringExtra(INTENT_TAB);
			if (tab != null) {
				tabhost.setCurrentTabByTag(tab);
			}
		}
	};

	private BroadcastReceiver hideTabReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to true and hides the bar.
			boolean hide = intent.getBooleanExtra(INTENT_HIDE_TAB, true);
			getTabWidget().setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	};

	/**
	 * 接收同步的广播，开始同步聊天信息
	 */
	private BroadcastReceiver imSyncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Without a logged-in user no sync starts; otherwise the user's open id selects the
			// ImSyncManager instance.
			if (mApp.getUser_2() != null) {
				long opneid = Long.parseLong(mApp.getUser_2().getOpenid());
				ImSyncManager.getInstance(opneid).startSyncTask(MenuActivity.this);
			}
		}
	};

	/**
	 * 接收聊天信息变化的广播，和广播执行的操作
	 */
	private BroadcastReceiver imMessageUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setMessageUI();
		}
	};

	/** 用户退出的广播 */
	private BroadcastReceiver userLogout_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 清空消息数目的UI
			TextView tv_msg_count = messageCountViews.get("2");
			if (tv_msg_count != null) {
				tv_msg_count.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 设置与消息有关的UI
	 */
	private void setMessageUI() {
		// Counts unread messages for the IM pull account's username. For example, 12 shows "9+", 5
		// shows "5", and 0 hides the badge. Nothing changes when no user is set.
		if (mApp.getUser_2() != null) {
			int unread = IMDBService.getDBService(thisInstance).getUnreadMessageCount(
					IMManager.getIMManager().getPullAccount().getUsername());
			TextView tv_msg_count = messageCountViews.get("2");
			if (unread > 0) {
				tv_msg_count.setVisibility(View.VISIBLE);
				tv_msg_count.setText(unread > 9 ? "9+" : unread + "");
			} else {
				tv_msg_count.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Filled by addTabs during initTabHost in preparedCreate, before onResume first reads it.
	 */
	private Map<String, TextView> messageCountViews = new HashMap<String, TextView>();

	@Override
	protected void onResume() {
		super.onResume();
		// 消息更新一下
		setMessageUI();
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		// mApp and inflater must be set before initTabHost, because addTabs uses the inflater.
		mApp = (FyApplication) mApplication;
		inflater = LayoutInflater.from(this);
		initTabHost();
		// 用户登陆广播
		registerReceiver(receiver, new IntentFilter(ACTION_LOGIN));
		// 隐藏tab的广播
		registerReceiver(hideTabReceiver, new IntentFilter("com.selnorio.client.action.hide_tab"));
		// 消息界面刷新
		registerReceiver(imMessageUpdateReceiver, new IntentFilter(IMManager.getIMManager()
				.getCallbackBrocastActionOfMessageChange()));
		// 聊天同步
		registerReceiver(imSyncReceiver, new IntentFilter(IMManager.getIMManager().getCallbackSystAction()));
		// 登出监听
		registerReceiver(userLogout_receiver, new IntentFilter("com.selnorio.action.refresh_user.logout.client"));

		new GetLocationCityTask(this).execute();
		new UpgradeTask(this, true).execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The tab extra of a new intent delivered to this running instance switches the visible
		// tab.
		setCheckTabTag = intent.getStringExtra(MenuActivity.INTENT_TAB);
		tabhost.setCurrentTabByTag(setCheckTabTag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(hideTabReceiver);
		unregisterReceiver(imMessageUpdateReceiver);
		unregisterReceiver(imSyncReceiver);
		unregisterReceiver(userLogout_receiver);
	}

	private void initTabHost() {
		tabIntens = new Intent[] { new Intent(this, HouseActivityGroup.class),
				new Intent(this, AppointLookHomeActivity.class), new Intent(this, IMContactHistoryActivity.class),
				new Intent(this, MeActivity.class), };

		tabhost = getTabHost();
		for (int i = 0; i < tabTitles.length; i++) {
			addTabs(i, tabTitles[i], tabIcons[i], tabIntens[i]);
		}
		// Only tabs 1 and 2 require login; tabs 0 and 3 open without a user.
		tabhost.getTabWidget().getChildAt(1).setOnTouchListener(new TabTouchListener("1"));
		tabhost.getTabWidget().getChildAt(2).setOnTouchListener(new TabTouchListener("2"));
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tab) {
			}
		});

		// On first creation setCheckTabTag is still empty, so the launching intent's tab extra
		// decides the initial tab.
		if (StringUtils.isEmpty(setCheckTabTag)) {
			setCheckTabTag = getIntent().getStringExtra(MenuActivity.INTENT_TAB);
		}
		if (!StringUtils.isEmpty(setCheckTabTag)) {
			tabhost.setCurrentTabByTag(setCheckTabTag);
		}
	}

	/**
	 * Inflates one tab label, registers its badge under the same string tag as the tab, and adds
	 * the tab.
	 */
	private void addTabs(int tab, int titleId, int iconId, Intent intent) {
		View view = inflater.inflate(R.layout.tab_item, null);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		TextView textView = (TextView) view.findViewById(R.id.text);
		iconView.setImageResource(iconId);
		textView.setText(titleId);
		messageCountViews.put(tab + "", (TextView) view.findViewById(R.id.tv_message_count));
		addTab(tab + "", view, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the hint. For example,
			// presses at t and t+1500 ms clear the user and broadcast logout, while a second press
			// at t+2500 ms only shows the hint again. The event is always consumed, so back never
			// finishes this activity.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				showToast(R.string.app_exit);
				mExitTime = System.currentTimeMillis();
			} else {
				// 退出app的时候清空
				mApp.setUser(null);
				Intent intent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
				sendBroadcast(intent);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public AnimBean getFinishAnim() {
		return null;
	}

	/**
	 * On ACTION_UP with no user it opens LoginActivity with this tab and from "main", clears the
	 * pressed state and consumes the event so the tab does not switch. When a user exists it
	 * returns false and the TabHost handles the touch normally.
	 */
	private class TabTouchListener implements View.OnTouchListener {

		String tab;

		public TabTouchListener(String tab) {
			super();
			this.tab = tab;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP && mApp.getUser_2() == null) {
				Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
				intent.putExtra(INTENT_TAB, tab);
				intent.putExtra(LoginActivity.INTENT_FROM, "main");
				MenuActivity.this.startActivity(intent);
				v.setPressed(false);
				return true;
			}
			return false;
		}
	}

}
