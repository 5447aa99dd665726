package com.melnevo.index.external.status;

import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;

/** Stores the partitions of external analysis results of a project: the info of each partition by its name. */
public class ExternalAnalysisStatusIndex extends SerializationBasedValueIndexBase<ExternalAnalysisPartitionInfo> {

	/** Constructor. */
	public ExternalAnalysisStatusIndex(IStore store) {
		super(store);
	}

	/** Returns the infos of all partitions, sorted by name. */
	public List<ExternalAnalysisPartitionInfo> getPartitionInfos() throws StorageException {
		// Every stored key is read, so the result covers all partitions and is empty when the
		// index holds none.
		return getValues(new ArrayList<>(getAllKeys()));
	}
}
