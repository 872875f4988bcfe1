// Stand-in for the antivirus engine vendor's library (com.dalvavio.savi): scans a file against the
// loaded signatures. With "ZipDecompression" set, the entries of a zip file (an APK) are scanned too.
package com.dalvavio.savi;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class Scanner {
	private static final String ENGINE_VERSION = "1.0 (pure-Java stand-in)";

	private List<Signature> signatures;
	private boolean unzip;
	private Cloud cloud;

	public Scanner(Context context) {
	}

	public void close() {
		signatures = null;
	}

	public VersionInfo getVersionInfo() {
		return new VersionInfo();
	}

	public void setVirusDataToken(DataToken token) {
		signatures = new ArrayList<Signature>(token.signatures);
	}

	public void setRefCloud(Cloud cloud) {
		this.cloud = cloud;
	}

	public void setConfigValue(String name, int value) {
		if (name.equals("ZipDecompression")) unzip = value != 0;
	}

	/** The name of the first threat found in the file, or null when it is clean. */
	public String sweepFile(String path) {
		List<Signature> sigs = signatures;
		if (sigs == null) throw SaviException.raise(SaviException.DALVAVIO_SAVI_ERROR_NO_VIRUS_DATA, "no virus data loaded");
		byte[] content;
		try {
			content = Files.readAllBytes(new File(path).toPath());
		} catch (IOException | RuntimeException e) {
			throw SaviException.raise(SaviException.DALVAVIO_SAVI_ERROR_COULD_NOT_OPEN, "could not open " + path);
		}
		return sweep(sigs, content, 0);
	}

	private String sweep(List<Signature> sigs, byte[] content, int depth) {
		String md5 = Signature.md5(content);
		for (Signature s : sigs) if (s.matches(content, md5)) return s.name;
		if (!unzip || depth > 2 || content.length < 4 || content[0] != 'P' || content[1] != 'K' || content[2] != 3 || content[3] != 4) return null;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = zip.read(buf)) > 0; ) out.write(buf, 0, n);
				String found = sweep(sigs, out.toByteArray(), depth + 1);
				if (found != null) return found;
			}
		} catch (IOException e) {
			// a damaged archive is scanned as the plain bytes above
		}
		return null;
	}

	public static final class VersionInfo {
		public String getEngineVersion() {
			return ENGINE_VERSION;
		}
	}
}
