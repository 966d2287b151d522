// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.reflect;

/**
 * A bean could not be made or filled from JSON. Checked, and unrelated to JSONException.
 */
public class ReflectException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReflectException(String message) {
		super(message);
	}

	public ReflectException(String message, Throwable cause) {
		super(message, cause);
	}
}
