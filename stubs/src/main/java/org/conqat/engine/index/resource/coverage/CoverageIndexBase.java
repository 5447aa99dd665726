package org.conqat.engine.index.resource.coverage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.PairList;

/**
 * Stand-in for the engine's coverage index base: keeps under each uniform path the coverage info of every upload
 * partition that holds coverage of that path, so the key delta of the index lists the uniform paths whose coverage
 * changed.
 */
public abstract class CoverageIndexBase<T extends Serializable> extends IndexBase {

	/** Constructor. */
	public CoverageIndexBase(IStore store) {
		super(store);
	}

	/** Stores the coverage of the paths in the partition, replacing what the partition held for them. */
	public void setCoverage(String partition, PairList<String, T> coverage) throws StorageException {
		for (int i = 0; i < coverage.size(); i++) {
			TreeMap<String, T> byPartition = getByPartition(store.getWithString(coverage.getFirst(i)));
			byPartition.put(partition, coverage.getSecond(i));
			PairList<String, byte[]> entry = new PairList<>();
			entry.add(coverage.getFirst(i), StorageUtils.serialize(byPartition));
			store.putWithStrings(entry);
		}
	}

	/** Returns the partitions that hold coverage of any path, sorted by name. */
	public List<String> getPartitions() throws StorageException {
		Set<String> partitions = new TreeSet<>();
		PairList<byte[], byte[]> entries = store.getEntriesStartingWith("");
		for (int i = 0; i < entries.size(); i++) {
			partitions.addAll(getByPartition(entries.getSecond(i)).keySet());
		}
		return new ArrayList<>(partitions);
	}

	/**
	 * Returns, for each of the partitions in the given order, the coverage infos of those of the paths that have
	 * coverage in that partition.
	 */
	public Map<String, Map<String, T>> getCoverageInfos(List<String> partitions, List<String> uniformPaths)
			throws StorageException {
		Map<String, Map<String, T>> result = new LinkedHashMap<>();
		partitions.forEach(partition -> result.put(partition, new LinkedHashMap<>()));
		List<byte[]> values = store.getWithStrings(uniformPaths);
		for (int i = 0; i < uniformPaths.size(); i++) {
			for (Map.Entry<String, T> entry : getByPartition(values.get(i)).entrySet()) {
				if (result.containsKey(entry.getKey())) {
					result.get(entry.getKey()).put(uniformPaths.get(i), entry.getValue());
				}
			}
		}
		return result;
	}

	/** Deserializes the stored map from partition to coverage info; null gives an empty map. */
	private TreeMap<String, T> getByPartition(byte[] value) throws StorageException {
		TreeMap<String, T> byPartition = StorageUtils.deserialize(value);
		if (byPartition == null) {
			return new TreeMap<>();
		}
		return byPartition;
	}
}
