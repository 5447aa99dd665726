package org.conqat.lib.commons.collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for the commons library's map from keys to lists of values (keys in insertion order). */
public class ListMap<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The lists by key. */
	private final Map<K, List<V>> map = new LinkedHashMap<>();

	/** Adds a value to the list of the key. */
	public void add(K key, V value) {
		map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	/** Adds the values to the list of the key. */
	public void addAll(K key, Collection<? extends V> values) {
		map.computeIfAbsent(key, k -> new ArrayList<>()).addAll(values);
	}

	/** Returns the list of the key, or null. */
	public List<V> getCollection(K key) {
		return map.get(key);
	}

	/** Returns the keys. */
	public Set<K> getKeys() {
		return map.keySet();
	}

	/** Whether the map holds no key. */
	public boolean isEmpty() {
		return map.isEmpty();
	}
}
