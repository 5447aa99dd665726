package org.conqat.engine.index.repository;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.RepositoryLogEntry;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.PairList;

/** Stand-in for the engine's repository log: the log entry of each commit. */
public class RepositoryLogIndex extends SerializationBasedValueIndexBase<RepositoryLogEntry> {

	/** Constructor. */
	public RepositoryLogIndex(IStore store) {
		super(store);
	}

	/** Returns the entry of the commit, or null. */
	public RepositoryLogEntry getEntry(CommitDescriptor commit) throws StorageException {
		return getValue(commit.getBranchName() + ":" + commit.getTimestamp());
	}

	/** Stores the entry of the commit. */
	public void setEntry(CommitDescriptor commit, RepositoryLogEntry entry) throws StorageException {
		PairList<String, RepositoryLogEntry> values = new PairList<>();
		values.add(commit.getBranchName() + ":" + commit.getTimestamp(), entry);
		setValues(values);
	}
}
