package com.melnevo.index.testimpact;

import com.google.common.base.Preconditions;
import com.melnevo.index.testgap.AssociatedMethodInfo;
import com.melnevo.index.testgap.MethodInfoIndex;
import com.melnevo.index.testgap.MethodLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.SetMap;
import org.conqat.lib.commons.region.OffsetBasedRegion;

/**
 * Class to facilitate propagation of {@link MethodId}s, maintaining an up-to-date mapping.
 */
public class MethodIdMapper {

	private static final Logger LOGGER = LogManager.getLogger();

	private final MethodIdIndex methodIdIndex;

	private final MethodIdIndex[] parentMethodIdIndices;

	private final MethodInfoIndex methodInfoIndex;

	/**
	 * Mappings for unchanged and changed {@link MethodId}, sorted by age of the parent (index 0 being most recent parent).
	 */
	private final List<Map<MethodId, MethodId>> mapChangedMethodIds = new ArrayList<>();
	private final List<Set<MethodId>> mapUnchangedMethodIds = new ArrayList<>();
	/**
	 * Mapping for {@link MethodId}s that have been deleted (and have no {@link MethodId} in the newest revision),
	 * sorted by age of the parent (index 0 being most recent parent).
	 */
	private final List<Set<MethodId>> deletedMethodIds = new ArrayList<>();
	/**
	 * Uniform paths, sorted by age of the parent (index 0 being most recent parent).
	 */
	private final List<Set<String>> preloadedUniformPaths = new ArrayList<>();
	/**
	 * Mapping for a {@link com.melnevo.index.testgap.TestGapIndex}{@link MethodLocation} to its id that was assigned in the
	 * older revision. Sorted by age of the parent (index 0 being most recent parent).
	 */
	private final List<MethodIdMap> uniformPathToMethodIdMapping = new ArrayList<>();
	/**
	 * Merge of all ages of {@link MethodIdMap}s. Assigns each {@link MethodLocation} its most recently assigned {@link MethodId}.
	 */
	private MethodIdMap mergedUniformPathToMethodIdMapping;

	/**
	 * Stores to be changed regions of methods for each file, is used to identify failed changes to method structure.
	 */
	private final SetMap<String, OffsetBasedRegion> existingMethodsInFiles = new SetMap<>();

	/**
	 * Stores {@link MethodId}s in the parent revision with the same region but different implementation in child
	 * revision.
	 */
	private final Set<MethodId> realChanges = new HashSet<>();

	public MethodIdMapper(MethodIdIndex methodIdIndex, MethodIdIndex[] parentMethodIdIndices,
						  MethodInfoIndex methodInfoIndex) {
		this.methodIdIndex = methodIdIndex;
		this.parentMethodIdIndices = parentMethodIdIndices;
		this.methodInfoIndex = methodInfoIndex;
		// Each parent gets one slot in every per-parent list, so parentIndex is valid only in the
		// range 0 to length-1.
		for (int parentIndex = 0; parentIndex < parentMethodIdIndices.length; parentIndex++) {
			preloadedUniformPaths.add(new HashSet<>());
			mapChangedMethodIds.add(new HashMap<>());
			mapUnchangedMethodIds.add(new HashSet<>());
			deletedMethodIds.add(new HashSet<>());
		}
	}

	/**
	 * Preloads {@link MethodId}s of given uniform paths, for fast access.
	 */
	public void preload(int parentIndex, List<String> uniformPaths) throws StorageException {
		preloadedUniformPaths.get(parentIndex).addAll(uniformPaths);
		// Retrieves the existing ids for the given file ids
		MethodIdMap methodIdMap = parentMethodIdIndices[parentIndex].getAllMappingsFor(uniformPaths);
		// Parents must be preloaded strictly in order 0, 1, 2, and so on, because slot i of the
		// mapping list must belong to parent i.
		Preconditions.checkState(uniformPathToMethodIdMapping.size() == parentIndex);
		uniformPathToMethodIdMapping.add(methodIdMap);
		// Only parent 0 seeds the merged mapping and the set of existing regions. Ids from older
		// parents are translated into parent 0's id space.
		if (parentIndex == 0) {
			// In case of merging the most recent parent, instantiate with most recent mapping.
			mergedUniformPathToMethodIdMapping = new MethodIdMap(uniformPathToMethodIdMapping.get(0));
			// Initializes set of all methods that are to be changed in the following revision,
			// for determination of edits to method signature.
			List<AssociatedMethodInfo> changedMethodInfos =
					methodInfoIndex.getAssociatedMethodInfosForExactPaths(uniformPaths);
			for (AssociatedMethodInfo info : changedMethodInfos) {
				existingMethodsInFiles.add(info.getUniformPath(), info.getAssociatedRegion());
			}
		}
	}

