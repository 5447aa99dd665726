package org.conqat.engine.service.shared.data.external_analysis;

import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;

/** Stand-in for the engine's import info holding the line coverage of one uniform path. */
public class ExternalAnalysisImportInfoLineCoverage extends ExternalAnalysisImportInfoBase {

	private static final long serialVersionUID = 1L;

	/** The line coverage. */
	private final LineCoverageInfo coverage;

	/** Constructor. */
	public ExternalAnalysisImportInfoLineCoverage(String uniformPath, LineCoverageInfo coverage) {
		super(uniformPath);
		this.coverage = coverage;
	}

	@Override
	public String toString() {
		return "line coverage: " + coverage;
	}
}
