package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's requirements management tools that connectors exist for. */
public enum ERequirementsManagementTool {
	/** Polarion. */
	POLARION
}
