package org.conqat.engine.persistence.index;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.persistence.store.util.StorageUtils;
import org.conqat.lib.commons.collections.PairList;

/**
 * Stand-in for the engine's partitioned index base: keys are the partition, a separator and the key within the
 * partition; the set of known partitions is kept under a key of its own.
 */
public abstract class PartitionIndexBase extends IndexBase {

	/** Separates the partition from the key (and the parts of compound keys such as method ids). */
	protected static final String KEY_SEPARATOR = "#!#";

	/** Pattern matching {@link #KEY_SEPARATOR}. */
	protected static final Pattern KEY_SEPARATOR_PATTERN = Pattern.compile(Pattern.quote(KEY_SEPARATOR));

	/** Key under which the set of partitions is stored. */
	private static final String PARTITIONS_KEY = KEY_SEPARATOR + "partitions";

	/** Constructor. */
	public PartitionIndexBase(IStore store) {
		super(store);
	}

	/** Returns the key of the given key within the partition. */
	protected static String makeKey(String partition, String key) {
		return partition + KEY_SEPARATOR + key;
	}

	/** Returns the known partitions. */
	public Set<String> getPartitions() throws StorageException {
		Set<String> partitions = StorageUtils.deserialize(store.getWithString(PARTITIONS_KEY));
		if (partitions == null) {
			return new HashSet<>();
		}
		return partitions;
	}

	/** Adds the partitions to the known ones. */
	public void addPartitions(Set<String> partitions) throws StorageException {
		HashSet<String> allPartitions = new HashSet<>(getPartitions());
		if (allPartitions.addAll(partitions)) {
			PairList<String, byte[]> entry = new PairList<>();
			entry.add(PARTITIONS_KEY, StorageUtils.serialize(allPartitions));
			store.putWithStrings(entry);
		}
	}
}
