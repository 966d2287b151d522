/*
 * Obtains the device location in the background, stores it on the application and reads the city
 * name from the location extras. If that name, with a trailing city suffix removed, is a known
 * city and differs from the current one, a dialog offers to switch. Accepting stores the full city
 * name and broadcasts a change-city action.
 */
package com.selnorio.client.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.lbs.MyLocation;

import com.selnorio.client.R;
import com.selnorio.client.application.FyApplication;
import com.selnorio.client.tools.CityManager;
import com.selnorio.client.tools.CustomDialogUtil;

import org.apache.commons.lang.StringUtils;

public class GetLocationCityTask extends CommonAsyncTask<String> {
	 
	private FyApplication newApp;
	private MyLocation mylocation;
	/**
	 * Holds the detected short name from onAfterDoInBackgroup until the dialog's positive handler
	 * reads it.
	 */
	private String locationCity;
	

	public GetLocationCityTask(Context context) {
		super(context);
		newApp = (FyApplication) mApplication;
	}
	
	@Override
    public String onDoInBackgroup()
    {
		// Shadows the field; the field is set only after validation on the UI side.
		String locationCity = null;
		try{
			mylocation = new MyLocation(context);
			Location location = mylocation.getLocationByBaiduLocApi(true,10000L,true);
			if(location != null){
				mApplication.setLocation(location);
				Bundle extras = location.getExtras();
				if(extras != null){
					locationCity = extras.getString("city");
					if(!StringUtils.isEmpty(locationCity)){
						  // Removes the suffix only when it ends the name; lastIndexOf then points
						  // at that final character, so earlier occurrences stay.
						  if(locationCity.endsWith("市")){
							  locationCity = locationCity.substring(0,locationCity.lastIndexOf("市"));
						  }
					}else{
						// An empty extra becomes null, so the UI side does nothing.
						locationCity = null;
					}
					
					
				}
			}	
		}catch(Exception e){
			CorePreferences.ERROR(e);
			locationCity = null;
		}
		return locationCity;
    }
	
    @Override
    public void onAfterDoInBackgroup(String result) {
    	if(!TextUtils.isEmpty(result)){
			final CityManager cm = CityManager.getInstance();
			// An equal name skips the dialog, so the user is not asked to switch to the city
			// already selected.
			if(cm.isCityNameValid(result) && !(result.equals(mApplication.getCityName()))) {
				this.locationCity = result;
			   	showChangeCityDialog(cm);
			}
    	}
    }

	private void showChangeCityDialog(final CityManager cm) {
		CustomDialogUtil.showCustomerDialog(context,
				context.getResources().getString(R.string.text_exit_publish_dialog_title), 
				context.getResources().getString(R.string.text_map_location_city_msg,this.locationCity), 
				context.getResources().getString(R.string.dialog_button_ok),
				context.getResources().getString(R.string.dialog_button_cancel), 
				new ConfirmDialogListener(){
					@Override
					public void onPositive(DialogInterface dialog) {
						// Stores the full name looked up from the short one, not the detected
						// text.
						newApp.setCity(cm.getFullnameByName(locationCity));
						Intent intent = new Intent("com.selnorio.client.action.CHANGE_CITY");
	    		        context.sendBroadcast(intent);  
					}
	
					@Override
					public void onNegative(DialogInterface dialog) {
						
					}
				});
	}
	
}
