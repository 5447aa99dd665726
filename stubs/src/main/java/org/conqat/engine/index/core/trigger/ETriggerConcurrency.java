package org.conqat.engine.index.core.trigger;

/** Stand-in for the engine's trigger concurrency modes (the host runs every step alone). */
public enum ETriggerConcurrency {
	/** Runs in parallel to others. */
	PARALLEL,
	/** Runs with isolated output. */
	OUTPUT_ISOLATED
}
