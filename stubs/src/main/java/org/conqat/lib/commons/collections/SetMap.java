package org.conqat.lib.commons.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Stand-in for the commons library's map from keys to sets of values. */
public class SetMap<K, V> implements Iterable<Map.Entry<K, Set<V>>> {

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

	/** Adds the values to the set of the key. */
	public void addAll(K key, Collection<? extends V> values) {
		map.computeIfAbsent(key, k -> new HashSet<>()).addAll(values);
	}

	/** Whether the set of the key holds the value. */
	public boolean contains(K key, V value) {
		Set<V> values = map.get(key);
		return values != null && values.contains(value);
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

	/** Returns the number of keys. */
	public int size() {
		return map.size();
	}

	@Override
	public Iterator<Map.Entry<K, Set<V>>> iterator() {
		return map.entrySet().iterator();
	}

	/** Returns a new map from each value to the set of keys that hold it. */
	public SetMap<V, K> invert() {
		SetMap<V, K> inverted = new SetMap<>();
		map.forEach((key, values) -> values.forEach(value -> inverted.add(value, key)));
		return inverted;
	}
}
