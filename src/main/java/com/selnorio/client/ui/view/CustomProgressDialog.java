/*
 * Dialog that shows the app's loading layout; touches outside do not close it, and setResId swaps
 * the loading text.
 */
package com.selnorio.client.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selnorio.client.R;

/**
 * The app's loading dialog (layout dialog_loading): a spinner and a loading text.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		// The layout is set in the constructor, so setResId can find loading_text as soon as the
		// dialog exists.
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Shows the given string resource as the loading text.
	 */
	public void setResId(int resId) {
		((TextView) findViewById(R.id.loading_text)).setText(resId);
	}

}
