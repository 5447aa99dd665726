package org.conqat.engine.index.tests;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.shared.tests.ETestExecutionResult;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.engine.persistence.index.PartitionIndexBase;
import org.conqat.engine.persistence.index.schema.EStorageOption;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.PairList;

/** Stand-in for the engine's test execution index: the last result of each test, keyed by partition and test. */
@Index(name = "test-executions", options = { EStorageOption.COMPRESSED, EStorageOption.BRANCHED })
public class TestExecutionIndex extends PartitionIndexBase {

	/** Constructor. */
	public TestExecutionIndex(IStore store) {
		super(store);
	}

	/** Stores the results of the executed tests (what the engine does when test results are uploaded). */
	public void setExecutionResults(Map<PartitionAndTest, ETestExecutionResult> results) throws StorageException {
		PairList<String, byte[]> entries = new PairList<>();
		for (Map.Entry<PartitionAndTest, ETestExecutionResult> result : results.entrySet()) {
			entries.add(makeKey(result.getKey().getPartition(), result.getKey().getUniformPath()),
					StorageUtils.serialize(result.getValue()));
		}
		store.putWithStrings(entries);
	}

	/** Returns the results stored under the given keys (for example those of a delta); missing keys are skipped. */
	public Map<PartitionAndTest, ETestExecutionResult> getExecutionResults(List<String> keys) throws StorageException {
		List<byte[]> values = store.getWithStrings(keys);
		Map<PartitionAndTest, ETestExecutionResult> results = new HashMap<>();
		for (int i = 0; i < keys.size(); i++) {
			String[] parts = KEY_SEPARATOR_PATTERN.split(keys.get(i), 2);
			if (values.get(i) != null && parts.length == 2) {
				results.put(new PartitionAndTest(parts[0], parts[1]), StorageUtils.deserialize(values.get(i)));
			}
		}
		return results;
	}
}
