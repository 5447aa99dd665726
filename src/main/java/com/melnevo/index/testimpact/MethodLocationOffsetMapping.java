package com.melnevo.index.testimpact;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.conqat.lib.commons.region.OffsetBasedRegion;

/**
 * Represents an updatable & bidirectional mapping from distinct longs (
 * {@link #getOrInsertRegion(OffsetBasedRegion)}) to a location in a file (
 * {@link #getLocation(long)} ). Multiple methods can have an equivalent
 * location within a file (e.g., if multiple methods are declared by the same
 * anonymous inner class inside another method) and could therefore get assigned
 * the same id. Therefore, the direction location -> id is ambiguous and the id
 * returned is only "a" matching id of set of matching ids. See
 * {@link #getId(OffsetBasedRegion)} for details.
 */
class MethodLocationOffsetMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The mapping from long-> method. Used for serialization */
	private final Map<Long, OffsetBasedRegion> mapping = new HashMap<>();

	/**
	 * The reverse mapping from method -> long. Built on demand for increased
	 * performance etc.
	 */
	private transient Map<OffsetBasedRegion, Long> reverseMapping;

	/**
	 * Ids start at 1 and only ever grow, so removing an id never causes it to be handed out again.
	 */
	private long nextId = 1;

	/**
	 * Indicates if this mapping has been updated since creation. It is set to
	 * true by any modification of this mapping.
	 */
	private transient boolean updated = false;

	public MethodLocationOffsetMapping() {
	}

	/** Copy Constructor */
	public MethodLocationOffsetMapping(MethodLocationOffsetMapping methodLocationOffsetMapping) {
		// Only the id-to-region map is copied; the reverse map stays null and is rebuilt lazily on
		// first lookup.
		this.mapping.putAll(methodLocationOffsetMapping.mapping);
		this.nextId = methodLocationOffsetMapping.nextId;
		this.updated = methodLocationOffsetMapping.updated;
	}

	/**
	 * Retrieves the id assigned to a given method.
	 * 
	 * Due to the ambiguity of the mapping this id does not have to match perfectly.
	 * 1. All inner anonymous classes don't have a method name and are therefore
	 * given a "$" as name. 2. If we have multiple methods with the same name but
	 * one of them is deleted and a new one created we have a lot and would
	 * therefore overwrite the deleted method => lost information
	 *
	 * It returns null if the method was not inserted into this mapping via
	 * {@link #getOrInsertRegion(OffsetBasedRegion)}
	 */
	public Long getId(OffsetBasedRegion region) {
		ensureReverseMappingExists();
		return reverseMapping.get(region);
	}

	/**
	 * Retrieves the id for the given methods. If the method was not already inserted
	 * into the Mapping before it will insert it and generate a new unique id
	 * returning that id.
	 */
	public long getOrInsertRegion(OffsetBasedRegion offsetBasedRegion) {
		ensureReverseMappingExists();

		// computeIfAbsent means an equal region always returns its existing id, so duplicate
		// inserts do not use up new ids.
		return reverseMapping.computeIfAbsent(offsetBasedRegion, region -> {
			long newId = nextId++;
			this.mapping.put(newId, region);
			updated = true;
			return newId;
		});
	}

	/** Assigns the given new region to the given id, replacing its previous region */
	public void changeRegion(long id, OffsetBasedRegion newRegion) {
		// The reverse map is only touched if it was already built; if not, the next
		// ensureReverseMappingExists builds it from the updated mapping.
		OffsetBasedRegion previousRegion = mapping.put(id, newRegion);
		if (reverseMapping != null) {
			// If two ids share an equal region, removing that region here also drops the reverse
			// entry of the other id.
			reverseMapping.remove(previousRegion);
			reverseMapping.put(newRegion, id);
		}
		updated = true;
	}

	/** Removes the given ID from the mapping */
	public void removeId(long id) {
		OffsetBasedRegion region = mapping.remove(id);
		if (reverseMapping != null) {
			reverseMapping.remove(region);
		}
		updated = true;
	}

	/**
	 * Retrieves the {@link OffsetBasedRegion} for the given id. It returns null if
	 * the id was not inserted into this mapping via
	 * {@link #getOrInsertRegion(OffsetBasedRegion)}
	 */
	public OffsetBasedRegion getLocation(long id) {
		return mapping.get(id);
	}

	/**
	 * Ensures that the {@link #reverseMapping(Location -> long)} exists. If the
	 * mapping was deserialized and the mapping(long -> Location) gets updated the
	 * revereseMapping must be updated first.
	 */
	private void ensureReverseMappingExists() {
		// The reverse map is transient, so it is null after deserialization and must be rebuilt
		// from mapping.
		if (reverseMapping != null) {
			return;
		}
		reverseMapping = new HashMap<>();
		// Where regions are equal, the id visited last in HashMap order wins, which is why getId
		// returns only "a" matching id.
		mapping.forEach((id, region) -> reverseMapping.put(region, id));
	}

	/** Returns true if there is no not deleted region in this mapping */
	public boolean isEmpty() {
		return mapping.isEmpty();
	}

	/**
	 * Indicates if this Mapping has been modified and should be persisted by the
	 * index if there is any change
	 */
	public boolean hasBeenUpdated() {
		return updated;
	}

}
