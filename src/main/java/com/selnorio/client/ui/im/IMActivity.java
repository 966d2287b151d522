/*
 * Runs a one-to-one or group chat screen. It reads an IMInfoDto from the launching intent, loads
 * stored messages from IMDBService into a pull-to-refresh list, and sends text, emoji, image,
 * voice, vcard and wap messages through IMManager. Each outgoing message is saved with a sending
 * status, shown by rereading the database through messageHander, and then sent on a background
 * thread; the send listener writes success or error back and broadcasts INTENT_IM_SEND_RESULT,
 * which reloads the list. Incoming messages arrive through a MessageReceiver and are appended by
 * AddMsgTask, which uses the newest loaded start time as its cursor. Touch events drive a
 * hold-to-record voice flow with a 30 second limit, and finish() can show a rating dialog before
 * the screen closes.
 */
package com.selnorio.client.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.image.ImageUtil;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.ActivityUtil.ItemDialogOnChooseListener;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.util.TextUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.core.view.viewpager.CirclePageIndicator;
import cn.rick.im.client.IMBigDataTransListener;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.MessageData;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.dto.UserDto;
import cn.rick.im.client.receiver.MessageReceiver;
import cn.rick.im.client.util.NetworkUtil;
import cn.rick.im.client.util.SmileyParser;
import cn.rick.im.client.util.SoundUtil;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.tools.CustomDialogUtil;
import com.selnorio.client.ui.conselor.ConselorDetailActivity;
import com.selnorio.client.ui.im.adapter.FaceFragmentAdapter;
import com.selnorio.client.ui.im.adapter.MessageAdapter;
import com.selnorio.client.ui.im.fragment.IMFaceFragment;
import com.selnorio.client.ui.im.model.FaceDto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.Chat;

/**
 * Implements OnFaceClickListener so that both the emoji pager and the extend-tool pager report
 * clicks back to onItemClick, which tells them apart by adapter type.
 */
