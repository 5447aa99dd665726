package org.conqat.engine.index.shared;

import java.io.Serializable;
import java.util.Objects;

/** Stand-in for the engine's commit descriptor: a branch and a timestamp. */
public class CommitDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The branch. */
	private final String branchName;

	/** The timestamp. */
	private final long timestamp;

	/** Constructor. */
	public CommitDescriptor(String branchName, long timestamp) {
		this.branchName = branchName;
		this.timestamp = timestamp;
	}

	/** Returns the branch name. */
	public String getBranchName() {
		return branchName;
	}

	/** Returns the timestamp. */
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CommitDescriptor && ((CommitDescriptor) other).timestamp == timestamp
				&& Objects.equals(((CommitDescriptor) other).branchName, branchName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(branchName, timestamp);
	}

	@Override
	public String toString() {
		return branchName + ":" + timestamp;
	}
}
