/*
 * Exercises the settings screen, logout, feedback and app sharing against the test servers.
 * Settings are checked for the cache size and clearing, the image, push and IM notification
 * switches, the version check and the entries they open. Logout is checked for what it clears
 * across the application, the push service, the IM manager and the menu badge. Feedback must
 * refuse empty text, and the share screen's QR code is decoded with ZXing and compared with the
 * download address; confirmations go through confirm(), and clicks go through MeTest helpers that
 * idle the main looper.
 */
package com.selnorio.client;

import static com.selnorio.client.TestServers.waitFor;
import static com.selnorio.client.MeTest.app;
import static com.selnorio.client.MeTest.click;
import static com.selnorio.client.MeTest.next;
import static com.selnorio.client.MeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.MD5Util;
import cn.rick.im.client.IMAccount;
import cn.rick.im.client.IMManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnorio.client.apn.PushServiceUtil;
import com.selnorio.client.model.User;
import com.selnorio.client.ui.me.SettingActivity;
import com.selnorio.client.ui.me.ShareAppActivity;
import com.selnorio.client.ui.user.FeedbackActivity;
import com.selnorio.client.ui.web.CommonWebActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, logging out, feedback and sharing the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MeSettingTest {

	@BeforeClass
	public static void servers() throws Exception {
		TestServers.start();
	}

	private static void confirm() {
		// Presses OK on the latest dialog and runs the queued main-thread work, so whatever the
		// confirmation triggers has started before the next assertion.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void settingsShowCacheSwitchesAndEntries() throws Exception {
		// Storage is reported as mounted, and a 2048-byte file is placed in the image cache; the
		// screen should show this as 2 KB.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cached = new File(CorePreferences.getAppSDPath(), "cache/images/a.jpg");
		cached.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(cached)) {
			os.write(new byte[2048]);
		}
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("当前版本:1.0", text(s, R.id.txt_version));
		// No user is logged in for this test, so the logout row is hidden.
		assertEquals(View.GONE, s.findViewById(R.id.logout).getVisibility());
		waitFor(() -> "2 KB".equals(text(s, R.id.txt_clear_cache)));

		click(s, R.id.clear_cache);
		confirm();
		waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
		// After clearing, the size label is empty and the file is gone from disk.
		assertEquals("", text(s, R.id.txt_clear_cache));
		assertFalse(cached.exists());

		click(s, R.id.enable_img_box);
		assertFalse(app().isEnableImg());
		// Push starts enabled; switching it off drops the push service manager, and switching it
		// back on creates one again.
		assertTrue(((CheckBox) s.findViewById(R.id.push_msg_box)).isChecked());
		click(s, R.id.push_msg_box);
		assertFalse(app().isEnablePushNotification());
		assertNull(app().getPullServiceManager());
		click(s, R.id.push_msg_box);
		assertNotNull(app().getPullServiceManager());
		// Removes the manager that was just created, so it does not stay in the application after
		// this check.
		app().removePullServiceManager();
		// IMManager is reached through a static accessor and its switch values may already have
		// been changed, so each check reads the current value and expects it flipped.
		boolean sound = IMManager.getIMManager().isNotificationSoundEnabled();
		click(s, R.id.enable_im_sound);
		assertEquals(!sound, IMManager.getIMManager().isNotificationSoundEnabled());
		boolean vibrate = IMManager.getIMManager().isNotificationVibrateEnabled();
		click(s, R.id.enable_im_vibrate);
		assertEquals(!vibrate, IMManager.getIMManager().isNotificationVibrateEnabled());

		// the server offers version 1.0, the installed one
		click(s, R.id.check_version);
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		click(s, R.id.feedback);
		assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());
		click(s, R.id.about);
		Intent about = next();
		assertEquals(CommonWebActivity.class.getName(), about.getComponent().getClassName());
		// About opens the shared web activity with the about page, its title and the toolbar
		// turned off.
		assertTrue(about.getStringExtra("url").endsWith("c=about"));
		assertEquals("关于我们", about.getStringExtra("title"));
		assertTrue(about.getBooleanExtra("no_toolbar", false));
		click(s, R.id.share_app);
		assertEquals(ShareAppActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void logoutClearsUserPasswordPushImAndTheMenuBadge() throws Exception {
		User user = MeTest.login();
		IMManager.getIMManager().setAccount(new IMAccount(user.getOpenid(), "123456"));
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The message count on the third tab is made visible here so that logout can be seen
		// hiding it.
		View badge = menu.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tv_message_count);
		badge.setVisibility(View.VISIBLE);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.logout).getVisibility());
		// Starts the push service so that logout has a service to stop.
		new PushServiceUtil().startPNService(s, app());
		assertNotNull(app().getPullServiceManager());

		click(s, R.id.logout);
		// Cancelling the logout dialog keeps the user logged in.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
		assertNotNull(app().getUser_2());
		click(s, R.id.logout);
		confirm();
		assertNull(app().getUser_2());
		// Logout empties the saved password but keeps the username, which is the user's mobile
		// number.
		assertEquals("", app().getPassword());
		assertEquals(user.getMobile(), app().getUsername());
		assertEquals(View.GONE, s.findViewById(R.id.logout).getVisibility());
		assertNull(app().getPullServiceManager());
		assertNull(IMManager.getIMManager().getPullAccount());
		assertFalse(IMManager.getIMManager().isConnected());
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void feedbackRefusesEmptyTextAndClosesOnSuccess() throws Exception {
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Submitting with no content shows the prompt and keeps the screen open.
		click(f, R.id.btn_shensu);
		assertEquals("请填写返回内容", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.et_content)).setText("地图加载有点慢");
		click(f, R.id.btn_shensu);
		// The screen finishes only after the send completes, so the test waits for that before
		// reading the thanks toast.
		waitFor(() -> f.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAppShowsTheDownloadQrCodeAndShares() throws Exception {
		ShareAppActivity a = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
		// Builds the download address with the system parameters added, the same value the QR code
		// must encode.
		String url = CommonWebActivity.generateUrlWithSystemParam(a,
				"http://api.houseapp.example/index.php?m=touch&c=download&api_key=client");
		Bitmap bmp = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		// The QR bitmap is cached in the image loader under the MD5 of that address.
		assertEquals(bmp, a.getImageLoader().getCachedBitMap(MD5Util.GetMD5Code(url)));
		// Copies the bitmap's ARGB pixels into a ZXing luminance source. HybridBinarizer reduces
		// it to black and white for the QR reader, whose decoded text must be exactly the address.
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)));
		assertEquals(url, new QRCodeReader().decode(bits).getText());

		View share = ((cn.rick.core.view.HeadNavigateView) a.findViewById(R.id.head_view)).getBtn_right();
		share.performClick();
		// Sharing starts a chooser, and the real ACTION_SEND intent, with the download address in
		// its text, is wrapped in its EXTRA_INTENT.
		Intent chooser = next();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("c=download&api_key=client"));
	}
}
