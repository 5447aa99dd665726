package org.conqat.engine.service.shared.data.external_analysis;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;

/**
 * Stand-in for the engine's import info of test-wise coverage: the line ranges of several files that one test (the
 * uniform path of the info, a test artifact) covered.
 */
public class ExternalAnalysisImportInfoMultiFileRangeCoverage extends ExternalAnalysisImportInfoBase {

	private static final long serialVersionUID = 1L;

	/** The covered line ranges (first and last line, inclusive) by the uniform path of the covered file. */
	private final TreeMap<String, List<int[]>> rangesByPath;

	/** Constructor. */
	public ExternalAnalysisImportInfoMultiFileRangeCoverage(String uniformPath, Map<String, List<int[]>> rangesByPath) {
		super(uniformPath);
		this.rangesByPath = new TreeMap<>(rangesByPath);
	}

	/** Adds the covered ranges to the line coverage of their files, creating the line coverage of a new file. */
	public void appendLineCoverageTo(Map<String, LineCoverageInfo> lineCoverageByPath) {
		rangesByPath.forEach((path, ranges) -> {
			LineCoverageInfo coverage = lineCoverageByPath.computeIfAbsent(path, key -> new LineCoverageInfo());
			ranges.forEach(range -> coverage.addCoveredLines(range[0], range[1]));
		});
	}

	@Override
	public String toString() {
		return "test-wise coverage of " + rangesByPath.keySet();
	}
}
