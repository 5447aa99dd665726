/*
 * Configures the C# compiler warnings as one analysis tool, registering no findings in its
 * constructor.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of the C# compiler warnings. */
public class CSCompilerWarningsConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public CSCompilerWarningsConfiguration() {
		// The tool's name is the finding category; passing null makes the base class use it as the
		// readable name as well.
		super(EAnalysisTool.CS_COMPILER, EAnalysisTool.CS_COMPILER.getName(), null);
	}
}
