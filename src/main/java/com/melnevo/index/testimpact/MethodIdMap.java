package com.melnevo.index.testimpact;

import com.google.common.base.Preconditions;
import com.melnevo.index.testgap.MethodLocation;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.conqat.lib.commons.region.OffsetBasedRegion;

/**
 * Wrapper class for a map of {@link String} uniformPaths to corresponding {@link MethodLocationOffsetMapping}s.
 */
public class MethodIdMap {

	private final Map<String, MethodLocationOffsetMapping> methodLocationOffsetMappings;

	public MethodIdMap(Map<String, MethodLocationOffsetMapping> methodLocationOffsetMappings) {
		this.methodLocationOffsetMappings = methodLocationOffsetMappings;
	}

	/**
	 * Deep copy constructor. As we might alter the files of a revision that has already been analyzed, we keep a copy
	 * of the file mappings and only propagate changed mappings into following revisions. To protect the copied mapping
	 * from changes by the original mapping, we alter deep copies of each revision's mapping (for files with changes).
	 */
	public MethodIdMap(MethodIdMap methodIdMap) {
		// Null mappings are dropped, because Collectors.toMap rejects null values. A path whose
		// mapping was null is therefore absent from the copy.
		methodLocationOffsetMappings = methodIdMap.methodLocationOffsetMappings.entrySet().stream()
				.filter(e -> e.getValue() != null).collect(Collectors.toMap(Map.Entry::getKey, entry -> new MethodLocationOffsetMapping(entry.getValue())));
	}

	/**
	 * Retrieves the {@link MethodLocation} corresponding to the given {@link MethodId}
	 */
	public MethodLocation getMethodLocation(MethodId methodId) {
		MethodLocationOffsetMapping methodLocationOffsetMapping =
				methodLocationOffsetMappings.get(methodId.getUniformPath());
		if (methodLocationOffsetMapping == null) {
			return null;
		}
		OffsetBasedRegion region = methodLocationOffsetMapping.getLocation(methodId.getId());
		if (region == null) {
			return null;
		}
		return new MethodLocation(methodId.getUniformPath(), region);
	}

	public Iterable<? extends Map.Entry<String, MethodLocationOffsetMapping>> entrySet() {
		return methodLocationOffsetMappings.entrySet();
	}

	public Set<String> getUniformPaths() {
		return methodLocationOffsetMappings.keySet();
	}

	/**
	 * Retrieves the {@link MethodId} for the given individual {@link MethodLocation}.
	 */
	public MethodId getMethodId(MethodLocation method) {
		MethodLocationOffsetMapping methodLocationOffsetMapping =
				methodLocationOffsetMappings.get(method.getUniformPath());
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
	 * Retrieves an existing or creates a new {@link MethodId} for the given individual {@link MethodLocation}.
	 * <p>
	 * This method is used for new/changed {@link MethodLocation}s, as recurring changes of the same {@link MethodLocation} are
	 * assigned the same {@link MethodId}. For most cases, {@link #getMethodId} should suffice to retrieve the corresponding
	 * {@link MethodId}, as it is already assigned.
	 */
	public MethodId getOrInsertMethodLocation(MethodLocation methodLocation) {
		// A missing file gets a fresh empty mapping, so this never returns null, unlike
		// getMethodId.
		long id = methodLocationOffsetMappings
				.computeIfAbsent(methodLocation.getUniformPath(), key -> new MethodLocationOffsetMapping())
				.getOrInsertRegion(methodLocation.getRegion());
		return new MethodId(methodLocation.getUniformPath(), id);
	}

	/**
	 * Updates the region of a {@link MethodId}, given the old and new {@link MethodLocation}.
	 */
	public void changeRegion(MethodId parentMethodId, MethodLocation parentMethodLocation,
							 MethodLocation childMethodLocation) {
		Preconditions.checkArgument(parentMethodLocation.getUniformPath().equals(childMethodLocation.getUniformPath()));
		if (parentMethodLocation.getRegion().equals(childMethodLocation.getRegion())) {
			return;
		}
		// The uniform path must already be present in the map, otherwise this throws a
		// NullPointerException.
		methodLocationOffsetMappings.get(parentMethodLocation.getUniformPath())
				.changeRegion(parentMethodId.getId(), childMethodLocation.getRegion());
	}

	/**
	 * Removes the {@link MethodLocation} associated with the given {@link MethodId}.
	 */
	public void removeMethodId(MethodId methodId) {
		// The id's file must already be loaded, otherwise this throws a NullPointerException.
		methodLocationOffsetMappings.get(methodId.getUniformPath()).removeId(methodId.getId());
	}

	/**
	 * Inserts the given {@link MethodLocationOffsetMapping} for the given uniform path.
	 */
	public void insert(String uniformPath, MethodLocationOffsetMapping methodLocationOffsetMapping) {
		methodLocationOffsetMappings.put(uniformPath, methodLocationOffsetMapping);
	}

	/**
	 * Inserts all of the given {@link MethodIdMap}'s {@link MethodLocationOffsetMapping}s.
	 */
	public void insertAll(MethodIdMap other) {
		// On overlapping paths, entries from the argument replace existing ones without copying
		// them.
		methodLocationOffsetMappings.putAll(other.methodLocationOffsetMappings);
	}
}
