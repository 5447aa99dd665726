package org.conqat.engine.service.error;

/** Stand-in for the engine's exception of a service request that cannot be served as asked. */
public class BadRequestException extends ServiceException {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public BadRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
