package com.melnevo.index.backup;

/** The outcome of a backup import. */
public enum EBackupStatus {

	/** All data of the backup was imported. */
	SUCCESS,

	/** The backup could not be imported. */
	FAILURE
}
