package android.support.v7;

/**
 * Thrown by a retry policy when a download may not be retried again.
 */
public class ms extends Exception {
}
