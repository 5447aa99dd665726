package org.conqat.engine.service.shared.data.external_analysis;

import java.io.Serializable;

/** Stand-in for the engine's base of import infos: the data of an external analysis for one uniform path. */
public abstract class ExternalAnalysisImportInfoBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The uniform path the info is about. */
	private final String uniformPath;

	/** Constructor. */
	protected ExternalAnalysisImportInfoBase(String uniformPath) {
		this.uniformPath = uniformPath;
	}

	/** Returns the uniform path. */
	public String getUniformPath() {
		return uniformPath;
	}
}
