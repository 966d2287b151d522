package com.selnorio.client.ui.house;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.selnorio.client.application.FyApplication;

public class HouseActivityGroup extends ActivityGroup {

	public static ActivityGroup group;
    private FyApplication lifeApp;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		group = this;
		lifeApp = (FyApplication)getApplication();
		  // Hosts the map search screen as an embedded child activity under the id
		  // "FirstActivity". The static group lets children reach this container.
		  Intent intent = new Intent(this, MapSearchHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        Window w = group.getLocalActivityManager().startActivity("FirstActivity", intent); 
	        View view = w.getDecorView(); 
	        group.setContentView(view);
	}

	/**
	 * 返回键跳转
	 */
	@Override
	public void onBackPressed() {
		// Back is handed to whichever child is showing.
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is reported as unhandled. Repeated back events return true and
		// go no further; other keys go to the default handling (volume, menu...).
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return false;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
