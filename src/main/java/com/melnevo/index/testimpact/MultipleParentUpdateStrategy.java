package com.melnevo.index.testimpact;

import com.google.common.collect.Lists;
import com.melnevo.index.testgap.MethodInfoIndex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.SetMap;

/**
 * The update strategy for TestsToMethodsMap in case the current commit has more
 * than one parent
 */
class MultipleParentUpdateStrategy extends TestsToMethodsMappingUpdateStrategyBase {

	/** The maximum number of tests per chunk into which the test delta is partitioned */
	private static final int MAX_TESTS_PER_CHUNK = 1000;

	/**
	 * The {@link TestsToMethodsMapIndex} of all parent commits of the current
	 * commit
	 */
	private final TestsToMethodsMapIndex[] parentTestsToMethodsMapIndices;

	/** Maps method ids between current commit and all parent commits */
	private final MethodIdMapper methodIdUpdateMaps;

	/**
	 * The delta of {@link PartitionAndTest}s which need to be considered for the
	 * update
	 */
	private final List<PartitionAndTest> testDelta;

	/** The internal mapping */
	private final SetMap<MethodId, PartitionAndTest> mappingUpdater;

	/** Constructor. */
	MultipleParentUpdateStrategy(MethodInfoIndex methodInfoIndex, KeyDelta methodInfoIndexDelta,
			TestsToMethodsMapIndex[] parentTestsToMethodsMapIndices, MethodIdMapper methodIdUpdateMaps,
			List<PartitionAndTest> testDelta) {
		super(methodInfoIndex, methodInfoIndexDelta);
		mappingUpdater = new SetMap<>();
		this.parentTestsToMethodsMapIndices = parentTestsToMethodsMapIndices;
		this.methodIdUpdateMaps = methodIdUpdateMaps;
		this.testDelta = testDelta;
	}

	@Override
	public TestsToMethodsMapIndexUpdate calculateUpdate() throws StorageException {
		Map<PartitionAndTest, MethodSet> updatedTestsToMethodsMapping = mergeTestToMethodsMapping();
		// Only parent 0's deleted method ids are passed on.
		return new TestsToMethodsMapIndexUpdate(mappingUpdater, false, methodIdUpdateMaps.getDeletedMethodIds(0),
				updatedTestsToMethodsMapping);
	}

	/**
	 * Goes over all parent commits, retrieves their testToMethod mapping, translates
	 * all changed or deleted method locations and creates a new testToMethods
	 * mapping
	 */
	private Map<PartitionAndTest, MethodSet> mergeTestToMethodsMapping() throws StorageException {
		Map<PartitionAndTest, MethodSet> updatedTestsToMethodsMapping = new HashMap<>();

		for (int i = 0; i < parentTestsToMethodsMapIndices.length; i++) {
			TestsToMethodsMapIndex parentTestsToMethodsMapIndex = parentTestsToMethodsMapIndices[i];
			// Tests are fetched in chunks of at most 1000 to limit the size of each index lookup.
			List<List<PartitionAndTest>> testDeltaChunks = Lists.partition(testDelta, MAX_TESTS_PER_CHUNK);
			for (List<PartitionAndTest> testDeltaChunk : testDeltaChunks) {
				Map<PartitionAndTest, MethodSet> methodsCoveredByTests = parentTestsToMethodsMapIndex
						.getTestEntries(testDeltaChunk);
				int finalI = i;
				for (MethodSet parentMethodSet : methodsCoveredByTests.values()) {
					// Each parent's method ids are translated with that parent's index before the
					// sets are merged, so ids from different parents become comparable.
					parentMethodSet.transform(key -> methodIdUpdateMaps.translateToNewMethodId(finalI, key));
				}
				// The first parent's entries are taken as they are; the same test from later
				// parents is merged in.
				if (i == 0) {
					// Entries from the first parent are not recorded in mappingUpdater; only
					// methods added by later parents are.
					updatedTestsToMethodsMapping.putAll(methodsCoveredByTests);
				} else {
					methodsCoveredByTests
							.forEach((test, methods) -> updateMethodSet(updatedTestsToMethodsMapping, test, methods));
				}
			}
		}
		return updatedTestsToMethodsMapping;
	}

	/**
	 * If there is no method set associated with the given <code>test</code> yet
	 * entry is set to the given methodSet, otherwise the current entry is updated
	 * with new methods from the given <code>methodSet</code>. The
	 * <code>mappingUpdater</code> is updated with all new methods which are added
	 * to the <code>updatedTestsToMethodsMapping</code>
	 */
	private void updateMethodSet(Map<PartitionAndTest, MethodSet> updatedTestsToMethodsMapping, PartitionAndTest test,
			MethodSet methodSet) {
		if (!updatedTestsToMethodsMapping.containsKey(test)) {
			updatedTestsToMethodsMapping.put(test, methodSet);
			for (MethodId method : methodSet) {
				mappingUpdater.add(method, test);
			}
		} else {
			MethodSet updatedMethodSet = updatedTestsToMethodsMapping.get(test);
			// Only methods not already covered are recorded in mappingUpdater, so no method-test
			// pair is added twice.
			MethodSet newlyExecutedMethods = MethodSet.getRelativeComplement(methodSet, updatedMethodSet);
			for (MethodId method : newlyExecutedMethods) {
				mappingUpdater.add(method, test);
			}
			if (!newlyExecutedMethods.isEmpty()) {
				// merge changes updatedMethodSet in place and uses the smaller of the two
				// timestamps.
				updatedTestsToMethodsMapping.put(test, MethodSet.merge(updatedMethodSet, methodSet));
			}
		}
	}

}
