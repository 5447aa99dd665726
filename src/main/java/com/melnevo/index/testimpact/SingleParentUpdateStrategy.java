package com.melnevo.index.testimpact;

import com.google.common.collect.Lists;
import com.melnevo.index.testgap.MethodInfoIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.SetMap;

/**
 * Calculates an update for the current testsToMethodsMap based on the previous
 * testsToMethodsMap by applying all recorded method changes or deletions
 */
class SingleParentUpdateStrategy extends TestsToMethodsMappingUpdateStrategyBase {
	/** The maximum number of tests per chunk into which the affected tests are partitioned */
	private static final int MAX_TESTS_PER_CHUNK = 10;

	/** The {@link TestsToMethodsMapIndex} of the one parent commit */
	private final TestsToMethodsMapIndex parentTestsToMethodsMapIndex;

	/** Maps method ids between current commit and the one parent commit */
	private final MethodIdMapper methodIdUpdateMaps;

	/** Constructor. */
	SingleParentUpdateStrategy(MethodInfoIndex methodInfoIndex, KeyDelta methodInfoIndexDelta,
			TestsToMethodsMapIndex parentTestsToMethodsMapIndex, MethodIdMapper methodIdUpdateMaps) {
		super(methodInfoIndex, methodInfoIndexDelta);
		this.parentTestsToMethodsMapIndex = parentTestsToMethodsMapIndex;
		this.methodIdUpdateMaps = methodIdUpdateMaps;
	}

	/** Calculates the new update */
	@Override
	public TestsToMethodsMapIndexUpdate calculateUpdate() throws StorageException {

		// The list order matters: testsCoveringAffectedMethods is matched to it by position.
		List<MethodId> affectedParentMethodIds = methodIdUpdateMaps.getUpdatedAndDeletedParentMethodIds(0);
		List<ArrayList<PartitionAndTest>> testsCoveringAffectedMethods = parentTestsToMethodsMapIndex
				.getTestsCoveringMethods(affectedParentMethodIds);
		Map<PartitionAndTest, MethodSet> updatedTestToMethods = getUpdatedTestToMethodsMapping(methodIdUpdateMaps,
				testsCoveringAffectedMethods);
		SetMap<MethodId, PartitionAndTest> updatedMethodsToTests = getUpdatedMethodToTestsMapping(
				affectedParentMethodIds, testsCoveringAffectedMethods, methodIdUpdateMaps);
		return new TestsToMethodsMapIndexUpdate(updatedMethodsToTests, true, affectedParentMethodIds,
				updatedTestToMethods);
	}

	/**
	 * Returns the updated testToMethods mapping which contains all
	 * {@link PartitionAndTest}s from the parent testsToMethodsMap that had any
	 * method changes
	 */
	private Map<PartitionAndTest, MethodSet> getUpdatedTestToMethodsMapping(MethodIdMapper methodLocationMapper,
			List<ArrayList<PartitionAndTest>> testsCoveringAffectedMethods) throws StorageException {

		// Applies every change to the TestsToMethods Mapping
		List<PartitionAndTest> affectedTests = testsCoveringAffectedMethods.stream().filter(Objects::nonNull)
				.flatMap(Collection::stream).distinct().collect(Collectors.toList());
		// Method sets are loaded at most 10 tests at a time.
		List<List<PartitionAndTest>> affectedTestsPartitions = Lists.partition(affectedTests, MAX_TESTS_PER_CHUNK);
		Map<PartitionAndTest, MethodSet> updatedTestToMethods = new HashMap<>();
		for (List<PartitionAndTest> affectedTestsPartition : affectedTestsPartitions) {
			List<MethodSet> affectedMethodsCoveredByTests = parentTestsToMethodsMapIndex
					.getMethodSetsCoveredBy(affectedTestsPartition);

			// Tests and method sets are paired by position; a null set means the parent has no
			// entry for that test.
			CollectionUtils.forEachWithException(affectedTestsPartition, affectedMethodsCoveredByTests, (test, coveredMethods) -> {
				if (coveredMethods == null) {
					return;
				}
				// Only tests whose covered methods actually changed id or were deleted go into the
				// update.
				boolean hadChanges = coveredMethods.transform(key -> methodLocationMapper.translateToNewMethodId(0, key));
				if (hadChanges) {
					updatedTestToMethods.put(test, coveredMethods);
				}
			});
		}
		return updatedTestToMethods;
	}

	/**
	 * Returns an updated mapping with all {@link MethodId}s that were changed
	 * between parent testsToMethodsMap this commit. The mapping contains all changed
	 * {@link MethodId}s as keys and all relevant {@link PartitionAndTest}s, which
	 * need to be looked at in the parent testsToMethodsMap, as values
	 *
	 * <p>
	 * This mapping is used to update the testsToMethodsMap index with all methods
	 * that were changed in this commit (they have a updated Id)
	 * </p>
	 */
	private static SetMap<MethodId, PartitionAndTest> getUpdatedMethodToTestsMapping(
			List<MethodId> affectedParentMethods, List<ArrayList<PartitionAndTest>> testsCoveringAffectedMethods,
			MethodIdMapper methodIdMapper) throws StorageException {

		SetMap<MethodId, PartitionAndTest> updatedMethodsToTests = new SetMap<>();

		// affectedParentMethods and the covering tests are paired by position, in the same order
		// as the lookup in calculateUpdate.
		CollectionUtils.forEachWithException(affectedParentMethods, testsCoveringAffectedMethods, (affectedParentMethod, testsCoveringAffectedMethod) -> {
			if (testsCoveringAffectedMethod == null) {
				return;
			}
			Optional<MethodId> newMethodId = methodIdMapper.translateToNewMethodId(0,
					affectedParentMethod);
			// if it still exists and has a new id
			if (newMethodId.isPresent() && !affectedParentMethod.equals(newMethodId.get())) {
				// A deleted method (empty Optional) or an unchanged id adds nothing here;
				// deletions are carried by the affected id list instead.
				updatedMethodsToTests.addAll(newMethodId.get(), testsCoveringAffectedMethod);
			}
		});
		return updatedMethodsToTests;
	}
}
