/*
 * Configures the StyleCop analysis tool; it only passes fixed values to the base class and
 * registers no findings here.
 */
package com.melnevo.index.configuration.tools;

import com.melnevo.index.configuration.ToolConfigurationBase;

import org.conqat.engine.index.configuration.model.EAnalysisTool;

/** Configuration of StyleCop. */
public class StyleCopConfiguration extends ToolConfigurationBase {

	/** Constructor. */
	public StyleCopConfiguration() {
		// StyleCop's own name doubles as the finding category.
		super(EAnalysisTool.STYLECOP, EAnalysisTool.STYLECOP.getName(), null);
	}
}
