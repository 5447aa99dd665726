package org.conqat.engine.index.core;

import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.PairList;

/** Stand-in for the engine's global project index: the alias of each project by its id, and its name by alias. */
public class ProjectIndex extends SerializationBasedValueIndexBase<String> {

	/** Prefix of the keys that hold the project names. */
	private static final String NAME_KEY_PREFIX = "name:";

	/** Constructor. */
	public ProjectIndex(IStore store) {
		super(store);
	}

	/** Stores the name of the project with the alias. */
	public void setProjectName(String alias, String name) throws StorageException {
		PairList<String, String> values = new PairList<>();
		values.add(NAME_KEY_PREFIX + alias, name);
		setValues(values);
	}

	/** Returns the name of the project with the alias, or null. */
	public String findProjectName(String alias) throws StorageException {
		return getValue(NAME_KEY_PREFIX + alias);
	}
}
