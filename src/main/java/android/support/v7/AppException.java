/*
 * Checked exception for the app's own failures; each constructor passes its message and cause
 * straight to Exception.
 */
package android.support.v7;

/** The app's checked failure. */
public class AppException extends Exception {
	public AppException() {
	}

	public AppException(String message) {
		super(message);
	}

	public AppException(Throwable cause) {
		super(cause);
	}

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}
}
