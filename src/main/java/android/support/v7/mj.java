package android.support.v7;

import android.net.Uri;

/**
 * One download for the mu queue: the source URL, the destination file, its retry policy and its
 * listener.
 */
public class mj {
	final Uri source;
	Uri destination;
	DownloadRetryPolicy retryPolicy;
	mr listener;

	public mj(Uri source) {
		this.source = source;
	}

	public mj a(Uri destination) {
		this.destination = destination;
		return this;
	}

	public mj a(DownloadRetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
		return this;
	}

	public mj a(mr listener) {
		this.listener = listener;
		return this;
	}
}
