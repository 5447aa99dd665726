package org.conqat.engine.index.resource;

import org.conqat.engine.index.shared.BasicTokenElementInfo;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;

/** Stand-in for the engine's index of the basic element infos: the uniform paths of all elements of a revision. */
@Index(name = "basic-token-elements")
public class BasicTokenElementIndex extends SerializationBasedValueIndexBase<BasicTokenElementInfo> {

	/** Constructor. */
	public BasicTokenElementIndex(IStore store) {
		super(store);
	}
}
