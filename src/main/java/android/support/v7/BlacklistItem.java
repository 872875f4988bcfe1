/*
 * Pairs a blacklisted app with its owning policy, so a() can uninstall it through the policy's
 * swManager and b() can label it.
 */
package android.support.v7;

/**
 * A blacklisted app still installed; its action removes it.
 */
public class BlacklistItem extends ck {
	final SoftwarePolicy policy;
	final String name;
	public final AppEntry app;

	public BlacklistItem(SoftwarePolicy policy, String name, AppEntry app) {
		this.policy = policy;
		this.name = name;
		this.app = app;
	}

	@Override
	public void a() {
		try {
			// An AppException from the uninstall is only logged, so a() never throws it.
			policy.swManager.unInstall(app, null);
		} catch (AppException e) {
			Log2.error("uninstall " + app.id, e);
		}
	}

	@Override
	public String b() {
		// Falls back to the app id when no name was given.
		return name != null ? name : app.id;
	}
}
