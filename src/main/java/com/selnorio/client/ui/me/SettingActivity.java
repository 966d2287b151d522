/*
 * Settings screen that shows and changes app preferences: image loading, push notifications and IM
 * notification sound and vibration. It also shows and clears the cache, and opens the version
 * check, feedback, about and share screens. preparedCreate sets the layout and keeps a typed
 * reference to the application. initView reads each stored setting into its checkbox and binds
 * every tappable row to onClick. initData starts the cache-size calculation, and onResume shows
 * the logout row only while a user is loaded. Cache clearing runs on a worker thread and reports
 * back through the handler, which updates the views on the UI thread.
 */
package com.selnorio.client.ui.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rick.app.analyse.HouseAnalyse;
import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.task.UpgradeTask;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.PackageUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.IMManager;

import com.selnorio.client.R;
import com.selnorio.client.apn.PushServiceUtil;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.model.User;
import com.selnorio.client.tools.CustomDialogUtil;
import com.selnorio.client.ui.user.FeedbackActivity;
import com.selnorio.client.ui.web.CommonWebActivity;

import java.io.File;

/**
 * 设置
 */
public class SettingActivity extends BaseCommonActivity implements View.OnClickListener {
	/**
	 * 头部导航
	 */
	private HeadNavigateView head_view;
	
	/**
	 * 版本名称
	 */
	private TextView txt_version;
	
	/**
	 * app缓存大小
	 */
	private TextView cacheSize;
	
	/**
	 * app应用
	 */
	private FyApplication mApp;
	
	
	/**
	 * 是否关闭图片
	 */
	private CheckBox enable_img_box;
	
	
	/**
	 * Message code posted by the clearing thread when it finishes; it is the only what value the
	 * handler acts on.
	 */
	private final int CLEAR_CACHE_OK = 0x00000001;
	
	/**
	 * Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other what values skip the switch and only reach the superclass.
			switch (msg.what) {
	        case CLEAR_CACHE_OK:
	        	showToast(R.string.text_clear);
	        	dismissLoadingDialog();
	    		// Blank the size label instead of writing a zero size, which matches
	    		// calculateCacheSize leaving the label untouched for a zero result.
	    		cacheSize.setText("");
	        	break;
	        }
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 清理缓存
	 */
	private void clearCache() {
		
		// Clearing starts only in onPositive; cancelling the dialog does nothing.
		CustomDialogUtil.showCustomerDialog(SettingActivity.this, R.string.app_name, R.string.text_clear_dialog_msg, R.string.dialog_button_ok, R.string.dialog_button_cancel, new ConfirmDialogListener(){

			@Override
			public void onPositive(DialogInterface dialog) {
		        // The loading dialog opens before the thread starts and closes only when
		        // CLEAR_CACHE_OK arrives, so it covers all four clearing steps.
		        showLoadingDialog(R.string.text_more_cache_clearing);
		        // The four clearing steps run off the UI thread and in this order; a failure in
		        // one skips the later steps and the completion message.
		        new Thread(){
					@Override
					public void run() {
						// 清理参数缓存
						mApp.clearPrefsCache();
						// 清理文件缓存
						mApp.cleanAllFile();
						// 清理图片缓存
						mApp.getDiskCache().clear();
						// 清理所有缓存
						mApp.getCacheService().clearCache();
						// The result goes back through the handler because the toast, dialog and
						// label must be touched on the UI thread.
						Message msg = new Message();
						msg.what = CLEAR_CACHE_OK;
						handler.sendMessage(msg);
					}
		        }.start();
				// The analytics event is logged as soon as the thread starts, not when clearing
				// finishes.
				HouseAnalyse.onViewClick(SettingActivity.this, "清除缓存", "设置", null);
			}

			@Override
			public void onNegative(DialogInterface dialog) {
				
			}
			
		});
	}
	
