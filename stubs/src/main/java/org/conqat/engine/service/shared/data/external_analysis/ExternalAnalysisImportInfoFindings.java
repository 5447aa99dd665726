package org.conqat.engine.service.shared.data.external_analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.conqat.engine.commons.findings.DetachedFinding;

/** Stand-in for the engine's import info holding the findings of an external analysis for one uniform path. */
public class ExternalAnalysisImportInfoFindings extends ExternalAnalysisImportInfoBase {

	private static final long serialVersionUID = 1L;

	/** The findings. */
	private final List<DetachedFinding> data;

	/** Constructor. */
	public ExternalAnalysisImportInfoFindings(String uniformPath, Collection<DetachedFinding> data) {
		super(uniformPath);
		this.data = new ArrayList<>(data);
	}

	/** Returns the findings. */
	public Collection<DetachedFinding> getData() {
		return data;
	}
}
