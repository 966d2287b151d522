// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.http.exception;

/**
 * The device has no network connection.
 */
public class NetworkUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException() {
		super();
	}

	public NetworkUnavailableException(String message) {
		super(message);
	}

	public NetworkUnavailableException(Throwable cause) {
		super(cause);
	}

	public NetworkUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
