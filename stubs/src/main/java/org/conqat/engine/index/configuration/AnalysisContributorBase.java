package org.conqat.engine.index.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.conqat.engine.index.configuration.model.AnalysisConfigurationBase;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;

/**
 * Stand-in for the engine's base of analysis contributors: keeps a configuration supplier per analysis tool, which
 * the engine calls to create the tool's configuration.
 */
public abstract class AnalysisContributorBase {

	/** The global storage system, set by the engine before it creates configurations. */
	protected SchemaAwareStorageSystem globalStorageSystem;

	/** The configuration suppliers by tool, in the order of registration. */
	private final Map<EAnalysisTool, IConfigurationSupplier> contributors = new LinkedHashMap<>();

	/** Registers the supplier of the tool's configuration. */
	protected void registerContributor(IConfigurationSupplier supplier, EAnalysisTool tool) {
		contributors.put(tool, supplier);
	}

	/** Sets the global storage system. */
	public void setGlobalStorageSystem(SchemaAwareStorageSystem globalStorageSystem) {
		this.globalStorageSystem = globalStorageSystem;
	}

	/** Returns the configuration suppliers by tool. */
	public Map<EAnalysisTool, IConfigurationSupplier> getContributors() {
		return contributors;
	}

	/** Creates the configuration of a tool. */
	@FunctionalInterface
	public interface IConfigurationSupplier {

		/** Creates the configuration. */
		AnalysisConfigurationBase get() throws ProjectConfigurationException;
	}
}
