package com.melnevo.index.backup.read;

/** Options of a backup import. */
public class BackupImportOptions {

	/** Whether the global data of the backup is imported too. */
	private boolean importGlobalData = false;

	/** Sets whether the global data of the backup is imported too. */
	public BackupImportOptions setImportGlobalData(boolean importGlobalData) {
		// Returns this so that options can be chained, as in new
		// BackupImportOptions().setImportGlobalData(true).
		this.importGlobalData = importGlobalData;
		return this;
	}

	/** Returns whether the global data of the backup is imported too. */
	public boolean isImportGlobalData() {
		return importGlobalData;
	}
}
