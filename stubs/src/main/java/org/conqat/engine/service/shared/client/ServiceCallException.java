package org.conqat.engine.service.shared.client;

/** Stand-in for the engine's exception of a failed call to an outside service. */
public class ServiceCallException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ServiceCallException(String message) {
		super(message);
	}

	/** Constructor. */
	public ServiceCallException(String message, Throwable cause) {
		super(message, cause);
	}
}
