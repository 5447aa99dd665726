/*
 * Configures one analysis tool and registers no findings in its constructor.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of FxCop. */
public class FxCopConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public FxCopConfiguration() {
		// The tool's name is the finding category; null makes the base class use it as readable
		// name.
		super(EAnalysisTool.FXCOP, EAnalysisTool.FXCOP.getName(), null);
	}
}
