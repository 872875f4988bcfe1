package android.support.v7;

/**
 * A required app not yet installed (or installed at an older version); its action installs it.
 */
public class WhitelistItem extends ck {
	final SoftwarePolicy policy;
	final String name;
	public final AppEntry app;

	public WhitelistItem(SoftwarePolicy policy, String name, AppEntry app) {
		this.policy = policy;
		this.name = name;
		this.app = app;
	}

	@Override
	public void a() {
		policy.installNow(app);
	}

	@Override
	public String b() {
		return name != null ? name : app.id;
	}
}
