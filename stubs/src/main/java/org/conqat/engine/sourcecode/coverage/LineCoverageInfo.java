package org.conqat.engine.sourcecode.coverage;

import java.io.Serializable;
import java.util.TreeSet;

/** Stand-in for the engine's line coverage of one file: the lines that were covered. */
public class LineCoverageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The covered lines (1-based). */
	private final TreeSet<Integer> coveredLines = new TreeSet<>();

	/** Marks the lines from the first to the last one (both inclusive) as covered. */
	public void addCoveredLines(int firstLine, int lastLine) {
		for (int line = firstLine; line <= lastLine; line++) {
			coveredLines.add(line);
		}
	}

	@Override
	public String toString() {
		return "covered lines " + coveredLines;
	}
}
