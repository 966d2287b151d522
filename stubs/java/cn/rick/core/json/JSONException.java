// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.json;

/**
 * Malformed JSON text, or a missing or mistyped value. Checked, and unrelated to
 * ReflectException and IOException.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
