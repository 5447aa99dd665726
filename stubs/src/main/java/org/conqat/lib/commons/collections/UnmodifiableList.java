package org.conqat.lib.commons.collections;

import java.util.AbstractList;
import java.util.List;

/** Stand-in for the commons library's read-only view of a list. */
public class UnmodifiableList<E> extends AbstractList<E> {

	/** The viewed list. */
	private final List<E> list;

	/** Constructor. */
	public UnmodifiableList(List<E> list) {
		this.list = list;
	}

	@Override
	public E get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}
}
