package android.support.v7;

import java.util.Enumeration;

/**
 * Watches the foreground app while SoftwarePolicy has something to enforce. A blacklisted app
 * marked is_kill (or one the policy could not uninstall), or an app outside the exclusive list,
 * is stopped when it comes to the front: with an app lock password it is locked behind the lock
 * screen (PolicyHost.lockApp), otherwise it is killed. A blacklist with a proximity area applies only inside the area. The worker ends, and
 * clears workerRunning, when nothing is left to watch.
 */
public class PolicyWorker extends Thread {
	final SoftwarePolicy policy;
	final Object lock;

	public PolicyWorker(SoftwarePolicy policy, Object lock) {
		super("PolicyWorker");
		this.policy = policy;
		this.lock = lock;
	}

	@Override
	public void run() {
		String lastLocked = null;
		try {
			while (hasWork()) {
				AppInfo front = null;
				try {
					front = policy.scanner.getForegroundApp();
				} catch (AppException e) {
					Log2.debug("PolicyWorker foreground " + e.getMessage());
				}
				AppEntry entry = front != null ? forbidden(front.id) : null;
				if (entry == null) {
					lastLocked = null;
				} else if (policy.blacklistPassword != null) {
					if (!entry.id.equals(lastLocked)) {
						lastLocked = entry.id;
						policy.policyHost.lockApp(entry, policy.blacklistPassword);
					}
				} else {
					try {
						policy.scanner.killApp(front);
					} catch (AppException e) {
						Log2.error("PolicyWorker kill " + entry.id, e);
					}
				}
				Thread.sleep(policy.passwordDelay);
			}
		} catch (InterruptedException e) {
			// stopped
		} finally {
			synchronized (lock) {
				policy.workerRunning = false;
			}
		}
	}

	private boolean hasWork() {
		synchronized (lock) {
			return (policy.blacklist != null && policy.blacklist.size() > 0) || policy.getPendingInstallCount() > 0
					|| (policy.policyState != null && policy.policyState.isPending());
		}
	}

	/** The blacklist or exclusive-mode entry for the app id, or null when the app may run. */
	private AppEntry forbidden(String id) {
		synchronized (lock) {
			if (policy.blacklist != null && (policy.policyData == null || !policy.policyData.hasProximityAlert() || policy.proximityEnabled)) {
				AppEntry entry = (AppEntry) policy.blacklist.get(id);
				if (entry != null) {
					return entry;
				}
			}
			Enumeration pending = policy.getPendingInstall();
			while (pending != null && pending.hasMoreElements()) {
				AppEntry entry = (AppEntry) pending.nextElement();
				if (id.equals(entry.id)) {
					return entry;
				}
			}
			return null;
		}
	}
}
