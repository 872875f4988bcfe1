package com.renmeno.mdc.antivirus;

/**
 * unresolved true asks for unresolved apps, false for ignored ones.
 */
final class GetStatusEvent {
	public boolean unresolved;
	public GetStatusEvent(final boolean unresolved) { this.unresolved = unresolved; }
}
