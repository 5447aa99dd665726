package com.melnevo.index.testimpact;

import com.melnevo.index.testgap.MethodLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.index.schema.EStorageOption;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.PairList;

/**
 * Index which persists, propagates and fixes the mapping between method id offsets and actual method locations over
 * several revisions.
 */
@Index(name = MethodIdIndex.INDEX_NAME, options = {EStorageOption.COMPRESSED, EStorageOption.BRANCHED})
public class MethodIdIndex extends IndexBase implements IProjectIndex {

	/**
	 * The index's name.
	 */
	public static final String INDEX_NAME = "methods-to-ids";

	/**
	 * Default constructor as needed for indices.
	 */
	public MethodIdIndex(IStore store) {
		super(store);
	}

	/**
	 * Retrieves the ID for the given individual {@link com.melnevo.index.testgap.MethodLocation}
	 */
	public MethodId getMethodId(MethodLocation method) throws StorageException {
		MethodLocationOffsetMapping methodLocationOffsetMapping = getAllMappingsFor(method.getUniformPath());
		if (methodLocationOffsetMapping == null) {
			return null;
		}

		Long id = methodLocationOffsetMapping.getId(method.getRegion());
		if (id == null) {
			return null;
		}
		return new MethodId(method.getUniformPath(), id);
	}

	/**
	 * Retrieves the map of method IDs for the given uniform paths
	 */
	public MethodIdMap getAllMappingsFor(List<String> uniformPaths) throws StorageException {
		List<MethodLocationOffsetMapping> methodLocationOffsetMappings =
				StorageUtils.deserializeValues(store.getWithStrings(uniformPaths));
		// zipAsMap pairs each path with its deserialized value by position, so a path with nothing
		// stored keeps a null mapping.
		return new MethodIdMap(CollectionUtils.zipAsMap(uniformPaths, methodLocationOffsetMappings));
	}

	/**
	 * Retrieves the map of method IDs for the given uniform path
	 */
	public MethodLocationOffsetMapping getAllMappingsFor(String uniformPath) throws StorageException {
		return StorageUtils.deserialize(store.getWithString(uniformPath));
	}

	private MethodIdMap getAllMappingsForMethodIds(Collection<MethodId> methodIds) throws StorageException {
		// Distinct paths avoid loading the same file mapping twice when several ids share a file.
		List<String> uniformPaths = CollectionUtils.mapDistinct(methodIds, MethodId::getUniformPath);
		return getAllMappingsFor(uniformPaths);
	}

	/**
	 * Retrieves their general form, {@link MethodLocation}s, for the given {@link MethodId}s.
	 */
	public List<MethodLocation> getMethodLocations(Collection<MethodId> methodKeys) throws StorageException {
		MethodIdMap methodIdsMapping = getAllMappingsForMethodIds(methodKeys);
		// The result is in the same order as methodKeys, with a null entry for ids whose file or
		// offset is unknown.
		return CollectionUtils.map(methodKeys, methodIdsMapping::getMethodLocation);
	}

	/**
	 * Stores the updated mappings on the index's store.
	 */
	public void storeUpdatedMappings(MethodIdMap methodIdMap) throws StorageException {
		PairList<String, byte[]> valuesToUpdate = new PairList<>();
		List<String> keysToRemove = new ArrayList<>();
		for (Map.Entry<String, MethodLocationOffsetMapping> entry : methodIdMap.entrySet()) {
			String uniformPath = entry.getKey();
			MethodLocationOffsetMapping methodLocationOffsetMapping = entry.getValue();
			// Null or empty mappings are deleted from the store instead of written, so no empty
			// records persist.
			if (methodLocationOffsetMapping == null || methodLocationOffsetMapping.isEmpty()) {
				keysToRemove.add(uniformPath);
				continue;
			}
			// Unchanged mappings are skipped to avoid rewriting values that are already stored.
			if (methodLocationOffsetMapping.hasBeenUpdated()) {
				valuesToUpdate.add(uniformPath, StorageUtils.serialize(methodLocationOffsetMapping));
			}
		}
		store.putWithStrings(valuesToUpdate);
		// Puts run before removals. The two key sets are disjoint because each path goes to only
		// one list.
		store.removeWithStrings(keysToRemove);
	}
}
