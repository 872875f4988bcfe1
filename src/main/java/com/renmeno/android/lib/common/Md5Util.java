package com.renmeno.android.lib.common;

import android.support.v7.AppException;

import com.renmeno.clientAPI.Channel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * A stored file opened for reading ("r"), writing ("w") or appending ("a"), with the digests of files.
 */
public class Md5Util implements Channel {
	private String path;
	private OutputStream out;

	public void open(String path, String mode) throws AppException {
		this.path = path;
		try {
			if (!"r".equals(mode)) out = new FileOutputStream(path, "a".equals(mode));
			else if (!new File(path).exists()) throw new AppException("no file " + path);
		} catch (IOException e) {
			throw new AppException(e.toString());
		}
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(path);
	}

	/** The SHA-1 of what the file holds now, in hex; null when it cannot be read. */
	@Override
	public String getName() {
		return digest(path, "SHA-1");
	}

	@Override
	public void write(byte[] data, int length) throws AppException {
		try {
			out.write(data, 0, length);
		} catch (IOException e) {
			throw new AppException(e.toString());
		}
	}

	@Override
	public void flush() throws AppException {
		try {
			if (out != null) out.flush();
		} catch (IOException e) {
			throw new AppException(e.toString());
		}
	}

	@Override
	public void close() throws AppException {
		try {
			if (out != null) out.close();
			out = null;
		} catch (IOException e) {
			throw new AppException(e.toString());
		}
	}

	/** The MD5 of a file in lower-case hex, or null when it cannot be read. */
	public static String fileMd5(String path) {
		return digest(path, "MD5");
	}

	private static String digest(String path, String algorithm) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
	/** The SHA-1 of a file in lower-case hex (the signature lists give for an apk), or null. */
	public String hash(String path) {
		return digest(path, "SHA-1");
	}
}
