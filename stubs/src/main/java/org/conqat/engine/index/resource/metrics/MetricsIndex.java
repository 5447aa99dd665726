package org.conqat.engine.index.resource.metrics;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.index.IndexBase;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.PairList;

/** Stand-in for the engine's metrics index: one metric value per uniform path in each named partition. */
@Index(name = "metrics")
public class MetricsIndex extends IndexBase {

	/** Separates the partition from the uniform path in a key. */
	private static final String SEPARATOR = "#";

	/** Constructor. */
	public MetricsIndex(IStore store) {
		super(store);
	}

	/** Stores the values of the uniform paths in the partition. */
	public void setValues(PairList<String, ? extends Serializable> values, String partition)
			throws StorageException {
		PairList<String, byte[]> entries = new PairList<>();
		for (int i = 0; i < values.size(); i++) {
			entries.add(partition + SEPARATOR + values.getFirst(i), StorageUtils.serialize(values.getSecond(i)));
		}
		store.putWithStrings(entries);
	}

	/** Removes the values of the uniform paths from the partition. */
	public void removeEntries(Collection<String> uniformPaths, String partition) throws StorageException {
		List<String> keys = new ArrayList<>();
		uniformPaths.forEach(path -> keys.add(partition + SEPARATOR + path));
		store.removeWithStrings(keys);
	}

	/** Returns the values of the partition by uniform path, sorted by path. */
	public Map<String, Object> getValues(String partition) throws StorageException {
		Map<String, Object> values = new TreeMap<>();
		PairList<byte[], byte[]> entries = store.getEntriesStartingWith(partition + SEPARATOR);
		for (int i = 0; i < entries.size(); i++) {
			String key = new String(entries.getFirst(i), StandardCharsets.UTF_8);
			values.put(key.substring(partition.length() + SEPARATOR.length()),
					StorageUtils.deserialize(entries.getSecond(i)));
		}
		return values;
	}
}
