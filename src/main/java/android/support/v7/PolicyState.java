package android.support.v7;

/**
 * Whether an app policy action is still outstanding on the device; while it is pending,
 * SoftwarePolicy keeps its worker watching the foreground app.
 */
public class PolicyState {
	private volatile boolean pending;

	public PolicyState(boolean pending) {
		this.pending = pending;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}
}
