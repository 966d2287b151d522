/*
 * Shows the signed-in user's conversation list: system entries first, then chats sorted by unread
 * count and recency, with an empty-state view when nothing is found. A Handler created on the
 * activity's thread drives the flow by message code. A refresh syncs with the IM server on a
 * worker thread, then a database load runs on another worker, stores its result in datas and posts
 * back so the adapter is filled on the handler's thread. Broadcast receivers, list gestures and
 * onResume all lead to the same local reload, which reads the account name that onResume puts in
 * me.
 */
package com.selnorio.client.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.activity.BaseMenuActivity;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.IMContactHistoryModel;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.MessageData;
import cn.rick.im.client.receiver.MessageReceiver;
import cn.rick.im.client.util.NetworkUtil;

import com.selnorio.client.R;
import com.selnorio.client.tools.CustomDialogUtil;
import com.selnorio.client.ui.im.adapter.IMContactHistoryAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IMContactHistoryActivity extends BaseMenuActivity {
	private HeadNavigateView headView;
	private PullToRefreshListView listView;
	private IMContactHistoryAdapter adapter;
	/**
	 * False until the first history load is requested, so onResume does not start a local load
	 * before the refresh from initData has been handled.
	 */
	private boolean isInit = false;
	private String me;
	private MessageReceiver receiverHistory, receiverMessage;
	private View nodata_layout;
	/**
	 * Written by the load worker thread and read when MSG_REFERSH_COMPLETE is handled; that
	 * message is posted only after the assignment.
	 */
	List<IMContactHistoryModel> datas;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.im_contact_history);
		// Both IM refresh broadcasts only trigger a local reload; they are unregistered in
		// onDestroy together with the message receivers.
		registerReceiver(refreshUserReceiver, new IntentFilter(
				"com.selnorio.action.refresh_im_user.sell"));
		registerReceiver(refreshGroupReceiver, new IntentFilter(
				"com.selnorio.action.refresh_im_group.sell"));
	}

	private BroadcastReceiver refreshUserReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			hander.sendEmptyMessage(MSG_LOAD_HISTORY);
		}
	};

	private BroadcastReceiver refreshGroupReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			hander.sendEmptyMessage(MSG_LOAD_HISTORY);
		}

	};
	@Override
	protected void initView() {

		listView = (PullToRefreshListView) findViewById(R.id.list);
		headView = (HeadNavigateView) findViewById(R.id.head_view);
		nodata_layout = findViewById(R.id.nodata_layout);
		
	}

	@Override
	protected void initData() {
		adapter = new IMContactHistoryAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				IMContactHistoryModel model = adapter
						.getItem(position);
				// A chat opens for any group, and for a person only when the user's openid is not
				// 1; taps on other rows do nothing.
				if (model.isGroup() || model.getUserDto().getOpenid() != 1) {
					Intent intent = new Intent(IMContactHistoryActivity.this,
							IMActivity.class);
					intent.putExtra("INTENT_IM_INO", new IMInfoDto(model.isGroup(), model
							.getUserDto(), model.getGroupInfo()));
					startActivity(intent);
				}

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final IMContactHistoryModel model = adapter
						.getItem(position);
				// Deletion is offered for groups and for users whose type is 11; the long press is
				// consumed in every case, even when no dialog is shown.
				if (model.isGroup()
						|| (!model.isGroup() && model.getUserDto().getType() == 11)) {
					String msg = "确认删除"
							+ (model.isGroup() ? "群组[" + model.getGroupInfo().getGroupname() + "]"
									: "与[" + model.getUserDto().getShowName() + "]") + "的聊天记录吗?";

					CustomDialogUtil.showCustomerDialog(thisInstance, "提醒",
							msg, "确认", "取消", new ConfirmDialogListener() {

								@Override
								public void onPositive(DialogInterface dialog) {
									// A person's messages are removed by openid together with the
									// current account, a group's by group id alone, and the list
									// is then reloaded from the database.
									if (!model.isGroup()) {
										IMDBService
												.getDBService(thisInstance)
												.removeMessageOfUser(
														model.getUserDto()
																.getOpenid()
																+ "", me);
									} else {
										IMDBService
												.getDBService(thisInstance)
												.removeMessageOfGroup(
														model.getGroupInfo().getGroupid()
																+ "");
									}
									hander.sendEmptyMessage(MSG_LOAD_HISTORY);
								}

								@Override
								public void onNegative(DialogInterface dialog) {

								}
							});
				}
				return true;
			}
		});
		// receiverHistory and receiverMessage listen to the same IM callback action, and each
		// reloads the list on a message.
		receiverHistory = new MessageReceiver() {

			@Override
			public String getChater() {
				return "";
			}

			@Override
			public String getNamespace() {
				return "rick:message:history";
			}

			@Override
			public void dealMessage(MessageData messageData) {
				hander.sendEmptyMessage(MSG_LOAD_HISTORY);
			}
		};
		receiverMessage = new MessageReceiver() {
			
			@Override
			public String getChater() {
				return "";
			}
			
			@Override
			public String getNamespace() {
				return "rick:message:all";
			}
			
			@Override
			public void dealMessage(MessageData messageData) {
				// Messages in the history namespace are skipped here, since that is the namespace
				// receiverHistory declares.
				if (messageData.getNamespace().equals("rick:message:history")) {
					return;
				}
				hander.sendEmptyMessage(MSG_LOAD_HISTORY);
			}
		};
		registerReceiver(receiverHistory, new IntentFilter(IMManager.getIMManager()
				.getCallbackBrocastAction()));
		registerReceiver(receiverMessage, new IntentFilter(IMManager.getIMManager()
				.getCallbackBrocastAction()));
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				hander.sendEmptyMessage(MSG_REFRESH);
			}

			@Override
			public void onFooterRefresh() {
			}
		});
		hander.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiverHistory);
		unregisterReceiver(receiverMessage);
		unregisterReceiver(refreshUserReceiver);
		unregisterReceiver(refreshGroupReceiver);
	}

	private final int MSG_REFRESH = 0, MSG_CHECK_HISTORY = 1,
			MSG_LOAD_HISTORY = 2, MSG_REFERSH_COMPLETE = 3;

	private Runnable getHistoryRunnable = new Runnable() {

		@Override
		public void run() {
			// Before any check, a broadcast goes out on the action from getCallbackSystAction with
			// NOTIFICATION_DATA set to 2.
			Intent intent = new Intent(IMManager.getIMManager()
					.getCallbackSystAction());
			intent.putExtra("NOTIFICATION_DATA", "2");
			sendBroadcast(intent);

			// Without a network the server is skipped, but local history is still loaded through
			// MSG_CHECK_HISTORY.
			if (!NetworkUtil.isNetworkAvailable(IMContactHistoryActivity.this)) {
				hander.sendMessage(Message.obtain(hander, MSG_CHECK_HISTORY, 1));
				return;
			}

			// A connected client fetches all messages and logs in again when the result is not 31.
			// A disconnected one logs in and reports 31 on a result of 21, otherwise 32. Every
			// path ends in MSG_CHECK_HISTORY.
			if (IMManager.getIMManager().isConnected()) {
				int r = IMManager.getIMManager().getAllMessageOfUser();
				if (r != 31) {
					IMManager.getIMManager().login(true);
				}
				hander.sendMessage(Message.obtain(hander, MSG_CHECK_HISTORY, r));
			} else {
				int r = IMManager.getIMManager().login(true);
				if (r == 21) {
					hander.sendMessage(Message.obtain(hander,
							MSG_CHECK_HISTORY,
							31));
				} else {
					hander.sendMessage(Message.obtain(hander,
							MSG_CHECK_HISTORY,
							32));
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so loads read the account that is current now.
		me = IMManager.getIMManager().getPullAccount().getUsername();
		if (isInit) {
			new Thread(loadLocalHistoryRunnable).start();
		}
	}

	private Runnable loadLocalHistoryRunnable = new Runnable() {
		public void run() {
			// Runs on a worker thread, so the sort and merge happen off the UI thread and only the
			// finished list is handed to the handler.
			List<IMContactHistoryModel> contacterHistory = IMDBService.getDBService(
					thisInstance).getContactHistory(me);
			// 未读数多的在前，未读数相同时最近的会话在前
			Collections.sort(contacterHistory,new Comparator<IMContactHistoryModel>() {

						@Override
						public int compare(IMContactHistoryModel object1,
								IMContactHistoryModel object2) {
							// Example: unread 3 against 0 returns -1, so the first sorts ahead;
							// with both at 0, start times 200 against 100 give Long.compare(100,
							// 200) = -1, so the newer one leads.
							int t1 = object1.getUnreadcount();
							int t2 = object2.getUnreadcount();
							return t1 < t2 ? 1
									: t1 > t2 ? -1
											: t1 == t2 ? Long.compare(object2
													.getLastMessage()
													.getStarttime(), object1
													.getLastMessage()
													.getStarttime()) : 0;
						}
					});
			
			List<IMContactHistoryModel> sysHistory = IMDBService.getDBService(
					thisInstance).getContatHistorySys(me);
			// System entries stay first in their database order; the sorted chats are appended
			// after them.
			sysHistory.addAll(contacterHistory);
			
			datas=sysHistory;
			hander.sendEmptyMessage(MSG_REFERSH_COMPLETE);
		}
	};

	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				// Cleared first so stale rows are not shown while the server sync runs.
				adapter.clear();
				listView.showRefreshView();
				new Thread(getHistoryRunnable).start();
				break;
			case MSG_CHECK_HISTORY:
				isInit = true;
				new Thread(loadLocalHistoryRunnable).start();
				break;
			case MSG_LOAD_HISTORY:
				isInit = true;
				new Thread(loadLocalHistoryRunnable).start();
				break;
			case MSG_REFERSH_COMPLETE: {

				adapter.clear();
				adapter.addAll(datas);
				adapter.notifyDataSetChanged();
				// An empty result shows the no-data layout with its picture and hint text; any
				// rows hide it.
				if (datas != null && datas.size() > 0) {
					nodata_layout.setVisibility(View.GONE);

				} else {
					nodata_layout.setVisibility(View.VISIBLE);
					ImageView iv_nodata = (ImageView) nodata_layout
							.findViewById(R.id.iv_nodata);
					iv_nodata
							.setImageResource(R.drawable.img_no_data_find_frd);
					((TextView) nodata_layout.findViewById(R.id.tv_nodata))
							.setText("查看您感兴趣的楼盘，找房呀顾问聊一下吧~！");
				}
				// Called after every load, whether it came from a refresh or a plain reload.
				listView.onRefreshComplete();
				break;
			}
			}
		};
	};

}
