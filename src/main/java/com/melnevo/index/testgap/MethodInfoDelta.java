package com.melnevo.index.testgap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.persistence.store.StorageException;

/**
 * The method locations that one commit adds, deletes and changes, computed from the files in the delta of the
 * {@link MethodInfoIndex} and its previous revision. A method of a changed file is added if it has no predecessor in
 * any parent, changed otherwise; a method location of the previous revision that the commit no longer holds is deleted.
 */
public class MethodInfoDelta {

	/** Locations of the methods without a predecessor. */
	private final List<MethodLocation> addedLocations = new ArrayList<>();

	/** Locations of the previous revision that no longer hold a method. */
	private final List<MethodLocation> deletedLocations = new ArrayList<>();

	/** The methods with a predecessor in at least one parent. */
	private final List<ChangedMethod> changedLocations = new ArrayList<>();

	/** Constructor. */
	public MethodInfoDelta(KeyDelta delta, MethodInfoIndex methodInfoIndex, MethodInfoIndex previousMethodInfoIndex)
			throws StorageException {
		// Only files the commit added or changed have current infos; a path without a stored value
		// adds nothing.
		List<AssociatedMethodInfo> currentInfos = methodInfoIndex
				.getAssociatedMethodInfosForExactPaths(delta.getAddedOrChangedKeysAsStrings());

		// the previous revision's methods of the files in the delta, and of the first parent's predecessors
		Set<String> previousPaths = new HashSet<>(delta.getAllKeysAsStrings());
		Set<String> currentKeys = new HashSet<>();
		for (AssociatedMethodInfo info : currentInfos) {
			currentKeys.add(info.getLocation().toIndexKey());
			String firstPredecessorKey = firstPredecessorKey(info);
			if (firstPredecessorKey != null) {
				// Loading the first predecessor's file lets previousInfos find a method that moved
				// in from a file outside the delta.
				previousPaths.add(MethodLocation.fromIndexKey(firstPredecessorKey).getUniformPath());
			}
		}
		Map<String, AssociatedMethodInfo> previousInfos = new HashMap<>();
		for (AssociatedMethodInfo info : previousMethodInfoIndex
				.getAssociatedMethodInfosForExactPaths(new ArrayList<>(previousPaths))) {
			previousInfos.put(info.getLocation().toIndexKey(), info);
			// Only files in the delta can lose methods; predecessor files loaded just for lookup
			// never produce deletions. A method moved from A.java:10-50 to A.java:12-52 gives one
			// deleted and one changed location.
			if (delta.getAllKeysAsStrings().contains(info.getUniformPath())
					&& !currentKeys.contains(info.getLocation().toIndexKey())) {
				deletedLocations.add(info.getLocation());
			}
		}

		for (AssociatedMethodInfo info : currentInfos) {
			List<MethodLocation> predecessors = new ArrayList<>();
			for (String key : info.extractPredecessorKeys()) {
				predecessors.add(key == null ? null : MethodLocation.fromIndexKey(key));
			}
			// allMatch is true on an empty stream, so a method with no recorded parents counts as
			// added.
			if (predecessors.stream().allMatch(predecessor -> predecessor == null)) {
				addedLocations.add(info.getLocation());
			} else {
				// Without a first predecessor the lookup key is null, HashMap.get returns null,
				// and isRealChange returns false.
				changedLocations.add(new ChangedMethod(info.getLocation(), predecessors,
						isRealChange(info, previousInfos.get(firstPredecessorKey(info)))));
			}
		}
	}

	/** Returns the key of the method's predecessor in the first parent, or null. */
	private static String firstPredecessorKey(AssociatedMethodInfo info) {
		List<String> predecessorKeys = info.extractPredecessorKeys();
		return predecessorKeys.isEmpty() ? null : predecessorKeys.get(0);
	}

	/**
	 * Whether the method's body changed in this commit: its predecessor in the first parent has another last change
	 * (or is not known there). A method that only has predecessors in other parents was carried over by a merge.
	 */
	private static boolean isRealChange(AssociatedMethodInfo info, AssociatedMethodInfo firstPredecessor) {
		if (firstPredecessorKey(info) == null) {
			return false;
		}
		// The same last change on both sides, e.g. 100 and 100, means the method only moved; 100
		// and 120 means its body changed. A first predecessor missing from the previous index
		// counts as a change.
		return firstPredecessor == null || firstPredecessor.getLastChangedTimestamp() != info.getLastChangedTimestamp();
	}

	/** Returns the locations of the methods without a predecessor. */
	public List<MethodLocation> getAddedLocations() {
		return addedLocations;
	}

	/** Returns the locations of the previous revision that no longer hold a method. */
	public List<MethodLocation> getDeletedLocations() {
		return deletedLocations;
	}

	/** Returns the methods with a predecessor in at least one parent. */
	public List<ChangedMethod> getChangedLocations() {
		return changedLocations;
	}

	/** A method of this commit with its predecessors, one per parent (null where there is none). */
	public static class ChangedMethod {

		/** The location of the method. */
		private final MethodLocation location;

		/** The predecessors, one per parent. */
		private final List<MethodLocation> predecessors;

		/** Whether the method's body changed in this commit. */
		private final boolean realChange;

		/** Constructor. */
		private ChangedMethod(MethodLocation location, List<MethodLocation> predecessors, boolean realChange) {
			this.location = location;
			this.predecessors = predecessors;
			this.realChange = realChange;
		}

		/** Returns the location of the method. */
		public MethodLocation getLocation() {
			return location;
		}

		/** Returns the predecessors: index i is the location in parent i, null where there is none. */
		public List<MethodLocation> getPredecessors() {
			return predecessors;
		}

		/** Returns whether the method's body changed in this commit (not only its location). */
		public boolean isRealChange() {
			return realChange;
		}
	}
}
