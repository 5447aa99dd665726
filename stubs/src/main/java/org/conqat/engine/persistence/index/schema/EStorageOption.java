package org.conqat.engine.persistence.index.schema;

/** Stand-in for the engine's storage options of an index (not interpreted by the stand-in storage). */
public enum EStorageOption {
	/** Compressed values. */
	COMPRESSED,
	/** Branched storage. */
	BRANCHED,
	/** Not rolled back. */
	NO_ROLLBACK,
	/** Part of backups. */
	BACKUP
}
