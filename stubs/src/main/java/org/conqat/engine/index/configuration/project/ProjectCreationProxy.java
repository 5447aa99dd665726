package org.conqat.engine.index.configuration.project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.configuration.model.FindingDescriptor;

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

	/** Creates a project index of the class. */
	public void createProjectIndex(Class<?> indexClass) {
		projectIndexes.add(indexClass);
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
