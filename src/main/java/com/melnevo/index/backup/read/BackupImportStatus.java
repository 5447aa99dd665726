package com.melnevo.index.backup.read;

import com.melnevo.index.backup.EBackupStatus;

/** The outcome of a backup import with its message. */
public class BackupImportStatus {

	/** The outcome. */
	private final EBackupStatus status;

	/** The message telling what was imported or why the import failed. */
	private final String statusMessage;

	/** Constructor. */
	public BackupImportStatus(EBackupStatus status, String statusMessage) {
		// BackupReader builds both outcomes with a message: the counts on success, the failing
		// entry on failure.
		this.status = status;
		this.statusMessage = statusMessage;
	}

	/** Returns the outcome. */
	public EBackupStatus getStatus() {
		return status;
	}

	/** Returns the message telling what was imported or why the import failed. */
	public String getStatusMessage() {
		return statusMessage;
	}
}