public class IMActivity extends BaseCommonActivity implements
		IMFaceFragment.OnFaceClickListener {
	public static final String INTENT_CHANGE_INFO_KEY = "intent_change_info";
	/**
	 * Optional text that initData sends automatically one second after start-up, without clearing
	 * whatever is in the editor.
	 */
	public static final String INTENT_FIRST = "FIRST";
	/**
	 * Key of the serialized IMInfoDto; most handlers here dereference imInfo without a null check,
	 * so the activity needs this extra.
	 */
	public static final String INTENT_IM_INO = "INTENT_IM_INO";
	/**
	 * Action broadcast after each send attempt; receiverSendResult listens for it and reloads the
	 * list so the stored status change becomes visible.
	 */
	public static final String INTENT_IM_SEND_RESULT = "com.house365.im.client.broadcast.newhouse.INTENT_IM_SEND_RESULT";
	/**
	 * Initial value for isFirstChat; for one-to-one chats MSG_REFRESH recomputes it from the
	 * stored message counts.
	 */
	public static final String INTENT_IS_FIRST_CHAT = "isFirstChat";

	/**
	 * What codes for messageHander: MSG_REFRESH loads the newest 10 messages, MSG_MORE widens the
	 * window by 10 older ones, MSG_ADD_FROM appends incoming messages, and MSG_ADD_TO reloads
	 * after an outgoing one.
	 */
	public static final int MSG_REFRESH = 1;
	public static final int MSG_MORE = 2;
	public static final int MSG_ADD_FROM = 3;
	public static final int MSG_ADD_TO = 4;

	// 选图与拍照的请求码
	private static final int REQUEST_ALBUM = 13;
	private static final int REQUEST_CAMERA = 12;

	// 消息发送状态
	private static final int STATUS_SEND_SUCCESS = 1;
	/**
	 * Status values written through updateSendMessageStatus: a new message is stored as
	 * STATUS_SENDING and later moved to success or error.
	 */
	private static final int STATUS_SENDING = 11;
	private static final int STATUS_SEND_ERROR = 12;
	/**
	 * Result code the send listener must receive for the message to count as delivered; any other
	 * value marks it as a send error.
	 */
	private static final int SEND_RESULT_SUCCESS = 31;

	// 消息类型
	private static final int TYPE_TEXT = 0;
	/**
	 * Type codes stored in MessageDto; doSendMessage picks the matching IMManager send method by
	 * them, and the long-press menu only offers copy for TYPE_TEXT.
	 */
	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_VOICE = 2;
	private static final int TYPE_VCARD = 3;
	private static final int TYPE_WAP = 4;

	private HeadNavigateView headView;
	private PullToRefreshListView listView;
	private EditText et;
	private Button send;
	private MessageAdapter adapter;

	private Chat chat;

	/**
	 * True until the first MSG_REFRESH finishes; after that a header pull asks for older messages
	 * instead of reloading.
	 */
	private boolean isRefresh = true;

	InputMethodManager imm;

	// 表情VIewPager； 下面的扩展工具栏ViewPager；
	private View view_pager_face_layout, view_pager_extend_tool_layout;
	private CirclePageIndicator view_pager_extend_tool_indicator,
			view_pager_face_indicator;
	private ViewPager view_pager_face, view_pager_extend_tool;
	// 表情Button；扩展工具Button
	private Button btFace, btExtendTool;

	private FaceFragmentAdapter faceAdapter, extendToolAdapter;

	private IMInfoDto imInfo;

	/**
	 * Account username from IMManager, set in initData; meLong is its numeric form, so a
	 * non-numeric username would make Long.parseLong throw there.
	 */
	private String me;
	private long meLong;

	/**
	 * Last touch Y seen in voice mode; showRecordOpInfo compares it with delY to decide whether
	 * releasing now would cancel.
	 */
	float y;

	private String firstMSG;

	private FyApplication fyApp;

	private boolean isFirstChat;

	/**
	 * Currently loaded messages; AddMsgTask uses the start time of its last element as the cursor
	 * for newer messages and appends what it finds.
	 */
	private LinkedList<MessageDto> dtos;

	public static final int REQ_SELECT_ONE = 1;

	private int REQUEST_CODE_GROUP_HOME_OPERATE = 1000;

	// 图库
	String filename = CorePreferences.getAppTmpSDPath() + "/photo.jpg";
	/**
	 * Image that onActivityResult rotates, recompresses and sends: the fixed camera output path,
	 * or the file resolved from an album pick.
	 */
	private File tempfile;

	private Button btVoice;
	/**
	 * True while the record panel replaces the text editor; onTouchEvent only handles recording in
	 * this mode.
	 */
	private boolean btn_voice_show = false;
	/**
	 * Recording state: 1 means idle and ready for ACTION_DOWN, 2 means recording and waiting for
	 * ACTION_UP.
	 */
	private int flag = 1;

	private long startVoiceT, endVoiceT;
	private String voicePath;
	/**
	 * Set while the too-short alert is showing, so the delayed hint switch posted on press does
	 * not replace the alert with the recording view.
	 */
	private boolean isShort = false;
	/**
	 * Minimum length in whole seconds; durations are truncated by integer division, so any
	 * recording under 1000 ms counts as too short.
	 */
	private int shortTime = 1;

	private ImageView icon_voice;
	private TextView voice_content_layout;
	private View voice_popup, msg_content_layout;
	private View voice_rcd_hint_rcding, voice_rcd_hint_loading,
			voice_rcd_hint_alert;

	private Handler voiceHandler = new Handler();

	private ImageView volume;

	private SoundUtil soundUtil = new SoundUtil();

	private View sendLayout;

	/**
	 * Period in milliseconds at which updateVolumeTask polls the recorder amplitude.
	 */
	private static final int VOICE_UPDATE_INTERVAL = 300;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.im);
		registerReceiver(receiverMessage, new IntentFilter(IMManager
				.getIMManager().getCallbackBrocastAction()));
		registerReceiver(receiverSendResult, new IntentFilter(
				INTENT_IM_SEND_RESULT));
		registerReceiver(groupRefreshReceiver, new IntentFilter(
				"com.selnorio.action.refresh_im_group.sell"));
		registerReceiver(userRefreshReceiver, new IntentFilter(
				"com.selnorio.action.refresh_im_user.sell"));

		fyApp = (FyApplication) mApplication;

		isFirstChat = getIntent().getBooleanExtra(INTENT_IS_FIRST_CHAT, false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			Rect rect = getHitRect(sendLayout);
			if (!rect.contains((int) event.getX(), (int) event.getY())) {
				hideExtendViewPager();
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			return super.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	private void hideExtendViewPager() {
		view_pager_extend_tool_layout.setVisibility(View.GONE);
		view_pager_face_layout.setVisibility(View.GONE);
	}

	/**
	 * Returns the view's hit rectangle in its parent's coordinates, extended 200 px downward so a
	 * band below the bar also counts as inside; a bar whose bottom is 1700 gives a rectangle
	 * reaching 1900.
	 */
	public Rect getHitRect(View child) {
		Rect frame = new Rect();
		child.getHitRect(frame);
		frame.bottom += 200;
		return frame;
	}

	@Override
	protected void initView() {
		firstMSG = getIntent().getStringExtra(INTENT_FIRST);

		imInfo = (IMInfoDto) getIntent().getSerializableExtra(INTENT_IM_INO);

		headView = (HeadNavigateView) findViewById(R.id.head_view);
		headView.getBtn_right().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right header button only opens the counsellor detail when a UserDto is
				// present, passing its openid as a string extra.
				if (imInfo.getUserDto() != null) {
					UserDto userDto = imInfo.getUserDto();
					Intent intent = new Intent(thisInstance,
							ConselorDetailActivity.class);
					intent.putExtra("intent_fopenid",
							userDto.getOpenid() + "");
					startActivity(intent);
				}
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// 表情与扩展工具
		view_pager_face_layout = findViewById(R.id.view_pager_face_layout);
		view_pager_extend_tool_layout = findViewById(R.id.view_pager_extend_tool_layout);

		view_pager_face = (ViewPager) findViewById(R.id.view_pager_face);
		view_pager_extend_tool = (ViewPager) findViewById(R.id.view_pager_extend_tool);
		view_pager_extend_tool_indicator = (CirclePageIndicator) findViewById(R.id.view_pager_extend_tool_indicator);
		view_pager_face_indicator = (CirclePageIndicator) findViewById(R.id.view_pager_face_indicator);

		// Both adapters report clicks to this activity; onItemClick distinguishes them by
		// TYPE_FACE versus TYPE_TOOL.
		faceAdapter = new FaceFragmentAdapter(getSupportFragmentManager(),
				thisInstance, FaceFragmentAdapter.TYPE_FACE, 2, this);
		extendToolAdapter = new FaceFragmentAdapter(
				getSupportFragmentManager(), thisInstance, FaceFragmentAdapter.TYPE_TOOL, 1, this);

		view_pager_face.setAdapter(faceAdapter);
		view_pager_face_indicator.setViewPager(view_pager_face);

		view_pager_extend_tool.setAdapter(extendToolAdapter);

		// 表情与扩展工具end

		adapter = new MessageAdapter(IMActivity.this, sendHandler,
				imInfo.isGroup());
		sendLayout = findViewById(R.id.sendLayout);
		et = (EditText) findViewById(R.id.msg);
		btFace = (Button) findViewById(R.id.btFace);
		btExtendTool = (Button) findViewById(R.id.btExtendTool);
		send = (Button) findViewById(R.id.send);
		listView.setAdapter(adapter);
		// A header pull reloads the newest page while isRefresh is still true, and otherwise asks
		// for older messages.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				if (isRefresh) {
					refreshData();
				} else {
					getMoreData();
				}
			}

			@Override
			public void onFooterRefresh() {

			}
		});
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = et.getText().toString();
				// Passes true so the editor is cleared once the text is accepted; empty input only
				// shows a toast.
				doSendText(msg, true);
			}
		});

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Focusing or tapping the editor closes both pagers so they never sit under the keyboard.
		et.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				hideExtendViewPager();
			}
		});
		et.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideExtendViewPager();
			}
		});

		// The face and tool buttons hide the keyboard, close the other pager and toggle their own,
		// so at most one pager is visible; both rely on some view holding focus.
		btFace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				view_pager_extend_tool_layout.setVisibility(View.GONE);
				if (view_pager_face_layout.getVisibility() == View.VISIBLE) {
					view_pager_face_layout.setVisibility(View.GONE);
				} else {
					view_pager_face_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		btExtendTool.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				view_pager_face_layout.setVisibility(View.GONE);
				if (view_pager_extend_tool_layout.getVisibility() == View.VISIBLE) {
					view_pager_extend_tool_layout.setVisibility(View.GONE);
				} else {
					view_pager_extend_tool_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Long-press offers copy only for text messages; returning true consumes the long press
		// for every row.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageDto messageDto = adapter.getItem(position);
				if (messageDto.getType() == TYPE_TEXT) {
					final String text = messageDto.getMessage();
					ActivityUtil.showSingleChooseDialog(IMActivity.this,
							new String[] { "复制" },
							new ItemDialogOnChooseListener() {

								@Override
								public void onChoose(DialogInterface dialog,
										int which) {
									if (which == 0) {
										TextUtil.copy(IMActivity.this, text);
									}
								}
							});
				}
				return true;
			}
		});

		btVoice = (Button) findViewById(R.id.btVoice);
		msg_content_layout = findViewById(R.id.msg_content_layout);
		voice_content_layout = (TextView) findViewById(R.id.voice_content_layout);

		voice_popup = findViewById(R.id.voice_popup);
		voice_rcd_hint_rcding = findViewById(R.id.voice_rcd_hint_rcding);
		volume = (ImageView) findViewById(R.id.volume);
		icon_voice = (ImageView) findViewById(R.id.icon_voice);
		tv_voice_del = (TextView) findViewById(R.id.tv_voice_del);
		voice_rcd_hint_loading = findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_alert = findViewById(R.id.voice_rcd_hint_alert);
		// Toggles between the text editor and the record panel and swaps the button icon;
		// btn_voice_show records which one is showing for onTouchEvent.
		btVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideExtendViewPager();
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (btn_voice_show) {
					msg_content_layout.setVisibility(View.VISIBLE);
					voice_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.bt_msg_voice);
					btn_voice_show = false;
				} else {
					voice_content_layout.setVisibility(View.VISIBLE);
					msg_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.bt_msg_text);
					btn_voice_show = true;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode != 0) {
			// tempfile is null if it was never set in this instance, so the fixed camera path is
			// used as a fallback.
			if (tempfile == null) {
				tempfile = new File(filename);
			}
			if (requestCode == REQUEST_ALBUM && data != null) {
				String filePath = FileUtil.getPath(IMActivity.this,
						data.getData());
				if (filePath == null) {
					showToast(R.string.sdcard_error);
					return;
				} else {
					tempfile = new File(filePath);
				}
			}
			if (tempfile == null || !tempfile.exists()) {
				return;
			}
			hideExtendViewPager();
			// Rotation read from the file's orientation metadata; a nonzero value makes the bitmap
			// rotate before it is saved.
			int degree = ImageUtil.readPictureDegree(tempfile.getAbsolutePath());
			Bitmap retaingImg;
			try {
				Bitmap bitmap = getImageLoader().getBitmapFromLocalFile(
						tempfile.getAbsolutePath(), 1);
				if (bitmap != null && !bitmap.isRecycled()) {
					if (degree != 0) {
						// 旋转图片 动作
						retaingImg = ImageUtil.rotaingImageView(degree, bitmap);
					} else {
						retaingImg = bitmap;
					}
					BufferedOutputStream baos = new BufferedOutputStream(
							new FileOutputStream(tempfile));
					try {
						retaingImg.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						baos.flush();
					} finally {
						baos.close();
					}
					// Both bitmaps are recycled after writing; when no rotation happened they are
					// the same object.
					bitmap.recycle();
					retaingImg.recycle();
					// send message
					String path = IMManager.getIMManager().moveFileToIM(
							tempfile.getAbsolutePath());
					// moveFileToIM returns null on failure, in which case nothing is saved to the
					// database or sent.
					if (path != null) {
						doSendImage(path);
					} else {
						showToast("获取图片失败");
					}
				} else {
					showToast("获取图片失败");
				}
			} catch (Exception e) {
				CorePreferences.ERROR(e);
				showToast("获取图片失败");
			}
		}
	}

	/**
	 * Saves the message as STATUS_SENDING first so the database row id can be set before sending.
	 * The receiver is the group id for groups or the partner's openid otherwise, and the group
	 * field stays null for one-to-one chats. isEditor is false for the automatic first message and
	 * for emoji-page sends, so the user's typed text is kept.
	 */
	private void doSendText(String msg, boolean isEditor) {
		if (TextUtils.isEmpty(msg)) {
			showToast("请输入聊天内容");
		} else {
			if (isEditor) {
				et.setText("");
			}
			MessageDto messageDto = new MessageDto(
					System.currentTimeMillis(), me, imInfo.isGroup() ? imInfo
							.getGroupinoDto().getGroupid() + "" : imInfo
							.getUserDto().getOpenid()
							+ "", "", msg, STATUS_SENDING,
					TYPE_TEXT,
					imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid()
							+ "" : null);
			int id = IMDBService.getDBService(IMActivity.this)
					.saveMessageDtoWithId(messageDto);
			messageDto.setId(id);
			doSendMessage(messageDto);
		}
	}

	/**
	 * Same save-then-send sequence as doSendText, with the IM file path as the body and
	 * TYPE_IMAGE; no emptiness check is made.
	 */
	private void doSendImage(String msg) {
		MessageDto messageDto = new MessageDto(System.currentTimeMillis(), me,
				imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid() + ""
						: imInfo.getUserDto().getOpenid() + "", "", msg,
				STATUS_SENDING, TYPE_IMAGE,
				imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid() + ""
						: null);
		int id = IMDBService.getDBService(IMActivity.this)
				.saveMessageDtoWithId(messageDto);
		messageDto.setId(id);
		doSendMessage(messageDto);
	}

	/**
	 * Save-then-send for a recorded voice file path as TYPE_VOICE.
	 */
	private void doSendVoice(String msg) {
		MessageDto messageDto = new MessageDto(System.currentTimeMillis(), me,
				imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid() + ""
						: imInfo.getUserDto().getOpenid() + "", "", msg,
				STATUS_SENDING, TYPE_VOICE,
				imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid() + ""
						: null);
		int id = IMDBService.getDBService(IMActivity.this)
				.saveMessageDtoWithId(messageDto);
		messageDto.setId(id);
		doSendMessage(messageDto);
	}

	/**
	 * Save-then-send for a vcard body as TYPE_VCARD.
	 */
	private void doSendVcard(String msg) {
		MessageDto messageDto = new MessageDto(System.currentTimeMillis(), me,
				imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid() + ""
						: imInfo.getUserDto().getOpenid() + "", "", msg,
				STATUS_SENDING, TYPE_VCARD,
				imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid() + ""
						: null);
		int id = IMDBService.getDBService(IMActivity.this)
				.saveMessageDtoWithId(messageDto);
		messageDto.setId(id);
		doSendMessage(messageDto);
	}

	/**
	 * Save-then-send for a wap body as TYPE_WAP.
	 */
	private void doSendWap(String msg) {
		MessageDto messageDto = new MessageDto(System.currentTimeMillis(), me,
				imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid() + ""
						: imInfo.getUserDto().getOpenid() + "", "", msg,
				STATUS_SENDING, TYPE_WAP,
				imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid() + ""
						: null);
		int id = IMDBService.getDBService(IMActivity.this)
				.saveMessageDtoWithId(messageDto);
		messageDto.setId(id);
		doSendMessage(messageDto);
	}

	/**
	 * Reloads the list first so the new row appears as sending, then sends on a new thread.
	 * Without network the row is marked as an error and a toast shows, yet the send is still
	 * attempted, and the listener later overwrites the status with success or error.
	 */
	private void doSendMessage(final MessageDto messageDto) {
		messageHander.sendEmptyMessage(MSG_ADD_TO);
		if (!NetworkUtil.isNetworkAvailable(IMActivity.this)) {
			showToast(R.string.net_error);
			// 状态发送错误
			IMDBService.getDBService(IMActivity.this).updateSendMessageStatus(
					messageDto, STATUS_SEND_ERROR);
		}
		new Thread() {
			@Override
			public void run() {

				// The chat is fetched again on each send so it picks up any chat rebuilt after a
				// reconnect; the chat field is shared with initData and with the listener.
				chat = IMManager.getIMManager().getChat(
						imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid()
								+ "" : imInfo.getUserDto().getOpenid() + "");

				IMBigDataTransListener imBigDataTransListener = new IMBigDataTransListener() {

					@Override
					public void onResult(int result) {
						// 状态发送成功
						if (result == SEND_RESULT_SUCCESS) {
							IMDBService.getDBService(IMActivity.this)
									.updateSendMessageStatus(messageDto,
											STATUS_SEND_SUCCESS);
						} else {
							IMDBService.getDBService(IMActivity.this)
									.updateSendMessageStatus(messageDto,
											STATUS_SEND_ERROR);
							// On failure, if the connection check fails, logs in again and
							// rebuilds the chat for later sends; the failed message itself stays
							// marked as an error until it is resent through sendHandler.
							if (!IMManager.getIMManager()
									.isConnectedWithCheckPackage()) {
								// 重连
								IMManager.getIMManager().login(true);
								// 重新创建chat
								chat = IMManager.getIMManager().getChat(
										imInfo.isGroup() ? imInfo
												.getGroupinoDto().getGroupid()
												+ ""
												: imInfo.getUserDto()
														.getOpenid()
														+ "");
							}
						}
						// Broadcast after both outcomes so receiverSendResult reloads the list and
						// shows the new status.
						sendBroadcast(new Intent(INTENT_IM_SEND_RESULT));
					}
				};
				// A type outside the five known codes sends nothing, and no result broadcast
				// follows.
				if (messageDto.getType() == TYPE_TEXT) {
					IMManager.getIMManager().sendText(chat, messageDto,
							imBigDataTransListener);
				} else if (messageDto.getType() == TYPE_IMAGE) {
					IMManager.getIMManager().sendImage(chat, messageDto,
							imBigDataTransListener);
				} else if (messageDto.getType() == TYPE_VOICE) {
					IMManager.getIMManager().sendVoice(chat, messageDto,
							imBigDataTransListener);
				} else if (messageDto.getType() == TYPE_VCARD) {
					IMManager.getIMManager().sendVcard(chat, messageDto,
							imBigDataTransListener);
				} else if (messageDto.getType() == TYPE_WAP) {
					IMManager.getIMManager().sendWap(chat, messageDto,
							imBigDataTransListener);
				}
			};
		}.start();
	}

	@Override
	protected void initData() {
		headView.setTvTitleText(imInfo.isGroup() ? imInfo.getGroupinoDto()
				.getGroupname() : imInfo.getUserDto().getShowName());
		headView.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the overridden finish, so a first chat may still show the rating
				// dialog instead of closing.
				setResult(RESULT_OK);
				finish();
			}
		});
		chat = IMManager.getIMManager().getChat(
				imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid() + ""
						: imInfo.getUserDto().getOpenid() + "");
		me = IMManager.getIMManager().getPullAccount().getUsername();

		meLong = Long.parseLong(me);

		if (!TextUtils.isEmpty(firstMSG)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doSendText(firstMSG, false);
				}
			}, 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();

	}

	/**
	 * Empties the adapter and reloads the newest page through MSG_REFRESH.
	 */
	private void refreshData() {
		adapter.clear();
		isRefresh = true;
		listView.showRefreshView();
		messageHander.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * Clears isRefresh so that MSG_MORE rereads a window 10 messages larger than what is shown.
	 */
	private void getMoreData() {
		isRefresh = false;
		listView.showRefreshView();
		messageHander.sendEmptyMessageAtTime(MSG_MORE, 5000);
	}

	/**
	 * When user data changes, a one-to-one chat closes itself if the partner can no longer be
	 * found for this account.
	 */
	private BroadcastReceiver userRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!imInfo.isGroup()) {
				UserDto userDto = IMDBService.getDBService(IMActivity.this)
						.getUserByOpenid(imInfo.getUserDto().getOpenid(), meLong);
				if (userDto == null) {
					IMActivity.this.finish();
				}
			}
		}
	};

	/**
	 * When group data changes, a group chat closes itself if the group can no longer be found for
	 * this account.
	 */
	private BroadcastReceiver groupRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (imInfo.isGroup()) {
				GroupinfoDto groupinfoDto = IMDBService.getDBService(
						IMActivity.this).getGroupinfoDtoById(
						imInfo.getGroupinoDto().getGroupid(), meLong);
				if (groupinfoDto == null) {
					IMActivity.this.finish();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.clearImageCache();
		unregisterReceiver(receiverMessage);
		unregisterReceiver(receiverSendResult);
		unregisterReceiver(userRefreshReceiver);
		unregisterReceiver(groupRefreshReceiver);
	}

	/**
	 * Given to MessageAdapter; a message carrying a MessageDto in obj is set back to sending and
	 * sent again without saving a new row.
	 */
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MessageDto messageDto = (MessageDto) msg.obj;
			// 改变状态为发送中
			IMDBService.getDBService(IMActivity.this).updateSendMessageStatus(
					messageDto, STATUS_SENDING);
			// 不保存 直接发送
			doSendMessage(messageDto);
		}
	};

	/**
	 * Supplies this conversation's namespace and partner id to MessageReceiver; a downloaded
	 * notice only redraws rows, and any other message triggers MSG_ADD_FROM.
	 */
	private MessageReceiver receiverMessage = new MessageReceiver() {

		@Override
		public String getNamespace() {
			return "rick:message:all";
		}

		@Override
		public String getChater() {
			return imInfo.isGroup() ? imInfo.getGroupinoDto().getGroupid() + ""
					: imInfo.getUserDto().getOpenid() + "";
		}

		@Override
		public void dealMessage(MessageData messageData) {
			if (messageData.getNamespace().equals("rick:message:downloaded")) {
				adapter.notifyDataSetChanged();
			} else {
				messageHander.sendEmptyMessage(MSG_ADD_FROM);
			}

		};
	};

	/**
	 * Rereads the list after each send result so the row's status icon updates.
	 */
	private BroadcastReceiver receiverSendResult = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			messageHander.sendEmptyMessage(MSG_ADD_TO);
		}
	};

	private Handler messageHander = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				// For one-to-one chats isFirstChat becomes true only when stored messages exist
				// and all of them are unread: count 3 with 3 unread gives true, 3 with 2 unread
				// gives false. Group chats keep the earlier value. The newest 10 messages are
				// loaded, then all are marked read.
				int count = 0;
				if (!imInfo.isGroup()) {
					count = IMDBService.getDBService(IMActivity.this)
							.getMessageCountByFromUser(
									imInfo.getUserDto().getOpenid() + "", me);
					int unreadCount = IMDBService.getDBService(IMActivity.this)
							.getUnreadMessageCountByFromUser(
									imInfo.getUserDto().getOpenid() + "", me);
					isFirstChat = count > 0 && count == unreadCount;
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(
									imInfo.getUserDto().getOpenid() + "", me,
									0l, 0, 10);
					IMDBService.getDBService(IMActivity.this).setMessageReaded(
							imInfo.getUserDto().getOpenid() + "", me);
				} else {
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(
									imInfo.getGroupinoDto().getGroupid() + "",
									0l, 0, 10);
					IMDBService.getDBService(IMActivity.this).setMessageReaded(
							imInfo.getGroupinoDto().getGroupid() + "");
				}
				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				// Scrolls to the end of the loaded rows so the newest message is visible.
				listView.getActureListView().setSelection(dtos.size());
				// Any later header pull now loads older messages instead of reloading.
				isRefresh = false;
				break;
			case MSG_ADD_FROM:
				// Only one AddMsgTask runs at a time; a message that arrives while one is running
				// is not queued and relies on a later task's cursor to be picked up.
				if (!isRunningAdd) {
					new AddMsgTask(thisInstance).execute();
				}
				break;
			// Rereads one more message than is shown and replaces the adapter contents, so a newly
			// saved outgoing row appears and statuses refresh; with 10 shown, 11 are read.
			case MSG_ADD_TO:
				if (!imInfo.isGroup()) {
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(
									imInfo.getUserDto().getOpenid() + "", me,
									0l, 0, adapter.getCount() + 1);
				} else {
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(
									imInfo.getGroupinoDto().getGroupid() + "",
									0l, 0, adapter.getCount() + 1);
				}
				adapter.clear();
				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				listView.getActureListView().setSelection(dtos.size());
				break;
			case MSG_MORE:
				// Rereads 10 more messages than are shown; with 10 shown and 20 found, the
				// selection moves to index 10 so the previously top message stays in view, and
				// with only 14 stored it moves to 4.
				List<MessageDto> listtemp = new LinkedList<MessageDto>();
				if (!imInfo.isGroup()) {
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(
									imInfo.getUserDto().getOpenid() + "", me,
									0l, 0, adapter.getCount() + 10);
				} else {
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(
									imInfo.getGroupinoDto().getGroupid() + "",
									0l, 0, adapter.getCount() + 10);
				}
				listtemp.addAll(dtos);
				int before = adapter.getCount();
				adapter.clear();
				adapter.addAll(listtemp);
				int after = adapter.getCount();
				adapter.notifyDataSetChanged();
				listView.getActureListView().setSelection(after - before);
				listView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Guards MSG_ADD_FROM against starting a second AddMsgTask; it is set in onPreExecute and
	 * cleared once the results are applied.
	 */
	private boolean isRunningAdd = false;

	/**
	 * Loads messages newer than the last one in dtos off the main thread, marks the conversation
	 * read, and appends the results to both dtos and the adapter on completion.
	 */
	private class AddMsgTask extends CommonAsyncTask<List<MessageDto>> {

		public AddMsgTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRunningAdd = true;
		}

		@Override
		public void onAfterDoInBackgroup(List<MessageDto> messages) {
			dtos.addAll(messages);
			adapter.addAll(messages);
			adapter.notifyDataSetChanged();
			listView.getActureListView().setSelection(dtos.size());
			isRunningAdd = false;
		}

		@Override
		public List<MessageDto> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Starts from 0 when dtos is null or empty, otherwise from the start time of the last
			// loaded message.
			long starttime = 0l;
			if (dtos != null && dtos.size() > 0) {
				starttime = dtos.getLast().getStarttime();
			}
			List<MessageDto> temp = null;
			if (!imInfo.isGroup()) {
				temp = IMDBService.getDBService(IMActivity.this)
						.getMessageDtosAdds(
								imInfo.getUserDto().getOpenid() + "", me,
								starttime);
				IMDBService.getDBService(IMActivity.this).setMessageReaded(
						imInfo.getUserDto().getOpenid() + "", me);
			} else {
				temp = IMDBService.getDBService(IMActivity.this)
						.getMessageDtosAdds(
								imInfo.getGroupinoDto().getGroupid() + "",
								starttime);
				IMDBService.getDBService(IMActivity.this).setMessageReaded(
						imInfo.getGroupinoDto().getGroupid() + "");
			}
			return temp;
		}
	}

	/**
	 * Reschedules itself every VOICE_UPDATE_INTERVAL ms until stopVoice removes it.
	 */
	private Runnable updateVolumeTask = new Runnable() {
		@Override
		public void run() {
			double amp = soundUtil.getAmplitude();
			updateVolumeDisplay(amp);
			voiceHandler.postDelayed(updateVolumeTask, VOICE_UPDATE_INTERVAL);
		}
	};

	/**
	 * Starts the recorder into filePath and begins amplitude polling.
	 */
	private void startVoice(String filePath) {
		soundUtil.start(filePath);
		voiceHandler.postDelayed(updateVolumeTask, VOICE_UPDATE_INTERVAL);
	}

	/**
	 * Also cancels the remaining-time countdown, restores the button background and resets the
	 * volume image, so it can end any recording state.
	 */
	private void stopVoice() {
		voiceRecordHandler.removeMessages(VOICE_RECORD_SHOWINFO);
		voice_content_layout
				.setBackgroundResource(R.drawable.chat_voice_rcd_btn_normal);
		voiceHandler.removeCallbacks(updateVolumeTask);
		soundUtil.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * Truncates the amplitude to an int and maps each pair of values to one image: 0–1 gives amp1,
	 * 2–3 amp2 and so on up to 10–11 amp6; anything else, including negatives, gives amp7. For
	 * example, 4.8 becomes 4 and shows amp3.
	 */
	private void updateVolumeDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (btn_voice_show) {
			// Without a mounted SD card, shows a toast and consumes nothing.
			if (FileUtil.isSDCARDMounted()) {
			} else {
				Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
				return false;
			}
			int[] location = new int[2];
			voice_content_layout.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int voice_content_X = location[0];
			int voice_content_Y = location[1];

			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				// Only checks that the press lies below and to the right of the panel's top-left
				// corner, using the event's coordinates.
				if (event.getY() > voice_content_Y
						&& event.getX() > voice_content_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					voice_content_layout
							.setBackgroundResource(R.drawable.chat_voice_rcd_btn_pressed);
					voice_popup.setVisibility(View.VISIBLE);

					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_alert.setVisibility(View.GONE);

					// After 300 ms swaps the loading hint for the recording hint, unless the
					// too-short alert is already showing.
					voiceHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isShort) {
								voice_rcd_hint_loading
										.setVisibility(View.GONE);
								voice_rcd_hint_rcding
										.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					icon_voice.setImageResource(R.drawable.voice_rcd_hint);
					volume.setVisibility(View.VISIBLE);
					tv_voice_del.setText("手指上滑，取消发送");
					tv_voice_del.setBackgroundDrawable(null);
					startVoiceT = System.currentTimeMillis();
					// The file is named after the press time, in milliseconds, inside the app's
					// temporary SD directory.
					voicePath = new File(CorePreferences.getAppTmpSDPath(),
							startVoiceT + ".amr").getAbsolutePath();
					// start recording
					startVoice(voicePath);
					// Reset after startVoice, so the measured length begins once the recorder was
					// started; the earlier value only names the file.
					startVoiceT = System.currentTimeMillis();
					// Starts the countdown cycle handled by voiceRecordHandler.
					voiceRecordHandler.sendEmptyMessage(VOICE_RECORD_START_CHECK);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成

				// A release at or above the two-thirds line cancels: recording stops and the file
				// is deleted.
				if (event.getY() <= delY()) {
					voice_popup.setVisibility(View.GONE);
					stopVoice();
					flag = 1;
					File file = new File(voicePath);
					if (file.exists()) {
						file.delete();
					}
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Whole seconds held: pressing at 10 000 ms and releasing at 10 900 gives 0,
					// which is too short, while releasing at 11 500 gives 1 and the file is sent.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < shortTime) {
						isShort = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_alert.setVisibility(View.VISIBLE);
						// Shows the too-short alert and stops the recorder 500 ms later; nothing
						// is sent.
						voiceHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								voice_rcd_hint_alert.setVisibility(View.GONE);
								voice_popup.setVisibility(View.GONE);
								isShort = false;
								stopVoice();
							}
						}, 500);
						return false;
					}
					sendVoice();
				}
			}
			// Updated on every event in voice mode, moves included, so the cancel hint follows the
			// finger.
			y = event.getY();
			showRecordOpInfo();
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Used both on release and by the countdown at 30 seconds; resets flag so the next press can
	 * start a new recording.
	 */
	private void sendVoice() {
		flag = 1;
		stopVoice();
		voice_popup.setVisibility(View.GONE);
		doSendVoice(voicePath);
	}
	
	private TextView tv_voice_del;

	/**
	 * Above or at delY shows the release-to-cancel hint and hides the volume; below it shows the
	 * normal hint, or a countdown once 10 or fewer seconds remain.
	 */
	private void showRecordOpInfo() {
		if (y <= delY()) {
			tv_voice_del.setText("松开手指，取消发送");
			icon_voice.setImageResource(R.drawable.voice_rcd_cancel_hint);
			volume.setVisibility(View.GONE);
			tv_voice_del.setBackgroundResource(R.drawable.bg_del_text);
		} else {
			icon_voice.setImageResource(R.drawable.voice_rcd_hint);
			volume.setVisibility(View.VISIBLE);
			tv_voice_del.setBackgroundDrawable(null);
			int time = (int) ((System.currentTimeMillis() - startVoiceT) / 1000);
			// Seconds left before the 30 second limit; after 22 seconds, 8 remain and the
			// countdown text is shown.
			int remaining = VOICE_LENGTH - time;
			if (remaining > 0 && remaining <= VOICE_ALERT_LENGTH) {
				tv_voice_del.setText("还可录制：" + remaining + "秒");
			} else {
				tv_voice_del.setText("手指上滑，取消发送");
			}
			tv_voice_del.setBackgroundDrawable(null);
		}
	}

	/**
	 * VOICE_LENGTH is the longest recording in seconds, and VOICE_ALERT_LENGTH is how many final
	 * seconds show a countdown.
	 */
	public final int VOICE_LENGTH = 30;
	public final int VOICE_ALERT_LENGTH = 10;
	public final int VOICE_RECORD_START_CHECK = 1;
	public final int VOICE_RECORD_SHOWINFO = 2;

	/**
	 * START_CHECK schedules the first SHOWINFO after 30 * 1000 - 10000 = 20 000 ms; each SHOWINFO
	 * then updates the text and reschedules itself every second, and when exactly 0 seconds remain
	 * the recording is sent automatically.
	 */
	private Handler voiceRecordHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case VOICE_RECORD_START_CHECK:
				voiceRecordHandler.sendEmptyMessageDelayed(
						VOICE_RECORD_SHOWINFO, VOICE_LENGTH * 1000 - 10000);
				break;
			case VOICE_RECORD_SHOWINFO:
				tv_voice_del.setBackgroundDrawable(null);
				int time = (int) ((System.currentTimeMillis() - startVoiceT) / 1000);
				int remaining = VOICE_LENGTH - time;
				if (remaining == 0) {
					sendVoice();
					return;
				}
				if (remaining > 0) {
					tv_voice_del.setText("还可录制：" + remaining + "秒");
					voiceRecordHandler.sendEmptyMessageDelayed(
							VOICE_RECORD_SHOWINFO, 1000);
				}
				break;
			}
		};
	};

	/**
	 * Two thirds of the screen height, the line above which a release cancels; a 1920 px screen
	 * gives 1280.
	 */
	private int delY() {
		int h = mApplication.getScreenHeight();
		return h * 2 / 3;
	}

	@Override
	public void onItemClick(int type, int page, int postion, int all,
			FaceDto faceDto) {
		if (type == FaceFragmentAdapter.TYPE_FACE) {// 表情
			et.setSelection(et.getText().length());
			if (page == 0) {// face
				if (postion == all - 1) {
					KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL);
					et.onKeyDown(KeyEvent.KEYCODE_DEL, event);
				} else {
					String s = faceDto.getFaceText();
					et.setText(SmileyParser
							.getInstance(IMActivity.this)
							.strToSmiley(
									et.getText().toString() + s,
									(float) 0.9));
					et.setSelection(et.getText().length());
				}
			} else {
				doSendText(faceDto.getFaceText(), false);
			}
		} else {
			switch (postion) {
			case 0:
				tempfile = new File(filename);
				startActivityForResult(IntentUtil.getAlbumIntent(),
						REQUEST_ALBUM);
				break;
			case 1:
				tempfile = new File(filename);
				startActivityForResult(IntentUtil.getCameraIntent(tempfile),
						REQUEST_CAMERA);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (view_pager_face_layout.getVisibility() == View.VISIBLE) {
			view_pager_face_layout.setVisibility(View.GONE);
		} else if (view_pager_extend_tool_layout.getVisibility() == View.VISIBLE) {
			view_pager_extend_tool_layout.setVisibility(View.GONE);
		} else {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		if (isFirstChat) {
			CustomDialogUtil.showCustomerDialog(thisInstance, "求印象",
					"有空给个好评呗~~勤劳敬业是我的标配噢 ！", "去评价", "暂不评价",
					new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							UserDto userDto = imInfo.getUserDto();
							Intent intent = new Intent(thisInstance,
									ConselorDetailActivity.class);
							intent.putExtra("intent_fopenid",
									userDto.getOpenid() + "");
							startActivity(intent);
						}

						@Override
						public void onNegative(DialogInterface dialog) {
							realFinish();
						}
					});
		} else {
			realFinish();
		}
	}

	/**
	 * Closes the screen without the rating dialog check.
	 */
	public void realFinish() {
		super.finish();
	}

}
