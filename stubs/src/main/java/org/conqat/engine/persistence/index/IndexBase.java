package org.conqat.engine.persistence.index;

import org.conqat.engine.persistence.store.IStore;

/** Stand-in for the engine's index base class: an index over one store. */
public abstract class IndexBase {

	/** The underlying store. */
	protected IStore store;

	/** Constructor. */
	public IndexBase(IStore store) {
		this.store = store;
	}
}
