/*
 * Screen that shows a QR code for the app's download page and sets up sharing of that link from
 * the header's right button. The QR bitmap is cached under the MD5 of its URL, so later visits
 * reuse it instead of encoding it again.
 */
package com.selnorio.client.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.MD5Util;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.ui.util.QrcodeUtil;
import com.selnorio.client.ui.util.ShareOperation;
import com.selnorio.client.ui.web.CommonWebActivity;

/**
 * 应用分享
 */
public class ShareAppActivity extends BaseCommonActivity {

	/**
	 * 头部导航
	 */
	private HeadNavigateView head_view;
	
	/**
	 * app
	 */
	private FyApplication mApp;

	private ImageView iv_qrcode;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share_app);
	}

	/**
	 * 初始化视图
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
        // iv_qrcode
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
	}

	/**
	 * 生成下载二维码并设置分享
	 */
	@Override
	protected void initData() {
		mApp = (FyApplication) mApplication;
		
		try {
			// The QR content has the system parameters added to it, and its MD5 serves as the
			// cache key.
			String url = CommonWebActivity.generateUrlWithSystemParam(ShareAppActivity.this, "http://api.houseapp.example/index.php?m=touch&c=download&api_key=client");
			String keyMD5 = MD5Util.GetMD5Code(url);
			Bitmap bmp = getImageLoader().getCachedBitMap(keyMD5);
			// A missing or recycled bitmap is encoded again at 300 by 300 and stored under the
			// same key for the next visit.
			if (bmp == null || bmp.isRecycled()) {
				bmp = QrcodeUtil.create2DCode(url, 300, 300);
				mAil.putCacheBitmap(keyMD5, bmp);
			}
			iv_qrcode.setImageBitmap(bmp);
		} catch (Exception e) {
			// Any failure is logged and leaves the image empty; the share setup below still runs.
			CorePreferences.ERROR("", e);
		}

		// The shared link is the plain URL, without the system parameters that the QR code
		// carries.
		ShareOperation.shareMessage(this, findViewById(android.R.id.content) , "房呀", "买房呀，找房呀，小伙伴们快来下载吧",  "", "http://api.houseapp.example/index.php?m=touch&c=download&api_key=client", head_view.getBtn_right(), mApplication, null);
	}

}
