package android.support.v7;

import java.util.LinkedList;

/**
 * A first-in first-out queue: push adds at the back, front and peek read the oldest item, pop
 * removes it. The messaging outbox sends its front item and pops it once the server took it.
 */
class BaseQueue {
	private final LinkedList<Object> items = new LinkedList<Object>();

	public void push(Object obj) {
		items.addLast(obj);
	}

	public Object pop() {
		return items.isEmpty() ? null : items.removeFirst();
	}

	public Object peek() {
		return items.isEmpty() ? null : items.getFirst();
	}

	public Object front() {
		return peek();
	}

	/** Puts obj in place of the front item. */
	public void replace(Object obj) {
		if (!items.isEmpty())
			items.set(0, obj);
	}

	public void clear() {
		items.clear();
	}

	public int size() {
		return items.size();
	}
}
