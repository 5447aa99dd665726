package org.conqat.engine.index.repository;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;

/** Stand-in for the engine's mapping from issue ids to the commits that name them. */
public class RepositoryCommitIssueMappingIndex extends SerializationBasedValueIndexBase<ArrayList<CommitDescriptor>> {

	/** Constructor. */
	public RepositoryCommitIssueMappingIndex(IStore store) {
		super(store);
	}

	/** Returns the commits of the issue, or null if none names it. */
	public List<CommitDescriptor> getCommitsForIssue(String issueId) throws StorageException {
		return getValue(issueId);
	}
}
