package com.melnevo.index.external.status;

import java.io.Serializable;

/** Describes one partition of external analysis results, such as the coverage of one test suite. */
public class ExternalAnalysisPartitionInfo implements Serializable {

	/**
	 * Partition infos are stored in serialized form, so changing this value makes previously
	 * stored infos unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** The name of the partition. */
	private final String name;

	/** Constructor. */
	public ExternalAnalysisPartitionInfo(String name) {
		this.name = name;
	}

	/** Returns the name of the partition. */
	public String getName() {
		return name;
	}
}
