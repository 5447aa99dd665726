package com.melnevo.index.findings.calculation;

import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;

/** What a findings calculation works on: the storage system of the project. */
public class FindingsCalculationInfo {

	/** The storage system of the project. */
	private final SchemaAwareStorageSystem projectStorageSystem;

	/** Constructor. */
	public FindingsCalculationInfo(SchemaAwareStorageSystem projectStorageSystem) {
		// Stored as passed, with no null check here.
		this.projectStorageSystem = projectStorageSystem;
	}

	/** Returns the storage system of the project. */
	public SchemaAwareStorageSystem getProjectStorageSystem() {
		return projectStorageSystem;
	}
}
