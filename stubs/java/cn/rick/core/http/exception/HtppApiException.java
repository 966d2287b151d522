// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.http.exception;

/**
 * The request failed: no connection to the server, or an HTTP status other than 200.
 */
public class HtppApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public HtppApiException() {
		super();
	}

	public HtppApiException(String message) {
		super(message);
	}

	public HtppApiException(Throwable cause) {
		super(cause);
	}

	public HtppApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