	/**
	 * Translates the given parent {@link MethodId} to an unchanged/changed/new {@link MethodId} in the child revision.
	 * If the method was deleted (in the child revision), an empty {@link Optional} is returned.
	 */
	public Optional<MethodId> translateToNewMethodId(int parentIndex, MethodId parentMethodId)
			throws StorageException {
		// Cached results are checked first, so repeated lookups for the same id skip storage and
		// avoid inserting duplicate ids.
		if (deletedMethodIds.get(parentIndex).contains(parentMethodId)) {
			return Optional.empty();
		}
		if (mapUnchangedMethodIds.get(parentIndex).contains(parentMethodId)) {
			return Optional.of(parentMethodId);
		}
		if (mapChangedMethodIds.get(parentIndex).containsKey(parentMethodId)) {
			return Optional.of(mapChangedMethodIds.get(parentIndex).get(parentMethodId));
		}
		ensureLoaded(parentIndex, parentMethodId.getUniformPath());
		MethodLocation location =
				uniformPathToMethodIdMapping.get(parentIndex).getMethodLocation(parentMethodId);
		// A location that no longer exists in the child file counts as a deletion, even when its
		// id is still stored.
		if (location == null || !doesMethodLocationExist(location)) {
			deletedMethodIds.get(parentIndex).add(parentMethodId);
			return Optional.empty();
		}
		// This may allocate a new id in the merged mapping if parent 0 has never seen this
		// location.
		MethodId newMethodId = mergedUniformPathToMethodIdMapping.getOrInsertMethodLocation(location);
		if (newMethodId.equals(parentMethodId)) {
			mapUnchangedMethodIds.get(parentIndex).add(newMethodId);
		} else {
			mapChangedMethodIds.get(parentIndex).put(parentMethodId, newMethodId);
		}
		return Optional.of(newMethodId);
	}

	/**
	 * Checks whether the given {@link MethodLocation} actually still exists, in order to detect extreme
	 * changes to the method signature, which would result in MelneVo not recognizing it as a signature
	 * change.
	 */
	private boolean doesMethodLocationExist(MethodLocation location) throws StorageException {
		// Existence is always checked against parent 0's method regions, whatever parent the
		// location came from.
		ensureLoaded(0, location.getUniformPath());
		Set<OffsetBasedRegion> regionsInFile = existingMethodsInFiles.getCollection(location.getUniformPath());
		return regionsInFile != null && regionsInFile.contains(location.getRegion());
	}

	private void ensureLoaded(int parentIndex, String uniformPath) throws StorageException {
		if (preloadedUniformPaths.get(parentIndex).contains(uniformPath)) {
			return;
		}
		// The path is marked before loading so the same path is never loaded twice, even if
		// nothing is stored for it.
		preloadedUniformPaths.get(parentIndex).add(uniformPath);
		if (parentIndex == 0) {
			// Initializes set of all methods that are to be changed in the following revision,
			// for determination of edits to method signature.
			List<AssociatedMethodInfo> changedMethodInfos =
					methodInfoIndex.getAssociatedMethodInfosForExactPath(uniformPath);
			for (AssociatedMethodInfo info : changedMethodInfos) {
				existingMethodsInFiles.add(info.getUniformPath(), info.getAssociatedRegion());
			}
		}
		MethodLocationOffsetMapping methodLocationOffsetMapping =
				parentMethodIdIndices[parentIndex].getAllMappingsFor(uniformPath);
		// A missing mapping is expected for parent 0, for example for a new file, but is logged
		// for older parents.
		if (methodLocationOffsetMapping == null && parentIndex > 0) {
			LOGGER.error("No method IDs found for " + uniformPath + " during merge!");
		}
		// Parent 0's mapping is copied so that edits to the merged mapping do not alter the
		// per-parent snapshot.
		if (parentIndex == 0 && methodLocationOffsetMapping != null) {
			mergedUniformPathToMethodIdMapping
					.insert(uniformPath, new MethodLocationOffsetMapping(methodLocationOffsetMapping));
		}
		// A null mapping is stored as well, so getMethodLocation later returns null and the id
		// counts as deleted.
		uniformPathToMethodIdMapping.get(parentIndex).insert(uniformPath, methodLocationOffsetMapping);
	}

