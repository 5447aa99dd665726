package com.melnevo.index.parse_log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.PairList;

/** The parse log: the entries of each file (by uniform path) whose parsing went wrong. */
@Index(name = "parse-log")
public class ParseLogIndex extends SerializationBasedValueIndexBase<ArrayList<ParseLogEntry>> {

	/** Constructor. */
	public ParseLogIndex(IStore store) {
		super(store);
	}

	/** Stores the entries; they replace the earlier entries of their files. */
	public void persistLogEntries(List<ParseLogEntry> entries) throws StorageException {
		// LinkedHashMap keeps the paths in the order of their first entry, and each path's list
		// keeps the input order.
		Map<String, ArrayList<ParseLogEntry>> entriesByPath = new LinkedHashMap<>();
		for (ParseLogEntry entry : entries) {
			entriesByPath.computeIfAbsent(entry.getUniformPath(), path -> new ArrayList<>()).add(entry);
		}
		// Only paths that occur among the entries are written, one list per path. An empty input
		// writes nothing.
		setValues(new PairList<>(entriesByPath));
	}
}
