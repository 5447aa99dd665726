package com.melnevo.index.requirement_tracing.tools.polarion.client.exception;

/** Exception if an error was signaled by the Polarion server. */
public class PolarionServerException extends Exception {
	/**
	 * Raised when the Polarion server itself reports an error, as opposed to a client-side
	 * failure.
	 */
	private static final long serialVersionUID = 1L;

	/** See {@link Exception#Exception(String)}. */
	public PolarionServerException(String message) {
		super(message);
	}

	/** See {@link Exception#Exception(String, Throwable)}. */
	public PolarionServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
