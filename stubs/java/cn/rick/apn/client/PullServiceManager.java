// Replacement of the maker's push client library cn.rick.apn.client, written from its callers in this app.
package cn.rick.apn.client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import cn.rick.apn.client.dto.NotificationData;
import cn.rick.im.client.util.XmppUtil;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push client on Smack 3.2.1. While started, a worker thread keeps the account logged in to
 * the push server (account user@PUSH_DOMAIN, registered on first login; retried every 10 s). A
 * push is a message to that account whose body is the JSON the app reads (NotificationData's
 * uri) and whose subject, if any, is the text shown; it becomes a notification whose tap starts
 * the configured activity with extra NOTIFICATION_DATA.
 */
public class PullServiceManager {
	public static final String PUSH_DOMAIN = "push.example";
	public static final String EXTRA_NOTIFICATION_DATA = "NOTIFICATION_DATA";
	private static final long RETRY_MS = 10000;
	private static final AtomicInteger notificationIds = new AtomicInteger(0x2e00);

	private final Context context;
	private final PullConfiguration config;
	private volatile PullAccount account;
	private volatile boolean notificationEnable = true;
	private volatile boolean broadcastEnable = true;
	private volatile Thread worker;
	private XMPPConnection connection;
	private PullAccount loggedIn;

	private final PacketListener listener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			try {
				receive((Message) packet);
			} catch (Exception e) {
				Log.e("PullServiceManager", "push message", e);
			}
		}
	};

	private final BroadcastReceiver accountChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			PullAccount a = (PullAccount) intent.getSerializableExtra(Constants.ACTION_PULLACCOUNT_FIELD_ACCOUNT);
			if (a != null) {
				setAccount(a);
				startService();
			}
		}
	};

	public PullServiceManager(Context context, PullConfiguration config) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.config = config;
	}

	public void setAccount(PullAccount account) {
		this.account = account;
	}

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	/** Whether each push is also broadcast (with extra NOTIFICATION_DATA). */
	public void setNotificationBroadCastenable(boolean enable) {
		broadcastEnable = enable;
	}

	/** Starts keeping the account logged in; when started already, the worker checks the account now. */
	public synchronized void startService() {
		if (worker != null) {
			worker.interrupt();
			return;
		}
		IntentFilter filter = new IntentFilter(Constants.getActionPullaccountChange(context));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(accountChange, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(accountChange, filter);
		}
		Thread t = new Thread("apn-pull") {
			@Override
			public void run() {
				keepLoggedIn(this);
			}
		};
		t.setDaemon(true);
		worker = t;
		t.start();
	}

	public synchronized void stopService() {
		Thread t = worker;
		worker = null;
		if (t != null) {
			t.interrupt();
			context.unregisterReceiver(accountChange);
		}
	}

	private void keepLoggedIn(Thread self) {
		while (worker == self) {
			PullAccount a = account;
			if (connection != null && (!connection.isAuthenticated() || !same(a, loggedIn))) {
				XmppUtil.close(connection);
				connection = null;
			}
			if (connection == null && a != null && a.getUsername() != null) {
				try {
					connection = XmppUtil.login(config.host, config.port, PUSH_DOMAIN,
							a.getUsername(), a.getPassword(), "apn", listener);
					loggedIn = a;
				} catch (Exception e) {
					Log.w("PullServiceManager", "login failed: " + e);
				}
			}
			try {
				Thread.sleep(RETRY_MS);
			} catch (InterruptedException e) {
				// woken by startService or stopService
			}
		}
		XmppUtil.close(connection);
		connection = null;
	}

	private static boolean same(PullAccount a, PullAccount b) {
		return a != null && b != null && a.getUsername() != null
				&& a.getUsername().equals(b.getUsername())
				&& String.valueOf(a.getPassword()).equals(String.valueOf(b.getPassword()));
	}

	private void receive(Message m) {
		if (m.getBody() == null || m.getType() == Message.Type.error) {
			return;
		}
		NotificationData data = new NotificationData(
				m.getSubject() != null ? m.getSubject() : m.getBody(), m.getBody());
		if (broadcastEnable) {
			context.sendBroadcast(new Intent(config.notificationBroadcastAction != null
					? config.notificationBroadcastAction : config.serviceAction)
					.putExtra(EXTRA_NOTIFICATION_DATA, data));
		}
		if (notificationEnable) {
			notify(data);
		}
	}

	private void notify(NotificationData data) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("rick_apn", appName,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "rick_apn");
		} else {
			builder = new Notification.Builder(context);
		}
		int id = notificationIds.incrementAndGet();
		builder.setSmallIcon(config.notificationIcon).setContentTitle(appName)
				.setContentText(data.getMessage()).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL);
		if (config.notificationActivity != null) {
			Intent intent = new Intent().setClassName(context, config.notificationActivity)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(EXTRA_NOTIFICATION_DATA, data);
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(id, builder.build());
	}
}
