/*
 * Builds each row of the group-house list: image, name, an optional sell status, the discount and
 * a sign-up count, plus join and appointment buttons. Rows are recycled through a ViewHolder kept
 * in the view's tag, so each getView call sets the per-item text, visibility and listeners again.
 * The join button checks the application user and either opens LoginActivity or runs
 * JoinGroupTask. The from value, set only by the two-argument constructor, hides the button row
 * for the user's own groups.
 */
package com.selnorio.client.ui.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.client.LoginActivity;
import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.House;
import com.selnorio.client.model.User;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.tools.CustomToastUtil;
import com.selnorio.client.ui.appoint.AppointLookEditActivity;
import com.selnorio.client.ui.group.GroupListActivity;
import com.selnorio.client.ui.house.HouseDetailActvity;

public class GroupAdapter extends BaseCacheListAdapter<House> {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Stays 0 with the one-argument constructor, which matches the general-list mode.
	 */
	private int from;

	public GroupAdapter(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	public GroupAdapter(Context context, int from) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.from = from;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group, null);

			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.text_sellstatus = (TextView) convertView
					.findViewById(R.id.text_sellstatus);
			holder.text_discount = (TextView) convertView
					.findViewById(R.id.text_discount);
			holder.text_sign_num = (TextView) convertView
					.findViewById(R.id.text_sign_num);
			holder.bt_group = convertView.findViewById(R.id.bt_group);
			holder.bt_appoint = convertView.findViewById(R.id.bt_appoint);
			holder.btns = convertView.findViewById(R.id.btns);
			// Setting this only when a row is inflated is enough because from is fixed after
			// construction, so a recycled row already has the right visibility.
			if(from == GroupListActivity.FROM_TYPE_GROUP_MINE){
				holder.btns.setVisibility(View.GONE);
			}else{
				holder.btns.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final House grouphouse = this.getItem(pos);

		setCacheImage(holder.imageView, grouphouse.getPic(),
				R.drawable.icon_house_default, 1);
		holder.tv_name.setText(grouphouse.getName());
		// A null or empty sell status hides the label. The else branch must show it again because
		// a recycled row may have hidden it.
		if (TextUtils.isEmpty(grouphouse.getSellstatus())) {
			holder.text_sellstatus.setVisibility(View.GONE);
		} else {
			holder.text_sellstatus.setVisibility(View.VISIBLE);
			holder.text_sellstatus.setText(grouphouse.getSellstatus());
		}
		holder.text_discount.setText(grouphouse.getDiscount());
		// Built as HTML so that only the count shows in red; a group_num of 12 gives the fixed
		// prefix, then 12 in red, then the fixed suffix.
		holder.text_sign_num
				.setText(Html.fromHtml("已有<font color='red'>"
						+ grouphouse.getGroup_num() + "</font>人报名"));
		holder.bt_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = ((FyApplication) context.getApplicationContext())
						.getUser_2();
				if (user == null) {
					needLogin();
				} else {
					new JoinGroupTask(context, grouphouse).execute();
				}
			}
		});
		// The appointment button shows only when reserve_status is 1. Both branches set visibility
		// because rows are recycled.
		if (grouphouse.getReserve_status() == 1) {
			holder.bt_appoint.setVisibility(View.VISIBLE);
			holder.bt_appoint.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = ((FyApplication) context
							.getApplicationContext()).getUser_2();
					if (user == null) {
						needLogin();
					} else {
						Intent intent = new Intent(context,
								AppointLookEditActivity.class);
						// The whole House goes under "house", so House must be Parcelable or
						// Serializable for putExtra to accept it.
						intent.putExtra("house", grouphouse);
						context.startActivity(intent);
					}
				}
			});
		} else {
			holder.bt_appoint.setVisibility(View.GONE);
		}

		// A click on the row opens the house detail by pid under "id", as the activity's item
		// click does.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HouseDetailActvity.class);
				intent.putExtra("id", grouphouse.getPid());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView tv_name, text_discount, text_sellstatus, text_sign_num;
		View bt_group, bt_appoint, btns;

	}

	/**
	 * 需要登录
	 */
	private void needLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);

	}

	/**
	 * Sends the join request while showing the loading text. A result of 1 shows the join success
	 * toast, other results show the server's message, and null shows msg_load_error.
	 */
	class JoinGroupTask extends FYAsyncTask<CommonResultInfo> {

		private House grouphouse;

		public JoinGroupTask(Context context, House grouphouse) {
			super(context, R.string.text_loading);

			this.grouphouse = grouphouse;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo v) {
			if (v != null) {
				if (v.getResult() == 1) {
					CustomToastUtil.showJoinGroupSuccToast(context, 1);
				} else {
					ActivityUtil.showToast(context, v.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}

		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// The user is read again when the request runs, and its mobile is sent along with the
			// house pid.
			User user = ((FyApplication) context.getApplicationContext())
					.getUser_2();
			return ((FyApplication) mApplication).getApi().makeHouseGroup(
					grouphouse.getPid(), user.getMobile());
		}

	}

}
