/*
 * Installs InputFilters on EditTexts. Each call replaces any filters the field already had, so
 * calling both methods on one field keeps only the last set.
 */
package com.selnorio.client.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input limits of the account forms.
 */
public class InputUtil {

	/**
	 * Passwords: at most 16 characters, visible ASCII only (no spaces or other scripts).
	 */
	public static void passwordInputCheck(EditText editText) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					// Keeps only codes 33 to 126; space (32), control characters and anything
					// above 126 are dropped.
					if (c > ' ' && c < 127) {
						sb.append(c);
					}
				}
				// null tells Android to accept the input unchanged; otherwise the filtered text
				// replaces it, for example pasting "a b" inserts "ab".
				return sb.length() == end - start ? null : sb;
			}
		}, new InputFilter.LengthFilter(16) });
	}

	/**
	 * Names: at most maxLength characters.
	 */
	public static void nameInputCheck(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

}
