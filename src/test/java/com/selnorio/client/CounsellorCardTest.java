/*
 * Drives the counsellor detail card and the counsellor rows of the smart find-house result under
 * Robolectric, against test servers started once per class. The helpers open a card by openid and
 * wait for its name to load. They read the good, middle and bad rating counts, and submit the
 * rating dialog, waiting until the reloaded counts grow by one. The friendship tests log in a
 * second XMPP connection as counsellor 200002 to receive chat messages. A friend can only be
 * chatted with once ImSyncManager has synced them into the local IM database, so the ImSyncManager
 * singleton is cleared by reflection before each sync is started.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static com.selnorio.client.ViewingsTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.util.XmppUtil;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.Conselor;
import com.selnorio.client.ui.conselor.ConselorDetailActivity;
import com.selnorio.client.ui.im.IMActivity;
import com.selnorio.client.ui.im.task.ImSyncManager;
import com.selnorio.client.ui.intelligent.IntelligentFindhouseResultActivity;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The counsellor card: rating, friendship and chat, also from the counsellor rows. */
@RunWith(RobolectricTestRunner.class)
public class CounsellorCardTest {

	/**
	 * Every test here loads its data from the test servers, so they must be running before the
	 * first activity is built.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	/**
	 * Builds the detail activity for the openid and blocks in waitFor until the name view shows
	 * the expected name, which means the asynchronous card load has been applied.
	 */
	static ConselorDetailActivity card(String openid, String name) throws Exception {
		Intent intent = new Intent(app(), ConselorDetailActivity.class).putExtra(ConselorDetailActivity.INTENT_OPEN_ID, openid);
		ConselorDetailActivity a = Robolectric.buildActivity(ConselorDetailActivity.class, intent).setup().get();
		waitFor(() -> text(a, R.id.tv_name).equals(name));
		return a;
	}

	/**
	 * Returns the counts as {good, middle, bad}, which is the order that level[] indexes in the
	 * star test. parseInt throws on an empty view, so call this only after the card has loaded.
	 */
	static int[] counts(ConselorDetailActivity a) {
		return new int[] { Integer.parseInt(text(a, R.id.tv_goodEvalueNum)), Integer.parseInt(text(a, R.id.tv_middleEvalueNum)),
				Integer.parseInt(text(a, R.id.tv_negativeEvalueNum)) };
	}

