package org.conqat.engine.index.configuration;

/** Stand-in for the engine's exception for a project configuration that cannot be built or applied. */
public class ProjectConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Constructor. */
	public ProjectConfigurationException(String message) {
		super(message);
	}

	/** Constructor. */
	public ProjectConfigurationException(Throwable cause) {
		super(cause);
	}
}
