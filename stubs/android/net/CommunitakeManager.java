package android.net;

/**
 * Stand-in for the secure ROM's system service "renmeno" (a vendor API that exists only on that
 * ROM). Only the members the app installer and RenmenoHelper call. It keeps what it is told, so
 * the secure-ROM paths run: per-app permission policies, the install state and the list of
 * trusted process fingerprints.
 */
public class CommunitakeManager {
	private final java.util.Map<String, Object> policies = new java.util.HashMap<String, Object>();
	private Object defaultPolicy;
	private int installState;
	private int apiVersion = 4;
	private final java.util.List<CommunitakeTcbEntry> processSignatures = new java.util.ArrayList<CommunitakeTcbEntry>();

	public int getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(int apiVersion) {
		this.apiVersion = apiVersion;
	}

	public boolean dynPermSetPolicy(String packageName, CommunitakeDynPolicy policy) {
		policies.put(packageName, policy);
		return true;
	}

	public boolean dynPermSetPolicy(String packageName, java.util.List<String> permissions) {
		policies.put(packageName, permissions);
		return true;
	}

	public boolean dynPermSetDefaultPolicy(CommunitakeDynPolicy policy) {
		defaultPolicy = policy;
		return true;
	}

	public boolean dynPermSetDefaultPolicy(java.util.List<String> permissions) {
		defaultPolicy = permissions;
		return true;
	}

	public boolean dynPermRemovePolicy(String packageName) {
		return policies.remove(packageName) != null;
	}

	/** The policy set for a package (CommunitakeDynPolicy or permission list), or null. */
	public Object getPolicy(String packageName) {
		return policies.get(packageName);
	}

	public Object getDefaultPolicy() {
		return defaultPolicy;
	}

	public int getApplicationInstallState() {
		return installState;
	}

	public void setAppInstallState(int state) {
		installState = state;
	}

	public java.util.List<CommunitakeTcbEntry> getProcessSignatures() {
		return processSignatures;
	}
}