	/**
	 * 意见反馈、分享、关于我们、检查版本
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Dispatches on the id of the tapped view; initView registers this listener for all six
		// ids handled here.
		switch (v.getId()) {
		case R.id.check_version:
			// 检查版本
			UpgradeTask task = new UpgradeTask(this, false);
			// Runs the version check as a task, so the click returns at once.
			task.execute();
			break;
		
		case R.id.clear_cache:
			// 清除缓存
			clearCache();
			break;
			
		case R.id.feedback:
			// 反馈意见
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
			
		case R.id.about:
			// 关于我们
			intent = new Intent(this, CommonWebActivity.class);
			// The about page opens in the shared web screen, with sharing and its toolbar turned
			// off through the two flags.
			intent.putExtra(CommonWebActivity.INTENT_URL, "http://api.houseapp.example/index.php?m=touch&c=about");
			intent.putExtra(CommonWebActivity.INTENT_TITLE, "关于我们");
			intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent);
			break;
			
		case R.id.share_app:
			// 分享给好友
			intent = new Intent(this, ShareAppActivity.class);
			startActivity(intent);
			break;
		
		case R.id.logout:
			//注销登录
			CustomDialogUtil.showCustomerDialog(SettingActivity.this, R.string.title_prompt, R.string.title_logout_comfirm, R.string.text_apply_submit, R.string.text_apply_cancel,
					new ConfirmDialogListener() {
						@Override
						public void onPositive(DialogInterface dialog) {
							// Logout keeps the username but stores an empty password, then drops
							// the loaded user so later getUser checks see no login.
							mApp.setUserPass(mApp.getUsername(), "");
							mApp.setUser(null);
							// Two broadcasts let other screens that listen for them refresh their
							// user state.
							sendBroadcast(new Intent("com.selnorio.client.action.refresh_user"));
							sendBroadcast(new Intent("com.selnorio.action.refresh_user.logout.client"));
							// Hides the row at once, because onResume checks the user again only
							// on the next resume.
							findViewById(R.id.logout).setVisibility(View.GONE);
							mApp.removePullServiceManager();
							// Clears the IM account before disconnecting.
							IMManager.getIMManager().cleanAccount();
							IMManager.getIMManager().disconnect();
						}

						@Override
						public void onNegative(DialogInterface dialog) {
						}
					});
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 计算缓存大小
	 */
	private void calculateCacheSize(){
		// onDoInBackgroup sums the directory size off the UI thread, and onAfterDoInBackgroup
		// formats the total and shows it.
		CommonAsyncTask<Long> asyncTask = new CommonAsyncTask<Long>(this){

			@Override
			public void onAfterDoInBackgroup(Long result) {
				String sizeStr = "" + FileUtil.convertFileSize(result);
				// A formatted value of "0 B" leaves the label with its layout text, so an empty
				// cache shows no size.
				if(!"0 B".equals(sizeStr)){
					cacheSize.setText(sizeStr);
				}
			}

			@Override
			public Long onDoInBackgroup() throws NetworkUnavailableException,
					HtppApiException, HttpParseException {
				// Only the app's own storage directory is measured.
				File f = new File(CorePreferences.getAppSDPath());
				return FileUtil.getDirSize(f);
			}
			
		};
		asyncTask.execute();
	}


	
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		// mApp is the same application object as mApplication, cast to FyApplication; the push
		// toggle, logout and onResume call its app-specific methods.
		mApp = (FyApplication)mApplication;
	}

	/**
	 * check_version、about、clear_cache、share_app、feedback
	 */
	@Override
	protected void initView() {
		// 头部导航
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 当前版本
		txt_version = (TextView)findViewById(R.id.txt_version);
		txt_version.setText("当前版本:" + PackageUtil.getVersion(this));
		//非wifi网络下图片不显示
		enable_img_box = (CheckBox)findViewById(R.id.enable_img_box);
		// The box is inverted: checked means images are off. If isEnableImg() is true the box
		// starts unchecked, and checking it calls enableImg(false).
		enable_img_box.setChecked(!mApplication.isEnableImg());
		enable_img_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mApplication.enableImg(!isChecked);
			}
		});
		//是否启用推送通知栏
		pushMsgBox = (CheckBox) findViewById(R.id.push_msg_box);
		// This box is not inverted. Turning it on saves the setting and starts the push service;
		// turning it off removes the pull service manager.
		pushMsgBox.setChecked(mApplication.isEnablePushNotification());
		pushMsgBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mApplication.enablePushNotification(isChecked);
				if(isChecked){
					new PushServiceUtil().startPNService(SettingActivity.this,mApp);
				}else{
					mApp.removePullServiceManager();
				}
			}
		});
		// 启用IM通知声音
		enable_im_sound = (CheckBox) findViewById(R.id.enable_im_sound);
		// The sound and vibrate flags are read from and written straight to the IMManager
		// singleton, not to the application's preferences.
		enable_im_sound.setChecked(IMManager.getIMManager().isNotificationSoundEnabled());
		enable_im_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IMManager.getIMManager().setNotificationSoundEnable(isChecked);
			}
		});
		//启用IM通知震动
		enable_im_vibrate = (CheckBox) findViewById(R.id.enable_im_vibrate);
		enable_im_vibrate.setChecked(IMManager.getIMManager().isNotificationVibrateEnabled());
		enable_im_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IMManager.getIMManager().setNotificationVibrateEnable(isChecked);
			}
		});
		// 缓存文件大小
		cacheSize = (TextView) findViewById(R.id.txt_clear_cache);
		// 检查版本
		findViewById(R.id.check_version).setOnClickListener(this);
		// 关于我们
		findViewById(R.id.about).setOnClickListener(this);
		// 清除缓存
		findViewById(R.id.clear_cache).setOnClickListener(this);
		// 分享给好友
		findViewById(R.id.share_app).setOnClickListener(this);
		// 意见反馈
		findViewById(R.id.feedback).setOnClickListener(this);
		//退出登录
		findViewById(R.id.logout).setOnClickListener(this);
	}

	/**
	 * 计算缓存文件大小
	 */
	@Override
	protected void initData() {
		// 计算缓存大小
		calculateCacheSize();
	}
	
	/**
	 * 是否推送通知栏
	 */
	private CheckBox pushMsgBox;
	
	/**
	 * 声音提醒开关
	 */
	private CheckBox enable_im_sound;
	
	/**
	 * 震动提醒开关
	 */
	private CheckBox enable_im_vibrate;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so returning from a login screen shows the logout row without
		// recreating this screen.
		User user = mApp.getUser_2();
		if(user != null) {
			findViewById(R.id.logout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.logout).setVisibility(View.GONE);
		}
	}
}
