package org.conqat.engine.index.configuration.model;

/** Stand-in for the engine's context in which a configuration is initialized. */
public class ConfigurationInitializationContext {

	/** Why a configuration is initialized. */
	public enum EInitializationReason {

		/** The configuration is restored from a backup or a project file. */
		BACKUP
	}
}
