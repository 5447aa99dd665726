package org.conqat.engine.index.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.configuration.model.AnalysisConfigurationBase;
import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;

/** Stand-in for the engine's configuration template: the configurations, groups and quality indicators registered. */
public class ConfigurationTemplate {

	/** The quality indicator templates by name, in the order of registration. */
	private final Map<String, QualityIndicatorTemplate> qualityIndicators = new LinkedHashMap<>();

	/** The registered configurations. */
	private final List<AnalysisConfigurationBase> configurations = new ArrayList<>();

	/** The registered analysis groups. */
	private final List<AnalysisGroupDescriptor> analysisGroups = new ArrayList<>();

	/** Registers a configuration. */
	public void registerConfiguration(AnalysisConfigurationBase configuration) {
		configurations.add(configuration);
	}

	/** Registers an analysis group. */
	public void registerAnalysisGroup(AnalysisGroupDescriptor group) {
		analysisGroups.add(group);
	}

	/** Registers a quality indicator template, or adds its groups to the one of the same name. */
	public void registerQualityIndicatorTemplate(QualityIndicatorTemplate template) {
		QualityIndicatorTemplate registered = getOrCreateQualityIndicatorTemplate(template.getName());
		template.getAnalysisGroups().forEach(registered::addAnalysisGroup);
	}

	/** Returns the registered configurations. */
	public List<AnalysisConfigurationBase> getConfigurations() {
		return configurations;
	}

	/** Returns the registered analysis groups. */
	public List<AnalysisGroupDescriptor> getAnalysisGroups() {
		return analysisGroups;
	}

	/** Returns the quality indicator template of the name, creating and registering it if there is none yet. */
	public QualityIndicatorTemplate getOrCreateQualityIndicatorTemplate(String name) {
		return qualityIndicators.computeIfAbsent(name, QualityIndicatorTemplate::new);
	}

	/** Returns the quality indicator templates. */
	public Collection<QualityIndicatorTemplate> getQualityIndicatorTemplates() {
		return qualityIndicators.values();
	}
}
