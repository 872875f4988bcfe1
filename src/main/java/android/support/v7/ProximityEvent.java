package android.support.v7;

/**
 * A proximity alert firing: the alert's id and whether the device entered (true) or left the area.
 */
public class ProximityEvent {
	public final String id;
	public final boolean entering;

	public ProximityEvent(String id, boolean entering) {
		this.id = id;
		this.entering = entering;
	}
}
