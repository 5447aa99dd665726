package org.conqat.engine.index.findings;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.commons.ConQATProcessorBase;
import org.conqat.engine.core.core.AConQATFieldParameter;
import org.conqat.engine.index.core.KeyDelta;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.lib.commons.collections.ListMap;

/**
 * Stand-in for the engine's findings synchronizer base: the content index, its delta and the path lookup are injected,
 * and the findings of a partition are stored in memory so that the host can read them back.
 */
public abstract class FindingsSynchronizerBase extends ConQATProcessorBase {

	/** The content index. */
	@AConQATFieldParameter(parameter = "content", attribute = "r-index")
	protected TokenElementIndex contentIndex;

	/** The delta of the content index. */
	@AConQATFieldParameter(parameter = "content", attribute = "delta")
	protected KeyDelta contentDelta;

	/** The path lookup. */
	@AConQATFieldParameter(parameter = "path-lookup", attribute = "r-index")
	protected PathLookupIndex pathLookupIndex;

	/** The findings synchronized by this step, per partition. */
	private final Map<String, ListMap<String, IndexFinding>> synchronizedFindings = new HashMap<>();

	/** Replaces the findings of the partition by the given ones. */
	protected void synchronizeFindings(ListMap<String, IndexFinding> findings, String partition) {
		synchronizedFindings.put(partition, findings);
	}

	/** Returns the findings this step synchronized into the partition, or null if it synchronized none. */
	public ListMap<String, IndexFinding> getFindings(String partition) {
		return synchronizedFindings.get(partition);
	}

	/** Returns the logger of the step. */
	protected Logger getLogger() {
		return LogManager.getLogger(getClass());
	}
}
