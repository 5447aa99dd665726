package com.melnevo.index.findings;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.lib.commons.collections.ListMap;

/** Base class for analyzers that read the findings of a tool's report. */
public abstract class FindingReportAnalyzerBase {

	/** Resolves the paths of the report to uniform paths. */
	protected PathLookupIndex pathLookupIndex;

	/** Constructor. */
	public FindingReportAnalyzerBase(PathLookupIndex pathLookupIndex) {
		// Subclasses read this field when they map report paths to uniform paths. It is stored as
		// given.
		this.pathLookupIndex = pathLookupIndex;
	}

	/**
	 * Loads the findings of the report, stripping the prefix from its paths.
	 *
	 * @return the findings grouped by uniform path
	 */
	public abstract ListMap<String, IndexFinding> loadReport(String report, String reportPathPrefix)
			throws ConQATException;
}
