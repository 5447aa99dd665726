package org.conqat.engine.index.core;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the engine's key delta: the keys of an index added, changed or deleted by a commit. */
public class KeyDelta {

	/** Added or changed keys. */
	private final List<String> addedOrChangedKeys;

	/** Deleted keys. */
	private final List<String> deletedKeys;

	/** Constructor. */
	public KeyDelta(List<String> addedOrChangedKeys, List<String> deletedKeys) {
		this.addedOrChangedKeys = new ArrayList<>(addedOrChangedKeys);
		this.deletedKeys = new ArrayList<>(deletedKeys);
	}

	/** Whether no key changed. */
	public boolean isEmpty() {
		return addedOrChangedKeys.isEmpty() && deletedKeys.isEmpty();
	}

	/** Returns a fresh list of the added or changed keys. */
	public List<String> getAddedOrChangedKeysAsStrings() {
		return new ArrayList<>(addedOrChangedKeys);
	}

	/** Returns a fresh list of the deleted keys. */
	public List<String> getDeletedKeysAsStrings() {
		return new ArrayList<>(deletedKeys);
	}

	/** Returns a fresh list of all changed keys. */
	public List<String> getAllKeysAsStrings() {
		List<String> result = getAddedOrChangedKeysAsStrings();
		result.addAll(deletedKeys);
		return result;
	}
}
