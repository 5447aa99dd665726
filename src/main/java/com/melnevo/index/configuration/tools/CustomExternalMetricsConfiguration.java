package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;

/** Configuration of the metrics uploaded from outside. */
public class CustomExternalMetricsConfiguration extends ToolConfigurationBase {

	/** Constructor (the global storage holds the descriptions of the uploaded metrics, which have no findings). */
	public CustomExternalMetricsConfiguration(SchemaAwareStorageSystem globalStorageSystem) {
		// Registered under the custom metrics tool, with its enum name as category and null as the
		// third base argument.
		super(EAnalysisTool.CUSTOM_METRICS, EAnalysisTool.CUSTOM_METRICS.getName(), null);
	}
}
