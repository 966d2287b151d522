/*
 * Renders each chat message as one list row and picks one of four looks for it: a block of link
 * cards for type 4, a centred notice for subject "1", a right-hand bubble when the sender equals
 * the logged-in account, or a left-hand bubble for anyone else. getView reuses a ViewHolder on
 * recycled rows, so each branch resets the visibility, text and listeners it relies on. Own
 * messages also show their send state, and a failed one can be handed back to sendHandler. Sender
 * details come from getUserInfo, which fills the users list. A time header appears on the first
 * row, or when a row is far enough from the row above it.
 */
package com.selnorio.client.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.util.store.IOUtil;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.dto.UserDto;
import cn.rick.im.client.util.MediaUtil;
import cn.rick.im.client.util.SmileyParser;
import cn.rick.updown.download.DFile;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.ui.conselor.ConselorDetailActivity;
import com.selnorio.client.ui.im.ImageFullScreenActivity;
import com.selnorio.client.ui.web.CommonWebActivity;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 会话界面消息
 * 
 * */
public class MessageAdapter extends BaseCacheListAdapter<MessageDto> {
	private LayoutInflater inflater;
	/**
	 * When true, incoming rows show the sender's display name above the bubble, if the sender
	 * could be resolved.
	 */
	private boolean isGroup = false;
	/**
	 * Receives a Message whose obj is the failed MessageDto when the user taps the retry icon of
	 * an own message.
	 */
	private Handler sendHandler;
	private FyApplication mApp;
	/**
	 * Filled by getUserInfo with users found in the database. Nothing in this adapter removes
	 * entries, so each sender is looked up in the database only once.
	 */
	private List<UserDto> users;  
	/**
	 * Username of the pull account. It is compared with each message's fromuser to decide whether
	 * a row is drawn as one of our own messages.
	 */
	private String me;
	/**
	 * Numeric form of me, passed to the database lookup in getUserInfo.
	 */
	private long meLong;
	private Random random;
	/**
	 * Target size for image thumbnails: a quarter of the screen width, at a 4:3 ratio. For
	 * example, a 1080 pixel screen gives imgW 270 and imgH (int)(270/4*3) = 202.
	 */
	private int imgW, imgH;
	/**
	 * Size of the first link card: the screen width less ViewUtil.dip2pix of 60, and half that for
	 * the height. If dip2pix gives 180 on a 1080 pixel screen, this is 900 by 450.
	 */
	private int wapImgW, wapImgH;
	
	/**
	 * Sizes are computed once from the screen, so rows keep them after later changes. Long.valueOf
	 * throws NumberFormatException unless the pull account's username is numeric, so the adapter
	 * cannot be built for an account with a non-numeric name.
	 */
	public MessageAdapter(Context context, Handler sendHandler, boolean isGroup) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.random = new Random();
		imgW = application.getScreenWidth()/4;
		imgH = (int) (imgW/4f*3f);
		
		wapImgW = application.getScreenWidth()-ViewUtil.dip2pix(application.getMetrics(), 60);
		wapImgH = wapImgW/2;
		
