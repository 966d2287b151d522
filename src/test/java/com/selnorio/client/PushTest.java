/*
 * Runs the app's push path end to end against the XMPP test server. The device id set on the
 * TelephonyManager shadow becomes the push account name. Boot and connectivity broadcasts start or
 * replace the push service held by the application, and a separate sender connection posts
 * messages to that account. Each resulting notification's content intent is followed into
 * APNActivity, which must route to the screen chosen by the push's JSON body and then finish.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import cn.rick.im.client.util.XmppUtil;

import com.selnorio.client.apn.APNActivity;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.web.CommonWebActivity;


import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push notifications: the push service logs in as the device, a push shows a notification, its tap routes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}


	/**
	 * A listener that drops every packet, for connections whose incoming packets don't matter.
	 */
	static final PacketListener NONE = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
		}
	};

	/**
	 * Addresses the message to the device's account on the push domain. The subject becomes the
	 * notification text, and the body carries JSON whose t and o fields pick the target, as the
	 * table below pairs them.
	 */
	private static void push(XMPPConnection sender, String device, String text, String json) {
		Message m = new Message(device + "@push.example", Message.Type.normal);
		m.setSubject(text);
		m.setBody(json);
		sender.sendPacket(m);
	}

	@Test
	public void pushServiceLogsInAsDeviceAndItsNotificationsOpenTheirTargets() throws Exception {
		FyApplication app = (FyApplication) RuntimeEnvironment.getApplication();
		// nanoTime gives a new device account each run, so pushes queued for an earlier run never
		// arrive here.
		String device = "dev" + System.nanoTime();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(device);
		// the device's push account exists (pushes sent before its service is online are kept)
		XmppUtil.login("127.0.0.1", 5222, "push.example", device, "123456", "setup", NONE).disconnect();
		// no user logged in: boot starts nothing
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		// With no user logged in, the application holds no push service manager.
		assertNull(app.getPullServiceManager());

		// Once a user is logged in, the same boot broadcast creates a push service manager.
		app.setUser(app.getApi().login("13800000000", "123456", false).getData());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertNotNull(app.getPullServiceManager());
		Object first = app.getPullServiceManager();
		// a network change replaces the service, which logs in again
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertNotNull(app.getPullServiceManager());
		// Compares identity, since a replaced manager is a new object.
		if (first == app.getPullServiceManager()) {
			fail("the network change should start a new push service");
		}

		// The sender's account is made unique the same way as the device's.
		XMPPConnection sender = XmppUtil.login("127.0.0.1", 5222, "push.example", "sender" + System.nanoTime(), "123456",
				"test", NONE);
		try {
			final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			// Each row holds a subject and a JSON body, and targets lists the expected screen at
			// the same index. t "l" opens the web screen with o as its URL, t "p" opens house
			// detail with o as its id, and the unknown "x" ends at the menu.
			String[][] pushes = { { "楼盘动态", "{\"t\":\"l\",\"o\":\"http://example.com/news\"}" },
					{ "新盘开售", "{\"t\":\"p\",\"o\":\"1001\"}" }, { "欢迎", "{\"t\":\"x\",\"o\":\"\"}" } };
			Class<?>[] targets = { CommonWebActivity.class, HouseDetailActvity.class, MenuActivity.class };
			for (String[] p : pushes) {
				push(sender, device, p[0], p[1]);
			}
			// Notifications are posted from the service's connection thread, so the test polls
			// until all three exist.
			waitFor("three notifications", () -> nm.getAllNotifications().size() == 3);
			for (int i = 0; i < pushes.length; i++) {
				Notification n = null;
				// Notifications may be posted in any order, so each one is matched by its text; if
				// two share the same text, the last one wins.
				for (Notification each : nm.getAllNotifications()) {
					if (pushes[i][0].equals(String.valueOf(each.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
						n = each;
					}
				}
				assertNotNull(pushes[i][0], n);
				// getSavedIntent gives the intent inside the PendingIntent, which must target
				// APNActivity rather than the final screen.
				Intent tap = shadowOf(n.contentIntent).getSavedIntent();
				assertEquals(APNActivity.class.getName(), tap.getComponent().getClassName());
				APNActivity apn = Robolectric.buildActivity(APNActivity.class, tap).setup().get();
				Intent opened = shadowOf(apn).getNextStartedActivity();
				assertEquals(targets[i].getName(), opened.getComponent().getClassName());
				if (i == 0) {
					assertEquals("http://example.com/news", opened.getStringExtra(CommonWebActivity.INTENT_URL));
				} else if (i == 1) {
					assertEquals("1001", opened.getStringExtra("id"));
				}
				// APNActivity only forwards, finishing once it has started the target.
				assertEquals(true, apn.isFinishing());
			}
		} finally {
			// Stops the push service and closes the sender even when an assertion fails, so
			// neither connection outlives the test.
			app.removePullServiceManager();
			sender.disconnect();
		}
	}
}
