package com.renmeno.android.lib.common;

import android.support.v7.AppException;
import android.support.v7.HttpState;

import com.renmeno.clientAPI.ApiException;
import com.renmeno.clientAPI.Channel;
import com.renmeno.clientAPI.HttpStatusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP client of the server requests and downloads.
 */
public class PushHttpClient {
	/**
	 * GETs url with the given headers and returns the body; null when the server cannot be reached.
	 * An answer other than 200 throws ApiException.
	 */
	public byte[] getBytes(String url, HashMap<String, String> headers) throws ApiException {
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

	/** Writes the body of url to out, then closes out; a status other than 200 throws HttpStatusException. */
	public void download(String url, Channel out) throws AppException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException(url, status);
			}
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, n);
			}
			in.close();
			out.flush();
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("download " + url + ": " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			out.close();
		}
	}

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
