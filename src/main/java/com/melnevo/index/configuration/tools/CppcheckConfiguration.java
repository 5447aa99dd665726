/*
 * Configures one analysis tool without registering any findings in its constructor.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of Cppcheck. */
public class CppcheckConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public CppcheckConfiguration() {
		// The tool's name is used as the finding category, and null makes it the readable name
		// too.
		super(EAnalysisTool.CPPCHECK, EAnalysisTool.CPPCHECK.getName(), null);
	}
}
