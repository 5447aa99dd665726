package org.conqat.engine.index.configuration.model;

import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;

/**
 * Stand-in for the engine's context in which a configuration is initialized; a connector descriptor gets the global
 * storage and the configuration of the connector from it.
 */
public class ConfigurationInitializationContext {

	/** Why a configuration is initialized. */
	public enum EInitializationReason {

		/** The configuration is restored from a backup or a project file. */
		BACKUP
	}

	/** The global storage. */
	private final SchemaAwareStorageSystem globalStorageSystem;

	/** The configuration of the connector. */
	private final ConnectorConfiguration connectorConfiguration;

	/** Constructor. */
	public ConfigurationInitializationContext(SchemaAwareStorageSystem globalStorageSystem,
			ConnectorConfiguration connectorConfiguration) {
		this.globalStorageSystem = globalStorageSystem;
		this.connectorConfiguration = connectorConfiguration;
	}

	/** Returns the global storage. */
	public SchemaAwareStorageSystem getGlobalStorageSystem() {
		return globalStorageSystem;
	}

	/** Returns the configuration of the connector. */
	public ConnectorConfiguration getConnectorConfiguration() {
		return connectorConfiguration;
	}
}
