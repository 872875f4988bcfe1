package android.support.v7;

/**
 * Extra data the server sends with the blacklist: an optional area (proximity alert) inside which
 * the blacklist is enforced.
 */
public class PolicyData {
	/** The area, or null when the blacklist applies everywhere. */
	public Proximity proximity;

	public boolean hasProximityAlert() {
		return proximity != null;
	}

	/** A circle: centre in degrees, radius in metres. */
	public static class Proximity {
		public double latitude;
		public double longitude;
		public float radius;
	}
}
