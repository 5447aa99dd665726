package org.conqat.engine.service.shared.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoBase;

/** Stand-in for the engine's import infos of an external analysis: the infos read from uploads and reports. */
public class ExternalAnalysisImportInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The infos. */
	private final List<ExternalAnalysisImportInfoBase> infos = new ArrayList<>();

	/** Adds an info. */
	public void addInfo(ExternalAnalysisImportInfoBase info) {
		infos.add(info);
	}

	/** Returns the infos of the given type. */
	public <T> List<T> filterByType(Class<T> type) {
		List<T> result = new ArrayList<>();
		for (ExternalAnalysisImportInfoBase info : infos) {
			if (type.isInstance(info)) {
				result.add(type.cast(info));
			}
		}
		return result;
	}
}
