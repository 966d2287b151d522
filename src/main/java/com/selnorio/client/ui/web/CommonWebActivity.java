/*
 * Hosts one in-app web page: initView wires the title bar, a progress dialog, the chrome and page
 * clients, the fangyajs bridge and a back/forward/reload toolbar, then initData loads the intent
 * URL with app parameters appended. Every way of moving (title-bar back, toolbar, hardware back,
 * in-page http links) shows the dialog and empties the bridge's key-value store first.
 * onPageFinished dismisses the dialog, refreshes the toolbar and runs a script that refills the
 * store with share data, which then sets the title and share button. Uploads and login go out
 * through startActivityForResult and return in onActivityResult, told apart by the two request
 * codes.
 */
package com.selnorio.client.ui.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.util.UrlUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.ObservableWebView;

import com.selnorio.client.LoginActivity;
import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.ui.util.ShareOperation;
import com.selnorio.client.ui.view.CustomProgressDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class CommonWebActivity extends BaseCommonActivity {

	private ObservableWebView webView;
	/**
	 * Intent extra keys: INTENT_URL is the page to load, INTENT_ORIGINAL_URL is the share link
	 * used when the page reports none, INTENT_TITLE is the fallback title and INTENT_NO_TOOLBAR
	 * hides the bottom bar.
	 */
	public static String INTENT_ORIGINAL_URL="original_url";
	public static String INTENT_URL = "url";
	public static String INTENT_TITLE = "title";
	public static String INTENT_NO_SHARE = "no_share";
	public static String INTENT_NO_TOOLBAR = "no_toolbar";
	
	private HeadNavigateView head_view;
	private CustomProgressDialog dialogProgress;
	private JavascriptInterface fangyajs;
	
	/**
	 * loadFile is the raw intent URL before system parameters are appended; o_page_title keeps the
	 * intent title as a fallback when page script gives no pageTitle.
	 */
	private String loadFile;
	private String original_url;
	/**
	 * Overwritten by each non-blank received title and then by the share title, so sharing uses
	 * the latest of the two.
	 */
	private String page_title;
	private String o_page_title;
	
	private View bottom_tool;
	private View btn_back;
	private View btn_forward;
	private View btn_reload;
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
	}

	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		if (!TextUtils.isEmpty(getIntent().getStringExtra(INTENT_TITLE))) {
			head_view.setTvTitleText(getIntent().getStringExtra(INTENT_TITLE));
		} else {
			head_view.setTvTitleText("网页");
		}
		
		
		// webView, dialogProgress and fangyajs are assigned further down; this listener only reads
		// them when clicked, after initView has finished.
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					dialogProgress.show();
					fangyajs.clearValues();
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		
		webView = (ObservableWebView) findViewById(R.id.webview);
		
		// Shown before the first load and dismissed in onPageFinished; each navigation below shows
		// it again.
		dialogProgress = new CustomProgressDialog(thisInstance,
				R.style.dialog);
		dialogProgress.show();
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		
		webView.setWebChromeClient(new WebChromeClient(){			
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				
				// A null, empty or whitespace-only title keeps the intent title, if any, and
				// leaves page_title unchanged.
				if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
					if(!TextUtils.isEmpty(getIntent().getStringExtra(INTENT_TITLE))){
						head_view.setTvTitleText(getIntent().getStringExtra(INTENT_TITLE));
					}
				}else{
					page_title=title;
					head_view.setTvTitleText(title);
				}
				
				
			}
			
		
			// 上传文件
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										String acceptType, String capture) {
				// Only one pending upload callback is held; opening a second chooser before a
				// result arrives replaces the first. The picked image comes back in
				// onActivityResult under FILECHOOSER_RESULTCODE.
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(
						Intent.createChooser(intent, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
			}

			// 上传文件
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
										String acceptType) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(
						Intent.createChooser(intent, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
			}

			// 上传文件
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(
						Intent.createChooser(intent, "完成操作需要使用"),
						FILECHOOSER_RESULTCODE);
			}

			// 上传文件 (Android 5.0+ calls only this one)
			@Override
			public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Adapts the single-Uri callback to the Uri[] form; a cancelled pick (null) is
				// passed on as null rather than wrapped in an array. Returning true tells WebView
				// the chooser request is handled.
				openFileChooser(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
					}
				});
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialogProgress.dismiss();
				
				refreshBackForwordBtnStatus();
				
				makeDefaultShare();
			}
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CorePreferences.DEBUG("url:" + url);
				boolean result = true;
				// http/https links that UrlUtil reports as a MIME type (an exception counts as
				// not) go to another app through IntentUtil; all other web links load in this view
				// after the dialog is shown and the store is emptied.
				if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
					if (!TextUtils.isEmpty(url)) {
						boolean isMIMEType = false;
						try {
							isMIMEType = UrlUtil.isMIMEType(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (isMIMEType) {
							Intent intent = IntentUtil.getUriIntent(
									CommonWebActivity.this, url);
							result = true;
							startActivity(intent);
							return result;
						}
					}
					dialogProgress.show();
					fangyajs.clearValues();
					view.loadUrl(url);
				} else {
					try {

						// Non-web schemes are parsed as intent URIs; clearing component and
						// selector and adding BROWSABLE leaves only browsable activities matched
						// by action and data.
						Intent intent = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
						result = true;
					} catch (URISyntaxException e) {
						e.printStackTrace();
						// Returning false lets WebView try the unparsable URL itself;
						// ActivityNotFoundException keeps result true, so the page stays put.
						result = false;
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		});
		
		webView.getSettings().setBuiltInZoomControls(true);
		fangyajs = new JavascriptInterface(this,(FyApplication)mApplication);
		fangyajs.setOnLoginListener(new JavascriptInterface.OnLoginListener() {
			@Override
			public void onLogin() {
				Intent intent = new Intent(CommonWebActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_RESULTCODE);
			}
		});

		// Exposed to page script as window.fangyajs, the name makeDefaultShare's script checks
		// for.
		webView.addJavascriptInterface(fangyajs, "fangyajs");

		bottom_tool = findViewById(R.id.bottom_tool);
		btn_back = findViewById(R.id.btn_back);	
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					dialogProgress.show();
					fangyajs.clearValues();
					webView.goBack();
				}
			}
		});
		
		btn_forward = findViewById(R.id.btn_forward);	
		btn_forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					dialogProgress.show();
					fangyajs.clearValues();
					webView.goForward();
				}
			}
		});
		btn_reload = findViewById(R.id.btn_reload);	
		btn_reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogProgress.show();
				fangyajs.clearValues();
				webView.reload();
			}
		});
		// Before any page loads there is no history, so both buttons start disabled.
		refreshBackForwordBtnStatus();
		if (getIntent().getBooleanExtra(INTENT_NO_TOOLBAR, false)) {
			bottom_tool.setVisibility(View.GONE);
		}
		
		// Keyboard starts hidden, and the window resizes instead of covering inputs when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		


	}

	private void refreshBackForwordBtnStatus() {
		if (webView.canGoBack()) {
			btn_back.setEnabled(true);
		} else {
			btn_back.setEnabled(false);
		}
		if (webView.canGoForward()) {
			btn_forward.setEnabled(true);
		} else {
			btn_forward.setEnabled(false);
		}
	}

	/**
	 * Uses head_view and webView set in initView, so it must run after it. The share button stays
	 * hidden until makeDefaultShare decides.
	 */
	protected void initData() {
		head_view.getBtn_right().setVisibility(View.GONE);
		loadFile = getIntent().getStringExtra(INTENT_URL);

		original_url=getIntent().getStringExtra(INTENT_ORIGINAL_URL);
		o_page_title=getIntent().getStringExtra(INTENT_TITLE);
		String url = generateUrlWithSystemParam(this, loadFile);
		CorePreferences.DEBUG(INTENT_URL + ":" + url);
		webView.loadUrl(url);
		
	}
	

	private void makeDefaultShare() {
		CorePreferences.DEBUG("Getting share info from js.");
		// Each page_ function must exist on the page; if one is missing the script throws there,
		// later keys stay unset and read back as null, since the store was emptied before
		// navigating.
		String execJS=
				"if (window.fangyajs) {" +
				"    window.fangyajs.setValue('pageTitle', page_getTitle());" +
				"    window.fangyajs.setValue('isShare', page_isShare());" +
				"    window.fangyajs.setValue('shareTitle', page_getShareTitle());" +
				"    window.fangyajs.setValue('shareUrl', page_getShareUrl());" +
				"    window.fangyajs.setValue('shareImg', page_getShareImg());" +
				"    window.fangyajs.setValue('shareDesc', page_getShareDesc());" +
				"}";
		// 让页面脚本把分享信息写回 fangyajs，脚本执行完后再读取
		webView.evaluateJavascript(execJS, new ValueCallback<String>() {
		@Override
		public void onReceiveValue(String value) {
		// Read only in the callback, after the script has run, so the values reflect this page.
		String pageTitle=fangyajs.getValue("pageTitle");
		String isShare=fangyajs.getValue("isShare");
		String shareTitle=fangyajs.getValue("shareTitle");
		String shareUrl=fangyajs.getValue("shareUrl");
		String shareImg=fangyajs.getValue("shareImg");
		String shareDesc=fangyajs.getValue("shareDesc");
		// Title preference: the script's pageTitle, else the intent title, else whatever
		// onReceivedTitle last set.
		if(!StringUtils.isEmpty(pageTitle)){
			head_view.setTvTitleText(pageTitle);
		}else if(!TextUtils.isEmpty(o_page_title)){
			head_view.setTvTitleText(o_page_title);
		}
		CorePreferences.DEBUG("Share info from js: " + shareTitle + ", " + shareUrl + ", " + shareImg + ", " + shareDesc);
		if (TextUtils.isEmpty(shareUrl)) {
			shareUrl=original_url;
		}
		// Sharing is offered only when shareTitle is non-empty and isShare is exactly the string
		// "true"; otherwise the share button is hidden.
		if (TextUtils.isEmpty(shareTitle) || !"true".equals(isShare)) {
			head_view.getBtn_right().setVisibility(View.GONE);
			return;
		}
		page_title=shareTitle;
		head_view.getBtn_right().setVisibility(View.VISIBLE);
		View contentView = CommonWebActivity.this.findViewById(android.R.id.content);
		// Null description or image become empty strings; the share text is the share title with
		// the description appended directly.
		ShareOperation.shareMessage(CommonWebActivity.this, contentView, "买房呀，找房呀", page_title+(shareDesc==null? "" : shareDesc), (shareImg==null)? "" : shareImg, shareUrl, head_view.getBtn_right(),mApplication,null);
		}
		});
	}
	

	public static String generateUrlWithSystemParam(Context ctx, String url) {
		FyApplication app;
		if (ctx instanceof Activity) {
			app = (FyApplication)((Activity) ctx).getApplication();
		} else {
			app = (FyApplication)ctx;
		}
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("deviceid", app
				.getDeviceId_2()));
		olist.add(new BasicNameValuePair("city", app.getCityKey()));
		olist.add(new BasicNameValuePair("v", app.getVersion()));
		olist.add(new BasicNameValuePair("fangyaclient", "1"));
		olist.add(new BasicNameValuePair("appkey", "android"));
		olist.add(new BasicNameValuePair("app_channel", CorePreferences.getInstance(app).getCoreConfig().getAnalyseChannel()));
		if (app.getUser_2() != null) {
			olist.add(new BasicNameValuePair("uid", app.getUser_2()
					.getUserid()));
			olist.add(new BasicNameValuePair("phone", app.getUser_2().getMobile()));
		}
		return url.indexOf("?") == -1 ? url + "?"
				+ URLEncodedUtils.format(olist, "UTF-8") : url + "&"
				+ URLEncodedUtils.format(olist, "UTF-8");
	}

	/**
	 * Set by the file chooser, delivered once in onActivityResult and then cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int FILECHOOSER_RESULTCODE = 1;
	public static final int REQUEST_LOGIN_RESULTCODE = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Reports the login outcome to the page as appcallback("app_Login", true|false);
        // requestCode 2 then fails the chooser check below and returns.
        if (requestCode == REQUEST_LOGIN_RESULTCODE) {
        	CorePreferences.DEBUG("Login callback");
        	boolean islogin = (resultCode == RESULT_OK);
        	webView.loadUrl("javascript:appcallback(\"app_Login\","+islogin+")");
        }
        if (requestCode != FILECHOOSER_RESULTCODE
				|| mUploadMessage == null) {
			return;
		}

		Uri result = null;

		// A cancel or missing intent still delivers null, so the page's pending upload is always
		// answered.
		if (intent != null && resultCode == RESULT_OK) {
			result = intent.getData();
		}

		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Hardware back walks web history first and leaves the activity only when none is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			dialogProgress.show();
			fangyajs.clearValues();
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void finish() {
		super.finish();
		// Cookies are cleared on every finish, including the title-bar back button.
		removeCookie(this);
	}

	private void removeCookie(Context context) {
		// CookieSyncManager.getInstance requires createInstance to have run first.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
}
