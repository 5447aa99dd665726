package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;

/** Configuration of a tool whose findings are uploaded in a generic format. */
public class ExternalAnalysisFindingsConfiguration extends ToolConfigurationBase {

	/** Constructor (the global storage holds the descriptions of the uploaded finding groups). */
	public ExternalAnalysisFindingsConfiguration(EAnalysisTool tool, SchemaAwareStorageSystem globalStorageSystem) {
		// The tool is chosen by the caller rather than fixed, and its enum name becomes the
		// category.
		super(tool, tool.getName(), null);
	}
}
