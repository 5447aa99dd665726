package com.melnevo.index.testimpact;

import com.google.common.base.Preconditions;
import com.melnevo.index.testgap.AssociatedMethodInfo;
import com.melnevo.index.testgap.MethodInfoIndex;
import com.melnevo.index.testgap.MethodLocation;

import java.util.List;

import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.persistence.store.StorageException;

/** This class is responsible for merging all method identities from the parent(s) */
public class MethodIdMappingUpdater {

	/**
	 * Looks at all method changes w.r.t the parent(s) and translates their
	 * identities into new MethodIds which can be used as an identity for the
	 * method in that specific commit
	 */
	public static void initMethodIdMapper(MethodIdMapper methodIdMapper, CommitDescriptor commit,
			KeyDelta childMethodInfoIndexDelta, MethodInfoIndex childMethodInfoIndex,
			MethodInfoIndex... parentMethodInfoIndices) throws StorageException {

		// Parent index i in every mapper call below is the position of the parent in
		// parentMethodInfoIndices, so callers must pass parents in the same order the mapper and
		// predecessor keys use.
		int numParents = parentMethodInfoIndices.length;

		// All keys (added, changed and deleted) are preloaded for every parent, because deletions
		// are resolved against the parents later and need their mappings loaded too.
		List<String> affectedUniformPaths = childMethodInfoIndexDelta.getAllKeysAsStrings();
		for (int i = 0; i < numParents; i++) {
			methodIdMapper.preload(i, affectedUniformPaths);
		}

		// Only added or changed paths are read from the child index; deleted paths no longer have
		// child method infos.
		List<String> changedUniformPaths = childMethodInfoIndexDelta.getAddedOrChangedKeysAsStrings();
		List<AssociatedMethodInfo> changedMethodInfos = childMethodInfoIndex
				.getAssociatedMethodInfosForExactPaths(changedUniformPaths);

		for (AssociatedMethodInfo info : changedMethodInfos) {
			// Predecessors are registered before a real change is recorded for the same child
			// location.
			MethodLocation childMethodLocationKey = registerMethodsWithPredecessors(methodIdMapper, numParents, info);

			// check if it was a real method change
			if (info.getLastChangedTimestamp() == commit.getTimestamp()) {
				// A method whose last change timestamp equals this commit's timestamp was modified
				// here, not just carried over from a parent.
				methodIdMapper.registerRealChange(childMethodLocationKey);
			}
		}
		// This must run after all predecessors are registered, since it treats any parent location
		// still without a mapping as deleted.
		registerDeletionsForNoLongerExistingMethodLocations(childMethodInfoIndexDelta, methodIdMapper,
				parentMethodInfoIndices);
	}

	private static MethodLocation registerMethodsWithPredecessors(MethodIdMapper methodIdMapper, int numParents,
			AssociatedMethodInfo info) {
		// this list has an entry for every parent even if it is a 1 parent commit
		// a missing parent is represented by a "null" value
		List<String> parentMethodLocationKeys = info.extractPredecessorKeys();
		// One entry per parent is required so that list position i lines up with parent index i
		// below.
		Preconditions.checkState(numParents == parentMethodLocationKeys.size(),
				"Method must have a predecessor entry for every parent commit!");

		MethodLocation childMethodLocationKey = info.getLocation();
		for (int i = 0; i < numParents; i++) {
			String parentMethodKey = parentMethodLocationKeys.get(i);
			// A null entry means the method has no predecessor in that parent, so nothing is
			// registered for it.
			if (parentMethodKey != null) {
				methodIdMapper.registerChange(i, MethodLocation.fromIndexKey(parentMethodKey), childMethodLocationKey);
			}
		}
		return childMethodLocationKey;
	}

	private static void registerDeletionsForNoLongerExistingMethodLocations(KeyDelta childMethodInfoIndexDelta,
			MethodIdMapper methodIdMapper, MethodInfoIndex[] parentMethodInfoIndices) throws StorageException {
		List<String> allMethodInfoIndexKeysFromDelta = childMethodInfoIndexDelta.getAllKeysAsStrings();
		for (int i = 0; i < parentMethodInfoIndices.length; i++) {
			List<AssociatedMethodInfo> parentMethodInfos = parentMethodInfoIndices[i]
					.getAssociatedMethodInfosForExactPaths(allMethodInfoIndexKeysFromDelta);
			for (AssociatedMethodInfo info : parentMethodInfos) {
				MethodLocation methodLocationKey = info.getLocation();
				// A parent method that no child method claimed as its predecessor no longer exists
				// in this commit.
				if (!methodIdMapper.hasKnownMapping(i, methodLocationKey)) {
					methodIdMapper.registerDeletedMethod(i, methodLocationKey);
				}
			}
		}
	}

}
