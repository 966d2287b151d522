/*
 * Tests the group-buy list in two modes. Opened from the me tab with from_type 1, it lists only
 * the user's own group buys, with the toolbar and the row buttons hidden. Opened plainly, it lists
 * every group-buy project, with apply, join and book actions. The helpers reach the ListView
 * inside the pull-to-refresh view, build a row view by project id, and read toast text even from
 * custom toast layouts. Logged-out clicks lead to LoginActivity; after freshUser, the same
 * activity and row views are clicked again.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static com.selnorio.client.ViewingsTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.ui.appoint.AppointLookEditActivity;
import com.selnorio.client.ui.group.GroupListActivity;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.me.MeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group buys: mine from the me tab, and the group-buy list with apply, join and book. */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {

	/**
	 * Both tests load from the test servers, which must be up before any activity is built.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	/**
	 * The adapter lives on the ListView inside the pull-to-refresh wrapper, not on the wrapper
	 * itself.
	 */
	static ListView list(GroupListActivity a) {
		return ((cn.rick.core.view.pulltorefresh.PullToRefreshListView) a.findViewById(R.id.list)).getActureListView();
	}

	/**
	 * Scans the adapter for the pid and builds a detached row with a null convertView. It throws
	 * an AssertionError when no row matches.
	 */
	static View row(ListView list, String pid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((House) list.getAdapter().getItem(i)).getPid().equals(pid)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + pid);
	}

	/** The text of the latest toast, also when it shows a layout of its own. */
	static String toastText() {
		Toast t = ShadowToast.getLatestToast();
		// If there is no toast, or the toast uses the plain layout, this falls back to
		// ShadowToast's text. Otherwise it assumes the first child of the custom layout is the
		// TextView.
		if (t == null || t.getView() == null || !(t.getView() instanceof ViewGroup)) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) ((ViewGroup) t.getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void myGroupBuysFromTheMeTab() throws Exception {
		FyApplication app = freshUser();
		// Joins project 1003's group through the API first, expecting result 1, so "mine" holds
		// exactly that one project.
		assertEquals(1, app.getApi().makeHouseGroup("1003", app.getUser_2().getMobile()).getResult());
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.my_group).performClick();
		Intent open = next(me);
		// from_type 1 is the extra that switches GroupListActivity into mine mode.
		assertEquals(1, open.getIntExtra("from_type", 0));
		GroupListActivity a = Robolectric.buildActivity(GroupListActivity.class, open).setup().get();
		ListView list = list(a);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.layout_toolbar).getVisibility());
		assertEquals("我的拼团", ((HeadNavigateView) a.findViewById(R.id.head_view)).getTv_center().getText().toString());
		View row = row(list, "1003");
		assertEquals("狮山名邸", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// In mine mode each row hides its button bar; only the row click, which opens the project,
		// remains.
		assertEquals(View.GONE, row.findViewById(R.id.btns).getVisibility());
		row.performClick();
		Intent detail = next(a);
		assertEquals(HouseDetailActvity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1003", detail.getStringExtra("id"));
	}

	@Test
	public void groupBuyListAppliesJoinsAndBooks() throws Exception {
		// Logged out, so join and apply must both lead to LoginActivity.
		app().setUser(null);
		GroupListActivity a = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView list = list(a);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The plain list shows four group-buy projects.
		assertEquals(4, list.getAdapter().getCount());
		View row = row(list, "1007");
		row.findViewById(R.id.bt_group).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.bt_not_find_apply).performClick();
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

		freshUser();
		a.findViewById(R.id.bt_not_find_apply).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.et_input);
		// A name made only of spaces is rejected like an empty one: a toast appears and the dialog
		// stays open.
		input.setText("  ");
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("请输入楼盘名称", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		input.setText("湖东新苑");
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(dialog.isShowing());
		// Polled through toastText because the request runs asynchronously and its toast may use a
		// custom layout.
		waitFor(() -> "申请拼团成功".equals(toastText()));

		// The row view built while logged out now joins. A second click gets the already-joined
		// message.
		row.findViewById(R.id.bt_group).performClick();
		waitFor(() -> "报名成功".equals(toastText()));
		row.findViewById(R.id.bt_group).performClick();
		waitFor(() -> "您已参加该楼盘的团购".equals(toastText()));

		row.findViewById(R.id.bt_appoint).performClick();
		Intent book = next(a);
		assertEquals(AppointLookEditActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("1007", ((House) book.getSerializableExtra("house")).getPid());
		// A row click opens the project detail with its pid as the "id" extra.
		row.performClick();
		assertEquals("1007", next(a).getStringExtra("id"));
	}
}
