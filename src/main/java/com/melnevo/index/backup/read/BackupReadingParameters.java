package com.melnevo.index.backup.read;

import java.io.File;

import org.conqat.engine.core.driver.specification.SpecificationLoader;
import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.persistence.distribution.ILockProvider;

/** What a backup import reads into and with. */
public class BackupReadingParameters {

	/** The import options. */
	private final BackupImportOptions options;

	/** The index layer the backup is imported into. */
	private final IndexLayer indexLayer;

	/** The specification loader handed on to project creation. */
	private final SpecificationLoader specificationLoader;

	/** The directory in which the backup is kept while it is read. */
	private final File tmpDir;

	/** Provides the lock that keeps imports apart. */
	private final ILockProvider lockProvider;

	/** Constructor. */
	public BackupReadingParameters(BackupImportOptions options, IndexLayer indexLayer,
			SpecificationLoader specificationLoader, File tmpDir, ILockProvider lockProvider) {
		// Nothing is checked here. The lock provider is used on every import, the options and the
		// index layer only when the backup holds entries for them. A null tmpDir makes
		// File.createTempFile fall back to the default temporary directory.
		this.options = options;
		this.indexLayer = indexLayer;
		this.specificationLoader = specificationLoader;
		this.tmpDir = tmpDir;
		this.lockProvider = lockProvider;
	}

	/** Returns the import options. */
	public BackupImportOptions getOptions() {
		return options;
	}

	/** Returns the index layer the backup is imported into. */
	public IndexLayer getIndexLayer() {
		return indexLayer;
	}

	/** Returns the specification loader handed on to project creation. */
	public SpecificationLoader getSpecificationLoader() {
		return specificationLoader;
	}

	/** Returns the directory in which the backup is kept while it is read. */
	public File getTmpDir() {
		return tmpDir;
	}

	/** Returns the provider of the lock that keeps imports apart. */
	public ILockProvider getLockProvider() {
		return lockProvider;
	}
}
