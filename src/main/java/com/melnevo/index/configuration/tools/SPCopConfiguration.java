/*
 * Configures the SPCop analysis tool; unlike the rule-based configurations, it registers no
 * findings itself.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of SPCop. */
public class SPCopConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public SPCopConfiguration() {
		// The tool's name also serves as its finding category.
		super(EAnalysisTool.SPCOP, EAnalysisTool.SPCOP.getName(), null);
	}
}
