/*
 * Configures one analysis tool and registers no findings in its constructor.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of PC-lint. */
public class PCLintConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public PCLintConfiguration() {
		// The tool's name doubles as the finding category, and null makes it the readable name as
		// well.
		super(EAnalysisTool.PC_LINT, EAnalysisTool.PC_LINT.getName(), null);
	}
}
