/*
 * Gathers the broadcast action strings and a few integer codes that the client's senders and
 * receivers share. A component broadcasts an intent carrying one of these strings, and only
 * receivers registered for that exact, case-sensitive literal get it, so both sides should
 * reference the constant rather than retype it. The first value is the platform's boot-completed
 * action; the rest are app-defined.
 */
package com.selnorio.client.constant;

public class ActionCode {

    /**
     * 开机启动
     */
    public static final String ACTION_SYS_BOOT = "android.intent.action.BOOT_COMPLETED";
    /**
     * 定时器发送的广播
     */
    public static final String ACTION_ALARM_BORADCAST = "com.selnorio.alarm";

    /**
     * 房源详情发生变化
     */
    public static final String ACTION_HOUSE_DETAIL_REFRESH = "com.selnorio.client.action.refresh_house_detail";
    /**
     * 客户详情发生变化
     */
    public static final String ACTION_CUSTOMER_DETAIL_REFRESH = "com.selnorio.client.action.refresh_customer_DETAIL";

    /**
     * 每日任务列表发生变化
     */
    public static final String ACTION_DAILY_LIST_REFRESH = "com.selnorio.client.action.refresh_daily_list";

    /**
     * 客户列表发生变化
     */
    public static final String ACTION_CUSTOMER_REFRESH = "com.selnorio.client.action.refresh_customer";

    /**
     * 动态列表发生变化
     */
    public static final String ACTION_TREND_REFRESH = "com.selnorio.client.action.refresh_trend";


    public static final String ACTION_CARD_LIST_REFRESH = "com.selnorio.client.action.refresh_card_list";
    /**
     * 提醒列表发生变化
     */
    public static final String ACTION_ALARM_LIST_REFRESH = "com.selnorio.client.action.refresh_alarm_detail";

    /**
     * 个人信息变化
     */
    public static final String ACTION_USER_REFRESH = "com.selnorio.client.action.refresh_user";


    /**
     * Unlike most actions here, this one and the three IM actions below do not use the
     * "com.selnorio.client.action." prefix. Receivers must use the literal string.
     */
    public static final String ACTION_USER_LOGOUT_REFRESH = "com.selnorio.action.refresh_user.logout.client";

    /**
     * tab菜单变化
     */
    public static final String ACTION_CHANGE_TAB = "com.selnorio.client.action.CHANGE_TAB";

    /**
     * 注册成功
     */
    public static final String ACTION_REG_SUCCESS = "com.selnorio.client.action.reg_success";

    /**
     * 切换城市
     */
    public static final String ACTION_CHANGE_CITY = "com.selnorio.client.action.CHANGE_CITY";

    /**
     * An int, not an action string, so it cannot go into an intent filter; the photo codes below
     * keep clear of its value 1.
     */
    public static final int OPEN_GPS = 1; //打开GPS

    /**
     * These three end in a trailing segment, ".client" on the sync action and ".sell" on the two
     * refresh actions, and that segment is part of the literal a receiver must register for.
     */
    public static final String ACTION_IM_SYNC_TASK_COMPLETE = "com.selnorio.action.im_sync_task_complete.client";
    public static final String ACTION_IM_USER_REFRESH = "com.selnorio.action.refresh_im_user.sell";
    public static final String ACTION_IM_GROUP_REFRESH = "com.selnorio.action.refresh_im_group.sell";

    // ---------图片--------
    public static final int PHOTO_NONE = 0;
    /**
     * PHOTO_NONE is 0 and the other three run from 12 to 14, so no two photo codes are equal and
     * none equals OPEN_GPS.
     */
    public static final int PHOTO_CAMERA = 12; //拍照
    public static final int PHOTO_ALBUM = 13;
    public static final int PHOTO_RESULT = 14;

    /**
     * 隐藏tab菜单
     */
    public static final String ACTION_HIDE_TAB = "com.selnorio.client.action.hide_tab";

}
