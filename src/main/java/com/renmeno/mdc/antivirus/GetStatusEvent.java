package com.renmeno.mdc.antivirus;

/**
 * deepScan true asks for unresolved apps, false for ignored ones.
 */
final class GetStatusEvent {
	public boolean deepScan;
	public GetStatusEvent(final boolean deepScan) { this.deepScan = deepScan; }
}
