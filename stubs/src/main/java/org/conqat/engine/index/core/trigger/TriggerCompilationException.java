package org.conqat.engine.index.core.trigger;

/** Stand-in for the engine's exception for a trigger that cannot be compiled into an analysis step. */
public class TriggerCompilationException extends Exception {

	private static final long serialVersionUID = 1L;
}
