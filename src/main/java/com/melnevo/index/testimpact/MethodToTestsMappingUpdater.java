package com.melnevo.index.testimpact;

import com.google.common.collect.Sets;
import com.melnevo.commons.lang.ToStringHelpers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.lib.commons.collections.SetMap;

/** A helper class which tracks updates of methodToTestsMapping */
class MethodToTestsMappingUpdater {

	private final SetMap<MethodId, PartitionAndTest> addedTestsByMethod = new SetMap<>();
	private final SetMap<MethodId, PartitionAndTest> removedTestsByMethod = new SetMap<>();

	/** Marks the given method as covered by the given test */
	public void markAsNewlyCoveredByTest(MethodId method, PartitionAndTest test) {
		// A pair is never both added and removed, so the order in which applyTo applies adds and
		// removals cannot matter.
		if (removedTestsByMethod.contains(method, test)) {
			throw new IllegalStateException(
					"Method " + method + " and " + test + " is already contained in the remove operations.");
		}
		addedTestsByMethod.add(method, test);
	}

	/** Marks the given method as no longer covered by the given test */
	public void markAsNoLongerCoveredByTest(MethodId method, PartitionAndTest test) {
		if (addedTestsByMethod.contains(method, test)) {
			throw new IllegalStateException(
					"Method " + method + " and " + test + " is already contained in the add operations.");
		}
		removedTestsByMethod.add(method, test);
	}

	/** Applies the tests tracked by this instance to the given mapping */
	public void applyTo(Map<MethodId, ArrayList<PartitionAndTest>> methodToTestsMapping) {
		// Only methods already present as keys are updated; tracked tests for other methods are
		// ignored here.
		methodToTestsMapping.forEach((method, tests) -> {
			// Adding to a list can duplicate a test that is already there; removeAll then drops
			// every copy of a removed test.
			tests.addAll(addedTestsByMethod.getCollectionOrEmpty(method));
			tests.removeAll(removedTestsByMethod.getCollectionOrEmpty(method));
		});
	}

	/** Returns the set of method ids whose mapping got modified */
	public Set<MethodId> getAffectedMethods() {
		// This is a live view over both key sets.
		return Sets.union(addedTestsByMethod.getKeys(), removedTestsByMethod.getKeys());
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}

}
