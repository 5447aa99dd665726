package org.conqat.engine.index.option;

import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;

/** Stand-in for the engine's global server options: the value of each option by its name. */
public class ServerOptionIndex extends SerializationBasedValueIndexBase<String> {

	/** Constructor. */
	public ServerOptionIndex(IStore store) {
		super(store);
	}
}
