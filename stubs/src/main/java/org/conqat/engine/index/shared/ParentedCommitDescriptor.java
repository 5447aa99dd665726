package org.conqat.engine.index.shared;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the engine's commit descriptor that also knows the parent commits (two or more for a merge). */
public class ParentedCommitDescriptor extends CommitDescriptor {

	private static final long serialVersionUID = 1L;

	/** The parent commits, the first parent first. */
	private final ArrayList<CommitDescriptor> parentCommits;

	/** Constructor. */
	public ParentedCommitDescriptor(String branchName, long timestamp, List<CommitDescriptor> parentCommits) {
		super(branchName, timestamp);
		this.parentCommits = new ArrayList<>(parentCommits);
	}

	/** Returns the parent commits, the first parent first. */
	public List<CommitDescriptor> getParentCommits() {
		return parentCommits;
	}
}
