package android.support.v7;

/**
 * One installed or running app as the scanners report it.
 * id is the package name the app is known by; packageName (for a running app, its process name)
 * is the name to act on when set.
 */
public class AppInfo {
	private static final int USES_CAMERA = 1;
	private static final int USES_GALLERY = 2;
	private static final int READS_SMS = 4;
	private static final int READS_CONTACTS = 8;
	private static final int READS_CALENDAR = 0x10;
	private static final int OWN_APP = 0x20;
	private static final int DRAW_ACTIVITY = 0x40;
	private static final int HOME_SCREEN = 0x80;

	public String name;            // label shown to the user
	public String packageName;
	public int pid;
	public String attributes;      // "S" marks a system app
	public String className;       // activity to start, when known
	public String version;         // versionName, compared against the policy lists
	public String id;
	public String versionName;
	public boolean foreground;
	public Long firstInstallTime;
	public Long lastUpdateTime;
	public int cpu;                // percent, from top
	public int memory;             // resident set in K, from top
	public String signature;       // Base64 SHA-1 of the sorted signing certificates
	private int marks;             // the marks below, set by the scanner

	public void markUsesCamera() {
		marks |= USES_CAMERA;
	}

	public void markUsesGallery() {
		marks |= USES_GALLERY;
	}

	public void markReadsSms() {
		marks |= READS_SMS;
	}

	public void markReadsContacts() {
		marks |= READS_CONTACTS;
	}

	public void markReadsCalendar() {
		marks |= READS_CALENDAR;
	}

	/** This app itself: it is started through its own launch intent. */
	public void markOwnApp() {
		marks |= OWN_APP;
	}

	public void markDrawActivity() {
		marks |= DRAW_ACTIVITY;
	}

	public void markHomeScreen() {
		marks |= HOME_SCREEN;
	}

	public boolean isOwnApp() {
		return (marks & OWN_APP) != 0;
	}
}
