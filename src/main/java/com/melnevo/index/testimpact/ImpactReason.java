package com.melnevo.index.testimpact;

import com.melnevo.commons.lang.ToStringHelpers;

import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.conqat.engine.index.shared.tests.ETestExecutionResult;
import org.conqat.lib.commons.collections.CollectionUtils;

/**
 * Represents the different impact relations between multiple {@link TestCaseImpact}s.
 */
public class ImpactReason implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The timestamp in milliseconds when the impacted method was last changed
	 * or {@code null} if the impact does not come from a method change.
	 */
	private final Long timestampOfLastChange;

	/**
	 * The {@link ETestExecutionResult} of the last test execution or
	 * {@code null} if the impact does not come from a previous test execution.
	 */
	private final ETestExecutionResult lastTestExecutionResult;

	/**
	 * The changed methods that are related to this impact.
	 */
	private final TreeMap<MethodId, Long> changedMethods;

	/**
	 * Method invoked on code change (both body change and signature change),
	 * must provide {@link MethodId}s of changed methods.
	 */
	static ImpactReason codeChangeAt(long timestamp, Collection<MethodId> changedMethods) {
		// Every changed method gets the same timestamp, so a later merge keeps per-method maxima.
		// An empty collection yields an empty map, not null.
		TreeMap<MethodId, Long> methods = new TreeMap<>();
		for (MethodId changedMethod : changedMethods) {
			methods.put(changedMethod, timestamp);
		}
		return new ImpactReason(timestamp, methods, null);
	}

	/**
	 * A deletion carries a timestamp but no changed methods, so the map is empty rather than null
	 * and getChangedMethodLocations still works.
	 */
	static ImpactReason codeDeletionAt(long timestamp) {
		return new ImpactReason(timestamp, new TreeMap<>(), null);
	}

	static ImpactReason testResultOf(ETestExecutionResult executionResult) {
		// The method map is empty rather than null, so getChangedMethodLocations still works.
		return new ImpactReason(null, new TreeMap<>(), executionResult);
	}

	private ImpactReason(Long timestampOfLastChange, TreeMap<MethodId, Long> changedMethods,
						 ETestExecutionResult lastTestExecutionResult) {
		this.timestampOfLastChange = timestampOfLastChange;
		this.changedMethods = changedMethods;
		this.lastTestExecutionResult = lastTestExecutionResult;
	}

	/**
	 * Combines two {@link ImpactReason}s by merging their contents for each
	 * field.
	 */
	static ImpactReason merge(ImpactReason first, ImpactReason second) {
		Long timestamp = first.timestampOfLastChange;
		// Null counts as "no timestamp", so the later non-null timestamp wins. For example, null
		// and 5 give 5, and 7 and 5 give 7.
		if (timestamp == null || (second.timestampOfLastChange != null && second.timestampOfLastChange > timestamp)) {
			timestamp = second.timestampOfLastChange;
		}

		ETestExecutionResult result = first.lastTestExecutionResult;
		// The enum's declaration order ranks results, so the constant declared later wins.
		// Reordering ETestExecutionResult changes merge results.
		if (result == null || (second.lastTestExecutionResult != null
				&& second.lastTestExecutionResult.ordinal() > result.ordinal())) {
			result = second.lastTestExecutionResult;
		}

		// This reuses and mutates first's map in place rather than copying it, so first must not
		// be used independently afterwards.
		TreeMap<MethodId, Long> changedMethods = merge(first.changedMethods, second.changedMethods);

		return new ImpactReason(timestamp, changedMethods, result);
	}

	/**
	 * Merges two changed method maps, keeping the latest timestamp per method.
	 */
	private static TreeMap<MethodId, Long> merge(TreeMap<MethodId, Long> firstMethods, TreeMap<MethodId, Long> secondMethods) {
		if (firstMethods == null) {
			return secondMethods;
		}
		if (secondMethods == null) {
			return firstMethods;
		}
		// On a duplicate key the later timestamp wins. For example, 3 and 9 for the same method
		// give 9.
		secondMethods.forEach((key, value) -> firstMethods.merge(key, value, Math::max));
		return firstMethods;
	}

	/**
	 * <p>
	 * Transforms all changed method ids using the given mapping. If no mapping
	 * returns a method id, the entry is removed.
	 * </p>
	 * <p>
	 * For example, this can be used when calculating the reverse impact. Here
	 * the method in the test file that is impacted the change of a method in a
	 * production file should be impacted as well. Therefore, each entry for
	 * changed production files should be replaced by the entry for changed test
	 * file.
	 * </p>
	 *
	 * @param mapping a function that maps the original method location to an
	 *                optional mapped method location.
	 * @return <code>true</code> if there were any changes or entries removed
	 */
	public <E extends Exception> boolean transform(CollectionUtils.FunctionWithException<MethodId, Optional<MethodId>, E> mapping)
			throws E {
		if (changedMethods == null) {
			return false;
		}
		Map<MethodId, Long> mappedChangedMethods = new TreeMap<>();
		boolean hadChanges = false;
		for (MethodId method : changedMethods.keySet()) {
			Optional<MethodId> mappedMethod = mapping.apply(method);
			if (!mappedMethod.isPresent()) {
				hadChanges = true;
				continue;
			}
			// Collecting into a fresh map first avoids modifying changedMethods while iterating
			// it. If two methods map to the same id, the last one in key order overwrites the
			// earlier timestamp.
			hadChanges = hadChanges || !method.equals(mappedMethod.get());
			mappedChangedMethods.put(mappedMethod.get(), changedMethods.get(method));
		}
		changedMethods.clear();
		changedMethods.putAll(mappedChangedMethods);
		return hadChanges;
	}

	/**
	 * Returns whether the test impact reason indicates a test failure.
	 */
	public boolean isFailReason() {
		// EnumSet.contains on null returns false, so a reason without a test result is never a
		// fail reason.
		return EnumSet.of(ETestExecutionResult.ERROR, ETestExecutionResult.FAILURE).contains(lastTestExecutionResult);
	}

	/**
	 * Returns whether the test impact reason indicates test skipping.
	 */
	public boolean isSkipReason() {
		return EnumSet.of(ETestExecutionResult.IGNORED, ETestExecutionResult.SKIPPED).contains(lastTestExecutionResult);
	}

	/**
	 * Returns whether the test impact reason indicates a more recent code
	 * change after the given baseline timestamp.
	 */
	public boolean isCodeChangeReasonAfter(long baseline) {
		return timestampOfLastChange != null && timestampOfLastChange > baseline;
	}

	/**
	 * Returns the {@link MethodId}s of the methods changed after the given baseline
	 * timestamp.
	 */
	public Set<MethodId> getChangedMethodLocations(long baselineTimestamp) {
		// The comparison is strict, so a change exactly at the baseline is excluded.
		return changedMethods.entrySet().stream().filter(entry -> entry.getValue() > baselineTimestamp)
				.map(Map.Entry::getKey).collect(Collectors.toSet());
	}

	@Override
	public String toString() {
		return ToStringHelpers.toReflectiveStringHelper(this).toString();
	}


}
