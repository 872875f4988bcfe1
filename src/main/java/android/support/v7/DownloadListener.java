package android.support.v7;

/**
 * Download listener of DownloadQueue: a(id) when the file is stored, a(id, code, message) when it
 * failed (code is the HTTP status, or DownloadQueue.ERROR_* for other failures), a(total, done) for progress.
 */
public interface DownloadListener {
	void a(int id);

	void a(int id, int code, String message);

	void a(long totalBytes, long downloadedBytes);
}
