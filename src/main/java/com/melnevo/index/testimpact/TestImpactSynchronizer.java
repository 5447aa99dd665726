/*
 * Computes test impact data for one commit. The framework first passes index inputs through the
 * setters. process() then records the commit's test executions in the impacted-tests index. Only
 * when the method info delta has entries does it also rebuild the tests-to-methods mapping and
 * method ids, and refresh impacted tests from the changed methods. The number of parent method
 * info indices picks a single-parent or multi-parent strategy and also labels the profiling
 * sections. Tests whose mapping changed are stored per commit in the testwise coverage change
 * index.
 */
package com.melnevo.index.testimpact;

import com.melnevo.index.testgap.MethodInfoIndex;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.conqat.engine.commons.ConQATProcessorBase;
import org.conqat.engine.core.core.AConQATAttribute;
import org.conqat.engine.core.core.AConQATFieldParameter;
import org.conqat.engine.core.core.AConQATParameter;
import org.conqat.engine.core.core.AConQATProcessor;
import org.conqat.engine.core.core.IProfilingMonitor;
import org.conqat.engine.index.core.CommitDescriptorIndex;
import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.ParentedCommitDescriptor;
import org.conqat.engine.index.tests.TestExecutionIndex;
import org.conqat.engine.index.util.IndexUtils;
import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.mem.InMemoryStore;
import org.conqat.lib.commons.assertion.CCSMAssert;

/**
 * TestImpactSynchronizer runs the calculation of the test impact. It retrieves
 * all other indices and passes them to the {@link MethodIdMappingUpdater} and the {@link ImpactedTestsIndexUpdater}, if those are
 * needed.
 */
@AConQATProcessor(description = "Implements test impact synchronization.")
public class TestImpactSynchronizer extends ConQATProcessorBase {

	/** Profiler */
	private IProfilingMonitor profilingMonitor;

	/** Commit descriptor of the current revision */
	@AConQATFieldParameter(parameter = "commit", attribute = "value", description = "The commit of the revision currently processed.")
	public CommitDescriptor commit;

	/** MethodInfo index */
	private MethodInfoIndex methodInfoIndex;

	/** MethodInfo indices of all parents */
	private MethodInfoIndex[] parentMethodInfoIndices;

	/** KeyDelta between current and parent method info indices */
	private KeyDelta methodInfoIndexDelta;
	
	/** TestsToMethodsMap index */
	private TestsToMethodsMapIndex testsToMethodsMapIndex;
	
	/** TestsToMethodsMap indices of all parents */
	private TestsToMethodsMapIndex[] parentTestsToMethodsMapIndices;
	
	/** Test execution index */
	private TestExecutionIndex testExecutionIndex;
	
	/** KeyDelta between current and parent test execution indices */
	private KeyDelta testExecutionIndexDelta;
	
	/** Impacted tests index */
	@AConQATFieldParameter(parameter = "impacted-tests", attribute = "rw-index", description = "The impacted tests index.")
	public ImpactedTestsIndex impactedTestsIndex;
	
	/** Commit descriptor index */
	@AConQATFieldParameter(parameter = "commit-descriptors", attribute = "r-index", description = "The commit descriptor index.")
	public CommitDescriptorIndex commitDescriptorIndex;

	/** TestwiseCoverage change index */
	@AConQATFieldParameter(parameter = "testwise-coverage-changes", attribute = "rw-index", description = "The testwise coverage change index.")
	public TestwiseCoverageChangeIndex testwiseCoverageChangeIndex;

	/** MethodId index */
	private MethodIdIndex methodIdIndex;

	/** MethodId indices of all parents */
	private MethodIdIndex[] parentMethodIdIndices;

	/**
	 * Stores the method info inputs unchanged, with no fallback for an empty parent array. The
	 * length of that array later decides between single-parent and multi-parent handling.
	 */
	@AConQATParameter(name = "tga-method-info", minOccurrences = 1, maxOccurrences = 1, description = "Index containing method info.")
	public void setMethodInfoIndex(
		@AConQATAttribute(name = "r-index", description = "The method info index.") MethodInfoIndex methodInfoIndex,
		@AConQATAttribute(name = "r-all-parent-indexes", description = "The parent method info indices.") MethodInfoIndex[] parentMethodInfoIndices,
		@AConQATAttribute(name = "delta", description = "The delta.") KeyDelta methodInfoIndexDelta) {
		this.methodInfoIndex = methodInfoIndex;
		this.parentMethodInfoIndices = parentMethodInfoIndices;
		this.methodInfoIndexDelta = methodInfoIndexDelta;
	}

