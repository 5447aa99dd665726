/*
 * Configures one compiler's warnings as an analysis tool with no findings registered here.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of the clang compiler warnings. */
public class ClangConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public ClangConfiguration() {
		// The tool's name doubles as the finding category, and null makes it the readable name.
		super(EAnalysisTool.CLANG, EAnalysisTool.CLANG.getName(), null);
	}
}
