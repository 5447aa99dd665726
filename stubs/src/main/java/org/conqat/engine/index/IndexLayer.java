package org.conqat.engine.index;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;

/** Stand-in for the engine's index layer: the global storage and the current storage of each project. */
public class IndexLayer {

	/** The global storage. */
	private final SchemaAwareStorageSystem globalStorageSystem = new SchemaAwareStorageSystem();

	/** The current storage of each project by id. */
	private final Map<String, SchemaAwareStorageSystem> projectStorageSystems = new TreeMap<>();

	/** Returns the global storage. */
	public SchemaAwareStorageSystem openGlobalStorageSystem() {
		return globalStorageSystem;
	}

	/** Returns the current storage of the project. */
	public SchemaAwareStorageSystem openProjectStorageSystem(String projectId) {
		return projectStorageSystems.get(projectId);
	}

	/** Returns the ids of the projects, sorted. */
	public Set<String> getProjectIds() {
		return projectStorageSystems.keySet();
	}

	/** Sets the current storage of the project (called by the host on a commit and when a project is created). */
	public void setProjectStorageSystem(String projectId, SchemaAwareStorageSystem storageSystem) {
		projectStorageSystems.put(projectId, storageSystem);
	}
}
