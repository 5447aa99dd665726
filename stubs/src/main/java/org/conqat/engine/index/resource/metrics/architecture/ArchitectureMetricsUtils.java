package org.conqat.engine.index.resource.metrics.architecture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.conqat.engine.persistence.store.StorageException;

/**
 * Stand-in for the engine's architecture metrics utilities. An architecture artifact path is the path of an
 * architecture file (ending in {@value #ARCHITECTURE_EXTENSION}) or of a component below it.
 */
public class ArchitectureMetricsUtils {

	/** Extension of architecture files. */
	private static final String ARCHITECTURE_EXTENSION = ".architecture";

	/** Whether the path denotes an architecture or one of its components. */
	public static boolean isArchitectureArtifactPath(String uniformPath) {
		return uniformPath.endsWith(ARCHITECTURE_EXTENSION) || uniformPath.contains(ARCHITECTURE_EXTENSION + "/");
	}

	/** Returns the files mapped to the component of the path and to the components below it, each once. */
	public static Collection<String> getLeafPaths(MetricsToArchitectureMetricsMappingIndex mappingIndex,
			String uniformPath) throws StorageException {
		List<String> components = new ArrayList<>();
		for (String component : mappingIndex.getAllKeys()) {
			if (component.equals(uniformPath) || component.startsWith(uniformPath + "/")) {
				components.add(component);
			}
		}
		Set<String> leafPaths = new LinkedHashSet<>();
		mappingIndex.getValues(components).forEach(leafPaths::addAll);
		return leafPaths;
	}
}
