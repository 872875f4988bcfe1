package com.renmeno.android.lib.common;

import android.support.v7.DirectoryEntry;
import android.support.v7.Log2;
import android.support.v7.AppException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used for interaction between the device file system and the
 * a user application.
 */
public class FileSystemAccess implements com.renmeno.clientAPI.DataStore {
	private static final int FS_KEY_COUNT = 7;

	public FileSystemAccess() {
	}

	@Override
	public final DirectoryEntry[] query(final String directory) throws AppException {
		try {
			final File file;
			String dirInput = directory;
			if (dirInput.endsWith("//"))
				dirInput = dirInput.substring(0, dirInput.indexOf("//")) + "/";
			if (dirInput.startsWith("//"))
				dirInput = dirInput.substring(1);
			if (!dirInput.startsWith("/"))
				dirInput = "/" + dirInput;
			file = new File(dirInput);
			if (!file.isDirectory()) {
				Log2.warn("getDirectoryInfo " + dirInput + " is not a directory");
				throw new AppException("getDirectoryInfo: " + dirInput + " is not a directory");
			}
			final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

			DirectoryEntry[] fFileArray = null;

			File[] fileArry = file.listFiles();
			if ((fileArry != null) && (fileArry.length > 0)) {
				fFileArray = new DirectoryEntry[fileArry.length];

				for (int i = 0; i < fileArry.length; i++) {
					final DirectoryEntry fInfo = new DirectoryEntry();

					// set file name
					fInfo.a = fileArry[i].getName();

					// get last modified date/time
					fInfo.c = formatter.format(fileArry[i].lastModified());
					fInfo.e = new Date(fileArry[i].lastModified());

					// get file size
					if (fileArry[i].isDirectory()) {
						fInfo.b = 0;
						fInfo.d = "F";
					} else {
						fInfo.b = fileArry[i].length();
						fInfo.d = "";
					}

					if (fileArry[i].isHidden())
						fInfo.d += "H";
					if (!fileArry[i].canWrite())
						fInfo.d += "R";
					if (fInfo.d.length() == 0)
						fInfo.d += "N";

					fFileArray[i] = fInfo;
				}
			}

			return fFileArray;
		} catch (final Exception e) {
			Log2.error("getDirectoryInfo", e);
			throw new AppException(e.toString());
		}
	}

	@Override
	public final void putWithPriority(final String sourceName, final String destinationName, final int action) throws AppException {
		try {
			switch (action) {
				case 1:
					if (!(new File(sourceName)).delete())
						throw new AppException("Couldn't delete file " + sourceName);
					break;
				case 2:
					try {
						final File sourceFile = new File(sourceName);
						File destinationFile;
						if (destinationName.lastIndexOf('/') != (destinationName.length() - 1))
							destinationFile = new File(destinationName);
						else
							destinationFile = new File(destinationName + sourceFile.getName());
						if (!destinationFile.exists())
							destinationFile.createNewFile();

						try (final InputStream in = new FileInputStream(sourceFile);
								final OutputStream out = new FileOutputStream(destinationFile, false)) {
							// Transfer bytes from in to out
							final byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
						}

						break;
					} catch (final Exception e) {
						Log2.error("FSActionCopy", e);
						throw new AppException(e.toString());
					}
				case 3:
					putWithPriority(sourceName, destinationName, 2);
					putWithPriority(sourceName, destinationName, 1);
			}
		} catch (final Exception e) {
			Log2.error("FSAction", e);
			throw new AppException(e.toString());
		}
	}

	@Override
	public void setVersion(final int version) throws AppException {
		throw new AppException("not supported");
	}

	@Override
	public final void purge(final String directory) throws AppException {
		String dirInput = directory;
		if (dirInput.endsWith("//"))
			dirInput = dirInput.substring(0, dirInput.indexOf("//")) + "/";
		if (dirInput.startsWith("//"))
			dirInput = dirInput.substring(1);
		if (!dirInput.startsWith("/"))
			dirInput = "/" + dirInput;
		File file = new File(dirInput);
		if ((!file.exists()) && (!file.mkdirs())) {
			throw new AppException("mkdirs failed " + dirInput);
		}
	}

	@Override
	public void deleteKey(final String key) throws AppException {
		throw new AppException("not supported");
	}

	@Override
	public void put(final String key, final String value) throws AppException {
		throw new AppException("not supported");
	}

	@Override
	public int count() {
		return FS_KEY_COUNT;
	}
}