		this.sendHandler = sendHandler;
		this.isGroup = isGroup;
		users = new ArrayList<UserDto>();
		mApp = ((FyApplication)application);
		me = IMManager.getIMManager().getPullAccount().getUsername();
		meLong = Long.valueOf(me);
	}
	
	/**
	 * An empty or null url clears the listener, so a recycled card cannot keep opening the
	 * previous message's link. Otherwise a tap opens CommonWebActivity with the url under
	 * INTENT_URL.
	 */
	private void setWapClick(View layout, final String url){
		if(TextUtils.isEmpty(url)){
			layout.setOnClickListener(null);
		}else{
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CommonWebActivity.class);
					intent.putExtra(CommonWebActivity.INTENT_URL, url);
					context.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Shows the second card from index 1 of the array, reading its pic, title and url. Any
	 * exception thrown here is caught in getView, which then hides the whole card block.
	 */
	private void setWap2(ViewHolder holder,JSONArray resultArr) throws JSONException{
		holder.layout_wap2.setVisibility(View.VISIBLE);
		setCacheImage(holder.iv_wap2,resultArr.getJSONObject(1).getString("pic"), R.drawable.im_head_bg,-1);
		holder.tv_wap2.setText(resultArr.getJSONObject(1).getString("title"));
		setWapClick(holder.layout_wap2, resultArr.getJSONObject(1).getString("url"));
	}
	
	/**
	 * Same as setWap2, but for the third card at index 2.
	 */
	private void setWap3(ViewHolder holder,JSONArray resultArr) throws JSONException{
		holder.layout_wap3.setVisibility(View.VISIBLE);
		setCacheImage(holder.iv_wap3,resultArr.getJSONObject(2).getString("pic"), R.drawable.im_head_bg,-1);
		holder.tv_wap3.setText(resultArr.getJSONObject(2).getString("title"));
		setWapClick(holder.layout_wap3, resultArr.getJSONObject(2).getString("url"));
	}
	
	/**
	 * Same as setWap2, but for the fourth card at index 3.
	 */
	private void setWap4(ViewHolder holder,JSONArray resultArr) throws JSONException{
		holder.layout_wap4.setVisibility(View.VISIBLE);
		setCacheImage(holder.iv_wap4,resultArr.getJSONObject(3).getString("pic"), R.drawable.im_head_bg,-1);
		holder.tv_wap4.setText(resultArr.getJSONObject(3).getString("title"));
		setWapClick(holder.layout_wap4, resultArr.getJSONObject(3).getString("url"));
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is inflated and are kept in the tag. Recycled
		// rows reuse them with the previous message's state still set, which is why every branch
		// below resets what it uses.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_list_im_message, null,
					false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.sysmsg = (TextView) convertView.findViewById(R.id.sysmsg);
			holder.from_layout = convertView.findViewById(R.id.from_layout);
			holder.tv_fromnickname = (TextView) convertView.findViewById(R.id.tv_fromnickname);

			holder.message_from = (TextView) convertView
					.findViewById(R.id.message_from);
			holder.img_from = (ImageView) convertView.findViewById(R.id.img_from);
			holder.head_from = (ImageView) convertView
					.findViewById(R.id.head_from);
			
			holder.layout_msg_from = convertView.findViewById(R.id.layout_msg_from);
			holder.layout_vcard_from = convertView.findViewById(R.id.layout_vcard_from);
			holder.iv_vcard_pic_from = (ImageView) convertView.findViewById(R.id.iv_vcard_pic_from);
			holder.tv_vcard_name_from = (TextView) convertView.findViewById(R.id.tv_vcard_name_from);
			holder.tv_vcard_position_from = (TextView) convertView.findViewById(R.id.tv_vcard_position_from);
			holder.tv_vcard_desc_from = (TextView) convertView.findViewById(R.id.tv_vcard_desc_from);
			

			holder.to_layout = convertView.findViewById(R.id.to_layout);
			holder.message_to = (TextView) convertView.findViewById(R.id.message_to);
			holder.img_to = (ImageView) convertView.findViewById(R.id.img_to);
			holder.head_to = (ImageView) convertView.findViewById(R.id.head_to);
			
			holder.layout_msg_to = convertView.findViewById(R.id.layout_msg_to);
			holder.layout_vcard_to = convertView.findViewById(R.id.layout_vcard_to);
			holder.iv_vcard_pic_to = (ImageView) convertView.findViewById(R.id.iv_vcard_pic_to);
			holder.tv_vcard_name_to = (TextView) convertView.findViewById(R.id.tv_vcard_name_to);
			holder.tv_vcard_position_to = (TextView) convertView.findViewById(R.id.tv_vcard_position_to);
			holder.tv_vcard_desc_to = (TextView) convertView.findViewById(R.id.tv_vcard_desc_to);

			holder.sendProgress = (ProgressBar) convertView.findViewById(R.id.sendProgress);
			holder.sendStatus = convertView.findViewById(R.id.sendStatus);
			
			holder.layout_wap = convertView.findViewById(R.id.layout_wap);
			holder.layout_wap1 = convertView.findViewById(R.id.layout_wap1);
			// The first card gets the computed height once, when the row is created. The height
			// then survives recycling.
			holder.layout_wap1.getLayoutParams().height = wapImgH;
			holder.layout_wap2 = convertView.findViewById(R.id.layout_wap2);
			holder.layout_wap3 = convertView.findViewById(R.id.layout_wap3);
			holder.layout_wap4 = convertView.findViewById(R.id.layout_wap4);
			
			holder.iv_wap1 = (ImageView) convertView.findViewById(R.id.iv_wap1);
			holder.iv_wap2 = (ImageView) convertView.findViewById(R.id.iv_wap2);
			holder.iv_wap3 = (ImageView) convertView.findViewById(R.id.iv_wap3);
			holder.iv_wap4 = (ImageView) convertView.findViewById(R.id.iv_wap4);
			holder.tv_wap1 = (TextView) convertView.findViewById(R.id.tv_wap1);
			holder.tv_wap2 = (TextView) convertView.findViewById(R.id.tv_wap2);
			holder.tv_wap3 = (TextView) convertView.findViewById(R.id.tv_wap3);
			holder.tv_wap4 = (TextView) convertView.findViewById(R.id.tv_wap4);
			


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MessageDto messageDto = getItem(position);
		// Hidden by default. Only the system-message branch shows it again.
		holder.sysmsg.setVisibility(View.GONE);
		// The type is checked before the subject and the sender, so a type 4 message renders as
		// cards whoever sent it.
		if(messageDto.getType()==4){ //wap
			holder.layout_wap.setVisibility(View.VISIBLE);
			holder.to_layout.setVisibility(View.GONE);
			holder.from_layout.setVisibility(View.GONE);
			try {
				// An unparsable message or empty array throws here or at index 0. The exception is
				// printed and the cards are hidden, so a recycled row shows none of its old cards.
				JSONArray resultArr = new JSONArray(messageDto.getMessage());
				setCacheImage(holder.iv_wap1,resultArr.getJSONObject(0).getString("pic"), R.drawable.im_head_bg,-1);
				holder.tv_wap1.setText(resultArr.getJSONObject(0).getString("title"));
				setWapClick(holder.layout_wap1, resultArr.getJSONObject(0).getString("url"));
				
				// Cards two to four are hidden and their clicks cleared before the length checks.
				// Without this, a row recycled from a longer card list would still show the old
				// extra cards.
				holder.layout_wap2.setVisibility(View.GONE);
				holder.layout_wap3.setVisibility(View.GONE);
				holder.layout_wap4.setVisibility(View.GONE);
				
				setWapClick(holder.layout_wap2, null);
				setWapClick(holder.layout_wap3, null);
				setWapClick(holder.layout_wap4, null);

				// The length checks add up: 2 shows card two, 3 shows cards two and three, and 4
				// shows all of them. Any other length, such as 1 or 5, matches no branch and only
				// the first card is shown.
				if(resultArr.length()==2){
					setWap2(holder,resultArr);
				}
				
				if(resultArr.length()==3){
					setWap2(holder,resultArr);
					setWap3(holder,resultArr);
				}
				
				if(resultArr.length()==4){
					setWap2(holder,resultArr);
					setWap3(holder,resultArr);
					setWap4(holder,resultArr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.layout_wap.setVisibility(View.GONE);
			}
		}else if ("1".equals(messageDto.getSubject())) {//系统消息
			holder.sysmsg.setText(messageDto.getMessage());
			holder.sysmsg.setVisibility(View.VISIBLE);
			holder.to_layout.setVisibility(View.GONE);
			holder.layout_wap.setVisibility(View.GONE);
			holder.from_layout.setVisibility(View.GONE);
		} else if (messageDto.getFromuser().equals(me)) {
			//from me
			if(!TextUtils.isEmpty(mApp.getUser_2().getAvatar())){
				setCacheImageWithoutDef(holder.head_to, mApp.getUser_2().getAvatar(), 4);
			}else{
				holder.head_to.setImageResource(R.drawable.head_default);
			}
			holder.head_to.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			holder.to_layout.setVisibility(View.VISIBLE);
			holder.from_layout.setVisibility(View.GONE);
			holder.layout_wap.setVisibility(View.GONE);
			// Text resets the clickability, listener and right-hand icon that a voice row may have
			// left behind. An empty message is shown unchanged, and anything else goes through
			// SmileyParser at scale 1.0.
			if (messageDto.getType() == 0) {
				/**
				 * 文字
				 */
				holder.message_to.setVisibility(View.VISIBLE);
				holder.message_to.setOnClickListener(null);
				holder.message_to.setClickable(false);
				holder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.layout_msg_to.setVisibility(View.VISIBLE);
				holder.img_to.setVisibility(View.GONE);
				holder.layout_vcard_to.setVisibility(View.GONE);
				holder.message_to.setText((TextUtils.isEmpty(messageDto.getMessage()) ? messageDto.getMessage()
						: SmileyParser.getInstance(context).strToSmiley(
								messageDto.getMessage(), 1.0f)));
			} else if (messageDto.getType() == 1) {
				/**
				 * 图片
				 */
				holder.layout_msg_to.setVisibility(View.VISIBLE);
				holder.img_to.setVisibility(View.VISIBLE);
				holder.message_to.setVisibility(View.GONE);
				holder.layout_vcard_to.setVisibility(View.GONE);
				setImageMessage(holder.img_to, messageDto.getMessage());
				holder.img_to.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ImageFullScreenActivity.class);
						intent.putExtra("data", messageDto.getMessage());
						context.startActivity(intent);
					}
				});
			} else if (messageDto.getType() == 2) {
				/**
				 * 语音
				 */
				holder.message_to.setClickable(true);
				holder.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatting_voice_playing_f3, 0);
				holder.message_to.setVisibility(View.VISIBLE);
				String path = messageDto.getMessage();
				int duration = Math.round(MediaUtil.getInstance().getDuration(messageDto.getMessage()) / 1000f);
				CorePreferences.ERROR("paht:"+path+",duration:"+duration);
				holder.message_to.setText(duration + "\"  ");
				holder.layout_msg_to.setVisibility(View.VISIBLE);
				holder.img_to.setVisibility(View.GONE);
				holder.layout_vcard_to.setVisibility(View.GONE);
				final ViewHolder holderCopy = holder;
				holder.message_to.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						holderCopy.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.anim.voice_palying_anim, 0);
						AnimationDrawable ad = (AnimationDrawable) holderCopy.message_to.getCompoundDrawables()[2];  
						ad.start(); 
						MediaUtil.getInstance().playVoice(messageDto.getMessage(), new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								holderCopy.message_to.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatting_voice_playing_f3, 0);
							}
						});
					}
				});
			} else if(messageDto.getType() == 3){
				/**
				 * 名片分享
				 */
				holder.layout_msg_to.setVisibility(View.GONE);
				holder.layout_vcard_to.setVisibility(View.VISIBLE);
				
				try {
					JSONObject json = new JSONObject(messageDto.getMessage());
					if(json.has("pic")){
						setCacheImage(holder.iv_vcard_pic_to, json.getString("pic"), R.drawable.im_head_bg, -1);
					}else{
						holder.iv_vcard_pic_to.setImageResource(R.drawable.im_head_bg);
					}
					if(json.has("name")){
						holder.tv_vcard_name_to.setText(json.getString("name"));
					}else{
						holder.tv_vcard_name_to.setText("");
					}
					
					if(json.has("position")){
						holder.tv_vcard_position_to.setText(json.getString("position"));
					}else{
						holder.tv_vcard_position_to.setText("");
					}
					
					if(json.has("desc")){
						holder.tv_vcard_desc_to.setText(json.getString("desc"));
					}else{
						holder.tv_vcard_desc_to.setText("");
					}
					
					holder.layout_vcard_to.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				} catch (Exception e) {
					CorePreferences.ERROR("",e);
				}
				
				
			}
			//发送状态
			if(messageDto.getStatus() == 11){
				holder.sendProgress.setVisibility(View.VISIBLE);
				holder.sendStatus.setVisibility(View.GONE);
				
			}else if(messageDto.getStatus() == 12){
				holder.sendStatus.setVisibility(View.VISIBLE);
				holder.sendStatus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.obj = messageDto;
						sendHandler.sendMessage(msg);
					}
				});
				holder.sendProgress.setVisibility(View.GONE);
			}else{
				holder.sendStatus.setVisibility(View.GONE);
				holder.sendProgress.setVisibility(View.GONE);
			}
		} else {
			//from else
			holder.from_layout.setVisibility(View.VISIBLE);
			holder.to_layout.setVisibility(View.GONE);
			holder.layout_wap.setVisibility(View.GONE);

			UserDto fromUser = getUserInfo(Long.parseLong(messageDto.getFromuser()));
			// When the sender is unknown or has no face URL, the counsellor placeholder is shown.
			if (null != fromUser && !TextUtils.isEmpty(fromUser.getFace())) {
				setCacheImageWithoutDef(holder.head_from, fromUser.getFace(), 4);
			} else {
				holder.head_from.setImageResource(R.drawable.img_conselor);
			}
			// Tapping the sender's head opens ConselorDetailActivity, passing the fromuser string
			// as intent_fopenid.
			holder.head_from.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ConselorDetailActivity.class);
					intent.putExtra("intent_fopenid", messageDto.getFromuser());
					context.startActivity(intent);
				}
			});
			
			if(isGroup && fromUser!=null){
				holder.tv_fromnickname.setVisibility(View.VISIBLE);
				holder.tv_fromnickname.setText(fromUser.getShowName());
			}else{
				holder.tv_fromnickname.setVisibility(View.GONE);
			}
			
			// Incoming text follows the same rules as outgoing text: empty text is shown
			// unchanged, and the click and icon state from voice rows is reset.
			if (messageDto.getType() == 0) {
				/**
				 * 文字
				 */
				holder.message_from.setText((TextUtils.isEmpty(messageDto.getMessage()) ? messageDto.getMessage() 
						: SmileyParser.getInstance(context).strToSmiley(messageDto.getMessage(), 1.0f)));
				holder.layout_msg_from.setVisibility(View.VISIBLE);
				holder.message_from.setVisibility(View.VISIBLE);
				holder.message_from.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.message_from.setOnClickListener(null);
				holder.message_from.setClickable(false);
				holder.img_from.setVisibility(View.GONE);
				holder.layout_vcard_from.setVisibility(View.GONE);
			} else if (messageDto.getType() == 1) {
				/**
				 * 图片
				 */
				holder.layout_msg_from.setVisibility(View.VISIBLE);
				holder.img_from.setVisibility(View.VISIBLE);
				holder.message_from.setVisibility(View.GONE);
				holder.layout_vcard_from.setVisibility(View.GONE);
				
				// An incoming image is shown only after isDownLoaded reports the finished type.
				// Until then the small placeholder is shown and clicks are cleared, so a tap does
				// nothing.
				final DFile dfile=IMManager.getIMManager().isDownLoaded(messageDto);
				// type 3: file fully downloaded
				if (dfile!=null&& dfile.getType() == 3) {
					setImageMessage(holder.img_from, dfile.getLocalFileUri());
					holder.img_from.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ImageFullScreenActivity.class);
							intent.putExtra("data", dfile.getLocalFileUri());
							context.startActivity(intent);
						}
					});
				} else {
					holder.img_from.setImageResource(R.drawable.img_default_small);
					holder.img_from.setOnClickListener(null);
				}
			} else if (messageDto.getType() == 2) {
				/**
				 * 语音
				 */
				holder.layout_msg_from.setVisibility(View.VISIBLE);
				holder.message_from.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatting_voice_playing_f3_left, 0, 0, 0);
				holder.message_from.setVisibility(View.VISIBLE);
				
				// dfile is captured when the row is bound. A tap therefore plays only if the
				// download had already finished at that time, and until the next bind the row
				// keeps showing the "downloaing" text.
				final DFile dfile=IMManager.getIMManager().isDownLoaded(messageDto);
				if (dfile!=null && dfile.getType() == 3) {
					holder.message_from.setText("  " + Math.round(MediaUtil.getInstance().getDuration(dfile.getLocalFileUri()) / 1000f) + "\"");
				} else {
					holder.message_from.setText("  downloaing");
				}
				
				holder.img_from.setVisibility(View.GONE);
				holder.layout_vcard_from.setVisibility(View.GONE);
				
				holder.message_from.setClickable(true);
				final ViewHolder holderCopy = holder;
				holder.message_from.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (dfile!=null && dfile.getType() == 3) {
							holderCopy.message_from.setCompoundDrawablesWithIntrinsicBounds(R.anim.voice_palying_anim_left, 0, 0, 0);
							// The animation sits in the left-hand slot, index 0, which mirrors the
							// outgoing case.
							AnimationDrawable ad = (AnimationDrawable) holderCopy.message_from.getCompoundDrawables()[0];  
							ad.start(); 
							MediaUtil.getInstance().playVoice(dfile.getLocalFileUri(), new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									holderCopy.message_from.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatting_voice_playing_f3_left, 0, 0, 0);
								}
							});
						}
					}
				});
			}else if(messageDto.getType() == 3){
				/**
				 * 名片分享
				 */
				holder.layout_msg_from.setVisibility(View.GONE);
				holder.message_from.setVisibility(View.GONE);
				holder.img_from.setVisibility(View.GONE);
				holder.layout_vcard_from.setVisibility(View.VISIBLE);
				try {
					JSONObject json = new JSONObject(messageDto.getMessage());
					if(json.has("pic")){
						setCacheImage(holder.iv_vcard_pic_from, json.getString("pic"), R.drawable.im_head_bg, -1);
					}else{
						holder.iv_vcard_pic_from.setImageResource(R.drawable.im_head_bg);
					}
					
					if(json.has("name")){
						holder.tv_vcard_name_from.setText(json.getString("name"));
					}else{
						holder.tv_vcard_name_from.setText("");
					}
					
					if(json.has("position")){
						holder.tv_vcard_position_from.setText(json.getString("position"));
					}else{
						holder.tv_vcard_position_from.setText("");
					}
					
					if(json.has("desc")){
						holder.tv_vcard_desc_from.setText(json.getString("desc"));
					}else{
						holder.tv_vcard_desc_from.setText("");
					}
					
					holder.layout_vcard_from.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		// starttime is in milliseconds. It is divided by 1000 for TimeUtil and by 60000 to get
		// minutes.
		if (position==0) {
			holder.time.setText(TimeUtil
					.toDateWithFormat(messageDto.getStarttime()/1000,"MM-dd HH:mm"));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			MessageDto preDto=getItem(position-1);
			
			// The header is shown when the list TimeUtil.getBetweenCalendar returns for the
			// previous and current times has more than one entry.
			int spanday = TimeUtil.getBetweenCalendar(preDto.getStarttime()/1000, messageDto.getStarttime()/1000).size();
			if(spanday>1){
				holder.time.setText(TimeUtil.toDateWithFormat(messageDto.getStarttime()/1000,"MM-dd HH:mm"));
				holder.time.setVisibility(View.VISIBLE);
			}else{
				// Integer division rounds down. With the previous message at 10:00:00, one at
				// 10:03:59 gives 3 minutes and no header, while 10:04:00 gives 4 minutes and shows
				// one. A message older than the one above gives a negative gap, which also hides
				// the header.
				long spanMin = (messageDto.getStarttime()-preDto.getStarttime())/(60*1000);
				if(spanMin > 3){
					holder.time.setText(TimeUtil.toDateWithFormat(messageDto.getStarttime()/1000,"MM-dd HH:mm"));
					holder.time.setVisibility(View.VISIBLE);
				}else{
					holder.time.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Decodes a local image file into a downsampled thumbnail, keyed by its path in mAil. On a
	 * cache miss the whole file is read into memory, and a bounds-only pass gives the dimensions
	 * for mAil.computeSampleSize with imgH, imgH*imgW and 8. The second pass then decodes in
	 * RGB_565, which uses 2 bytes per pixel. Any failure is printed, and the ImageView keeps
	 * whatever it showed before.
	 */
	private void setImageMessage(ImageView imageView,String fileUri){
		try {
			Bitmap bi = mAil.getCachedBitMap(fileUri);
			if(bi == null){
				byte[] data = IOUtil.toByteArray(new FileInputStream(fileUri));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				opts.inSampleSize = mAil.computeSampleSize(opts, imgH, imgH*imgW, 8);
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inJustDecodeBounds = false;
				 bi = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				mAil.putCacheBitmap(fileUri, bi);
			}
			imageView.setImageBitmap(bi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks the user up in the local list first, then in the database, caching what it finds.
	 */
	private UserDto getUserInfo(Long openid){
		// A linear scan that compares primitive longs, so a Long's identity does not matter.
		Iterator<UserDto> iterator = users.iterator();
		while(iterator.hasNext()){
			UserDto u = iterator.next();
			if(u.getOpenid() == openid.longValue()){
				return u;
			}
		}
		// The database lookup also takes meLong, the current account.
		UserDto userDto = IMDBService.getDBService(mApp).getUserByOpenid(openid.longValue(), meLong);
		// Only users that were found are cached. An unknown sender is queried again on every bind.
		if(userDto != null){
			users.add(userDto);
		}
		return userDto;
	}

	/**
	 * Child views of one row, found once when it is inflated. The from_ views serve incoming
	 * messages, the _to views serve our own, the layout_wap views serve the four-card link
	 * message, and sendProgress and sendStatus show the send state of own messages.
	 */
	class ViewHolder {
		private TextView time, sysmsg;
		private View from_layout;
		private TextView tv_fromnickname;
		private ImageView head_from, img_from;
		private TextView message_from;
		
		private View layout_msg_from;
		private View layout_vcard_from;
		private ImageView iv_vcard_pic_from;
		private TextView tv_vcard_name_from;
		private TextView tv_vcard_position_from;
		private TextView tv_vcard_desc_from;
		
		private View to_layout;
		private TextView message_to;
		private ImageView img_to, head_to;
		
		private View layout_msg_to;
		private View layout_vcard_to;
		private ImageView iv_vcard_pic_to;
		private TextView tv_vcard_name_to;
		private TextView tv_vcard_position_to;
		private TextView tv_vcard_desc_to;
		
		private ProgressBar sendProgress;
		private View sendStatus;
		
		
		private View layout_wap;
		private View layout_wap1,layout_wap2,layout_wap3,layout_wap4;
		private ImageView iv_wap1,iv_wap2,iv_wap3,iv_wap4;
		private TextView tv_wap1,tv_wap2,tv_wap3,tv_wap4;
		
		
	}
}
