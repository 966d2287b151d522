/*
 * Shows the current user's profile (avatar, names, gender, mobile) and starts each edit flow from
 * a row click. fillUserData reads the user from FyApplication into the views. It runs once at
 * start and again whenever the refresh_user broadcast arrives; the receiver is registered in
 * preparedCreate and unregistered in onDestroy. The gender and avatar tasks store the server's
 * returned user in the application and then send that broadcast, so the screen redraws from fresh
 * data. An avatar change goes camera or album, then a crop into a fixed temp file, then an upload.
 */
package com.selnorio.client.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.constant.ActionCode;
import com.selnorio.client.model.LoginResultInfo;
import com.selnorio.client.model.User;
import com.selnorio.client.task.FYAsyncTask;
import com.selnorio.client.ui.view.ChoseGenderDialog;
import com.selnorio.client.ui.view.CircularImage;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class UserBaseinfoActivity extends BaseCommonActivity implements
		View.OnClickListener {

	private TextView tv_nickname, tv_realname, tv_gender, tv_mobile;

	private FyApplication mApp;

	private User user;

	private CircularImage headView;

	/**
	 * The fixed file paths keep the camera output and the crop output in known places, so
	 * onActivityResult and the upload can find them without relying on returned data.
	 */
	private String tempfilePotopath, tempfileCroppath;

	private File tempfilePhoto, tempfileCrop;

	private HeadNavigateView head_view;

	@Override
	protected void onDestroy() {
		// This pairs with the register in preparedCreate; the receiver must be released before the
		// activity goes away.
		unregisterReceiver(refresh_receiver);
		super.onDestroy();
	}

	/**
	 * Any broadcast with this action, including the ones this activity's own tasks send, makes the
	 * screen reread the user from the application.
	 */
	private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			fillUserData();
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_me_baseinfo);

		mApp = (FyApplication) mApplication;
		registerReceiver(refresh_receiver, new IntentFilter(
				"com.selnorio.client.action.refresh_user"));

	}

	@Override
	protected void initView() {

		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		headView = (CircularImage) findViewById(R.id.head);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);

		findViewById(R.id.layout_avatar).setOnClickListener(this);
		findViewById(R.id.layout_realname).setOnClickListener(this);
		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.layout_gender).setOnClickListener(this);
		findViewById(R.id.layout_mobile).setOnClickListener(this);
		findViewById(R.id.layout_changepassword).setOnClickListener(this);
	}

	@Override
	protected void initData() {

		// The fixed file names mean each new photo or crop overwrites the previous one.
		tempfilePotopath = CorePreferences.getAppTmpSDPath() + "/photo.jpg";
		tempfilePhoto = new File(tempfilePotopath);

		tempfileCroppath = CorePreferences.getAppTmpSDPath()
				+ "/photo_crop.jpg";
		tempfileCrop = new File(tempfileCroppath);

		fillUserData();
	}

	public void fillUserData() {

		user = mApp.getUser_2();

		tv_nickname.setText(StringUtils.isEmpty(user.getNickname()) ? ""
				: user.getNickname());
		tv_realname.setText(StringUtils.isEmpty(user.getRealname()) ? ""
				: user.getRealname());

		// Comparing the literal with equals also handles a null gender. "0" shows 女士, "1" shows
		// 先生, and any other value shows blank.
		if ("0".equals(user.getGender())) {
			tv_gender.setText("女士");
		} else if ("1".equals(user.getGender())) {
			tv_gender.setText("先生");
		} else {
			tv_gender.setText("");
		}

		tv_mobile.setText(user.getMobile());

		// An empty or null avatar falls back to the bundled default head image; otherwise the
		// image is loaded by URL with the same default.
		if (!TextUtils.isEmpty(user.getAvatar())) {

			setImage(headView, user.getAvatar(), R.drawable.head_default, 1);

		} else {
			headView.setImageResource(R.drawable.head_default);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_avatar:
			ActivityUtil.showPhotoChooseDialog(this, new ActivityUtil.PhotoDialogOnChooseListener() {

				@Override
				public void choosePhoto(DialogInterface dialog) {

					Intent intent = IntentUtil.getCameraIntent(tempfilePhoto);

					// The camera writes into tempfilePhoto, which is read back in
					// onActivityResult.
					startActivityForResult(
							intent,
							ActionCode.PHOTO_CAMERA);
				}

				@Override
				public void chooseAlbum(DialogInterface dialog) {
					Intent intent = IntentUtil.getAlbumIntent();
					startActivityForResult(
							intent,
							ActionCode.PHOTO_ALBUM);
				}
			});

			break;
		case R.id.layout_nickname:

			Intent intent_nickname = new Intent(this, EditUserActivity.class);
			intent_nickname.putExtra("editType",
					"nickname");
			startActivity(intent_nickname);
			break;
		case R.id.layout_realname:
			Intent intent_realname = new Intent(this, EditUserActivity.class);
			intent_realname.putExtra("editType",
					"realname");
			startActivity(intent_realname);
			break;

		case R.id.layout_gender:
			new ChoseGenderDialog(thisInstance,
					R.style.bottom_choose_list, new ChoseGenderDialog.ChooseListener() {

						@Override
						public void onChoose(int position) {

							// A position of -1 means nothing was chosen. Any other position is
							// sent as the gender code: position 1 goes as "1", which fillUserData
							// then shows as 先生.
							if (position != -1) {

								new UpdateUserInfoGenderTask(thisInstance,
										position).execute();

							}

						}
					}).show();

			break;
		case R.id.layout_mobile:
			Intent intent_mobile = new Intent(this,ResetMobileActivity.class);
			startActivity(intent_mobile);
			break;

		case R.id.layout_changepassword:
			Intent intent_reset = new Intent(this,ResetPwdActivity.class);
			// Type 1 opens ResetPwdActivity as a change-password form with the phone field locked.
			intent_reset.putExtra(ResetPwdActivity.INTENT_TYPE, 1);
			startActivity(intent_reset);
			break;

		default:
			break;
		}
	}

	class UpdateUserInfoGenderTask extends FYAsyncTask<LoginResultInfo> {

		int gender;

		public UpdateUserInfoGenderTask(Context context, int gender) {
			super(context,R.string.text_submiting);
			this.gender = gender;
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo result) {
			if (result != null) {
				if (result.getResult()==1) {
					showToast("更新成功");
					// The stored user is replaced before the broadcast so that fillUserData in the
					// receiver reads the updated values.
					mApp.setUser(result.getData());					
					Intent intent = new Intent(
							"com.selnorio.client.action.refresh_user");
					sendBroadcast(intent);
				}else{
					ActivityUtil.showToast(context, result.getMsg());					
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Only the gender is sent, as text (0 becomes "0"); the first two arguments are null.
			return mApp.getApi().updateUserInfo(null, null,
					gender + "");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers stop here, so nothing is cropped or uploaded.
		if (resultCode == RESULT_OK) {
			if (resultCode != RESULT_CANCELED) {

				// A camera result needs no returned data because the photo is already in
				// tempfilePhoto; the album path relies on the Uri in data, hence the null check
				// below.
				if (requestCode == ActionCode.PHOTO_CAMERA) {

					// The crop is asked for at 800 by 800 and written to tempfileCrop; its result
					// comes back under PHOTO_RESULT.
					startActivityForResult(IntentUtil.startPhotoZoom(
							Uri.fromFile(tempfilePhoto),
							Uri.fromFile(tempfileCrop), 800, 800),
							ActionCode.PHOTO_RESULT
					);
				} else if (data != null) {

					if (requestCode == ActionCode.PHOTO_ALBUM) {
						// 取出照片路径
						Uri uri = data.getData();

						startActivityForResult(
								IntentUtil.startPhotoZoom(uri,
										Uri.fromFile(tempfileCrop),
										800,
										800),
										ActionCode.PHOTO_RESULT
								);
					}

					// The crop is finished, so tempfileCrop is uploaded.
					if (requestCode == ActionCode.PHOTO_RESULT) {

						UpdateUserAvatarTask updateTask = new UpdateUserAvatarTask(
								this, R.string.msg_edit_loading);
						updateTask.execute();

					}
				}
			}
		}
	}

	/**
	 * This task is built on CommonAsyncTask with a caller-given loading message resource.
	 */
	private class UpdateUserAvatarTask extends
			CommonAsyncTask<LoginResultInfo> {

		public UpdateUserAvatarTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo result) {
			// A result of 1 counts as success. Any exception while saving the user or notifying is
			// logged through CorePreferences.ERROR rather than rethrown; any other result shows
			// the server message.
			if (result.getResult()==1) {
				try {
					mApp.setUser(result.getData());
					showToast(R.string.text_update_success);
					Intent intent = new Intent(
							"com.selnorio.client.action.refresh_user");
					sendBroadcast(intent);
				} catch (Exception e) {
					CorePreferences.ERROR(e);
				}
			} else {
				showToast(result.getMsg());
			}

		}

		@Override
		public LoginResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// The upload sends the cropped file left by the crop step, not the raw camera or album
			// image.
			return mApp.getApi().updateUserAvatar(tempfileCrop);
		}

	}
}
