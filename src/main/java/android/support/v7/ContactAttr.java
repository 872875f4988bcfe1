package android.support.v7;

/** One attribute of a synced contact: its id, value and group index (e.g. the second phone number). */
public class ContactAttr {
	public int id;
	public String value;
	public int group;

	public ContactAttr(int id, String value, int group) {
		this.id = id;
		this.value = value;
		this.group = group;
	}
}
