/*
 * Every dialog is built by the shared create helper, which wires OK and Cancel. The public methods
 * then either fill the message view or swap in a caller's view before showing it. The int overload
 * resolves string resources and passes them to the String version, so both behave alike.
 * dismissOnOk is the only thing that separates the two public flows.
 */
package com.selnorio.client.tools;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.inter.ConfirmDialogListener;

import com.selnorio.client.R;

/**
 * The app's confirm dialog (layout dialog_confirm): a title, a message or a caller's view, and an
 * OK and a Cancel button that report to the ConfirmDialogListener. An empty cancel text hides
 * that button.
 */
public class CustomDialogUtil {

	public static Dialog showCustomerDialog(Context context, int title, int msg, int ok, int cancel,
			ConfirmDialogListener listener) {
		// Every id must name a string resource because getString runs on all four; to hide Cancel,
		// use the String overload with an empty text.
		return showCustomerDialog(context, context.getString(title), context.getString(msg), context.getString(ok),
				context.getString(cancel), listener);
	}

	/**
	 * Either button closes the dialog before the listener is told.
	 */
	public static Dialog showCustomerDialog(Context context, String title, String msg, String ok, String cancel,
			ConfirmDialogListener listener) {
		// Icon 0 hides the title icon, and true makes OK close the dialog.
		Dialog dialog = create(context, title, 0, ok, cancel, listener, true);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(msg);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows content in place of the message, with icon (0 for none) beside the title. OK leaves the
	 * dialog open so the caller can check the input and dismiss it; Cancel closes it. The dialog is
	 * returned already shown, to be shown again later.
	 */
	public static Dialog showCustomerDialogWithContent(Context context, String title, View content, int icon,
			String ok, String cancel, ConfirmDialogListener listener) {
		// false keeps the dialog open on OK, so the listener must dismiss it itself.
		Dialog dialog = create(context, title, icon, ok, cancel, listener, false);
		TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		message.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) message.getParent();
		// Inserts content right after the hidden message in the same parent, so it takes the
		// message's place. content must not already have a parent, or addView throws.
		parent.addView(content, parent.indexOfChild(message) + 1);
		dialog.show();
		return dialog;
	}

	private static Dialog create(Context context, String title, int icon, String ok, String cancel,
			final ConfirmDialogListener listener, final boolean dismissOnOk) {
		// Final so that both click listeners can capture it.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_confirm);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		ImageView ico = (ImageView) dialog.findViewById(R.id.dialog_title_ico);
		if (icon != 0) {
			ico.setImageResource(icon);
		} else {
			ico.setVisibility(View.GONE);
		}
		TextView btOk = (TextView) dialog.findViewById(R.id.dialog_button_ok);
		btOk.setText(ok);
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When dismissal applies, it happens before the listener runs, so the listener
				// receives an already closed dialog.
				if (dismissOnOk) {
					dialog.dismiss();
				}
				listener.onPositive(dialog);
			}
		});
		TextView btCancel = (TextView) dialog.findViewById(R.id.dialog_button_cancel);
		// A null or empty text hides the button; its click listener is still attached but cannot
		// fire while the view is gone.
		if (TextUtils.isEmpty(cancel)) {
			btCancel.setVisibility(View.GONE);
		} else {
			btCancel.setText(cancel);
		}
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onNegative(dialog);
			}
		});
		// Returned not yet shown; each public method finishes the message area before calling
		// show.
		return dialog;
	}

}
