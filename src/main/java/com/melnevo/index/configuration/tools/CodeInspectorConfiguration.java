/*
 * Configures one analysis tool on the shared base and registers no findings in its constructor.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of the SAP Code Inspector. */
public class CodeInspectorConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public CodeInspectorConfiguration() {
		// The tool's name becomes the finding category, and null lets the base class take it as
		// readable name.
		super(EAnalysisTool.CODE_INSPECTOR, EAnalysisTool.CODE_INSPECTOR.getName(), null);
	}
}
