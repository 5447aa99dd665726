package org.conqat.engine.index.option;

import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Stand-in for the engine's shadow mode server option: while it is "true", nothing may be written to other servers. */
public class ShadowModeOption {

	/** The name of the option. */
	public static final String NAME = "shadow.mode";

	/** Whether shadow mode is enabled in the server options of the global storage. */
	public static boolean isShadowModeEnabled(SchemaAwareStorageSystem globalStorageSystem) throws StorageException {
		return Boolean.parseBoolean(globalStorageSystem.openIndex(ServerOptionIndex.class, null).getValue(NAME));
	}
}
