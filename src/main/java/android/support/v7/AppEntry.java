package android.support.v7;

/**
 * An app as SoftwarePolicy tracks it: an entry of a policy list (parsed from server XML) or of the
 * apps found on the device. It is an AppInfo so it can be handed straight to the installer.
 */
public class AppEntry extends AppInfo {
	public AppList urls = new AppList();  // download URLs, in list order; market apps give a market:// URL
	public boolean isMarket;
	public boolean kill;                  // blacklisted app is only stopped, not uninstalled
	public int category = -1;             // 1..16, see SoftwarePolicy.categoryIdToString; -1 none
	public String customCategory;
	public int installState;              // recommended apps: 0 not installed, 1 current, 2 outdated
	public int lastCheck;                 // SoftwarePolicy's check counter when last seen installed

	/** An empty list entry; policy is the SoftwarePolicy that owns it. */
	public AppEntry(SoftwarePolicy policy) {
	}

	/** An installed app found by the scan numbered checkCounter. */
	public AppEntry(SoftwarePolicy policy, AppInfo app, int checkCounter) {
		id = app.id;
		packageName = app.packageName;
		name = app.name;
		attributes = app.attributes;
		version = app.version;
		lastCheck = checkCounter;
	}

	public boolean isSystemApp() {
		return attributes != null && attributes.indexOf('S') != -1;
	}

	/** A list entry marked is_market; an entry built from a scanned app never is. */
	public boolean isPublishedMarketApp() {
		return isMarket;
	}
}
