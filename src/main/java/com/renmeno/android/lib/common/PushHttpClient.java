package com.renmeno.android.lib.common;

import com.renmeno.clientAPI.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP client of the server requests.
 */
public class PushHttpClient {
	/**
	 * GETs url with the given headers and returns the body; null when the server cannot be reached.
	 * An answer other than 200 throws ApiException.
	 */
	public byte[] a(String url, HashMap<String, String> headers) throws ApiException {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(30000);
			c.setReadTimeout(30000);
			// A header value cannot hold a line break (a Base64 signature ends with one).
			for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue().trim());
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) throw new ApiException("HTTP " + code + " from " + url);
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				return out.toByteArray();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (c != null) c.disconnect();
		}
	}
}
