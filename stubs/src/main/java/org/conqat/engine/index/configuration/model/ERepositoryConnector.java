package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's repository connector types. */
public enum ERepositoryConnector {

	/** Git repositories on an SCM-Manager server. */
	SCM_MANAGER("SCM-Manager");

	/** The readable name. */
	private final String readableName;

	/** Constructor. */
	ERepositoryConnector(String readableName) {
		this.readableName = readableName;
	}

	/** Returns the readable name, as used for the type of a connector configuration. */
	public String getReadableName() {
		return readableName;
	}
}
