/*
 * Submits house ids and customer ids to the API's addCustomerHouse call. On a result code of 1 it
 * broadcasts three refresh actions and then shows a confirmation dialog whose positive button
 * closes the screen. Any other code shows the server message, and a null result shows a fixed
 * failure string.
 */
package com.selnorio.client.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.tools.CustomDialogUtil;

public class AddCustomerHouseTask extends FYAsyncTask<CommonResultInfo>{
	
	
	/**
	 * Passed unchanged to the API together with cids; their format is set by the caller.
	 */
	private String hids;
	
	private String cids;
	

	public AddCustomerHouseTask(Context context, int lodingResid, String hids, String cids) {
		super(context, lodingResid);
		this.hids = hids;
		this.cids = cids;
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
		FyApplication newAppl = (FyApplication) mApplication;
		CommonResultInfo result = newAppl.getApi().addCustomerHouse(this.hids, this.cids);
		return result;
	}
	
	@Override
	public void onAfterDoInBackgroup(CommonResultInfo r) {
		if(r!= null){
			if(r.getResult() ==1){
				
				// The broadcasts go out before the dialog, so customer detail, customer list and
				// house detail listeners refresh whether or not the user taps the button.
				Intent intent = new Intent("com.selnorio.client.action.refresh_customer_DETAIL");//刷新客户详情
				context.sendBroadcast(intent);
				
				Intent intent2 = new Intent("com.selnorio.client.action.refresh_customer");//刷新客户列表
				context.sendBroadcast(intent2);
				
				Intent intent3 = new Intent("com.selnorio.client.action.refresh_house_detail");//刷新房源详情
				context.sendBroadcast(intent3);
				
				// The negative handler does nothing; the positive handler casts context to
				// Activity and finishes it, so this task must be started with an Activity context.
				CustomDialogUtil.showCustomerDialog(context,
						"提醒", "已成功报备，请及时预约到访时间。如过期请按规则重新报备客户!", 
						"我知道了","", new ConfirmDialogListener() {
							
							@Override
							public void onPositive(DialogInterface dialog) {
								((Activity) context).finish();
							}
							
							@Override
							public void onNegative(DialogInterface dialog) {					
							}
						}
				);
				
				
			}else{
				
				Toast.makeText(context, r.getMsg(), Toast.LENGTH_SHORT).show();
				
			}
		}else{
			
			Toast.makeText(context, R.string.text_add_intent_house_failure, Toast.LENGTH_SHORT).show();
			
		}
	}
	
	
	

}
