/*
 * Asks the user to confirm through a custom dialog and, on the positive button, starts an
 * ACTION_CALL intent for a cleaned-up number. The two getCallIntent overloads differ only in
 * whether the dialog title is fixed or passed in. filterTel normalizes the number text.
 */
package com.selnorio.client.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.rick.core.inter.ConfirmDialogListener;

import com.selnorio.client.R;

/**
 * 拨号电话的对话框处理
 *
 */

public class TelUtil {
	
	
	public static  void getCallIntent(final String mobile, final Context context,
			final String type) {
		
		
		CustomDialogUtil.showCustomerDialog(context, R.string.text_call_dialog_title, R.string.text_call_dialog_msg,
				R.string.text_apply_submit, R.string.text_apply_cancel,
				new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {
						String uri = "tel:";
						// With a null number the URI is just "tel:".
						if(mobile!=null){
							uri+=filterTel(mobile);
						
						}
						Uri callToUri = Uri.parse(uri);

						// Starting this requires context to be an Activity, because of the cast
						// below, and the CALL_PHONE permission.
						Intent mIntent = new Intent(Intent.ACTION_CALL,
								callToUri);
						// 启动意图
						mIntent.addCategory(Intent.CATEGORY_DEFAULT);
						((Activity) context).startActivity(mIntent);
					}

					@Override
					public void onNegative(DialogInterface dialog) {

					}
				});

	}
	
	public static  void getCallIntent(final String mobile,
			final int title,final Context context,
			final String type) {
		// 提示对话框
		CustomDialogUtil.showCustomerDialog(context, title, R.string.text_call_dialog_msg,
				R.string.text_apply_submit, R.string.text_apply_cancel,
				new ConfirmDialogListener() {

					@Override
					public void onPositive(DialogInterface dialog) {
						String uri = "tel:";
						if(mobile!=null){
							uri += filterTel(mobile);
						}
						Uri callToUri = Uri.parse(uri);

						Intent mIntent = new Intent(Intent.ACTION_CALL,
								callToUri);
						// 启动意图
						mIntent.addCategory(Intent.CATEGORY_DEFAULT);
						((Activity) context).startActivity(mIntent);
					}

					@Override
					public void onNegative(DialogInterface dialog) {

					}
				});

	}
	
	/**
	 * Returns the fixed default "4008" for an empty string or either placeholder word. Otherwise
	 * it replaces 转 with a comma, drops dashes and spaces, and keeps the part before the first
	 * slash. For example, "0512-123 4转5/6789" becomes "05121234,5". Passing null throws, so
	 * callers check for null first.
	 */
	public static String filterTel(String tel) {
		String result = "4008";
		if (!"".equals(tel) && !"暂无".equals(tel)
				&& !"待定".equals(tel)) {
			String newstr = tel.replace("转", ",").replace("-", "").replace(" ", "");
			if (newstr.contains("/")) {
				newstr = newstr.split("/")[0];
			}
			result = newstr;
		}
		return result;
	}
	
}
