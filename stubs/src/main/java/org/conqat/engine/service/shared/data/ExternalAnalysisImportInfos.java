package org.conqat.engine.service.shared.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

	/** Adds all infos of the other import infos. */
	public void addAll(ExternalAnalysisImportInfos other) {
		infos.addAll(other.infos);
	}

	/** Returns the distinct uniform paths of the infos, in the order they were added. */
	public Collection<String> getContainedPaths() {
		Set<String> paths = new LinkedHashSet<>();
		for (ExternalAnalysisImportInfoBase info : infos) {
			paths.add(info.getUniformPath());
		}
		return paths;
	}
}
