package org.conqat.engine.index.run.progress;

/** Stand-in for the engine's analysis states of a project. */
public enum EAnalysisState {
	/** The history of the project is being analyzed. */
	HISTORY_ANALYSIS,
	/** The project is analyzed as new commits come in. */
	LIVE_ANALYSIS
}
