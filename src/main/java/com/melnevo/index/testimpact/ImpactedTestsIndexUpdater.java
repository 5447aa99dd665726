package com.melnevo.index.testimpact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.index.shared.tests.ETestExecutionResult;
import org.conqat.engine.index.tests.TestExecutionIndex;
import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Updates the {@link ImpactedTestsIndex} for one commit: a test executed in the commit gets its result as its new
 * impact reason; a test that covered a changed or deleted method gets that code change merged into its reason.
 */
public class ImpactedTestsIndexUpdater {

	/** The timestamp of the commit. */
	private final long timestamp;

	/** The index to update. */
	private final ImpactedTestsIndex impactedTestsIndex;

	/** Constructor. */
	public ImpactedTestsIndexUpdater(long timestamp, ImpactedTestsIndex impactedTestsIndex) {
		this.timestamp = timestamp;
		this.impactedTestsIndex = impactedTestsIndex;
	}

	/**
	 * Records the tests executed in this commit (the added or changed keys of the test execution delta). An
	 * execution replaces the test's previous reason: code changes before it no longer impact the test.
	 */
	public void updateTestExecutions(TestExecutionIndex testExecutionIndex, KeyDelta testExecutionIndexDelta)
			throws StorageException {
		Map<PartitionAndTest, ETestExecutionResult> results = testExecutionIndex
				.getExecutionResults(testExecutionIndexDelta.getAddedOrChangedKeysAsStrings());
		Map<PartitionAndTest, ImpactReason> reasons = new HashMap<>();
		// The result alone becomes the reason, with no merge, so earlier code changes are dropped
		// for executed tests.
		results.forEach((test, result) -> reasons.put(test, ImpactReason.testResultOf(result)));
		impactedTestsIndex.setImpactReasons(reasons);
	}

	/**
	 * Records the code changes of this commit: each test that covered a deleted method or a method that moved to
	 * another file (in the first parent's mapping), or that covers a method whose body changed (in the current
	 * mapping, which already follows the method ids of this commit), is impacted by that change.
	 */
	public void updateMethodInfos(TestsToMethodsMapIndex parentTestsToMethodsMapIndex, KeyDelta methodInfoIndexDelta,
			TestsToMethodsMapIndex testsToMethodsMapIndex, MethodIdMapper methodIdMapper) throws StorageException {
		Map<PartitionAndTest, ImpactReason> reasons = new HashMap<>();

		// Parent 0 is the first parent; other parents of a merge commit are not looked at here.
		List<MethodId> affectedParentMethodIds = methodIdMapper.getUpdatedAndDeletedParentMethodIds(0);
		List<ArrayList<PartitionAndTest>> testsOfAffectedMethods = parentTestsToMethodsMapIndex
				.getTestsCoveringMethods(affectedParentMethodIds);
		// The affected ids and their covering tests are paired by position.
		for (int i = 0; i < affectedParentMethodIds.size(); i++) {
			// An empty Optional means the method was deleted, so the test gets a deletion reason
			// instead of a change at the new id.
			Optional<MethodId> newMethodId = methodIdMapper.translateToNewMethodId(0, affectedParentMethodIds.get(i));
			addReason(reasons, testsOfAffectedMethods.get(i),
					() -> newMethodId.map(id -> ImpactReason.codeChangeAt(timestamp, List.of(id)))
							.orElseGet(() -> ImpactReason.codeDeletionAt(timestamp)));
		}

		// Copied into a list so the index lookup and the loop below see the same order.
		List<MethodId> changedMethodIds = new ArrayList<>(
				methodIdMapper.getMethodIdsInChildRevisionWithChangedMethodBody());
		List<ArrayList<PartitionAndTest>> testsOfChangedMethods = testsToMethodsMapIndex
				.getTestsCoveringMethods(changedMethodIds);
		for (int i = 0; i < changedMethodIds.size(); i++) {
			MethodId changedMethodId = changedMethodIds.get(i);
			addReason(reasons, testsOfChangedMethods.get(i),
					() -> ImpactReason.codeChangeAt(timestamp, List.of(changedMethodId)));
		}

		// The keys are snapshotted, so their positions match previousReasons. Replacing values
		// below does not change the key set.
		List<PartitionAndTest> impactedTests = new ArrayList<>(reasons.keySet());
		List<ImpactReason> previousReasons = impactedTestsIndex.getImpactReasons(impactedTests);
		for (int i = 0; i < impactedTests.size(); i++) {
			// Tests with no stored reason keep only this commit's reason. The stored reason is
			// passed first, so it is the one the merge changes.
			if (previousReasons.get(i) != null) {
				reasons.put(impactedTests.get(i),
						ImpactReason.merge(previousReasons.get(i), reasons.get(impactedTests.get(i))));
			}
		}
		impactedTestsIndex.setImpactReasons(reasons);
	}

	/**
	 * Merges a reason into the reasons of each of the tests (none if the tests are null). Each test gets a reason of
	 * its own, since merging changes the first reason.
	 */
	private static void addReason(Map<PartitionAndTest, ImpactReason> reasons, Collection<PartitionAndTest> tests,
			Supplier<ImpactReason> reason) {
		// Null appears where no test covers a method.
		if (tests == null) {
			return;
		}
		for (PartitionAndTest test : tests) {
			// The supplier is called once per test, so no two tests share a reason object that a
			// later merge could change.
			reasons.merge(test, reason.get(), ImpactReason::merge);
		}
	}
}
