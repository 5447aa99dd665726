package com.melnevo.index.merge_request;

import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;

/** The open merge requests of the project's repository, by id. */
@Index(name = "merge-requests")
public class MergeRequestIndex extends SerializationBasedValueIndexBase<MergeRequest> implements IProjectIndex {

	/** Constructor. */
	public MergeRequestIndex(IStore store) {
		// Keys are merge request ids as decimal strings, as written by
		// MergeRequestSynchronizerBase.
		super(store);
	}
}
