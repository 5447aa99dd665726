package org.conqat.engine.index.core.step;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.persistence.store.StorageException;

/** Stand-in for the engine's analysis step base: the host injects the annotated fields and calls execute. */
public abstract class AnalysisStepBase {

	/** The commit the step runs for. */
	private CommitDescriptor schedulingCommit;

	/** Sets the commit the step runs for (called by the host before {@link #execute()}). */
	public void setSchedulingCommit(CommitDescriptor schedulingCommit) {
		this.schedulingCommit = schedulingCommit;
	}

	/** Returns the commit the step runs for. */
	public CommitDescriptor getSchedulingCommit() {
		return schedulingCommit;
	}

	/** Runs the step. */
	public abstract void execute() throws StorageException;
}
