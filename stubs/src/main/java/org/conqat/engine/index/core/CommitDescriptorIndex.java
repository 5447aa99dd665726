package org.conqat.engine.index.core;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.ParentedCommitDescriptor;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.PairList;

/** Stand-in for the engine's commit history of a project: each commit with its parents (not branched). */
@Index(name = "commit-descriptors")
public class CommitDescriptorIndex extends IndexBase {

	/** Constructor. */
	public CommitDescriptorIndex(IStore store) {
		super(store);
	}

	/** Records the commit (done by the engine for every commit it analyzes). */
	public void addCommit(ParentedCommitDescriptor commit) throws StorageException {
		PairList<String, byte[]> entry = new PairList<>();
		entry.add(key(commit), StorageUtils.serialize(commit));
		store.putWithStrings(entry);
	}

	/** Returns the recorded commit with its parents, or null if the commit is unknown. */
	public ParentedCommitDescriptor getParentedCommit(CommitDescriptor commit) throws StorageException {
		return StorageUtils.deserialize(store.getWithString(key(commit)));
	}

	/** Returns the key of the commit. */
	private static String key(CommitDescriptor commit) {
		return commit.getBranchName() + ":" + commit.getTimestamp();
	}
}
