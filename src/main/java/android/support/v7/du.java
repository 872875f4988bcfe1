package android.support.v7;

/** A messaging group: its guid, name and members (do_). */
public class du {
	public String guid;
	public String displayName;
	public AppList members = new AppList();
}
