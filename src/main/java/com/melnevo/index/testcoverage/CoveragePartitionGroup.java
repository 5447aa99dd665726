package com.melnevo.index.testcoverage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A group of coverage upload partitions whose coverage is combined into one covered metric. The base class runs the
 * default group, which holds every partition and whose covered values go to the default covered partition.
 */
public class CoveragePartitionGroup {

	/** Returns those of the partitions that belong to the group, in their order. */
	public List<String> filterPartitions(Collection<String> partitions) {
		// Returns a new list, so callers may change it without touching the passed collection;
		// empty input gives an empty list.
		return new ArrayList<>(partitions);
	}
}
