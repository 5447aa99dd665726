package org.conqat.engine.index.configuration;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;

/** Stand-in for the engine's configuration template: the quality indicators the configurations register. */
public class ConfigurationTemplate {

	/** The quality indicator templates by name, in the order of registration. */
	private final Map<String, QualityIndicatorTemplate> qualityIndicators = new LinkedHashMap<>();

	/** Returns the quality indicator template of the name, creating and registering it if there is none yet. */
	public QualityIndicatorTemplate getOrCreateQualityIndicatorTemplate(String name) {
		return qualityIndicators.computeIfAbsent(name, QualityIndicatorTemplate::new);
	}

	/** Returns the quality indicator templates. */
	public Collection<QualityIndicatorTemplate> getQualityIndicatorTemplates() {
		return qualityIndicators.values();
	}
}
