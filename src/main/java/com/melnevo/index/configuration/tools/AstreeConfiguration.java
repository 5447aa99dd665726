/*
 * Configures one analysis tool and registers no findings in its constructor.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of Astr\u00e9e. */
public class AstreeConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public AstreeConfiguration() {
		// The tool's name serves as the finding category, and the null name makes it the readable
		// name too.
		super(EAnalysisTool.ASTREE, EAnalysisTool.ASTREE.getName(), null);
	}
}
