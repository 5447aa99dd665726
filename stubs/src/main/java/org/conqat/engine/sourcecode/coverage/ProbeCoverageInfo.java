package org.conqat.engine.sourcecode.coverage;

import java.io.Serializable;

/** Stand-in for the engine's probe coverage of one file: how many probes it has and how many of them were hit. */
public class ProbeCoverageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The number of probes (coverable elements). */
	private final int coverableCount;

	/** The number of probes that were hit. */
	private final int coveredCount;

	/** Constructor. */
	public ProbeCoverageInfo(int coverableCount, int coveredCount) {
		this.coverableCount = coverableCount;
		this.coveredCount = coveredCount;
	}

	/** Returns the number of coverable elements. */
	public int getCoverableCount() {
		return coverableCount;
	}

	/** Returns the number of covered elements. */
	public int getCoveredCount() {
		return coveredCount;
	}
}
