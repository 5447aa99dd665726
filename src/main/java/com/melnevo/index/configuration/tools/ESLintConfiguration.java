/*
 * Configures one analysis tool and registers no findings in its constructor.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of ESLint. */
public class ESLintConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public ESLintConfiguration() {
		// The tool's name serves as the finding category, and the null name makes it the readable
		// name.
		super(EAnalysisTool.ESLINT, EAnalysisTool.ESLINT.getName(), null);
	}
}