	@AConQATParameter(name = "tests-to-methods", minOccurrences = 1, maxOccurrences = 1, description = "The tests to methods mapping index.")
	public void setTestToMethodsMapIndices(
			@AConQATAttribute(name = "rw-index", description = "The tests to methods mapping index") TestsToMethodsMapIndex testsToMethodsMapIndex,
			@AConQATAttribute(name = "r-all-parent-indexes", description = "The previous tests to methods mapping indices.") TestsToMethodsMapIndex[] parentTestsToMethodsMapIndices) {
		this.testsToMethodsMapIndex = testsToMethodsMapIndex;
		// The supplier yields an empty in-memory index as a fallback for an empty parent array.
		// process() and the single-parent strategy read element 0 of this array.
		this.parentTestsToMethodsMapIndices = IndexUtils.ensureNotEmpty(parentTestsToMethodsMapIndices,
				() -> new TestsToMethodsMapIndex(new InMemoryStore()));
	}
	
	@AConQATParameter(name = "test-executions", minOccurrences = 1, maxOccurrences = 1, description = "The test execution index.")
	public void setTestExecutionIndex(
			@AConQATAttribute(name = "r-index", description = "The test execution index.") TestExecutionIndex testExecutionIndex,
			@AConQATAttribute(name = "delta", description = "The delta.") KeyDelta testExecutionIndexDelta) {
		this.testExecutionIndex = testExecutionIndex;
		this.testExecutionIndexDelta = testExecutionIndexDelta;
	}

	/** Receives the method id indices. */
	@AConQATParameter(name = "methods-to-ids", minOccurrences = 1, maxOccurrences = 1, description = "The tests to methods mapping index.")
	public void setMethodIdIndices(
			@AConQATAttribute(name = "rw-index", description = "The tests to methods mapping index") MethodIdIndex methodIdIndex,
			@AConQATAttribute(name = "r-all-parent-indexes", description = "The previous tests to methods mapping indices.") MethodIdIndex[] parentMethodIdIndices) {
		this.methodIdIndex = methodIdIndex;
		// Same fallback as for the tests-to-methods parents: an empty in-memory method id index
		// stands in when no parent indices are given.
		this.parentMethodIdIndices = IndexUtils.ensureNotEmpty(parentMethodIdIndices, () -> new MethodIdIndex(new InMemoryStore()));
	}

	@Override
	public Void process() throws StorageException {
		// Collects the union of the partition names known to any parent mapping index.
		Set<String> mergedPartitionsOfAllParents = getMergedPartitions();

		// Returning here skips all work, including the test execution update. For example, parents
		// whose mapping indices report no partitions leave every target index untouched.
		if (mergedPartitionsOfAllParents.isEmpty()) {
			// no parent revision has any partition
			return null;
		}
		// The updater stamps its changes with the commit's timestamp.
		ImpactedTestsIndexUpdater impactedTestsIndexUpdater =
			new ImpactedTestsIndexUpdater(commit.getTimestamp(), impactedTestsIndex);
		// Test executions are applied whenever parents have partitions, even if no method changed.
		impactedTestsIndexUpdater.updateTestExecutions(testExecutionIndex, testExecutionIndexDelta);
		
		// Without method info changes the tests-to-methods mapping and method ids stay as they
		// are.
		if (!methodInfoIndexDelta.isEmpty()) {
			startProfiling("TestsToMethodsMapping update");
			// The mapper must be initialized from the delta and the parent method infos before the
			// strategy uses it.
			MethodIdMapper methodIdMapper = new MethodIdMapper(methodIdIndex, parentMethodIdIndices, methodInfoIndex);
			MethodIdMappingUpdater.initMethodIdMapper(methodIdMapper, commit, methodInfoIndexDelta, methodInfoIndex,
				parentMethodInfoIndices);
			TestsToMethodsMappingUpdateStrategyBase updateStrategy = getTestsToMethodsMappingUpdateStrategy(methodIdMapper);
			TestsToMethodsMapIndexUpdate update = updateStrategy.calculateUpdate();
			// The computed update is written before partitions are added. This lets the current
			// mapping index also carry every partition seen in any parent.
			testsToMethodsMapIndex.storeTestsToMethodsMapIndexUpdate(update);
			testsToMethodsMapIndex.addPartitions(mergedPartitionsOfAllParents);
			// Persists the method id mapping built for this commit into the method id index.
			methodIdMapper.persist();
			// The keys of the update's test-to-location map are the tests whose mapping changed.
			// They are stored as changed tests for this commit.
			storeUpdatedTestsInChangeIndex(update.testToMethodLocations.keySet());
			endProfiling("TestsToMethodsMapping update");

			startProfiling("ImpactedTestsIndex update");
			// Compares the first parent's mapping with the freshly updated current mapping and the
			// changed method infos to update impacted tests.
			impactedTestsIndexUpdater.updateMethodInfos(parentTestsToMethodsMapIndices[0], methodInfoIndexDelta,
				testsToMethodsMapIndex, methodIdMapper);
			endProfiling("ImpactedTestsIndex update");
		}
		return null;
	}

