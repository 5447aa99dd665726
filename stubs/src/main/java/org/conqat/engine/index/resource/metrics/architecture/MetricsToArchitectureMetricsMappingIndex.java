package org.conqat.engine.index.resource.metrics.architecture;

import java.util.ArrayList;

import org.conqat.engine.persistence.index.SerializationBasedValueIndexBase;
import org.conqat.engine.persistence.store.IStore;

/** Stand-in for the engine's architecture mapping index: the files (leaf paths) by architecture component path. */
public class MetricsToArchitectureMetricsMappingIndex extends SerializationBasedValueIndexBase<ArrayList<String>> {

	/** Constructor. */
	public MetricsToArchitectureMetricsMappingIndex(IStore store) {
		super(store);
	}
}
