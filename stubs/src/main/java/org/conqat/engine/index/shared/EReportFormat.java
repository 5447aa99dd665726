package org.conqat.engine.index.shared;

/** Stand-in for the engine's formats of uploaded analysis reports (only those the program names or parses). */
public enum EReportFormat {
	/** Issues as comma-separated values. */
	ISSUE_CSV,

	/** The warnings report of RA\u00cbX. */
	RAEX
}
