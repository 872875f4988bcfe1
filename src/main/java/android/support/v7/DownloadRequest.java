package android.support.v7;

import android.net.Uri;

/**
 * One download for the mu queue: the source URL, the destination file, its retry policy and its
 * listener.
 */
public class DownloadRequest {
	final Uri source;
	Uri destination;
	DownloadRetryPolicy retryPolicy;
	mr listener;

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

	public DownloadRequest a(mr listener) {
		this.listener = listener;
		return this;
	}
}
