package org.conqat.engine.index.shared;

/** Stand-in for the engine's kinds of commits. */
public enum ECommitType {
	/** An upload of external analysis results, such as coverage. */
	EXTERNAL_ANALYSIS,
	/** A change of the code. */
	CODE_COMMIT
}
