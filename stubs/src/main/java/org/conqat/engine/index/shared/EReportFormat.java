package org.conqat.engine.index.shared;

/** Stand-in for the engine's formats of uploaded analysis reports (only the one the program names). */
public enum EReportFormat {
	/** Issues as comma-separated values. */
	ISSUE_CSV
}
