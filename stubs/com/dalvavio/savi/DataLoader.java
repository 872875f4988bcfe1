// Stand-in for the antivirus engine vendor's library (com.dalvavio.savi): reads the virus data
// folder. Data files are vdl.dat (required) and *.ide (each adds signatures; format in Signature);
// manifest.dat lists "<file name> <md5>" for the integrity check.
package com.dalvavio.savi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataLoader {
	private final Map<String, String> config = new HashMap<String, String>();

	public void setConfigValue(String name, String value) {
		config.put(name, value);
	}

	public void setConfigValue(String name, int value) {
		config.put(name, String.valueOf(value));
	}

	/** Checks the files the manifest lists, and the format of every data file (the stand-in always checks fully). */
	public VdbIntegrityReport checkVirusDataIntegrity(boolean full) {
		VdbIntegrityReport report = new VdbIntegrityReport();
		File manifest = new File(dir("VirusDataDir"), "manifest.dat");
		for (String line : lines(manifest)) {
			String[] f = line.trim().split("\\s+");
			if (f.length != 2) continue;
			File file = new File(dir("IdeDir"), new File(f[0]).getName());
			if (!file.isFile()) report.add(VdbIntegrityReport.VdbIntegrityReportItem.PROBLEM_MISSING, file.getPath());
			else if (!f[1].equalsIgnoreCase(Signature.md5(read(file)))) report.add(VdbIntegrityReport.VdbIntegrityReportItem.PROBLEM_CORRUPT, file.getPath());
		}
		for (File file : dataFiles())
			if (parse(file, new ArrayList<Signature>()) != null) report.add(VdbIntegrityReport.VdbIntegrityReportItem.PROBLEM_BAD_FORMAT, file.getPath());
		return report;
	}

	/** Loads every data file; throws SaviException when vdl.dat is missing or a file is not valid data. */
	public DataToken load(boolean loadVdl, boolean loadIdes) {
		if (!new File(dir("VirusDataDir"), "vdl.dat").isFile())
			throw SaviException.raise(SaviException.DALVAVIO_SAVI_ERROR_NO_VIRUS_DATA, "no vdl.dat in " + dir("VirusDataDir"));
		List<Signature> signatures = new ArrayList<Signature>();
		String version = null;
		for (File file : dataFiles()) {
			boolean vdl = file.getName().equals("vdl.dat");
			if (vdl ? !loadVdl : !loadIdes) continue;
			String bad = parse(file, signatures);
			if (bad != null) throw SaviException.raise(SaviException.DALVAVIO_SAVI_ERROR_CORRUPT_DATA, file.getName() + ": " + bad);
			for (String line : lines(file)) if (vdl && line.startsWith("VERSION ")) version = line.substring(8).trim();
		}
		return new DataToken(signatures, version);
	}

	private List<File> dataFiles() {
		List<File> files = new ArrayList<File>();
		File vdl = new File(dir("VirusDataDir"), "vdl.dat");
		if (vdl.isFile()) files.add(vdl);
		File[] ides = new File(dir("IdeDir")).listFiles();
		if (ides != null) for (File f : ides) if (f.isFile() && f.getName().endsWith(".ide")) files.add(f);
		return files;
	}

	/** Adds the file's signatures; returns the first line that is not valid data, or null. */
	private static String parse(File file, List<Signature> into) {
		for (String line : lines(file)) {
			String t = line.trim();
			if (t.isEmpty() || t.startsWith("#") || t.startsWith("VERSION ")) continue;
			Signature s = Signature.parse(t);
			if (s == null) return t;
			into.add(s);
		}
		return null;
	}

	private String dir(String key) {
		String d = config.get(key);
		return d != null ? d : ".";
	}

	private static List<String> lines(File file) {
		return file.isFile() ? java.util.Arrays.asList(new String(read(file), StandardCharsets.UTF_8).split("\n")) : new ArrayList<String>();
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
