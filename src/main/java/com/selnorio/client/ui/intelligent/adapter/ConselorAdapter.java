/*
 * Binds each Conselor item to a recycled row showing avatar, name, a rating bar, one line of tags
 * and a chat button. getView reuses a ViewHolder stored in the row's tag, sizes the two halves of
 * the rating bar from getJudge, and hands tag layout to setTags, which builds chips through
 * createTextView and keeps only those that fit. The chat button checks the logged-in user held by
 * FyApplication. Without one it opens the login screen, for a friend it opens the IM chat, and
 * otherwise it starts a friend request carrying interest_desc.
 */
package com.selnorio.client.ui.intelligent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.ViewUtil;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.client.LoginActivity;
import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.Conselor;
import com.selnorio.client.model.User;
import com.selnorio.client.ui.im.IMActivity;
import com.selnorio.client.ui.im.task.ApplyFriendTask;

public class ConselorAdapter extends BaseCacheListAdapter<Conselor> {

    private LayoutInflater inflater;
    private Context context;
    private FyApplication mApp;
    private String from;
    /**
     * Sent with every friend request started from a row; the click listener reads it at click
     * time, so a new value also applies to rows already on screen.
     */
    private String interest_desc;

    public ConselorAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        mApp = (FyApplication) inflater.getContext().getApplicationContext();
    }

    public ConselorAdapter(Context context, String from) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.from = from;
        mApp = (FyApplication) inflater.getContext().getApplicationContext();
    }

    public void setInterest_desc(String interest_desc) {
        this.interest_desc = interest_desc;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        ViewHolder holder = null;
        // A null view means there is no row to recycle, so one is inflated and its child lookups
        // are cached in a ViewHolder on the view's tag. Otherwise the cached holder is reused, so
        // every field below must be reset for the new item.
        if (view == null) {
            view = inflater.inflate(R.layout.item_conselor, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.btn_chat = (ImageView) view.findViewById(R.id.btn_chat);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.view_progress = view.findViewById(R.id.view_progress);
            holder.view_progress_unfinished = view
                    .findViewById(R.id.view_progress_unfinished);
            holder.view_tag_list = (LinearLayout) view
                    .findViewById(R.id.view_tag_list);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Conselor bean = this.getItem(pos);
        setCacheImage(holder.imageView, bean.getAvatar(),
                R.drawable.img_conselor, 1);
        holder.tv_name.setText(bean.getName());
        ViewGroup.LayoutParams layoutParmas = holder.view_progress.getLayoutParams();
        // getJudge is treated as a percentage of a 56.5 dp track: the filled part gets judge/100
        // of it and the unfinished part the remainder, so the two always add up to the full track.
        // For example, judge 80 with the track at 113 px gives 90 px filled and 23 px unfinished.
        float f = (float) bean.getJudge() * 1.0f / 100f;
        int progress = (int) (ViewUtil.dip2pix(
                ((FyApplication) inflater.getContext().getApplicationContext())
                        .getMetrics(), 56.5f) * f);
        layoutParmas.width = progress;
        ViewGroup.LayoutParams layoutParmas2 = holder.view_progress_unfinished
                .getLayoutParams();
        layoutParmas2.width = ViewUtil.dip2pix(
                ((FyApplication) inflater.getContext().getApplicationContext())
                        .getMetrics(), 56.5f) - progress;
        // Rows without tags hide the container, and setTags clears it before filling, so a
        // recycled row never keeps another item's tags.
        if (!TextUtils.isEmpty(bean.getTag_list())) {
            holder.view_tag_list.setVisibility(View.VISIBLE);
            setTags(holder, bean);
        } else {
            holder.view_tag_list.setVisibility(View.GONE);
        }
        holder.btn_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = ((FyApplication) context.getApplicationContext())
                        .getUser_2();
                if (user == null) {
                    needLogin();
                } else {
                    if (bean.getU_isfriend() == 1) {// 如果是好友直接进入聊天窗口
                        // The friend is looked up in the local IM database by its openid and the
                        // current pull account's username, both parsed as long, so openid must be
                        // a decimal number. If no record is found the click does nothing.
                        UserDto userDto = IMDBService.getDBService(context)
                                .getUserByOpenid(
                                        Long.parseLong(bean.getOpenid()),
                                        Long.valueOf(IMManager
                                                .getIMManager()
                                                .getPullAccount().getUsername()));
                        if (userDto != null) {
                            Intent intent = new Intent(context,
                                    IMActivity.class);
                            IMInfoDto imInfo = new IMInfoDto(false, userDto,
                                    null);
                            intent.putExtra("INTENT_IM_INO", imInfo);
                            context.startActivity(intent);
                        }
                    } else {// 非好友申请加好友
                        ApplyFriendTask applyFriendTask = new ApplyFriendTask(
                                context, bean.getOpenid(), interest_desc, null);
                        applyFriendTask.execute();
                    }
                }
            }
        });
        return view;
    }

    private void needLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Lays the ';'-separated tag list into a single horizontal line inside view_tag_list. Each tag
     * is measured, its right margin is added to a running total, and the tag is added only while
     * that total stays below the available width. Because the total only grows, the first tag that
     * overflows and every tag after it are dropped rather than wrapped. For example, with 200 px
     * available and tags 80, 90 and 40 px wide, the first two fit (170) and the third (210) is
     * left out.
     */
    private void setTags(ViewHolder holder, Conselor conselor) {
        String[] fs = conselor.getTag_list().split(";");
        // Recycled rows still hold the previous item's tag line, so it is removed before a new one
        // is built.
        holder.view_tag_list.removeAllViews();
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.btn_chat);
        int dwidth = drawable.getIntrinsicWidth();
        int reight = 103;
        // Available width is the screen width minus the button width, already in pixels, and
        // (103 + 10) dp.
        int layout_width = mApp.getScreenWidth() - dwidth
                - ViewUtil
                        .dip2pix(mApp.getMetrics(), reight + 10);
        int w = 0;
        int margin = ViewUtil.dip2pix(mApp.getMetrics(), 8);
        int padding = ViewUtil.dip2pix(mApp.getMetrics(), 5);
        LinearLayout tempLinerLayout = new LinearLayout(context);
        tempLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.view_tag_list.addView(tempLinerLayout, layoutParams);
        for (int i = 0; i < fs.length; i++) {
            String s = fs[i];
            TextView tv = createTextView(s, margin);
            ViewUtil.measureView(tv);
            int mw = tv.getMeasuredWidth() + margin;
            w += mw;
            if (w < layout_width) {
                tempLinerLayout.addView(tv);
            }
        }
    }

    /**
     * Builds one tag chip. The margin passed in becomes its right margin and is the same value
     * setTags adds per tag, so the summed widths match the spacing that is laid out.
     */
    private TextView createTextView(String text, int margin) {
        TextView textView = new TextView(context);
        textView.setTextAppearance(context, R.style.font12_title_select);
        textView.setBackgroundResource(R.drawable.bg_feature);
        textView.setText(text);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = margin;
        textView.setLayoutParams(layoutParams);
        int padding = ViewUtil.dip2pix(mApp.getMetrics(), 5);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * Holds the row's child views so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView tv_name;
        View view_progress;
        View view_progress_unfinished;
        LinearLayout view_tag_list;
        ImageView btn_chat;
    }
}
