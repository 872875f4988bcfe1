package android.support.v7;

/** A messaging group as the messaging engine handles it: its guid, name and members (do_). */
public class Group {
	public String guid;
	public String displayName;
	public AppList members = new AppList();
}
