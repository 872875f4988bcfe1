package com.renmeno.android.lib.common;

import android.support.v7.AppException;
import android.support.v7.HttpState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP client of the server requests.
 */
public class PushHttpClient {
	/**
	 * Requests url and returns the body as text, trimmed. An empty state makes a GET; a state that
	 * holds an XML document is sent as the body of a POST. An unreachable server or an answer
	 * other than 200 throws.
	 */
	public String get(String url, HttpState state) throws AppException {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(30000);
			c.setReadTimeout(30000);
			String body = state == null ? "" : state.toString();
			if (body.length() > 0) {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				try (OutputStream out = c.getOutputStream()) {
					out.write(bytes);
				}
			}
			int code = c.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new AppException("HTTP " + code + " from " + url);
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
			}
		} catch (IOException e) {
			throw new AppException(e.toString());
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
