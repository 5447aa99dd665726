package org.conqat.engine.persistence.store;

import java.util.List;

import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.string.StringUtils;

/** Stand-in for the engine's key-value store interface (keys are strings, values bytes). */
public interface IStore {

	/** Returns the value stored under the key, or null. */
	byte[] getWithString(String key) throws StorageException;

	/** Returns the values of the keys in their order, null where missing. */
	List<byte[]> getWithStrings(List<String> keys) throws StorageException;

	/** Returns the values of the (UTF-8) keys in their order, null where missing. */
	List<byte[]> get(List<byte[]> keys) throws StorageException;

	/** Stores the given key-value pairs. */
	void putWithStrings(PairList<String, byte[]> keyValuePairs) throws StorageException;

	/** Removes the given keys. */
	void removeWithStrings(List<String> keys) throws StorageException;

	/** Passes every key starting with the prefix to the callback. */
	void scanKeys(String prefix, IKeyValueCallback callback) throws StorageException;

	/** Passes every key starting with the (UTF-8) prefix to the callback. */
	default void scanKeys(byte[] prefix, IKeyValueCallback callback) throws StorageException {
		scanKeys(StringUtils.bytesToString(prefix), callback);
	}

	/** Returns all entries whose key starts with the prefix, in key order. */
	PairList<byte[], byte[]> getEntriesStartingWith(String prefix) throws StorageException;
}
