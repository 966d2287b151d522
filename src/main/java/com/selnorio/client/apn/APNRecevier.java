/*
 * Restarts the push service on every broadcast it receives, but only when push is enabled and a
 * user is logged in. On a connectivity change the existing manager is stopped and dropped first,
 * so startPNService builds a fresh one. All errors are logged and swallowed.
 */
package com.selnorio.client.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.rick.core.constant.CorePreferences;

import com.selnorio.client.application.FyApplication;

public class APNRecevier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CorePreferences.ERROR("action:" + intent.getAction());
        try {
            FyApplication mApplicaiton = (FyApplication) context.getApplicationContext();
            boolean flag = mApplicaiton.isEnablePushNotification();
            if (flag && mApplicaiton.getUser_2() != null) {
                PushServiceUtil pushServiceUtil = new PushServiceUtil();
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    mApplicaiton.removePullServiceManager();
                }
                pushServiceUtil.startPNService(context,(FyApplication) context.getApplicationContext());
            }
        } catch (Exception e) {
            CorePreferences.ERROR(e);
        }
    }

}
