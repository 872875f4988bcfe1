package android.support.v7;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The browser's history map (BrowserStore): one entry per key, a later put for the same key
 * replaces the earlier one. Synchronized, since pages finish on the UI thread while the store may
 * be read elsewhere.
 */
public final class HistoryMap {
	private final Hashtable map = new Hashtable();

	/** Puts value under key, replacing what was there. */
	public final synchronized void a(Object key, Object value) {
		map.put(key, value);
	}

	/** Removes every entry. */
	public final synchronized void a() {
		map.clear();
	}

	/** The number of entries. */
	public final synchronized int b() {
		return map.size();
	}

	/** The values, in no particular order. */
	public final synchronized Enumeration c() {
		return map.elements();
	}
}
