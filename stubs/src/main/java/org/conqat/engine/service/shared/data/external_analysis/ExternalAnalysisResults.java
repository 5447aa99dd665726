package org.conqat.engine.service.shared.data.external_analysis;

import java.io.Serializable;

import org.conqat.engine.service.shared.data.ExternalAnalysisImportInfos;

/** Stand-in for the engine's results of external analyses for one uniform path: the import infos of that path. */
public class ExternalAnalysisResults implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The import infos. */
	private final ExternalAnalysisImportInfos importInfos;

	/** Constructor. */
	public ExternalAnalysisResults(ExternalAnalysisImportInfos importInfos) {
		this.importInfos = importInfos;
	}

	/** Returns the import infos. */
	public ExternalAnalysisImportInfos getImportInfos() {
		return importInfos;
	}
}
