/*
 * Routes a tapped push notification without showing any UI of its own. It reads the
 * NotificationData extra, parses its URI as JSON, and opens a web page, a house detail screen or
 * the menu, then always finishes.
 */
package com.selnorio.client.apn;

import android.content.Intent;
import android.os.Bundle;

import cn.rick.apn.client.dto.NotificationData;
import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.client.MenuActivity;
import com.selnorio.client.ui.house.HouseDetailActvity;
import com.selnorio.client.ui.web.CommonWebActivity;

import org.json.JSONObject;

public class APNActivity extends BaseCommonActivity {

    /**
     * JSON keys in the notification payload: the type code, and the object it refers to, which is
     * either a URL or a house id.
     */
    public static final String APN_TYPE = "t";
    public static final String APN_OBJECT = "o";
    // 链接类型，打开URL
    public static final String TYPE_LINK = "l";
    // 项目类型，打开楼盘详情
    public static final String TYPE_PROJECT = "p";

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        NotificationData data = (NotificationData) getIntent().getSerializableExtra("NOTIFICATION_DATA");
        try {
            JSONObject json = new JSONObject(data.getUri());
            String type = json.getString(APN_TYPE);
            String object = json.getString(APN_OBJECT);
            // Type codes match without regard to case; an unknown type opens the menu.
            if (TYPE_LINK.equalsIgnoreCase(type)) {
                Intent intent = new Intent(this, CommonWebActivity.class);
                intent.putExtra(CommonWebActivity.INTENT_URL, object);
                startActivity(intent);
            } else if (TYPE_PROJECT.equalsIgnoreCase(type)) {
                Intent intent = new Intent(this, HouseDetailActvity.class);
                intent.putExtra("id", object);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, MenuActivity.class));
            }
        } catch (Exception e) {
            // Reached on a missing extra, malformed JSON or a missing key. The menu is opened only
            // when it is not already in the foreground.
            CorePreferences.ERROR(e);
            if (!ActivityUtil.isAppOnForeground(this, MenuActivity.class.getName())) {
                startActivity(new Intent(this, MenuActivity.class));
            }
        } finally {
            // Runs on every path, so this screen never stays in the back stack.
            finish();
        }

    }

}