	/**
	 * Registers that a {@link MethodId} was deleted in the child revision.
	 */
	public void registerDeletedMethod(int parentIndex, MethodLocation parentMethodLocation) {
		MethodId parentMethodId =
				uniformPathToMethodIdMapping.get(parentIndex).getMethodId(parentMethodLocation);
		// An unknown parent location is ignored.
		if (parentMethodId == null) {
			return;
		}
		if (parentIndex == 0) {
			mergedUniformPathToMethodIdMapping.removeMethodId(parentMethodId);
		}
		deletedMethodIds.get(parentIndex).add(parentMethodId);
	}

	/**
	 * Handles the case in which a parent {@link MethodId} might have a changed implementation or a changed region. If
	 * the parent {@link MethodId} is known, one of the two cases holds after this function: <br>
	 * - the parentMethodId is registered as unchanged or <br>
	 * - the parentMethodId is registered as changed in the child revision (new id of the file/region is stored).
	 * <p>
	 * In the background the {@link MethodId}'s representation might also be updated after this method is called.
	 */
	public void registerChange(int parentIndex, MethodLocation parentMethodLocation,
							   MethodLocation methodLocation) {
		MethodId parentMethodId =
				uniformPathToMethodIdMapping.get(parentIndex).getMethodId(parentMethodLocation);
		if (parentMethodId == null) {
			return;
		}
		if (methodLocation.getUniformPath().equals(parentMethodLocation.getUniformPath())) {
			// For the nearest parent the id is kept and only its region moves. Older parents must
			// look up or allocate the id in the merged mapping.
			if (parentIndex == 0) {
				mergedUniformPathToMethodIdMapping.changeRegion(parentMethodId, parentMethodLocation, methodLocation);
				mapUnchangedMethodIds.get(parentIndex).add(parentMethodId);
			} else {
				MethodId newMethodId = mergedUniformPathToMethodIdMapping.getOrInsertMethodLocation(methodLocation);
				if (!parentMethodId.equals(newMethodId)) {
					mapChangedMethodIds.get(parentIndex).put(parentMethodId, newMethodId);
				} else {
					mapUnchangedMethodIds.get(parentIndex).add(parentMethodId);
				}
			}
		} else {
			// When a method moves to another file, its id is tied to the old path, so the old
			// entry is removed and a new id is assigned in the target file.
			if (parentIndex == 0) {
				mergedUniformPathToMethodIdMapping.removeMethodId(parentMethodId);
			}
			MethodId newMethodId =
					mergedUniformPathToMethodIdMapping.getOrInsertMethodLocation(methodLocation);
			mapChangedMethodIds.get(parentIndex).put(parentMethodId, newMethodId);
		}
	}

	public Set<MethodId> getDeletedMethodIds(int parentIndex) {
		return deletedMethodIds.get(parentIndex);
	}

	/**
	 * Retrieves all the {@link MethodId}s in the parent index file that were either deleted or changed in the child
	 * revision.
	 */
	public List<MethodId> getUpdatedAndDeletedParentMethodIds(int parentIndex) {
		// Ids can appear in both the deleted and changed sources, so duplicates are possible.
		ArrayList<MethodId> methodIds = new ArrayList<>(deletedMethodIds.get(parentIndex));
		methodIds.addAll(mapChangedMethodIds.get(parentIndex).keySet());
		return methodIds;
	}

	/**
	 * Stores the merged {@link MethodId} mapping.
	 */
	public void persist() throws StorageException {
		methodIdIndex.storeUpdatedMappings(mergedUniformPathToMethodIdMapping);
	}

	public void registerRealChange(MethodLocation methodLocation) {
		// Only methods already known in the merged mapping are recorded. Unknown locations are
		// ignored.
		MethodId methodId = mergedUniformPathToMethodIdMapping.getMethodId(methodLocation);
		if (methodId != null) {
			realChanges.add(methodId);
		}
	}

	public boolean hasKnownMapping(int parentIndex, MethodLocation parentMethodLocation) {
		MethodId parentMethodId =
				uniformPathToMethodIdMapping.get(parentIndex).getMethodId(parentMethodLocation);
		if (parentMethodId == null) {
			return false;
		}
		return mapUnchangedMethodIds.get(parentIndex).contains(parentMethodId) ||
				mapChangedMethodIds.get(parentIndex).containsKey(parentMethodId);
	}

	public Set<MethodId> getMethodIdsInChildRevisionWithChangedMethodBody() {
		return realChanges;
	}

}
