package org.conqat.engine.index.resource;

import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;

/** Stand-in for the engine's content index: the element info (text, language) of each uniform path. */
@Index(name = "content")
public class TokenElementIndex extends SerializationBasedValueIndexBase<TokenElementInfo> {

	/** Constructor. */
	public TokenElementIndex(IStore store) {
		super(store);
	}
}
