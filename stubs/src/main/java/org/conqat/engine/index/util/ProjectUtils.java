package org.conqat.engine.index.util;

import org.conqat.engine.index.core.ProjectIndex;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/** Stand-in for the engine's project utilities. */
public class ProjectUtils {

	/** Returns the alias of the project with the given id, or the given value if it is no known id (an alias). */
	public static String resolveProjectAlias(String projectAliasOrId, SchemaAwareStorageSystem globalStorageSystem)
			throws StorageException {
		String alias = globalStorageSystem.openIndex(ProjectIndex.class, null).getValue(projectAliasOrId);
		if (alias == null) {
			return projectAliasOrId;
		}
		return alias;
	}
}
