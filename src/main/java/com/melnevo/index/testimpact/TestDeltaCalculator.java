package com.melnevo.index.testimpact;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.conqat.engine.index.core.CommitDescriptorIndex;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.ParentedCommitDescriptor;
import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Calculates for a merge commit the tests whose test-wise coverage changed on any of the merged branches since their
 * merge base, i.e. in the commits that are ancestors of some but not of all parents.
 */
public class TestDeltaCalculator {

	/** Returns the tests changed since the merge base of the commit's parents, in the order of the commits. */
	public static List<PartitionAndTest> getTestDelta(ParentedCommitDescriptor commit,
			CommitDescriptorIndex commitDescriptorIndex, TestwiseCoverageChangeIndex testwiseCoverageChangeIndex)
			throws StorageException {
		Set<CommitDescriptor> commitsOfAnyParent = new HashSet<>();
		// Null until the first parent is seen. It then holds the ancestors shared by all parents
		// so far.
		Set<CommitDescriptor> commitsOfAllParents = null;
		for (CommitDescriptor parent : commit.getParentCommits()) {
			Set<CommitDescriptor> ancestors = getAncestors(parent, commitDescriptorIndex);
			commitsOfAnyParent.addAll(ancestors);
			if (commitsOfAllParents == null) {
				// The first parent's set becomes the intersection itself. It was already copied
				// into commitsOfAnyParent, so narrowing it does not affect that set.
				commitsOfAllParents = ancestors;
			} else {
				commitsOfAllParents.retainAll(ancestors);
			}
		}
		if (commitsOfAllParents != null) {
			// For parents A and B with merge base M, this leaves the commits after M on either
			// branch. With one parent, nothing is left.
			commitsOfAnyParent.removeAll(commitsOfAllParents);
		}

		List<CommitDescriptor> commitsSinceMergeBase = new ArrayList<>(commitsOfAnyParent);
		// Sorted so that each test appears in the order of its first change. Commits with equal
		// timestamps keep an unspecified order.
		commitsSinceMergeBase.sort(Comparator.comparingLong(CommitDescriptor::getTimestamp));
		Set<PartitionAndTest> testDelta = new LinkedHashSet<>();
		for (CommitDescriptor changedCommit : commitsSinceMergeBase) {
			testDelta.addAll(testwiseCoverageChangeIndex.getExistingOrEmptyEntry(changedCommit).getChangedTests());
		}
		return new ArrayList<>(testDelta);
	}

	/** Returns the commit and all its ancestors known to the commit descriptor index. */
	private static Set<CommitDescriptor> getAncestors(CommitDescriptor commit,
			CommitDescriptorIndex commitDescriptorIndex) throws StorageException {
		Set<CommitDescriptor> ancestors = new HashSet<>();
		Deque<CommitDescriptor> toVisit = new ArrayDeque<>(List.of(commit));
		while (!toVisit.isEmpty()) {
			CommitDescriptor current = toVisit.pop();
			// Already visited commits are skipped, so history shared by merges is walked only
			// once.
			if (!ancestors.add(current)) {
				continue;
			}
			ParentedCommitDescriptor parented = commitDescriptorIndex.getParentedCommit(current);
			// The walk stops at commits that the index does not know.
			if (parented != null) {
				toVisit.addAll(parented.getParentCommits());
			}
		}
		return ancestors;
	}
}
