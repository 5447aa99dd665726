package org.conqat.lib.commons.logging;

/** Stand-in for the commons library's logger interface; the engine hands an implementation to the code it runs. */
@FunctionalInterface
public interface ILogger {

	/** Logs an error with its cause. */
	void error(Object message, Throwable throwable);
}
