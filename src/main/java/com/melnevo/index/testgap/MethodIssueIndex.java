package com.melnevo.index.testgap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.index.schema.EStorageOption;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.PairList;

import com.melnevo.index.testgap.MethodInfoDelta.ChangedMethod;

/**
 * Stores for each method location (key {@link MethodLocation#toIndexKey()}) the issues whose commits changed the
 * method, each with the timestamp of its newest such commit.
 */
@Index(name = MethodIssueIndex.INDEX_NAME, options = { EStorageOption.COMPRESSED, EStorageOption.BRANCHED })
public class MethodIssueIndex extends SerializationBasedValueIndexBase<HashMap<String, Long>> implements IProjectIndex {

	/** The name of this index. */
	public static final String INDEX_NAME = "tga-method-issues";

	/** The issue id that stands for commits without an issue. */
	private static final String NO_ISSUE = "[no-issue]";

	/** Constructor. */
	public MethodIssueIndex(IStore store) {
		super(store);
	}

	/**
	 * Updates the mappings for one commit: the deleted locations are removed, the added ones are mapped to the issues
	 * at the timestamp, and each changed method gets the given mapping under its location.
	 */
	public void updateMappings(List<String> issueIds, long timestamp, List<MethodLocation> deletedLocations,
			List<MethodLocation> addedLocations, Map<ChangedMethod, Map<String, Long>> changedMethodMappings)
			throws StorageException {
		List<String> deletedKeys = new ArrayList<>();
		deletedLocations.forEach(location -> deletedKeys.add(location.toIndexKey()));
		// Removal runs before setValues, so a location that is both deleted and written in this
		// commit ends up with the new mapping.
		removeValues(deletedKeys);

		HashMap<String, Long> addedMapping = new HashMap<>();
		issueIds.forEach(issueId -> addedMapping.put(issueId, timestamp));
		PairList<String, HashMap<String, Long>> mappings = new PairList<>();
		// All added locations share the one addedMapping instance.
		addedLocations.forEach(location -> mappings.add(location.toIndexKey(), addedMapping));
		changedMethodMappings.forEach(
				(method, mapping) -> mappings.add(method.getLocation().toIndexKey(), new HashMap<>(mapping)));
		setValues(mappings);
	}

	/**
	 * Returns the mapping (issue to timestamp) of each location, in the order of the locations; a location that is
	 * null or not stored gets an empty mapping. The mappings may be changed by the caller.
	 */
	public List<Map<String, Long>> getMappingsForLocations(List<MethodLocation> locations) throws StorageException {
		List<Map<String, Long>> mappings = new ArrayList<>();
		for (MethodLocation location : locations) {
			HashMap<String, Long> mapping = location == null ? null : getValue(location.toIndexKey());
			// A missing location and a null location look the same to the caller: both give an
			// empty mapping.
			mappings.add(mapping == null ? new HashMap<>() : mapping);
		}
		return mappings;
	}

	/** Returns the issues mapped to any of the method locations, leaving out the stand-in for commits without one. */
	public Set<String> getIssuesFromPathBasedMappings(List<MethodLocation> locations) throws StorageException {
		Set<String> issueIds = new HashSet<>();
		getMappingsForLocations(locations).forEach(mapping -> issueIds.addAll(mapping.keySet()));
		// NO_ISSUE must equal the placeholder written by MethodIssueSynchronizer, or it would show
		// up here as an issue.
		issueIds.remove(NO_ISSUE);
		return issueIds;
	}
}
