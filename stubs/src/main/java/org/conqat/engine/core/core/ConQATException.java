package org.conqat.engine.core.core;

/** Stand-in for the engine's base exception of analysis processors. */
public class ConQATException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ConQATException(String message) {
		super(message);
	}

	/** Constructor. */
	public ConQATException(Throwable cause) {
		super(cause);
	}

	/** Constructor. */
	public ConQATException(String message, Throwable cause) {
		super(message, cause);
	}
}
