package org.conqat.engine.service.shared.data.external_analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's import info of a raw report: an uploaded report, in parts, that is parsed later with the
 * parser of its format. It is stored under a raw report path.
 */
public class ExternalAnalysisImportInfoReport extends ExternalAnalysisImportInfoBase {

	private static final long serialVersionUID = 1L;

	/** The uniform path prefix of raw reports. */
	private static final String RAW_REPORT_PATH_PREFIX = "-raw-report-/";

	/** The name of the report format. */
	private final String reportFormat;

	/** The prefix of the paths in the report that is no part of the uniform paths (may be empty). */
	private final String pathPrefix;

	/** The parts of the report. */
	private final List<String> data;

	/** Constructor. */
	public ExternalAnalysisImportInfoReport(String uniformPath, String reportFormat, String pathPrefix,
			List<String> data) {
		super(uniformPath);
		this.reportFormat = reportFormat;
		this.pathPrefix = pathPrefix;
		this.data = new ArrayList<>(data);
	}

	/** Whether the uniform path is the path of a raw report. */
	public static boolean isRawReportPath(String uniformPath) {
		return uniformPath.startsWith(RAW_REPORT_PATH_PREFIX);
	}

	/** Returns the parts of the report. */
	public List<String> getData() {
		return data;
	}

	/** Returns the name of the report format. */
	public String getReportFormat() {
		return reportFormat;
	}

	/** Returns the path prefix. */
	public String getPathPrefix() {
		return pathPrefix;
	}

	@Override
	public String toString() {
		return reportFormat + " report in " + data.size() + " part(s)";
	}
}
