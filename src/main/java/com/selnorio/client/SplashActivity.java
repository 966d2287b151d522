/*
 * Shows the splash screen, then routes to UserGuideActivity on a first run or first version,
 * otherwise to MenuActivity. One handler message triggers navigation. Without auto-login, initView
 * posts it after loadduration. With auto-login, LoginTask's onPostExecute posts it so the splash
 * lasts at least loadduration in total. The handler also restarts the push service when enabled,
 * then finishes the activity.
 */
package com.selnorio.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.client.apn.PushServiceUtil;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.LoginResultInfo;
import com.selnorio.client.ui.UserGuideActivity;
import com.selnorio.client.ui.im.task.ImSyncManager;
import com.umeng.socialize.utils.Log;

public class SplashActivity extends BaseCommonActivity {

	/**
	 * Milliseconds; used both as the minimum splash time and as the logo animation length.
	 */
	private long loadduration = 2000;

	private ImageView logoView;

	private FyApplication mApp;
	private int screenH;
	private int lenth;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		Log.LOG = true;

		screenH = mApplication.getScreenHeight();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void initView() {
		// The delayed message is posted here only without auto-login, so each path sends exactly
		// one navigation message.
		mApplication.setIS_RESTART_OF_MEM_LOW();
		logoView = (ImageView) findViewById(R.id.logo);
		// 自动登录时由登录任务结束后跳转
		if (!((FyApplication) mApplication).canAutoLogin())
			handler.sendEmptyMessageDelayed(0, loadduration);
	}

	@Override
	protected void initData() {
		mApp = (FyApplication) mApplication;
		if (mApp.canAutoLogin()) {
			// 如果自动登录成功，会在异步任务中处理是否开启推送相关的业务
			new LoginTask(this).execute();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips navigation if the activity is already finishing when the delayed message
			// arrives.
			if (!isFinishing()) {
				if (mApplication.isFirst() || mApplication.isFirstVersion()) {
					// Both flags are cleared before the guide opens, so the guide appears once per
					// install or version.
					mApplication.setIsFirst(false);
					mApplication.setIsFirstVersion(false);
					Intent intent = new Intent(SplashActivity.this, UserGuideActivity.class);
					intent.putExtra("isFirst", 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SplashActivity.this, MenuActivity.class);
					startActivity(intent);
				}
				if (mApp.isEnablePushNotification()) {
					// 重置推送服务管理器后再开启推送服务
					mApp.removePullServiceManager();
					new PushServiceUtil().startPNService(SplashActivity.this, mApp);
				}
				finish();
			}
		}
	};

	private void startLoading() {
		// Moves the logo from screenH/2 to screenH/4. After clearAnimation the final position is
		// fixed through topMargin; for example, with screenH 1920 the logo travels from 960 to
		// 480.
		TranslateAnimation animation = new TranslateAnimation(0, 0, screenH / 2, screenH / 4);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(loadduration);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				logoView.clearAnimation();
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) logoView.getLayoutParams();
				lp.topMargin = screenH / 4;
				logoView.setLayoutParams(lp);
				if (!mApp.canAutoLogin())
					handler.sendEmptyMessage(0);
			}
		});
		logoView.startAnimation(animation);
	}

	/**
	 * taskStart is recorded at construction, so the measured time includes queueing as well as the
	 * network call.
	 */
	class LoginTask extends CommonAsyncTask<LoginResultInfo> {
		// 记录任务开始时间
		private long taskStart = 0;

		public LoginTask(Context context) {
			super(context);
			taskStart = System.currentTimeMillis();
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo r) {
			if (r != null) {
				if (1 == r.getResult()) {
					mApp.setUser(r.getData());
					if (mApp.isEnablePushNotification()) {
						// 重置推送服务管理器后再开启推送服务
						mApp.removePullServiceManager();
						new PushServiceUtil().startPNService(context, (FyApplication) context.getApplicationContext());
					}
					// 重置IM账号，再开始同步
					mApp.resetIMAccount();
					long opneid = Long.parseLong(mApp.getUser_2().getOpenid());
					ImSyncManager.getInstance(opneid).startSyncTask(SplashActivity.this);
				} else {
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.text_auto_login_failed);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().login(mApp.getUsername(), mApp.getPassword(), true);
		}

		@Override
		protected void onPostExecute(Object result) {
			// A login taking 800 ms delays navigation by a further 1200 ms; one taking 2500 ms
			// navigates at once.
			super.onPostExecute(result);
			// 计算任务执行所消耗的时间
			long taskDuratioin = System.currentTimeMillis() - taskStart;
			if (taskDuratioin < loadduration) {
				handler.sendEmptyMessageDelayed(0, loadduration - taskDuratioin);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}
}
