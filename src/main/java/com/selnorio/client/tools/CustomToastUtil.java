/*
 * Shows centered toasts with custom views inflated from layout resources, each sized to three
 * quarters of the default display width. showToast fills in title and content text. The two group
 * toasts show their layouts unchanged apart from the width. Every toast is created on the
 * application context and shown at once for the given duration.
 */
package com.selnorio.client.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnorio.client.R;

public class CustomToastUtil {
	public static void showToast(Context context, final String title,
			final String msg, final int length) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toast_layout, null);
		TextView tvtitle = (TextView) view.findViewById(R.id.title);
		TextView tvcontent = (TextView) view.findViewById(R.id.content);
		tvtitle.setText(title);
		tvcontent.setText(msg);

		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth(); // 屏幕宽度

		// Integer division rounds the quarter down: a 1080-pixel screen gives 1080 - 270 = 810,
		// and 1001 gives 1001 - 250 = 751.
		tvcontent.setWidth(width - (width / 4)); // 充满屏宽的3/4

		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		// length goes straight to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setDuration(length);
		toast.setView(view);
		toast.show();
	}
	
	public static void showApplyGroupSuccToast(Context context, final int length) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toast_apply_group_layout, null);
		
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth(); // 屏幕宽度

		// The view was inflated without a parent, so it has no layout params of its own. These
		// supply the three-quarter width, overriding the FILL_PARENT given to the constructor.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.width = width - (width / 4);
		view.setLayoutParams(llp);
		

		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(length);
		toast.setView(view);
		toast.show();
	}
	
	public static void showJoinGroupSuccToast(Context context, final int length) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toast_join_group_layout, null);
		
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth(); // 屏幕宽度
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Same three-quarter width as the other toasts, e.g. 810 pixels on a 1080-pixel screen.
		llp.width = width - (width / 4);
		view.setLayoutParams(llp);

		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(length);
		toast.setView(view);
		toast.show();
	}
}
