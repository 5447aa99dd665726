package org.conqat.engine.index.configuration;

import java.util.Optional;

import org.conqat.engine.core.driver.specification.SpecificationLoader;
import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.index.configuration.instance.ProjectConfiguration;
import org.conqat.engine.index.configuration.model.ConfigurationInitializationContext.EInitializationReason;
import org.conqat.engine.index.core.trigger.TriggerCompilationException;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Stand-in for the engine's project creator: creates the storage of the project in the index layer and stores the
 * project's configuration in its meta index.
 */
public class ProjectCreator {

	/** The index layer the project is created in. */
	private final IndexLayer indexLayer;

	/** Constructor. The specification loader, the optional argument and the reason are not used by this stand-in. */
	public ProjectCreator(IndexLayer indexLayer, SpecificationLoader specificationLoader, Optional<?> unused,
			EInitializationReason reason) {
		this.indexLayer = indexLayer;
	}

	/** Creates the project of the configuration, which must name the project's id. */
	public void createProject(ProjectConfiguration configuration)
			throws StorageException, TriggerCompilationException, ProjectConfigurationException {
		String projectId = configuration.getId();
		if (projectId == null || projectId.isEmpty()) {
			throw new ProjectConfigurationException("The project configuration names no project id");
		}
		SchemaAwareStorageSystem storageSystem = new SchemaAwareStorageSystem();
		storageSystem.openIndex(MetaIndex.class, null).setValue(configuration);
		indexLayer.setProjectStorageSystem(projectId, storageSystem);
	}
}
