package com.renmeno.android.lib.common;

import android.net.Uri;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.DownloadRequest;
import android.util.Base64;
import android.util.SparseArray;

import com.dalvavio.savi.SaviException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

final class UpdateThread extends Thread {
	private static final String TAG = "UpdateThread";

	final AntivirusManager manager;

	private boolean requireWifi ;

	public UpdateThread(final AntivirusManager manager, final boolean requireWifi) {
		this.manager = manager;
		this.requireWifi = requireWifi;
	}

	/*
	 * Try to update the anti-virus data using the XML definition file
	 */
	@Override
	public final void run() {
		final String apiPath = "/ChiefServer/antivirus/update";
		int ret = 2;	// 2 = error, 1 = nothing to do, 0 = updated

		try {
			// In case the data connection must be wifi only, check it
			boolean connectionAvailable = false;

			android.net.NetworkInfo wifi = ((android.net.ConnectivityManager) manager.context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
			connectionAvailable |= wifi != null && wifi.isConnected();

			if (!connectionAvailable && this.requireWifi)
				throw new WifiRequiredException();

			// Report the start of the update
			if (manager.callback != null)
				manager.callback.onUpdateProgress(1L, 0L);


			final HashMap<String,String> request = new HashMap<String,String>();
			final Date now = new Date();
			// Truncate milliseconds
			final long milliseconds = (now.getTime() / 1000L) * 1000L;
			final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.ENGLISH);
			final String header = "GET\n\napplication/xml; charset=utf-8\n" + milliseconds + "\n\n" +
					apiPath.toLowerCase(Locale.ENGLISH);

			request.put("Date", dateFormat.format(now));
			request.put("Content-Type", "application/xml; charset=utf-8");

			// Sign the request with the application key
			final String url = manager.appName + apiPath;
			final String secret = manager.appKey;
			final Mac signingAlgorithm = Mac.getInstance("HmacSHA256");
			signingAlgorithm.init(new SecretKeySpec(secret.getBytes(), signingAlgorithm.getAlgorithm()));

			String digest = Base64.encodeToString(signingAlgorithm.doFinal(header.getBytes()), 0);
			request.put("Authorization", "ANTIVIRUS " + manager.appVersion + ":" + digest);

			// Doing the request
			final byte[] response = manager.report.getBytes(url, request);
			if (response == null)
				throw new AppException("empty response");

			// Now, download the new .ide files and replace the old ones
			final String xmlStr = new String(response, "UTF8");

			final Document doc = manager.xmlParser.parse(xmlStr);

			final List<FileEntry> dataFiles = new ArrayList<FileEntry>();
			FileEntry vdlFile = null;

			NodeList archives = doc.getElementsByTagName("files");
			if (archives.getLength() == 0)
				throw new AppException("empty update XML");

			for (int r = 0; r < archives.getLength(); r++) {
				FileEntry entry = this.parseEntry(archives.item(r).getChildNodes());

				if (entry != null) {
					if (entry.fileName.equals("vdl.dat")) {
						// vdl.dat only counts when its MD5 differs from the stored one
						String vdlMd5 = manager.listener.getValue("DALVAVIO_VDL_MD5_STORAGE");

						if (vdlMd5 == null || !vdlMd5.equals(entry.md5)) {
							dataFiles.add(entry);
							vdlFile = entry;
						}
					} else {
						dataFiles.add(entry);
					}
				}
			}

			// When vdl.dat changed, download everything into a cache directory first
			// Otherwise download the missing files straight into the data directory
			final String destinationDirectory;
			if (vdlFile != null) {
				destinationDirectory = manager.context.getCacheDir().getAbsolutePath() + File.separator + "dalvavio" + File.separator;
				new File(destinationDirectory).mkdir();
			} else {
				destinationDirectory = manager.dataDir;

				// Skip the files already present in the data directory, except the manifest
				final List<FileEntry> filtered = new ArrayList<FileEntry>();
				final Set<String> existingFiles = listFileNames(new File(manager.dataDir));

				for (FileEntry fileEntry : dataFiles)
					if (!existingFiles.contains(fileEntry.fileName) || fileEntry.fileName.equals("manifest.dat"))
						filtered.add(fileEntry);

				dataFiles.clear();
				dataFiles.addAll(filtered);
			}

			if (dataFiles.size() > 1) {
				final List<DownloadResult> results = new ArrayList<DownloadResult>();
				final SparseArray<FileEntry> sample = new SparseArray<FileEntry>();

				long totalLength = 0;
				for (FileEntry file : dataFiles)
					totalLength += file.size;

				this.downloadFiles(dataFiles, results, sample, destinationDirectory, totalLength, new AtomicLong(0));

				// Collect the failed downloads
				StringBuffer downloadErrors = new StringBuffer();

				for (DownloadResult record : results) {
					if (record.statusCode != HttpURLConnection.HTTP_OK) {
						String failedName = sample.get(record.index).fileName;
						Log2.warn("dalvavio download failed " + record.statusCode + " " + record.message + " " + failedName);

						AntivirusManager.deleteFile(destinationDirectory + failedName);
						downloadErrors.append(failedName).append(' ').append(record.statusCode)
								.append(' ').append(record.message).append('\n');
					}
				}

				if (vdlFile != null) {
					// Everything is done. Replace the destination directory data with new data and save the new MD5
					if (downloadErrors.length() == 0) {
						File dataDirectory = new File(manager.dataDir);
						clearDirectory(dataDirectory);

						try {
							copyDirectory(new File(destinationDirectory), dataDirectory);
							manager.listener.setValue("DALVAVIO_VDL_MD5_STORAGE", vdlFile.md5);
						} catch (AppException e) {
							// a failed copy is reported with the failed downloads, and the MD5 stays unsaved
							downloadErrors.append(e.getMessage()).append('\n');
						}
					}

					// Either sucessful or not, clear the cache directory
					clearDirectory(new File(destinationDirectory));
				}

				// Report any failed download
				if (downloadErrors.length() > 0)
					throw new AppException("ide file download failed: " + downloadErrors.toString());
			}

			if (dataFiles.size() > 1) {
				// Now the files are the last ones, just update the date and reload
				manager.listener.setValue("DALVAVIO_UPDATE_DATE_STORAGE", String.valueOf(System.currentTimeMillis()));

				// Load the new data files
				manager.loadVirusData();
				ret = 0;
			} else {
				ret = 1;
			}
		} catch (Exception e) {
			Log2.info(UpdateThread.TAG, e);
			ret = 2;

			if (e instanceof com.renmeno.clientAPI.ApiException) {
				ret = 3;
			} else if (e instanceof SaviException) {
				ret = 4;
			} else if (e instanceof WifiRequiredException) {
				ret = 5;
			}
		}

		// Return values specification:
		// 0: good update
		// 1: nothing to do, but not for an error
		// 2: application scope error
		// 3: client API error
		// 4: SAVI error
		// 5: wifi required but not connected
		// Recycle again
		// (cleared before the callback, so the update it reports is over and a next one can start)
		synchronized (manager) {
			this.manager.updating = false;
		}

		// Notify the callback when the update has finished
		if (manager.callback != null)
			manager.callback.onUpdateStatus(ret);
	}

