package org.conqat.engine.index.core.annotations;

/** Stand-in for the engine's index access modes. */
public enum EIndexAccessMode {
	/** The current revision, read. */
	READ_ONLY,
	/** The current revision, read and written. */
	READ_WRITE,
	/** The index of every parent revision, read. */
	ALL_PARENT_REVISIONS_READ_ONLY,
	/** The index of the previous revision, read. */
	PREVIOUS_REVISION_READ_ONLY
}
