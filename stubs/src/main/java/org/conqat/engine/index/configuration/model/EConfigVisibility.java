package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's visibility of a configuration option. */
public enum EConfigVisibility {
	/** Shown with the other options. */
	DEFAULT,
	/** Shown among the advanced options. */
	ADVANCED
}
