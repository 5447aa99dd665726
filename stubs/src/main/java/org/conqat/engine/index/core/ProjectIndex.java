package org.conqat.engine.index.core;

import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;

/** Stand-in for the engine's global project index: the alias of each project by its id. */
public class ProjectIndex extends SerializationBasedValueIndexBase<String> {

	/** Constructor. */
	public ProjectIndex(IStore store) {
		super(store);
	}
}
