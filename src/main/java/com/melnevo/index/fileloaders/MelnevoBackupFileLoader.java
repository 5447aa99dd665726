/*
 * Streams a zip backup file into the index through BackupReader, asking it to import global data
 * as well. The index, specification loader and lock provider are passed along, with the system
 * temp directory as working space. A ConQATException from the import is rewrapped as IOException
 * that names the file.
 */
package com.melnevo.index.fileloaders;

import com.melnevo.index.backup.EBackupStatus;
import com.melnevo.index.backup.read.BackupImportOptions;
import com.melnevo.index.backup.read.BackupImportStatus;
import com.melnevo.index.backup.read.BackupReader;
import com.melnevo.index.backup.read.BackupReadingParameters;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.core.driver.specification.SpecificationLoader;
import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.persistence.distribution.ILockProvider;
import org.conqat.engine.service.fileloader.IFileLoader;
import org.conqat.lib.commons.filesystem.FileSystemUtils;

/** Imports TS backups (as zip files) */
public class MelnevoBackupFileLoader implements IFileLoader {

	/** Extension of a backup file */
	public static final String EXTENSION = "zip";
	
	@Override
	public String loadFile(File file, IndexLayer index, SpecificationLoader specLoader, ILockProvider lockProvider)
			throws IOException {
		// Try-with-resources closes the buffered stream, and with it the file, whether the import
		// returns or throws.
		try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
			BackupImportOptions importOptions = new BackupImportOptions().setImportGlobalData(true);
			BackupReadingParameters parameters = new BackupReadingParameters(importOptions, index, specLoader,
					FileSystemUtils.getTmpDir(), lockProvider);
			BackupImportStatus status = BackupReader.importBackupData(inputStream, parameters);
			// Only FAILURE counts as an error; any other status falls through to the success
			// message. The status message is put into the exception text, since there is no
			// exception to chain.
			if (status.getStatus() == EBackupStatus.FAILURE) {
				throw new IOException("Loading " + file + " failed: " + status.getStatusMessage());
			}
		} catch (ConQATException e) {
			throw new IOException("Could not import backup: " + file, e);
		}
		return "Successfully loaded: " + file;
	}

}
