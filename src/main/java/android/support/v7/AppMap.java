package android.support.v7;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's hashtable. keys() and elements() are
 * enumerations that stay valid while the map changes. Neither keys nor values may be null.
 */
public class AppMap extends ConcurrentHashMap<Object, Object> {
	public AppMap(int initialCapacity) {
		super(initialCapacity);
	}

	public AppMap(int initialCapacity, double loadFactor, int concurrencyLevel) {
		super(initialCapacity, (float) loadFactor, concurrencyLevel);
	}
}
