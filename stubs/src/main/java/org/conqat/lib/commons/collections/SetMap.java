package org.conqat.lib.commons.collections;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for the commons library's map from keys to sets of values. */
public class SetMap<K, V> {

	/** The sets by key. */
	private final Map<K, Set<V>> map = createUnderlyingMap();

	/** Creates the map holding the sets; subclasses may choose another kind of map. */
	protected Map<K, Set<V>> createUnderlyingMap() {
		return new HashMap<>();
	}

	/** Adds a value to the set of the key. */
	public void add(K key, V value) {
		map.computeIfAbsent(key, k -> new HashSet<>()).add(value);
	}

	/** Returns the set of the key, or null. */
	public Set<V> getCollection(K key) {
		return map.get(key);
	}

	/** Returns the set of the key, or a new empty set that is not part of this map. */
	public Set<V> getCollectionOrEmpty(K key) {
		Set<V> values = map.get(key);
		if (values == null) {
			return new HashSet<>();
		}
		return values;
	}

	/** Removes the key and its set. */
	public void removeCollection(K key) {
		map.remove(key);
	}

	/** Returns the keys. */
	public Set<K> getKeys() {
		return map.keySet();
	}

	/** Returns a new map from each value to the set of keys that hold it. */
	public SetMap<V, K> invert() {
		SetMap<V, K> inverted = new SetMap<>();
		map.forEach((key, values) -> values.forEach(value -> inverted.add(value, key)));
		return inverted;
	}
}
