package android.support.v7;

/** One attribute of a synced contact: its id (a), value (b) and group index (c, e.g. the second phone number). */
public class ContactAttr {
	public int a;
	public String b;
	public int c;

	public ContactAttr(int id, String value, int group) {
		a = id;
		b = value;
		c = group;
	}
}
