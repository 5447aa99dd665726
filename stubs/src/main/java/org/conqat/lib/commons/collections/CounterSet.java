package org.conqat.lib.commons.collections;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the commons library's counter set: an integer count per key, 0 for unknown keys. */
public class CounterSet<E> {

	/** The counts by key. */
	private final Map<E, Integer> counts = new HashMap<>();

	/** Adds one to the count of the key. */
	public void inc(E key) {
		inc(key, 1);
	}

	/** Adds the increment to the count of the key. */
	public void inc(E key, int increment) {
		counts.merge(key, increment, Integer::sum);
	}

	/** Returns the count of the key. */
	public int getValue(E key) {
		return counts.getOrDefault(key, 0);
	}
}
