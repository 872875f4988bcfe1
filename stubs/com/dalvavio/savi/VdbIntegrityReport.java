// Stand-in for the antivirus engine vendor's library (com.dalvavio.savi): the result of checking
// the virus data files against manifest.dat (lines "<file name> <md5>").
package com.dalvavio.savi;

import java.util.ArrayList;

public final class VdbIntegrityReport {
	private final ArrayList<VdbIntegrityReportItem> items = new ArrayList<VdbIntegrityReportItem>();

	public ArrayList<VdbIntegrityReportItem> getReportList() {
		return items;
	}

	void add(int problemType, String fileName) {
		items.add(new VdbIntegrityReportItem(problemType, fileName));
	}

	public static final class VdbIntegrityReportItem {
		/** The file's content does not have the MD5 the manifest lists. */
		public static final int PROBLEM_CORRUPT = 1;
		/** A data file holds a line that is not a signature. */
		public static final int PROBLEM_BAD_FORMAT = 2;
		/** The manifest lists a file that is not there (nothing to delete). */
		public static final int PROBLEM_MISSING = 3;

		private final int problemType;
		private final String fileName;

		VdbIntegrityReportItem(int problemType, String fileName) {
			this.problemType = problemType;
			this.fileName = fileName;
		}

		public int getProblemType() {
			return problemType;
		}

		public String getFileName() {
			return fileName;
		}

		@Override
		public String toString() {
			return "problem " + problemType + " " + fileName;
		}
	}
}
