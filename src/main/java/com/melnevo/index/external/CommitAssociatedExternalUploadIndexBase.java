package com.melnevo.index.external;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStore;

/**
 * Base class of the indexes that hold what external uploads bring to a commit.
 *
 * @param <T>
 *            the type of the info kept about the uploads of a commit
 */
public abstract class CommitAssociatedExternalUploadIndexBase<T> extends IndexBase {

	/** Constructor. */
	protected CommitAssociatedExternalUploadIndexBase(IStore store) {
		// The store goes to IndexBase unchanged; this base declares nothing further.
		super(store);
	}
}
