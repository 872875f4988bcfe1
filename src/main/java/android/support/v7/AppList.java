package android.support.v7;

import java.util.Vector;

/** The app's list; kept in insertion order. */
public class AppList {
	private final Vector<Object> items;

	public AppList() {
		items = new Vector<Object>();
	}

	/** A copy: changes to one list do not show in the other. */
	public AppList(AppList other) {
		items = new Vector<Object>(other.items);
	}

	public void add(Object item) {
		items.addElement(item);
	}

	public int size() {
		return items.size();
	}

	public AppIterator iterator() {
		return new AppIterator(items.iterator());
	}
}
