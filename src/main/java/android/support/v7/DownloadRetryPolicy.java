package android.support.v7;

/**
 * Retry policy of a download: a() is the current timeout in ms for connecting and reading; b() is
 * called before each retry of a timed-out download and throws ms when no retry is left.
 */
public interface DownloadRetryPolicy {
	int a();

	void b() throws ms;
}
