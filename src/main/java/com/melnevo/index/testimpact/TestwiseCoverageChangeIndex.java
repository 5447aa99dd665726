package com.melnevo.index.testimpact;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.index.schema.EStorageOption;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.PairList;

/**
 * Records per commit the {@link TestChangeEntry} with the tests whose test-wise coverage changed in it. The index is
 * not branched: a merge commit reads the entries of the commits on all its parents' branches.
 */
@Index(name = TestwiseCoverageChangeIndex.INDEX_NAME, options = { EStorageOption.COMPRESSED })
public class TestwiseCoverageChangeIndex extends IndexBase implements IProjectIndex {

	/** The name of this index. */
	public static final String INDEX_NAME = "testwise-coverage-changes";

	/** Constructor. */
	public TestwiseCoverageChangeIndex(IStore store) {
		super(store);
	}

	/** Returns the entry of the commit, or a new empty one if none is stored. */
	public TestChangeEntry getExistingOrEmptyEntry(CommitDescriptor commit) throws StorageException {
		// Null means nothing is stored for the commit yet.
		TestChangeEntry entry = StorageUtils.deserialize(store.getWithString(makeKey(commit)));
		if (entry == null) {
			// The empty entry is not written here; it only reaches the store once it is passed to
			// setEntry.
			return new TestChangeEntry(commit);
		}
		return entry;
	}

	/** Stores the entry under its commit, replacing the previous one. */
	public void setEntry(TestChangeEntry entry) throws StorageException {
		// The store takes batches of key-value pairs, so the single entry goes in a one-element
		// list.
		PairList<String, byte[]> keyValue = new PairList<>();
		keyValue.add(makeKey(entry.getCommit()), StorageUtils.serialize(entry));
		store.putWithStrings(keyValue);
	}

	/** Returns the key of the commit. */
	private static String makeKey(CommitDescriptor commit) {
		// Key is "branch:timestamp", for example "main:5". Two commits with the same branch and
		// timestamp share one key, so the later setEntry overwrites the earlier one.
		return commit.getBranchName() + ":" + commit.getTimestamp();
	}
}
