// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.http.exception;

/**
 * The server's reply could not be read.
 */
public class HttpParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpParseException() {
		super();
	}

	public HttpParseException(String message) {
		super(message);
	}

	public HttpParseException(Throwable cause) {
		super(cause);
	}

	public HttpParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
