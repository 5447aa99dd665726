/*
 * Reads one project configuration file as XML text, converts it to a ProjectConfiguration for the
 * current project configuration version, and creates that project in the index with the BACKUP
 * initialization reason. Conversion and creation failures become an IOException naming the file,
 * so callers handle one exception type.
 */
package com.melnevo.index.fileloaders;

import com.melnevo.core.migration.MelnevoVersionContainer;
import com.melnevo.index.configuration.service.EProjectConfigurationVersion;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javax.ws.rs.InternalServerErrorException;

import org.conqat.engine.core.driver.specification.SpecificationLoader;
import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.ProjectCreator;
import org.conqat.engine.index.configuration.instance.ProjectConfiguration;
import org.conqat.engine.index.configuration.model.ConfigurationInitializationContext;
import org.conqat.engine.index.core.trigger.TriggerCompilationException;
import org.conqat.engine.persistence.distribution.ILockProvider;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.service.fileloader.IFileLoader;
import org.conqat.lib.commons.filesystem.FileSystemUtils;

/** Loader that loads a single project configuration */
public class ProjectFileLoader implements IFileLoader {

	/** Extension of a single project file */
	public static final String EXTENSION = "tsproject";

	@Override
	public String loadFile(File file, IndexLayer index, SpecificationLoader specLoader, ILockProvider lockProvider)
			throws IOException {
		// Reading happens outside the try block, so a read failure propagates as its own
		// IOException without the "Failed to load project" wrapping.
		String projectFile = FileSystemUtils.readFile(file);
		try {
			ProjectConfiguration configuration = MelnevoVersionContainer.fromXml(projectFile,
					ProjectConfiguration.class, EProjectConfigurationVersion.CURRENT_VERSION, "project configuration");
			// A new ProjectCreator is built for each call and used once; the BACKUP reason is
			// handed to project creation as its initialization context.
			new ProjectCreator(index, specLoader, Optional.empty(),
					ConfigurationInitializationContext.EInitializationReason.BACKUP).createProject(configuration);
		} catch (InternalServerErrorException | StorageException | TriggerCompilationException
				| ProjectConfigurationException e) {
			// InternalServerErrorException is an unchecked JAX-RS exception; it is caught together
			// with the checked ones so it also reaches the caller as IOException.
			throw new IOException("Failed to load project from file: " + file, e);
		}
		return "Successfully loaded: " + file;
	}

}
