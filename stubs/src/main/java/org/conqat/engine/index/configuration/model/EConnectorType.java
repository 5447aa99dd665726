package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's kinds of connectors. */
public enum EConnectorType {
	/** A connector to a requirements management tool. */
	REQUIREMENTS_MANAGEMENT_TOOL
}
