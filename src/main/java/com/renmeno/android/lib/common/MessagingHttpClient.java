/*
 * Sends one XML request as a UTF-8 POST body and reads the whole answer back as UTF-8 text. A
 * status other than 200 and any I/O failure both come out as AppException. Once a connection is
 * opened, the finally block disconnects it whatever the outcome.
 */
package com.renmeno.android.lib.common;

import android.support.v7.AppException;
import android.support.v7.ProfileStore;

import com.renmeno.clientAPI.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** POSTs the messaging engine's XML requests; any answer but 200, or no connection, is an AppException. */
public class MessagingHttpClient implements HttpClient {
	@Override
	public String post(String url, ProfileStore request) throws AppException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 s to connect and 30 s between reads; a timeout is an IOException and
			// so becomes an AppException.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			// The status is checked before the body is read, so an error page is never returned as
			// an answer.
			if (status != 200)
				throw new AppException("HTTP " + status + " " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				data.write(buffer, 0, n);
			in.close();
			return new String(data.toByteArray(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AppException("post " + url, e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
