package com.melnevo.index.blacklisting;

import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;

/** Stores the blacklisted findings: the rationale by finding id. */
public class FindingBlacklistIndex extends SerializationBasedValueIndexBase<String> {

	/** Constructor. */
	public FindingBlacklistIndex(IStore store) {
		// The base class stores each rationale string through serialization, keyed by finding id.
		super(store);
	}
}
