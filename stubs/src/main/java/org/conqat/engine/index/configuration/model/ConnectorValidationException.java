package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's exception for a connector whose settings do not work with its server. */
public class ConnectorValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ConnectorValidationException(String message) {
		super(message);
	}

	/** Constructor. */
	public ConnectorValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
