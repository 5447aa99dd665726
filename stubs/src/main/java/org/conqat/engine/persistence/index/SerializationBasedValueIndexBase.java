package org.conqat.engine.persistence.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.KeyCollectingCallback;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.PairList;

import java.nio.charset.StandardCharsets;

/** Stand-in for the engine's index base that stores one Java-serialized value per key. */
public abstract class SerializationBasedValueIndexBase<T> extends IndexBase {

	/** Constructor. */
	public SerializationBasedValueIndexBase(IStore store) {
		super(store);
	}

	/** Stores the values under their keys. */
	public void setValues(PairList<String, T> values) throws StorageException {
		PairList<String, byte[]> serialized = new PairList<>();
		for (int i = 0; i < values.size(); i++) {
			serialized.add(values.getFirst(i), StorageUtils.serialize(values.getSecond(i)));
		}
		store.putWithStrings(serialized);
	}

	/** Returns the values of the keys, aligned with them, null where missing. */
	public List<T> getValues(List<String> keys) throws StorageException {
		return StorageUtils.deserializeValues(store.getWithStrings(keys));
	}

	/** Returns the value of the key, or null. */
	public T getValue(String key) throws StorageException {
		return StorageUtils.deserialize(store.getWithString(key));
	}

	/** Returns all keys. */
	public Collection<String> getAllKeys() throws StorageException {
		List<byte[]> keys = new ArrayList<>();
		store.scanKeys("", new KeyCollectingCallback(keys));
		List<String> result = new ArrayList<>();
		for (byte[] key : keys) {
			result.add(new String(key, StandardCharsets.UTF_8));
		}
		return result;
	}

	/** Removes the values of the keys. */
	public void removeValues(List<String> keys) throws StorageException {
		store.removeWithStrings(keys);
	}
}
