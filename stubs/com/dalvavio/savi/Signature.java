// Stand-in for the antivirus engine vendor's library (com.dalvavio.savi): one signature of the
// virus data. Data files are text; each signature is a line
//   SIG <threat name> HEX <bytes in hex>   (the bytes occur somewhere in the content)
//   SIG <threat name> MD5 <md5 in hex>     (the whole content has this MD5)
// A line "VERSION <text>" names the data's version; "#" starts a comment.
package com.dalvavio.savi;

import java.security.MessageDigest;

final class Signature {
	final String name;
	private final byte[] pattern;
	private final String md5;

	private Signature(String name, byte[] pattern, String md5) {
		this.name = name;
		this.pattern = pattern;
		this.md5 = md5;
	}

	/** Parses one SIG line; null when the line is not a valid signature. */
	static Signature parse(String line) {
		String[] f = line.trim().split("\\s+");
		if (f.length != 4 || !f[0].equals("SIG")) return null;
		if (f[2].equals("MD5") && f[3].matches("[0-9a-fA-F]{32}")) return new Signature(f[1], null, f[3].toLowerCase());
		if (f[2].equals("HEX") && f[3].matches("([0-9a-fA-F]{2})+")) {
			byte[] b = new byte[f[3].length() / 2];
			for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(f[3].substring(2 * i, 2 * i + 2), 16);
			return new Signature(f[1], b, null);
		}
		return null;
	}

	boolean matches(byte[] content, String contentMd5) {
		if (md5 != null) return md5.equals(contentMd5);
		outer:
		for (int i = 0; i + pattern.length <= content.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (content[i + j] != pattern[j]) continue outer;
			return true;
		}
		return false;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
