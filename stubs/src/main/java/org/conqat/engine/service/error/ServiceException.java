package org.conqat.engine.service.error;

/** Stand-in for the engine's base exception of a failed service request. */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
