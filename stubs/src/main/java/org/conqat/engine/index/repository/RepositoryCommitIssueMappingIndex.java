package org.conqat.engine.index.repository;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;

/** Stand-in for the engine's mapping from issue ids to the commits that name them, and back. */
public class RepositoryCommitIssueMappingIndex extends SerializationBasedValueIndexBase<ArrayList<CommitDescriptor>> {

	/** Constructor. */
	public RepositoryCommitIssueMappingIndex(IStore store) {
		super(store);
	}

	/** Returns the commits of the issue, or null if none names it. */
	public List<CommitDescriptor> getCommitsForIssue(String issueId) throws StorageException {
		return getValue(issueId);
	}

	/** Returns the issues whose commits include the commit. */
	public List<String> getIssuesForCommit(CommitDescriptor commit) throws StorageException {
		List<String> issueIds = new ArrayList<>();
		for (String issueId : getAllKeys()) {
			if (getValue(issueId).contains(commit)) {
				issueIds.add(issueId);
			}
		}
		return issueIds;
	}
}
