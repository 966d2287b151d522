/*
 * Shows a logo slide-in when the window first gains focus and, when stored credentials exist, runs
 * a login in the background at the same time. Both paths end by posting a message to handler,
 * which opens the city chooser when isFirst and isFirstVersion are both set, or the menu
 * otherwise, then restarts the push service if it is enabled and finishes this screen. Without
 * auto-login the end of the animation posts the message. With auto-login only LoginTask posts it,
 * and never sooner than loadduration after the task was created, so the splash stays up at least
 * that long.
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
import com.selnorio.client.ui.im.task.ImSyncManager;
import com.selnorio.client.ui.user.CityChangeActivity;

public class SplashActivity1bak extends BaseCommonActivity {

    /**
     * Milliseconds; it sets both the animation length and the minimum splash time, measured from
     * when LoginTask is created.
     */
    private long loadduration = 3000;
    private int screenH;
    private int lenth;
    private ImageView logoView;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A delayed message from LoginTask can arrive after this screen is already finishing,
            // and this check prevents a second navigation.
            if (!SplashActivity1bak.this.isFinishing()) {
                // Both first-run flags are cleared before navigating, so later launches go
                // straight to the menu.
                if (mApplication.isFirst() && mApplication.isFirstVersion()) {
                    // 先引导用户选择城市
                    mApplication.setIsFirst(false);
                    mApplication.setIsFirstVersion(false);
                    Intent intent = new Intent(SplashActivity1bak.this, CityChangeActivity.class);
                    intent.putExtra("isFirst", 1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity1bak.this, MenuActivity.class);
                    startActivity(intent);
                }
                // Uses mApp, which is only assigned in initData, so this message must not be
                // handled before initData has run.
                if (mApp.isEnablePushNotification()) {
                    // 开启推送服务 
                    mApp.removePullServiceManager();
                    new PushServiceUtil().startPNService(SplashActivity1bak.this, mApp);
                }
                finish();
            }
        };
    };

    private FyApplication mApp;
    private boolean loadingStarted;

    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash1bak);
        screenH = mApplication.getScreenHeight();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 动画只在第一次获得焦点时开始
        if (hasFocus && !loadingStarted) {
            // The flag is set before starting, so later focus gains, such as after a dialog
            // closes, do not restart the animation.
            loadingStarted = true;
            startLoading();
        }
    }

    @Override
    protected void initView() {
        mApplication.setIS_RESTART_OF_MEM_LOW();
        logoView = (ImageView) findViewById(R.id.logo);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) logoView.getLayoutParams();
        lenth = lp.topMargin;
    }

    @Override
    protected void initData() {
        mApp = (FyApplication) mApplication;
        // 自动登录，登录成功后启动推送服务和IM服务
        if (mApp.canAutoLogin()) {
            new LoginTask(this).execute();
        }
    }

    private void startLoading() {
        // The Y offsets are relative to the logo's laid-out position: with screenH 1920 the logo
        // moves from 960 px below that position up to 480 px below it, overshooting slightly
        // before it settles.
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
            public void onAnimationEnd(Animation arg0) {
                // 去掉动画的变化，把logo固定在动画结束的位置
                logoView.clearAnimation();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) logoView.getLayoutParams();
                // clearAnimation drops the animated offset, so the top margin is set to screenH /
                // 4, the animation's end offset.
                lp.topMargin = screenH / 4;
                logoView.setLayoutParams(lp);
                // With auto-login, navigation is left to LoginTask.onPostExecute so that this
                // screen waits for the login to finish.
                if (!mApp.canAutoLogin()) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        logoView.startAnimation(animation);
    }

    /**
     * Runs the login in the background. On success it stores the user and starts push and IM, on
     * failure it shows a toast, and onPostExecute schedules navigation whatever the result.
     */
    class LoginTask extends CommonAsyncTask<LoginResultInfo> {
        private long taskStart = 0;

        public LoginTask(Context context) {
            super(context);
            taskStart = System.currentTimeMillis();
        }

        public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            return mApp.getApi().login(mApp.getUsername(), mApp.getPassword(), true);
        };

        @Override
        public void onAfterDoInBackgroup(LoginResultInfo r) {
            if (r != null) {
                // A result code of 1 means success; any other code shows the server's message.
                if (1 == r.getResult()) {
                    mApp.setUser(r.getData());

                    // 启动推送服务
                    if (mApp.isEnablePushNotification()) {
                        mApp.removePullServiceManager();
                        new PushServiceUtil().startPNService(context, (FyApplication) context.getApplicationContext());
                    }
                    // 启动IM任务,先断开可能已经连接的账户
                    mApp.resetIMAccount();
                    // getOpenid must hold a decimal long here, or parseLong throws; the value keys
                    // the IM sync manager.
                    long opneid = Long.parseLong(mApp.getUser_2().getOpenid());
                    ImSyncManager.getInstance(opneid).startSyncTask(SplashActivity1bak.this);
                } else {
                    ActivityUtil.showToast(context, r.getMsg());
                }
            } else {
                ActivityUtil.showToast(context, R.string.text_auto_login_failed);
            }
        };

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            long taskDuratioin = System.currentTimeMillis() - taskStart;
            // Pads the wait up to the minimum time: a login that takes 1200 ms delays the message
            // by 3000 - 1200 = 1800 ms, while one that takes 3500 ms sends it at once.
            if (taskDuratioin < loadduration) {
                handler.sendEmptyMessageDelayed(0, loadduration - taskDuratioin);
            } else {
                handler.sendEmptyMessage(0);
            }
        };
    }
}
