package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's issue tracker connector types, by the readable name a connector configuration names. */
public enum EIssueTracker {
	/** Jira. */
	JIRA("Jira");

	/** The readable name. */
	private final String readableName;

	/** Constructor. */
	EIssueTracker(String readableName) {
		this.readableName = readableName;
	}

	/** Returns the readable name, the type of a connector configuration. */
	public String getReadableName() {
		return readableName;
	}
}
