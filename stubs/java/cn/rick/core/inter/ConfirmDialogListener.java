// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.inter;

import android.content.DialogInterface;

/**
 * The two buttons of a confirm dialog.
 */
public interface ConfirmDialogListener {

	void onPositive(DialogInterface dialog);

	void onNegative(DialogInterface dialog);
}
