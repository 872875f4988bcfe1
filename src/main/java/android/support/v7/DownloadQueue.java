package android.support.v7;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download queue: a(request) queues a download and returns its id. Downloads run on a few worker
 * threads; a download that times out is retried while its retry policy allows. a(id) cancels one:
 * it stops without a callback.
 */
public class DownloadQueue {
	/** Failure code when the retries ran out after timeouts. */
	public static final int ERROR_TIMEOUT_AFTER_RETRIES = 1005;
	/** Failure code for any other error (connection refused, write failed, ...). */
	public static final int ERROR_FAILED = 1001;

	private final AtomicInteger nextId = new AtomicInteger(1);
	private final ExecutorService workers = Executors.newFixedThreadPool(3);
	private final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();

	public DownloadQueue(byte unused) {
	}

	public int a(final DownloadRequest request) {
		final int id = nextId.getAndIncrement();
		workers.execute(new Runnable() {
			public void run() {
				download(id, request);
			}
		});
		return id;
	}

	/** Cancels the download with this id; the part already stored stays. */
	public void a(int id) {
		cancelled.add(id);
	}

	private void download(int id, DownloadRequest request) {
		while (true) {
			try {
				int code = fetch(id, request);
				if (cancelled.remove(id)) return;
				if (code == HttpURLConnection.HTTP_OK) request.listener.a(id);
				else request.listener.a(id, code, "HTTP " + code);
				return;
			} catch (SocketTimeoutException e) {
				try {
					if (request.retryPolicy == null) throw new ms();
					request.retryPolicy.b();
				} catch (ms x) {
					request.listener.a(id, ERROR_TIMEOUT_AFTER_RETRIES, "timed out: " + request.source);
					return;
				}
			} catch (Exception e) {
				request.listener.a(id, ERROR_FAILED, e.toString());
				return;
			}
		}
	}

	private int fetch(int id, DownloadRequest request) throws Exception {
		int timeout = request.retryPolicy != null ? request.retryPolicy.a() : 5000;
		HttpURLConnection c = (HttpURLConnection) new URL(request.source.toString()).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) return code;
			long total = c.getContentLength();
			File dest = new File(request.destination.getPath());
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
				byte[] buf = new byte[8192];
				long done = 0;
				for (int n; !cancelled.contains(id) && (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
					done += n;
					request.listener.a(total, done);
				}
			}
			return code;
		} finally {
			c.disconnect();
		}
	}
}
