/*
 * One download's outcome: its queue index, status code and optional message.
 */
package com.renmeno.android.lib.common;

final class DownloadResult {
	final UpdateThread owner;

	public int index;
	public int statusCode;
	public String message;

	DownloadResult(final UpdateThread owner) {
		this.owner = owner;
	}
}
