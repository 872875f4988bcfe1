package android.support.v7;

import android.net.Uri;

/**
 * One download for DownloadQueue: the source URL, the destination file, its retry policy and its
 * listener.
 */
public class DownloadRequest {
	final Uri source;
	Uri destination;
	DownloadRetryPolicy retryPolicy;
	DownloadListener listener;

	public DownloadRequest(Uri source) {
		this.source = source;
	}

	public DownloadRequest a(Uri destination) {
		this.destination = destination;
		return this;
	}

	public DownloadRequest a(DownloadRetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
		return this;
	}

	public DownloadRequest a(DownloadListener listener) {
		this.listener = listener;
		return this;
	}
}
