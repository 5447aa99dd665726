package org.conqat.engine.index.core.trigger;

/** Stand-in for the engine's scheduling parameters of a trigger (recorded; the host runs each trigger once). */
public enum ESchedulingParameter {
	/** The largest input delta per store that one run takes. */
	MAX_DELTA_SIZE_PER_STORE,
	/** Whether input deltas of several commits are merged into one run. */
	MERGE_INPUT_DELTAS,
	/** The period of a periodic trigger in seconds. */
	PERIOD_SECONDS,
	/** Whether the trigger is left out of rollbacks. */
	IGNORE_FOR_ROLLBACK
}
