package org.conqat.engine.index.shared;

import java.io.Serializable;
import java.util.EnumSet;

/** Stand-in for the engine's log entry of a commit: the kinds of the commit. */
public class RepositoryLogEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The kinds of the commit. */
	private final EnumSet<ECommitType> commitTypes;

	/** Constructor. */
	public RepositoryLogEntry(EnumSet<ECommitType> commitTypes) {
		this.commitTypes = commitTypes;
	}

	/** Returns the kinds of the commit. */
	public EnumSet<ECommitType> getCommitTypes() {
		return commitTypes;
	}
}
