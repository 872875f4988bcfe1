package com.renmeno.android.lib;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends log lines to a file in the app's files folder; the file is started again past 1 MB. */
public class LogFileWriter {
	private static final long MAX_SIZE = 1024 * 1024;
	private final File file;

	public LogFileWriter(Context context, String fileName) {
		file = new File(context.getFilesDir(), fileName);
	}

	public synchronized void write(String line) {
		try (FileWriter out = new FileWriter(file, file.length() < MAX_SIZE)) {
			out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + line + "\n");
		} catch (IOException e) {
			// the log file is best effort
		}
	}
}
