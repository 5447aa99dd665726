package com.melnevo.index.tracking;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.conqat.engine.index.shared.TrackedFinding;

/** The findings that one or more commits added and removed. */
public class FindingChurnList implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The added findings. */
	private final List<TrackedFinding> addedFindings;

	/** The removed findings. */
	private final List<TrackedFinding> removedFindings;

	/** Constructor. */
	public FindingChurnList(List<TrackedFinding> addedFindings, List<TrackedFinding> removedFindings) {
		// The lists are copied, so later changes to the caller's lists do not alter this churn.
		this.addedFindings = new ArrayList<>(addedFindings);
		this.removedFindings = new ArrayList<>(removedFindings);
	}

	/** Returns the added findings. */
	public List<TrackedFinding> getAddedFindings() {
		// This is the internal list, not a copy; changing it changes this object.
		return addedFindings;
	}

	/** Returns the removed findings. */
	public List<TrackedFinding> getRemovedFindings() {
		return removedFindings;
	}

	/**
	 * Returns the churn of all the given lists together (null entries are skipped), or {@link Optional#empty()} if
	 * there is none. A finding that one list adds and another removes cancels out.
	 */
	public static Optional<FindingChurnList> aggregate(List<FindingChurnList> churnLists) {
		// Maps are keyed by finding id, so a finding counts once, and they keep the order in which
		// ids were first seen.
		Map<String, TrackedFinding> added = new LinkedHashMap<>();
		Map<String, TrackedFinding> removed = new LinkedHashMap<>();
		// This separates "no churn at all" from "churn that cancelled out". Example: one list adds
		// finding "7" and a later one removes it. Nothing is left, yet the result is a present,
		// empty list.
		boolean found = false;
		for (FindingChurnList churnList : churnLists) {
			if (churnList == null) {
				continue;
			}
			found = true;
			// Removals of a list are applied before its additions. A removal only cancels an
			// addition from an earlier list, never one from the same list.
			for (TrackedFinding finding : churnList.removedFindings) {
				if (added.remove(finding.getId()) == null) {
					removed.put(finding.getId(), finding);
				}
			}
			for (TrackedFinding finding : churnList.addedFindings) {
				if (removed.remove(finding.getId()) == null) {
					added.put(finding.getId(), finding);
				}
			}
		}
		// Only an empty argument or one holding nothing but nulls gets here.
		if (!found) {
			return Optional.empty();
		}
		return Optional.of(new FindingChurnList(new ArrayList<>(added.values()), new ArrayList<>(removed.values())));
	}

	/** Returns a copy of the churn list without the findings with the given ids. */
	public static FindingChurnList cloneWithRemovedFindings(FindingChurnList churnList, Set<String> findingIds) {
		List<TrackedFinding> added = new ArrayList<>(churnList.addedFindings);
		List<TrackedFinding> removed = new ArrayList<>(churnList.removedFindings);
		// Ids are removed from both sides, so a finding is dropped whether it was added or
		// removed.
		added.removeIf(finding -> findingIds.contains(finding.getId()));
		removed.removeIf(finding -> findingIds.contains(finding.getId()));
		return new FindingChurnList(added, removed);
	}
}
