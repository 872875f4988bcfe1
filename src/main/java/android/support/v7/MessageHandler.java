package android.support.v7;

import com.renmeno.clientAPI.AppManager;
import com.renmeno.clientAPI.ContactList;
import com.renmeno.clientAPI.ContactSource;
import com.renmeno.clientAPI.RecordIterator;

/**
 * Keeps the messaging apps the policy names (on a ROM with per-app permission policies, capability
 * 0x40) at a full permission policy: set when the list arrives and again whenever one of them is
 * installed or replaced.
 */
public class MessageHandler {
	final ContactSource services;
	final ContactList installer;
	private AppMap apps = new AppMap(1);

	public MessageHandler(ContactSource services, ContactList installer) {
		this.services = services;
		this.installer = installer;
	}

	/** list holds AppEntry items; scanner tells which of them are installed now. */
	public synchronized void setApps(AppList list, AppManager scanner) {
		apps = new AppMap(Math.max(1, list.size()));
		for (AppIterator each = list.iterator(); each.hasNext();) {
			AppEntry app = (AppEntry) each.next();
			apps.put(app.id, app);
		}
		try {
			AppInfo[] installed = scanner.listApps();
			for (int i = 0; installed != null && i < installed.length; i++) {
				onPackageEvent(installed[i].id);
			}
		} catch (AppException e) {
			Log2.error("MessageHandler.setApps", e);
		}
	}

	public synchronized void onPackageEvent(String pack) {
		AppEntry app = pack != null ? (AppEntry) apps.get(pack) : null;
		if (app != null) {
			try {
				installer.setAppPolicy(app, new RecordIterator());
			} catch (AppException e) {
				Log2.error("MessageHandler setAppPolicy " + pack, e);
			}
		}
	}
}