	private void storeUpdatedTestsInChangeIndex(Collection<PartitionAndTest> updatedTests) throws StorageException {
		// Loads the commit's existing entry, or an empty one, and writes it back after adding the
		// new tests. Tests recorded earlier for the same commit are therefore kept, not replaced.
		TestChangeEntry testChangeEntry = testwiseCoverageChangeIndex.getExistingOrEmptyEntry(commit);
		testChangeEntry.addChangedTests(updatedTests);
		testwiseCoverageChangeIndex.setEntry(testChangeEntry);
	}

	/** Prefix for profiling sections, depending on the number of parents. */
	private String getSectionNameForUpdateStrategy() {
		// Exactly one parent gives "Single parent". Any other count, including zero or two, gives
		// "Multi parent".
		if (parentMethodInfoIndices.length == 1) {
			return "Single parent";
		}
		return "Multi parent";
	}

	/** Starts profiling. */
	private void startProfiling(String section) {
		// The monitor is fetched again at each start. endProfiling uses the last one fetched, so a
		// section must be started before it is ended.
		profilingMonitor = getProcessorInfo().getProfilingMonitor();
		profilingMonitor.startProfiling(getSectionNameForUpdateStrategy() + " " + section);
	}

	/** Stops profiling. */
	private void endProfiling(String section) {
		// The section name is rebuilt the same way as in startProfiling, so the stop call matches
		// the start call.
		profilingMonitor.stopProfiling(getSectionNameForUpdateStrategy() + " " + section);
	}

	/** Determines the union of the partitions of all parent revisions */
	private Set<String> getMergedPartitions() throws StorageException {
		Set<String> partitions = new HashSet<>();
		// A partition present in several parents appears once, because the set drops duplicates.
		for (TestsToMethodsMapIndex testsToMethodsMapIndex : parentTestsToMethodsMapIndices) {
			partitions.addAll(testsToMethodsMapIndex.getPartitions());
		}
		return partitions;
	}

	
	/** Create a strategy used to update the TestsToMethodsIndex */
	private TestsToMethodsMappingUpdateStrategyBase getTestsToMethodsMappingUpdateStrategy(MethodIdMapper methodIdUpdateMaps) throws StorageException {
		// With one parent, the update is based on that parent's mapping index alone, for example a
		// regular non-merge commit.
		if (parentMethodInfoIndices.length == 1) {
			return new SingleParentUpdateStrategy(methodInfoIndex, methodInfoIndexDelta, parentTestsToMethodsMapIndices[0], methodIdUpdateMaps);
		}
		// Multiple parents need the parent information carried by a ParentedCommitDescriptor. Any
		// other commit type fails this assertion.
		CCSMAssert.isTrue(commit instanceof ParentedCommitDescriptor,
				"Commit is expected to be of type ParentedCommitDescriptor when Synchronizer is triggered for multiple parents.");
		// Nested inside the surrounding "TestsToMethodsMapping update" section, so its time is
		// also counted there.
		startProfiling("MergeBase calculation");
		// Computes a list of tests from the commit's parents, the commit descriptor index and the
		// recorded coverage changes. The multi-parent strategy receives this list.
		List<PartitionAndTest> testDelta = TestDeltaCalculator.getTestDelta((ParentedCommitDescriptor) commit,
				commitDescriptorIndex, testwiseCoverageChangeIndex);
		endProfiling("MergeBase calculation");

		// Receives every parent mapping index rather than only the first one.
		return new MultipleParentUpdateStrategy(methodInfoIndex, methodInfoIndexDelta, parentTestsToMethodsMapIndices, methodIdUpdateMaps, testDelta);
	}
}
