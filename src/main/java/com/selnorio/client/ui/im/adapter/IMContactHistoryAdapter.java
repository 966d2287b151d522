/*
 * Fills the recent-conversation list. Each row shows an avatar, a name, a preview of the last
 * message, the time and an unread badge. Which style and avatar a row gets depends on whether it
 * is a group and on the user's type: non-group type 1 and type 2 rows get a white background, the
 * select title style and a system default avatar. Non-group type 2 rows show the remark name and
 * no time, and show the preview only while there are unread messages.
 */
package com.selnorio.client.ui.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.TimeUtil;
import cn.rick.im.client.dto.IMContactHistoryModel;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.util.SmileyParser;

import com.selnorio.client.R;
import com.selnorio.client.ui.im.face.FaceManager;

public class IMContactHistoryAdapter extends
		BaseCacheListAdapter<IMContactHistoryModel> {
	private LayoutInflater inflater;
	private int maxW;
	private int maxH;
	/**
	 * Emoticons in previews are drawn at 90% of the default face size; for example, 40x40 becomes
	 * 36x36, with int casts truncating.
	 */
	private float scale=0.9f;
	private int[] maxWH;
	public IMContactHistoryAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		maxWH = FaceManager.getInstance(context).getDefaultFaceWH(context);
		maxW = (int)(maxWH[0]*scale);
		maxH = (int)(maxWH[1]*scale);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_im_contact, null);
			holder = new ViewHolder();
			holder.layout_root = convertView.findViewById(R.id.layout_root);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_msg_count = (TextView) convertView
					.findViewById(R.id.tv_msg_count);
			holder.headImage=(ImageView) convertView.findViewById(R.id.head);
			holder.layout_message=convertView.findViewById(R.id.layout_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		IMContactHistoryModel m = getItem(position);
		//初始化状态
		holder.layout_message.setVisibility(View.VISIBLE);
		
		
		// For group rows, short-circuit evaluation stops before getUserDto is called here and in
		// the next condition. Branch order is non-group type 1 first, then groups or any type
		// other than 2, then non-group type 2.
		if(!m.isGroup() && m.getUserDto().getType()==1){
			holder.layout_root.setBackgroundResource(R.color.white);
			holder.tv_name.setTextAppearance(context, R.style.font16_title_select);
			setCacheImage(holder.headImage, m.getUserDto().getFace(),
					 R.drawable.header_sys2_default,4);
		}else if (m.isGroup() || m.getUserDto().getType()!=2) {
			holder.layout_root.setBackgroundResource(android.R.color.transparent);
			holder.tv_name.setTextAppearance(context, R.style.font16_title_d);
			setCacheImage(holder.headImage, m.isGroup() ? m.getGroupInfo().getFace() : m.getUserDto().getFace(),
					 m.isGroup()?R.drawable.header_group_default:R.drawable.img_conselor,4);
		}else{
			holder.layout_root.setBackgroundResource(R.color.white);
			holder.tv_name.setTextAppearance(context, R.style.font16_title_select);
			setCacheImage(holder.headImage, m.getUserDto().getFace(),
					 R.drawable.header_sys1_default,4);
		}
		// Groups and non-type-2 users always show their name, time and preview; type 2 users go to
		// the else branch.
		if(m.isGroup()||m.getUserDto().getType()!=2){
			holder.tv_name.setText(m.isGroup()?m.getGroupInfo().getGroupname():
				m.getUserDto().getShowName());
			holder.tv_time.setText(TimeUtil.toDateWithFormat(m.getLastMessage().getStarttime()/1000, "MM-dd HH:mm"));
			MessageDto msg = m.getLastMessage();
			// Type codes map 0 to text and 1 to 4 to the labels image, voice, business card and
			// subscription.
			if (msg.getType() == 0) {
				// Empty text is set as it is; non-empty text goes through SmileyParser, which
				// turns emoticon codes into images bounded by maxW by maxH.
				holder.tv_msg.setText(TextUtils.isEmpty(m.getLastMessage()
						.getMessage()) ? m.getLastMessage().getMessage()
						: SmileyParser.getInstance(context).strToSmiley(
								m.getLastMessage().getMessage(),scale,maxW,maxH));
			} else if (msg.getType() == 1) {
				holder.tv_msg.setText("[图片]");
			} else if (msg.getType() == 2) {
				holder.tv_msg.setText("[语音]");
			} else if (msg.getType() == 3) {
				holder.tv_msg.setText("[名片]");
			} else if (msg.getType() == 4) {
				holder.tv_msg.setText("[订阅信息]");
			}
		}else{
			
			// Type 2 users are shown by remark name, and their message area appears only while
			// unread messages exist.
			holder.tv_name.setText(m.getUserDto().getRemarkname());
			
			if(m.getUnreadcount()>0){
				MessageDto msg = m.getLastMessage();
				if (msg.getType() == 0) {
					holder.tv_msg.setText(TextUtils.isEmpty(m.getLastMessage()
							.getMessage()) ? m.getLastMessage().getMessage()
							: SmileyParser.getInstance(context).strToSmiley(
									m.getLastMessage().getMessage(),scale,maxW,maxH));
				} else if (msg.getType() == 1) {
					holder.tv_msg.setText("[图片]");
				} else if (msg.getType() == 2) {
					holder.tv_msg.setText("[语音]");
				} else if (msg.getType() == 3) {
					holder.tv_msg.setText("[名片]");
				} else if (msg.getType() == 4) {
					holder.tv_msg.setText("[订阅信息]");
				}
			}else{
				holder.layout_message.setVisibility(View.GONE);
			}
			holder.tv_time.setText("");
		}
		
		// The badge caps at "9+": an unread count of 12 shows "9+" and 9 shows "9"; zero hides the
		// badge.
		if(m.getUnreadcount()>0){
			holder.tv_msg_count.setVisibility(View.VISIBLE);
			holder.tv_msg_count.setText(m.getUnreadcount()>9?"9+":m.getUnreadcount()+"");
		}else{
			holder.tv_msg_count.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	class ViewHolder {
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_msg;
		private TextView tv_msg_count;
		private ImageView headImage;
		private View layout_message;
		private View layout_root;
	}

}
