/*
 * Turns each download outcome into a DownloadResult for UpdateThread. A reported success is
 * checked against the file's expected MD5 and adds its size to the shared progress count, while a
 * reported failure keeps its status and message. Every result joins the shared list under its
 * lock, then the owner is woken so its wait loop recounts.
 */
package com.renmeno.android.lib.common;

import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.DownloadListener;
import android.util.SparseArray;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

final class DownloadListener2 implements DownloadListener {
	final UpdateThread owner;

	/**
	 * Maps each queue index to its file; UpdateThread fills it under this same lock.
	 */
	final SparseArray<FileEntry> sample;

	final String destinationDirectory;

	final AtomicLong downloadedLength;
	final long totalLength;

	final List<DownloadResult> results;

	DownloadListener2(final UpdateThread owner, final SparseArray<FileEntry> sample, final String destinationDirectory,
	                  final AtomicLong downloadedLength, final long totalLength, final List<DownloadResult> results) {

		this.owner = owner;
		this.sample = sample;
		this.destinationDirectory = destinationDirectory;
		this.downloadedLength = downloadedLength;
		this.totalLength = totalLength;
		this.results = results;
	}

	@Override
	public final void a(final int index) {
		FileEntry file;
		synchronized (sample) { file = sample.get(index); }
		String md5 = null;

		DownloadResult result = new DownloadResult(owner);

		result.index = index;
		result.statusCode = HttpURLConnection.HTTP_OK;

		try {
			md5 = Md5Util.fileMd5(destinationDirectory + File.separator + file.fileName);
		} catch (Exception e) {
			// Do nothing
		}

		// A missing file or a hashing error leaves md5 null, so it fails here with status 418.
		if (md5 == null || !md5.equals(file.md5)) {
			Log2.warn("MD5 signature error on file " + file.fileName);
			result.statusCode = 418;
		}

		// The size counts even when the check fails; for example, with a total of 400, a first OK
		// file of 100 reports (400, 100).
		synchronized (owner.manager) {
			downloadedLength.addAndGet(file.size);

			if (result.statusCode == HttpURLConnection.HTTP_OK && owner.manager.callback != null)
				owner.manager.callback.onUpdateProgress(totalLength, downloadedLength.get());
		}
		// Counted only now, after the MD5 check has settled the status
		this.addResult(result);
	}

	@Override
	public final void a(int index, final int statusCode, final String message) {
		DownloadResult result = new DownloadResult(owner);

		result.index = index;
		result.statusCode = statusCode;
		result.message = message;

		this.addResult(result);
	}

	@Override
	public final void a(long totalBytes, long downloadedBytes) {
	}

	private void addResult(DownloadResult result) {
		synchronized (results) {
			results.add(result);
		}

		// Without this wake-up the owner sees the result only after its one-second wait times out.
		owner.wakeUp();
	}
}
