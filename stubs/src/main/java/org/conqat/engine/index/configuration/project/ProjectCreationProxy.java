package org.conqat.engine.index.configuration.project;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.engine.index.run.progress.EAnalysisState;

import eu.cqse.check.framework.scanner.ELanguage;

/**
 * Stand-in for the engine's project creation proxy: records the project indexes, triggers and findings schema
 * entries that the configurations and connectors create, so that the host can run the triggers.
 */
public class ProjectCreationProxy {

	/** The classes of the created project indexes. */
	private final List<Class<?>> projectIndexes = new ArrayList<>();

	/** The created triggers. */
	private final List<TriggerBuilder> triggers = new ArrayList<>();

	/** The findings schema: category to finding type id to descriptor. */
	private final Map<String, Map<String, FindingDescriptor>> findingsSchema = new LinkedHashMap<>();

	/** The names of the project indexes created under a name. */
	private final Map<String, Class<?>> namedProjectIndexes = new LinkedHashMap<>();

	/** The post-revision analysis triggers by the analysis state they run in. */
	private final Map<EAnalysisState, List<Class<?>>> postRevisionAnalysisTriggers = new LinkedHashMap<>();

	/** The languages configured for the project. */
	private final Set<ELanguage> configuredLanguages;

	/** Constructor for a project without configured languages. */
	public ProjectCreationProxy() {
		this(EnumSet.noneOf(ELanguage.class));
	}

	/** Constructor. */
	public ProjectCreationProxy(Set<ELanguage> configuredLanguages) {
		this.configuredLanguages = configuredLanguages;
	}

	/** Creates a project index of the class. */
	public void createProjectIndex(Class<?> indexClass) {
		projectIndexes.add(indexClass);
	}

	/** Creates a project index of the class under the name. */
	public void createProjectIndex(Class<?> indexClass, String name) {
		createProjectIndex(indexClass);
		namedProjectIndexes.put(name, indexClass);
	}

	/** Returns the languages configured for the project. */
	public Set<ELanguage> getConfiguredLanguages() {
		return configuredLanguages;
	}

	/** Adds a trigger that runs after each revision's analysis in the state. */
	public void addPostRevisionAnalysisTrigger(EAnalysisState state, Class<?> triggerClass) {
		postRevisionAnalysisTriggers.computeIfAbsent(state, key -> new ArrayList<>()).add(triggerClass);
	}

	/** Returns the names of the project indexes created under a name, with their classes. */
	public Map<String, Class<?>> getNamedProjectIndexes() {
		return namedProjectIndexes;
	}

	/** Returns the post-revision analysis triggers by analysis state. */
	public Map<EAnalysisState, List<Class<?>>> getPostRevisionAnalysisTriggers() {
		return postRevisionAnalysisTriggers;
	}

	/** Creates a trigger. */
	public void createTrigger(TriggerBuilder trigger) {
		triggers.add(trigger);
	}

	/** Adds the descriptor of the findings with the type id in the category to the findings schema. */
	public void addFindingsSchemaEntry(String category, String findingTypeId, FindingDescriptor descriptor) {
		findingsSchema.computeIfAbsent(category, key -> new LinkedHashMap<>()).put(findingTypeId, descriptor);
	}

	/** Returns the classes of the created project indexes. */
	public List<Class<?>> getProjectIndexes() {
		return projectIndexes;
	}

	/** Returns the created triggers. */
	public List<TriggerBuilder> getTriggers() {
		return triggers;
	}

	/** Returns the findings schema: category to finding type id to descriptor. */
	public Map<String, Map<String, FindingDescriptor>> getFindingsSchema() {
		return findingsSchema;
	}
}
