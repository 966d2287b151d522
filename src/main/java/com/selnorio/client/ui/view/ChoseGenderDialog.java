/*
 * Bottom dialog that reports a gender choice to a ChooseListener as a position: 0 for btn_female,
 * 1 for btn_male and -1 for cancel. The window is pinned to the bottom edge at full width. Every
 * button click and every cancellation ends in exactly one onChoose call.
 */
package com.selnorio.client.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.selnorio.client.R;

/**
 * Bottom list for the gender (layout dialog_bottom_chose_list): female (position 0, code "0"),
 * male (position 1, code "1") and cancel, which reports -1 like Back does.
 */
public class ChoseGenderDialog extends Dialog implements View.OnClickListener {

	public interface ChooseListener {
		void onChoose(int position);
	}

	private ChooseListener listener;

	public ChoseGenderDialog(Context context, int theme, ChooseListener listener) {
		super(context, theme);
		this.listener = listener;
		// The content has to be set before the findViewById calls below, which would otherwise
		// find no views.
		setContentView(R.layout.dialog_bottom_chose_list);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.btn_female).setOnClickListener(this);
		findViewById(R.id.btn_male).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		// A cancellation, e.g. by Back, reports -1, the same value that btn_cancel gives, so
		// callers handle both alike.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ChoseGenderDialog.this.listener.onChoose(-1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// dismiss is not a cancel, so the OnCancelListener does not also fire and the listener
		// hears one value per click.
		dismiss();
		// Any id other than the two gender buttons, btn_cancel included, maps to -1.
		listener.onChoose(v.getId() == R.id.btn_female ? 0 : v.getId() == R.id.btn_male ? 1 : -1);
	}

}
