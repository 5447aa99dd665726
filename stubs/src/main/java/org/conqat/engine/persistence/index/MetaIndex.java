package org.conqat.engine.persistence.index;

import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.PairList;

/** Stand-in for the engine's meta index of a project: one Java-serialized value per class, such as its configuration. */
public class MetaIndex extends IndexBase {

	/** Constructor. */
	public MetaIndex(IStore store) {
		super(store);
	}

	/** Returns the value stored for the class, or null. */
	public <T> T getValue(Class<T> valueClass) throws StorageException {
		return StorageUtils.deserialize(store.getWithString(valueClass.getName()));
	}

	/** Stores the value under its class. */
	public void setValue(Object value) throws StorageException {
		PairList<String, byte[]> entry = new PairList<>();
		entry.add(value.getClass().getName(), StorageUtils.serialize(value));
		store.putWithStrings(entry);
	}
}
