package org.conqat.engine.core.core;

/** Stand-in for the engine's profiling monitor, which times named sections of a processor. */
public interface IProfilingMonitor {

	/** Starts timing the section. */
	void startProfiling(String section);

	/** Stops timing the section. */
	void stopProfiling(String section);
}
