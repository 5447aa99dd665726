/*
 * Keeps a project's requirements in an index keyed by requirement ID, stored compressed and
 * without rollback. storeRequirements maps each requirement to its ID and writes all the pairs at
 * once.
 */
package com.melnevo.index.requirement_tracing.index;

import com.melnevo.index.requirement_tracing.model.Requirement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.index.schema.EStorageOption;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.PairList;

/**
 * Index to store requirements as
 * {@link com.melnevo.index.requirement_tracing.model.Requirement}.
 */
@Index(name = RequirementsIndex.INDEX_NAME, options = {EStorageOption.COMPRESSED, EStorageOption.NO_ROLLBACK})
public class RequirementsIndex extends SerializationBasedValueIndexBase<Requirement> implements IProjectIndex {

	/** Index name. */
	public static final String INDEX_NAME = "requirements";

	/** Constructor. */
	public RequirementsIndex(IStore store) {
		// The store is passed straight to the serialization-based base index.
		super(store);
	}

	/**
	 * Stores the set of provided requirements in the index, overwriting any
	 * existing requirements.
	 */
	public void storeRequirements(List<Requirement> requirements) throws StorageException {
		// Keying by ID removes duplicates: for [A with id "1", B with id "1"], only B is stored.
		Map<String, Requirement> requirementsById = new HashMap<>();
		for (Requirement requirement : requirements) {
			// The IDs are non-null, because both Requirement constructor paths assert a non-null
			// ID.
			requirementsById.put(requirement.getId(), requirement);
		}
		// HashMap gives no defined order, so the order of the pairs handed to setValues is
		// arbitrary.
		PairList<String, Requirement> keysAndValues = new PairList<>(requirementsById);
		setValues(keysAndValues);
	}

}
