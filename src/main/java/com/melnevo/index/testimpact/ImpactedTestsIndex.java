package com.melnevo.index.testimpact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.persistence.index.IProjectIndex;
import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.engine.persistence.index.PartitionIndexBase;
import org.conqat.engine.persistence.index.schema.EStorageOption;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.Pair;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.string.StringUtils;

/**
 * Stores for each test (key: partition and test uniform path) the {@link ImpactReason} why it is impacted: the last
 * result of the test and the code changes of the methods it covers.
 */
@Index(name = ImpactedTestsIndex.INDEX_NAME, options = { EStorageOption.COMPRESSED, EStorageOption.BRANCHED })
public class ImpactedTestsIndex extends PartitionIndexBase implements IProjectIndex {

	/** The name of this index. */
	public static final String INDEX_NAME = "impacted-tests";

	/** Constructor. */
	public ImpactedTestsIndex(IStore store) {
		super(store);
	}

	/** Returns the impact reasons of the tests, aligned with them; null where a test has none. */
	List<ImpactReason> getImpactReasons(List<PartitionAndTest> tests) throws StorageException {
		// Keys are built in the order of the tests, so the returned list lines up with the tests
		// by position.
		List<String> keys = new ArrayList<>();
		for (PartitionAndTest test : tests) {
			keys.add(makeKey(test.getPartition(), test.getUniformPath()));
		}
		// A test without a stored entry yields null at its position.
		return StorageUtils.deserializeValues(store.getWithStrings(keys));
	}

	/** Stores the impact reasons of the tests, replacing the previous ones. */
	void setImpactReasons(Map<PartitionAndTest, ImpactReason> reasons) throws StorageException {
		PairList<String, byte[]> entries = new PairList<>();
		for (Map.Entry<PartitionAndTest, ImpactReason> reason : reasons.entrySet()) {
			entries.add(makeKey(reason.getKey().getPartition(), reason.getKey().getUniformPath()),
					StorageUtils.serialize(reason.getValue()));
		}
		// Only the tests in the map are written; their stored reasons are overwritten.
		store.putWithStrings(entries);
	}

	/** Returns the impact reasons of all tests. */
	public Map<PartitionAndTest, ImpactReason> getAllImpactReasons() throws StorageException {
		Map<PartitionAndTest, ImpactReason> result = new HashMap<>();
		// The empty prefix matches every key, so this reads every entry of the index.
		for (Pair<byte[], byte[]> entry : store.getEntriesStartingWith("")) {
			// The limit of 2 splits only at the first separator, so the test path may itself
			// contain the separator.
			String[] parts = KEY_SEPARATOR_PATTERN.split(StringUtils.bytesToString(entry.getFirst()), 2);
			// Keys without a separator or with an empty partition are skipped.
			if (parts.length == 2 && !parts[0].isEmpty()) {
				result.put(new PartitionAndTest(parts[0], parts[1]), StorageUtils.deserialize(entry.getSecond()));
			}
		}
		return result;
	}
}
