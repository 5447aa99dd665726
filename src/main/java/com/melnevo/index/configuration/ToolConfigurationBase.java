package com.melnevo.index.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.index.configuration.ConfigurationTemplate;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.model.AnalysisConfigurationBase;
import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.EAnalysisTool;
import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;

import eu.cqse.check.framework.core.EFindingEnablement;
import eu.cqse.check.framework.scanner.ELanguage;

/**
 * Base of the configurations of external analysis tools. Subclasses register the findings of their tool in analysis
 * groups; each group belongs to the quality indicator that {@link #determineQualityIndicator} gives, and each finding
 * becomes an entry of the project's findings schema in the tool's finding category.
 */
public abstract class ToolConfigurationBase extends AnalysisConfigurationBase {

	/** The configured tool. */
	protected EAnalysisTool tool;

	/** The finding category of the tool's findings. */
	private final String category;

	/** The readable name of the configuration. */
	private final String name;

	/** The analysis groups by name, in the order of creation. */
	private final Map<String, AnalysisGroupDescriptor> groups = new LinkedHashMap<>();

	/**
	 * The registered findings by the name of their finding group, which is the type id the tool reports them with.
	 */
	private final Map<String, FindingDescriptor> findings = new LinkedHashMap<>();

	/**
	 * Constructor.
	 *
	 * @param name
	 *            the readable name; if null, the tool's name.
	 */
	protected ToolConfigurationBase(EAnalysisTool tool, String category, String name) {
		this.tool = tool;
		this.category = category;
		// AstreeConfiguration, ClangConfiguration and the other shown subclasses pass null and so
		// get the tool's own name.
		if (name == null) {
			name = tool.getName();
		}
		this.name = name;
	}

	/** Returns the readable name. */
	public String getName() {
		return name;
	}

	/** Returns the analysis group of the name, creating it if there is none yet. */
	protected AnalysisGroupDescriptor getGroup(String groupName) {
		// The group name is passed to the descriptor's constructor. Repeated calls with the same
		// name return the same group, so its findings accumulate in one place.
		return groups.computeIfAbsent(groupName, AnalysisGroupDescriptor::new);
	}

	/**
	 * Registers the finding in the group under the name of its finding group, the type id that the tool reports
	 * these findings with.
	 */
	protected void registerFinding(FindingDescriptor finding, AnalysisGroupDescriptor group, String findingGroupName) {
		group.add(finding);
		// Registering a second finding under the same finding group name replaces the first in the
		// schema map, while both stay in their analysis groups.
		findings.put(findingGroupName, finding);
	}

	/** Returns the names of the finding groups whose findings are not switched off, in the order of registration. */
	protected List<String> getActiveFindingGroupNames() {
		List<String> activeNames = new ArrayList<>();
		findings.forEach((findingGroupName, finding) -> {
			// Every enablement other than OFF counts as active.
			if (finding.getEnablement() != EFindingEnablement.OFF) {
				activeNames.add(findingGroupName);
			}
		});
		return activeNames;
	}

	/** Returns the quality indicator of the analysis group: by default, the one named like the group. */
	protected QualityIndicatorTemplate determineQualityIndicator(ConfigurationTemplate template, String groupName) {
		return template.getOrCreateQualityIndicatorTemplate(groupName);
	}

	/** Adds each analysis group to its quality indicator. */
	@Override
	public void registerQualityIndicators(ConfigurationTemplate template, Set<ELanguage> languages,
			Set<EAnalysisTool> tools) {
		for (AnalysisGroupDescriptor group : groups.values()) {
			// Each group goes to exactly one indicator, the one the overridable
			// determineQualityIndicator picks.
			determineQualityIndicator(template, group.getName()).addAnalysisGroup(group);
		}
	}

	/** Adds the findings schema entries of the registered findings in the tool's category. */
	@Override
	public void configureProject(ProjectCreationProxy proxy) throws ProjectConfigurationException {
		// Schema entries are keyed by finding group name, so this name must equal the type id the
		// tool reports. Switched-off findings get entries too.
		findings.forEach((findingGroupName, finding) -> proxy.addFindingsSchemaEntry(category, findingGroupName,
				finding));
	}
}
