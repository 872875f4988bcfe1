/*
 * One file listed in the update XML: its download URL, size, MD5 and name.
 */
package com.renmeno.android.lib.common;

final class FileEntry {
	final UpdateThread owner;

	public String url;
	public long size;
	public String md5;
	public String fileName;

	FileEntry(final UpdateThread owner) {
		this.owner = owner;
	}
}
