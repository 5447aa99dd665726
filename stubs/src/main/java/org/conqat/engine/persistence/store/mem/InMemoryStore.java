package org.conqat.engine.persistence.store.mem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.IKeyValueCallback;
import org.conqat.lib.commons.collections.PairList;

/** Stand-in for the engine's in-memory store: a sorted map from string keys to bytes. */
public class InMemoryStore implements IStore {

	/** The stored entries. */
	private final TreeMap<String, byte[]> entries = new TreeMap<>();

	/** Constructor. */
	public InMemoryStore() {
		// empty store
	}

	/** Returns a copy of this store (used by the host for a new revision). */
	public InMemoryStore copy() {
		InMemoryStore copy = new InMemoryStore();
		copy.entries.putAll(entries);
		return copy;
	}

	/** Returns the entries of this store (read by the host to compute deltas). */
	public Map<String, byte[]> getEntries() {
		return entries;
	}

	@Override
	public byte[] getWithString(String key) {
		return entries.get(key);
	}

	@Override
	public List<byte[]> getWithStrings(List<String> keys) {
		List<byte[]> result = new ArrayList<>();
		for (String key : keys) {
			result.add(entries.get(key));
		}
		return result;
	}

	@Override
	public List<byte[]> get(List<byte[]> keys) {
		List<byte[]> result = new ArrayList<>();
		for (byte[] key : keys) {
			result.add(entries.get(new String(key, StandardCharsets.UTF_8)));
		}
		return result;
	}

	@Override
	public void putWithStrings(PairList<String, byte[]> keyValuePairs) {
		for (int i = 0; i < keyValuePairs.size(); i++) {
			entries.put(keyValuePairs.getFirst(i), keyValuePairs.getSecond(i));
		}
	}

	@Override
	public void removeWithStrings(List<String> keys) {
		keys.forEach(entries::remove);
	}

	@Override
	public void scanKeys(String prefix, IKeyValueCallback callback) {
		for (Map.Entry<String, byte[]> entry : entries.tailMap(prefix).entrySet()) {
			if (!entry.getKey().startsWith(prefix)) {
				break;
			}
			callback.callback(entry.getKey().getBytes(StandardCharsets.UTF_8), entry.getValue());
		}
	}

	@Override
	public PairList<byte[], byte[]> getEntriesStartingWith(String prefix) {
		PairList<byte[], byte[]> result = new PairList<>();
		for (Map.Entry<String, byte[]> entry : entries.tailMap(prefix).entrySet()) {
			if (!entry.getKey().startsWith(prefix)) {
				break;
			}
			result.add(entry.getKey().getBytes(StandardCharsets.UTF_8), entry.getValue());
		}
		return result;
	}
}
