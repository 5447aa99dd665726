package com.melnevo.index.tracking.index;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.conqat.engine.index.shared.TrackedFinding;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.PairList;

/** Stores the tracked findings of each file by its uniform path. */
public class TrackedFindingsIndex extends SerializationBasedValueIndexBase<ArrayList<TrackedFinding>> {

	/** Constructor. */
	public TrackedFindingsIndex(IStore store) {
		super(store);
	}

	/** Returns the findings of all paths starting with the prefix, in path order. */
	public PairList<String, ArrayList<TrackedFinding>> getEntriesStartingWith(String prefix) throws StorageException {
		// This is a plain prefix match on the keys. "src/a" also matches "src/ab/X.java", so a
		// folder needs a trailing "/".
		PairList<byte[], byte[]> entries = store.getEntriesStartingWith(prefix);
		PairList<String, ArrayList<TrackedFinding>> result = new PairList<>();
		for (int i = 0; i < entries.size(); i++) {
			// Keys are decoded as UTF-8 and values deserialized one by one, index i of both lists
			// belonging together.
			result.add(new String(entries.getFirst(i), StandardCharsets.UTF_8),
					StorageUtils.deserialize(entries.getSecond(i)));
		}
		return result;
	}
}
