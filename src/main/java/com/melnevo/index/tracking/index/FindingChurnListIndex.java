package com.melnevo.index.tracking.index;

import com.melnevo.index.tracking.FindingChurnList;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.PairList;

/** Stores the finding churn of each commit. */
public class FindingChurnListIndex extends SerializationBasedValueIndexBase<FindingChurnList> {

	/** Constructor. */
	public FindingChurnListIndex(IStore store) {
		super(store);
	}

	/** Stores the churn of the commit. */
	public void setEntry(CommitDescriptor commit, FindingChurnList churnList) throws StorageException {
		PairList<String, FindingChurnList> values = new PairList<>();
		values.add(makeKey(commit), churnList);
		// A single-pair batch; an existing value under the same key is replaced.
		setValues(values);
	}

	/** Returns the churn of each commit, in their order, null where there is none. */
	public List<FindingChurnList> getEntries(List<CommitDescriptor> commits) throws StorageException {
		List<String> keys = new ArrayList<>();
		commits.forEach(commit -> keys.add(makeKey(commit)));
		// The keys are built in the same order as the commits, so the n-th value belongs to the
		// n-th commit.
		return getValues(keys);
	}

	/** Returns the key of the commit. */
	private static String makeKey(CommitDescriptor commit) {
		// Key is "branch:timestamp", for example "main:5". Commits on one branch with the same
		// timestamp map to the same entry.
		return commit.getBranchName() + ":" + commit.getTimestamp();
	}
}
