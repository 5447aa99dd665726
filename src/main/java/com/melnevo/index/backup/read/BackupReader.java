package com.melnevo.index.backup.read;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.ws.rs.InternalServerErrorException;

import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.ProjectCreator;
import org.conqat.engine.index.configuration.instance.ProjectConfiguration;
import org.conqat.engine.index.configuration.model.ConfigurationInitializationContext.EInitializationReason;
import org.conqat.engine.index.core.trigger.TriggerCompilationException;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.PairList;

import com.melnevo.core.migration.MelnevoVersionContainer;
import com.melnevo.index.backup.EBackupStatus;
import com.melnevo.index.configuration.service.EProjectConfigurationVersion;

/**
 * Reads backups. A backup is a zip file: each entry under {@code projects/} holds a project configuration in the
 * versioned XML form of a project file; each entry {@code global/<store>/<key>} holds the value stored under the key
 * in the named store of the global storage. Other entries are not read.
 */
public class BackupReader {

	/** Folder of the project configurations in a backup. */
	private static final String PROJECTS_FOLDER = "projects/";

	/** Folder of the global data in a backup. */
	private static final String GLOBAL_FOLDER = "global/";

	/** Name of the lock that keeps backup imports apart. */
	private static final String IMPORT_LOCK = "backup-import";

	/**
	 * Imports the backup read from the stream: creates its projects and, if the options ask for it, stores its global
	 * data. A project that cannot be read or created ends the import with a failure status.
	 */
	public static BackupImportStatus importBackupData(InputStream inputStream, BackupReadingParameters parameters)
			throws ConQATException {
		// The lock is looked up by name, so imports through the same provider run one after the
		// other. lock() stays outside the try so that a failed acquisition never reaches unlock.
		Lock lock = parameters.getLockProvider().obtainLock(IMPORT_LOCK);
		lock.lock();
		// Declared before the try so that finally can delete the file even when the copy or the
		// zip reading fails.
		File backupFile = null;
		try {
			// a zip file (unlike a zip stream) is checked to be one when it is opened
			backupFile = File.createTempFile("backup", ".zip", parameters.getTmpDir());
			// createTempFile has already created the file, so without REPLACE_EXISTING the copy
			// would throw FileAlreadyExistsException.
			Files.copy(inputStream, backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			try (ZipFile zipFile = new ZipFile(backupFile)) {
				// The zip file is closed by try-with-resources before finally deletes the file
				// under it.
				return importEntries(zipFile, parameters);
			}
		} catch (IOException e) {
			throw new ConQATException("Could not read backup", e);
		} finally {
			if (backupFile != null) {
				backupFile.delete();
			}
			// Released last, so the temporary file is gone before the next import can start.
			lock.unlock();
		}
	}

	/** Imports the project configurations and global data held in the entries of the backup. */
	private static BackupImportStatus importEntries(ZipFile zipFile, BackupReadingParameters parameters)
			throws IOException, StorageException {
		int projectCount = 0;
		int globalValueCount = 0;
		// Entries are handled in zip order. The loop returns on the first failing entry, and
		// projects created before it stay created.
		for (ZipEntry entry : Collections.list(zipFile.entries())) {
			String name = entry.getName();
			// Directory entries, including any name ending in "/", carry no data.
			if (entry.isDirectory()) {
				continue;
			}
			byte[] content = zipFile.getInputStream(entry).readAllBytes();
			if (name.startsWith(PROJECTS_FOLDER)) {
				try {
					createProject(new String(content, StandardCharsets.UTF_8), parameters);
				} catch (InternalServerErrorException | TriggerCompilationException | ProjectConfigurationException e) {
					return new BackupImportStatus(EBackupStatus.FAILURE,
							"Could not import project " + name + ": " + e.getMessage());
				}
				projectCount += 1;
			} else if (name.startsWith(GLOBAL_FOLDER) && parameters.getOptions().isImportGlobalData()) {
				String storeAndKey = name.substring(GLOBAL_FOLDER.length());
				// Splits at the first slash: "global/s/a/b" gives store "s" and key "a/b".
				int slash = storeAndKey.indexOf('/');
				// Rejects "global/x" (no slash) and "global//k" (empty store name). The key is
				// never empty, since names ending in "/" were skipped as directories.
				if (slash <= 0) {
					return new BackupImportStatus(EBackupStatus.FAILURE,
							"Global data entry " + name + " names no store and key");
				}
				PairList<String, byte[]> value = new PairList<>();
				value.add(storeAndKey.substring(slash + 1), content);
				// Each value is written as its own one-pair list, and the store is looked up again
				// for every entry.
				parameters.getIndexLayer().openGlobalStorageSystem().getStore(storeAndKey.substring(0, slash))
						.putWithStrings(value);
				globalValueCount += 1;
			}
		}
		// Entries outside both folders are ignored and do not appear in the counts.
		return new BackupImportStatus(EBackupStatus.SUCCESS,
				"Imported " + projectCount + " projects and " + globalValueCount + " global values");
	}

	/** Creates the project of the configuration given in its versioned XML form. */
	private static void createProject(String xml, BackupReadingParameters parameters)
			throws StorageException, TriggerCompilationException, ProjectConfigurationException {
		// Only the current version is accepted, so a backup of any other version fails at its
		// first project.
		ProjectConfiguration configuration = MelnevoVersionContainer.fromXml(xml, ProjectConfiguration.class,
				EProjectConfigurationVersion.CURRENT_VERSION, "project configuration");
		new ProjectCreator(parameters.getIndexLayer(), parameters.getSpecificationLoader(), Optional.empty(),
				EInitializationReason.BACKUP).createProject(configuration);
	}
}
