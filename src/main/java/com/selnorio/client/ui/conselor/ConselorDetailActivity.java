/*
 * Shows one counselor's profile, loaded by the open id passed in the launching intent, and lets
 * the user rate them, chat with them or end the friendship. initView must run first: it binds the
 * page views and inflates the comment dialog's content once. initData reads the id and starts
 * GetConselorDetailTask, whose success path calls fillView to fill in the rating bar, counts,
 * wrapped impression tags and the dialog's impression checkboxes. Checkbox toggles keep
 * checkedImpression current and the rating bar keeps comment_select_star current. The dialog's
 * confirm button joins both into CommentTask, which reloads the detail on success, and
 * CancelFriendTask broadcasts the unfriend and hides the header's right button.
 */
package com.selnorio.client.ui.conselor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.Conselor;
import com.selnorio.client.model.ReflectCommonResultInfo;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.tools.CustomDialogUtil;
import com.selnorio.client.ui.im.IMActivity;
import com.selnorio.client.ui.im.task.ApplyFriendTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConselorDetailActivity extends BaseCommonActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Intent extra key for the open id; the value read from it is sent by all three API calls here
	 * (detail, comment submit, cancel friend).
	 */
	public static final String INTENT_OPEN_ID = "intent_fopenid";

	private HeadNavigateView head_view;
	private ImageView image_view;
	private TextView tv_name;
	private TextView tv_goodEvalueRate;
	private View view_progress;
	private View view_progress_unfinished;
	private TextView tv_goodEvalueNum;
	private TextView tv_middleEvalueNum;
	private TextView tv_negativeEvalueNum;
	private LinearLayout tag_container;
	private View bt_comment;
	private View bt_chat;
	private Conselor conselor;
	private String fopenid;
	private LinearLayout layout_impression;
	private RatingBar comment_ratting;
	/**
	 * Rating code sent with the comment: "1" for 4 stars or more, "2" for above 2 and below 4, "3"
	 * for 2 or fewer; it stays empty until the bar changes, which blocks submission.
	 */
	private String comment_select_star = "";
	/**
	 * Inflated once in initView and reused by the single cached dialog, so checkbox states and the
	 * rating carry over between openings.
	 */
	private View dialogView;
	private Dialog alertDialog;
	private String comment_impressions_str;//选中的印象标签，以分号分隔
	/**
	 * Receives each checkbox built by createCellOfRow.
	 */
	List<CheckBox> impressionCheckboxArrays = new ArrayList<CheckBox>();
	/**
	 * Checkbox cells per row in the comment dialog; the row count is the ceiling of the impression
	 * count divided by this.
	 */
	int cellInRows = 2;
	private List<String> impressionArrays;
	//选中的印象标签
	private List<String> checkedImpression = new ArrayList<String>();

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_conselor_detail);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left()
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Hidden until fillView learns the counselor is already a friend.
		head_view.getBtn_right().setVisibility(View.GONE);

		image_view = (ImageView) findViewById(R.id.image_view);
		tv_name = (TextView) findViewById(R.id.tv_name);

		tv_goodEvalueRate = (TextView) findViewById(R.id.tv_goodEvalueRate);
		view_progress = findViewById(R.id.view_progress);
		view_progress_unfinished = findViewById(R.id.view_progress_unfinished);

		tv_goodEvalueNum = (TextView) findViewById(R.id.tv_goodEvalueNum);
		tv_middleEvalueNum = (TextView) findViewById(R.id.tv_middleEvalueNum);
		tv_negativeEvalueNum = (TextView) findViewById(R.id.tv_negativeEvalueNum);

		tag_container = (LinearLayout) findViewById(R.id.tag_container);

		bt_comment = findViewById(R.id.bt_comment);
		bt_chat = findViewById(R.id.bt_chat);

		bt_comment.setOnClickListener(this);
		bt_chat.setOnClickListener(this);

		tag_container.setVisibility(View.GONE);
		// Inflated without a parent so the dialog can take it as its content later.
		dialogView = getLayoutInflater().inflate(
				R.layout.dialog_comment_layout, null);
		layout_impression = (LinearLayout) dialogView
				.findViewById(R.id.layout_impression);
		comment_ratting = (RatingBar) dialogView
				.findViewById(R.id.comment_rating);
		Drawable star = getResources().getDrawable(R.drawable.comment_star_full);
		// The rating bar's height becomes the full-star drawable's intrinsic height plus 10 dip.
		comment_ratting.getLayoutParams().height = star.getIntrinsicHeight() + ViewUtil.dip2pix(mApplication.getMetrics(),10);
		comment_ratting
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						comment_ratting.setRating(rating);
						CorePreferences.DEBUG(rating+"");
						// Examples: 1.5 gives "3", 3.5 gives "2", 4.0 gives "1"; the three ranges
						// cover every float, so each change sets a code.
						if(rating <= 2.0f){
							comment_select_star = "3";
							return;
						}
						if(rating < 4.0f && rating > 2.0f){
							comment_select_star = "2";
							return;
						}
						if(rating >= 4.0f){
							comment_select_star = "1";
							return;
						}

					}
				});
	}

	@Override
	protected void initData() {
		fopenid = getIntent().getStringExtra(INTENT_OPEN_ID);
		getData();
	}

	private void getData() {
		// A new task is created for each load, because getData also runs again after a successful
		// comment.
		new GetConselorDetailTask(this).execute();
	}

	class GetConselorDetailTask extends
			FYAsyncTask<ReflectCommonResultInfo<Conselor>> {
		public GetConselorDetailTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public void onAfterDoInBackgroup(
				ReflectCommonResultInfo<Conselor> result) {
			// Outcomes: null result shows a load error and closes; result code 1 with data calls
			// fillView; code 1 with null data closes silently; any other code shows the server
			// message and closes.
			if (result != null) {
				if (result.getResult() == 1) {
					conselor = result.getData(new Conselor());
					if (conselor != null) {
						fillView();
					} else {
						finish();
					}
				} else {
					ActivityUtil.showToast(context, result.getMsg());
					finish();
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
				finish();
			}

		}

		@Override
		public ReflectCommonResultInfo<Conselor> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi()
					.getVCardDetail(fopenid);
		}

		@Override
		protected void commonDealError() {
			// On this error path the page also shows a loading-error toast and closes, since it is
			// useless without the detail.
			super.commonDealError();
			showToast(R.string.text_loading_error);
			finish();
		}
	}

	private void fillView() {
		tv_name.setText(conselor.getU_nickname());
		setImage(image_view, conselor.getU_avater(),
				R.drawable.img_conselor, 4);
		tv_goodEvalueRate.setText("好评率" + conselor.getU_gevalrate() + "%");

		ViewGroup.LayoutParams layoutParmas = view_progress
				.getLayoutParams();
		// Worked example: a rate of 80 gives ratio 0.8; if 56.5 dip converts to 113 px, the filled
		// part is (int) 90.4 = 90 px.
		float ratio = (float) conselor.getU_gevalrate() * 1.0f / 100.0f;
		int progress = (int) (ViewUtil.dip2pix(
				((FyApplication) getApplicationContext()).getMetrics(), 56.5f) * ratio);
		layoutParmas.width = progress;
		view_progress.setLayoutParams(layoutParmas);
		ViewGroup.LayoutParams layoutParmas2 = view_progress_unfinished.getLayoutParams();
		// The unfinished part takes the remainder (113 - 90 = 23 px in the example), so the two
		// parts always add up to the 56.5-dip total.
		layoutParmas2.width = ViewUtil.dip2pix(
				((FyApplication) getApplicationContext()).getMetrics(), 56.5f) - progress;
		view_progress_unfinished.setLayoutParams(layoutParmas2);
		tv_goodEvalueNum.setText(conselor.getU_gevalnum() + "");
		tv_middleEvalueNum.setText(conselor.getU_mevalnum() + "");
		tv_negativeEvalueNum.setText(conselor.getU_levalnum() + "");
		// Only friends get the right header button; confirming its dialog starts CancelFriendTask.
		if (conselor.getU_isfriend() == 1) {
			head_view.getBtn_right().setVisibility(View.VISIBLE);
			head_view.getBtn_right().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CustomDialogUtil.showCustomerDialog(
									ConselorDetailActivity.this,
									"房呀", "您确定解除与"
											+ conselor.getU_nickname() + "的好友关系?",
									"确定",
									"取消",
									new ConfirmDialogListener() {

										@Override
										public void onPositive(DialogInterface dialog) {
											new CancelFriendTask(
													thisInstance).execute();
										}

										@Override
										public void onNegative(DialogInterface dialog) {
										}
									});
						}
					});
		} else {
			head_view.getBtn_right().setVisibility(View.GONE);
		}
		// Clearing first matters because fillView runs again after each successful comment reload
		// and would otherwise add duplicate tags and checkboxes.
		tag_container.removeAllViews();
		setTags();
		//设置印象标签
		impressionArrays = conselor.getImpression_dict();
		layout_impression.removeAllViews();
		createCellOfRow();
	}

	/**
	 * Each tag gets one random pick from each of these two arrays, independently; sizes are in sp,
	 * the default unit of TextView.setTextSize(float).
	 */
	private static final int[] imperssion_textcolor = { R.color.impression_color_blue, R.color.impression_color_red, R.color.impression_color_blue2, R.color.impression_color_green, R.color.impression_color_orange };
	private static final int[] imperssion_textsize = { 12,14,16,18,20 };
	
	/**
	 * Lays the tags out in greedy wrapped rows: each tag costs its measured width plus a 10-dip
	 * margin, and it joins the current row while the running sum stays below the screen width
	 * minus 10 dip. Otherwise a new row starts and the sum resets to that tag's cost. Example with
	 * width 700: costs 300, 300 and 200 make 600 on row one, then 800 ≥ 700, so the third tag
	 * opens row two with w = 200. A null or empty list leaves the container as it was.
	 */
	private void setTags() {
		if(conselor.getU_impression() == null || conselor.getU_impression().size() == 0){
			return;
		}
		tag_container.setVisibility(View.VISIBLE);
		int layout_width = mApplication.getScreenWidth() - ViewUtil.dip2pix(mApplication.getMetrics(), 10.0F);
		int w = 0;
		int margin = ViewUtil.dip2pix(mApplication.getMetrics(), 10.0F);
		LinearLayout tempLinerLayout = new LinearLayout(this);
		tempLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = margin;
		tag_container.addView(tempLinerLayout, layoutParams);
		for (int i = 0; i < conselor.getU_impression().size(); i++) {
			String s = conselor.getU_impression().get(i);
			TextView tv = createTextView(s, margin);
			// The view must be measured before it is added so its width can be counted toward the
			// row.
			ViewUtil.measureView(tv);
			int mw = tv.getMeasuredWidth() + margin;
			w += mw;
			if (w < layout_width) {
				tempLinerLayout.addView(tv);
			} else {
				tempLinerLayout = new LinearLayout(this);
				tempLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
				// Every row shares the same params object, so each row gets the same 10-dip top
				// margin.
				tag_container.addView(tempLinerLayout, layoutParams);
				w = mw;
				tempLinerLayout.addView(tv);
			}
		}
	}

	private TextView createTextView(String text,int margin) {
		TextView textView = new TextView(this);
		// A fresh Random is built for each tag; the color and size indexes are drawn separately,
		// each uniform over its array.
		Random random = new Random();
		int rColorInt = random.nextInt(imperssion_textcolor.length);
		int rSizeInt = random.nextInt(imperssion_textsize.length);
		textView.setText(text);
		// 设置随机字体颜色
		textView.setTextColor(getResources().getColor(
				imperssion_textcolor[rColorInt]));
		// 设置随机字体大小
		textView.setTextSize(imperssion_textsize[rSizeInt]);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = margin;
		textView.setLayoutParams(layoutParams);
		return textView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_comment:
			// The dialog opens only once the detail is loaded and u_isevalrate is 0; in every
			// other case, including before loading, the "already evaluated" toast shows.
			if(conselor != null && conselor.getU_isevalrate() == 0 ){
				getPopDialog().show();
			}else{
				showToast("您已经评价过了");
			}
			break;
		case R.id.bt_chat:
			if (conselor.getU_isfriend() == 1) {
				// Friends go to the IM screen with the local user found by the counselor's open id
				// and the current IM account's username; both are parsed as long, so a non-numeric
				// value throws NumberFormatException. Non-friends instead get a friend request
				// sent.
				UserDto userDto = IMDBService.getDBService(this).getUserByOpenid(Long.parseLong(conselor.getU_openId()),Long.valueOf(IMManager.getIMManager().getPullAccount().getUsername()));
				Intent intent = new Intent(this, IMActivity.class);
				intent.putExtra("INTENT_IM_INO",new IMInfoDto(false, userDto, null));
				startActivity(intent);
			} else {
				new ApplyFriendTask(thisInstance, conselor.getU_openId(), "",null)
						.execute();
			}
			break;
		default:
			break;
		}
	}

	public void createCellOfRow(){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		int topMargin = ViewUtil.dip2pix(mApplication.getMetrics(), 10.0f);
		LinearLayout layout = layout_impression;
		List<String> arrays = impressionArrays; 
		if(arrays != null){
			// Example: 5 impressions with 2 per row give 2 + 1 = 3 rows; the last row's second
			// cell stays empty.
			int rows = (arrays.size() / cellInRows) + (arrays.size() % cellInRows == 0?0:1);
			int tempIdx = 0;
			for(int i = 0 ;i < rows ; i++){
				LinearLayout rowLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParmas.setMargins(0, topMargin, 0, 0);
				rowLayout.setLayoutParams(layoutParmas);
				for(int j = 0; j < cellInRows; j++){
					LinearLayout cellLayout = new LinearLayout(this);
					LinearLayout.LayoutParams celllayoutParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Equal weights split each row evenly between its cells; empty cells are still
					// added so a lone last checkbox keeps the same column width.
					celllayoutParmas.weight = 1;
					cellLayout.setLayoutParams(celllayoutParmas);
					cellLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					if(tempIdx < arrays.size()){
						String dict = arrays.get(tempIdx);
						CheckData checkData = new CheckData(dict);
						CheckBox checkBox = (CheckBox) layoutInflater.inflate(R.layout.item_checkbox_impression, null);
						checkBox.setTextAppearance(this, R.style.checkbox_impression_style);
						checkBox.setText(dict);
						// The tag carries the label so onCheckedChanged can find it again without
						// reading the view text.
						checkBox.setTag(checkData);
						checkBox.setOnCheckedChangeListener(this);
						//绑定至选项布局中
						cellLayout.addView(checkBox);
						//封装组件属性(尺寸、位置...)
						LinearLayout.LayoutParams layoutParmas1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParmas1.width = ViewUtil.dip2pix(mApplication.getMetrics(), 110f);
						checkBox.setLayoutParams(layoutParmas1);
						int padding = ViewUtil.dip2pix(mApplication.getMetrics(), 5f);
						checkBox.setPadding(padding, padding, padding, padding);
						impressionCheckboxArrays.add(checkBox);
					}
					rowLayout.addView(cellLayout);
					tempIdx++;
				}
				layout.addView(rowLayout);
			}
		}
	}
	
	/**
	 * Per-checkbox tag holding the impression label that is added to or removed from
	 * checkedImpression.
	 */
	class CheckData{
		public CheckData(String dict){
			this.dict = dict;
		}
		String dict;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Depends on every checkbox using this listener having a CheckData tag from
		// createCellOfRow; unchecking removes the first matching label.
		CheckData checkData = (CheckData) buttonView.getTag();
		CorePreferences.ERROR(checkData.dict);
		if(isChecked){
			checkedImpression.add(checkData.dict);
		}else {
			checkedImpression.remove(checkData.dict);
		}
	}

	/**
	 * 获取评论对话框
	 */
	private Dialog getPopDialog() {
		// Built on first use and cached, so later calls return the same dialog with its content;
		// it cannot be cancelled, so only its buttons close it.
		if (alertDialog == null) {
			alertDialog = CustomDialogUtil.showCustomerDialogWithContent(this,
					"房呀", dialogView, 0,
					"确定",
					"取消", new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							onDialogClick();
						}

						@Override
						public void onNegative(DialogInterface dialog) {

						}
					});
			alertDialog.setCancelable(false);
		}
		return alertDialog;
	}
	
	/**
	 * 校验并提交评论
	 */
	private void onDialogClick() {
		// Joins the ticked labels in tick order, e.g. ["A","B","C"] gives "A;B;C"; a single label
		// gives no separator.
		StringBuffer sb = new StringBuffer();
		if(checkedImpression.size() > 0){
			for(int i = 0 ; i < checkedImpression.size(); i++){
				sb.append(checkedImpression.get(i));
				if(i < checkedImpression.size() - 1){
					sb.append(";");
				}
			}
		}
		comment_impressions_str = sb.toString();
		// Impressions are checked before the rating, so with neither chosen only the impression
		// prompt shows; the dialog is dismissed only when both are present.
		if(TextUtils.isEmpty(comment_impressions_str)){
			showToast("请选择您对我的印象");
		}else if(TextUtils.isEmpty(comment_select_star)){
			showToast("请选择您对我的评价");
		}else{
			alertDialog.dismiss();
			new CommentTask(ConselorDetailActivity.this).execute();
		}

	}
	

	class CommentTask extends FYAsyncTask<CommonResultInfo> {
		public CommentTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				ActivityUtil.showToast(context, result.getMsg());
				if (result.getResult() == 1) {
					// The flag is set locally before the reload; getData then replaces conselor
					// with fresh server data and rebuilds the views.
					conselor.setU_isevalrate(1);
					getData();
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi()
					.commentConselorSubmit(comment_impressions_str, comment_select_star, fopenid);
		}
	}
	
	

	class CancelFriendTask extends FYAsyncTask<CommonResultInfo> {
		public CancelFriendTask(Context context) {
			super(context, R.string.text_deleteing);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				ActivityUtil.showToast(context, result.getMsg());
				if (result.getResult() == 1) {
					// On success the IM callback action gets NOTIFICATION_DATA "2", followed by a
					// friend-list refresh broadcast.
					Intent intent = new Intent(IMManager.getIMManager()
							.getCallbackSystAction());
					intent.putExtra("NOTIFICATION_DATA", "2");
					sendBroadcast(intent);

					// 刷新好友列表
					Intent intent2 = new Intent(
							"com.selnorio.action.refresh_im_user.sell");
					sendBroadcast(intent2);
					// Zeroing the local flag sends later chat clicks down the friend-request path,
					// and hiding the button stops a second cancel.
					conselor.setU_isfriend(0);
					head_view.getBtn_right().setVisibility(View.GONE);
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}

		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi()
					.cancelfriend(fopenid);
		}
	}
}
