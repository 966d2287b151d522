/*
 * Robolectric tests of the messages tab, the chat screen and the IM sync, run against the API
 * server and a local XMPP server, with Smack logins standing in for counsellors. A test usually
 * registers a fresh user, signs in the way the app does, opens counsellor connections with chat()
 * and sends with say(). It then checks the app through its IM database and through rows built from
 * the list adapters. The IM manager and the sync manager are process-wide singletons, so setUp
 * starts without a sync running and tearDown closes every counsellor connection and the app's own
 * session. Everything asynchronous is awaited by polling with waitFor.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.UserDto;
import cn.rick.im.client.util.XmppUtil;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.RegisterInfo;
import com.selnorio.client.model.User;
import com.selnorio.client.ui.conselor.ConselorDetailActivity;
import com.selnorio.client.ui.im.IMActivity;
import com.selnorio.client.ui.im.IMContactHistoryActivity;
import com.selnorio.client.ui.im.ImageFullScreenActivity;
import com.selnorio.client.ui.im.task.ImSyncManager;
import com.selnorio.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The messages tab, the chat screen and the IM sync, against the API server and Prosody; Smack
 * connections play the counsellors.
 */
@RunWith(RobolectricTestRunner.class)
public class IMTest {
	/**
	 * Drops every packet. It is passed to XmppUtil.login so that counsellor connections have no
	 * side effects; tests that need incoming packets attach their own PacketCollector.
	 */
	static final PacketListener NONE = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
		}
	};
	/**
	 * Kept from TestServers.start for reading verification codes and the server's base URL.
	 */
	static ApiServer api;

	FyApplication app;
	/**
	 * The signed-in test user's openid as a decimal string; it addresses messages and keys every
	 * database query as the owner.
	 */
	String me;
	/**
	 * Every connection opened by chat(), so tearDown can close them all even when a test fails
	 * partway.
	 */
	final List<XMPPConnection> conns = new ArrayList<XMPPConnection>();

	@BeforeClass
	public static void servers() throws Exception {
		api = TestServers.start();
	}

	@Before
	public void setUp() throws Exception {
		app = (FyApplication) RuntimeEnvironment.getApplication();
		// the sync manager is a process-wide singleton: start each test without a sync in flight
		CounsellorCardTest.noSyncInFlight();
	}

	@After
	public void tearDown() {
		for (XMPPConnection c : conns) {
			c.disconnect();
		}
		// The app's own session is a singleton and would otherwise outlive the test and receive
		// the next test's traffic.
		IMManager.getIMManager().disconnect();
	}


	/** A fresh user registered through the API server; what earlier runs left for its openid is taken off the chat server. */
	private User register() throws Exception {
		// "13" plus nine digits taken from the clock's microseconds modulo 10^9, zero-padded; a
		// count of 42 gives "13000000042". Each run therefore registers a different number.
		String phone = String.format("13%09d", (System.nanoTime() / 1000) % 1000000000L);
		app.getApi().getVerifyCode(phone);
		RegisterInfo info = new RegisterInfo();
		info.setPhone(phone);
		// The code is read back from the API server, because the test has no phone to receive it.
		info.setCode(api.getCode(phone));
		info.setPassword("123456");
		User u = app.getApi().register(info).getData();
		me = u.getOpenid();
		// Logs in once with the new openid and its password before the app does; the connection is
		// closed at once and only serves to reach that account on the chat server.
		chat(me).disconnect();
		return u;
	}

	/** Signs the user in as the login screen does (user, IM account, sync) and waits for the chat login. */
	private void signIn(User u) throws Exception {
		app.setUser(u);
		// The IM account is reset before the sync task starts, as the login screen does. The chat
		// login then happens in the background, so the method polls until the IM manager reports a
		// connection.
		app.resetIMAccount();
		ImSyncManager.getInstance(Long.parseLong(me)).startSyncTask(app);
		waitFor("chat login", () -> IMManager.getIMManager().isConnected());
	}

	private XMPPConnection chat(String openid) throws Exception {
		// The resource is "t" plus the nanosecond clock, so several sessions for the same openid,
		// including the app's, stay distinct. The ping confirms that the session answers before it
		// is used.
		XMPPConnection c = XmppUtil.login("127.0.0.1", 6222, "im.example", openid, "123456", "t" + System.nanoTime(), NONE);
		XmppUtil.ping(c, 10000);
		conns.add(c);
		return c;
	}

	private IMDBService db() {
		return IMDBService.getDBService(app);
	}

	/** A counsellor's message, waited for until the app has stored it (so each gets its own time). */
	private void say(XMPPConnection c, String body, int type) throws Exception {
		// The baseline unread count; the message counts as stored once the count rises above it.
		// The ping round trip ensures the server has accepted the message before the wait begins.
		final int before = db().getUnreadMessageCount(me);
		Message m = new Message(me + "@im.example", Message.Type.chat);
		m.setBody(body);
		// The tests use type 0 for text, 1 with a picture URL and 2 with a voice URL.
		m.setProperty("type", type);
		c.sendPacket(m);
		assertTrue(XmppUtil.ping(c, 10000));
		waitFor("the app to store " + body, () -> db().getUnreadMessageCount(me) > before);
		Thread.sleep(5); // the next message gets a later time
	}

	private static Message next(PacketCollector got) {
		// Waits up to 10 s and fails the test if nothing came; the cast relies on callers
		// filtering their collectors on Message.
		Message m = (Message) got.nextResult(10000);
		assertNotNull("the counsellor got nothing", m);
		return m;
	}

	/** Runs a sync as the app does and waits for its end (twice: a sync already under way may have asked before). */
	private void sync() throws Exception {
		// Counts group-refresh broadcasts, which mark the end of a sync; a one-element array lets
		// the anonymous receiver change it. Round n starts a sync and waits for the n-th
		// broadcast, so the second round can only be met by a sync started after the caller's
		// change.
		final int[] done = { 0 };
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				done[0]++;
			}
		};
		app.registerReceiver(r, new IntentFilter("com.selnorio.action.refresh_im_group.sell"));
		for (int n = 1; n <= 2; n++) {
			ImSyncManager.getInstance(Long.parseLong(me)).startSyncTask(app);
			final int want = n;
			waitFor("a sync", () -> done[0] >= want);
		}
		app.unregisterReceiver(r);
	}

	private UserDto friend(String openid) throws Exception {
		// The friend request must succeed (result 1), and only a following sync stores the friend
		// locally, keyed by its openid and the owner.
		assertEquals(1, app.getApi().applyFriend(openid, "").getResult());
		sync();
		return db().getUserByOpenid(Long.parseLong(openid), Long.parseLong(me));
	}

	private IMActivity open(IMInfoDto info) throws Exception {
		// The IM info travels as a serializable extra. Idling afterwards runs whatever setup
		// posted, such as the first load of stored messages, before the test reads the list.
		Intent i = new Intent(app, IMActivity.class).putExtra(IMActivity.INTENT_IM_INO, info);
		IMActivity a = Robolectric.buildActivity(IMActivity.class, i).setup().get();
		View et = a.findViewById(R.id.msg);
		et.requestFocus();
		shadowOf(a).setCurrentFocus(et); // the editor holds the focus, as on a device
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static ListView list(android.app.Activity a, int id) {
		// Both the tab and the chat wrap a PullToRefreshListView; their rows live in its inner
		// list.
		return ((PullToRefreshListView) a.findViewById(id)).getActureListView();
	}

	private static View row(ListView l, int i) {
		// Builds a fresh row from the adapter, with no recycled view, so a row can be read whether
		// or not the list has laid it out.
		return l.getAdapter().getView(i, null, l);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its top and pulls its header down. */
	private static void pull(PullToRefreshListView v) {
		// Selecting item 0 puts the list at its top, where a downward drag opens the header. The
		// drag then moves y from 1 to 1500 in 50 px steps, all with one timestamp.
		v.getActureListView().setSelection(0);
		ShadowLooper.idleMainLooper();
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
		for (int y = 50; y <= 1500; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	/**
	 * Depth-first, in child order, it collects every GridView under v without searching inside a
	 * GridView; this finds the face and tool pages held in the pagers.
	 */
	private static List<GridView> grids(View v, List<GridView> out) {
		if (v instanceof GridView) {
			out.add((GridView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				grids(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static void click(GridView g, int position) {
		// Taps an item through the click listener with a freshly built view, using the position as
		// the id too.
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	// ---------------------------------------------------------------- the messages tab

	@Test
	public void conversationListShowsWhatArrivedSortedAndOpensOrDeletesAConversation() throws Exception {
		User u = register();
		app.setUser(u);
		// Befriending 200001 before the IM login means a later sync brings its name, while 200002
		// and 200003 stay strangers listed by openid.
		assertEquals(1, app.getApi().applyFriend("200001", "").getResult());
		app.resetIMAccount();
		waitFor("chat login", () -> IMManager.getIMManager().isConnected());
		XMPPConnection c1 = chat("200001"), c2 = chat("200002"), c3 = chat("200003");
		// Sent oldest first: 200003, then two from 200001, then 200002. Expected order is the
		// system row, 200001 with 2 unread, then 200002 and 200003 with 1 each, newer first.
		say(c3, "[smile]早", 0);
		say(c1, "你好", 0);
		// Media URLs are built from the API base URL by swapping "/user.php" for the file's path,
		// so the app can fetch them from the same server.
		say(c1, api.getUrl().replace("/user.php", "/img/p.png"), 1);
		say(c2, api.getUrl().replace("/user.php", "/img/v.amr"), 2);

		// the tab asks the menu for a sync (the friend 200001 comes with it) and lists the conversations
		Robolectric.buildActivity(MenuActivity.class).setup();
		IMContactHistoryActivity tab = Robolectric.buildActivity(IMContactHistoryActivity.class).setup().get();
		final ListView l = list(tab, R.id.list);
		// The list can appear before the sync renames the friend, so the wait also requires row
		// 1's name.
		waitFor("the conversations", () -> l.getAdapter().getCount() == 4 && text(row(l, 1), R.id.tv_name).equals("王静"));
		// system row first, then by unread count, then newest first
		String[][] want = { { "在线客服", "" }, { "王静", "2" }, { "200002", "1" }, { "200003", "1" } };
		for (int i = 0; i < 4; i++) {
			View r = row(l, i);
			assertEquals(want[i][0], text(r, R.id.tv_name));
			// An empty expected value means the unread badge must be hidden, as it is for the
			// system row.
			assertEquals(want[i][1], r.findViewById(R.id.tv_msg_count).getVisibility() == View.VISIBLE ? text(r, R.id.tv_msg_count) : "");
		}
		assertEquals("[图片]", text(row(l, 1), R.id.tv_msg));
		assertEquals("[语音]", text(row(l, 2), R.id.tv_msg));
		assertTrue(text(row(l, 2), R.id.tv_time).length() > 0);
		// The face tag stays in the text but is drawn as a single ImageSpan.
		Spanned face = (Spanned) ((TextView) row(l, 3).findViewById(R.id.tv_msg)).getText();
		assertEquals(1, face.getSpans(0, face.length(), ImageSpan.class).length);
		assertEquals("[smile]早", face.toString());

		// a row opens its chat
		l.performItemClick(row(l, 2), 2, 2);
		Intent chat = shadowOf(tab).getNextStartedActivity();
		assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(200002, ((IMInfoDto) chat.getSerializableExtra(IMActivity.INTENT_IM_INO)).getUserDto().getOpenid());

		// a long press on a friend's row deletes the conversation after a confirm
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, 1), 1, 1);
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认删除与[王静]的聊天记录吗?", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		// After the delete, 200002 moves up to position 1.
		waitFor("the row deleted", () -> l.getAdapter().getCount() == 3 && text(row(l, 1), R.id.tv_name).equals("200002"));

		// a pull fetches again: a message sent meanwhile shows
		say(c1, "还在吗", 0);
		pull((PullToRefreshListView) tab.findViewById(R.id.list));
		waitFor("the new message", () -> l.getAdapter().getCount() == 4 && text(row(l, 1), R.id.tv_msg).equals("还在吗"));
	}

	@Test
	public void groupConversationOpensTheGroupChat() throws Exception {
		User u = register();
		// The group id is drawn from the clock, between 900000000 and just under 999999999, so
		// each run uses a fresh room.
		long gid = 900000000L + System.nanoTime() % 99999999L;
		final String room = gid + "@conference.im.example";
		// The group is stored locally before sign-in, so the app joins its room when it logs in.
		db().saveGroup(new GroupinfoDto(gid, "看房团", null), Long.parseLong(me));
		XMPPConnection c1 = chat("200001");
		// Catches presence from the app's occupant address, room/openid, as proof that the app
		// entered the room.
		PacketCollector joined = c1.createPacketCollector(new FromContainsFilter(room + "/" + me));
		// The counsellor enters first, using the MUC join extension, so the room exists and has a
		// sender for the later message.
		Presence p = new Presence(Presence.Type.available);
		p.setTo(room + "/200001");
		p.addExtension(new PacketExtension() {
			public String getElementName() {
				return "x";
			}

			public String getNamespace() {
				return "http://jabber.org/protocol/muc";
			}

			public String toXML() {
				return "<x xmlns='http://jabber.org/protocol/muc'/>";
			}
		});
		c1.sendPacket(p);
		signIn(u);
		assertNotNull("the app did not enter the group", joined.nextResult(10000));
		Message m = new Message(room, Message.Type.groupchat);
		m.setBody("大家好");
		m.setProperty("type", 0);
		c1.sendPacket(m);
		waitFor("the group message", () -> db().getUnreadMessageCount(me) == 1);

		IMContactHistoryActivity tab = Robolectric.buildActivity(IMContactHistoryActivity.class).setup().get();
		final ListView l = list(tab, R.id.list);
		// One row for the system entry and one for the group.
		waitFor("the group row", () -> l.getAdapter().getCount() == 2);
		assertEquals("看房团", text(row(l, 1), R.id.tv_name));
		l.performItemClick(row(l, 1), 1, 1);
		Intent i = shadowOf(tab).getNextStartedActivity();
		IMInfoDto info = (IMInfoDto) i.getSerializableExtra(IMActivity.INTENT_IM_INO);
		assertTrue(info.isGroup());
		IMActivity chat = open(info);
		assertEquals("看房团", ((HeadNavigateView) chat.findViewById(R.id.head_view)).getTv_center().getText().toString());
		ListView msgs = list(chat, R.id.listview);
		assertEquals(1, msgs.getAdapter().getCount());
		assertEquals("大家好", text(row(msgs, 0), R.id.message_from));
	}

	@Test
	public void syncAppliesFriendChangesSinceTheLastSync() throws Exception {
		signIn(register());
		// Slot 0 counts user-refresh broadcasts and slot 1 group-refresh broadcasts; a sync that
		// adds a friend must send both.
		final int[] refreshed = new int[2];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				refreshed[0]++;
			}
		}, new IntentFilter("com.selnorio.action.refresh_im_user.sell"));
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				refreshed[1]++;
			}
		}, new IntentFilter("com.selnorio.action.refresh_im_group.sell"));
		final long owner = Long.parseLong(me);
		UserDto added = friend("200002");
		// A friend added by the sync is stored with type 11, the same type the other tests give
		// counsellor UserDtos.
		assertEquals(11, added.getType());
		assertTrue(refreshed[0] > 0 && refreshed[1] > 0);
		long first = db().getLastSynctime(owner);
		assertTrue(first > 0);

		// only what changed since the last sync is applied: a row removed here is not added again
		db().deleteUser(added, owner);
		sync();
		assertNull(db().getUserByOpenid(200002, owner));
		assertEquals(first, db().getLastSynctime(owner));

		assertNotNull(friend("200003"));
		// Cancelling is a server-side change; the next sync removes the friend and records a later
		// sync time.
		assertEquals(1, app.getApi().cancelfriend("200003").getResult());
		sync();
		assertNull(db().getUserByOpenid(200003, owner));
		assertTrue(db().getLastSynctime(owner) > first);
	}

	@Test
	public void syncAddsTheChatGroupsOfTheAccount() throws Exception {
		// A fixed demo account, which owns chat group 300001 on the server.
		User demo = app.getApi().login("13800000000", "123456", false).getData();
		me = demo.getOpenid();
		signIn(demo);
		sync();
		GroupinfoDto group = db().getGroupinfoDtoById(300001, Long.parseLong(me));
		assertEquals("苏州新房交流群", group.getGroupname());
	}

	// ---------------------------------------------------------------- the chat screen

	@Test
	public void chatSendsTextAndFacesAndShowsTheCounsellorsReplies() throws Exception {
		signIn(register());
		UserDto counsellor = friend("200001");
		XMPPConnection c1 = chat("200001");
		// Collects every message the counsellor receives, in order.
		PacketCollector got = c1.createPacketCollector(new PacketTypeFilter(Message.class));
		final IMActivity chat = open(new IMInfoDto(false, counsellor, null));
		assertEquals("王静", ((HeadNavigateView) chat.findViewById(R.id.head_view)).getTv_center().getText().toString());
		final ListView l = list(chat, R.id.listview);
		EditText et = (EditText) chat.findViewById(R.id.msg);

		// An empty editor only shows a toast and adds no row.
		chat.findViewById(R.id.send).performClick();
		assertEquals("请输入聊天内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, l.getAdapter().getCount());

		et.setText("你好");
		chat.findViewById(R.id.send).performClick();
		assertEquals("", et.getText().toString());
		Message m = next(got);
		assertEquals("你好", m.getBody());
		assertEquals(0, m.getProperty("type"));
		// A hidden progress spinner together with a hidden failure mark means the message was
		// delivered.
		waitFor("sent", () -> l.getAdapter().getCount() == 1
				&& row(l, 0).findViewById(R.id.sendProgress).getVisibility() == View.GONE);
		assertEquals(View.GONE, row(l, 0).findViewById(R.id.sendStatus).getVisibility());

		// faces: page 0 writes into the text, its last key deletes; page 1 sends at once
		chat.findViewById(R.id.btFace).performClick();
		ShadowLooper.idleMainLooper();
		List<GridView> pages = grids(chat.findViewById(R.id.view_pager_face), new ArrayList<GridView>());
		// The two face pages are told apart by size: the page with more than four items inserts
		// small faces and ends with a delete key, while the other sends big faces at once.
		GridView page0 = pages.get(0).getAdapter().getCount() > 4 ? pages.get(0) : pages.get(1);
		GridView page1 = page0 == pages.get(0) ? pages.get(1) : pages.get(0);
		et.setText("好");
		click(page0, 0);
		// A small face adds a bracketed tag drawn as one ImageSpan, and the delete key removes the
		// whole tag.
		assertTrue(et.getText().toString().matches("好\\[\\w+\\]"));
		assertEquals(1, et.getText().getSpans(0, et.length(), ImageSpan.class).length);
		click(page0, page0.getAdapter().getCount() - 1);
		assertEquals("好", et.getText().toString());
		click(page1, 0);
		m = next(got);
		assertTrue(m.getBody().matches("\\[big_\\w+\\]"));
		waitFor("the face sent", () -> l.getAdapter().getCount() == 2
				&& row(l, 1).findViewById(R.id.sendProgress).getVisibility() == View.GONE);

		// the counsellor's reply shows while the chat is open, and is read
		Message reply = new Message(me + "@im.example", Message.Type.chat);
		reply.setBody("在的");
		reply.setProperty("type", 0);
		c1.sendPacket(reply);
		waitFor("the reply", () -> l.getAdapter().getCount() == 3 && text(row(l, 2), R.id.message_from).equals("在的"));
		waitFor("the reply read", () -> db().getUnreadMessageCount(me) == 0);

		// copy a text
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("你好", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// the head's right button opens the counsellor's card
		((HeadNavigateView) chat.findViewById(R.id.head_view)).getBtn_right().performClick();
		Intent card = shadowOf(chat).getNextStartedActivity();
		assertEquals(ConselorDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("200001", card.getStringExtra("intent_fopenid"));
	}

	private static void writePicture(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** A press on the hold-to-talk button. */
	private static void press(IMActivity chat) {
		// Presses one pixel inside the hold-to-talk button's window position; the activity's own
		// onTouchEvent decides from the coordinates whether the press hits the button.
		int[] button = new int[2];
		chat.findViewById(R.id.voice_content_layout).getLocationInWindow(button);
		chat.onTouchEvent(touch(MotionEvent.ACTION_DOWN, button[0] + 1, button[1] + 1));
	}

	private static MotionEvent touch(int action, float x, float y) {
		// All events share time 0; the recording length is measured elsewhere.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void chatSendsPicturesAndVoiceNotesThatOpenAndPlay() throws Exception {
		// Mounted storage is needed for the camera's temporary photo and for voice files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn(register());
		XMPPConnection c1 = chat("200001");
		PacketCollector got = c1.createPacketCollector(new PacketTypeFilter(Message.class));
		IMActivity chat = open(new IMInfoDto(false, new UserDto(200001, 11, null, "王静", null), null));
		final ListView l = list(chat, R.id.listview);

		// a picture from the album, then one from the camera
		File picked = new File(app.getCacheDir(), "album.jpg");
		writePicture(picked);
		chat.findViewById(R.id.btExtendTool).performClick();
		ShadowLooper.idleMainLooper();
		GridView tools = grids(chat.findViewById(R.id.view_pager_extend_tool), new ArrayList<GridView>()).get(0);
		click(tools, 0);
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The album result carries the file's URI; the picture is uploaded and the counsellor
		// receives its URL with type 1.
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Message m = next(got);
		assertEquals(1, m.getProperty("type"));
		assertTrue(m.getBody().startsWith("http://127.0.0.1:"));
		click(tools, 1);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The camera result has no data, so the app reads photo.jpg from its temporary directory,
		// which must be written before the result arrives.
		writePicture(new File(CorePreferences.getAppTmpSDPath(), "photo.jpg"));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, next(got).getProperty("type"));
		waitFor("two pictures sent", () -> l.getAdapter().getCount() == 2
				&& row(l, 1).findViewById(R.id.sendProgress).getVisibility() == View.GONE);

		// a picture opens full screen, where it can be saved
		row(l, 0).findViewById(R.id.img_to).performClick();
		Intent full = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageFullScreenActivity.class.getName(), full.getComponent().getClassName());
		// The full-screen intent carries the local path of the picture.
		assertTrue(new File(full.getStringExtra(ImageFullScreenActivity.INTENT_DATA)).exists());
		ImageFullScreenActivity viewer = Robolectric.buildActivity(ImageFullScreenActivity.class, full).setup().get();
		assertNotNull(((ImageView) ((ViewGroup) viewer.findViewById(R.id.imageViewLayout)).getChildAt(0)).getDrawable());

		// voice notes: too short, slid up (cancelled), then held long enough
		chat.findViewById(R.id.btVoice).performClick();
		ShadowLooper.idleMainLooper();
		press(chat);
		// A release straight after the press is too short, and it shows the too-short hint.
		chat.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 10000));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_alert).getVisibility());
		// Advancing the clock a second runs whatever the short press posted before the next press.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		press(chat);
		// A release at the top of the screen, away from the button, cancels: the popup closes and
		// no row is added.
		chat.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
		assertEquals(View.GONE, chat.findViewById(R.id.voice_popup).getVisibility());
		ShadowLooper.idleMainLooper();
		assertEquals(2, l.getAdapter().getCount());
		press(chat);
		// The recording target is a private field, read by reflection so the test can put an AMR
		// header where the recorder would write.
		Field path = IMActivity.class.getDeclaredField("voicePath");
		path.setAccessible(true);
		String voice = (String) path.get(chat);
		FileOutputStream rec = new FileOutputStream(voice); // what the microphone recorded
		rec.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		rec.close();
		Thread.sleep(1100); // held for over a second
		chat.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 10000));
		assertEquals(2, next(got).getProperty("type"));
		waitFor("the voice note sent", () -> l.getAdapter().getCount() == 3
				&& row(l, 2).findViewById(R.id.sendProgress).getVisibility() == View.GONE);

		// a voice note plays
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1500, 0));
		TextView note = (TextView) row(l, 2).findViewById(R.id.message_to);
		note.performClick();
		assertTrue(note.getCompoundDrawables()[2] instanceof AnimationDrawable);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(!(note.getCompoundDrawables()[2] instanceof AnimationDrawable));
	}

	@Test
	public void latestTenMessagesShowFirstMoreOnPullAndAFirstChatAsksForARating() throws Exception {
		signIn(register());
		UserDto counsellor = friend("200001");
		XMPPConnection c1 = chat("200001");
		// Each message is awaited before the next, giving twelve distinct timestamps.
		for (int i = 1; i <= 12; i++) {
			say(c1, "第" + i + "条", 0);
		}
		IMContactHistoryActivity tab = Robolectric.buildActivity(IMContactHistoryActivity.class).setup().get();
		final ListView rows = list(tab, R.id.list);
		waitFor("the conversation", () -> rows.getAdapter().getCount() == 2);
		// Twelve unread messages are shown as "9+".
		assertEquals("9+", text(row(rows, 1), R.id.tv_msg_count));

		IMActivity chat = open(new IMInfoDto(false, counsellor, null));
		final ListView l = list(chat, R.id.listview);
		// Only the ten newest open first: the third through the twelfth.
		assertEquals(10, l.getAdapter().getCount());
		assertEquals("第3条", text(row(l, 0), R.id.message_from));
		assertEquals("第12条", text(row(l, 9), R.id.message_from));
		pull((PullToRefreshListView) chat.findViewById(R.id.listview));
		// the load is posted for uptime 5 s (IMActivity:680), long past on a device; this clock starts near 0
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// The pull loads the two older ones, and opening the chat has read them all.
		waitFor("older messages", () -> l.getAdapter().getCount() == 12);
		assertEquals("第1条", text(row(l, 0), R.id.message_from));
		assertEquals(0, db().getUnreadMessageCount(me));

		// all of the counsellor's messages were unread when the chat opened: leaving asks for a rating
		chat.onBackPressed();
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("求印象", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
		ask.findViewById(R.id.dialog_button_cancel).performClick();
		assertTrue(chat.isFinishing());
	}

	@Test
	public void aFailedMessageIsMarkedAndSentAgainOnATap() throws Exception {
		signIn(register());
		XMPPConnection c1 = chat("200001");
		PacketCollector got = c1.createPacketCollector(new PacketTypeFilter(Message.class));
		IMActivity chat = open(new IMInfoDto(false, new UserDto(200001, 11, null, "王静", null), null));
		final ListView l = list(chat, R.id.listview);
		// With the app's session closed, the send fails: the row shows the failure mark and the
		// counsellor receives nothing.
		IMManager.getIMManager().disconnect();
		((EditText) chat.findViewById(R.id.msg)).setText("断线了");
		chat.findViewById(R.id.send).performClick();
		waitFor("the failed mark", () -> l.getAdapter().getCount() == 1
				&& row(l, 0).findViewById(R.id.sendStatus).getVisibility() == View.VISIBLE);
		assertNull(got.pollResult());

		// the failure logged in again; a tap on the mark sends the same message
		waitFor("the new login", () -> IMManager.getIMManager().isConnected());
		row(l, 0).findViewById(R.id.sendStatus).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("断线了", next(got).getBody());
		waitFor("sent", () -> row(l, 0).findViewById(R.id.sendStatus).getVisibility() == View.GONE
				&& row(l, 0).findViewById(R.id.sendProgress).getVisibility() == View.GONE);
		assertEquals(1, l.getAdapter().getCount());
	}
}
