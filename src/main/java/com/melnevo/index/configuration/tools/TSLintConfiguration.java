/*
 * Configures the TSLint analysis tool, registering no findings of its own, unlike the rule-based
 * configurations.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of TSLint. */
public class TSLintConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public TSLintConfiguration() {
		// TSLint's name is reused as the finding category.
		super(EAnalysisTool.TSLINT, EAnalysisTool.TSLINT.getName(), null);
	}
}
