/*
 * Creates or reuses the application's single PullServiceManager, gives it an account based on the
 * device id, starts it, and stores it back on FyApplication so that removePullServiceManager can
 * stop it later. Callers that want a fresh connection call removePullServiceManager first, which
 * forces the create branch. getPullAccount builds the account for one of three identity types.
 */
package com.selnorio.client.apn;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.rick.apn.client.Constants;
import cn.rick.apn.client.PullAccount;
import cn.rick.apn.client.PullConfiguration;
import cn.rick.apn.client.PullServiceManager;
import cn.rick.core.constant.CorePreferences;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;

public class PushServiceUtil {

    public void startPNService(Context context,FyApplication app) {
        try {
            PullServiceManager serviceManager;
            // A new manager sends notification taps to APNActivity, uses ic_notify as its icon,
            // and reads the host and port from system properties; the port falls back to 5222
            // through Integer.getInteger.
            if (app.getPullServiceManager() == null) {
                serviceManager = new PullServiceManager(
                        context,
                        new PullConfiguration("com.selnorio.apn.client.client_notification_service", CorePreferences
                                .getInstance(context)
                                .getCoreConfig()
                                .getAppTag(), APNActivity.class
                                .getName(), null, R.drawable.ic_notify,
                                "1234567890", System.getProperty("selnorio.push.host", "push.example"),
                                Integer.getInteger("selnorio.push.port", 5222)));
            } else {
                // Reusing the manager keeps one per application; its account and notification
                // flags are applied again below on every call.
                serviceManager = app.getPullServiceManager();
            }

            // 以IMEI作为用户帐号
            PullAccount initAaccount = getPullAccount(context, app, 1);
            serviceManager.setAccount(initAaccount);
            serviceManager.startService();

            // 设置不广播通知
            serviceManager.setNotificationBroadCastenable(false);

            // 设置通知可用[如果设为false，则push服务只推送消息，而不弹出通知，如果设为true，则为正常情况，既有推送，也有通知展示]
            serviceManager.setNotificationEnable(true);

            // 每次启动都重新设置一下
            app.setPullServiceManager(serviceManager);
            CorePreferences.DEBUG("Login:startPullService");
        } catch (Exception e) {
            // Any failure is only printed, so callers get no signal that the service did not
            // start.
            e.printStackTrace();
        }

    }

    /**
     * 重新设置推送帐号
     */
    @SuppressWarnings("unused")
    private void resetPullAccountToPushServer(Context context,FyApplication app, int accountType) {
        PullAccount account = getPullAccount(context,app,accountType);
        Intent intent = new Intent();
        intent.setAction(Constants.getActionPullaccountChange(context));
        intent.putExtra("ACTION_PULLACCOUNT_FIELD_ACCOUNT", account);
        context.sendBroadcast(intent);
    }

    /**
     * Type 2 uses the SIM line number, or a fixed literal when that is null. Type 1 uses the
     * device id. Any other value uses the logged-in user's id, which requires getUser_2 to be
     * non-null.
     */
    private PullAccount getPullAccount(Context context,FyApplication app,int accountType) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PullAccount account = null;
        if (2 == accountType) {
            // 这个是手机号作为用户帐号
            String phoneNo = telManager.getLine1Number();
            if (phoneNo == null) {
                phoneNo = "13000000000";
            }
            account = new PullAccount(phoneNo, "123456", 2,CorePreferences
                    .getInstance(context)
                    .getCoreConfig()
                    .getAppTag());
        } else if (1 == accountType) {

            // 如果是IMEI作为使用用户唯一标示
            String deviceId = telManager.getDeviceId();
            account = new PullAccount(deviceId, "123456", 1,CorePreferences
                    .getInstance(context)
                    .getCoreConfig()
                    .getAppTag());
        } else {
            // 如果是applogin时的userid为唯一标识
            account = new PullAccount(app.getUser_2().getUserid(), "123456", 3,CorePreferences
                    .getInstance(context)
                    .getCoreConfig()
                    .getAppTag());
        }
        return account;
    }
}
