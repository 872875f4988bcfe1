package android.support.v7;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact as the contact sync handles it: its id (a()), its attributes (ContactAttr, read with i() then
 * j() until null), the server's id for it (f()), and its sync status (b). Its version (c()) is the
 * hash of its id and attributes, so any change gives a new version.
 */
public class ak {
	public int b;
	private String id;
	private String serverUuid;
	private final List<ContactAttr> attributes = new ArrayList<ContactAttr>();
	private int next;

	public String a() {
		return id;
	}

	public void a(String id) {
		this.id = id;
	}

	public void a(int attributeId, String value, int group) {
		attributes.add(new ContactAttr(attributeId, value, group));
	}

	public long c() {
		return hashCode();
	}

	public String f() {
		return serverUuid;
	}

	public void b(String uuid) {
		serverUuid = uuid;
	}

	/** Whether the attributes are here (a full contact rather than a summary). */
	public boolean g() {
		return !attributes.isEmpty();
	}

	/** Starts reading the attributes from the first. */
	public void i() {
		next = 0;
	}

	/** The next attribute, or null after the last. */
	public ContactAttr j() {
		return next < attributes.size() ? attributes.get(next++) : null;
	}

	@Override
	public int hashCode() {
		int hash = id == null ? 0 : id.hashCode();
		for (ContactAttr attribute : attributes)
			hash = 31 * (31 * (31 * hash + attribute.id) + attribute.group) + (attribute.value == null ? 0 : attribute.value.hashCode());
		return hash;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ak && ((ak) other).hashCode() == hashCode();
	}
}
