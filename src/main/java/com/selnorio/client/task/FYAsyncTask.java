/*
 * Base for the app's tasks that builds a themed progress dialog and registers it as the loading
 * dialog when a non-zero string resource is given; zero means no dialog.
 */
package com.selnorio.client.task;

import android.app.Activity;
import android.content.Context;

import cn.rick.core.task.CommonAsyncTask;

import com.selnorio.client.R;
import com.selnorio.client.ui.view.CustomProgressDialog;

public abstract class FYAsyncTask<V> extends CommonAsyncTask<V> {
	
	

	CustomProgressDialog dialog;
	
	public FYAsyncTask(Context context, int loadString) {
		super(context);
		dialog = new CustomProgressDialog(this.context, R.style.dialog);
		loadingresid = loadString;
		initLoadDialog(loadingresid);
	}
	
	

	private void initLoadDialog(int resid) {
		if(context instanceof Activity){
			if(((Activity) context).isFinishing()){
				// Clears the stored id when the Activity is already finishing.
				loadingresid = 0;
			}
		}
		if(resid != 0){
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			
		}
	}


	
}
