/*
 * Configures one analysis tool and registers no findings in its constructor.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of Pylint. */
public class PylintConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public PylintConfiguration() {
		// The tool's name is the finding category; the null name lets the base class fall back to
		// it.
		super(EAnalysisTool.PYLINT, EAnalysisTool.PYLINT.getName(), null);
	}
}
