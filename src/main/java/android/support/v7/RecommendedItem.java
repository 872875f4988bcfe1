package android.support.v7;

/**
 * An app of the enterprise store (recommended list). Its action installs it when missing, updates
 * it when outdated and starts it when current (app.installState 0, 2, 1).
 */
public class RecommendedItem extends ck {
	final SoftwarePolicy policy;
	final String name;
	public final AppEntry app;

	public RecommendedItem(SoftwarePolicy policy, String name, AppEntry app) {
		this.policy = policy;
		this.name = name;
		this.app = app;
	}

	@Override
	public void a() {
		if (app.installState == 1) {
			try {
				// a list entry names its package by id; the launcher starts it by package name
				AppInfo installed = new AppInfo();
				installed.id = installed.packageName = app.id;
				policy.scanner.launchApp(installed);
			} catch (AppException e) {
				Log2.error("launch " + app.id, e);
			}
		} else {
			policy.installNow(app);
		}
	}

	@Override
	public String b() {
		return name != null ? name : app.id;
	}

	/** The category's name, the custom category, or null. */
	public String getCategory() {
		return app.category > 0 ? SoftwarePolicy.categoryIdToString(app.category) : app.customCategory;
	}
}
