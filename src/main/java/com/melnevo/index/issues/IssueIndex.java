package com.melnevo.index.issues;

import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStore;

/** Index of the issues that the project's issue tracker connectors bring in. */
@Index(name = "issues")
public class IssueIndex extends IndexBase implements IProjectIndex {

	/** Constructor. */
	public IssueIndex(IStore store) {
		// All storage goes through the store given to IndexBase; this class keeps no state of its
		// own.
		super(store);
	}
}
