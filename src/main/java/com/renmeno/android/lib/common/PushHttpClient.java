package com.renmeno.android.lib.common;

import android.support.v7.AppException;

import com.renmeno.clientAPI.Channel;
import com.renmeno.clientAPI.HttpStatusException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP(S) client of the library: downloads a URL into a Channel (an apk to install).
 */
public class PushHttpClient {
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
}
