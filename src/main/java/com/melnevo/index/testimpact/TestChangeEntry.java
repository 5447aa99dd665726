package com.melnevo.index.testimpact;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.persistence.index.PartitionAndTest;

/** The tests whose test-wise coverage (tests-to-methods mapping) changed in one commit. */
public class TestChangeEntry implements Serializable {

	/**
	 * Changing this value makes previously serialized entries fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/** The commit. */
	private final CommitDescriptor commit;

	/** The changed tests. */
	private final LinkedHashSet<PartitionAndTest> changedTests = new LinkedHashSet<>();

	/** Constructor. */
	public TestChangeEntry(CommitDescriptor commit) {
		this.commit = commit;
	}

	/** Returns the commit. */
	public CommitDescriptor getCommit() {
		return commit;
	}

	/** Adds the tests to the changed ones. */
	public void addChangedTests(Collection<PartitionAndTest> tests) {
		// Duplicates are dropped, and a test that is added again keeps its first position.
		changedTests.addAll(tests);
	}

	/** Returns the changed tests. */
	public Set<PartitionAndTest> getChangedTests() {
		// This is a read-only view. Tests added later still show through it.
		return Collections.unmodifiableSet(changedTests);
	}
}
