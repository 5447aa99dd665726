package com.melnevo.index.requirement_tracing.tools.polarion.client.exception;

/** Exception if an error occurred in the Polarion client. */
public class PolarionClientException extends Exception {
	/**
	 * Raised for failures on the client side; errors reported by the server use
	 * PolarionServerException, so callers can handle the two apart.
	 */
	private static final long serialVersionUID = 1L;

	/** See {@link Exception#Exception(String)}. */
	public PolarionClientException(String message) {
		super(message);
	}

	/** See {@link Exception#Exception(String, Throwable)}. */
	public PolarionClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
