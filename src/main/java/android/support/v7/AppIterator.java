package android.support.v7;

import java.util.Iterator;

/** Walks an AppList; remove drops the last item returned. */
public class AppIterator {
	private final Iterator<Object> iterator;

	AppIterator(Iterator<Object> iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Object next() {
		return iterator.next();
	}

	public void remove() {
		iterator.remove();
	}
}