	/**
	 * The latest shadow dialog is taken to be the rating dialog. If the user has already rated,
	 * the click only shows a toast, and this returns whatever dialog was shown last.
	 */
	static Dialog openRating(ConselorDetailActivity a) {
		a.findViewById(R.id.bt_comment).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Rates with one impression and the stars, then waits for the reloaded card; returns the counts before. */
	static int[] rate(ConselorDetailActivity a, Dialog dialog, float stars) throws Exception {
		// Totals are compared rather than one column, because the column that grows depends on the
		// stars. For example, with before {3,1,0} the wait ends when the three counts sum to 5.
		int[] before = counts(a);
		((RatingBar) dialog.findViewById(R.id.comment_rating)).setRating(stars);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		waitToast("评价成功，感谢您的反馈");
		waitFor(() -> counts(a)[0] + counts(a)[1] + counts(a)[2] == before[0] + before[1] + before[2] + 1);
		return before;
	}

	/** A sync an earlier test left unfinished (its end never posted) would keep the next one from starting. */
	static void noSyncInFlight() throws Exception {
		// Sets the private static "instance" field to null so that the next getInstance builds a
		// new manager. If the field is renamed in ImSyncManager, getDeclaredField throws
		// NoSuchFieldException.
		java.lang.reflect.Field instance = ImSyncManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * The order is fixed: clear the singleton, reset the IM account, then start a sync for the
	 * current user. The method returns once counsellor 200002 is stored as that user's contact in
	 * the local IM database.
	 */
	static void makeFriend(FyApplication app) throws Exception {
		noSyncInFlight();
		app.resetIMAccount();
		long me = Long.parseLong(app.getUser_2().getOpenid());
		ImSyncManager.getInstance(me).startSyncTask(app);
		waitFor(() -> IMDBService.getDBService(app).getUserByOpenid(200002L, me) != null);
	}

	/**
	 * Uses counsellor 200004, five stars and the first impression. The good count rises by one,
	 * the impression rows are not rebuilt, and a second attempt only shows the already-rated
	 * toast.
	 */
	@Test
	public void ratingOnceReloadsTheCardWithoutDoublingTheImpressions() throws Exception {
		freshUser();
		ConselorDetailActivity a = card("200004", "陈浩");
		assertTrue(text(a, R.id.tv_goodEvalueRate).startsWith("好评率"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tag_container).getVisibility());
		Dialog dialog = openRating(a);
		ViewGroup impressions = (ViewGroup) dialog.findViewById(R.id.layout_impression);
		int rows = impressions.getChildCount();
		assertEquals(4, rows); // 8 impressions, 2 a row
		// The path is row 0, then its first cell, then that cell's first child. The casts follow
		// the dialog's layout, so a change to the layout breaks them.
		CheckBox first = (CheckBox) ((ViewGroup) ((ViewGroup) impressions.getChildAt(0)).getChildAt(0)).getChildAt(0);
		first.performClick();
		int[] before = rate(a, dialog, 5);
		assertEquals(before[0] + 1, counts(a)[0]);
		// This is the same impressions view as before, so if the reload appended a second set of
		// impression rows, the child count would no longer be 4.
		assertEquals(rows, impressions.getChildCount());
		// Opening the rating again after a successful rating gives a toast instead of a new
		// dialog.
		openRating(a);
		assertEquals("您已经评价过了", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each pass takes a fresh user, because a user can rate only once.
	 */
	@Test
	public void ratingNeedsAnImpressionAndStarsAndMapsStarsToLevels() throws Exception {
		// stars 4 and more count as good, 3 as middling, 2 and less as bad
		float[] stars = { 2, 3, 4 };
		// These are indexes into counts(), paired with stars {2,3,4}. For example, 3 stars gives
		// level 1, so the middle count must become before[1] + 1.
		int[] level = { 2, 1, 0 };
		for (int i = 0; i < stars.length; i++) {
			freshUser();
			ConselorDetailActivity a = card("200004", "陈浩");
			Dialog dialog = openRating(a);
			// Only the first pass checks validation: pressing OK with nothing chosen shows the
			// pick-an-impression toast.
			if (i == 0) {
				dialog.findViewById(R.id.dialog_button_ok).performClick();
				assertEquals("请选择您对我的印象", ShadowToast.getTextOfLatestToast());
			}
			// Takes the first impression of the second row. Any impression satisfies the check;
			// the stars alone decide the level.
			CheckBox box = (CheckBox) ((ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.layout_impression)).getChildAt(1))
					.getChildAt(0)).getChildAt(0);
			box.performClick();
			// With an impression chosen but the stars still at zero, OK shows the stars toast and
			// the dialog stays open.
			if (i == 0) {
				dialog.findViewById(R.id.dialog_button_ok).performClick();
				assertEquals("请选择您对我的评价", ShadowToast.getTextOfLatestToast());
				assertTrue(dialog.isShowing());
			}
			int[] before = rate(a, dialog, stars[i]);
			assertEquals("stars " + stars[i], before[level[i]] + 1, counts(a)[level[i]]);
		}
	}

	/**
	 * Covers the whole friendship flow: the friend request from the card, the sync, a chat message
	 * received by the counsellor, a friend-list refresh, then unfriending through the confirm
	 * dialog.
	 */
	@Test
	public void askingToBeAFriendThenChattingAndUnfriending() throws Exception {
		FyApplication app = freshUser();
		// The singleton is cleared before the account reset, so the sync that the menu starts is
		// not blocked by one left over from an earlier test.
		noSyncInFlight();
		// logged in as after the login screen, with the menu running
		app.resetIMAccount();
		waitFor(() -> IMManager.getIMManager().isConnected());
		Robolectric.buildActivity(MenuActivity.class).setup();
		// The second connection acts as the counsellor and uses a resource name unique to this
		// run. The message collector is created before anything is sent, so the chat message
		// cannot be missed.
		XMPPConnection counsellor = XmppUtil.login("127.0.0.1", 6222, "im.example", "200002", "123456", "t" + System.nanoTime(), IMTest.NONE);
		PacketCollector got = counsellor.createPacketCollector(new PacketTypeFilter(Message.class));

		ConselorDetailActivity a = card("200002", "李明");
		View unfriend = ((HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_right();
		// The two are not friends yet, so the head's right (unfriend) button is hidden.
		assertEquals(View.GONE, unfriend.getVisibility());
		// Chat on a non-friend sends a friend request and shows the added-as-friend toast; it does
		// not open the chat.
		a.findViewById(R.id.bt_chat).performClick();
		waitToast("已添加李明为好友，现在可以聊天了");
		// the server's notice starts the menu's sync, which brings the friend in
		long me = Long.parseLong(app.getUser_2().getOpenid());
		waitFor(() -> IMDBService.getDBService(app).getUserByOpenid(200002L, me) != null);

		// A new card is opened because friendship is read when the card loads. On this card, chat
		// starts IMActivity.
		ConselorDetailActivity b = card("200002", "李明");
		b.findViewById(R.id.bt_chat).performClick();
		Intent chat = next(b);
		assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
		IMActivity im = Robolectric.buildActivity(IMActivity.class, chat).setup().get();
		((EditText) im.findViewById(R.id.msg)).setText("你好");
		im.findViewById(R.id.send).performClick();
		// Waits up to 10 seconds on the counsellor's connection; null means no message arrived.
		Message m = (Message) got.nextResult(10000);
		assertNotNull("the counsellor got nothing", m);
		assertEquals("你好", m.getBody());
		counsellor.disconnect();
		// a refresh of the friend list keeps the chat with a friend open
		im.sendBroadcast(new Intent("com.selnorio.action.refresh_im_user.sell"));
		// Runs the broadcast receiver on the main looper before checking whether the chat
		// finished.
		ShadowLooper.idleMainLooper();
		assertFalse(im.isFinishing());

		// Card b was loaded after the friendship existed, so its unfriend button is visible.
		View right = ((HeadNavigateView) b.findViewById(R.id.head_view)).getBtn_right();
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定解除与李明的好友关系?", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		waitToast("已删除好友");
		// Confirms the removal on the server through the API: the friend flag of 200002 is now 0.
		assertEquals(0, app.getApi().getVCardDetail("200002").getData(new Conselor()).getU_isfriend());
		// Drops the shared IM connection, so it does not stay connected after this test.
		IMManager.getIMManager().disconnect();
	}

	/**
	 * Logged out, the row's chat goes to login. Logged in, the same row sends a friend request.
	 * After a sync, a fresh result screen's row opens the chat.
	 */
	@Test
	public void counsellorRowsAskToBeAFriendOrOpenTheChat() throws Exception {
		app().setUser(null);
		Intent search = new Intent(app(), IntelligentFindhouseResultActivity.class).putExtra("family_status", "3")
				.putExtra("living_region", "gaoxin").putExtra("average_price", "20000,30000");
		IntelligentFindhouseResultActivity r = Robolectric.buildActivity(IntelligentFindhouseResultActivity.class, search).setup().get();
		ListView rows = (ListView) r.findViewById(R.id.listView_conselor);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		assertEquals("李明", ((Conselor) rows.getAdapter().getItem(0)).getName());
		// getView with a null convertView builds a detached row, and its chat button still handles
		// clicks.
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.btn_chat).performClick();
		assertEquals(LoginActivity.class.getName(), next(r).getComponent().getClassName());

		FyApplication app = freshUser();
		// The same row, built while logged out, now sends the request, so its click handler reads
		// the user at click time.
		row.findViewById(R.id.btn_chat).performClick();
		waitToast("已添加李明为好友，现在可以聊天了");
		makeFriend(app);
		// A new result screen is built because the rows bind the friendship state when they load.
		IntelligentFindhouseResultActivity again = Robolectric.buildActivity(IntelligentFindhouseResultActivity.class, search).setup().get();
		ListView rows2 = (ListView) again.findViewById(R.id.listView_conselor);
		waitFor(() -> rows2.getAdapter().getCount() > 0);
		rows2.getAdapter().getView(0, null, rows2).findViewById(R.id.btn_chat).performClick();
		assertEquals(IMActivity.class.getName(), next(again).getComponent().getClassName());
	}
}
