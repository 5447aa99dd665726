package org.conqat.engine.index.configuration.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the engine's quality indicator template: a named quality indicator and its analysis groups. */
public class QualityIndicatorTemplate {

	/** The name of the quality indicator. */
	private final String name;

	/** The analysis groups of the quality indicator. */
	private final List<AnalysisGroupDescriptor> analysisGroups = new ArrayList<>();

	/** Constructor. */
	public QualityIndicatorTemplate(String name, AnalysisGroupDescriptor... analysisGroups) {
		this.name = name;
		this.analysisGroups.addAll(Arrays.asList(analysisGroups));
	}

	/** Returns the name. */
	public String getName() {
		return name;
	}

	/** Adds an analysis group unless it is there already. */
	public void addAnalysisGroup(AnalysisGroupDescriptor group) {
		if (!analysisGroups.contains(group)) {
			analysisGroups.add(group);
		}
	}

	/** Returns the analysis groups. */
	public List<AnalysisGroupDescriptor> getAnalysisGroups() {
		return analysisGroups;
	}
}
