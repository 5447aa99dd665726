package com.melnevo.index.reviews;

import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;

/** Index of the review status of each element, by uniform path. */
@Index(name = ElementReviewStatusIndex.INDEX_NAME)
public class ElementReviewStatusIndex extends SerializationBasedValueIndexBase<ElementReviewStatus>
		implements IProjectIndex {

	/** Index name. */
	public static final String INDEX_NAME = "element-review-status";

	/** Constructor. */
	public ElementReviewStatusIndex(IStore store) {
		// Only the store is needed; storing and reading the serialized ElementReviewStatus values
		// is left to the base class.
		super(store);
	}
}