	/** The update needs wifi, which is not connected. */
	private static final class WifiRequiredException extends AppException {
	}

	private void downloadFiles(final List<FileEntry> dataFiles, final List<DownloadResult> results,
							   final SparseArray<FileEntry> sample, final String destinationDirectory,
							   final long totalLength, final AtomicLong downloadedLength) {

		final RetryPolicy retryPolicy = new RetryPolicy(manager);
		final DownloadListener2 callback = new DownloadListener2(this, sample, destinationDirectory, downloadedLength, totalLength, results);

		// First, launch all the required downloads at once
		for (FileEntry file : dataFiles) {
			final DownloadRequest request = new DownloadRequest(Uri.parse(file.url));

			request.a(Uri.parse(destinationDirectory + file.fileName));
			request.a(retryPolicy);
			request.a(callback);

			// Held while queueing, so a download that ends at once still finds its entry
			synchronized (sample) { sample.put(manager.downloads.a(request), file); }
		}

		// Now wait here until all downloads to complete
		int totalDownloads = 0;

		do {
			synchronized (this) {
				try {
					wait(1000L);
				} catch (Exception e) {
				}
			}

			synchronized (results) {
				totalDownloads = results.size();
			}
		} while (totalDownloads < dataFiles.size());
	}

	private FileEntry parseEntry(final NodeList parent) throws AppException {
		FileEntry sampleFile = null;

		if (parent.getLength() > 0) {
			sampleFile = new FileEntry(this);

			// Parse the inner nodes
			for (int d = 0; d < parent.getLength(); d++) {
				final String name = parent.item(d).getNodeName();
				final String value = manager.xmlParser.getText(parent.item(d));

				if (name != null && value != null)
					if (name.equals("url"))
						sampleFile.url = value;
					else if (name.equals("size"))
						sampleFile.size = Long.parseLong(value);
					else if (name.equals("md5"))
						sampleFile.md5 = value;
					else if (name.equals("filename")) {
						if (!isPlainFileName(value))
							throw new AppException("invalid file name in update XML: " + value);
						sampleFile.fileName = value;
					}
			}
		}

		return sampleFile;
	}

	private static boolean isPlainFileName(final String name) {
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.equals(new File(name).getName());
	}

	private static void clearDirectory(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null)
				return;

			for (int r = 0; r < files.length; r++)
				files[r].delete();
		}
	}

	private static void copyDirectory(File fromDir, File toDir) throws AppException {
		File[] files = fromDir.listFiles();
		if (files == null)
			return;

		for (File file : files)
			copyFile(file, new File(toDir + File.separator + file.getName()));
	}

	private static void copyFile(File fromFile, File toFile) throws AppException {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;

		try {
			inStream = new FileInputStream(fromFile);
			outStream = new FileOutputStream(toFile);

			byte[] buff = new byte[1024];
			int bytesRead;
			while ((bytesRead = inStream.read(buff)) > 0)
				outStream.write(buff, 0, bytesRead);
		} catch (Exception e) {
			throw new AppException(e);
		} finally {
			try {
				if (inStream != null)
					inStream.close();
			} catch (IOException e) {
			}

			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
			}
		}
	}

	private static Set<String> listFileNames(File dir) {
		Set<String> files = new HashSet<String>();

		if (dir.exists()) {
			File[] fileArr = dir.listFiles();
			if (fileArr == null)
				return files;

			for (int r = 0; r < fileArr.length; r++)
				files.add(fileArr[r].getName());
		}

		return files;
	}

	synchronized final void wakeUp() {
		notify();
	}
}
