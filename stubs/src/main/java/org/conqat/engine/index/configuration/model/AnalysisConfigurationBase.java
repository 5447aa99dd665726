package org.conqat.engine.index.configuration.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.index.configuration.ConfigurationTemplate;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;

import eu.cqse.check.framework.scanner.ELanguage;

/**
 * Stand-in for the engine's base of analysis configurations: holds the configuration's options and makes options of
 * its {@link ConfigExposed} fields; the engine registers its quality indicators and lets it configure a project.
 */
public abstract class AnalysisConfigurationBase {

	/** The options of the configuration. */
	private final List<ConfigOptionDescriptorBase> options = new ArrayList<>();

	/** The options that {@link #autoExpose()} made, by the name of their field. */
	private final Map<String, ConfigOptionDescriptorBase> optionsByField = new HashMap<>();

	/** Adds an option. */
	protected void addOption(ConfigOptionDescriptorBase option) {
		options.add(option);
	}

	/** Returns the options. */
	public List<ConfigOptionDescriptorBase> getOptions() {
		return options;
	}

	/** Adds an option for each {@link ConfigExposed} field of the configuration, which reads and writes the field. */
	protected void autoExpose() {
		Map<String, ConfigOptionDescriptorBase> exposed = FieldBehaviour.exposeFields(this);
		optionsByField.putAll(exposed);
		options.addAll(exposed.values());
	}

	/** Returns the option that {@link #autoExpose()} made for the field of the name, or null. */
	protected ConfigOptionDescriptorBase getOptionForField(String fieldName) {
		return optionsByField.get(fieldName);
	}

	/** Whether the configuration belongs to every project (by default not). */
	public boolean isCoreConfiguration() {
		return false;
	}

	/** Registers the configuration's analysis groups under their quality indicators. */
	public abstract void registerQualityIndicators(ConfigurationTemplate template, Set<ELanguage> languages,
			Set<EAnalysisTool> tools);

	/** Creates the indexes, triggers and findings schema entries of the configuration in the project. */
	public abstract void configureProject(ProjectCreationProxy proxy) throws ProjectConfigurationException;
}
